package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

/**
 * A main channel of a pact (contract): the expense type, year, coefficient type and its value
 * (worth, kept as entered).
 */
public class PactChannel extends BaseEntity {

	private String id;
	private String pactId;
	private String pactNo;
	private String expenseType;
	private Long year;
	/**
	 * worth is kept as a String, not a number. Any arithmetic on it needs parsing first, and text
	 * that isn't numeric will fail there.
	 */
	private String worth;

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

	public String getExpenseType() {
		return expenseType;
	}

	public void setExpenseType(String expenseType) {
		this.expenseType = expenseType;
	}

	public Long getYear() {
		return year;
	}

	public void setYear(Long year) {
		this.year = year;
	}

	public String getWorth() {
		return worth;
	}

	public void setWorth(String worth) {
		this.worth = worth;
	}
}
