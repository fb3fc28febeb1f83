/*
 * Holds one row of twelve monthly rates plus a collect value for a partner, year, sales channel
 * and target kind. The months are separate fields rather than an array, so code that walks the
 * months must call getM1 through getM12 one by one. Nothing here checks that the rates add up to
 * anything or keeps collect in step with them.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

/**
 * The monthly split rates (percent, m1 to m12) of a partner's yearly target for a sales channel
 * and target kind; collect is the sum shown on the list.
 */
public class TargetRate extends BaseEntity {

	private String id;
	private String partnerId;
	/**
	 * The year is a Long here, while TargetSplit and TargeteOver keep it as a String, so values
	 * passed between them need converting.
	 */
	private Long year;
	private String saleChannel;
	private String target;
	/**
	 * Each month is a Double wrapper, so a month with no rate stays null rather than zero; summing
	 * them unboxes and throws NullPointerException on a null.
	 */
	private Double m1;
	private Double m2;
	private Double m3;
	private Double m4;
	private Double m5;
	private Double m6;
	private Double m7;
	private Double m8;
	private Double m9;
	private Double m10;
	private Double m11;
	private Double m12;
	/**
	 * collect is a String while the months are Doubles, so any sum placed here must be formatted
	 * by the caller.
	 */
	private String collect;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public Long getYear() {
		return year;
	}

	public void setYear(Long year) {
		this.year = year;
	}

	public String getSaleChannel() {
		return saleChannel;
	}

	public void setSaleChannel(String saleChannel) {
		this.saleChannel = saleChannel;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public Double getM1() {
		return m1;
	}

	public void setM1(Double m1) {
		this.m1 = m1;
	}

	public Double getM2() {
		return m2;
	}

	public void setM2(Double m2) {
		this.m2 = m2;
	}

	public Double getM3() {
		return m3;
	}

	public void setM3(Double m3) {
		this.m3 = m3;
	}

	public Double getM4() {
		return m4;
	}

	public void setM4(Double m4) {
		this.m4 = m4;
	}

	public Double getM5() {
		return m5;
	}

	public void setM5(Double m5) {
		this.m5 = m5;
	}

	public Double getM6() {
		return m6;
	}

	public void setM6(Double m6) {
		this.m6 = m6;
	}

	public Double getM7() {
		return m7;
	}

	public void setM7(Double m7) {
		this.m7 = m7;
	}

	public Double getM8() {
		return m8;
	}

	public void setM8(Double m8) {
		this.m8 = m8;
	}

	public Double getM9() {
		return m9;
	}

	public void setM9(Double m9) {
		this.m9 = m9;
	}

	public Double getM10() {
		return m10;
	}

	public void setM10(Double m10) {
		this.m10 = m10;
	}

	public Double getM11() {
		return m11;
	}

	public void setM11(Double m11) {
		this.m11 = m11;
	}

	public Double getM12() {
		return m12;
	}

	public void setM12(Double m12) {
		this.m12 = m12;
	}

	public String getCollect() {
		return collect;
	}

	public void setCollect(String collect) {
		this.collect = collect;
	}
}
