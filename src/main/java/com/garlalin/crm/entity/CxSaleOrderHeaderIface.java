/*
 * Holds one sales order header as it moves from a scan order into other systems. It carries
 * customer and contact data, the order itself and its contract totals. For each of CRM, EAS and
 * SFA it keeps an order id, an order number and a processing message, and it keeps processing
 * messages for the scan side and OA as well. Every accessor stores or returns the value exactly as
 * given, with no checks, defaults or derived values, so callers alone decide what state a header
 * is in.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.io.Serializable;
import java.util.Date;

/**
 * A sales order header of the scan order interface, with the state of its passage through CRM, EAS, OA and SFA.
 */
public class CxSaleOrderHeaderIface extends BaseEntity implements Serializable {

	/**
	 * Fixed at 1 so serialized headers stay readable after compatible edits; changing it makes
	 * earlier serialized forms fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Row key of this header, kept apart from scanOrderId and the per-system order ids, which
	 * refer to records in other systems.
	 */
	private String id;
	private String contactTelphone;
	private String customerAddress;
	private String customerContact;
	private String customerNumber;
	/**
	 * A flag kept as text rather than boolean, so checks must compare strings with equals; null is
	 * a possible value besides whatever flag strings callers store.
	 */
	private String isAutoTrxPrc;
	private String masterOuId;
	private String orderContact;
	/**
	 * The getter returns the stored Date object itself, not a copy, so changing the returned date
	 * changes this header.
	 */
	private Date orderDate;
	private String orderMemo;
	private String orderTelphone;
	private String orgId;
	/**
	 * The scan order is identified by this id and number pair; the two are set separately and
	 * nothing here keeps them in step.
	 */
	private String scanOrderId;
	private String scanOrderNumber;
	private String contractNumber;
	/**
	 * Boxed Double, so an absent total is null and unboxing it, as in a + b, throws
	 * NullPointerException; binary doubles also do not add exactly, for example 0.1 + 0.2 gives
	 * 0.30000000000000004.
	 */
	private Double contractReturnTotalAmount;
	private Double contractSaleTotalAmount;
	/**
	 * CRM, EAS and SFA each get an id, a number and a message field, while OA has only a message
	 * field and the scan side has scanProcessMsg next to the scan order pair.
	 */
	private String crmOrderId;
	private String crmOrderNumber;
	private String crmProcessMsg;
	private String easOrderId;
	private String easOrderNumber;
	private String easProcessMsg;
	private String oaProcessMsg;
	/**
	 * Nullable like the totals; its scale is not fixed here, so read it the way the code that
	 * stores it writes it.
	 */
	private Double overPricePer;
	private String scanProcessMsg;
	private String sfaOrderId;
	private String sfaOrderNumber;
	private String sfaProcessMsg;
	/**
	 * Free text, not an enum: the setters accept any string, so a misspelled system name is stored
	 * as it is.
	 */
	private String sourceSystem;
	private String targetSystem;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContactTelphone() {
		return contactTelphone;
	}

	public void setContactTelphone(String contactTelphone) {
		this.contactTelphone = contactTelphone;
	}

	public String getCustomerAddress() {
		return customerAddress;
	}

	public void setCustomerAddress(String customerAddress) {
		this.customerAddress = customerAddress;
	}

	public String getCustomerContact() {
		return customerContact;
	}

	public void setCustomerContact(String customerContact) {
		this.customerContact = customerContact;
	}

	public String getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(String customerNumber) {
		this.customerNumber = customerNumber;
	}

	public String getIsAutoTrxPrc() {
		return isAutoTrxPrc;
	}

	public void setIsAutoTrxPrc(String isAutoTrxPrc) {
		this.isAutoTrxPrc = isAutoTrxPrc;
	}

	public String getMasterOuId() {
		return masterOuId;
	}

	public void setMasterOuId(String masterOuId) {
		this.masterOuId = masterOuId;
	}

	public String getOrderContact() {
		return orderContact;
	}

	public void setOrderContact(String orderContact) {
		this.orderContact = orderContact;
	}

	public Date getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(Date orderDate) {
		this.orderDate = orderDate;
	}

	public String getOrderMemo() {
		return orderMemo;
	}

	public void setOrderMemo(String orderMemo) {
		this.orderMemo = orderMemo;
	}

	public String getOrderTelphone() {
		return orderTelphone;
	}

	public void setOrderTelphone(String orderTelphone) {
		this.orderTelphone = orderTelphone;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getScanOrderId() {
		return scanOrderId;
	}

	public void setScanOrderId(String scanOrderId) {
		this.scanOrderId = scanOrderId;
	}

	public String getScanOrderNumber() {
		return scanOrderNumber;
	}

	public void setScanOrderNumber(String scanOrderNumber) {
		this.scanOrderNumber = scanOrderNumber;
	}

	public String getContractNumber() {
		return contractNumber;
	}

	public void setContractNumber(String contractNumber) {
		this.contractNumber = contractNumber;
	}

	public Double getContractReturnTotalAmount() {
		return contractReturnTotalAmount;
	}

	public void setContractReturnTotalAmount(Double contractReturnTotalAmount) {
		this.contractReturnTotalAmount = contractReturnTotalAmount;
	}

	public Double getContractSaleTotalAmount() {
		return contractSaleTotalAmount;
	}

	public void setContractSaleTotalAmount(Double contractSaleTotalAmount) {
		this.contractSaleTotalAmount = contractSaleTotalAmount;
	}

	public String getCrmOrderId() {
		return crmOrderId;
	}

	public void setCrmOrderId(String crmOrderId) {
		this.crmOrderId = crmOrderId;
	}

	public String getCrmOrderNumber() {
		return crmOrderNumber;
	}

	public void setCrmOrderNumber(String crmOrderNumber) {
		this.crmOrderNumber = crmOrderNumber;
	}

	public String getCrmProcessMsg() {
		return crmProcessMsg;
	}

	public void setCrmProcessMsg(String crmProcessMsg) {
		this.crmProcessMsg = crmProcessMsg;
	}

	public String getEasOrderId() {
		return easOrderId;
	}

	public void setEasOrderId(String easOrderId) {
		this.easOrderId = easOrderId;
	}

	public String getEasOrderNumber() {
		return easOrderNumber;
	}

	public void setEasOrderNumber(String easOrderNumber) {
		this.easOrderNumber = easOrderNumber;
	}

	public String getEasProcessMsg() {
		return easProcessMsg;
	}

	public void setEasProcessMsg(String easProcessMsg) {
		this.easProcessMsg = easProcessMsg;
	}

	public String getOaProcessMsg() {
		return oaProcessMsg;
	}

	public void setOaProcessMsg(String oaProcessMsg) {
		this.oaProcessMsg = oaProcessMsg;
	}

	public Double getOverPricePer() {
		return overPricePer;
	}

	public void setOverPricePer(Double overPricePer) {
		this.overPricePer = overPricePer;
	}

	public String getScanProcessMsg() {
		return scanProcessMsg;
	}

	public void setScanProcessMsg(String scanProcessMsg) {
		this.scanProcessMsg = scanProcessMsg;
	}

	public String getSfaOrderId() {
		return sfaOrderId;
	}

	public void setSfaOrderId(String sfaOrderId) {
		this.sfaOrderId = sfaOrderId;
	}

	public String getSfaOrderNumber() {
		return sfaOrderNumber;
	}

	public void setSfaOrderNumber(String sfaOrderNumber) {
		this.sfaOrderNumber = sfaOrderNumber;
	}

	public String getSfaProcessMsg() {
		return sfaProcessMsg;
	}

	public void setSfaProcessMsg(String sfaProcessMsg) {
		this.sfaProcessMsg = sfaProcessMsg;
	}

	public String getSourceSystem() {
		return sourceSystem;
	}

	public void setSourceSystem(String sourceSystem) {
		this.sourceSystem = sourceSystem;
	}

	public String getTargetSystem() {
		return targetSystem;
	}

	public void setTargetSystem(String targetSystem) {
		this.targetSystem = targetSystem;
	}
}
