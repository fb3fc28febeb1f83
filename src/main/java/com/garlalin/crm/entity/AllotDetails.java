/*
 * Holds one transfer detail line: the product and its import, cancel, transfer and actual outbound
 * quantities, tied to a transfer header by allotMainId. The @FM annotations supply form metadata
 * for each field, such as label, input type and validation rules with their matching messages.
 */
package com.garlalin.crm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garlalin.crm.entity.base.BaseEntity;
import com.garlalin.crm.tool.FM;
import com.garlalin.crm.tool.InputType;

import java.io.Serializable;

/**
 * 调拨明细
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AllotDetails extends BaseEntity implements Serializable {
	private static final long serialVersionUID = -2207421051681890308L;

	/**
	 * Hidden key field; it is also the field that carries selectProduct=true.
	 */
	@FM(name = "主键",hidden=true,selectProduct=true)
	private String id;
	
	private String allotMainId;
	
	@FM(name = "产品编号id",selectCode="",type=InputType.select,validator="required:true",validatorMsg="required:请输入调拔数量")
	private String productId;
	
	/**
	 * Quantities are whole numbers held as Long, matching the digits validator.
	 */
	@FM(name = "调入数量",validator="digits:true",validatorMsg="digits:'请输入有效数字'")
	private Long importQuantity;
	
	@FM(name = "取消数量",validator="digits:true",validatorMsg="digits:'请输入有效数字'")
	private Long cancelQuantity;
	
	/**
	 * The only quantity marked required; each validator rule is paired by its prefix with the
	 * message at the same position.
	 */
	@FM(name = "调拔数量",validator={"required:true","digits:true"},validatorMsg={"required:请输入调拔数量","digits:请输入有效数字"})
	private Long allotQuantity;
	
	@FM(name = "实际调出数量",validator="digits:true",validatorMsg="digits:'请输入有效数字'")
	private Long actualQuantity;
	
	private String state;
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAllotMainId() {
		return allotMainId;
	}

	public void setAllotMainId(String allotMainId) {
		this.allotMainId = allotMainId;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public Long getImportQuantity() {
		return importQuantity;
	}

	public void setImportQuantity(Long importQuantity) {
		this.importQuantity = importQuantity;
	}

	public Long getCancelQuantity() {
		return cancelQuantity;
	}

	public void setCancelQuantity(Long cancelQuantity) {
		this.cancelQuantity = cancelQuantity;
	}

	public Long getAllotQuantity() {
		return allotQuantity;
	}

	public void setAllotQuantity(Long allotQuantity) {
		this.allotQuantity = allotQuantity;
	}

	public Long getActualQuantity() {
		return actualQuantity;
	}

	public void setActualQuantity(Long actualQuantity) {
		this.actualQuantity = actualQuantity;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
