/*
 * Gift catalogue entry bound to and from JSON by Jackson. The bh_ field names are also the JSON
 * keys, since each getter and setter pair derives its property name from them. Most members are
 * plain accessors. Three getters turn the status code and the two exchange codes into names
 * through Cache.getItemName. Jackson also writes those computed names out as extra properties on
 * serialization. Reading such JSON back in would meet keys with no setter, which the class-level
 * ignoreUnknown setting lets Jackson skip.
 */
package com.garlalin.crm.view;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garlalin.crm.cache.Cache;

/**
 * Without this, any JSON key that has no matching setter, including the computed *Name properties
 * written on serialization, would make deserialization fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GiftListView {

	private String bh_giftid;
	private String bh_name;
	private String bh_shortname;
	private String bh_no;
	private String bh_exchange_type;
	private String bh_gift_category;
	private String bh_barcode;
	/**
	 * Hot and points values are boxed Long, so a key missing from the JSON leaves them null rather
	 * than 0.
	 */
	private Long bh_hot;
	private String bh_brandid;
	private String bh_brand;
	private String bh_csn;
	private String bh_pos_exchange;
	private String bh_app_exchange;
	private String bh_store_rebate_mall;
	private String bh_clerk_mall;
	private Long bh_points;
	private String bh_imagefilename;
	private String bh_imagefileurl;
	private String bh_thumbnimagefilename;
	private String bh_thumbnimagefileurl;
	private String bh_remark;
	private String bh_isaction;
	private String bh_product_seriesid;
	private String bh_product_seriesidname;
	private String bh_product_subcategoryid;
	private String bh_product_subcategoryidname;
	private String bh_storename;
	private String bh_statusCd;
	private String bh_storeid;
	/**
	 * Kept as a String with no bh_ prefix, so its JSON key is plain "storeQuantity" and no numeric
	 * check is made on it.
	 */
	private String storeQuantity;
	
	public String getBh_storeid() {
		return bh_storeid;
	}
	public String getStoreQuantity() {
		return storeQuantity;
	}
	public void setStoreQuantity(String storeQuantity) {
		this.storeQuantity = storeQuantity;
	}
	public void setBh_storeid(String bh_storeid) {
		this.bh_storeid = bh_storeid;
	}
	/**
	 * Resolves bh_statusCd under the "IMPL_PHASE" category; Jackson derives the name
	 * "bhStatusCdName" from this getter when writing JSON.
	 */
	public String getBhStatusCdName(){
		return Cache.getItemName("IMPL_PHASE",getBh_statusCd());
	}
	public String getBh_storename() {
		return bh_storename;
	}
	public void setBh_storename(String bh_storename) {
		this.bh_storename = bh_storename;
	}
	public String getBh_statusCd() {
		return bh_statusCd;
	}
	public void setBh_statusCd(String bh_statusCd) {
		this.bh_statusCd = bh_statusCd;
	}
	public String getBh_giftid() {
		return bh_giftid;
	}
	public void setBh_giftid(String bh_giftid) {
		this.bh_giftid = bh_giftid;
	}
	public void setBh_name(String bh_name) {
		this.bh_name = bh_name;
	}
	public String getBh_name() {
		return bh_name;
	}
	public void setBh_shortname(String bh_shortname) {
		this.bh_shortname = bh_shortname;
	}
	public String getBh_shortname() {
		return bh_shortname;
	}
	public void setBh_no(String bh_no) {
		this.bh_no = bh_no;
	}
	public String getBh_no() {
		return bh_no;
	}
	public void setBh_exchange_type(String bh_exchange_type) {
		this.bh_exchange_type = bh_exchange_type;
	}
	public String getBh_exchange_type() {
		return bh_exchange_type;
	}
	public void setBh_gift_category(String bh_gift_category) {
		this.bh_gift_category = bh_gift_category;
	}
	public String getBh_gift_category() {
		return bh_gift_category;
	}
	public void setBh_barcode(String bh_barcode) {
		this.bh_barcode = bh_barcode;
	}
	public String getBh_barcode() {
		return bh_barcode;
	}
	public void setBh_hot(Long bh_hot) {
		this.bh_hot = bh_hot;
	}
	public Long getBh_hot() {
		return bh_hot;
	}
	public void setBh_brandid(String bh_brandid) {
		this.bh_brandid = bh_brandid;
	}
	public String getBh_brandid() {
		return bh_brandid;
	}
	public void setBh_brand(String bh_brand) {
		this.bh_brand = bh_brand;
	}
	public String getBh_brand() {
		return bh_brand;
	}
	public void setBh_csn(String bh_csn) {
		this.bh_csn = bh_csn;
	}
	public String getBh_csn() {
		return bh_csn;
	}
	public void setBh_pos_exchange(String bh_pos_exchange) {
		this.bh_pos_exchange = bh_pos_exchange;
	}
	public String getBh_pos_exchange() {
		return bh_pos_exchange;
	}
	
	/**
	 * Both exchange channels share the "TCBJ_PRO_EXCH_STATUS" category, so the POS and app flags
	 * must hold codes from the same list.
	 */
	public String getBh_pos_exchangeName(){
		return Cache.getItemName("TCBJ_PRO_EXCH_STATUS",getBh_pos_exchange());
	}
	
	/**
	 * App-channel counterpart of getBh_pos_exchangeName, with the same category and lookup.
	 */
	public String getBh_app_exchangeName(){
		return Cache.getItemName("TCBJ_PRO_EXCH_STATUS",getBh_app_exchange());
	}
	
	public void setBh_app_exchange(String bh_app_exchange) {
		this.bh_app_exchange = bh_app_exchange;
	}
	public String getBh_app_exchange() {
		return bh_app_exchange;
	}
	public void setBh_store_rebate_mall(String bh_store_rebate_mall) {
		this.bh_store_rebate_mall = bh_store_rebate_mall;
	}
	public String getBh_store_rebate_mall() {
		return bh_store_rebate_mall;
	}
	public void setBh_clerk_mall(String bh_clerk_mall) {
		this.bh_clerk_mall = bh_clerk_mall;
	}
	public String getBh_clerk_mall() {
		return bh_clerk_mall;
	}
	public void setBh_points(Long bh_points) {
		this.bh_points = bh_points;
	}
	public Long getBh_points() {
		return bh_points;
	}
	public void setBh_imagefilename(String bh_imagefilename) {
		this.bh_imagefilename = bh_imagefilename;
	}
	public String getBh_imagefilename() {
		return bh_imagefilename;
	}
	public void setBh_imagefileurl(String bh_imagefileurl) {
		this.bh_imagefileurl = bh_imagefileurl;
	}
	public String getBh_imagefileurl() {
		return bh_imagefileurl;
	}
	public void setBh_thumbnimagefilename(String bh_thumbnimagefilename) {
		this.bh_thumbnimagefilename = bh_thumbnimagefilename;
	}
	public String getBh_thumbnimagefilename() {
		return bh_thumbnimagefilename;
	}
	public void setBh_thumbnimagefileurl(String bh_thumbnimagefileurl) {
		this.bh_thumbnimagefileurl = bh_thumbnimagefileurl;
	}
	public String getBh_thumbnimagefileurl() {
		return bh_thumbnimagefileurl;
	}
	public void setBh_remark(String bh_remark) {
		this.bh_remark = bh_remark;
	}
	public String getBh_remark() {
		return bh_remark;
	}
	public void setBh_isaction(String bh_isaction) {
		this.bh_isaction = bh_isaction;
	}
	public String getBh_isaction() {
		return bh_isaction;
	}
	public void setBh_product_seriesid(String bh_product_seriesid) {
		this.bh_product_seriesid = bh_product_seriesid;
	}
	public String getBh_product_seriesid() {
		return bh_product_seriesid;
	}
	/**
	 * The series and subcategory names are carried as given alongside their ids; nothing here
	 * derives them from the ids through Cache, unlike the status and exchange names.
	 */
	public void setBh_product_seriesidname(String bh_product_seriesidname) {
		this.bh_product_seriesidname = bh_product_seriesidname;
	}
	public String getBh_product_seriesidname() {
		return bh_product_seriesidname;
	}
	public void setBh_product_subcategoryid(String bh_product_subcategoryid) {
		this.bh_product_subcategoryid = bh_product_subcategoryid;
	}
	public String getBh_product_subcategoryid() {
		return bh_product_subcategoryid;
	}
	/**
	 * Like the series name, this name is set from the input and can disagree with
	 * bh_product_subcategoryid if the two arrive out of step.
	 */
	public void setBh_product_subcategoryidname(String bh_product_subcategoryidname) {
		this.bh_product_subcategoryidname = bh_product_subcategoryidname;
	}
	public String getBh_product_subcategoryidname() {
		return bh_product_subcategoryidname;
	}
	
}
