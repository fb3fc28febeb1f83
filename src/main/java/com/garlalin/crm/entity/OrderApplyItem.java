/*
 * Describes one line of an order apply: the product, quantities, prices, free-gift and points
 * flags, activity markers and discount figures, plus audit fields for creation and last update.
 * Product name, unit name, order product type and spec are not stored. Instead they are looked up
 * in Cache by productId on every call, and the product number falls back to the same lookup when
 * no number is stored. Several getters substitute defaults for empty values, and some write the
 * default back into the field. update copies the editable values from another item onto this one.
 */
package com.garlalin.crm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.base.BaseEntity;
import com.garlalin.crm.view.Product;
import com.garlalin.util.Beans;

import java.util.Date;

import org.springframework.util.StringUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderApplyItem extends BaseEntity{
	private String id;
	private String orderApplyId;
	private String unitCode;     //记录产品当时的单位
	private String productId;
	private String spec;
	private String no;
	private String type;
	private Double minUnit;
	private Double quantity;
	private Double money;
	private Double taxMoney;		  //金额 
	private Double price;		     //原价 
	private Double basePrice;		 //根据原价定义的返记价格
	private String remark;
	private String priceFormula;  //判断是甲级还是乙级
	private String isFree;       //是否赠送
	private String batchNum;
	private Date giveDate;
	
	private Date createDt;        // when created
	private String creatorId;     // who created
	// the following are filled when last updated
	private Date lastUpdateDt;    // when created/updated
	private String lastUpdatorId; // who created/updated
	private String parentRowId;
	
	private String returnsStorage;
	// 针对紧固件产品，用户可在审批过程中，修正产品数量及价格

	private Double actQuantity;
	/**
	 * Left null until set; getActPrice then reports the raw price field in its place.
	 */
	private Double actPrice;
	// 是否积分
	private String isScore;
	// 基础积分
	private Double basePoints;
	private String activityFlag;
	// 活动类型
	private String activityType;
	// 客户赠送，新增优惠item
	private boolean isNew=false;
	
	/**
	 * The four discount fields are plain values. update does not copy them.
	 */
	private Double discountAmount;
	private Double discountMoney;
	private Double discountPrice;
	private Double discountRate;
	
	public Double getDiscountPrice() {
		return discountPrice;
	}

	public void setDiscountPrice(Double discountPrice) {
		this.discountPrice = discountPrice;
	}

	public Double getDiscountRate() {
		return discountRate;
	}

	public void setDiscountRate(Double discountRate) {
		this.discountRate = discountRate;
	}

	public Double getDiscountAmount() {
		return discountAmount;
	}

	public void setDiscountAmount(Double discountAmount) {
		this.discountAmount = discountAmount;
	}

	public Double getDiscountMoney() {
		return discountMoney;
	}

	public void setDiscountMoney(Double discountMoney) {
		this.discountMoney = discountMoney;
	}

	/**
	 * Copies last-update details and editable values from item. It leaves id, productId,
	 * orderApplyId, creation fields, flags and discount fields untouched.
	 */
	public void update(OrderApplyItem item) {
		setLastUpdateDt(item.getLastUpdateDt());
		setLastUpdatorId(item.getLastUpdatorId());
		// item.getNo() can return the cached product number, which is then stored here as a fixed
		// no.
		this.setNo(item.getNo());
		this.setUnitCode(item.getUnitCode());
		// item.getSpec() reads the cache rather than item's own spec field, so the cached spec is
		// what gets stored.
		this.setSpec(item.getSpec());
		this.setName(item.getName());
		// item.getPrice() turns a null price on item into 0, both on item and here.
		this.setPrice(item.getPrice());
		this.setQuantity(item.getQuantity());

		setActPrice(getPrice());
		setActQuantity(getActQuantity());

		this.setMoney(item.getMoney());
		this.setRemark(item.getRemark());
		// These getters fall back to item's price and quantity. After update, the act fields
		// therefore hold item's effective values rather than null whenever item has a price and a
		// quantity.
		this.setActPrice(item.getActPrice());
		this.setActQuantity(item.getActQuantity());
		// item.getIsFree() writes "否" into item when its flag is empty, so the value stored here
		// is never empty.
		this.setIsFree(item.getIsFree());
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
	 * Returns null when Cache has no product for productId. The lookup runs on every call.
	 */
	public String getUnitName() {
		Product p = Cache.getProduct(getProductId());
		if(p==null)return null;
		return p.getUnitName();
	}
	
	public String getProductType(){
		Product p = Cache.getProduct(getProductId());
		if(p==null)return null;
		return p.getOrderProdType();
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
		if(p==null)return null;
		return p.getName();
	}

	public String getType() {
		return type;
	}

	/**
	 * This is the only setter of the type field that getType returns; there is no setType.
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
	 * Writes 0 back into the field the first time it is read as null. Later reads of the raw
	 * field, such as the one in getActPrice, then see 0 too.
	 */
	public Double getPrice() {
		if(price==null){
			price=0d;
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

	public String getParentRowId() {
		return parentRowId;
	}

	public void setParentRowId(String parentRowId) {
		this.parentRowId = parentRowId;
	}

	public String getReturnsStorage() {
		return returnsStorage;
	}

	public void setReturnsStorage(String returnsStorage) {
		this.returnsStorage = returnsStorage;
	}

	public String getPriceFormula() {
		return priceFormula;
	}
	/**
	 * Returns the same value as getPriceFormula.
	 */
	public String getPriceFormulaView(){
		return priceFormula;
	}
	public void setPriceFormula(String priceFormula) {
		this.priceFormula = priceFormula;
	}
	public Double getBasePrice() {
		return basePrice;
	}
	public void setBasePrice(Double basePrice) {
		this.basePrice = basePrice;
	}
	/**
	 * Ignores the spec field written by setSpec and reports the cached product spec, or null if
	 * the product is unknown.
	 */
	public String getSpec() {
		Product p = Cache.getProduct(getProductId());
		if(p==null)return null;
		return p.getSpec();
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}

	/**
	 * A stored number takes precedence. Only an empty one falls back to the cached product number.
	 */
	public String getNo() {
		if(Beans.isNotEmpty(no)){
			return no;
		}
		Product p = Cache.getProduct(getProductId());
		if(p==null)return null;
		return p.getNo();
	}

	public void setNo(String no) {
		this.no = no;
	}

	/**
	 * Returns null when neither actQuantity nor quantity is set.
	 */
	public Double getActQuantity() {
		if (actQuantity == null) {
			return getQuantity();
		}
		return actQuantity;
	}

	public void setActQuantity(Double actQuantity) {
		this.actQuantity = actQuantity;
	}

	/**
	 * Reads the price field directly rather than through getPrice. It returns null if price was
	 * never set and never read through getPrice.
	 */
	public Double getActPrice() {
		if(actPrice == null){
			return price;
		}
		return actPrice;
	}

	public void setActPrice(Double actPrice) {
		this.actPrice = actPrice;
	}

	public Double getMinUnit() {
		return minUnit;
	}

	public void setMinUnit(Double minUnit) {
		this.minUnit = minUnit;
	}

	/**
	 * Spring's StringUtils.isEmpty treats both null and "" as empty. The default "否" is then
	 * stored in the field.
	 */
	public String getIsFree() {
		if(StringUtils.isEmpty(isFree)){
			isFree = "否";
		}
		return isFree;
	}

	public void setIsFree(String isFree) {
		this.isFree = isFree;
	}

	public String getBatchNum() {
		// Replaces null with "" in the field itself, so callers never receive null.
		if(batchNum == null) batchNum="";
		return batchNum;
	}

	public void setBatchNum(String batchNum) {
		this.batchNum = batchNum;
	}

	public String getIsScore() {
		return isScore;
	}

	public void setIsScore(String isScore) {
		this.isScore = isScore;
	}

	public Double getBasePoints() {
		return basePoints;
	}

	public void setBasePoints(Double basePoints) {
		this.basePoints = basePoints;
	}

	public String getActivityFlag() {
		// Falls back to "0" without storing it.
		if(Beans.isEmpty(activityFlag)){
			return "0";
		}
		return activityFlag;
	}

	public void setActivityFlag(String activityFlag) {
		this.activityFlag = activityFlag;
	}
	public boolean getIsNew() {
		return isNew;
	}

	public void setIsNew(boolean isNew) {
		this.isNew = isNew;
	}

	public Date getGiveDate() {
		return giveDate;
	}

	public void setGiveDate(Date giveDate) {
		this.giveDate = giveDate;
	}

	public String getActivityType() {
		return activityType;
	}

	public void setActivityType(String activityType) {
		this.activityType = activityType;
	}

}
