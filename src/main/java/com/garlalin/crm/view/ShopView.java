/*
 * Extends BaseShop with what the shop view adds: the shop's address and contact lists, its
 * organisation id and type, and partner assignment and parent partner data as strings. The
 * accessors only set and return references; the lists are not copied and start as null.
 */
package com.garlalin.crm.view;

import com.garlalin.crm.entity.base.BaseShop;

import java.io.Serializable;
import java.util.List;

/**
 * A shop as the shop view shows it, with its addresses, its contacts and the partners it is
 * assigned to.
 */
public class ShopView extends BaseShop implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<ShopViewAddress> addresses;
	private List<ShopViewContats> contacts;
	/**
	 * The partner assignment is kept as a single string whose format is not set here.
	 */
	private String parStrAssign;
	private String orgId;
	private String orgtype;
	/**
	 * The parent partner is carried by name only.
	 */
	private String parPartnerName;

	public List<ShopViewAddress> getAddresses() {
		return addresses;
	}

	public void setAddresses(List<ShopViewAddress> addresses) {
		this.addresses = addresses;
	}

	public List<ShopViewContats> getContacts() {
		return contacts;
	}

	public void setContacts(List<ShopViewContats> contacts) {
		this.contacts = contacts;
	}

	public String getParStrAssign() {
		return parStrAssign;
	}

	public void setParStrAssign(String parStrAssign) {
		this.parStrAssign = parStrAssign;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getOrgtype() {
		return orgtype;
	}

	public void setOrgtype(String orgtype) {
		this.orgtype = orgtype;
	}

	public String getParPartnerName() {
		return parPartnerName;
	}

	public void setParPartnerName(String parPartnerName) {
		this.parPartnerName = parPartnerName;
	}
}
