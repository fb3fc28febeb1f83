package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.io.Serializable;
import java.util.Date;

public class CustomerOperator extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String customerId;
	private String customerName;
	private String optContent;
	private Date optDate;
	private String optType;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public void setOptContent(String optContent) {
		this.optContent = optContent;
	}

	public void setOptDate(Date optDate) {
		this.optDate = optDate;
	}

	public void setOptType(String optType) {
		this.optType = optType;
	}
}
