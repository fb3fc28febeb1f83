package com.garlalin.crm.view;

import com.garlalin.crm.entity.base.BaseShopContacts;

import java.io.Serializable;

/**
 * A contact of a shop as the shop view shows it.
 */
public class ShopViewContats extends BaseShopContacts implements Serializable {

	/**
	 * Changing this value stops older serialized forms from deserializing.
	 */
	private static final long serialVersionUID = 1L;
}
