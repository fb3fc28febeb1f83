package com.garlalin.crm.check;

import com.garlalin.crm.base.BaseCondition;

import java.util.Date;

/**
 * Condition of the stock check (check vouch) lists: the partner, the check number, its flag,
 * the product and the dates between which it was made.
 */
public class CheckVouchCondition extends BaseCondition {

	/**
	 * Always replaced in CheckVouchController.findCheckVouchs with the current partner's id, so a
	 * value from the request has no effect.
	 */
	private String partnerId;
	private String checkvouchId;
	/**
	 * Values set by CheckVouchController: "1" saved, "2" first snapshot, "3" second snapshot, "4"
	 * confirmed, "9" closed.
	 */
	private String checkvouchFlag;
	private String productNo;
	Date startDate;
	Date endDate;

	public String getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public String getCheckvouchId() {
		return checkvouchId;
	}

	public void setCheckvouchId(String checkvouchId) {
		this.checkvouchId = checkvouchId;
	}

	public String getCheckvouchFlag() {
		return checkvouchFlag;
	}

	public void setCheckvouchFlag(String checkvouchFlag) {
		this.checkvouchFlag = checkvouchFlag;
	}

	public String getProductNo() {
		return productNo;
	}

	public void setProductNo(String productNo) {
		this.productNo = productNo;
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
}
