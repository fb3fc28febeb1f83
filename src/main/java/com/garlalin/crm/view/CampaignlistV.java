/*
 * Serializable value object for one campaign, holding descriptive strings, contact details, Double
 * targets and actuals, order and run dates, audit fields, and three lists of gift, form and
 * account entries. Each accessor stores or returns the given reference with no checks, conversion
 * or copying. The three lists start as empty ArrayLists and, unlike the other fields, are public,
 * so code may read or replace them directly or through their accessors.
 */
package com.garlalin.crm.view;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CampaignlistV implements Serializable {
	/**
	 * A fixed serialVersionUID keeps Java serialization compatible across builds while the field
	 * layout stays compatible; serializing also writes every element of the three lists, so it
	 * works only if their element types are serializable.
	 */
	private static final long serialVersionUID = 7917194665611475740L;

	/**
	 * id and the other String fields default to null and accept any text, including empty strings;
	 * nothing here enforces a format or length.
	 */
	private String id;

    private String campaignName;

    private String supplierId;

    private String campaignType;

    private String campaignDesc;

    private String purpose;

    private String campaignMode;

    private String campaignNumber;

    private String address;

    private String campaignStatus;

    private String onsitesaleFlag;

    /**
     * Numeric figures use Double rather than double, so null marks a value not yet set and is
     * distinct from 0.0; unboxing a null throws NullPointerException.
     */
    private Double targetNumber;

    private Double actualNumber;

    private Double actualFee;

    private Double targetFee;

    private Double targetSales;

    private Double actualSales;

    private String contactdiRectLine;

    private String contactMobile;

    private String contactName;

    private String qq;

    private String contactZip;

    /**
     * The order dates and the campaign's start and end dates are independent; no setter checks
     * that an end date follows its start.
     */
    private Date orderendDate;

    private Date orderstartDate;
    
    private Date startDate;
    
    private Date endDate;
    
    private String  remark  ;
    
    private String  target  ;
    
    
    /**
     * Audit fields are only stored here; nothing in this class fills in creation or update values
     * automatically.
     */
    private Date  createDt	;
    
    private String creatorId	 ;			
    
    private Date  lastUpdateDt ;			
    	
    private String lastUpdatorId;
    
    //活动奖品关联
    public List<CampaignGiftlistV> giftList = new ArrayList<CampaignGiftlistV>();
    //活动表单关联
    public List<CampaignFormlistV> formList = new ArrayList<CampaignFormlistV>();
    //活动渠道账户关联
    public List<CampaignAccountlistV> accountList = new ArrayList<CampaignAccountlistV>();

    /**
     * Accessors follow JavaBeans naming, so frameworks that bind by property name see supplierId
     * and the other fields under these names.
     */
    public String getSupplierId() {
		return supplierId;
	}

	public void setSupplierId(String supplierId) {
		this.supplierId = supplierId;
	}

	
    /**
     * Returns the live list, never a copy; adding to it changes this campaign's account entries
     * directly.
     */
    public List<CampaignAccountlistV> getAccountList() {
		return accountList;
	}

	/**
	 * Replaces the list reference; passing null makes later getAccountList calls return null
	 * instead of an empty list.
	 */
	public void setAccountList(List<CampaignAccountlistV> accountList) {
		this.accountList = accountList;
	}

	public List<CampaignFormlistV> getFormList() {
		return formList;
	}

	public void setFormList(List<CampaignFormlistV> formList) {
		this.formList = formList;
	}


	public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCampaignName() {
        return campaignName;
    }

    public void setCampaignName(String campaignName) {
        this.campaignName = campaignName;
    }

    public String getCampaignType() {
        return campaignType;
    }

    public void setCampaignType(String campaignType) {
        this.campaignType = campaignType;
    }

    public String getCampaignDesc() {
        return campaignDesc;
    }

    public void setCampaignDesc(String campaignDesc) {
        this.campaignDesc = campaignDesc;
    }

    public String getPurpose() {
        return purpose;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    public String getCampaignMode() {
        return campaignMode;
    }

    public void setCampaignMode(String campaignMode) {
        this.campaignMode = campaignMode;
    }

    public String getCampaignNumber() {
        return campaignNumber;
    }

    public void setCampaignNumber(String campaignNumber) {
        this.campaignNumber = campaignNumber;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCampaignStatus() {
        return campaignStatus;
    }

    public void setCampaignStatus(String campaignStatus) {
        this.campaignStatus = campaignStatus;
    }

    public String getOnsitesaleFlag() {
        return onsitesaleFlag;
    }

    public void setOnsitesaleFlag(String onsitesaleFlag) {
        this.onsitesaleFlag = onsitesaleFlag;
    }

    public Double getTargetNumber() {
        return targetNumber;
    }

    public void setTargetNumber(Double targetNumber) {
        this.targetNumber = targetNumber;
    }

    public Double getActualNumber() {
        return actualNumber;
    }

    public void setActualNumber(Double actualNumber) {
        this.actualNumber = actualNumber;
    }

    public Double getActualFee() {
        return actualFee;
    }

    public void setActualFee(Double actualFee) {
        this.actualFee = actualFee;
    }

    public Double getTargetFee() {
        return targetFee;
    }

    public void setTargetFee(Double targetFee) {
        this.targetFee = targetFee;
    }

    public Double getTargetSales() {
        return targetSales;
    }

    public void setTargetSales(Double targetSales) {
        this.targetSales = targetSales;
    }

    public Double getActualSales() {
        return actualSales;
    }

    public void setActualSales(Double actualSales) {
        this.actualSales = actualSales;
    }

    /**
     * JavaBeans introspection derives the property name contactdiRectLine from this getter exactly
     * as spelled, so anything binding by property name must use that spelling.
     */
    public String getContactdiRectLine() {
        return contactdiRectLine;
    }

    public void setContactdiRectLine(String contactdiRectLine) {
        this.contactdiRectLine = contactdiRectLine;
    }

    public String getContactMobile() {
        return contactMobile;
    }

    public void setContactMobile(String contactMobile) {
        this.contactMobile = contactMobile;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getContactZip() {
        return contactZip;
    }

    public void setContactZip(String contactZip) {
        this.contactZip = contactZip;
    }

    /**
     * Returns the stored Date object itself; because Date is mutable, calling setTime on the
     * result changes this bean.
     */
    public Date getOrderendDate() {
        return orderendDate;
    }

    /**
     * Keeps the caller's Date reference, so a later change to that object also changes the stored
     * order end date.
     */
    public void setOrderendDate(Date orderendDate) {
        this.orderendDate = orderendDate;
    }

    public Date getOrderstartDate() {
        return orderstartDate;
    }

    public void setOrderstartDate(Date orderstartDate) {
        this.orderstartDate = orderstartDate;
    }

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public Date getCreateDt() {
		return createDt;
	}

	public void setCreateDt(Date createDt) {
		this.createDt = createDt;
	}

	public String getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	public Date getLastUpdateDt() {
		return lastUpdateDt;
	}

	public void setLastUpdateDt(Date lastUpdateDt) {
		this.lastUpdateDt = lastUpdateDt;
	}

	public String getLastUpdatorId() {
		return lastUpdatorId;
	}

	public void setLastUpdatorId(String lastUpdatorId) {
		this.lastUpdatorId = lastUpdatorId;
	}

	/**
	 * Starts as the empty list from the field initializer, so a fresh bean returns an empty list
	 * rather than null.
	 */
	public List<CampaignGiftlistV> getGiftList() {
		return giftList;
	}

	/**
	 * Same reference behaviour as setAccountList: the given list is stored without copying and may
	 * be null.
	 */
	public void setGiftList(List<CampaignGiftlistV> giftList) {
		this.giftList = giftList;
	}



}
