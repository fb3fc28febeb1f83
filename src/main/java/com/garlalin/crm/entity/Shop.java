/*
 * Extends BaseShop with a shop id from another system and with lists of ShopAddress and
 * ShopContacts, both created lazily.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseShop;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Shop extends BaseShop implements Serializable {
	private static final long serialVersionUID = 5948199968791758908L;
	private String siebelShopId;		//信安的网点Id
	private List<ShopAddress> addresses; // 网点地址
	private List<ShopContacts> contactses; // 联系人列表

	/**
	 * Creates an empty list when the field is null, so callers may add contacts directly.
	 * getAddresses follows the same pattern, and a null passed to either setter is replaced on the
	 * next get.
	 */
	public List<ShopContacts> getContactses() {
		if (contactses == null) {
			contactses = new ArrayList<ShopContacts>();
		}
		return contactses;
	}

	public void setContactses(List<ShopContacts> contactses) {
		this.contactses = contactses;
	}

	public List<ShopAddress> getAddresses() {
		if (addresses == null) {
			addresses = new ArrayList<ShopAddress>();
		}
		return addresses;
	}

	public void setAddresses(List<ShopAddress> addresses) {
		this.addresses = addresses;
	}

	public String getSiebelShopId() {
		return siebelShopId;
	}

	public void setSiebelShopId(String siebelShopId) {
		this.siebelShopId = siebelShopId;
	}
}
