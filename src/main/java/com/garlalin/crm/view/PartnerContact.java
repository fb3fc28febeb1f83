/*
 * Extends BasePartnerContact with personal and employment details and with the organisation,
 * partner, position, region and shop links that place a contact within the partner structure.
 * Person type and sex are stored as codes and turned into labels through Cache.getItemName on each
 * call. The positions, regions, partners and shops links are each held as a single string, and
 * nothing here parses them.
 */
package com.garlalin.crm.view;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.base.BasePartnerContact;

import java.util.Date;

public class PartnerContact extends BasePartnerContact{
	
	private String personType; 
	private String sex;
	private String idnumber;
	/**
	 * Dates are java.util.Date and stay null until set.
	 */
	private Date birthday;
	private String no;
	private String familyphone;
	private String extphone;
	private Date hireDate;
	private Date dimissionDate;
	private String education;
	
	
	/**
	 * Its accessors are named getpOrgId and setpOrgId, which bean tools map to the property
	 * pOrgId.
	 */
	private String pOrgId;
	/**
	 * Holds a full Partner object, kept separately from the partners string.
	 */
	private Partner partner;
	private String orgId;
	private String positions;
	private String regions;
	private String partners;
	private String shops;
	
	
	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getShops() {
		return shops;
	}

	public void setShops(String shops) {
		this.shops = shops;
	}

	public String getPartners() {
		return partners;
	}

	public void setPartners(String partners) {
		this.partners = partners;
	}
	
	public String getPersonType() {
		return personType;
	}
	public void setPersonType(String personType) {
		this.personType = personType;
	}
	
	/**
	 * The lower-case t in the method name makes the bean property persontypeName, not
	 * personTypeName, so templates must use that spelling; it resolves personType under
	 * TCBJ_PERSON_TYPE_CD.
	 */
	public String getPersontypeName(){
		return Cache.getItemName("TCBJ_PERSON_TYPE_CD", getPersonType());
	}
	
	public String getSex() {
		return sex;
	}
	/**
	 * Resolves the sex code under the SEX_MF category at call time.
	 */
	public String getSexName(){
		return Cache.getItemName("SEX_MF", getSex());
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	
	public String getIdnumber() {
		return idnumber;
	}
	public void setIdnumber(String idnumber) {
		this.idnumber = idnumber;
	}
	public Date getBirthday() {
		return birthday;
	}
	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}
	public String getNo() {
		return no;
	}
	public void setNo(String no) {
		this.no = no;
	}
	public String getFamilyphone() {
		return familyphone;
	}
	public void setFamilyphone(String familyphone) {
		this.familyphone = familyphone;
	}
	public String getExtphone() {
		return extphone;
	}
	public void setExtphone(String extphone) {
		this.extphone = extphone;
	}
	public Date getHireDate() {
		return hireDate;
	}
	public void setHireDate(Date hireDate) {
		this.hireDate = hireDate;
	}
	public Date getDimissionDate() {
		return dimissionDate;
	}
	public void setDimissionDate(Date dimissionDate) {
		this.dimissionDate = dimissionDate;
	}
	public String getEducation() {
		return education;
	}
	public void setEducation(String education) {
		this.education = education;
	}

	public Partner getPartner() {
		return partner;
	}

	public void setPartner(Partner partner) {
		this.partner = partner;
	}

	public String getPositions() {
		return positions;
	}

	public void setPositions(String positions) {
		this.positions = positions;
	}

	public String getRegions() {
		return regions;
	}

	public void setRegions(String regions) {
		this.regions = regions;
	}

	public String getpOrgId() {
		return pOrgId;
	}

	public void setpOrgId(String pOrgId) {
		this.pOrgId = pOrgId;
	}
	
}
