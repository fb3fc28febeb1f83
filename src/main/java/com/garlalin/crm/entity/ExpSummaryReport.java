/*
 * One row of an expense summary report: year, budget target, channel, region and customer ids,
 * expense type and item codes, and amounts for budget, occupied, balance and surplus. Display
 * names come from the static Cache on each call. When their id is empty, the name getters for big
 * area, area, customer and channel copy budgetTargetId into that id and keep it. The stored ids
 * therefore depend on which getters have already run.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.base.BaseEntity;
import com.garlalin.util.Beans;
import com.garlalin.util.StringUtils;

import java.util.Date;

public class ExpSummaryReport extends BaseEntity{

    private String id;

    /**
     * Year is kept as a String here, unlike the Long year in ExpBase.
     */
    private String year;
    
    private String budgetTargetType;
    
	private String budgetTargetId;
    
    private String channel;

    private String bigareaId;

    private String areaId;

    private String customerId;

    private String expensesTypeCode;

    private String expensesItemCode;

    /**
     * 预算金额
     */
    private Double budgetAmount;

    /**
     * 占用金额
     */
    private Double occupyAmount;

    /**
     * 结余金额
     */
    private Double balanceAmount;

    /**
     * 剩余金额
     */
    private Double surplusAmount;

    private Date createDt;
    
    private String brand;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getBigareaId() {
        return bigareaId;
    }

    public void setBigareaId(String bigareaId) {
        this.bigareaId = bigareaId;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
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

    public Double getBudgetAmount() {
        return budgetAmount;
    }

    public void setBudgetAmount(Double budgetAmount) {
        this.budgetAmount = budgetAmount;
    }

    public Double getOccupyAmount() {
        return occupyAmount;
    }

    public void setOccupyAmount(Double occupyAmount) {
        this.occupyAmount = occupyAmount;
    }

    public Double getBalanceAmount() {
        return balanceAmount;
    }

    public void setBalanceAmount(Double balanceAmount) {
        this.balanceAmount = balanceAmount;
    }

    public Double getSurplusAmount() {
        return surplusAmount;
    }

    public void setSurplusAmount(Double surplusAmount) {
        this.surplusAmount = surplusAmount;
    }

    public String getExpensesTypeName() {
        return Cache.getItemName("TCBJ_EXPENSE_TYPE", expensesTypeCode);
    }    
    public String getExpensesItemName() {
        return Cache.getItemName("TCBJ_PACT_EXPENSE_TYPE",expensesItemCode);
    }
    
    /**
     * If Beans.isEmpty finds bigareaId empty, budgetTargetId is copied into it and kept, so a
     * later getBigareaId returns the target id too. Example: with bigareaId null and
     * budgetTargetId "R1", this returns the region name of "R1" and leaves bigareaId as "R1".
     */
    public String getBigareaName(){
        
        if(Beans.isEmpty(bigareaId)){
            bigareaId = budgetTargetId;
        }
        
        return Cache.getRegionsName(getBigareaId());                
    }
    
    /**
     * Same fallback as getBigareaName, but it writes budgetTargetId into areaId before the region
     * lookup.
     */
    public String getAreaName(){
        if(Beans.isEmpty(areaId)){
            areaId = budgetTargetId;
        }
        return Cache.getRegionsName(getAreaId());
    }
    
    /**
     * Copies budgetTargetId into customerId when that is empty, then looks up the partner name.
     */
    public String getCustomerName(){
        if(Beans.isEmpty(customerId)){
            customerId = budgetTargetId;
        }
        return Cache.getPartnerName(getCustomerId());
    }

    @Override
    public Date getCreateDt() {
        return createDt;
    }
    
    @Override
    public void setCreateDt(Date createDt) {
        this.createDt = createDt;        
    }

    /**
     * Reads customerId without any fallback. It returns the partner number of budgetTargetId only
     * after getCustomerName has filled customerId; called first with an empty customerId, it looks
     * up that empty id.
     */
    public String getCsn() {        
        return Cache.getPartnerNo(getCustomerId());
    }
    
    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

	public String getBudgetTargetType() {
		return budgetTargetType;
	}

	public void setBudgetTargetType(String budgetTargetType) {
		this.budgetTargetType = budgetTargetType;
	}

	public String getBudgetTargetId() {
		return budgetTargetId;
	}

	public void setBudgetTargetId(String budgetTargetId) {
		this.budgetTargetId = budgetTargetId;
	}
	
	/**
	 * Writes budgetTargetId into channel when channel is empty, then looks up the channel type
	 * name.
	 */
	public String getChannelName(){
		if(Beans.isEmpty(this.getChannel()))
			channel = budgetTargetId;
		return Cache.getChannelTypeName(this.getChannel());
	}

    public String getBrand() {
        return brand;
    }
    
    /**
     * Same brand lookup as in ExpBase: returns the comments of the EXPENSES_BRAND parameter found
     * by brand, or the raw brand when there is none.
     */
    public String getBrandName() {
    	if(StringUtils.isNotEmpty(brand)) {
    		ParameterItem parameter = Cache.getParameterByDescription("EXPENSES_BRAND", brand);
    		if(Beans.isNotEmpty(parameter))
    			return parameter.getComments();
    	}
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

}
