/*
 * Records one operation performed on a main data record: who did it, when, in which organisation,
 * which operation type, and a text payload of the data. Operation types are the string constants
 * declared here, and getTypeName turns them into display labels. fillInitData stamps the current
 * time, the handler and the organisation, so it is meant to be called before the record is saved.
 * The handler id is resolved to a name through the employee cache.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.view.Employee;
import com.garlalin.util.DateUtils;

import java.io.Serializable;
import java.util.Date;

public class UpdateRecord  implements Serializable{
	/**
	 * A fixed id keeps serialized instances readable while the class's fields stay compatible.
	 */
	private static final long serialVersionUID = -1725652797978015694L;
	/**
	 * 编号
	 */
	private String id;
	/**
	 * 用户编号
	 */
	private String operationCode;
	/**
	 * 操作时间
	 */
	private Date operationDate;
	/**
	 * 操作者
	 */
	private String handlers;
	/**
	 * 用户数据
	 */
	private String operationData;
	/**
	 * 操作类型
	 * 新增、更新、作废
	 */
	
	private String operationType;
	/**
	 * 主数据id
	 */
	private String dataMainId;
	
	//新增
	public static final String OPERATION_TYPE_ADD = "ADD";
	//新增并提交
	public static final String OPERATION_TYPE_ADDANDSUBMIT = "ADDANDSUBMIT";
	//excel导入新增
	public static final String OPERATION_TYPE_EXCELADD = "EXCELADD";
	//修改
	public static final String OPERATION_TYPE_UPDATE = "UPDATE";
	//修改并提交
	public static final String OPERATION_TYPE_UPDATEANDSUBMIT = "UPDATEANDSUBMIT";
	//excel导入修改
	public static final String OPERATION_TYPE_EXCELUPDATE = "EXCELUPDATE";
	//作废
	public static final String OPERATION_TYPE_DISCARD = "DISCARD";
	//启动
	public static final String OPERATION_TYPE_START = "START";
	//提交
	public static final String OPERATION_TYPE_SUBMIT = "SUBMIT";
	//审批通过
	public static final String OPERATION_TYPE_AUDITPASS = "AUDITPASS";			
	//审批不通过
	public static final String OPERATION_TYPE_AUDITNOPASS = "AUDITNOPASS";
	
	/**
	 * 备注
	 */
	private String remark;
	/**
	 * 机构ID
	 */
	private String orgId;
	
	/**
	 * The accessors below store and return fields without checks or defaults.
	 */
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getOperationCode() {
		return operationCode;
	}
	public void setOperationCode(String operationCode) {
		this.operationCode = operationCode;
	}
	
	public Date getOperationDate() {
		return operationDate;
	}
	public void setOperationDate(Date operationDate) {
		this.operationDate = operationDate;
	}
	public String getHandlers() {
		return handlers;
	}
	public void setHandlers(String handlers) {
		this.handlers = handlers;
	}
	public String getOperationData() {
		return operationData;
	}
	public void setOperationData(String operationData) {
		this.operationData = operationData;
	}
	public String getOperationType() {
		return operationType;
	}
	public void setOperationType(String operationType) {
		this.operationType = operationType;
	}
	public String getDataMainId() {
		return dataMainId;
	}
	public void setDataMainId(String dataMainId) {
		this.dataMainId = dataMainId;
	}
	/**
	 * @return the remark
	 */
	public String getRemark() {
		return remark;
	}
	/**
	 * @param remark the remark to set
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getOrgId() {
		return orgId;
	}
	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}
	
	/**
	 * Each comparison calls equals on the constant, so a null operation type falls through every
	 * check without error. Null and any unlisted code both give "未知操作". The codes are distinct, so
	 * the order of the checks does not change the result.
	 */
	public String getTypeName()
	{
		String type = this.getOperationType();
		if( UpdateRecord.OPERATION_TYPE_ADD.equals(type)){
			return "新增";
		}
		if( UpdateRecord.OPERATION_TYPE_UPDATE.equals(type)){
			return "修改";
		}
		if( UpdateRecord.OPERATION_TYPE_DISCARD.equals(type)){
			return "作废";
		}
		if( UpdateRecord.OPERATION_TYPE_EXCELADD.equals(type)){
			return "Excel导入新增";
		}
		if( UpdateRecord.OPERATION_TYPE_EXCELUPDATE.equals(type)){
			return "Excel导入修改";
		}	
		if( UpdateRecord.OPERATION_TYPE_SUBMIT.equals(type)){
			return "提交";
		}
		if( UpdateRecord.OPERATION_TYPE_START.equals(type)){
			return "启用";
		}	
		if( UpdateRecord.OPERATION_TYPE_ADDANDSUBMIT.equals(type)){
			return "保存并提交";
		}
		if( UpdateRecord.OPERATION_TYPE_UPDATEANDSUBMIT.equals(type)){
			return "修改并提交";
		}
		if(UpdateRecord.OPERATION_TYPE_AUDITPASS.equals(type)){
			return "审批通过";
		}			
		if( UpdateRecord.OPERATION_TYPE_AUDITNOPASS.equals(type)){
			return "审批不通过";
		}

		return "未知操作";
	}
	/**
	 * Looks up the display name of the handler id in the employee cache.
	 */
	public String getEmployeeName(){
		return Cache.getEmployeeName(handlers);
	}
	/**
	 * emp and its current partner must be non-null, because both are dereferenced to get the user
	 * id and the organisation id.
	 */
	public void fillInitData(Employee emp) {
		fillInitData(emp.getId(),emp.getCurrentPartner().getOrganizationid());		
	}
	/**
	 * Sets the operation time to now, overwriting any earlier value. Type, data, main id and
	 * remark are left for the caller to fill.
	 */
	public void fillInitData(String userId,String orgId) {
		this.setOperationDate(DateUtils.now());
		this.setHandlers(userId);
		this.setOrgId(orgId);
			
	}
}
