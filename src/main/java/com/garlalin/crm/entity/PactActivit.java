/*
 * Holds one important activity of a contract for one year, tied by pactId and also carrying
 * pactNo, with a planned amount for each of the twelve months, as a bean on BaseEntity. Its
 * accessors only read and replace fields; unlike PactMbo it gives no quarter or year totals, so
 * callers that add months up must treat null months themselves.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

/**
 * An important activity of a pact (contract): its activity type and activity, and the amounts
 * planned in each month (month1 to month12) of the year.
 */
public class PactActivit extends BaseEntity {

	private String id;
	/**
	 * pactId and pactNo both identify the contract; nothing here keeps them in step.
	 */
	private String pactId;
	private String pactNo;
	private String activityType;
	private String activity;
	/**
	 * A boxed Long, so null means no year set; the month fields carry no date of their own and
	 * count only with this year.
	 */
	private Long year;
	/**
	 * Each month is a boxed Double, so null means no plan for that month and must not be unboxed:
	 * month1 + month2 throws NullPointerException when either is null.
	 */
	private Double month1;
	private Double month2;
	private Double month3;
	private Double month4;
	private Double month5;
	private Double month6;
	private Double month7;
	private Double month8;
	private Double month9;
	private Double month10;
	private Double month11;
	private Double month12;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPactId() {
		return pactId;
	}

	public void setPactId(String pactId) {
		this.pactId = pactId;
	}

	public String getPactNo() {
		return pactNo;
	}

	public void setPactNo(String pactNo) {
		this.pactNo = pactNo;
	}

	public String getActivityType() {
		return activityType;
	}

	public void setActivityType(String activityType) {
		this.activityType = activityType;
	}

	public String getActivity() {
		return activity;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}

	public Long getYear() {
		return year;
	}

	public void setYear(Long year) {
		this.year = year;
	}

	public Double getMonth1() {
		return month1;
	}

	public void setMonth1(Double month1) {
		this.month1 = month1;
	}

	public Double getMonth2() {
		return month2;
	}

	public void setMonth2(Double month2) {
		this.month2 = month2;
	}

	public Double getMonth3() {
		return month3;
	}

	public void setMonth3(Double month3) {
		this.month3 = month3;
	}

	public Double getMonth4() {
		return month4;
	}

	public void setMonth4(Double month4) {
		this.month4 = month4;
	}

	public Double getMonth5() {
		return month5;
	}

	public void setMonth5(Double month5) {
		this.month5 = month5;
	}

	public Double getMonth6() {
		return month6;
	}

	public void setMonth6(Double month6) {
		this.month6 = month6;
	}

	public Double getMonth7() {
		return month7;
	}

	public void setMonth7(Double month7) {
		this.month7 = month7;
	}

	public Double getMonth8() {
		return month8;
	}

	public void setMonth8(Double month8) {
		this.month8 = month8;
	}

	public Double getMonth9() {
		return month9;
	}

	public void setMonth9(Double month9) {
		this.month9 = month9;
	}

	public Double getMonth10() {
		return month10;
	}

	public void setMonth10(Double month10) {
		this.month10 = month10;
	}

	public Double getMonth11() {
		return month11;
	}

	public void setMonth11(Double month11) {
		this.month11 = month11;
	}

	public Double getMonth12() {
		return month12;
	}

	public void setMonth12(Double month12) {
		this.month12 = month12;
	}
}
