/*
 * Describes a fine application: fine number, money type, fine and withheld amounts, start and end
 * dates, remark, applicant and partner. Fields tagged @FM carry a display name, input type, order
 * and required or condition flags for form handling; applyerId and partnerId have no tag. The
 * constructor fills startDate from DateUtils.now() and sets moneyType to CASH, and the display
 * getters resolve codes and ids through Cache.
 */
package com.garlalin.crm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.base.BaseEntity;
import com.garlalin.crm.tool.FM;
import com.garlalin.crm.tool.InputType;
import com.garlalin.util.DateUtils;

import java.util.Date;

/**
 * 罚金申请
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Aplfine extends BaseEntity {
    private String applyerId;
    /**
     * The FM order puts endDate at 6, after startDate at 5, even though endDate is declared first.
     */
    @FM(name = "结束时间", type = InputType.date, order = 6)
    private Date endDate;

    @FM(name = "开始时间", type = InputType.date, order = 5)
    private Date startDate;

    @FM(name = "金额类型", selectCode = "TCBJ_FINE_TYPE", required = true, order = 2)
    private String moneyType;

    @FM(name = "罚金ID", hidden = true)
    private String id;

    @FM(name = "罚金金额", required = true, order = 3)
    private Double fineMoney;

    @FM(name = "已扣金额", order = 4)
    private Double withheldMoney;

    @FM(name = "罚金单号", required = true, condition = true, order = 1)
    private String fineNumber;

    @FM(name = "备注", order = 8)
    private String remark;

    private String partnerId;

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    /**
     * These presets apply to every instance, including those Jackson builds from JSON, so a
     * payload without startDate or moneyType keeps these values instead of null.
     */
    public Aplfine() {
        this.setStartDate(DateUtils.now());
        this.setMoneyType("CASH");
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getApplyerId() {
        return applyerId;
    }

    /**
     * Resolved from applyerId on each call; nothing is kept on the instance.
     */
    public String getApplyerName() {
        return Cache.getApplyerName(getApplyerId());
    }

    public void setApplyerId(String applyerId) {
        this.applyerId = applyerId;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Double getFineMoney() {
        return fineMoney;
    }

    public void setFineMoney(Double fineMoney) {
        this.fineMoney = fineMoney;
    }

    public void setWithheldMoney(Double withheldMoney) {
        this.withheldMoney = withheldMoney;
    }

    public Double getWithheldMoney() {
        return withheldMoney;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public String getFineNumber() {
        return fineNumber;
    }

    public void setFineNumber(String fineNumber) {
        this.fineNumber = fineNumber;
    }

    public String getMoneyType() {
        return moneyType;
    }

    /**
     * Uses the same TCBJ_FINE_TYPE list that the moneyType FM selectCode names, so the form
     * options and the shown name come from one list.
     */
    public String getDisMoneyType() {
        return Cache.getItemName("TCBJ_FINE_TYPE", getMoneyType());
    }

    public void setMoneyType(String moneyType) {
        this.moneyType = moneyType;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
