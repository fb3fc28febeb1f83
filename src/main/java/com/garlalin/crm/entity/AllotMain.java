/*
 * Represents a transfer order header with its detail lines, source and target organisation,
 * storage and address, confirmation data and audit fields. Every new instance, including one built
 * by Jackson through the no-arg constructor, gets a generated order number first, which a later
 * setAllotOrderId call, such as one from incoming JSON, replaces. The @FM annotations describe
 * form labels, dictionary-backed selects and validation. It keeps its own creation fields and
 * overrides the BaseEntity accessors to use them.
 */
package com.garlalin.crm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garlalin.crm.entity.base.BaseEntity;
import com.garlalin.crm.tool.FM;
import com.garlalin.crm.tool.InputType;
import com.garlalin.util.DateUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 调拔主表
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AllotMain extends BaseEntity implements Serializable {

	private static final long serialVersionUID = -2768515726984666305L;
	
	/**
	 * Starts empty; unlike AdjustStock, the getter has no null guard, so after
	 * setAllotDetailss(null) it returns null.
	 */
	private List<AllotDetails> allotDetailss = new ArrayList<AllotDetails>();
	
	@FM(name = "主键",hidden=true)
	private String id;
	
	/**
	 * Required, and flagged condition=true in its form metadata.
	 */
	@FM(name = "调拔单编号",validator="required:true",validatorMsg="required:'调拔单编号不能为空'",condition=true)
	private String allotOrderId;
	
	/**
	 * Options come from the dictionary group TCBJ_MOVE_ORDER_TYPE; the other selects leave
	 * selectCode empty.
	 */
	@FM(name = "调拔类型",selectCode = "TCBJ_MOVE_ORDER_TYPE",type=InputType.select,validator="required:true",validatorMsg="required:'请选择调拔类型'")
	private String allotType;
	
	@FM(name = "调出组织",selectCode="",type=InputType.select,validator="required:true",validatorMsg="required:'请选择调出组织'")
	private String exportOrgId;
	
	@FM(name = "调出仓库",selectCode="",type=InputType.select,validator="required:true",validatorMsg="required:'请选择调出仓库'")
	private String exportStorageId;
	
	@FM(name = "调出地址",selectCode="",type=InputType.select)
	private String exportAddress;
	
	@FM(name = "调入地址",selectCode="",type=InputType.select,validator="required:true",validatorMsg="required:'请选择调入组织'")
	private String importAddress;
	
	@FM(name = "调入组织",selectCode="",type=InputType.select,validator="required:true",validatorMsg="required:'请选择调入组织'")
	private String importOrgId;
	
	
	@FM(name = "调入地址",selectCode="",type=InputType.select)
	private String importStorageId;
	
	@FM(name = "确认人")
	private String collator;
	
	@FM(name = "确认时间",type=InputType.date)
	private Date collateDate;
	
	private String state;
	private Date lastupdateDt;
	private String lastupdatorId;
	private Date createDt;
	private String creatorId;
	
	public AllotMain() {
		super();
		this.setAllotOrderId(generateNo());
	}

	/**
	 * Joins the current date formatted as yyyyMMdd with the first two characters of
	 * Math.random()*100000 as text, e.g. a random 0.4567 gives 45670.0, text "45670.0", suffix
	 * "45".
	 */
	private String generateNo(){
		String temp = DateUtils.formartDate(new Date(),"yyyyMMdd");
		String random = ""+Math.random()*100000;
		return temp+random.substring(0,2);
	}
	public List<AllotDetails> getAllotDetailss() {
		return allotDetailss;
	}

	public void setAllotDetailss(List<AllotDetails> allotDetailss) {
		this.allotDetailss = allotDetailss;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAllotOrderId() {
		return allotOrderId;
	}

	public void setAllotOrderId(String allotOrderId) {
		this.allotOrderId = allotOrderId;
	}

	public String getExportOrgId() {
		return exportOrgId;
	}

	public void setExportOrgId(String exportOrgId) {
		this.exportOrgId = exportOrgId;
	}

	public String getExportStorageId() {
		return exportStorageId;
	}

	public void setExportStorageId(String exportStorageId) {
		this.exportStorageId = exportStorageId;
	}

	public String getImportOrgId() {
		return importOrgId;
	}

	public void setImportOrgId(String importOrgId) {
		this.importOrgId = importOrgId;
	}

	public String getAllotType() {
		return allotType;
	}

	public void setAllotType(String allotType) {
		this.allotType = allotType;
	}

	public String getExportAddress() {
		return exportAddress;
	}

	public void setExportAddress(String exportAddress) {
		this.exportAddress = exportAddress;
	}

	public String getImportAddress() {
		return importAddress;
	}

	public void setImportAddress(String importAddress) {
		this.importAddress = importAddress;
	}

	public String getImportStorageId() {
		return importStorageId;
	}

	public void setImportStorageId(String importStorageId) {
		this.importStorageId = importStorageId;
	}

	public String getCollator() {
		return collator;
	}

	public void setCollator(String collator) {
		this.collator = collator;
	}

	public Date getCollateDate() {
		return collateDate;
	}

	public void setCollateDate(Date collateDate) {
		this.collateDate = collateDate;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public Date getLastupdateDt() {
		return lastupdateDt;
	}

	public void setLastupdateDt(Date lastupdateDt) {
		this.lastupdateDt = lastupdateDt;
	}

	public String getLastupdatorId() {
		return lastupdatorId;
	}

	public void setLastupdatorId(String lastupdatorId) {
		this.lastupdatorId = lastupdatorId;
	}

	/**
	 * These accessors return the fields declared in this class, so creation data set through them
	 * lives here rather than in BaseEntity's own state.
	 */
	@Override
	public Date getCreateDt() {
		return createDt;
	}

	@Override
	public void setCreateDt(Date createDt) {
		this.createDt = createDt;
	}

	@Override
	public String getCreatorId() {
		return creatorId;
	}

	@Override
	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

}
