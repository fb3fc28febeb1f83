package com.garlalin.crm.entity;

/**
 * A partner's product setting kept after it was removed from the partner: the same properties as
 * PartnerProduct, in a table of its own. PartnerProduct is mapped with explicit polymorphism, so
 * its queries do not return these rows.
 */
public class PartnerProductCancel extends PartnerProduct {
}
