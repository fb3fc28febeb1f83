package com.garlalin.crm.orderinout;

import com.garlalin.crm.base.BaseCondition;

import java.util.Date;

/**
 * Filter bound from request parameters by the order in/out list pages. state and states come from
 * BaseCondition. The controller fills states from state before querying, so a caller setting
 * states directly adds to those values.
 */
public class OrderInOutCondition extends BaseCondition {
	
	private String partnerId;
	
	private String no;

	private Date orderDtS;

	private Date orderDtE;
	
	private String sendPartnerName;
	
	private String receivePartnerName;

	/**
	 * @return the no
	 */
	public String getNo() {
		return no;
	}

	/**
	 * @param no
	 *            the no to set
	 */
	public void setNo(String no) {
		this.no = no;
	}

	/**
	 * @return the orderDtS
	 */
	public Date getOrderDtS() {
		return orderDtS;
	}

	/**
	 * @param orderDtS
	 *            the orderDtS to set
	 */
	public void setOrderDtS(Date orderDtS) {
		this.orderDtS = orderDtS;
	}

	/**
	 * @return the orderDtE
	 */
	public Date getOrderDtE() {
		return orderDtE;
	}

	/**
	 * @param orderDtE
	 *            the orderDtE to set
	 */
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
