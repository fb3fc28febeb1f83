/*
 * Carries the optional filter values a gift search reads through the getters, and the gift id used
 * for a single-gift lookup; a null or empty field adds no condition to the query.
 */
package com.garlalin.crm.ygift;

public class GiftListViewCondition {

	//礼品标识
	private String bh_giftid;
	//标识
	private String bh_no;
	//名称
	private String bh_name;    
	//商户
	private String bh_storename;
	//商户
	private String bh_csn;
	//条形码
	private String bh_barcode;
	//状态
	private String bh_statusCd;
	//兑换积分 
	private Long bh_pointsS;
	/**
	 * Inclusive upper bound on exchange points, paired with bh_pointsS as the inclusive lower
	 * bound; null leaves that side open, so 100 and null match points of 100 or more.
	 */
	private Long bh_pointsE;
	
	/**
	 * The detail lookup reads the gift id as the primary key, not as a search filter.
	 */
	public String getBh_giftid() {
		return bh_giftid;
	}
	public void setBh_giftid(String bh_giftid) {
		this.bh_giftid = bh_giftid;
	}
	
	public String getBh_name() {
		return bh_name;
	}
	public void setBh_name(String bh_name) {
		this.bh_name = bh_name;
	}
	public String getBh_no() {
		return bh_no;
	}
	public void setBh_no(String bh_no) {
		this.bh_no = bh_no;
	}
	public String getBh_storename() {
		return bh_storename;
	}
	public void setBh_storename(String bh_storename) {
		this.bh_storename = bh_storename;
	}
	public String getBh_barcode() {
		return bh_barcode;
	}
	public void setBh_barcode(String bh_barcode) {
		this.bh_barcode = bh_barcode;
	}
	public String getBh_statusCd() {
		return bh_statusCd;
	}
	public void setBh_statusCd(String bh_statusCd) {
		this.bh_statusCd = bh_statusCd;
	}

	/**
	 * The store code is matched exactly after trimming, unlike name, store name and barcode, which
	 * match as substrings.
	 */
	public String getBh_csn() {
		return bh_csn;
	}
	public void setBh_csn(String bh_csn) {
		this.bh_csn = bh_csn;
	}
	/**
	 * Points bounds are Long so that null can mean no bound, while 0 stays a real bound.
	 */
	public Long getBh_pointsS() {
		return bh_pointsS;
	}
	public void setBh_pointsS(Long bh_pointsS) {
		this.bh_pointsS = bh_pointsS;
	}
	public Long getBh_pointsE() {
		return bh_pointsE;
	}
	public void setBh_pointsE(Long bh_pointsE) {
		this.bh_pointsE = bh_pointsE;
	}
	private String bh_storeid;

	public String getBh_storeid() {
		return bh_storeid;
	}
	public void setBh_storeid(String bh_storeid) {
		this.bh_storeid = bh_storeid;
	}

	
}
