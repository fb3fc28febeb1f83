/*
 * Reuses BasePartnerAddress unchanged as the element type of Partner's address list.
 */
package com.garlalin.crm.view;

import com.garlalin.crm.entity.base.BasePartnerAddress;

public class PartnerAddress extends  BasePartnerAddress{

}
