/*
 * Holds one contract record: header fields such as parties, dates, rates, quotas and assessment
 * scales, plus five child lists for brands, resource placements, channels, activities and
 * expenses. The lists start empty, grow through the overloaded addChild methods and can be
 * replaced wholesale by their setters. The *Name getters turn stored codes into display text by
 * looking them up in Cache on each call, and getDisPactState maps the state code to a label.
 * Jackson skips unknown JSON properties when reading the record, and the @NotNull fields are
 * checked only when a Bean Validation validator is run on it.
 */
package com.garlalin.crm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.base.BaseEntity;
import com.garlalin.crm.tool.FM;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.validation.constraints.NotNull;

import org.apache.commons.lang.StringUtils;

/**
 * 合同
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class PactMain extends BaseEntity {

    //品牌
    private List<PactMbo> pactMbo = new ArrayList<PactMbo>();
    //资源置入组
    private List<PactResourc> pactResourc = new ArrayList<PactResourc>();
    //主要渠道
    private List<PactChannel> pactChannel = new ArrayList<PactChannel>();
    //重要活动
    private List<PactActivit> pactActivit = new ArrayList<PactActivit>();
    //费用信息
    private List<PactExpense> pactExpense = new ArrayList<PactExpense>();

    @FM(name = "主键", hidden = true)
    private String id;

    //供应商ID
    private String supplierId;

    //申请人Id
    @NotNull(message = "乙方不能为空")
    private String applyerId;

    //合同名称
    @NotNull(message = "合同名称不能为空")
    private String pactName;

    //签署日期
    @NotNull(message = "签署日期不能为空")
    private Date signDate;

    //签署地点
    private String signPlace;

    //银行名称
    @NotNull(message = "银行名称不能为空")
    private String bankName;

    //品牌发展基金额度比例
    @NotNull(message = "品牌发展基金额度比例不能为空")
    private Double brandDevRate;

    //推广基金额度比例
    @NotNull(message = "推广基金额度比例不能为空")
    private Double foundationRate;

    //合同编号
    @NotNull(message = "合同编号不能为空")
    private String pactNo;

    //账号
    private String account;

    //信用额度
    @NotNull(message = "信用额度不能为空")
    private Double creditQuota;

    //合同生效开始日期
    @NotNull(message = "合同生效开始日期不能为空")
    private Date startDate;

    //合同生效结束日期
    @NotNull(message = "合同生效结束日期不能为空")
    private Date endDate;

    //地址
    private String address;

    //首次回款时间
    private Date firsrGatheringDate;

    //超出部分金额比例
    @NotNull(message = "超出部分金额比例不能为空")
    private Double overtopMoneyQuota;

    //退换货免费额度比例
    @NotNull(message = "退换货免费额度比例不能为空")
    private Double returnsFreeQuota;

    //销售目标
    @NotNull(message = "销售目标不能为空")
    private Double salesTarget;

    //结算价扣率
    @NotNull(message = "结算价扣率不能为空")
    private Double settleRate;

    //状态
    @FM(name = "状态", hidden = true, required = true)
    private String pactState;

    // 总清单考核规模
    private String scaleType;
    /**
     * Paired with scaleType as the total-list assessment scale; a boxed Double, so null means no
     * value rather than 0.
     */
    private Double scale;

    // 免费清单考核规模
    private String freeScaleType;
    /**
     * Same pairing for the free-list scale, with freeScaleType giving its type code.
     */
    private Double freeScale;

    //年降以下不计算年返(万元)
    private Double penaltyMoney1;

    //年降以下不计算季返
    private Double penaltyMoney2;

    //季降以下不计算季返
    private Double penaltyMoney3;

    //季降以下不计算季返
    private Double penaltyMoney4;

    ////最优销售合作模式
    private String copModel;
    ////最大销售支持
    private String salesSupport;
    ////零售或电商
    private String cusType;
    ////华东市场或华南市场或中西市场
    private String salesArea;
    ////主要渠道
    private String salesChannel;



    /**
     * Never null unless a setter was passed null, since every child list starts as an empty
     * ArrayList.
     */
    public List<PactExpense> getPactExpense() {
        return pactExpense;
    }

    /**
     * addChild is overloaded by parameter type: each variant appends to the one list matching its
     * argument, so a PactExpense lands in pactExpense. It appends to whatever list the setter last
     * installed, throws NullPointerException if that setter was given null, and keeps duplicates.
     */
    public void addChild(PactExpense p) {
        this.pactExpense.add(p);
    }

    /**
     * Stores the caller's list itself, so later changes by the caller show up here and later
     * addChild calls change the caller's list.
     */
    public void setPactExpense(List<PactExpense> pactExpense) {
        this.pactExpense = pactExpense;
    }

    public List<PactActivit> getPactActivit() {
        return pactActivit;
    }

    public void addChild(PactActivit p) {
        this.pactActivit.add(p);
    }

    public void setPactActivit(List<PactActivit> pactActivit) {
        this.pactActivit = pactActivit;
    }

    public List<PactChannel> getPactChannel() {
        return pactChannel;
    }

    public void addChild(PactChannel p) {
        this.pactChannel.add(p);
    }

    public void setPactChannel(List<PactChannel> pactChannel) {
        this.pactChannel = pactChannel;
    }

    public List<PactResourc> getPactResourc() {
        return pactResourc;
    }

    public void addChild(PactResourc p) {
        this.pactResourc.add(p);
    }

    public void setPactResourc(List<PactResourc> pactResourc) {
        this.pactResourc = pactResourc;
    }

    public List<PactMbo> getPactMbo() {
        return pactMbo;
    }

    /**
     * Each overload touches only its own list, so calls for different child types can come in any
     * order.
     */
    public void addChild(PactMbo p) {
        this.pactMbo.add(p);
    }

    public void setPactMbo(List<PactMbo> pactMbo) {
        this.pactMbo = pactMbo;
    }

    public String getScaleType() {
        return scaleType;
    }
    /**
     * Derived on every call from the TCBJ_CHECK_TYPE dictionary in Cache. As a bean getter it is
     * also written out by Jackson as scaleTypeName, so the label travels with the code.
     */
    public String getScaleTypeName() {
        return Cache.getItemName("TCBJ_CHECK_TYPE", getScaleType());
    }

    public void setScaleType(String scaleType) {
        this.scaleType = scaleType;
    }

    public Double getScale() {
        return scale;
    }

    public void setScale(Double scale) {
        this.scale = scale;
    }

    public String getFreeScaleType() {
        return freeScaleType;
    }
    /**
     * Uses the same TCBJ_CHECK_TYPE dictionary as getScaleTypeName, so both scale types share one
     * set of codes.
     */
    public String getFreeScaleTypeName() {
        return Cache.getItemName("TCBJ_CHECK_TYPE", getFreeScaleType());
    }

    public void setFreeScaleType(String freeScaleType) {
        this.freeScaleType = freeScaleType;
    }

    public Double getFreeScale() {
        return freeScale;
    }

    public void setFreeScale(Double freeScale) {
        this.freeScale = freeScale;
    }

    public String getSupplierId() {
        return supplierId;
    }
    /**
     * Resolves supplierId through Cache.getPartnerName on each call; no name is stored on this
     * object.
     */
    public String getSupplierName() {
        return Cache.getPartnerName(getSupplierId());
    }

    public void setSupplierId(String supplierId) {
        this.supplierId = supplierId;
    }

    public String getApplyerId() {
        return applyerId;
    }
    /**
     * Resolves applyerId through Cache.getApplyerName rather than the partner lookup used for the
     * supplier.
     */
    public String getApplyerName() {
        return Cache.getApplyerName(getApplyerId());
    }

    public void setApplyerId(String applyerId) {
        this.applyerId = applyerId;
    }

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
     * Maps the state code to a label: null, empty or 0 give 新增, 1 gives 已提交, 2 gives 失效 in a red
     * HTML span. Any other code, such as 3, falls through to the empty string set at the start.
     */
    public String getDisPactState() {
        String name = "";
        // StringUtils.isEmpty is true for both null and the empty string, so a record with no
        // state yet reads as new.
        if (StringUtils.isEmpty(pactState) || "0".equals(pactState)) {
            name = "新增";
        } else if ("1".equals(pactState)) {
            name = "已提交";
        } else if ("2".equals(pactState)) {
            // This label carries inline HTML; a view that escapes output will show the tags as
            // text.
            name = "<span style='color:#f00'>失效</span>";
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
     * The four penalty thresholds are plain boxed values; nothing in this class checks or compares
     * them.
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
     * The sales-profile strings from copModel to salesChannel are kept and returned as given, with
     * no dictionary lookup like the scale types have.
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
