/*
 * Adds Jackson's rule to skip unknown properties to the inherited partner address fields.
 */
package com.garlalin.crm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garlalin.crm.entity.base.BasePartnerAddress;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PartnerAddressRecord extends BasePartnerAddress {

}
