/*
 * A serializable record of one forecast application line: it stores the applicant, product,
 * configuration and application ids, a monthly average and a map from forecast month to forecast
 * quantity. The getters at the end store nothing; on each call they look up display values in the
 * shared Cache using the stored applicant or product id. Any change to the Cache is therefore seen
 * on the next read.
 */
package com.garlalin.crm.predictApply;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.base.BaseEntity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Jackson writes the derived getters such as applyerName as properties, but they have no setters,
 * so skipping unknown properties lets such output be read back without failing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PredictApplyItemDto extends BaseEntity implements Serializable{
	private static final long serialVersionUID = 1L;

	private String applyerId;	//申请人id
	
	private String productId;	//产品id

	private String configId;	// 配置id
	
	private String applyId;	    // 申请id
	
	private Double monthAverage; //月平均
	
	/**
	 * Starts as an empty map rather than null, so callers can add months without creating it
	 * first; the setter can still replace it with null.
	 */
	private Map<String,String> predictMonths=new HashMap<>();//预测月份，及其相应的预测数量
	
	public String getApplyerId() {
		return applyerId;
	}

	public void setApplyerId(String applyerId) {
		this.applyerId = applyerId;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getConfigId() {
		return configId;
	}

	public void setConfigId(String configId) {
		this.configId = configId;
	}

	public String getApplyId() {
		return applyId;
	}

	public void setApplyId(String applyId) {
		this.applyId = applyId;
	}


	public Double getMonthAverage() {
		return monthAverage;
	}

	public void setMonthAverage(Double monthAverage) {
		this.monthAverage = monthAverage;
	}

	public Map<String, String> getPredictMonths() {
		return predictMonths;
	}

	public void setPredictMonths(Map<String, String> predictMonths) {
		this.predictMonths = predictMonths;
	}



	/**
	 * Derived from applyerId through the Cache at call time, not stored; a null or unknown id
	 * yields whatever the Cache returns for it.
	 */
	public String getApplyerName() {
		return Cache.getPartnerName(applyerId);
	}

	public String getApplyerNo() {
		return Cache.getPartnerNo(applyerId);
	}

	public String getProductName() {
		return Cache.getProductName(productId);
	}

	public String getProductNo() {
		return Cache.getProductNo(productId);
	}
	
	public String getProductType() {
		return Cache.getProduct(getProductId()).getTypeName();
	}
	
	public String getProductSubTypeName() {
		return Cache.getProduct(getProductId()).getSubTypeName();
	}
	
}
