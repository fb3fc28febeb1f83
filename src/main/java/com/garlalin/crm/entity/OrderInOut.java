/*
 * Describes one stock transfer tied to an order: the repository it leaves and the one it enters,
 * who handled each side and when, its number and state, and its lines. It is a serializable bean
 * on BaseEntity, and nothing ties the out side fields to the in side fields, so either side can be
 * null while the other is set.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A stock transfer between repositories, with its lines.
 */
public class OrderInOut extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String orderId;
	/**
	 * The setter keeps the given list itself, not a copy, so later changes to that list show
	 * through getOrderInOutItems; null is stored as is.
	 */
	private List<OrderInOutItem> orderInOutItems;
	private String no;
	/**
	 * A free String; this class defines no allowed states.
	 */
	private String state;
	/**
	 * outDt and outOperateDt are separate dates, as are inDt and inOperateDt below; nothing here
	 * orders or compares them.
	 */
	private Date outDt;
	private String outerId;
	private Date outOperateDt;
	private String outRepositoryId;
	private String inerId;
	private Date inOperateDt;
	private Date inDt;
	private String inRepositoryId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public List<OrderInOutItem> getOrderInOutItems() {
		return orderInOutItems;
	}

	public void setOrderInOutItems(List<OrderInOutItem> orderInOutItems) {
		this.orderInOutItems = orderInOutItems;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public Date getOutDt() {
		return outDt;
	}

	public void setOutDt(Date outDt) {
		this.outDt = outDt;
	}

	public String getOuterId() {
		return outerId;
	}

	public void setOuterId(String outerId) {
		this.outerId = outerId;
	}

	public Date getOutOperateDt() {
		return outOperateDt;
	}

	public void setOutOperateDt(Date outOperateDt) {
		this.outOperateDt = outOperateDt;
	}

	public String getOutRepositoryId() {
		return outRepositoryId;
	}

	public void setOutRepositoryId(String outRepositoryId) {
		this.outRepositoryId = outRepositoryId;
	}

	public String getInerId() {
		return inerId;
	}

	public void setInerId(String inerId) {
		this.inerId = inerId;
	}

	public Date getInOperateDt() {
		return inOperateDt;
	}

	public void setInOperateDt(Date inOperateDt) {
		this.inOperateDt = inOperateDt;
	}

	public Date getInDt() {
		return inDt;
	}

	public void setInDt(Date inDt) {
		this.inDt = inDt;
	}

	public String getInRepositoryId() {
		return inRepositoryId;
	}

	public void setInRepositoryId(String inRepositoryId) {
		this.inRepositoryId = inRepositoryId;
	}
}
