/*
 * Holds one expense line of a contract, linked to its parent by pactId and pactNo. It carries this
 * year's and last year's amounts, the planned date and form, and amounts already taken by
 * activities and temporary holds. Three code fields have *Name getters that look up display text
 * in separate Cache dictionaries on each call. The plan date is written by a custom Jackson
 * serializer, and unknown JSON properties are skipped when reading.
 */
package com.garlalin.crm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.base.BaseEntity;
import com.garlalin.spring.serializer.CustomDateSerializer;

import java.util.Date;

/**
 * 费用信息
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PactExpense extends BaseEntity {

    private String id;

    //费用类型
    private String expenseType;

    //金额
    private Double money;

    //去年金额
    private Double lastYearMoney;

    //pact_Integration_Id
    private String pactId;

    //年份
    private Double year;

    //计划投放时间
    private Date planDate;

    //计划投放形式
    private String planShape;

    //费用代码
    private String expenseCode;

    //已占用(活动)
    private Double employMoney;

    //已占用(临时)
    private Double occupyMoney;

    //已占用(临时)
    private Double tempMoney;

    // 合同编号
    private String pactNo;

    public String getPactNo() {
        return pactNo;
    }

    public void setPactNo(String pactNo) {
        this.pactNo = pactNo;
    }

    /**
     * Looks up expenseCode in TCBJ_EXPENSE_TYPE, a different dictionary from the
     * TCBJ_PACT_EXPENSE_TYPE one used for expenseType, so the two codes are not interchangeable.
     */
    public String getExpenseCodeName() {
        return Cache.getItemName("TCBJ_EXPENSE_TYPE", this.expenseCode);
    }

    public String getExpenseCode() {
        return expenseCode;
    }

    public void setExpenseCode(String expenseCode) {
        this.expenseCode = expenseCode;
    }

    public Double getLastYearMoney() {
        return lastYearMoney;
    }

    public void setLastYearMoney(Double lastYearMoney) {
        this.lastYearMoney = lastYearMoney;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getExpenseType() {
        return expenseType;
    }

    public String getExpenseTypeName() {
        return Cache.getItemName("TCBJ_PACT_EXPENSE_TYPE", this.expenseType);
    }

    public void setExpenseType(String expenseType) {
        this.expenseType = expenseType;
    }

    public Double getMoney() {
        return money;
    }

    public void setMoney(Double money) {
        this.money = money;
    }

    public String getPactId() {
        return pactId;
    }

    public void setPactId(String pactId) {
        this.pactId = pactId;
    }

    public Double getYear() {
        return year;
    }

    public void setYear(Double year) {
        this.year = year;
    }

    /**
     * Placed on the getter, so CustomDateSerializer shapes planDate only on output; reading still
     * goes through setPlanDate with Jackson's default date handling.
     */
    @JsonSerialize(using=CustomDateSerializer.class)
    public Date getPlanDate() {
        return planDate;
    }

    public void setPlanDate(Date planDate) {
        this.planDate = planDate;
    }

    public String getPlanShape() {
        return planShape;
    }

    /**
     * Translates planShape through the TCBJ_PACT_PLAN_SHAPE dictionary at each call.
     */
    public String getPlanShapeName() {
        return Cache.getItemName("TCBJ_PACT_PLAN_SHAPE", this.planShape);
    }

    public void setPlanShape(String planShape) {
        this.planShape = planShape;
    }

    /**
     * employMoney, occupyMoney and tempMoney are separate boxed values; this class never sums them
     * or checks them against money.
     */
    public Double getEmployMoney() {
        return employMoney;
    }

    public void setEmployMoney(Double employMoney) {
        this.employMoney = employMoney;
    }

    public Double getOccupyMoney() {
        return occupyMoney;
    }

    public void setOccupyMoney(Double occupyMoney) {
        this.occupyMoney = occupyMoney;
    }

    public Double getTempMoney() {
        return tempMoney;
    }

    public void setTempMoney(Double tempMoney) {
        this.tempMoney = tempMoney;
    }


}
