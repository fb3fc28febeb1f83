/*
 * Carries the filters of a daily scan order search as five nullable Strings with getters and
 * setters and no logic of its own.
 */
package com.garlalin.crm.everydayManage;

/**
 * Query of the daily scan orders.
 */
public class everydayManageCondition {

	private String crmIfaceFlag;
	/**
	 * The fields come in id and number pairs, one pair for crm orders and one for scan orders, and
	 * each is set on its own.
	 */
	private String crmOrderId;
	private String crmOrderNumber;
	private String scanOrderId;
	private String scanOrderNumber;

	public String getCrmIfaceFlag() {
		return crmIfaceFlag;
	}

	public void setCrmIfaceFlag(String crmIfaceFlag) {
		this.crmIfaceFlag = crmIfaceFlag;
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
}
