/*
 * Plain mutable holder of string fields, each with a getter and a setter that only read or assign
 * the field. All fields start as null and are never validated, converted or defaulted. The class
 * defines no constructor, equals or hashCode, so two instances are equal only when they are the
 * same object. Related values come in groups: four sets of row id, name and csn, three sets of
 * value, number and row id, and two value-and-id pairs. Nothing here keeps the members of a group
 * consistent with one another.
 */
package com.garlalin.crm.report;

public class PartnerConcernCondition {
	
	/**
	 * id, name and csn are independent strings. The class does not tie csn to any of the grouped
	 * csn fields below.
	 */
	private String id;
	private String name;
	private String csn;
	/**
	 * The start and end dates are kept as raw text. No format is parsed here and no
	 * start-before-end check is made, so any ordering rule belongs to whoever reads them.
	 */
	private String startDate;
	private String endDate;
	//工号
	private String easCode;
	//SM
	private String smName;
	//SM电话
	private String smPhone;
	//职位
	private String position;
	//所属省
	private String tcbjProvinve;
	//所属市
	private String tcbjCity;
	//所属县
	private String tcbjCounty;
	//门店地址
	private String storeAddress;
	//企业标识
	private String storeFlag;
	//经销商促销模式
	private String tcbjPromotionMode;
	//所属门店类型
	private String tcbjStoreType;
	//所属门店类型细分
	private String tcbjStoreSubType;
	
	//大区ID
	private String arowId;
	/**
	 * Together with arowId and acsn this forms one group. The b, c and d groups below follow the
	 * same three-field pattern.
	 */
	private String aName;
	private String acsn;
	
	//区域ID
	private String browId;
	private String bName;
	private String bcsn;
	
	private String crowId;
	private String cName;
	private String ccsn;
	
	//渠道ID
	private String drowId;
	private String dName;
	private String dcsn;
	/**
	 * Each of these three levels has a value, a number and a row id, set independently of one
	 * another.
	 */
	private String p1;
	private String p1No;
	private String p1RowId;
	private String p2;
	private String p2No;
	private String p2RowId;
	private String p3;
	private String p3No;
	private String p3RowId;
	/**
	 * dis and reg are each paired with their own id field. Setting one member of a pair does not
	 * update the other.
	 */
	private String dis;
	private String disId;
	private String reg;
	private String regId;
	private String tcbjOrgType;
	private String fullName;
	private String empNo;
	private String roleType;
	
	private String phoneNumber;
	
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCsn() {
		return csn;
	}
	public void setCsn(String csn) {
		this.csn = csn;
	}
	public String getStartDate() {
		return startDate;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	public String getEndDate() {
		return endDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	public String getEasCode() {
		return easCode;
	}
	public void setEasCode(String easCode) {
		this.easCode = easCode;
	}
	public String getSmName() {
		return smName;
	}
	public void setSmName(String smName) {
		this.smName = smName;
	}
	
	public String getSmPhone() {
		return smPhone;
	}
	public void setSmPhone(String smPhone) {
		this.smPhone = smPhone;
	}
	public String getPosition() {
		return position;
	}
	public void setPosition(String position) {
		this.position = position;
	}
	public String getTcbjProvinve() {
		return tcbjProvinve;
	}
	public void setTcbjProvinve(String tcbjProvinve) {
		this.tcbjProvinve = tcbjProvinve;
	}
	public String getTcbjCity() {
		return tcbjCity;
	}
	public void setTcbjCity(String tcbjCity) {
		this.tcbjCity = tcbjCity;
	}
	public String getTcbjCounty() {
		return tcbjCounty;
	}
	public void setTcbjCounty(String tcbjCounty) {
		this.tcbjCounty = tcbjCounty;
	}
	public String getStoreAddress() {
		return storeAddress;
	}
	public void setStoreAddress(String storeAddress) {
		this.storeAddress = storeAddress;
	}
	public String getStoreFlag() {
		return storeFlag;
	}
	public void setStoreFlag(String storeFlag) {
		this.storeFlag = storeFlag;
	}
	public String getTcbjPromotionMode() {
		return tcbjPromotionMode;
	}
	public void setTcbjPromotionMode(String tcbjPromotionMode) {
		this.tcbjPromotionMode = tcbjPromotionMode;
	}
	public String getTcbjStoreType() {
		return tcbjStoreType;
	}
	public void setTcbjStoreType(String tcbjStoreType) {
		this.tcbjStoreType = tcbjStoreType;
	}
	public String getTcbjStoreSubType() {
		return tcbjStoreSubType;
	}
	public void setTcbjStoreSubType(String tcbjStoreSubType) {
		this.tcbjStoreSubType = tcbjStoreSubType;
	}
	public String getArowId() {
		return arowId;
	}
	public void setArowId(String arowId) {
		this.arowId = arowId;
	}
	/**
	 * This getter keeps the field's lowercase letter after "get". Under JavaBeans naming rules
	 * this gives the property name aName, not AName. Reflection-based binding depends on this, so
	 * renaming it to getAName would change the property name. The same holds for getbName,
	 * getcName and getdName.
	 */
	public String getaName() {
		return aName;
	}
	/**
	 * Assigns the reference as given, so passing null clears the value.
	 */
	public void setaName(String aName) {
		this.aName = aName;
	}
	public String getAcsn() {
		return acsn;
	}
	public void setAcsn(String acsn) {
		this.acsn = acsn;
	}
	public String getBrowId() {
		return browId;
	}
	public void setBrowId(String browId) {
		this.browId = browId;
	}
	public String getbName() {
		return bName;
	}
	public void setbName(String bName) {
		this.bName = bName;
	}
	public String getBcsn() {
		return bcsn;
	}
	public void setBcsn(String bcsn) {
		this.bcsn = bcsn;
	}
	public String getCrowId() {
		return crowId;
	}
	public void setCrowId(String crowId) {
		this.crowId = crowId;
	}
	public String getcName() {
		return cName;
	}
	public void setcName(String cName) {
		this.cName = cName;
	}
	public String getCcsn() {
		return ccsn;
	}
	public void setCcsn(String ccsn) {
		this.ccsn = ccsn;
	}
	public String getDrowId() {
		return drowId;
	}
	public void setDrowId(String drowId) {
		this.drowId = drowId;
	}
	public String getdName() {
		return dName;
	}
	public void setdName(String dName) {
		this.dName = dName;
	}
	public String getDcsn() {
		return dcsn;
	}
	public void setDcsn(String dcsn) {
		this.dcsn = dcsn;
	}
	public String getP1() {
		return p1;
	}
	public void setP1(String p1) {
		this.p1 = p1;
	}
	public String getP1No() {
		return p1No;
	}
	public void setP1No(String p1No) {
		this.p1No = p1No;
	}
	public String getP1RowId() {
		return p1RowId;
	}
	public void setP1RowId(String p1RowId) {
		this.p1RowId = p1RowId;
	}
	public String getP2() {
		return p2;
	}
	public void setP2(String p2) {
		this.p2 = p2;
	}
	public String getP2No() {
		return p2No;
	}
	public void setP2No(String p2No) {
		this.p2No = p2No;
	}
	public String getP2RowId() {
		return p2RowId;
	}
	public void setP2RowId(String p2RowId) {
		this.p2RowId = p2RowId;
	}
	public String getP3() {
		return p3;
	}
	public void setP3(String p3) {
		this.p3 = p3;
	}
	public String getP3No() {
		return p3No;
	}
	public void setP3No(String p3No) {
		this.p3No = p3No;
	}
	public String getP3RowId() {
		return p3RowId;
	}
	public void setP3RowId(String p3RowId) {
		this.p3RowId = p3RowId;
	}
	public String getDis() {
		return dis;
	}
	public void setDis(String dis) {
		this.dis = dis;
	}
	public String getDisId() {
		return disId;
	}
	public void setDisId(String disId) {
		this.disId = disId;
	}
	public String getReg() {
		return reg;
	}
	public void setReg(String reg) {
		this.reg = reg;
	}
	public String getRegId() {
		return regId;
	}
	public void setRegId(String regId) {
		this.regId = regId;
	}
	public String getTcbjOrgType() {
		return tcbjOrgType;
	}
	public void setTcbjOrgType(String tcbjOrgType) {
		this.tcbjOrgType = tcbjOrgType;
	}
	public String getFullName() {
		return fullName;
	}
	public void setFullName(String fullName) {
		this.fullName = fullName;
	}
	public String getEmpNo() {
		return empNo;
	}
	public void setEmpNo(String empNo) {
		this.empNo = empNo;
	}
	public String getRoleType() {
		return roleType;
	}
	public void setRoleType(String roleType) {
		this.roleType = roleType;
	}
	public String getPhoneNumber() {
		return phoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	
}
