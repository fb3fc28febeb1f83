/*
 * Describes one line of a stock in or out document. It records the quantity sent, the quantity the
 * customer reports as received, the sale price, the batch, production and report dates, and
 * several display-only text fields. Product name, spec, unit name, sub type, order product type
 * and number are looked up in Cache by productId on each call, and are null when the product is
 * unknown. The class also serves as its own Comparator: it orders lines by the productType stored
 * on each line and then by cached product number, so that field must be set on every line before
 * sorting. update copies only the quantities and remark from another line.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.base.BaseEntity;
import com.garlalin.crm.view.Product;
import com.garlalin.util.DateUtils;

import java.util.Comparator;
import java.util.Date;

public class OrderInOutItem extends BaseEntity implements Comparator<OrderInOutItem>, Cloneable {
	private String id;
	private String orderInOutId;
	private Double quantity; // 出库明细初始化时，初始化为订单的数量。供用户修改
	private Double receiveQuantity; // 该字段由客户回填，用来记录客户实际收到货物的数量，和quantity相比，经销商可作出相应处理。如果为0，则说明什么也没有收到。
	private String orderItemId;
	private String productId;
	private String remark;
	private Double salePrice;
	private String batchNum;
	private Date productDate;  //生产日期
	private Date productCreatDate; //产品失效检验报告生产日期
	private Date productEndDate; //产品失效检验报告结束日期
	private String pizhunWenhao;   //不印
	private String isscore;       //是否积分
	private String itemJixing;   //不印
	private String itemScshang;  //不印
	private String creatDate;     //不印
	private String endDate;       //不印
	private String productType; // 用于查看出库单的时候 排序
	private String productDateName;
	private String limsUrl;
	
	/**
	 * Multiplies sale price by quantity, so a sale price of 12.5 and a quantity of 4 give 50.0.
	 * receiveQuantity plays no part, and either factor being null gives 0.
	 */
	public Double getMoney(){
		if(getSalePrice()!=null&&getQuantity()!=null)
		return getSalePrice()*getQuantity();
		return 0d;
	}
	
	/**
	 * Reads the cache, not the productType field. The field written by setProductType is read back
	 * only through getProductTypeOrder.
	 */
	public String getProductType(){
		Product p = Cache.getProduct(getProductId());
		if(p!=null)return p.getOrderProdType();
		return null;
	}

	public String getProductName(){
		Product p = Cache.getProduct(getProductId());
		if(p!=null)return p.getName();
		return null;
	}

	public String getSpec(){
		Product p = Cache.getProduct(getProductId());
		if(p!=null)return p.getSpec();
		return null;
	}

	public String getUnitName(){
		Product p = Cache.getProduct(getProductId());
		if(p!=null)return p.getUnitName();
		return null;
	}
	
	public String getSubType(){
		Product p = Cache.getProduct(getProductId());
		if(p!=null)return p.getSubType();
		return null;
	}
	
	public String getNo(){
		Product p = Cache.getProduct(getProductId());
		if(p!=null)return p.getNo();
		return null;
	}
	
	/**
	 * Assigns fields directly, so a null quantity, receiveQuantity or remark on item overwrites
	 * this line's value with null.
	 */
	public void update(OrderInOutItem item) {
		this.quantity = item.quantity;
		this.receiveQuantity = item.receiveQuantity;
		this.remark = item.remark;
	}

	public void setProductType(String productType){
		this.productType = productType;
	}
	
	/**
	 * This stored value is what compare uses for the first ordering key.
	 */
	public String getProductTypeOrder() {
		return productType;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Double getQuantity() {
		return quantity;
	}

	public void setQuantity(Double quantity) {
		this.quantity = quantity;
	}

	public Double getReceiveQuantity() {
		return receiveQuantity;
	}

	public void setReceiveQuantity(Double receiveQuantity) {
		this.receiveQuantity = receiveQuantity;
	}

	public String getOrderItemId() {
		return orderItemId;
	}

	public void setOrderItemId(String orderItemId) {
		this.orderItemId = orderItemId;
	}

	public String getOrderInOutId() {
		return orderInOutId;
	}

	public void setOrderInOutId(String orderInOutId) {
		this.orderInOutId = orderInOutId;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Double getSalePrice() {
		return salePrice;
	}

	public void setSalePrice(Double salePrice) {
		this.salePrice = salePrice;
	}

	public String getBatchNum() {
		return batchNum;
	}

	public void setBatchNum(String batchNum) {
		this.batchNum = batchNum;
	}

	// 按产品类型排序，类型相同时按产品编号排序
	@Override
	public int compare(OrderInOutItem paramT1, OrderInOutItem paramT2) {
		// This orders by the stored productType, then by the product number from the cache. A null
		// productType on either item throws. Items without a number sort after those with one.
		int f = paramT1.getProductTypeOrder().compareTo(paramT2.getProductTypeOrder());
		// Example: two lines both typed "A" with numbers "P02" and "P01" give a positive result,
		// which places "P01" first.
		if (f == 0) {
			String no1 = paramT1.getNo();
			String no2 = paramT2.getNo();
			if (no1 == null || no2 == null) {
				return no1 == null ? (no2 == null ? 0 : 1) : -1;
			}
			return no1.compareTo(no2);
		}
		return f;
	}

	public Date getProductDate() {
		return productDate;
	}

	public void setProductDate(Date productDate) {
		this.productDate = productDate;
	}

	/**
	 * Formats productDate on each call and ignores the productDateName field, so
	 * setProductDateName has no effect on this result.
	 */
	public String getProductDateName(){
		return DateUtils.formartDate2(this.productDate, "yyyy-MM-dd");
	}

	public Date getProductCreatDate() {
		return productCreatDate;
	}

	public void setProductCreatDate(Date productCreatDate) {
		this.productCreatDate = productCreatDate;
	}

	public Date getProductEndDate() {
		return productEndDate;
	}

	public void setProductEndDate(Date productEndDate) {
		this.productEndDate = productEndDate;
	}

	public String getPizhunWenhao() {
		return pizhunWenhao;
	}

	public void setPizhunWenhao(String pizhunWenhao) {
		this.pizhunWenhao = pizhunWenhao;
	}

	public String getIsscore() {
		return isscore;
	}

	public void setIsscore(String isscore) {
		this.isscore = isscore;
	}

	public String getItemJixing() {
		return itemJixing;
	}

	public void setItemJixing(String itemJixing) {
		this.itemJixing = itemJixing;
	}

	public String getItemScshang() {
		return itemScshang;
	}

	public void setItemScshang(String itemScshang) {
		this.itemScshang = itemScshang;
	}

    public void setProductDateName(String productDateName) {
	this.productDateName = productDateName;
    }

    public String getCreatDate() {
	return creatDate;
    }

    public void setCreatDate(String creatDate) {
	this.creatDate = creatDate;
    }

    public String getEndDate() {
	return endDate;
    }

    public void setEndDate(String endDate) {
	this.endDate = endDate;
    }

    public String getLimsUrl() {
	return limsUrl;
    }

    public void setLimsUrl(String limsUrl) {
	this.limsUrl = limsUrl;
    }
	
    /**
     * Returns the same cached product number as getNo.
     */
    public String getProductCode(){
    	Product p = Cache.getProduct(getProductId());
		if(p!=null)return p.getNo();
		return null;
    }
}
