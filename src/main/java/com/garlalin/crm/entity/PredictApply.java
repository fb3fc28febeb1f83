/*
 * Holds a forecast application header with supplier, applicant, state and configuration, plus its
 * item rows. Supplier and applicant names both come from the partner entries in Cache, and
 * getStateName maps the state code to a Chinese label.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.base.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PredictApply extends BaseEntity implements Serializable{

	/**
	 * Fixed version id for Java serialization; changing it stops previously serialized instances
	 * from deserializing.
	 */
	private static final long serialVersionUID = 1847627713313142362L;
	private String id;
	private String applyNo;/*申请单号*/
	private String supplierId;/*供应商id*/
	private String applyerId; /*申请人id*/
	private String state;  /*单据状态*/ 
	private String configId; /*配置id*/
	private String orgId; /*组织id*/
	/**
	 * Starts as an empty list, so getPredictApplyItem returns non-null unless setPredictApplyItem
	 * is given null.
	 */
	private List<PredictApplyItem> predictApplyItem = new ArrayList<PredictApplyItem>();
	/**
	 * Full configuration object kept next to configId; setting one does not update the other.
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
	public String getSupplierId() {
		return supplierId;
	}
	public void setSupplierId(String supplierId) {
		this.supplierId = supplierId;
	}
	public String getApplyerId() {
		return applyerId;
	}
	public void setApplyerId(String applyerId) {
		this.applyerId = applyerId;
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
	public void setPredictApplyItem(List<PredictApplyItem> predictApplyItem) {
		this.predictApplyItem = predictApplyItem;
	}
	public String getSupplierName() {
		return Cache.getPartnerName(this.getSupplierId());
	}
	
	public String getApplyerName() {
		return Cache.getPartnerName(this.getApplyerId());
	}
	
	public String getStateName(){
		// Only codes 1 to 3 are labelled. Any other state, including null or 5, yields the empty
		// string.
		String stateName = "";
		if("1".equals(state)){
			stateName = "待审批";
		}else if("2".equals(state)){
			stateName = "审批通过";
		}else if("3".equals(state)){
			stateName = "审批不通过";
		}
	    return stateName;
	}

	public List<PredictApplyItem> getPredictApplyItem() {
		return predictApplyItem;
	}
	
	public PredictConfig getPredictConfig() {
		return predictConfig;
	}
	public void setPredictConfig(PredictConfig predictConfig) {
		this.predictConfig = predictConfig;
	}

}
