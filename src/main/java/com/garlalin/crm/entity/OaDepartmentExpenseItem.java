/*
 * Links an OA department to one expense sub-item code, and also carries two check flags, a map of
 * related departments and an expense category code. The display getters resolve ids and codes
 * through Cache on each call. getType and getTypeName read the parent fields of the expense item's
 * TCBJ_PACT_EXPENSE_TYPE dictionary entry, independently of the separately stored typeCode.
 * typeCode is named through the TCBJ_EXPENSE_TYPE dictionary instead.
 */
package com.garlalin.crm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.base.BaseEntity;
import com.garlalin.crm.view.DictionaryItem;
import com.garlalin.util.Beans;
import com.garlalin.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ignoreUnknown lets JSON with extra properties deserialize without failing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OaDepartmentExpenseItem extends BaseEntity implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	/**OA部门费用项目小类设置表主键**/
	private String id;
	/**部门主键（外键）**/
	private String oaDepartmentId;
	/**费用小类字典中的值**/
	private String expenseItemCode;
	/**中间表主键**/
	private String orgID;
	/**地推人员支持（crm校验用）**/
	private String propel;
	/**crm客户经理使用操作单据客户限制（crm校验用）**/
	private String detailedPartner;
	/**关联部门**/
	private Map<String, String> cspDepartments = new HashMap<String, String>();
	/**费用项目大类**/
	private String typeCode;
	
	/**主键**/
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	/**部门主键（外键）机构外键**/
	public String getOaDepartmentId() {
		return oaDepartmentId;
	}
	public void setOaDepartmentId(String oaDepartmentId) {
		this.oaDepartmentId = oaDepartmentId;
	}
	/**费用项目**/
	public String getExpenseItemCode() {
		return expenseItemCode;
	}
	public void setExpenseItemCode(String expenseItemCode) {
		this.expenseItemCode = expenseItemCode;
	}
	/**中间表主键**/
	public String getOrgID() {
		return orgID;
	}
	public void setOrgID(String orgID) {
		this.orgID = orgID;
	}
	/**部门名称**/
	public String getoaDepartmentName() {
		return Cache.getOaDepartmentNameById(oaDepartmentId);
	}
	/**费用项目**/
	public String getExpenseItemName() {
		return Cache.getItemName("TCBJ_PACT_EXPENSE_TYPE", expenseItemCode);
	}
	/**
	 * Overrides BaseEntity's getType with the parent name of the expense item's dictionary entry.
	 * It returns "" when Cache has no entry for expenseItemCode.
	 */
	@Override
	public String getType() {
		DictionaryItem dictionaryItem = Cache.getItem("TCBJ_PACT_EXPENSE_TYPE", expenseItemCode);
		if(Beans.isNotEmpty(dictionaryItem))
			return dictionaryItem.getParName();
		return "";
	}
	/**
	 * Same lookup as getType, but returns the parent value instead of the parent name.
	 */
	public String getTypeName() {
		DictionaryItem dictionaryItem = Cache.getItem("TCBJ_PACT_EXPENSE_TYPE", expenseItemCode);
		if(Beans.isNotEmpty(dictionaryItem))
			return dictionaryItem.getParVal();
		return "";
	}
	/**
	 * The field starts as an empty HashMap, so getCspDepartmentNames works even if this setter is
	 * never called. Passing null here makes that method throw.
	 */
	public Map<String, String> getCspDepartments() {
		return cspDepartments;
	}
	public void setCspDepartments(Map<String, String> cspDepartments) {
		this.cspDepartments = cspDepartments;
	}
	/**
	 * Only the map values are joined with ",", and the keys are ignored. The order follows the
	 * map's iteration order, which is unspecified for the default HashMap.
	 */
	public String getCspDepartmentNames() {
		List<String> names = new ArrayList<>(); 
		Map<String, String> cspDepartments = this.getCspDepartments();
		names.addAll(cspDepartments.values());
		return StringUtils.listToString(names, ",");
	}
	public String getTypeCode() {
		return typeCode;
	}
	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}
	public String getTypeCodeName() {
		return Cache.getItemName("TCBJ_EXPENSE_TYPE", getTypeCode());
	}
	public String getPropel() {
		return propel;
	}
	public void setPropel(String propel) {
		this.propel = propel;
	}
	public String getDetailedPartner() {
		return detailedPartner;
	}
	public void setDetailedPartner(String detailedPartner) {
		this.detailedPartner = detailedPartner;
	}
	
	/**
	 * Both flag names treat only "1" as 是. null and any other value give 否.
	 */
	public String getPropelName() {
		return "1".equals(this.getPropel())?"是":"否";
	}
	public String getDetailedPartnerName() {
		return "1".equals(this.getDetailedPartner())?"是":"否";
	}
}
