/*
 * Holds one row of a forecast adjustment table: a partner, region, district or product key plus
 * per-month quantities, read from JSON with unknown properties ignored. Only ids and numbers are
 * stored; the names, numbers, units and types are looked up from Cache on each call, so they
 * follow the cache's current contents. Getters that first fetch a Partner or Product object return
 * an empty string when it is missing, or null for the price.
 */
package com.garlalin.crm.predictAdjust;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.view.Partner;
import com.garlalin.crm.view.Product;

import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown=true)
public class PredictAdjustItem {
	/**
	 * Which ids are set depends on the row kind built by the service: a district row has only
	 * bigAreaId and productId, a region row adds areaId, and a customer row adds partnerId.
	 */
	private String bigAreaId;//区代 ID
	//大区
	private String areaId;    //大区 ID
	
	private String partnerId;  //经销商ID
	private String productId;  //产品ID
	/**
	 * Keyed by month string, then by quantity kind such as customer, channel, system or finality;
	 * it starts empty and the service fills it month by month.
	 */
	private Map<String,Map<String,Double>> monthsQuantity = new HashMap<String, Map<String,Double>>(); //月份产品数量
	private Double monthAverage;   //月均量
	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getBigAreaId() {
		return bigAreaId;
	}

	public void setBigAreaId(String bigAreaId) {
		this.bigAreaId = bigAreaId;
	}

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getPartnerId() {
		return partnerId;
	}
	
	/**
	 * Resolves the partner through getPartnerId on every call; the partner area-name getters below
	 * repeat the same null check and empty-string fallback.
	 */
	public String getPartnerEasNo(){
		Partner p = Cache.getPartner(getPartnerId());
		if (p!=null) {
			return p.getClientAppNo();
		}else {
			return "";
		}
	}
	
	public String getPartnerName(){
		return Cache.getPartnerName(partnerId);
	}
	
	public String getPartnerNo(){
		return Cache.getPartnerNo(partnerId);
	}
	
	public String getPartnerBigAreaName(){
		Partner p = Cache.getPartner(getPartnerId());
		if (p!=null) {
			return p.getBigAreaName();
		}else {
			return "";
		}
	}
	
	public String getPartnerAreaName(){
		Partner p = Cache.getPartner(getPartnerId());
		if (p!=null) {
			return p.getAreaName();
		}else {
			return "";
		}
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public Map<String, Map<String, Double>> getMonthsQuantity() {
		return monthsQuantity;
	}
	
	public void setMonthsQuantity(Map<String, Map<String, Double>> monthsQuantity) {
		this.monthsQuantity = monthsQuantity;
	}

	public String getProductName(){
		return Cache.getProductName(productId);
	}
	
	public String getProductNo(){
		return Cache.getProductNo(productId);
	}
	
	/**
	 * Like getProductEasNo, this returns an empty string when the product is not in the cache.
	 */
	public String getProductType(){
		Product p = Cache.getProduct(getProductId());
		if (p!=null) {
			return p.getTypeName();
		}else {
			return "";
		}
	}
	
	public String getProductSubTypeName(){
		return Cache.getProduct(getProductId()).getSubTypeName();
	}
	//获取产品EAS号
	public String getProductEasNo(){
		Product p = Cache.getProduct(productId);
		if (p!=null) {
			return p.getEasNo();
		}else {
			return "";
		}
	}
	//获取产品的出厂价格
	public Double getProductPrice(){
		// Unlike the string lookups, a missing product gives null here, not an empty value.
		Product p = Cache.getProduct(productId);
		if (p!=null) {
			return p.getPrice();
		}else {
			return null;
		}
	}
	
	//获取区代名
	public String getBigAreaName(){
		// District and region names both come from the same regions lookup, keyed only by id.
		return Cache.getRegionsName(getBigAreaId());
	}
	
	//获取大区名
	public String getAreaName(){
		return Cache.getRegionsName(getAreaId());
	}
	
	//月均量
	public Double getMonthAverage() {
		
		return monthAverage;
	}

	public void setMonthAverage(Double monthAverage) {
		this.monthAverage = monthAverage;
	}
	
	public String getProductUnit(){
		return Cache.getProductUnit(productId) ;
	}
	
}
