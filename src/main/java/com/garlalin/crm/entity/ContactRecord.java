/*
 * Holds one contact person: identity, phone, address and education details, employment and
 * validity dates, login account and password fields, and lists of linked region, position, partner
 * and shop records. Most members are plain fields with getters and setters. The name getters turn
 * stored codes into labels through the shared Cache, and getCreatorName overrides the base
 * entity's version in the same way. belongNameById resolves an id to a display name by trying
 * regions, channel types and applicants in turn. Jackson writes only the start and end dates
 * through CustomDateSerializer.
 */
package com.garlalin.crm.entity;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.base.BaseEntity;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.EmployeePartner;
import com.garlalin.spring.serializer.CustomDateSerializer;
import com.garlalin.util.StringUtils;

import java.util.Date;
import java.util.List;

public class ContactRecord extends BaseEntity{
	/**
	 * These linked record lists are never filled here; they stay null until a setter or JSON
	 * binding supplies them.
	 */
	private List<ContactRegionRecord> regionRecord;
	private List<ContactPositionRecord> positionRecord;
	private List<ContactPartnerRecord> partneRecord;
	private List<ContactShopRecord> shopRecord;
	private String siebelId;
	private String applyType;
	private String partnerId;
	private String orgId;//组织id
	private String state;//激活状体
	private String account;//登录名
	private String password;//密码
	private String newPassword;
	private String isPassword;
	/**
	 * Both are single strings, not lists; nothing in this class splits them.
	 */
	private String shopIds;
	private String partnerIds;
	private EmployeePartner employeePartner;

	
	 /**
	  * Reads the empnumber field declared further down the class; a method may use a field
	  * declared after it.
	  */
	 public String getEmpnumber() {
		return empnumber;
	}

	public void setEmpnumber(String empnumber) {
		this.empnumber = empnumber;
	}

	public String getIsPassword() {
			return isPassword;
		}

	public void setIsPassword(String isPassword) {
			this.isPassword = isPassword;
		}

	public String getNewPassword() {
		return newPassword;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

	public String getShopIds() {
		return shopIds;
	}

	public void setShopIds(String shopIds) {
		this.shopIds = shopIds;
	}

	public String getPartnerIds() {
		return partnerIds;
	}

	public void setPartnerIds(String partnerIds) {
		this.partnerIds = partnerIds;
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

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}
	 private String id;//联系人id
	    private String fullname;//联系人姓名
	    private String roletype;//代表联系人类型
	    private String persontype;//人员类型
	    private String mf;//性别
	    private String idnumber;//证件号码
	    private Date birthdate;//出生日期
	    private String empno;//工号
	    private String primaryphone;//手机
	    private String phonenumber;//办公电话
	    private String familyphone;//家庭电话
	    private String email;//邮箱
	    private String extphone;//传真
	    private String qq;//QQ/MSN
	    private String faxphone;//其他电话
	    private String address;//联系地址
	    private Date hiredate;//入司时间
	    private Date dimissiondate;//离职时间
	    
	    private String educationalbg;//学历
	    private Date startdate;//开始时间
	    private Date enddate;//结束时间
	    private String partnerOrgId;//组织编号
	    private String empnumber;//联系人工号
	    private String shopno;//门店编号
	    private String shopname;//门店名称
	    

		   
	    
		public String getFullname() {
			return fullname;
		}
		public String getPartnerId() {
			return partnerId;
		}
		public void setPartnerId(String partnerId) {
			this.partnerId = partnerId;
		}
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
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
		/**
		 * Like the other name getters, this reads the current code and asks Cache on every call,
		 * passing the parameter group that the code belongs to.
		 */
		public String getRoletypeName(){
			return Cache.getItemName("CONTACT_TYPE", getRoletype());
		}
		public String getPersontype() {
			return persontype;
		}
		public void setPersontype(String persontype) {
			this.persontype = persontype;
		}
		
		
		
	    public String getPersontypeName() {
	    	return Cache.getItemName("TCBJ_PERSON_TYPE_CD", getPersontype());
	    }

	    public String getMf() {
			return mf;
		}
	    public String getMfName(){
	    	return Cache.getItemName("SEX_MF",getMf());
	    }
		public void setMf(String mf) {
			this.mf = mf;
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
		public String getEmpno() {
			return empno;
		}
		public void setEmpno(String empno) {
			this.empno = empno;
		}
		public String getPrimaryphone() {
			return primaryphone;
		}
		public void setPrimaryphone(String primaryphone) {
			this.primaryphone = primaryphone;
		}
		public String getPhonenumber() {
			return phonenumber;
		}
		public void setPhonenumber(String phonenumber) {
			this.phonenumber = phonenumber;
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
		public Date getHiredate() {
			return hiredate;
		}
		public void setHiredate(Date hiredate) {
			this.hiredate = hiredate;
		}
		public Date getDimissiondate() {
			return dimissiondate;
		}
		public void setDimissiondate(Date dimissiondate) {
			this.dimissiondate = dimissiondate;
		}
		public String getEducationalbg() {
			return educationalbg;
		}
		public void setEducationalbg(String educationalbg) {
			this.educationalbg = educationalbg;
		}
		/**
		 * Only startdate and enddate use CustomDateSerializer. birthdate, hiredate and
		 * dimissiondate get the mapper's default Date handling when written to JSON.
		 */
		@JsonSerialize(using=CustomDateSerializer.class)
		public Date getStartdate() {
			return startdate;
		}
		public void setStartdate(Date startdate) {
			this.startdate = startdate;
		}
		@JsonSerialize(using=CustomDateSerializer.class)
		public Date getEnddate() {
			return enddate;
		}
		public void setEnddate(Date enddate) {
			this.enddate = enddate;
		}
		public String getPartnerOrgId() {
			return partnerOrgId;
		}
		public void setPartnerOrgId(String partnerOrgId) {
			this.partnerOrgId = partnerOrgId;
		}
		
		public EmployeePartner getEmployeePartner() {
			return employeePartner;
		}
		public void setEmployeePartner(EmployeePartner employeePartner) {
			this.employeePartner = employeePartner;
		}
		public String getShopno() {
			return shopno;
		}
		public void setShopno(String shopno) {
			this.shopno = shopno;
		}
		public String getShopname() {
			return shopname;
		}
		public void setShopname(String shopname) {
			this.shopname = shopname;
		}
		/**
		 * Resolves the creator id inherited from the base entity through the employee cache
		 * instead of the base implementation.
		 */
		@Override
		public String getCreatorName(){
			return Cache.getEmployeeName(getCreatorId());
		}


	    public List<ContactRegionRecord> getRegionRecord() {
			return regionRecord;
		}

		public void setRegionRecord(List<ContactRegionRecord> regionRecord) {
			this.regionRecord = regionRecord;
		}

		public List<ContactPositionRecord> getPositionRecord() {
			return positionRecord;
		}

		public void setPositionRecord(List<ContactPositionRecord> positionRecord) {
			this.positionRecord = positionRecord;
		}

		public List<ContactPartnerRecord> getPartneRecord() {
			return partneRecord;
		}

		public void setPartneRecord(List<ContactPartnerRecord> partneRecord) {
			this.partneRecord = partneRecord;
		}

		public List<ContactShopRecord> getShopRecord() {
			return shopRecord;
		}

		public void setShopRecord(List<ContactShopRecord> shopRecord) {
			this.shopRecord = shopRecord;
		}

		public String getSiebelId() {
			return siebelId;
		}

		public void setSiebelId(String siebelId) {
			this.siebelId = siebelId;
		}

		public String getApplyType() {
			return applyType;
		}

		public void setApplyType(String applyType) {
			this.applyType = applyType;
		}
		
		// 依次按区域、渠道类型、申请人查找名称,都找不到时返回空串
		public String belongNameById(String id){
			String name="";
			if(StringUtils.isEmpty(id)){
				id=this.familyphone;
			}
			// A region match wins: its name is returned without trying the channel or applicant
			// lookups.
			Region region=Cache.getRegionById(id);
			if(region!=null){
				name=region.getRegionName();
			}else{
				name=Cache.getChannelTypeName(id);
				// A non-empty channel type name returns at once. An empty or null result falls
				// through to the applicant lookup.
				if(StringUtils.isNotEmpty(name)){
					return name;
				}
				Customer c=Cache.getApplyer(id);
				if(c!=null){
					// Example: an id that matches no region and no channel type but matches an
					// applicant returns that applicant's getApplyerName value.
					name=c.getApplyerName();
				}else{
					// Reset because name may still hold the null or empty channel lookup result;
					// this makes the miss case return an empty string.
					name="";
				}
				
			}
			return name;
		}
}
