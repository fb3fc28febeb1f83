/*
 * Adds no fields to BaseShopAddress; it only marks the type Serializable with a fixed
 * serialVersionUID.
 */
package com.garlalin.crm.view;

import com.garlalin.crm.entity.base.BaseShopAddress;

import java.io.Serializable;

public class ShopViewAddress extends BaseShopAddress implements Serializable {

	private static final long serialVersionUID = 7860326132994393439L;

}
