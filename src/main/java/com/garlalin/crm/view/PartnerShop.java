/*
 * Describes one node of a partner and shop tree: its id, number, name, org type and location
 * names, the id of its parent partner, and a list of child nodes of the same class. A child points
 * up through parentPartnerId while the parent holds it in childPartnerShop, so a caller building
 * the tree must keep both sides in step.
 */
package com.garlalin.crm.view;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A partner or shop, with the shops under it.
 */
public class PartnerShop implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as an empty ArrayList, so a fresh node can take children at once; the setter replaces
	 * the list outright, and a null passed to it leaves the field null.
	 */
	private List<PartnerShop> childPartnerShop = new ArrayList<PartnerShop>();
	private String cityName;
	private String countyName;
	private String id;
	private String name;
	private String no;
	private String orgtype;
	/**
	 * Holds the parent's id only, not the parent node.
	 */
	private String parentPartnerId;
	private String provinceName;
	private String saleChannelTypeName;

	public List<PartnerShop> getChildPartnerShop() {
		return childPartnerShop;
	}

	public void setChildPartnerShop(List<PartnerShop> childPartnerShop) {
		this.childPartnerShop = childPartnerShop;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCountyName() {
		return countyName;
	}

	public void setCountyName(String countyName) {
		this.countyName = countyName;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getOrgtype() {
		return orgtype;
	}

	public void setOrgtype(String orgtype) {
		this.orgtype = orgtype;
	}

	public String getParentPartnerId() {
		return parentPartnerId;
	}

	public void setParentPartnerId(String parentPartnerId) {
		this.parentPartnerId = parentPartnerId;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public String getSaleChannelTypeName() {
		return saleChannelTypeName;
	}

	public void setSaleChannelTypeName(String saleChannelTypeName) {
		this.saleChannelTypeName = saleChannelTypeName;
	}
}
