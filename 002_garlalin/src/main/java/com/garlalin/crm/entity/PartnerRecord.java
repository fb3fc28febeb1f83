/*
 * Extends the partner base record with address and contact lists. The constructor fills each new
 * record with default codes, flags, currency, tax rate and start date so it starts with set values
 * rather than nulls. Jackson builds objects through this no-argument constructor and skips unknown
 * properties, so JSON values override these defaults field by field.
 */
package com.garlalin.crm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garlalin.crm.entity.base.BasePartner;
import com.garlalin.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PartnerRecord extends BasePartner {
	
	public PartnerRecord(){
		this.setIsAdditionalCal("N");
		this.setAdditionalRatio(1D);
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
		this.setPartnerLevelCode("STRATEGIC");
		this.settHCJGiftBalance("N");
		this.setStartDt(DateUtils.now());
		this.setApplyState("0");
		this.setOpinion("");
		this.setSiebelId(String.valueOf(Math.random()).substring(0, 10));
		this.setDeliveryCode("FREIGHT");
	}
	
	
	private List<PartnerAddressRecord> addresses;

	private List<PartnerContactRecord> contacts;
	
	/**
	 * Created on first access, so the getter never returns null, even after setAddresses(null);
	 * getContacts works the same way.
	 */
	public List<PartnerAddressRecord> getAddresses() {
		if(addresses == null){
			addresses = new ArrayList<PartnerAddressRecord>();
		}
		return addresses;
	}

	public void setAddresses(List<PartnerAddressRecord> addresses) {
		this.addresses = addresses;
	}

	public List<PartnerContactRecord> getContacts() {
		if(contacts == null){
			contacts = new ArrayList<PartnerContactRecord>();
		}
		return contacts;
	}

	public void setContacts(List<PartnerContactRecord> contacts) {
		this.contacts = contacts;
	}


}
