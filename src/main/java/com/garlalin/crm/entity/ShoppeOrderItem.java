/*
 * Holds one line of an order application, with its product, quantities, prices, money and audit
 * data, and carries the shop and contact details shown with that line. Jackson binds it from JSON;
 * any property it does not know is skipped. Product name, unit name, product type, spec and
 * product number are not read from stored fields but looked up live in the product cache by
 * productId. So these values follow the current product data and come back null when the product
 * id is unknown. Several getters fill in a default and write it back into the field, and update()
 * merges an edited copy of the line into this one and recomputes the money.
 */
package com.garlalin.crm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.base.BaseEntity;
import com.garlalin.crm.view.Product;

import java.util.Date;

import org.springframework.util.StringUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ShoppeOrderItem extends BaseEntity {

	/**
	 * 基础信息
	 */
	private String id;

	/**
	 * Id of the order application that this line belongs to.
	 */
	private String orderApplyId; // 订单申请ID

	private String unitCode; // 单位或包装

	private String productId; // 产品

	private String spec;

	private String no;

	private String type; // 行类型

	/**
	 * Stored and returned as given; nothing in this class reads it.
	 */
	private Double minUnit;

	private Double quantity; // 产品数量

	private Double money; // 订单金额

	private Double taxMoney; // 订单金额（含税）

	private Double price; // 核准价格

	/**
	 * Unit price that update() uses both as the line price and as the multiplier for the money.
	 */
	private Double basePrice;

	private String remark; // 备注

	private String priceFormula;

	private String isFree;

	// 批次
	private String batchNum;

	/**
	 * 审计字段
	 */
	private Date createDt;

	private String creatorId;

	private Date lastUpdateDt;

	private String lastUpdatorId;

	// 父订单行ID
	private String parentRowId;

	/**
	 * 转订单发货数量
	 */
	private Double actQuantity;

	/**
	 * 转存至哪里
	 */
	private String returnsStorage;

	/**
	 * 转单价取的价格表价格
	 */
	private Double actPrice;

	private String shopName;

	private String contacts;

	private String phone;

	private String address;

	private String lineNum;

	private String stockFlag;

	private String orderNo;

	private String stateName;

	private String applyerName;

	private Date orderDate;
	
	/**
	 * Kept as a String, unlike the Double quantity fields, and never derived from them here.
	 */
	private String remainQuantity;

	public String getRemainQuantity() {
		return remainQuantity;
	}

	public void setRemainQuantity(String remainQuantity) {
		this.remainQuantity = remainQuantity;
	}

	public String getStockFlag() {
		return stockFlag;
	}

	public void setStockFlag(String stockFlag) {
		this.stockFlag = stockFlag;
	}

	/**
	 * Merges the editable fields of item into this line, and keeps this line's id, orderApplyId,
	 * type, audit creation fields and any existing lineNum. The price is taken from item's
	 * basePrice, not from item's price. Both item.getQuantity() and item.getBasePrice() are
	 * unboxed for the money, so each must be non-null.
	 */
	public void update(ShoppeOrderItem item) {
		this.setLastUpdateDt(item.getLastUpdateDt());
		this.setLastUpdatorId(item.getLastUpdatorId());
		this.setNo(item.getNo());
		this.setProductId(item.getProductId());

		// 获取商品规格、单位，进行后续数据更新
		Product product = Cache.getProduct(item.getProductId());
		// If the cache has no product for the new id, unitCode and spec keep their old values.
		if(product != null) {
			this.setUnitCode(product.getUnitCode());
			this.setSpec(product.getSpec());
		}
		// name lives in BaseEntity, not in this class.
		this.setName(item.getName());
		this.setContacts(item.getContacts());
		this.setPhone(item.getPhone());
		this.setPrice(item.getBasePrice());// 单价
		this.setBasePrice(item.getBasePrice()); // 基准价格
		this.setQuantity(item.getQuantity());// 数量
		this.setActPrice(this.getPrice());// 到货价
		this.setActQuantity(this.getActQuantity());// 到货数量
		// Money is quantity times base price. For example, 3 × 12.5 gives 37.5. Tax money is left
		// as it was.
		this.setMoney(item.getQuantity() * item.getBasePrice());// 订单金额
		this.setRemark(item.getRemark());
		// item.getActPrice() falls back to item's raw price field, so when item has no arrival
		// price this copies item's price, which may be null.
		this.setActPrice(item.getActPrice());
		// item.getActQuantity() falls back to item's quantity, so the arrival quantity is never
		// left null when item has a quantity.
		this.setActQuantity(item.getActQuantity());
		this.setIsFree(item.getIsFree());
		this.setAddress(item.getAddress());
		this.setShopName(item.getShopName());
		// A line number, once set, is kept across updates. Only an unnumbered line takes the
		// number from item.
		if(this.getLineNum() == null) {
			this.setLineNum(item.getLineNum());
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOrderApplyId() {
		return orderApplyId;
	}

	public void setOrderApplyId(String orderApplyId) {
		this.orderApplyId = orderApplyId;
	}

	public String getUnitCode() {
		return unitCode;
	}

	/**
	 * Derived from the cached product, not from unitCode, and null when productId has no cached
	 * product.
	 */
	public String getUnitName() {
		Product p = Cache.getProduct(getProductId());
		if (p == null) {
			return null;
		} else {
			return p.getUnitName();
		}
	}
	
	/**
	 * Product type comes from the cached product's order product type, and is null when the
	 * product is not cached.
	 */
	public String getProductType() {
		Product p = Cache.getProduct(getProductId());
		if (p == null) {
			return null;
		} else {
			return p.getOrderProdType();
		}
	}

	public void setUnitCode(String unitCode) {
		this.unitCode = unitCode;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		Product p = Cache.getProduct(getProductId());
		if (p == null) {
			return null;
		} else {
			return p.getName();
		}
	}

	@Override
	public String getType() {
		return type;
	}

	/**
	 * Writes the same type field as setType, so either setter can fill the line type.
	 */
	public void setOrderTypeCode(String type) {
		this.type = type;
	}

	public Double getQuantity() {
		return quantity;
	}

	public void setQuantity(Double quantity) {
		this.quantity = quantity;
	}

	public Double getMoney() {
		return money;
	}

	public void setMoney(Double money) {
		this.money = money;
	}

	public Double getTaxMoney() {
		return taxMoney;
	}

	public void setTaxMoney(Double taxMoney) {
		this.taxMoney = taxMoney;
	}

	/**
	 * A null price becomes 0.0 and is stored, so after the first read the field is no longer null.
	 */
	public Double getPrice() {
		if (price == null) {
			price = 0.0;
		}
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	@Override
	public Date getCreateDt() {
		return createDt;
	}

	@Override
	public void setCreateDt(Date createDt) {
		this.createDt = createDt;
	}

	@Override
	public String getCreatorId() {
		return creatorId;
	}

	@Override
	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	@Override
	public Date getLastUpdateDt() {
		return lastUpdateDt;
	}

	@Override
	public void setLastUpdateDt(Date lastUpdateDt) {
		this.lastUpdateDt = lastUpdateDt;
	}

	@Override
	public String getLastUpdatorId() {
		return lastUpdatorId;
	}

	@Override
	public void setLastUpdatorId(String lastUpdatorId) {
		this.lastUpdatorId = lastUpdatorId;
	}

	public String getParentRowId() {
		return parentRowId;
	}

	public void setParentRowId(String parentRowId) {
		this.parentRowId = parentRowId;
	}

	/**
	 * @return the returnsStorage
	 */
	public String getReturnsStorage() {
		return returnsStorage;
	}

	/**
	 * @param returnsStorage
	 *            the returnsStorage to set
	 */
	public void setReturnsStorage(String returnsStorage) {
		this.returnsStorage = returnsStorage;
	}

	public String getPriceFormula() {
		return priceFormula;
	}

	/**
	 * Returns the raw formula unchanged, the same value as getPriceFormula.
	 */
	public String getPriceFormulaView() {
		return priceFormula;
	}

	public void setPriceFormula(String priceFormula) {
		this.priceFormula = priceFormula;
	}

	/**
	 * @return the basePrice
	 */
	public Double getBasePrice() {
		return basePrice;
	}

	/**
	 * @param basePrice
	 *            the basePrice to set
	 */
	public void setBasePrice(Double basePrice) {
		this.basePrice = basePrice;
	}

	/**
	 * Reads the spec from the product cache and ignores the spec field that setSpec and update()
	 * write.
	 */
	public String getSpec() {
		Product p = Cache.getProduct(getProductId());
		if (p == null) {
			return null;
		} else {
			return p.getSpec();
		}
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}

	/**
	 * Like getSpec, returns the cached product's number and ignores the stored no field.
	 */
	public String getNo() {
		Product p = Cache.getProduct(getProductId());
		if (p == null) {
			return null;
		} else {
			return p.getNo();
		}
	}

	public void setNo(String no) {
		this.no = no;
	}

	/**
	 * When no shipped quantity is set, it falls back to the ordered quantity.
	 */
	public Double getActQuantity() {
		if (actQuantity == null) {
			return this.getQuantity();
		} else {
			return actQuantity;
		}
	}

	public void setActQuantity(Double actQuantity) {
		this.actQuantity = actQuantity;
	}

	/**
	 * Falls back to the raw price field, not getPrice(), so the result can be null when neither
	 * price is set.
	 */
	public Double getActPrice() {
		if (actPrice == null) {
			return price;
		} else {
			return actPrice;
		}
	}

	public void setActPrice(Double actPrice) {
		this.actPrice = actPrice;
	}

	/**
	 * @return the minUnit
	 */
	public Double getMinUnit() {
		return minUnit;
	}

	/**
	 * @param minUnit
	 *            the minUnit to set
	 */
	public void setMinUnit(Double minUnit) {
		this.minUnit = minUnit;
	}

	/**
	 * @return the isFree
	 */
	public String getIsFree() {
		// StringUtils.isEmpty is true for both null and "", and either case is replaced by "否" and
		// stored.
		if (StringUtils.isEmpty(isFree)) {
			this.isFree = "否";
		}
		return isFree;
	}

	/**
	 * @param isFree
	 *            the isFree to set
	 */
	public void setIsFree(String isFree) {
		this.isFree = isFree;
	}

	/**
	 * @return the shopName
	 */
	public String getShopName() {
		return shopName;
	}

	/**
	 * @param shopName
	 *            the shopName to set
	 */
	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	/**
	 * @return the contacts
	 */
	public String getContacts() {
		return contacts;
	}

	/**
	 * @param contacts
	 *            the contacts to set
	 */
	public void setContacts(String contacts) {
		this.contacts = contacts;
	}

	/**
	 * @return the phone
	 */
	public String getPhone() {
		return phone;
	}

	/**
	 * @param phone
	 *            the phone to set
	 */
	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * @return the address
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * @param address
	 *            the address to set
	 */
	public void setAddress(String address) {
		this.address = address;
	}

	@Override
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return the batchNum
	 */
	public String getBatchNum() {
		// A null batch number is replaced by "" and stored, so callers never get null.
		if (batchNum == null) {
			batchNum = "";
		}
		return batchNum;
	}

	/**
	 * @return the lineNum
	 */
	public String getLineNum() {
		return lineNum;
	}

	/**
	 * @param lineNum
	 *            the lineNum to set
	 */
	public void setLineNum(String lineNum) {
		this.lineNum = lineNum;
	}

	/**
	 * @param batchNum
	 *            the batchNum to set
	 */
	public void setBatchNum(String batchNum) {
		this.batchNum = batchNum;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getStateName() {
		return stateName;
	}

	public void setStateName(String stateName) {
		this.stateName = stateName;
	}

	public String getApplyerName() {
		return applyerName;
	}

	public void setApplyerName(String applyerName) {
		this.applyerName = applyerName;
	}

	public Date getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(Date orderDate) {
		this.orderDate = orderDate;
	}
}
