/*
 * Carries the core product data for the view layer with plain getters and setters: codes, spec,
 * price, minimum pack size, order product type, flags and audit stamps. Three name getters resolve
 * type, subType and unitCode through Cache.getItemName with fixed category keys, and read each
 * code through its getter at call time. Compared with Product, it has no brand, barcode, stock,
 * status or external-code fields. Its toString prints the same nine-field subset.
 */
package com.garlalin.crm.view;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.PartnerProduct;
import com.garlalin.crm.entity.PartnerProductREL;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class ProductAll {

	private String id;
	private String name;
	private String no;// 编码
	private String orgId;

	private String easNo; // EAS系统编码
	private String unitCode; // 主单位 cache
	private String spec; // 规格
	private String category;
	private String type; // 产品种类 cache
	private String subType; // 产品子类 cache
	private String catena;
	/**
	 * The Date getters return the stored instance, so a caller that mutates it also changes this
	 * object.
	 */
	private Date createDt;
	private String creatorId;
	private Date lastUpdateDt;
	private String lastUpdatorId;
	private String recommendFlag;
	/**
	 * Boxed, so null means unset; unboxing a null into a double throws NullPointerException.
	 */
	private Double price;
	/**
	 * Boxed like price and null until set.
	 */
	private Double minUnit; // 最小包装数

	// 产品类别
	private String orderProdType;

	private String valuationFlag;
	private String highlightFlag;

	public String getValuationFlag() {
		return valuationFlag;
	}

	public void setValuationFlag(String valuationFlag) {
		this.valuationFlag = valuationFlag;
	}

	public String getHighlightFlag() {
		return highlightFlag;
	}

	public void setHighlightFlag(String highlightFlag) {
		this.highlightFlag = highlightFlag;
	}

	public Double getMinUnit() {
		return minUnit;
	}

	public void setMinUnit(Double minUnit) {
		this.minUnit = minUnit;
	}

	public String getSubType() {
		return subType;
	}

	public String getOrderProdType() {
		return orderProdType;
	}

	public void setOrderProdType(String orderProdType) {
		this.orderProdType = orderProdType;
	}

	public Set<PartnerProductREL> getPpREL() {
		return new HashSet();
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

	/**
	 * Looks up getType() under TCBJ_PRODUCT_TYPE on every call; a later setType changes the next
	 * result because no name is kept.
	 */
	public String getTypeName() {
		return Cache.getItemName("TCBJ_PRODUCT_TYPE", getType());
	}

	/**
	 * Same pattern as getTypeName, using subType and the TCBJ_PRODUCT_SUB_TYPE key.
	 */
	public String getSubTypeName() {
		return Cache.getItemName("TCBJ_PRODUCT_SUB_TYPE", getSubType());
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public String getRecommendFlag() {
		return recommendFlag;
	}

	public void setRecommendFlag(String recommendFlag) {
		this.recommendFlag = recommendFlag;
	}

	public Set<ProductAttachment> getPl() {
		return new HashSet();
	}

	public Set<PartnerProduct> getDb() {
		return new HashSet();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getOrgName() {
		return null;
	}

	public String getEasNo() {
		return easNo;
	}

	public void setEasNo(String easNo) {
		this.easNo = easNo;
	}

	public String getUnitCode() {
		return unitCode;
	}

	/**
	 * Resolves unitCode against TCBJ_UNIT_TYPE at call time.
	 */
	public String getUnitName() {
		return Cache.getItemName("TCBJ_UNIT_TYPE", getUnitCode());
	}

	public void setUnitCode(String unitCode) {
		this.unitCode = unitCode;
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCatena() {
		return catena;
	}

	public void setCatena(String catena) {
		this.catena = catena;
	}

	public Date getCreateDt() {
		return createDt;
	}

	public void setCreateDt(Date createDt) {
		this.createDt = createDt;
	}

	public String getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	public Date getLastUpdateDt() {
		return lastUpdateDt;
	}

	public void setLastUpdateDt(Date lastUpdateDt) {
		this.lastUpdateDt = lastUpdateDt;
	}

	public String getLastUpdatorId() {
		return lastUpdatorId;
	}

	public void setLastUpdatorId(String lastUpdatorId) {
		this.lastUpdatorId = lastUpdatorId;
	}

	public String getSpec() {
		return spec;
	}

	@Override
	public String toString() {
		// Prints id, name, no, price, recommendFlag, spec, subType, type and unitCode only,
		// writing any null field as "null".
		return new StringBuilder("Product [ id=").append(id).append(", name=")
				.append(name).append(", no=").append(no).append(", price=")
				.append(price).append(", recommendFlag=").append(recommendFlag)
				.append(", spec=").append(spec).append(", subType=")
				.append(subType).append(", type=").append(type)
				.append(", unitCode=").append(unitCode).append("]").toString();
	}

}
