/*
 * Tracks one data import job: who ran it, its business type and status, result text, file name and
 * location, paging sizes, a flag and keyed check errors. Status and business-type codes are the
 * constants declared here. Their label getters overwrite the stored label field whenever the code
 * is a known one. Unknown JSON properties are ignored on deserialization.
 */
package com.garlalin.crm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garlalin.crm.entity.base.BaseEntity;

import java.util.Date;
import java.util.LinkedHashMap;

/**
 * 导入结果Entity
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ImportResult extends BaseEntity {

	private String id;
	private String operatorId;
	private String businessTypeName;
	private String businessType;
	private String importResultStatus;
	private String importResultStatusName;
	private Date created;
	/**
	 * Status codes compared by getImportResultStatusName. importResultStatus is a free String, so
	 * other values are accepted but get no label.
	 */
	public static final String IMPORT_STATUS_FAILED = "FAILED";
	public static final String IMPORT_STATUS_ING = "IMPORTING";
	public static final String IMPORT_STATUS_SUCCESS = "SUCCESS";
	
	private String resultDesc;
	private String importUrl;
	private String importFileName;
	
	/**
	 * Package-private, so other classes in com.garlalin.crm.entity can read these directly as well
	 * as through the accessors.
	 */
	Integer rowsize;
	Integer pageno;
	public static final String BUS_TYPE_PER_SHOP = "PERSONSHOP";
	private boolean flag;

	/**
	 * LinkedHashMap keeps error entries in insertion order when iterated or serialized.
	 */
	LinkedHashMap<String, String> checkErrorMsg;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOperatorId() {
		return operatorId;
	}

	public void setOperatorId(String operatorId) {
		this.operatorId = operatorId;
	}

	public String getBusinessType() {
		return businessType;
	}

	public void setBusinessType(String businessType) {
		this.businessType = businessType;
	}

	public String getImportResultStatus() {
		return importResultStatus;
	}

	public void setImportResultStatus(String importResultStatus) {
		this.importResultStatus = importResultStatus;
	}

	public String getResultDesc() {
		return resultDesc;
	}

	public void setResultDesc(String resultDesc) {
		this.resultDesc = resultDesc;
	}

	public String getImportUrl() {
		return importUrl;
	}

	public void setImportUrl(String importUrl) {
		this.importUrl = importUrl;
	}

	public String getImportFileName() {
		return importFileName;
	}

	public void setImportFileName(String importFileName) {
		this.importFileName = importFileName;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public LinkedHashMap<String, String> getCheckErrorMsg() {
		return checkErrorMsg;
	}

	public void setCheckErrorMsg(LinkedHashMap<String, String> checkErrorMsg) {
		this.checkErrorMsg = checkErrorMsg;
	}

	public Integer getRowsize() {
		return rowsize;
	}

	public void setRowsize(Integer rowsize) {
		this.rowsize = rowsize;
	}

	public Integer getPageno() {
		return pageno;
	}

	public void setPageno(Integer pageno) {
		this.pageno = pageno;
	}

	/**
	 * For PERSONSHOP the stored name is replaced by the fixed label and kept. Any other type
	 * returns whatever setBusinessTypeName last stored, which may be null.
	 */
	public String getBusinessTypeName() {
		if(BUS_TYPE_PER_SHOP.equals(businessType))
			businessTypeName="人店关系维护（外部）";
		return businessTypeName;
	}

	public void setBusinessTypeName(String businessTypeName) {
		this.businessTypeName = businessTypeName;
	}

	/**
	 * Maps SUCCESS, IMPORTING and FAILED to labels and stores the result. For any other status it
	 * returns the label left by setImportResultStatusName or by an earlier call.
	 */
	public String getImportResultStatusName() {
		if(IMPORT_STATUS_SUCCESS.equals(importResultStatus)){
			importResultStatusName="成功";
		}else if(IMPORT_STATUS_ING.equals(importResultStatus)){
			importResultStatusName="导入中";
		}else if(IMPORT_STATUS_FAILED.equals(importResultStatus)){
			importResultStatusName="失败";
		}
		return importResultStatusName;
	}

	public void setImportResultStatusName(String importResultStatusName) {
		this.importResultStatusName = importResultStatusName;
	}

	@Override
	public Date getCreated() {
		return created;
	}

	@Override
	public void setCreated(Date created) {
		this.created = created;
	}
}
