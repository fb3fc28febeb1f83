/*
 * Line of an in/out order holding quantity, received quantity, sale price and batch for one
 * product, with product details looked up on demand. Name, spec, unit, subtype, number and order
 * type come from Cache by productId on each call, and are null when the cache has no such product.
 * The productType field holds a separately set sort key. The class is also its own comparator,
 * ordering items by that key and then by product number.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.base.BaseEntity;
import com.garlalin.crm.view.Product;

import java.util.Comparator;

/**
 * Because Comparator is implemented on the entity, an instance is what gets passed to sort calls;
 * compare ignores this and uses only its two arguments.
 */
public class OrderInOutItem extends BaseEntity implements Comparator<OrderInOutItem>, Cloneable {

	private String id;
	private String orderInOutId;
	/*
	 * 数量
	 */
	private Double quantity;
	/*
	 * 实收数量
	 */
	private Double receiveQuantity;

	private String orderItemId;
	/*
	 * 产品id
	 */
	private String productId;
	/*
	 * 备注
	 */
	private String remark;
	/*
	 * 价格
	 */
	private Double salePrice;
	
	/**
	 * 批量号
	 */
	private String batchNum;
	/*
	 * 产品类型
	 */
	private String productType;

	
	
	/**
	 * Returns price times quantity; for example, salePrice 12.5 and quantity 4 give 50.0. If
	 * either is null the result is 0 rather than null.
	 */
	public Double getMoney(){
		if(getSalePrice()!=null && getQuantity()!=null){
			return getSalePrice()*getQuantity();
		}
		return 0D;
	}
	
	/**
	 * Reads the order product type from the cached product, not from the productType field. That
	 * field is set through setProductType and read only through getProductTypeOrder.
	 */
	public String getProductType(){
		Product p = Cache.getProduct(getProductId());
		if(p != null){
			return p.getOrderProdType();
		}else{
			return null;
		}
	}
	
	/**
	 * Like the other product getters, this repeats the Cache lookup on every call, so results
	 * follow the cache's current content.
	 */
	public String getProductName(){
		Product p = Cache.getProduct(getProductId());
		if(p != null){
			return p.getName();
		}else{
			return null;
		}
	}
	public String getSpec(){
		Product p = Cache.getProduct(getProductId());
		if(p != null){
			return p.getSpec();
		}else{
			return null;
		}
	}
	public String getUnitName(){
		Product p = Cache.getProduct(getProductId());
		if(p != null){
			return p.getUnitName();
		}else{
			return null;
		}
	}
	/*
	 * 通过产品ID得到产品型号
	 */
	public String getSubType(){
		Product p = Cache.getProduct(getProductId());
		if(p != null){
			return p.getSubType();
		}else{
			return null;
		}
	}
	
	/*
	 * 产品编号
	 */
	public String getNo(){
		Product p = Cache.getProduct(getProductId());
		if(p != null){
			return p.getNo();
		}else{
			return null;
		}
	}

	/**
	 * Copies only quantity, received quantity and remark from item; ids, product, price and batch
	 * stay unchanged. Null values in item overwrite existing ones.
	 */
	public void update(OrderInOutItem item) {
		this.quantity = item.quantity;
		this.receiveQuantity = item.receiveQuantity;
		this.remark = item.remark;

	}
	public void setProductType(String productType){
		this.productType = productType;
	}
	public String getProductTypeOrder(){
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

	@Override
	public int compare(OrderInOutItem paramT1, OrderInOutItem paramT2) {
		// Both items need a non-null productType field, or a NullPointerException follows. On a
		// tie, both products must also be in Cache with numbers. For example, equal types "A" with
		// numbers "P01" and "P02" give a negative result.
		int f = paramT1.getProductTypeOrder().compareTo(paramT2.getProductTypeOrder());
		if(f==0){
			return paramT1.getNo().compareTo(paramT2.getNo());
		}
		return f;
	}

}
