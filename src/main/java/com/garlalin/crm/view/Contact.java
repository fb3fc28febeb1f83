/*
 * Holds a partner's person as contact and identity fields, login data and five lists of related
 * entities, all set and read through plain accessors. The three ...Name getters are the only
 * derived values. Each reads the current code field and looks its display name up through
 * Cache.getItemName under a fixed list key, so the names follow any later change of mf, persontype
 * or roletype with nothing to refresh. The lists are held as given, with no default, so each stays
 * null until set.
 */
package com.garlalin.crm.view;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.ContactPartner;
import com.garlalin.crm.entity.ContactPosition;
import com.garlalin.crm.entity.ContactRegion;
import com.garlalin.crm.entity.ContactShop;
import com.garlalin.crm.entity.PersonOrg;
import com.garlalin.crm.entity.base.BaseEntity;

import java.util.Date;
import java.util.List;

/**
 * A person of a partner with the account, the posts, regions, partners and shops assigned to the
 * person.
 */
public class Contact extends BaseEntity {

	/**
	 * The five lists start as null, not empty, so code that iterates them must check first.
	 */
	private List<ContactPosition> position;
	private List<ContactRegion> region;
	private List<ContactPartner> partner;
	private List<ContactShop> shop;
	private List<PersonOrg> personOrgs;
	/**
	 * state is stored as a raw code; unlike mf, persontype and roletype it has no name getter.
	 */
	private String state;
	private String persontype;
	private String empno;
	private String id;
	private String partnerOrgId;
	/**
	 * partnerIds and shopIds are plain strings kept beside the partner and shop lists. Nothing
	 * here derives one from the other, so setting one leaves the other as it was.
	 */
	private String partnerIds;
	private String shopIds;
	private String fullname;
	private String roletype;
	/**
	 * A single EmployeePartner held apart from the partner list and from partnerId; no code here
	 * keeps them in agreement.
	 */
	private EmployeePartner employeePartner;
	private String partnerId;
	/**
	 * orgId sits beside partnerOrgId and partnerId as separate strings, and none is derived from
	 * another here.
	 */
	private String orgId;
	private String account;
	private String password;
	/**
	 * The setters store the Date objects they are given, so changing such a Date in place after
	 * setting it also changes what this object returns.
	 */
	private Date hiredate;
	private Date startdate;
	/**
	 * newPassword is stored next to password so both values can be carried together; this class
	 * does not compare them.
	 */
	private String newPassword;
	private String isPassword;
	private String phonenumber;
	private String idnumber;
	private Date birthdate;
	private String mf;
	private String primaryphone;
	private String educationalbg;
	private String familyphone;
	private String email;
	private String extphone;
	private String qq;
	private String faxphone;
	private String address;
	private Date dimissiondate;
	private Date enddate;

	public List<ContactPosition> getPosition() {
		return position;
	}

	public void setPosition(List<ContactPosition> position) {
		this.position = position;
	}

	public List<ContactRegion> getRegion() {
		return region;
	}

	public void setRegion(List<ContactRegion> region) {
		this.region = region;
	}

	public List<ContactPartner> getPartner() {
		return partner;
	}

	public void setPartner(List<ContactPartner> partner) {
		this.partner = partner;
	}

	public List<ContactShop> getShop() {
		return shop;
	}

	public void setShop(List<ContactShop> shop) {
		this.shop = shop;
	}

	public List<PersonOrg> getPersonOrgs() {
		return personOrgs;
	}

	public void setPersonOrgs(List<PersonOrg> personOrgs) {
		this.personOrgs = personOrgs;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getPersontype() {
		return persontype;
	}

	public void setPersontype(String persontype) {
		this.persontype = persontype;
	}

	public String getEmpno() {
		return empno;
	}

	public void setEmpno(String empno) {
		this.empno = empno;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPartnerOrgId() {
		return partnerOrgId;
	}

	public void setPartnerOrgId(String partnerOrgId) {
		this.partnerOrgId = partnerOrgId;
	}

	public String getPartnerIds() {
		return partnerIds;
	}

	public void setPartnerIds(String partnerIds) {
		this.partnerIds = partnerIds;
	}

	public String getShopIds() {
		return shopIds;
	}

	public void setShopIds(String shopIds) {
		this.shopIds = shopIds;
	}

	/**
	 * Derived, with no setter and no field: the name is looked up anew on each call from mf under
	 * the SEX_MF list, so it is always as current as mf.
	 */
	public String getMfName() {
		return Cache.getItemName("SEX_MF", mf);
	}

	/**
	 * Same lookup as getMfName, keyed by persontype under TCBJ_PERSON_TYPE_CD, so bean tools see a
	 * read-only persontypeName property.
	 */
	public String getPersontypeName() {
		return Cache.getItemName("TCBJ_PERSON_TYPE_CD", persontype);
	}

	/**
	 * Display name of roletype from the CONTACT_TYPE list, fetched on each call like the other two
	 * names.
	 */
	public String getRoletypeName() {
		return Cache.getItemName("CONTACT_TYPE", roletype);
	}

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public String getRoletype() {
		return roletype;
	}

	public void setRoletype(String roletype) {
		this.roletype = roletype;
	}

	public EmployeePartner getEmployeePartner() {
		return employeePartner;
	}

	public void setEmployeePartner(EmployeePartner employeePartner) {
		this.employeePartner = employeePartner;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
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

	public Date getHiredate() {
		return hiredate;
	}

	public void setHiredate(Date hiredate) {
		this.hiredate = hiredate;
	}

	public Date getStartdate() {
		return startdate;
	}

	public void setStartdate(Date startdate) {
		this.startdate = startdate;
	}

	public String getNewPassword() {
		return newPassword;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

	public String getIsPassword() {
		return isPassword;
	}

	public void setIsPassword(String isPassword) {
		this.isPassword = isPassword;
	}

	public String getPhonenumber() {
		return phonenumber;
	}

	public void setPhonenumber(String phonenumber) {
		this.phonenumber = phonenumber;
	}

	public String getIdnumber() {
		return idnumber;
	}

	public void setIdnumber(String idnumber) {
		this.idnumber = idnumber;
	}

	public Date getBirthdate() {
		return birthdate;
	}

	public void setBirthdate(Date birthdate) {
		this.birthdate = birthdate;
	}

	public String getMf() {
		return mf;
	}

	public void setMf(String mf) {
		this.mf = mf;
	}

	public String getPrimaryphone() {
		return primaryphone;
	}

	public void setPrimaryphone(String primaryphone) {
		this.primaryphone = primaryphone;
	}

	public String getEducationalbg() {
		return educationalbg;
	}

	public void setEducationalbg(String educationalbg) {
		this.educationalbg = educationalbg;
	}

	public String getFamilyphone() {
		return familyphone;
	}

	public void setFamilyphone(String familyphone) {
		this.familyphone = familyphone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getExtphone() {
		return extphone;
	}

	public void setExtphone(String extphone) {
		this.extphone = extphone;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getFaxphone() {
		return faxphone;
	}

	public void setFaxphone(String faxphone) {
		this.faxphone = faxphone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Date getDimissiondate() {
		return dimissiondate;
	}

	public void setDimissiondate(Date dimissiondate) {
		this.dimissiondate = dimissiondate;
	}

	public Date getEnddate() {
		return enddate;
	}

	public void setEnddate(Date enddate) {
		this.enddate = enddate;
	}
}
