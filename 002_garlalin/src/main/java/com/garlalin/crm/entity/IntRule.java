/*
 * Holds one control rule as a bean, pairing a control source, content and value with flags for
 * whether application and approval are controlled and which action type each uses. The constructor
 * fills in defaults, and derived getters turn codes and IDs into display text through Cache or
 * into a yes/no label. Start and end dates are written to JSON through CustomDateSerializer on
 * their getters, and unknown JSON properties are ignored when reading. The partner field is
 * carried alongside the record and has no @FM annotation.
 */
package com.garlalin.crm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.base.BaseEntity;
import com.garlalin.crm.tool.FM;
import com.garlalin.crm.tool.InputType;
import com.garlalin.crm.view.Partner;
import com.garlalin.spring.serializer.CustomDateSerializer;
import com.garlalin.util.DateUtils;

import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class IntRule extends BaseEntity {
	/**
	 * With these defaults a new rule starts ORDER-sourced, with both controls on ("Y"), both
	 * action types "NOTHING" and the current time as start date; the two Flag getters read these
	 * control fields directly.
	 */
	public IntRule(){
		setLocusOfControl( "ORDER" );
		setApplyControl("Y");
		setApplyControlType("NOTHING");
		setApprovalControl("Y");
		setApprovalControlType("NOTHING");
		setStartDate(DateUtils.now());
	}
	
	
	
	/**************  Transient ***************/
	private Partner partner;
	
	
	public Partner getPartner() {
		return partner;
	}

	public void setPartner(Partner partner) {
		this.partner = partner;
		
	}

	@FM( name = "产品ID" ,  order = 4 , type = InputType.select)
	private String productId;
	
	private String applyerId;
	
	private String supplierId;
	
	@FM( name = "主键" , hidden = true)
	private String id;
	

	@FM( name = "控制内容" , type = InputType.select , required = true, order = 2 , selectCode ="TCBJ_CONTROL_CONTENT" )
	private String controlContent;
	
	@FM( name = "控制源" , type = InputType.select , required = true, order = 1, selectCode = "TCBJ_CONTROL_SOURCE_TYPE" , condition = true)
	private String locusOfControl;

	@FM(name = "结束时间" , type = InputType.date , order = 10)
	private Date endDate;
	
	@FM( name = "申请控制" , type = InputType.select , required = true, order = 7 )
	private String applyControl;
	
	@FM( name = "提醒类型" ,  order = 6 , selectCode = "TCBJ_ACTION_TYPE" )
	private String applyControlType;
	
	@FM( name = "审批控制" , type = InputType.select , required = true, order = 8 )
	private String approvalControl;
	
	private String approvalControlType;
	
	@FM( name = "开始时间" , type = InputType.date , required = true, order = 9 )
	private Date startDate;
	
	
	@FM( name = "控制值" , required = true, order = 5  )
	private String controllingValue;




	

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getControlContent() {
		return controlContent;
	}

	public String getControlContentName() {
		return Cache.getItemName("TCBJ_CONTROL_CONTENT" ,this.getControlContent() );
	}

	public void setControlContent(String controlContent) {
		this.controlContent = controlContent;
	}


	public String getLocusOfControl() {
		return locusOfControl;
	}

	public String getLocusOfControlName() {

		return Cache.getItemName("TCBJ_CONTROL_SOURCE_TYPE" ,this.getLocusOfControl() );
	}

	public void setLocusOfControl(String locusOfControl) {
		this.locusOfControl = locusOfControl;
	}

	public String getSupplierId() {
		return supplierId;
	}

	public String getSupplierName() {
		return Cache.getPartnerName(getSupplierId());
	}

	public void setSupplierId(String supplierId) {
		this.supplierId = supplierId;
	}


	public String getProductId() {
		return productId;
	}


	
	public String getProductName() {
		return Cache.getProductName(this.getProductId());
	}



	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getApplyerId() {
		return applyerId;
	}

	public String getApplyerName(){
		return Cache.getPartnerName(this.getApplyerId());
	}

	public void setApplyerId(String applyerId) {
		this.applyerId = applyerId;
	}

	
	
	public String getApprovalControl() {
		return approvalControl;
	}

	public String getApprovalControlFlag() {
		// Only the exact string "Y" maps to 是 (yes); "N", lowercase "y" or any other value maps to
		// 否 (no).
		return approvalControl.equals("Y")?"是":"否";
	}


	public void setApprovalControl(String approvalControl) {
		this.approvalControl = approvalControl;
	}

	

	/**
	 * The serializer is on the getter, so it applies when the rule is written out as JSON; the
	 * setter carries no matching deserializer for reading a date back.
	 */
	@JsonSerialize(using = CustomDateSerializer.class)
	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	@JsonSerialize(using = CustomDateSerializer.class)
	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
	
	
	public String getApplyControl() {
		return applyControl;
	}

	public String getApplyControlFlag() {
		// Same mapping as getApprovalControlFlag: "Y" gives 是, everything else gives 否.
		return  applyControl.equals("Y")?"是":"否";
	}


	public void setApplyControl(String applyControl) {
		this.applyControl = applyControl;
	}


	public String getControllingValue() {
		return controllingValue;
	}

	public void setControllingValue(String controllingValue) {
		this.controllingValue = controllingValue;
	}


	/**
	 * Resolves applyControlType, not applyControl, in the TCBJ_ACTION_TYPE code list, which
	 * matches the selectCode on that field; getApprovalControlName does the same for
	 * approvalControlType.
	 */
	public String getApplyControlName(){
		return Cache.getItemName("TCBJ_ACTION_TYPE", this.getApplyControlType());
	}



	public String getApplyControlType() {
		return applyControlType;
	}

	public void setApplyControlType(String applyControlType) {
		this.applyControlType = applyControlType;
	}

	public String getApprovalControlType() {
		return approvalControlType;
	}

	public String getApprovalControlName(){
		return Cache.getItemName("TCBJ_ACTION_TYPE", this.getApprovalControlType());
	}


	public void setApprovalControlType(String approvalControlType) {
		this.approvalControlType = approvalControlType;
	}
	
	






}
