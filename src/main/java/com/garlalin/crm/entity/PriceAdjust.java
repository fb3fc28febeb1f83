/*
 * Header of a price adjustment, holding a required name and start date, an optional end date, a
 * supplier, a state and the list of PrAdjdetail rows it groups. delIds is carried alongside the
 * rows, so one object holds both the current rows and the ids of rows to remove. getsSpplierName
 * resolves the supplier id to a name through Cache.getPartnerName.
 */
package com.garlalin.crm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.base.BaseEntity;
import com.garlalin.crm.tool.FM;
import com.garlalin.crm.tool.InputType;
import com.garlalin.util.DateUtils;

import java.util.Date;
import java.util.List;

import javax.validation.constraints.NotNull;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PriceAdjust extends BaseEntity{
	
	/**
	 * Package-private and never initialized here, so it stays null until setPrAdjdetailList is
	 * called or JSON supplies it.
	 */
	List<PrAdjdetail> prAdjdetailList;				// 调价明细
	
	private String delIds;			//将被删除的明细ID
	
	@FM(name = "主键",hidden = true)
	private String id;
	
	@FM(name = "调整量名称",required=true,condition = true)
	@NotNull(message="调整量名称不能为空")
	private String adjustmentName;              //名称 
	
	private String supplierId;                 	//供应商
	
	@FM(name = "有效结束日期" , type=InputType.date)
	private Date endDate;						//有效结束日期
		
	@FM(name = "有效开始日期",type=InputType.date,required=true)
	@NotNull(message="有效开始日期不能为空")
	private Date startDate;						//有效开始日期
	
	private String state;                       //状态
	public String getSupplierId() {
		return supplierId;
	}
	/**
	 * Jackson builds instances through this no-arg constructor before applying setters. startDate
	 * therefore defaults to the current time and is replaced only when the JSON carries a
	 * startDate.
	 */
	public PriceAdjust() {
		setStartDate(DateUtils.now());
	}
	public String getDelIds() {
		return delIds;
	}
	public void setDelIds(String delIds) {
		this.delIds = delIds;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public List<PrAdjdetail> getPrAdjdetailList() {
		return prAdjdetailList;
	}
	public void setPrAdjdetailList(List<PrAdjdetail> prAdjdetailList) {
		this.prAdjdetailList = prAdjdetailList;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getAdjustmentName() {
		return adjustmentName;
	}
	public void setAdjustmentName(String adjustmentName) {
		this.adjustmentName = adjustmentName;
	}
	public Date getEndDate() {
		return endDate;
	}
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
	public String getsSpplierName() {
		return Cache.getPartnerName(getSupplierId());
	}
	public void setSupplierId(String supplierId) {
		this.supplierId = supplierId;
	}
	public Date getStartDate() {
		return startDate;
	}
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
	
}
