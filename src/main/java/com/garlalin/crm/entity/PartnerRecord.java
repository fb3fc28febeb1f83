/*
 * Represents a partner record together with its address and contact lists, which are created
 * lazily. The constructor fills every default a new partner needs, and fillInitData decides
 * between stamping the record as new or as an update to a stored copy.
 */
package com.garlalin.crm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garlalin.crm.entity.base.BasePartner;
import com.garlalin.crm.view.Employee;
import com.garlalin.util.Beans;
import com.garlalin.util.DateUtils;
import com.garlalin.util.UUIDUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Partner
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PartnerRecord extends BasePartner {	
	private List<PartnerAddressRecord> addresses;
	private List<PartnerContactRecord> contacts;
	private String partnerType;
	
	/**
	 * Defaults for a new partner: the flags are N, the apply state is "0", the start date is now,
	 * and each construction gets a fresh ten-character Siebel id.
	 */
	public PartnerRecord() {
		this.setIsAdditionalCal("N");
		this.setAdditionalRatio(1.0);
		this.setIsStockReceived("N");
		this.setIsStockShow("N");
		this.setInvoiceTypeCode("TAX_INVOICE");
		this.setSaleTax("17");
		this.setCurrencyCode("CNY");
		this.setIsCreditManaged("N");
		
		this.setIsInvoiceFreezed("N");
		this.setIsDeliveryFreezed("N");
		this.setIsOrderFreezed("N");
		this.setTransportOnlineCode(3L);
		this.setDeliveryLevelCode("MIDDLE");
		this.setRtnOrderTypeCode("NORMAL_RETURN");
		this.setOrderTypeCode("NORMAL_ORDER");
		this.setCreditLevelCode("NORMAL");
		this.setOrgTypeCode("Partner");
		this.setSettlementModeCode("XK");
		this.setIsReport("N");
		this.setPurchaseSaleCode("GX");
		this.setStockReceiveTypeCode("AUTO");
		this.settHCJGiftBalance("N");
		this.setStartDt(DateUtils.now());
		this.setApplyState("0");
		this.setOpinion("");
		// Takes the first ten hex characters of a random UUID.
		this.setSiebelId(UUIDUtils.getId().substring(0, 10));
		this.setDeliveryCode("FREIGHT");
	}
	
	/**
	 * The record counts as existing only when it has an id and the stored copy partner is
	 * non-empty. In that case only the update stamps are renewed, and the creation fields are
	 * copied from partner so that saving keeps them.
	 */
	public void fillInitData(PartnerRecord partner, Employee e) {
		if (Beans.isEmpty(this.getId()) || Beans.isEmpty(partner))
			fillInitNewData(e);
		else {
			this.updateLastNewData(e);
			this.setCreated(partner.getCreated());
			this.setCreatorId(partner.getCreatorId());
			this.setCreateDt(partner.getCreateDt());
		}
	}

	/** Stamps a new record as created and last updated now by the employee, CRM and Siebel stamps alike. */
	public void fillInitNewData(Employee e) {
		// Calls the inherited one-argument fillInitData, then copies the createDt it leaves into
		// created so that both creation stamps match.
		fillInitData(e);
		setCreated(getCreateDt());
		setCreatedBy(e.getId());
		updateLastNewData(e);
	}

	/** Stamps the record as last updated now by the employee, CRM and Siebel stamps alike. */
	public void updateLastNewData(Employee e) {
		updateLastData(e);
		setLastUpd(getLastUpdateDt());
		setLastUpdBy(e.getId());
	}
	
	/**
	 * Creates the list on first access, so callers can add to it without a null check. If
	 * setAddresses is given null, the next call here creates a new empty list.
	 */
	public List<PartnerAddressRecord> getAddresses() {
		if (addresses == null) 
			addresses = new ArrayList<PartnerAddressRecord>();
		return addresses;
	}
	
	public void setAddresses(List<PartnerAddressRecord> addresses) {
		this.addresses = addresses;
	}

	public List<PartnerContactRecord> getContacts() {
		if (contacts == null) contacts = new ArrayList<PartnerContactRecord>();
		return contacts;
	}

	public void setContacts(List<PartnerContactRecord> contacts) {
		this.contacts = contacts;
	}
	public String getPartnerType() {
		return partnerType;
	}
	public void setPartnerType(String partnerType) {
		this.partnerType = partnerType;
	}
	
}
