package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.io.Serializable;
import java.util.Date;

public class PassProduct extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String batchNo;
	private String batchNum;
	private String giveDate;
	private Double minUnit;
	private Double money;
	private String name;
	private String no;
	private String orderApplyId;
	private Double price;
	private String productId;
	private Double quantity;
	private String spec;
	private String type;
	private String unitCode;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setBatchNo(String batchNo) {
		this.batchNo = batchNo;
	}

	public void setBatchNum(String batchNum) {
		this.batchNum = batchNum;
	}

	public void setGiveDate(String giveDate) {
		this.giveDate = giveDate;
	}

	public void setMinUnit(Double minUnit) {
		this.minUnit = minUnit;
	}

	public void setMoney(Double money) {
		this.money = money;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public void setOrderApplyId(String orderApplyId) {
		this.orderApplyId = orderApplyId;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setQuantity(Double quantity) {
		this.quantity = quantity;
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUnitCode(String unitCode) {
		this.unitCode = unitCode;
	}
}
