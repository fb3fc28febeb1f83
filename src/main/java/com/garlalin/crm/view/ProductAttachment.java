package com.garlalin.crm.view;

/**
 * An attachment of a product; products keep a set of them.
 */
public class ProductAttachment {
}
