/*
 * Holds the filter values for shipment and receipt searches: partner names, order number, an
 * inclusive date range, an ESB bill id, and an ESB batch number and material number. Each value is
 * set and read through a plain accessor. It extends BaseCondition, which supplies the state list
 * and the page number that OrderInOutService also reads.
 */
package com.garlalin.crm.orderinout;

import com.garlalin.crm.base.BaseCondition;

import java.util.Date;

public class OrderInOutCondition extends BaseCondition{

	private String esbId;
	private String partnerId;
	private String no;
	/**
	 * Lower bound on the order date, applied as dt >= value locally and as a day-level text
	 * comparison in the ESB filter; null leaves that side of the range open.
	 */
	private Date orderDtS;
	/**
	 * Upper bound on the order date, inclusive; null leaves the range open above.
	 */
	private Date orderDtE;
	private String sendPartnerName;
	private String receivePartnerName;
	
	//ESB批次号
	private String batchNum;
	
	//ESB物料编号
	private String pNo;

	public String getBatchNum() {
		return batchNum;
	}

	public void setBatchNum(String batchNum) {
		this.batchNum = batchNum;
	}

	public String getpNo() {
		return pNo;
	}

	public void setpNo(String pNo) {
		this.pNo = pNo;
	}

	public String getEsbId() {
		return esbId;
	}

	public void setEsbId(String esbId) {
		this.esbId = esbId;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public Date getOrderDtS() {
		return orderDtS;
	}

	public void setOrderDtS(Date orderDtS) {
		this.orderDtS = orderDtS;
	}

	public Date getOrderDtE() {
		return orderDtE;
	}

	public void setOrderDtE(Date orderDtE) {
		this.orderDtE = orderDtE;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public String getSendPartnerName() {
		return sendPartnerName;
	}

	public void setSendPartnerName(String sendPartnerName) {
		this.sendPartnerName = sendPartnerName;
	}

	public String getReceivePartnerName() {
		return receivePartnerName;
	}

	public void setReceivePartnerName(String receivePartnerName) {
		this.receivePartnerName = receivePartnerName;
	}
	
	
}
