/*
 * Holds seven text values of one person and shop: full name, empNo, phone number, name, csn, full
 * address and parPartnerName. It extends BaseCondition, so each instance also carries the state of
 * that base class beside these strings; none of them is checked or derived.
 */
package com.garlalin.crm.shop;

import com.garlalin.crm.base.BaseCondition;

/**
 * A row of the persons and shops export.
 */
public class PersonShopCondition extends BaseCondition {

	/**
	 * Only takes effect through serialization: a stream written with a different value is rejected
	 * when read back into this class.
	 */
	private static final long serialVersionUID = 1L;

	private String fullName;
	private String empNo;
	private String phoneNumber;
	private String name;
	private String csn;
	private String fullAddress;
	private String parPartnerName;

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getEmpNo() {
		return empNo;
	}

	public void setEmpNo(String empNo) {
		this.empNo = empNo;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCsn() {
		return csn;
	}

	public void setCsn(String csn) {
		this.csn = csn;
	}

	public String getFullAddress() {
		return fullAddress;
	}

	public void setFullAddress(String fullAddress) {
		this.fullAddress = fullAddress;
	}

	public String getParPartnerName() {
		return parPartnerName;
	}

	public void setParPartnerName(String parPartnerName) {
		this.parPartnerName = parPartnerName;
	}
}
