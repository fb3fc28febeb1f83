/*
 * Holds a contract's target of one type for one year, with a planned amount per month, and derives
 * quarter and year totals from those months on each call. Names for the target type and sub target
 * are looked up in Cache by code when asked, not stored. The totals go through one helper that
 * skips unset months, so partial plans still add up and a fully empty span gives null rather than
 * 0.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.base.BaseEntity;

/**
 * A contract's yearly target of one type, split by month and quarter.
 */
public class PactMbo extends BaseEntity {

	private String id;
	private Long year;
	/**
	 * targetType and target are codes; their names come from getTargetTypeName and getTargetName.
	 */
	private String targetType;
	private String pactMainId;
	private String unit;
	/**
	 * Boxed Double per month, null when not planned; the totals below skip such months.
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
	private String pactNo;
	private String target;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Long getYear() {
		return year;
	}

	public void setYear(Long year) {
		this.year = year;
	}

	public String getTargetType() {
		return targetType;
	}

	public void setTargetType(String targetType) {
		this.targetType = targetType;
	}

	public String getPactMainId() {
		return pactMainId;
	}

	public void setPactMainId(String pactMainId) {
		this.pactMainId = pactMainId;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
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

	public String getPactNo() {
		return pactNo;
	}

	public void setPactNo(String pactNo) {
		this.pactNo = pactNo;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getTargetTypeName() {
		// Looked up from Cache in the TCBJ_PACT_TARGET_TYPE item set on each call; nothing is
		// stored in this entity.
		return Cache.getItemName("TCBJ_PACT_TARGET_TYPE", targetType);
	}

	public String getTargetName() {
		// Same lookup for target, in the TCBJ_PACT_TARGET_SUB_TYPE set.
		return Cache.getItemName("TCBJ_PACT_TARGET_SUB_TYPE", target);
	}

	/** The first quarter: the sum of the set months 1 to 3, null when none is set. */
	public Double getS1() {
		return sum(month1, month2, month3);
	}

	public Double getS2() {
		// Quarters two to four add months 4 to 6, 7 to 9 and 10 to 12 the same way as getS1.
		return sum(month4, month5, month6);
	}

	public Double getS3() {
		return sum(month7, month8, month9);
	}

	public Double getS4() {
		return sum(month10, month11, month12);
	}

	/** The year: the sum of the set months, null when none is set. */
	public Double getY() {
		return sum(month1, month2, month3, month4, month5, month6, month7, month8, month9, month10, month11, month12);
	}

	/**
	 * Returns exactly getY, so sum and y are the same total under two property names.
	 */
	public Double getSum() {
		return getY();
	}

	/**
	 * Adds only the non-null months; with no months or all null it returns null.
	 */
	private static Double sum(Double... months) {
		// Starting from null, not 0, is what lets an empty span read as unset instead of a real
		// zero.
		Double total = null;
		for (Double month : months) {
			if (month != null) {
				// E.g. month1 = 10, month2 = null, month3 = 5: total goes 10, stays 10, becomes
				// 15, so getS1 returns 15.0.
				total = total == null ? month : total + month;
			}
		}
		return total;
	}
}
