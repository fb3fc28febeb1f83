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
	private List<OrderInOutItem> orderInOutItems;
	private String no;
	private String state;
	private Date outDt;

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
}
