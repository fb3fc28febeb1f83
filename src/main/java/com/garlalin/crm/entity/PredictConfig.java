/*
 * Describes a forecast configuration: its period, forecast type, adjustment permission, state,
 * creator and organisation, and the key products and customer regions it covers. Getter if-chains
 * turn coded fields into Chinese labels, and each returns an unknown label for unmatched codes.
 * getIsEnd compares the end date with the current time, and fillInitData stamps the creation and
 * update fields and the organisation from an Employee. Unlike the application classes, it does not
 * extend BaseEntity or implement Serializable.
 */
package com.garlalin.crm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.view.Employee;
import com.garlalin.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PredictConfig {

	private String id;
	private String configNo; /*配置单号*/
	private String configName; /*配置名称*/
	private String remark; /*备注*/
	private String state; /*状态*/
	private String predictType;/*预测类型*/
	private String allowAdjust; /*是否允许调整*/
	
	private Date startDate;/*开始日期*/
	private Date endDate;/*结束日期*/
	private Date predictDate;/*预测日期*/
	private Date createDate; /*创建日期*/
	private String creator; /*创建人*/
	private Date lastUpdateDate; /*最后更新日期*/
	private String orgId; /*组织id*/
	private Double rollMonth; /*滚动月份*/
	
	/**
	 * Product and partner data are also kept as raw JSON strings next to productList and
	 * partnerList. Nothing in this class converts one form into the other.
	 */
	private String productJson;
	private String partnerJson;
	
	/**
	 * Both lists start empty, so their getters return non-null until a setter passes null.
	 */
	private List<PredictConfigProduct> productList = new ArrayList<PredictConfigProduct>(); /*重点产品*/
	private List<PredictConfigCustomerRegion> partnerList = new ArrayList<PredictConfigCustomerRegion>(); /*客户区域*/
	private String applyNos; /*申请单号，追加订单用*/
	
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getConfigNo() {
		return configNo;
	}
	public void setConfigNo(String configNo) {
		this.configNo = configNo;
	}
	public String getConfigName() {
		return configName;
	}
	public void setConfigName(String configName) {
		this.configName = configName;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getState() {
		return state;
	}
	public String getStateName(){
		// Codes 1, 2, 3, 5, 6 and 7 have labels; 4, null or anything else returns the unknown
		// label.
		if("1".equals(state)){
			return "待发布";
		}else if("2".equals(state)){
			return "进行中";
		}else if("3".equals(state)){
			return "已停用";
		}else if("5".equals(state)){
			return "已生成生产计划";
		}else if("6".equals(state)){
			return "审批通过";
		}else if("7".equals(state)){
			return "审批不通过";
		}
		return "未知"; 
	}
	public boolean getIsEnd(){
		// True only when the current time is strictly after endDate, measured in milliseconds, so
		// at the exact end instant it is still false. A null endDate throws NullPointerException.
		if(new Date().getTime() > this.getEndDate().getTime()){
			return true;
		}
		return false;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getPredictType() {
		return predictType;
	}
	public String getPredictTypeName(){
		// Type A is labelled as the monthly demand-plan forecast and type B as an additional
		// order, the case in which applyNos is filled.
		if("A".equals(predictType)){
			return "月度需求计划预测";
		}else if("B".equals(predictType)){
			return "追加订单";
		}
		return "未知";
	}
	public void setPredictType(String predictType) {
		this.predictType = predictType;
	}
	public String getAllowAdjust() {
		return allowAdjust;
	}
	public String getAllowAdjustName(){
		// Only "1" and "0" are recognised, so a value such as "true" returns the unknown label.
		if("1".equals(allowAdjust)){
			return "是";
		}else if ("0".equals(allowAdjust)){
			return "否";
		}
		return "未知";
	}
	public void setAllowAdjust(String allowAdjust) {
		this.allowAdjust = allowAdjust;
	}
	public Date getStartDate() {
		return startDate;
	}
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
	public Date getEndDate() {
		return endDate;
	}
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
	public Date getPredictDate() {
		return predictDate;
	}
	public void setPredictDate(Date predictDate) {
		this.predictDate = predictDate;
	}
	public Date getCreateDate() {
		return createDate;
	}
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
	public String getCreator() {
		return creator;
	}
	public void setCreator(String creator) {
		this.creator = creator;
	}
	public String getCreatorName(){
		return Cache.getEmployeeName(this.getCreator());
	}
	public Date getLastUpdateDate() {
		return lastUpdateDate;
	}
	public void setLastUpdateDate(Date lastUpdateDate) {
		this.lastUpdateDate = lastUpdateDate;
	}
	public String getOrgId() {
		return orgId;
	}
	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}
	public Double getRollMonth() {
		return rollMonth;
	}
	public void setRollMonth(Double rollMonth) {
		this.rollMonth = rollMonth;
	}
	
	public List<PredictConfigProduct> getProductList() {
		return productList;
	}
	public void setProductList(List<PredictConfigProduct> productList) {
		this.productList = productList;
	}
	public List<PredictConfigCustomerRegion> getPartnerList() {
		return partnerList;
	}
	public void setPartnerList(List<PredictConfigCustomerRegion> partnerList) {
		this.partnerList = partnerList;
	}
	public void fillInitData(Employee em) {

		// The two timestamps come from separate DateUtils.now() calls. em and its current partner
		// must be non-null, or this throws NullPointerException. Other fields such as state and
		// configNo are left as they were.
		this.setCreateDate(DateUtils.now());
		this.setCreator(em.getId());
		this.setLastUpdateDate(DateUtils.now());
		this.setOrgId(em.getCurrentPartner().getOrganizationid());
	}
	public String getProductJson() {
		return productJson;
	}
	public void setProductJson(String productJson) {
		this.productJson = productJson;
	}
	public String getPartnerJson() {
		return partnerJson;
	}
	public void setPartnerJson(String partnerJson) {
		this.partnerJson = partnerJson;
	}
	public String getApplyNos() {
		return applyNos;
	}
	public void setApplyNos(String applyNos) {
		this.applyNos = applyNos;
	}
	
	
}
