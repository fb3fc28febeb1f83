/*
 * Holds a contract header: parties, dates, bank details, rates, quotas, free-goods settings and
 * penalty amounts. It also owns lists of child records, which start empty and are filled through
 * the addChild overloads or replaced through setters. Display getters turn stored codes into
 * labels using Cache dictionaries, an enum in Constant, or fixed literal mappings, and return an
 * empty string or null when there is no match. Required fields carry Bean Validation @NotNull
 * constraints with the messages to report.
 */
package com.garlalin.crm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.base.BaseEntity;
import com.garlalin.crm.tool.FM;
import com.garlalin.util.Constant;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.validation.constraints.NotNull;

import org.apache.commons.lang.StringUtils;

/**
 * Unknown JSON properties are skipped during Jackson deserialization, so extra fields in the input
 * do not make it fail.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class PactMain extends BaseEntity {

	/** 子实体PactMbo */
	private List<PactMbo> pactMbo=new ArrayList<PactMbo>();

	/** 子实体PactResourc */
	private List<PactResourc> pactResourc=new ArrayList<PactResourc>();

	/** 子实体PactChannel */
	private List<PactChannel> pactChannel=new ArrayList<PactChannel>();

	/** 子实体PactActivit */
	private List<PactActivit> pactActivit=new ArrayList<PactActivit>();

	/** 子实体PactExpense */
	private List<PactExpense> pactExpense=new ArrayList<PactExpense>();

	/**
	 * Unlike the other child lists, this one has no addChild overload. It is filled through
	 * setPactBrand or by adding to the list that getPactBrand returns.
	 */
	private List<PactBrand> pactBrand=new ArrayList<PactBrand>();
	
	public List<PactExpense> getPactExpense() {
		return pactExpense;
	}
	/**
	 * The overload is picked by the argument's static type, and each one appends to its matching
	 * list. Because the lists start empty, no setter call is needed first.
	 */
	public void addChild(PactExpense p){
		pactExpense.add(p);
	}

	/**
	 * Replaces the list reference, so later addChild calls append to the caller's list. After
	 * setting null, addChild for this type throws NullPointerException.
	 */
	public void setPactExpense(List<PactExpense> pactExpense) {
		this.pactExpense = pactExpense;
	}

	public List<PactActivit> getPactActivit() {
		return pactActivit;
	}
	public void addChild(PactActivit p){
		pactActivit.add(p);
	}

	public void setPactActivit(List<PactActivit> pactActivit) {
		this.pactActivit = pactActivit;
	}

	public List<PactChannel> getPactChannel() {
		return pactChannel;
	}
	public void addChild(PactChannel p){
		pactChannel.add(p);
	}

	public void setPactChannel(List<PactChannel> pactChannel) {
		this.pactChannel = pactChannel;
	}

	public List<PactResourc> getPactResourc() {
		return pactResourc;
	}
	public void addChild(PactResourc p){
		pactResourc.add(p);
	}

	public void setPactResourc(List<PactResourc> pactResourc) {
		this.pactResourc = pactResourc;
	}

	public List<PactMbo> getPactMbo() {
		return pactMbo;
	}
	public void addChild(PactMbo p){
		pactMbo.add(p);
	}

	public void setPactMbo(List<PactMbo> pactMbo) {
		this.pactMbo = pactMbo;
	}


	private String scaleType;
	public String getScaleType(){
		return scaleType;
	}
	
	/**
	 * Resolves scaleType through the TCBJ_CHECK_TYPE dictionary; freeScaleType uses the same
	 * dictionary below.
	 */
	public String getScaleTypeName(){
		return Cache.getItemName("TCBJ_CHECK_TYPE",this.getScaleType());
	}
	
	public void setScaleType(String scaleType){
		this.scaleType=scaleType;
	}
	
	private Double scale;
	public Double getScale(){
		return scale;
	}
	
	public void setScale(Double scale){
		this.scale=scale;
	}
	
	
	private String freeScaleType;
	public String getFreeScaleType(){
		return freeScaleType;
	}
	
	public String getFreeScaleTypeName(){
		return Cache.getItemName("TCBJ_CHECK_TYPE",this.getFreeScaleType());
	}
	
	public void setFreeScaleType(String freeScaleType){
		this.freeScaleType=freeScaleType;
	}
	
	private Double freeScale;
	public Double getFreeScale(){
		return freeScale;
	}
	
	public void setFreeScale(Double freeScale){
		this.freeScale=freeScale;
	}
	
	/**
	 * 供应商
	 */
	private String supplierId;
	
	public String getSupplierId() {
		return this.supplierId;
	}
	
	/**
	 * Supplier display name, looked up in Cache by supplierId on each call.
	 */
	public String getSupplierName() {
		return Cache.getPartnerName(this.getSupplierId());
	}
	
	public void setSupplierId(String supplierId) {
		this.supplierId = supplierId;
	}	
	/**
	 * 申请者
	 */
	@NotNull(message="乙方不能为空")
	private String applyerId;
	public String getApplyerId() {
		return this.applyerId;
	}
	
	/**
	 * Applicant display name, looked up in Cache by applyerId on each call.
	 */
	public String getApplyerName() {
		return Cache.getApplyerName(this.getApplyerId());
	}
	
	public void setApplyerId(String applyerId) {
		this.applyerId = applyerId;
	}	
	

	/**
	 * 主键
	 */
	@FM(name = "主键",hidden=true)
	private String id;
	
	@NotNull(message="合同名称不能为空")
	private String pactName;
	
	@NotNull(message="签署日期不能为空")
	private Date signDate;
	
	private String signPlace;
	
	@NotNull(message="银行名称不能为空")
	private String bankName;
	
	@NotNull(message="品牌发展基金额度比例不能为空")
	private Double brandDevRate;
	
	@NotNull(message="推广基金额度比例不能为空")
	private Double foundationRate;
	
	@NotNull(message="合同编号不能为空")
	private String pactNo;
	
	private String account;
	
	@NotNull(message="信用额度不能为空")
	private Double creditQuota;
	
	@NotNull(message="合同生效开始日期不能为空")
	private Date startDate;
	
	@NotNull(message="合同生效结束日期不能为空")
	private Date endDate;
	
	private String address;
	
	//首次收款日期
	private Date firsrGatheringDate;

	//超出部分金额比例
	@NotNull(message="超出部分金额比例不能为空")
	private Double overtopMoneyQuota;
	
	@NotNull(message="退换货免费额度比例不能为空")
	private Double returnsFreeQuota;
	
	@NotNull(message="销售目标不能为空")
	private Double salesTarget;
	
	@NotNull(message="结算价扣率不能为空")
	private Double settleRate;
	
	@FM(name = "状态",hidden=true,required=true)
	private String pactState;
	
	private String copModel;
	private String salesSupport;
	private String cusType;
	private String salesArea;
	private String salesChannel;
	
	
	public List<PactBrand> getPactBrand() {
		return pactBrand;
	}
	
	public void setPactBrand(List<PactBrand> pactBrand) {
		this.pactBrand = pactBrand;
	}

	
	private String freeMoneyType;

	public String getFreeMoneyType(){
		return this.freeMoneyType;
	}
	/**
	 * Treats freeMoneyType as the name of a FreeMoneyType constant and returns that constant's
	 * value. A null code makes Enum.valueOf throw NullPointerException, and an unknown name throws
	 * IllegalArgumentException; both are caught, so either case yields "".
	 */
	public String getFreeMoneyTypeName(){
		try{
			return Constant.FreeMoneyType.valueOf(this.freeMoneyType).value;
		}catch(Exception e){
			return "";
		}
	}
	public void setFreeMoneyType(String freeMoneyType){
		this.freeMoneyType = freeMoneyType;
	}

	/** 免赠方式: order (整单) or single (单品) */
	private String freeType;
	/** 单品组, the row id of a ProductGroup */
	private String productGroupId;
	/** 是否流入公共池: Y or N */
	private String publicPoolSwitch;
	/** 公共池组, the row id of a PublicPoolGroup */
	private String publicPoolGroupId;

	public String getFreeType() {
		return freeType;
	}

	/**
	 * "order" maps to 整单 and "single" to 单品. Anything else, including null, gives "", because
	 * equals is called on the literal.
	 */
	public String getFreeTypeName() {
		return "order".equals(freeType) ? "整单" : "single".equals(freeType) ? "单品" : "";
	}

	public void setFreeType(String freeType) {
		this.freeType = freeType;
	}

	public String getProductGroupId() {
		return productGroupId;
	}

	/**
	 * A null id skips the cache lookup, and a group that is not found also gives "", so the result
	 * is never null.
	 */
	public String getProductGroupName() {
		ProductGroup group = productGroupId == null ? null : Cache.getProductGroupByRowId(productGroupId);
		return group == null ? "" : group.getName();
	}

	public void setProductGroupId(String productGroupId) {
		this.productGroupId = productGroupId;
	}

	public String getPublicPoolSwitch() {
		return publicPoolSwitch;
	}

	/**
	 * "Y" maps to 是 and "N" to 否. Any other value, including null, gives "".
	 */
	public String getPublicPoolSwitchName() {
		return "Y".equals(publicPoolSwitch) ? "是" : "N".equals(publicPoolSwitch) ? "否" : "";
	}

	public void setPublicPoolSwitch(String publicPoolSwitch) {
		this.publicPoolSwitch = publicPoolSwitch;
	}

	public String getPublicPoolGroupId() {
		return publicPoolGroupId;
	}

	/**
	 * Same pattern as getProductGroupName: a null id or a missing cache entry gives "".
	 */
	public String getPublicPoolName() {
		PublicPoolGroup group = publicPoolGroupId == null ? null : Cache.getPublicPoolByRowId(publicPoolGroupId);
		return group == null ? "" : group.getName();
	}

	public void setPublicPoolGroupId(String publicPoolGroupId) {
		this.publicPoolGroupId = publicPoolGroupId;
	}
	
	/**
	 * The four penalty amounts are stored and returned as given; nothing in this class derives or
	 * checks them.
	 */
	private Double penaltyMoney1;
	private Double penaltyMoney2;
	private Double penaltyMoney3;
	private Double penaltyMoney4;

	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getAccount() {
		return account;
	}
	
	public void setAccount(String account) {
		this.account = account;
	}
	
	public String getAddress() {
		return address;
	}
	
	public void setAddress(String address) {
		this.address = address;
	}
	
	public String getBankName() {
		return bankName;
	}
	
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
	
	public Double getBrandDevRate() {
		return brandDevRate;
	}
	
	public void setBrandDevRate(Double brandDevRate) {
		this.brandDevRate = brandDevRate;
	}
	
	public Double getCreditQuota() {
		return creditQuota;
	}
	
	public void setCreditQuota(Double creditQuota) {
		this.creditQuota = creditQuota;
	}
	
	public Date getFirsrGatheringDate() {
		return firsrGatheringDate;
	}
	
	public void setFirsrGatheringDate(Date firsrGatheringDate) {
		this.firsrGatheringDate = firsrGatheringDate;
	}
	
	public Double getFoundationRate() {
		return foundationRate;
	}
	
	public void setFoundationRate(Double foundationRate) {
		this.foundationRate = foundationRate;
	}
	
	public Double getOvertopMoneyQuota() {
		return overtopMoneyQuota;
	}
	
	public void setOvertopMoneyQuota(Double overtopMoneyQuota) {
		this.overtopMoneyQuota = overtopMoneyQuota;
	}
	
	public String getPactName() {
		return pactName;
	}
	
	public void setPactName(String pactName) {
		this.pactName = pactName;
	}
	
	public String getPactNo() {
		return pactNo;
	}
	
	public void setPactNo(String pactNo) {
		this.pactNo = pactNo;
	}
	
	public String getPactState() {
		return pactState;
	}
	
	/**
	 * An empty or "0" state shows 新增, "1" shows 已提交, and "2" returns an HTML span around 失效, so it
	 * is meant for HTML rendering. Any other code returns "".
	 */
	public String getDisPactState(){
		String name="";
		if(StringUtils.isEmpty(this.pactState)||"0".equals(this.pactState)){
			name="新增";
		}else if("1".equals(this.pactState)){
			name="已提交";
		}else if("2".equals(this.pactState)){
			name="<span style='color:#foo'>失效</span>";
		}
		return name;
	}
	
	public void setPactState(String pactState) {
		this.pactState = pactState;
	}
	
	public Double getReturnsFreeQuota() {
		return returnsFreeQuota;
	}
	
	public void setReturnsFreeQuota(Double returnsFreeQuota) {
		this.returnsFreeQuota = returnsFreeQuota;
	}
	
	public Double getSalesTarget() {
		return salesTarget;
	}
	
	public void setSalesTarget(Double salesTarget) {
		this.salesTarget = salesTarget;
	}
	
	/**
	 * Contract-level rate, separate from the settleRate on each PactBrand in pactBrand. Nothing
	 * here combines the two.
	 */
	public Double getSettleRate() {
		return settleRate;
	}
	
	public void setSettleRate(Double settleRate) {
		this.settleRate = settleRate;
	}
	
	public Date getSignDate() {
		return signDate;
	}
	
	public void setSignDate(Date signDate) {
		this.signDate = signDate;
	}
	
	public String getSignPlace() {
		return signPlace;
	}
	
	public void setSignPlace(String signPlace) {
		this.signPlace = signPlace;
	}
	
	/**
	 * Validation only requires startDate and endDate to be non-null; this class does not compare
	 * them.
	 */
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

	/**
	 * Returns null when never set, since the penalty fields have no default.
	 */
	public Double getPenaltyMoney1() {
		return penaltyMoney1;
	}

	public void setPenaltyMoney1(Double penaltyMoney1) {
		this.penaltyMoney1 = penaltyMoney1;
	}

	public Double getPenaltyMoney2() {
		return penaltyMoney2;
	}

	public void setPenaltyMoney2(Double penaltyMoney2) {
		this.penaltyMoney2 = penaltyMoney2;
	}

	public Double getPenaltyMoney3() {
		return penaltyMoney3;
	}

	public void setPenaltyMoney3(Double penaltyMoney3) {
		this.penaltyMoney3 = penaltyMoney3;
	}

	public Double getPenaltyMoney4() {
		return penaltyMoney4;
	}

	public void setPenaltyMoney4(Double penaltyMoney4) {
		this.penaltyMoney4 = penaltyMoney4;
	}
	
	/**
	 * These five fields are plain strings with no display-name getter here, so callers get the raw
	 * stored code.
	 */
	public String getCopModel() {
		return copModel;
	}

	public void setCopModel(String copModel) {
		this.copModel = copModel;
	}

	public String getSalesSupport() {
		return salesSupport;
	}

	public void setSalesSupport(String salesSupport) {
		this.salesSupport = salesSupport;
	}

	public String getCusType() {
		return cusType;
	}

	public void setCusType(String cusType) {
		this.cusType = cusType;
	}

	public String getSalesArea() {
		return salesArea;
	}

	public void setSalesArea(String salesArea) {
		this.salesArea = salesArea;
	}

	public String getSalesChannel() {
		return salesChannel;
	}

	public void setSalesChannel(String salesChannel) {
		this.salesChannel = salesChannel;
	}
	

	
}
