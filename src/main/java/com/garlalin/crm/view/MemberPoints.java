/*
 * Holds one member's point balances, keyed by id, partner id and member number, as a plain bean
 * filled and read through its setters and getters. The four kinds of points and the total are set
 * independently, and nothing here adds the parts into totalPoint, so whoever fills the bean must
 * keep the total consistent with the parts.
 */
package com.garlalin.crm.view;

public class MemberPoints {
	private String id;
	private String partnerId;
	private String memberNum;
	/**
	 * Points are boxed Double, so each one is null until it is set, not zero, and callers that do
	 * arithmetic on them must handle null.
	 */
	private Double prodPoint;
	private Double giftPoint;
	private Double levelPoint;
	private Double salesPoint;
	private Double totalPoint;
	
	public String getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMemberNum() {
		return memberNum;
	}

	public void setMemberNum(String memberNum) {
		this.memberNum = memberNum;
	}
	
	public Double getProdPoint() {
		return prodPoint;
	}

	public void setProdPoint(Double prodPoint) {
		this.prodPoint = prodPoint;
	}

	public Double getGiftPoint() {
		return giftPoint;
	}

	public void setGiftPoint(Double giftPoint) {
		this.giftPoint = giftPoint;
	}

	public Double getLevelPoint() {
		return levelPoint;
	}

	public void setLevelPoint(Double levelPoint) {
		this.levelPoint = levelPoint;
	}

	public Double getSalesPoint() {
		return salesPoint;
	}

	public void setSalesPoint(Double salesPoint) {
		this.salesPoint = salesPoint;
	}

	public Double getTotalPoint() {
		return totalPoint;
	}

	public void setTotalPoint(Double totalPoint) {
		this.totalPoint = totalPoint;
	}

}
