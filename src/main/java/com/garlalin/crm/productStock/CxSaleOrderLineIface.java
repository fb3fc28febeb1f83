/*
 * Serializable data holder for one sales order line. It carries the identifiers that tie the line
 * to EAS, CRM and scan orders, together with item, quantity, warehouse, price, batch and audit
 * fields. The fields are public and also have plain getters and setters, so callers can use either
 * way with the same result. Quantities, prices and lastUpdateDate are held as text, while
 * reartedDate is a Date.
 */
package com.garlalin.crm.productStock;

import java.io.Serializable;
import java.util.Date;

public class CxSaleOrderLineIface implements Serializable{

	/**
	 * The id is fixed at 1L, so Java serialization does not derive it from the class shape. Adding
	 * or removing fields therefore does not by itself make earlier serialized instances
	 * unreadable.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * These four fields hold identifiers of the same line in different systems: the EAS order and
	 * line, the CRM order, and the scan order line.
	 */
	public String easOrderId;
	public String easOrderLineId;
	public String crmOrderId;
	public String scanOrderLineId;
	public String itemNumber;
	public String itemuUom;
	/**
	 * The quantity and price fields are Strings, and nothing in this class parses or validates
	 * them as numbers.
	 */
	public String orderQuantity;
	public String shipSubinv;
	public String scanOrderId;
	public String shipQuantity;
	public String salePrice;
	public String saleUnitPrice;
	public String createdByName;
	/**
	 * reartedDate is a Date while lastUpdateDate is a String, so the two timestamps need different
	 * handling when they are compared or formatted.
	 */
	public Date  reartedDate;
	public String lastUpdateByName;
	public String batchNum;
	public String lastUpdateDate;


 
	/**
	 * The accessors read and write the public fields directly, without copying, converting or
	 * checking for null.
	 */
	public String getEasOrderId() {
		return easOrderId;
	}
	public void setEasOrderId(String easOrderId) {
		this.easOrderId = easOrderId;
	}
	public String getEasOrderLineId() {
		return easOrderLineId;
	}
	public void setEasOrderLineId(String easOrderLineId) {
		this.easOrderLineId = easOrderLineId;
	}
	public String getCrmOrderId() {
		return crmOrderId;
	}
	public void setCrmOrderId(String crmOrderId) {
		this.crmOrderId = crmOrderId;
	}
	public String getScanOrderLineId() {
		return scanOrderLineId;
	}
	public void setScanOrderLineId(String scanOrderLineId) {
		this.scanOrderLineId = scanOrderLineId;
	}
	public String getItemNumber() {
		return itemNumber;
	}
	public void setItemNumber(String itemNumber) {
		this.itemNumber = itemNumber;
	}
	public String getItemuUom() {
		return itemuUom;
	}
	public void setItemuUom(String itemuUom) {
		this.itemuUom = itemuUom;
	}
	public String getOrderQuantity() {
		return orderQuantity;
	}
	public void setOrderQuantity(String orderQuantity) {
		this.orderQuantity = orderQuantity;
	}
	public String getShipSubinv() {
		return shipSubinv;
	}
	public void setShipSubinv(String shipSubinv) {
		this.shipSubinv = shipSubinv;
	}
	public String getScanOrderId() {
		return scanOrderId;
	}
	public void setScanOrderId(String scanOrderId) {
		this.scanOrderId = scanOrderId;
	}
	public String getShipQuantity() {
		return shipQuantity;
	}
	public void setShipQuantity(String shipQuantity) {
		this.shipQuantity = shipQuantity;
	}
	public String getSaleUnitPrice() {
		return saleUnitPrice;
	}
	public void setSaleUnitPrice(String saleUnitPrice) {
		this.saleUnitPrice = saleUnitPrice;
	}
	public String getCreatedByName() {
		return createdByName;
	}
	public void setCreatedByName(String createdByName) {
		this.createdByName = createdByName;
	}
	public String getLastUpdateByName() {
		return lastUpdateByName;
	}
	public void setLastUpdateByName(String lastUpdateByName) {
		this.lastUpdateByName = lastUpdateByName;
	}
	public String getBatchNum() {
		return batchNum;
	}
	public void setBatchNum(String batchNum) {
		this.batchNum = batchNum;
	}
	public String getSalePrice() {
		return salePrice;
	}
	public void setSalePrice(String salePrice) {
		this.salePrice = salePrice;
	}
	
	/**
	 * The getter and setter for the Date field pass the same Date object through, so changes made
	 * to it by a caller are visible here.
	 */
	public Date getReartedDate() {
		return reartedDate;
	}
	public void setReartedDate(Date reartedDate) {
		this.reartedDate = reartedDate;
	}
	public String getLastUpdateDate() {
		return lastUpdateDate;
	}
	public void setLastUpdateDate(String lastUpdateDate) {
		this.lastUpdateDate = lastUpdateDate;
	}
	
	
	
}
