/*
 * Describes one post: its name, number, tree, channel, parent and organisation ids, role type,
 * start and end dates, and the shops and partners assigned to it, both as object lists and as
 * separate id strings. Accessors store and return what they are given.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.util.Date;
import java.util.List;

/**
 * A post in the organisation tree, with its role type and the shops and partners it covers.
 */
public class Position extends BaseEntity {

	private String id;
	private String postName;
	private String treeId;
	private String channelId;
	/**
	 * Only the parent's id string; no tree is built or checked here.
	 */
	private String parentId;
	private String no;
	/**
	 * The getters return the stored List itself, so a caller that adds or removes entries changes
	 * this Position.
	 */
	private List<PostShop> shop;
	private List<PostPartner> partner;
	/**
	 * partnerIds and shopIds are separate strings: setting partner or shop does not refresh them,
	 * nor the reverse, so callers must keep both in step.
	 */
	private String partnerIds;
	private String shopIds;
	private String roletype;
	private String orgId;
	/**
	 * Dates are kept by reference, and nothing checks that startDate comes before endDate.
	 */
	private Date endDate;
	private Date startDate;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPostName() {
		return postName;
	}

	public void setPostName(String postName) {
		this.postName = postName;
	}

	public String getTreeId() {
		return treeId;
	}

	public void setTreeId(String treeId) {
		this.treeId = treeId;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public List<PostShop> getShop() {
		return shop;
	}

	public void setShop(List<PostShop> shop) {
		this.shop = shop;
	}

	public List<PostPartner> getPartner() {
		return partner;
	}

	public void setPartner(List<PostPartner> partner) {
		this.partner = partner;
	}

	public String getPartnerIds() {
		return partnerIds;
	}

	public void setPartnerIds(String partnerIds) {
		this.partnerIds = partnerIds;
	}

	public String getShopIds() {
		return shopIds;
	}

	public void setShopIds(String shopIds) {
		this.shopIds = shopIds;
	}

	public String getRoletype() {
		return roletype;
	}

	public void setRoletype(String roletype) {
		this.roletype = roletype;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
}
