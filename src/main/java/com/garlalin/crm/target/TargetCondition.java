/*
 * Carries the target list and report filters beside those of BaseCondition, year, month, channel,
 * area codes, object, names, pType, step and byLogin, together with the Target rows a form posts,
 * the delIds text and a Double total. Values are stored as given; nothing here parses year or
 * month, or reads delIds.
 */
package com.garlalin.crm.target;

import com.garlalin.crm.base.BaseCondition;
import com.garlalin.crm.entity.Target;

import java.util.List;

/**
 * The condition of the target lists and reports, and the rows that the target forms post.
 */
public class TargetCondition extends BaseCondition {

	private static final long serialVersionUID = 1L;

	private String targetType;
	private String year;
	private String channelId;
	/**
	 * Primitive, so it defaults to false and can never be null, unlike the boxed all value; its
	 * accessor is isPartner rather than getPartner.
	 */
	private boolean partner;
	private String bigAreaCode;
	private String areaCode;
	private String objectId;
	private String channelType;
	private String customerName;
	private String personName;
	private String pType;
	private String step;
	private String byLogin;
	private String month;
	/**
	 * Kept as one string; splitting it into ids is left to whoever reads it.
	 */
	private String delIds;
	/**
	 * The list passed to setTargetList is stored and returned as the same object, so rows added or
	 * removed through either reference show up in both.
	 */
	private List<Target> targetList;
	/**
	 * Boxed total that stays null until set; unboxing an unset value throws NullPointerException.
	 */
	private Double all;
	private String type;

	public String getTargetType() {
		return targetType;
	}

	public void setTargetType(String targetType) {
		this.targetType = targetType;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public boolean isPartner() {
		return partner;
	}

	public void setPartner(boolean partner) {
		this.partner = partner;
	}

	public String getBigAreaCode() {
		return bigAreaCode;
	}

	public void setBigAreaCode(String bigAreaCode) {
		this.bigAreaCode = bigAreaCode;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getChannelType() {
		return channelType;
	}

	public void setChannelType(String channelType) {
		this.channelType = channelType;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getPersonName() {
		return personName;
	}

	public void setPersonName(String personName) {
		this.personName = personName;
	}

	/**
	 * The accessors keep the lower-case p of the field, so bean introspection reads the property
	 * as pType.
	 */
	public String getpType() {
		return pType;
	}

	public void setpType(String pType) {
		this.pType = pType;
	}

	public String getStep() {
		return step;
	}

	public void setStep(String step) {
		this.step = step;
	}

	public String getByLogin() {
		return byLogin;
	}

	public void setByLogin(String byLogin) {
		this.byLogin = byLogin;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getDelIds() {
		return delIds;
	}

	public void setDelIds(String delIds) {
		this.delIds = delIds;
	}

	public List<Target> getTargetList() {
		return targetList;
	}

	public void setTargetList(List<Target> targetList) {
		this.targetList = targetList;
	}

	public Double getAll() {
		return all;
	}

	public void setAll(Double all) {
		this.all = all;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
