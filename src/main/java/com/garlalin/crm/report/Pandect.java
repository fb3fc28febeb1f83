/*
 * Bundles, for one target type, the lists of PactMbo, Target and TargetData it is summed from with
 * the resulting totals, unit, percent text and year, and names five role types as constants. The
 * class computes nothing: target_all, target_now and percent hold whatever the caller sets, and
 * the lists are kept as the same objects passed in.
 */
package com.garlalin.crm.report;

import com.garlalin.crm.entity.PactMbo;
import com.garlalin.crm.entity.Target;
import com.garlalin.crm.entity.TargetData;

import java.util.List;

/**
 * One target type of the overview: the targets, contracts and reached data that it sums, and the
 * role types of the positions that the overview reads.
 */
public class Pandect {

	/**
	 * These are compile-time constants, so Java inlines them into the classes that use them; a
	 * changed value reaches those classes only when they are recompiled.
	 */
	public static final String ceo = "CEO Manager";
	public static final String sale = "Sales Director";
	public static final String distict = "Big Area Manager";
	public static final String region = "Area Manager";
	public static final String city = "City Manager";

	private List<PactMbo> pactMboList;
	private List<Target> targetList;
	private List<TargetData> targetDataList;
	private String name;
	private String type;
	private Double target_all;
	private Double target_now;
	private String unit;
	/**
	 * Stored as text, apart from the Double totals, so no number formatting or rounding happens
	 * here.
	 */
	private String percent;
	private String year;

	public List<PactMbo> getPactMboList() {
		return pactMboList;
	}

	public void setPactMboList(List<PactMbo> pactMboList) {
		this.pactMboList = pactMboList;
	}

	public List<Target> getTargetList() {
		return targetList;
	}

	public void setTargetList(List<Target> targetList) {
		this.targetList = targetList;
	}

	public List<TargetData> getTargetDataList() {
		return targetDataList;
	}

	public void setTargetDataList(List<TargetData> targetDataList) {
		this.targetDataList = targetDataList;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Double getTarget_all() {
		return target_all;
	}

	public void setTarget_all(Double target_all) {
		this.target_all = target_all;
	}

	public Double getTarget_now() {
		return target_now;
	}

	public void setTarget_now(Double target_now) {
		this.target_now = target_now;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getPercent() {
		return percent;
	}

	public void setPercent(String percent) {
		this.percent = percent;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}
}
