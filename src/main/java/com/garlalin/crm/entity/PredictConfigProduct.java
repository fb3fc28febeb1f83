/*
 * Holds one product under a configuration, with copies of the product's name, number and sub-type,
 * an order number, a property string and the organisation id. fillInitData copies those product
 * fields and the employee's organisation in one step.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Product;

/**
 * A product that a forecast configuration covers, in its order.
 */
public class PredictConfigProduct extends BaseEntity {

	private String id;
	private String productId;
	/**
	 * Boxed Double; fillInitData sets neither this nor property nor configId, so they keep their
	 * earlier values unless a caller sets them.
	 */
	private Double orderNum;
	private String property;
	private String configId;
	private String productName;
	private String productNo;
	private String orgId;
	private String productType;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public Double getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(Double orderNum) {
		this.orderNum = orderNum;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public String getConfigId() {
		return configId;
	}

	public void setConfigId(String configId) {
		this.configId = configId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductNo() {
		return productNo;
	}

	public void setProductNo(String productNo) {
		this.productNo = productNo;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getProductType() {
		return productType;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}

	/**
	 * Stamps a new row for the given product of the employee's organisation.
	 */
	public void fillInitData(Product product, Employee em) {
		// Runs the inherited fillInitData first, so the product fields set after it take
		// precedence over anything it sets.
		fillInitData(em);
		productId = product.getId();
		productName = product.getName();
		productNo = product.getNo();
		productType = product.getSubType();
		// A null current partner on em makes this line throw NullPointerException.
		orgId = em.getCurrentPartner().getOrganizationid();
	}
}
