/*
 * Holds one detail row of a price adjustment: a quantity band from numberFrom to numberTo, a
 * product, adjustment and coefficient type codes, a validity window, and price, discount and
 * mark-up figures. PriceAdjust carries a list of these rows. Besides plain getters and setters,
 * several getters compute a display name on every call instead of returning a stored field. The
 * two type names come from Cache.getItemName, and the currency, applicant and product names come
 * from other Cache lookups keyed by the stored codes or ids. Jackson serializes public getters, so
 * those computed names also appear in the JSON output.
 */
package com.garlalin.crm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.base.BaseEntity;
import com.garlalin.crm.tool.FM;
import com.garlalin.crm.tool.InputType;
import com.garlalin.spring.serializer.CustomDateSerializer;

import java.util.Date;

import javax.validation.constraints.NotNull;

/**
 * Unknown properties are skipped on deserialization. JSON that echoes computed names such as
 * adjustTypeName, which have no setter, therefore still binds instead of failing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PrAdjdetail extends BaseEntity {
	
	
	@FM(name = "主键",hidden = true)
	private String id;
	
	private String applyerId;                 	//申请人
	
	private String applyerName;                 	//申请人名称
	
	private String applyerCode;
	
	
	private String adjustMode;                 	//调整方式
	
	private String coefficient;                	//系数
	
	private String currency;					//币种
	
	/**
	 * Both band limits are required and fail bean validation when null. Nothing in this class
	 * checks that numberFrom is not above numberTo.
	 */
	@FM(name = "数量从",required=true)
	@NotNull(message="数量从不能为空")
	private Long numberFrom;					//数量从
	
	@FM(name = "数量至",required=true)
	@NotNull(message="数量至不能为空")
	private Long numberTo;						//数量至
	
	@FM(name = "产品" ,type=InputType.select,required=true)
	@NotNull(message="数量至不能为空")
	private String productId;					//产品ID

	
	private String productName;					//产品名称
	
	private String productCode;
	
	@FM(name = "调整量",hidden = true)
	private String adjustmentId;				//调整量ID
	
	/**
	 * getAdjustTypeName passes this same selectCode key to Cache.getItemName, so a change to the
	 * code list must be made in both places.
	 */
	@FM(name = "调整类型",type=InputType.select,required=true,selectCode="TCBJ_MODIFY_TYPE")
	@NotNull(message="调整类型不能为空")
	private String adjustType;					//调整类型
	
	/**
	 * As with adjustType, the TCBJ_COEFFICIENT_TYPE key here must match the one used in
	 * getCoefficientTypeName.
	 */
	@FM(name = "系数类型",type=InputType.select,required=true,selectCode="TCBJ_COEFFICIENT_TYPE")
	@NotNull(message="调系数类型不能为空")
	private String coefficientType;				//系数类型
	
	@FM(name = "有效结束日期" ,type=InputType.date)
	private Date endDate;						//有效结束日期
		
	@FM(name = "有效开始日期",type=InputType.date,required=true)
	@NotNull(message="有效开始日期不能为空")
	private Date startDate;						//有效开始日期
	
	private String remark;						//备注
	
	private Double price;                 //价格
	
	private Double disCount;                 //折扣
	
	private Double markUp;                 //加价
	
	
	public String getApplyerCode() {
		return applyerCode;
	}

	public void setApplyerCode(String applyerCode) {
		this.applyerCode = applyerCode;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public void setApplyerName(String applyerName) {
		this.applyerName = applyerName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public Double getPrice() {
		return price;
	}
	
	public void setPrice(Double price) {
		this.price = price;
	}
	public Double getDisCount() {
		return disCount;
	}
	public void setDisCount(Double disCount) {
		this.disCount = disCount;
	}
	public Double getMarkUp() {
		return markUp;
	}
	public void setMarkUp(Double markUp) {
		this.markUp = markUp;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getAdjustmentId() {
		return adjustmentId;
	}
	public void setAdjustmentId(String adjustmentId) {
		this.adjustmentId = adjustmentId;
	}
	public String getAdjustMode() {
		return adjustMode;
	}
	public void setAdjustMode(String adjustMode) {
		this.adjustMode = adjustMode;
	}
	public String getAdjustType() {
		return adjustType;
	}
	/**
	 * Looked up on every call from the current adjustType and never stored, so it follows
	 * setAdjustType immediately.
	 */
	public String getAdjustTypeName() {
		return Cache.getItemName("TCBJ_MODIFY_TYPE", getAdjustType());
	}
	public void setAdjustType(String adjustType) {
		this.adjustType = adjustType;
	}
	public String getCoefficient() {
		return coefficient;
	}
	public void setCoefficient(String coefficient) {
		this.coefficient = coefficient;
	}
	public String getCoefficientType() {
		return coefficientType;
	}
	public void setCoefficientType(String coefficientType) {
		this.coefficientType = coefficientType;
	}
	public String getCoefficientTypeName() {
		return Cache.getItemName("TCBJ_COEFFICIENT_TYPE", getCoefficientType());
	}
	public String getCurrency() {
		return currency;
	}
	/**
	 * Resolved from the stored currency code through Cache.getCurrencyTypeName on each call.
	 */
	public String getCurrencyName() {
		return Cache.getCurrencyTypeName(getCurrency());
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	
	
	public String getApplyerId() {
		return applyerId;
	}

	/**
	 * Resolved through Cache.getApplyerName from applyerId on each call.
	 */
	public String getApplyerName() {
		return Cache.getApplyerName(getApplyerId());
	}

	public void setApplyerId(String applyerId) {
		this.applyerId = applyerId;
	}

	/**
	 * Only the two date getters use CustomDateSerializer, so it shapes outgoing JSON. Incoming
	 * dates go through the setters with Jackson's default date handling.
	 */
	@JsonSerialize(using = CustomDateSerializer.class)
	public Date getEndDate() {
		return endDate;
	}
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
	public Long getNumberFrom() {
		return numberFrom;
	}
	public void setNumberFrom(Long numberFrom) {
		this.numberFrom = numberFrom;
	}
	public Long getNumberTo() {
		return numberTo;
	}
	public void setNumberTo(Long numberTo) {
		this.numberTo = numberTo;
	}
	public String getProductId() {
		return productId;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
	/**
	 * Resolved from productId through Cache.getProductName on each call, so it reflects the
	 * current productId.
	 */
	public String getProductName() {
		return Cache.getProductName(getProductId());
	}
	
	@JsonSerialize(using = CustomDateSerializer.class)
	public Date getStartDate() {
		return startDate;
	}
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

}
