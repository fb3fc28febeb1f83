/*
 * Holds query filter values such as partner, year, date range, applyer, type and item codes, state
 * and brand, filled through setters and read through getters. Most accessors just store and return
 * a field. The two date getters differ: they pass the stored date through DateUtils and keep the
 * result, so reading a date also changes the field. The employee field holds a whole Employee
 * object beside the id and code filters.
 */
package com.garlalin.crm.expapply;

import com.garlalin.crm.view.Employee;
import com.garlalin.util.DateUtils;

import java.util.Date;

public class ExpCondition  {
    
    private String partnerId;
    private String name;
    /**
     * A Long, so it can be null when no year filter is set.
     */
    private Long year;
    private String operatorId;
    
    public String getOperatorId() {
        return operatorId;
    }
    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }
    public Long getYear() {
        return year;
    }
    public void setYear(Long year) {
        this.year = year;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getPartnerId() {
        return partnerId;
    }
    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }
    /**
     * Each call replaces startDt with DateUtils.getStartTime of its current value, so repeated
     * reads apply the adjustment again to the already adjusted date; null stays null.
     */
    public Date getStartDt() {
        if (startDt != null) {
            startDt = DateUtils.getStartTime(startDt);
        }
        return startDt;
    }
    public void setStartDt(Date startDt) {
        this.startDt = startDt;
    }
    /**
     * Works like getStartDt but uses DateUtils.getEndTime; because the adjusted value overwrites
     * endDt, only setEndDt brings back the raw date.
     */
    public Date getEndDt() {
        if (endDt != null) {
            endDt = DateUtils.getEndTime(endDt);
        }
        return endDt;
    }
    public void setEndDt(Date endDt) {
        this.endDt = endDt;
    }
    public String getApplyerId() {
        return applyerId;
    }
    public void setApplyerId(String applyerId) {
        this.applyerId = applyerId;
    }
    public String getExpensesTypeCode() {
        return expensesTypeCode;
    }
    public void setExpensesTypeCode(String expensesTypeCode) {
        this.expensesTypeCode = expensesTypeCode;
    }
    public String getExpensesItemCode() {
        return expensesItemCode;
    }
    public void setExpensesItemCode(String expensesItemCode) {
        this.expensesItemCode = expensesItemCode;
    }
    public String getNo() {
        return no;
    }
    public void setNo(String no) {
        this.no = no;
    }
    public String getIsBalanceSel() {
        return isBalanceSel;
    }
    public void setIsBalanceSel(String isBalanceSel) {
        this.isBalanceSel = isBalanceSel;
    }
    private Date startDt;
    private Date endDt;
    private String applyerId;
    private String expensesTypeCode;
    private String expensesItemCode;
    private String no;
    /**
     * Kept as a String, not a Boolean, so whatever text the caller binds is stored unchanged.
     */
    private String isBalanceSel;
    /**
     * Unlike the id and code filters, this holds a full Employee object.
     */
    private Employee employee;
    private String state;
    private String brand;
    private String extenalFrom;

    public Employee getEmployee() {
        return employee;
    }
    public void setEmployee(Employee employee) {
        this.employee = employee;
    }
    public String getState() {
        return state;
    }
    public void setState(String state) {
        this.state = state;
    }
    public String getBrand() {
        return brand;
    }
    public void setBrand(String brand) {
        this.brand = brand;
    }
    public String getExtenalFrom() {
        return extenalFrom;
    }
    public void setExtenalFrom(String extenalFrom) {
        this.extenalFrom = extenalFrom;
    }
}
