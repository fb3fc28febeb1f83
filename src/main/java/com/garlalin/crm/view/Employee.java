/*
 * Holds the user's data together with the partners the user may act for and the one chosen for the
 * session. isInnerPerson derives the user's kind from that chosen partner alone, through
 * EmployeePartner.isOrg, so changing currentPartner changes the answer with nothing else to
 * update.
 */
package com.garlalin.crm.view;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A user account of the system, with the partners that the user may act for and the one that
 * the session currently acts for.
 */
public class Employee implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String account;
	private String password;
	private String repeatPwd;
	private String name;
	private String mobile;
	private String type;
	private String orgId;
	private String companyId;
	private String contactId;
	private Date startDt;
	private Date endDt;
	/**
	 * Starts as an empty list, so a new Employee can be looped over without a null check, though
	 * setPartners(null) undoes that. The getter hands out this list itself, so a caller that adds
	 * to it changes the employee.
	 */
	private List<EmployeePartner> partners = new ArrayList<EmployeePartner>();
	/**
	 * Nothing here checks that currentPartner is one of partners; the caller that picks it must
	 * keep that rule.
	 */
	private EmployeePartner currentPartner;

	/**
	 * True when the current partner is the organisation itself, i.e. the user is the
	 * organisation's own staff and not a dealer's.
	 */
	public boolean isInnerPerson() {
		// With no current partner the result is false. Otherwise it is isOrg's answer: for
		// example, partner id "P1" with organizationid "P1" gives true, while organizationid "P2"
		// gives false.
		return currentPartner != null && currentPartner.isOrg();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getRepeatPwd() {
		return repeatPwd;
	}

	public void setRepeatPwd(String repeatPwd) {
		this.repeatPwd = repeatPwd;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public Date getStartDt() {
		return startDt;
	}

	public void setStartDt(Date startDt) {
		this.startDt = startDt;
	}

	public Date getEndDt() {
		return endDt;
	}

	public void setEndDt(Date endDt) {
		this.endDt = endDt;
	}

	public List<EmployeePartner> getPartners() {
		return partners;
	}

	public void setPartners(List<EmployeePartner> partners) {
		this.partners = partners;
	}

	public EmployeePartner getCurrentPartner() {
		return currentPartner;
	}

	public void setCurrentPartner(EmployeePartner currentPartner) {
		this.currentPartner = currentPartner;
	}
}
