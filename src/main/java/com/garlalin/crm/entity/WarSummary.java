/*
 * Holds one warning summary row keyed by batch and product code, with a dealer, terminal code,
 * total and warning date, plus a map of per-day values filled through addMap. Product name and
 * type are derived on each call from Cache.getNo with the product code. Unlike the other entities
 * here it carries no Jackson annotation.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.base.BaseEntity;

import java.util.HashMap;
import java.util.Map;

public class WarSummary extends BaseEntity{

	
	private String id;
	
	private String batchNo;
	
	private String dealerId;//经销商
	
	private String outClientNo;//终端代码
	
	private String productId;

	private String productNo;//产品代码
	
	private Double summaryTotal;//合计
	
	private String warningDate;//预警日期
	
	/**
	 * Starts as an empty HashMap; putting the same day twice keeps only the last value, and
	 * iteration order is not defined.
	 */
	private Map<String, Double> map = new HashMap<String, Double>();
	
        public WarSummary() {
            super();
        }
        
	public WarSummary(String batchNo, String productNo) {
	    super();
	    this.batchNo = batchNo;
	    this.productNo = productNo;
	}



	/**
	 * The partnerId argument is stored in dealerId, and none of the three constructors sets
	 * productId.
	 */
	public WarSummary(String batchNo, String partnerId, String outClientNo, String productNo, Double total, String warningDate) {
	    super();
	    this.batchNo = batchNo;
	    this.dealerId = partnerId;
	    this.outClientNo = outClientNo;
	    this.productNo = productNo;
	    this.summaryTotal =total;
	    this.warningDate = warningDate;
	}



	public void addMap(String day, Double num){
		map.put(day, num);
	}
	
	public Map<String, Double> getMap() {
	    return map;
	}

	public void setMap(Map<String, Double> map) {
	    this.map = map;
	}

	public String getId() {
	    return id;
	}


	public void setId(String id) {
	    this.id = id;
	}


	public String getBatchNo() {
	    return batchNo;
	}


	public void setBatchNo(String batchNo) {
	    this.batchNo = batchNo;
	}


	public String getDealerId() {
	    return dealerId;
	}


	public void setDealerId(String dealerId) {
	    this.dealerId = dealerId;
	}


	public String getOutClientNo() {
	    return outClientNo;
	}


	public void setOutClientNo(String outClientNo) {
	    this.outClientNo = outClientNo;
	}


	public String getProductId() {
	    return productId;
	}

	/**
	 * Calls Cache.getNo twice with the same code and returns an empty string rather than null when
	 * the first call finds nothing, so the result can be printed directly; getProductType follows
	 * the same steps.
	 */
	public String getProductName(){
		if(Cache.getNo(getProductNo())!=null){
			return Cache.getNo(getProductNo()).getName();
		}
		return "";
	}
	
	
	
	public String getProductType() {
		if(Cache.getNo(getProductNo())!=null){
			return Cache.getNo(getProductNo()).getTypeName();
		}
		return "";
	}

	public void setProductId(String productId) {
	    this.productId = productId;
	}


	public String getProductNo() {
	    return productNo;
	}


	public void setProductNo(String productNo) {
	    this.productNo = productNo;
	}


	public Double getSummaryTotal() {
	    return summaryTotal;
	}


	public void setSummaryTotal(Double summaryTotal) {
	    this.summaryTotal = summaryTotal;
	}


	public String getWarningDate() {
	    return warningDate;
	}


	public void setWarningDate(String warningDate) {
	    this.warningDate = warningDate;
	}


	
	
}
