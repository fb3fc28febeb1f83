/*
 * Holds an additional-quantity application: its header fields, the configuration it belongs to,
 * and its list of item rows. The header text getters turn stored codes into Chinese display
 * labels, either through fixed if-chains or through the shared Cache. The item list starts as an
 * empty ArrayList, so it is non-null until a caller replaces it with setPredictAdditionApplyItems.
 */
package com.garlalin.crm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.base.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PredictAdditionApply extends BaseEntity implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private String id;
	private String applyNo;/*申请单号*/
	private String state;  /*单据状态*/
	private String configId; /*配置id*/
	private String orgId; /*组织id*/
	private String region;  /*区域*/
	private Date dealTime; /*处理时间*/
	private String productType; /*产品类型*/
	private String applyReason; /*申请理由*/
	private String flowId;
	private List<PredictAdditionApplyItem> predictAdditionApplyItems = new ArrayList<PredictAdditionApplyItem>();/*申请单项*/
	
	/**
	 * A full config object carried alongside configId. Nothing here keeps the two in step, and
	 * getConfigName reads from Cache rather than from this field.
	 */
	private PredictConfig predictConfig;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getApplyNo() {
		return applyNo;
	}
	public void setApplyNo(String applyNo) {
		this.applyNo = applyNo;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getConfigId() {
		return configId;
	}
	public void setConfigId(String configId) {
		this.configId = configId;
	}
	public String getOrgId() {
		return orgId;
	}
	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}
	public String getRegion() {
		return region;
	}
	public void setRegion(String region) {
		this.region = region;
	}
	public Date getDealTime() {
		return dealTime;
	}
	public void setDealTime(Date dealTime) {
		this.dealTime = dealTime;
	}
	public String getProductType() {
		return productType;
	}
	public void setProductType(String productType) {
		this.productType = productType;
	}
	public String getApplyReason() {
		return applyReason;
	}
	public void setApplyReason(String applyReason) {
		this.applyReason = applyReason;
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public List<PredictAdditionApplyItem> getPredictAdditionApplyItems() {
		return predictAdditionApplyItems;
	}
	public void setPredictAdditionApplyItems(
			List<PredictAdditionApplyItem> predictAdditionApplyItems) {
		this.predictAdditionApplyItems = predictAdditionApplyItems;
	}
	public String getRegionName() {
		return Cache.getRegionsName(this.getRegion());
	}
	public String getProductTypeName() {
		// Codes are compared with "1".equals(...), so a null productType falls through to the
		// unknown label rather than throwing.
		if("1".equals(this.getProductType())){
			return "新品";
		}else if("2".equals(this.getProductType())){
			return "旧品";	
		}else {
			return "未知类型";
		}
	}
	
	public String getStateName(){
		// Only codes 1, 2, 3 and 5 have labels. Any other value, including null or 4, returns the
		// empty string, unlike getProductTypeName, which has an explicit unknown label.
		String stateName = "";
		if("1".equals(state)){
			stateName = "待审批";
		}else if("2".equals(state)){
			stateName = "审批通过";
		}else if("3".equals(state)){
			stateName = "审批不通过";
		}else if("5".equals(state)){
			stateName  = "已作废";
		}
	    return stateName;
	}
	
	public PredictConfig getPredictConfig() {
		return predictConfig;
	}
	public void setPredictConfig(PredictConfig predictConfig) {
		this.predictConfig = predictConfig;
	}
	
	public String getFlowId() {
		return flowId;
	}
	public void setFlowId(String flowId) {
		this.flowId = flowId;
	}
	public String getConfigName(){
		// The config returned by Cache is dereferenced directly, so this throws
		// NullPointerException if the lookup returns null for configId.
		return Cache.getPredictConfig(this.getConfigId()).getConfigName();
	}
	
}
