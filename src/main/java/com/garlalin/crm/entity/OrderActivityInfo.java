/*
 * Holds one promotional activity attached to an order apply, with its counters and totals, as a
 * bean that Jackson reads and writes while ignoring unknown JSON properties. Each start, end and
 * last-update time is kept twice: once as a Date and once as a "yyyy-MM-dd HH:mm:ss" string. Each
 * setter of one form rewrites the other form through DateUtils, so both stay in step whichever
 * form arrives. Numeric getters turn an empty value into 0 and round to two places through the
 * private round helper. isSameActivity compares calculation type, current count and unit between
 * this record and an older one.
 */
package com.garlalin.crm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garlalin.util.Beans;
import com.garlalin.util.DateUtils;

import java.math.BigDecimal;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderActivityInfo {

	private String id;
	private String activityId;
	private String activityName;
	private String activityRule;
	private Date startDate;
	private Date endDate;
	private String orderApplyId;
	private String calType;
	private String chooseFlag;
	private String showStartDate;
	private String showEndDate;
	private String unit;
	private Double currentCount;
	private Double total;
	private Date lastUpdateTime;
	private String showLastUpdateTime;
	private Double totalUse;
	private Double totalGain;
	private Double totalCanUse;
	private String canUseCalMethod;
	private Double prePayAmountLeft;
	private Double initValue;    //初始值
	//返记：TOTALUSE总花费=实际使用+归还额度
	
	//折扣活动：TOTALUSE总花费=实际使用= 0  归还额度无效
	//TOTALCANUSE 活动总计=当前活动总计金额（不包含积分、预存款、固定）
	private String type; 
	private String accumulativeFlag;  //折扣活动是累加折扣的时候才需要显示总折扣金额要点购买
	public Double getInitValue() {
		return initValue;
	}
	public void setInitValue(Double initValue) {
		this.initValue = initValue;
	}
	public Double getPrePayAmountLeft() {
		return prePayAmountLeft;
	}
	public void setPrePayAmountLeft(Double prePayAmountLeft) {
		this.prePayAmountLeft = prePayAmountLeft;
	}
	public String getCanUseCalMethod() {
		return canUseCalMethod;
	}
	public void setCanUseCalMethod(String canUseCalMethod) {
		this.canUseCalMethod = canUseCalMethod;
	}
	/**
	 * Rounding here repeats what the setter already did. For a stored value it changes nothing,
	 * but it still covers a value set before rounding applied.
	 */
	public Double getTotalCanUse() {
		if(Beans.isEmpty(totalCanUse))
			return 0d;
		return round(totalCanUse);
	}
	public void setTotalCanUse(Double totalCanUse) {
		// Unlike the other totals, this one is rounded when stored. An empty argument leaves the
		// previous value in place instead of clearing it.
		if(Beans.isNotEmpty(totalCanUse))
			this.totalCanUse = round(totalCanUse);
	}
	/**
	 * The stored value keeps its full precision; only the reported value is rounded. For example,
	 * 3.14159 stored is read back as 3.14.
	 */
	public Double getTotalUse() {
		if(Beans.isEmpty(totalUse)){
			return 0d;
		}
		return round(totalUse);
	}
	public void setTotalUse(Double totalUse) {
		this.totalUse = totalUse;
	}
	public Double getTotalGain() {
		if(Beans.isEmpty(totalGain)){
			return 0d;
		}
		return round(totalGain);
	}
	public void setTotalGain(Double totalGain) {
		this.totalGain = totalGain;
	}
	public String getShowLastUpdateTime() {
		return showLastUpdateTime;
	}
	public Date getLastUpdateTime() {
		return lastUpdateTime;
	}
	/**
	 * An empty date leaves showLastUpdateTime at its previous text, so after passing null the two
	 * fields can disagree.
	 */
	public void setLastUpdateTime(Date lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
		if(Beans.isNotEmpty(lastUpdateTime)){
			showLastUpdateTime = DateUtils.formartDate(lastUpdateTime, "yyyy-MM-dd HH:mm:ss");
		}
	}
	/**
	 * The text is parsed with the same pattern the Date setter writes, so a value taken from
	 * getShowLastUpdateTime converts back to the same Date to the second.
	 */
	public void setShowLastUpdateTime(String date) {
		showLastUpdateTime = date;
		if(Beans.isNotEmpty(date)){
			lastUpdateTime = DateUtils.formDate(date, "yyyy-MM-dd HH:mm:ss");
		}
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getActivityId() {
		return activityId;
	}
	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}
	public String getActivityName() {
		return activityName;
	}
	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}
	public String getActivityRule() {
		return activityRule;
	}
	public void setActivityRule(String activityRule) {
		this.activityRule = activityRule;
	}
	public Date getStartDate() {
		return startDate;
	}
	/**
	 * Deserialization may call this setter and setShowStartDate in either order. Each one fills
	 * both fields, so the one called last decides the value.
	 */
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
		if(Beans.isNotEmpty(startDate)){
			showStartDate = DateUtils.formartDate(startDate, "yyyy-MM-dd HH:mm:ss");
		}
	}
	public Date getEndDate() {
		return endDate;
	}
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
		if(Beans.isNotEmpty(endDate)){
			showEndDate = DateUtils.formartDate(endDate, "yyyy-MM-dd HH:mm:ss");
		}
	}
	public String getOrderApplyId() {
		return orderApplyId;
	}
	public void setOrderApplyId(String orderApplyId) {
		this.orderApplyId = orderApplyId;
	}
	public String getCalType() {
		return calType;
	}
	public void setCalType(String calType) {
		this.calType = calType;
	}
	public String getUnit() {
		return unit;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	/**
	 * Falls back to "0" without storing it, so the field itself can stay empty.
	 */
	public String getChooseFlag() {
		if(Beans.isEmpty(chooseFlag)){
			return "0";
		}
		return chooseFlag;
	}
	public void setChooseFlag(String chooseFlag) {
		this.chooseFlag = chooseFlag;
	}
	public String getShowStartDate() {
		return showStartDate;
	}
	public void setShowStartDate(String showStartDate) {
		this.showStartDate = showStartDate;
		if(Beans.isNotEmpty(showStartDate)){
			startDate = DateUtils.formDate(showStartDate, "yyyy-MM-dd HH:mm:ss");
		}
	}
	public String getShowEndDate() {
		return showEndDate;
	}
	public void setShowEndDate(String showEndDate) {
		this.showEndDate = showEndDate;
		if(Beans.isNotEmpty(showEndDate)){
			endDate = DateUtils.formDate(showEndDate, "yyyy-MM-dd HH:mm:ss");
		}
	}
	public Double getCurrentCount() {
		if(Beans.isEmpty(currentCount)){
			return 0d;
		}
		return round(currentCount);
	}
	public void setCurrentCount(Double currentCount) {
		this.currentCount = currentCount;
	}
	/**
	 * Example: a stored total of 10.005 is read back as 10.01, because the value goes through its
	 * decimal text before half-up rounding.
	 */
	public Double getTotal() {
		if(Beans.isEmpty(total)){
			return 0d;
		}
		return round(total);
	}
	public void setTotal(Double total) {
		this.total = total;
	}
	/**
	 * Returns false as soon as a field present on both sides differs. It then requires each of
	 * calType, current count and unit to be either empty on both sides or present on both sides.
	 */
	public boolean isSameActivity(OrderActivityInfo old) {
		if(Beans.isNotEmpty(this.getCalType()) && Beans.isNotEmpty(old.getCalType())){
			if(!this.calType.equals(old.getCalType())){
				return false;
			}
		}
		// getCurrentCount reports 0 for an empty count and rounds to two places. So two counts
		// such as 1.004 and 1.0 compare equal here, since both read as 1.0.
		if(Beans.isNotEmpty(this.getCurrentCount()) && Beans.isNotEmpty(old.getCurrentCount())){
			if(!this.getCurrentCount().equals(old.getCurrentCount())){
				return false;
			}
		}
		if(Beans.isNotEmpty(this.getUnit()) && Beans.isNotEmpty(old.getUnit())){
			if(!this.getUnit().equals(old.getUnit())){
				return false;
			}
		}
		// Reaching this point means no present pair differed. A field that is set on one side but
		// empty on the other still makes the result false.
		if(Beans.isEmpty(this.getCalType()) && Beans.isEmpty(old.getCalType()) ||
				Beans.isNotEmpty(this.getCalType()) && Beans.isNotEmpty(old.getCalType())){
			if(Beans.isEmpty(this.getCurrentCount()) && Beans.isEmpty(old.getCurrentCount()) ||
					Beans.isNotEmpty(this.getCurrentCount()) && Beans.isNotEmpty(old.getCurrentCount())){
				if(Beans.isEmpty(this.getUnit()) && Beans.isEmpty(old.getUnit()) || 
						Beans.isNotEmpty(this.getUnit()) && Beans.isNotEmpty(old.getUnit())){
					return true;
				}else{
					return false;
				}
			}else{
				return false;
			}
		}else{
			return false;
		}
	}

	/**
	 * The value passes through BigDecimal.valueOf(double), so it uses the shortest decimal form of
	 * the double before rounding to two places, half up. A null argument throws, which is why every
	 * caller checks for empty first.
	 */
	private Double round(Double d){
		BigDecimal bd = BigDecimal.valueOf(d);
		bd = bd.setScale(2,BigDecimal.ROUND_HALF_UP);
		return bd.doubleValue();
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getAccumulativeFlag() {
		return accumulativeFlag;
	}
	public void setAccumulativeFlag(String accumulativeFlag) {
		this.accumulativeFlag = accumulativeFlag;
	}
}
