/*
 * Carries one row of a rebate list as plain properties: organisation names, contract and OA
 * numbers, rebate type and amounts, validity and carry-over dates, and status text. Each getter
 * returns exactly what its setter stored, with no conversion or checks, so a null that is set
 * stays null when read. It extends BaseEntity and overrides that class's creator-name getter so
 * the value comes from this class's own field.
 */
package com.garlalin.crm.intrebatemgnew.excel;

import com.garlalin.crm.entity.base.BaseEntity;

import java.util.Date;

public class RebateListExc extends BaseEntity{
	
	private String districtname; // 区车间
	
	private String regionname; // 分公司
	
	private String rebateNo; // 合同编号
		
	private String oaCode;  //OA编号
	
	private String rebateType; //返利类型
	private String producttype; //产品类型
	/**
	 * Amounts are boxed Double, so a row may leave any of them unset (null) rather than zero, and
	 * callers doing arithmetic on them must handle that.
	 */
	private Double rebateMoney; // 返利金额
	private Double withheldMoney; // 预提金额
	private Double overmoney; // 已占用
	private String partnerName; //返利接收方
	
	private Date startDate;//有效开始时间
	
	private Date endDate;//有效结束时间		
	
	private Date closeCustomerData;//结转至客户时间
	
	private String remark ;//备注
	
	private String state ;//状态
	
	private Date useDate;			//使用截止日期
	
	/**
	 * Held as text beside withheldMoney, so the amount and its currency are set and read
	 * separately.
	 */
	private String withheldMoneyCurrent;	//预提币别
	
	private String orderNo;				//销售单编号
	
	/**
	 * Read by the overriding getCreatorName, so the value stored here, not the base class's, is
	 * what any caller of getCreatorName gets from this row.
	 */
	private String CreatorName;
	
	private String hisstate;
	
	/**
	 * Stored and returned as given; nothing in this class ties it to state or hisstate.
	 */
	private Date revokeDt;

	public Date getRevokeDt() {
		return revokeDt;
	}

	public void setRevokeDt(Date revokeDt) {
		this.revokeDt = revokeDt;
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

	public Double getRebateMoney() {
		return rebateMoney;
	}

	public void setRebateMoney(Double rebateMoney) {
		this.rebateMoney = rebateMoney;
	}

	public Double getOvermoney() {
		return overmoney;
	}

	public void setOvermoney(Double overmoney) {
		this.overmoney = overmoney;
	}

	public String getPartnerName() {
		return partnerName;
	}

	public void setPartnerName(String partnerName) {
		this.partnerName = partnerName;
	}

	public String getProducttype() {
		return producttype;
	}

	public void setProducttype(String producttype) {
		this.producttype = producttype;
	}

	public String getRebateNo() {
		return rebateNo;
	}

	public void setRebateNo(String rebateNo) {
		this.rebateNo = rebateNo;
	}

	public Double getWithheldMoney() {
		return withheldMoney;
	}

	public void setWithheldMoney(Double withheldMoney) {
		this.withheldMoney = withheldMoney;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getOaCode() {
		return oaCode;
	}

	public void setOaCode(String oaCode) {
		this.oaCode = oaCode;
	}

	public String getRebateType() {
		return rebateType;
	}

	public void setRebateType(String rebateType) {
		this.rebateType = rebateType;
	}

	public Date getUseDate() {
		return useDate;
	}

	public void setUseDate(Date useDate) {
		this.useDate = useDate;
	}

	public String getWithheldMoneyCurrent() {
		return withheldMoneyCurrent;
	}

	public void setWithheldMoneyCurrent(String withheldMoneyCurrent) {
		this.withheldMoneyCurrent = withheldMoneyCurrent;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getHisstate() {
		return hisstate;
	}

	public void setHisstate(String hisstate) {
		this.hisstate = hisstate;
	}

	/**
	 * Overrides BaseEntity's getter so the creator name comes from this class's field, which only
	 * setCreatorName below writes.
	 */
	@Override
	public String getCreatorName() {
		return CreatorName;
	}

	public void setCreatorName(String creatorName) {
		// No this. prefix is needed because the parameter name differs from the capitalised field
		// name.
		CreatorName = creatorName;
	}

	public void setDistrictname(String districtname) {
		this.districtname = districtname;
	}
	public Date getCloseCustomerData() {
		return closeCustomerData;
	}
	public void setCloseCustomerData(Date closeCustomerData) {
		this.closeCustomerData = closeCustomerData;
	}
	public String getRegionname() {
		return regionname;
	}

	public void setRegionname(String regionname) {
		this.regionname = regionname;
	}

	public String getDistrictname() {
		return districtname;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}

}
