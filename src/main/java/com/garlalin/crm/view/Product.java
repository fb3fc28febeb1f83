/*
 * Carries one product's data for the view layer, each with a plain getter and setter: codes, spec,
 * price, pack size, flags, audit stamps, brand, barcode, stock and status. Six name getters each
 * pass a fixed category key to Cache.getItemName together with the matching code, which they read
 * through its getter. A name therefore follows whichever code is set at the time of the call.
 * toString prints a fixed subset of the fields.
 */
package com.garlalin.crm.view;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.PartnerProduct;
import com.garlalin.crm.entity.PartnerProductREL;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class Product {

	private String id;
	private String name;
	private String no;// 编码
	private String orgId;

	private String easNo; // EAS系统编码
	/**
	 * Code behind getUnitName, looked up under the TCBJ_UNIT_TYPE key.
	 */
	private String unitCode; // 主单位
	private String spec; // 规格
	private String category;
	/**
	 * Looked up under TCBJ_PRODUCT_TYPE by getTypeName.
	 */
	private String type; // 产品种类 cache
	/**
	 * Looked up under TCBJ_PRODUCT_SUB_TYPE by getSubTypeName.
	 */
	private String subType; // 产品子类 cache
	private String catena;
	/**
	 * Dates are mutable, and the getters return the stored instance itself, so changing a returned
	 * Date changes this product too.
	 */
	private Date createDt;
	private String creatorId;
	private Date lastUpdateDt;
	private String lastUpdatorId;
	private String recommendFlag;
	/**
	 * Boxed, so null means unset; unboxing a null price into a double throws NullPointerException.
	 */
	private Double price;
	/**
	 * Also boxed and null until set, so unboxing it has the same risk as price.
	 */
	private Double minUnit; // 最小包装数

	// 产品类别
	private String orderProdType;

	private String valuationFlag;
	private String highlightFlag;

	// 渠道
	private Set<PartnerProduct> db;

	// 关系
	private Set<PartnerProductREL> ppREL;

	private Set<ProductAttachment> pl;
	private String batchNo;
	/**
	 * Code behind getBrandName, looked up under TCBJ_PRODUCT_BRAND.
	 */
	private String brand;
	private String barCode;
	/**
	 * Code behind getUseTypeName, looked up under TCBJ_PRODUCT_USE_TYPE.
	 */
	private String useType;
	private String stockFlag;
	/**
	 * Held as text; the setter stores any string without a numeric check.
	 */
	private String remainQuantity;
	/**
	 * Code behind getStatusName, looked up under TCBJ_STORE_RULE_STATUS.
	 */
	private String status;
	private String extCode; // 外围系统产品编号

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

	public void setPpREL(Set<PartnerProductREL> ppREL) {
		this.ppREL = ppREL;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

	/**
	 * Goes through getType rather than the field, so a subclass that overrides getType also
	 * changes the name looked up here.
	 */
	public String getTypeName() {
		return Cache.getItemName("TCBJ_PRODUCT_TYPE", getType());
	}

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

	public void setPl(Set<ProductAttachment> pl) {
		this.pl = pl;
	}

	public Set<PartnerProduct> getDb() {
		return new HashSet();
	}

	public void setDb(Set<PartnerProduct> db) {
		this.db = db;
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
	 * Resolves unitCode against the TCBJ_UNIT_TYPE category; nothing is stored, so the result
	 * follows whatever code was last set.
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
		// Prints nine fields in a fixed order and skips the rest. StringBuilder writes null fields
		// as "null", so with id "7" and name "Tea" set and nothing else, the output starts
		// "Product [ id=7, name=Tea, no=null, price=null" and ends ", unitCode=null]".
		return new StringBuilder("Product [ id=").append(id).append(", name=")
				.append(name).append(", no=").append(no).append(", price=")
				.append(price).append(", recommendFlag=").append(recommendFlag)
				.append(", spec=").append(spec).append(", subType=")
				.append(subType).append(", type=").append(type)
				.append(", unitCode=").append(unitCode).append("]").toString();
	}

	public String getBatchNo() {
		return batchNo;
	}

	public void setBatchNo(String batchNo) {
		this.batchNo = batchNo;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getBarCode() {
		return barCode;
	}

	public void setBarCode(String barCode) {
		this.barCode = barCode;
	}

	public String getUseType() {
		return useType;
	}

	public void setUseType(String useType) {
		this.useType = useType;
	}

	public String getStockFlag() {
		return stockFlag;
	}

	public void setStockFlag(String stockFlag) {
		this.stockFlag = stockFlag;
	}

	public String getRemainQuantity() {
		return remainQuantity;
	}

	public void setRemainQuantity(String remainQuantity) {
		this.remainQuantity = remainQuantity;
	}

	public String getBrandName() {
		return Cache.getItemName("TCBJ_PRODUCT_BRAND", getBrand());
	}

	public String getUseTypeName() {
		return Cache.getItemName("TCBJ_PRODUCT_USE_TYPE", getUseType());
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Passes the current status code with the TCBJ_STORE_RULE_STATUS key, so changing status
	 * changes the name on the next call.
	 */
	public String getStatusName() {
		return Cache.getItemName("TCBJ_STORE_RULE_STATUS", getStatus());
	}

	public String getExtCode() {
		return extCode;
	}

	public void setExtCode(String extCode) {
		this.extCode = extCode;
	}
}
