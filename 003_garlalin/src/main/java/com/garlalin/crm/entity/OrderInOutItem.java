/*
 * Holds one line of a stock-in or stock-out document: quantities, unit sale price, batch number
 * and production dates. It links to its document through orderInOutId and to a request line
 * through orderItemId. Product details such as name, spec, unit and number are not stored here;
 * they are looked up in Cache by productId on each call. getMoney works out the line amount. The
 * class also serves as its own Comparator, ordering lines by the productType field and then by
 * product number.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.base.BaseEntity;
import com.garlalin.crm.view.Product;
import com.garlalin.util.DateUtils;

import java.util.Comparator;
import java.util.Date;

/**
 * <p>出入库单明细</p>
 * 
 */
public class OrderInOutItem extends BaseEntity implements Comparator<OrderInOutItem>,Cloneable{
	
		// Fields    

	     /** 主键 */
	     private String id;
	     
	    
	     /** 所属明细id */
	     private String orderInOutId;

	     /** 出库数量 */
	     private Double quantity;

	     /**
	      * Only update copies this field, along with quantity and remark; no other logic in this
	      * class reads it.
	      */
	     private Double receiveQuantity;

	       /** 申请明细id */
	     private String orderItemId;
	     
	     private String productId;
	     
	     private String remark;
	     
	     //出库单价
	     private Double salePrice;
	     
	     private String batchNum;	//批号
	     
	     private Date productDate;   //生产日期
	     
	     private Date productCreatDate;//生产创建日期
	     
	     private Date productEndDate;//生产结束日期
	     
	     private String pizhunWenhao;//批准文号
	     
	     private String isscore;//是否计分
	     
	     private String itemJixing;//商品剂型
	     
	     private String itemScshang;//商品生产商
	     
	     private String creatDate;
	     
	     private String endDate;
	     
	     //用于排序
	     private String productType;
	     
	     private String productDateName;
	     
	     //检验报告
	     private String limsUrl;
	     
	     /**
	      * Line amount is salePrice times quantity, e.g. 12.5 × 4 = 50.0. It returns 0 instead of
	      * throwing when either value is null, so a partly filled line sums as zero.
	      */
	     public Double getMoney(){
	    	 if(getSalePrice()==null||getQuantity()==null){
	    		 return 0D;
	    	 }
	    	 return getSalePrice()*getQuantity();
	     }
	     
	     /**
	      * Reads the product's order type from the cached Product, not from the productType field,
	      * and gives null when the product is not in the cache.
	      */
	     public String getProductType(){
	    	 Product p=Cache.getProduct(getProductId());
	    	 if(p!=null){
	    		 return p.getOrderProdType();
	    	 }
	    	 return null;
	     }
	     
	     /**
	      * Like the getters below it, this looks up the Product in Cache on every call and returns
	      * null when no product is found, so callers must handle null.
	      */
	     public String getProductName(){
	    	 Product p=Cache.getProduct(getProductId());
	    	 if(p!=null){
	    		 return p.getName();
	    	 }
	    	 return null;
	     }
	     
	     public String getSpec(){
	    	 Product p=Cache.getProduct(getProductId());
	    	 if(p!=null){
	    		 return p.getSpec();
	    	 }
	    	 return null;
	     }
	     public String getUnitName(){
	    	 Product p=Cache.getProduct(getProductId());
	    	 if(p!=null){
	    		 return p.getUnitName();
	    	 }
	    	 return null;
	     }
	     
	     public String getSubType(){
	    	 Product p=Cache.getProduct(getProductId());
	    	 if(p!=null){
	    		 return p.getSubType();
	    	 }
	    	 return null;
	     }
	     
	     
	     /**
	      * Product number; compare uses it as the secondary sort key.
	      */
	     public String getNo(){
	    	 Product p=Cache.getProduct(getProductId());
	    	 if(p!=null){
	    		 return p.getNo();
	    	 }
	    	 return null;
	     }
	     
	     /**
	      * Copies only quantity, receiveQuantity and remark from the given item. Ids, price, batch
	      * and dates on this object stay as they were.
	      */
	     public void update(OrderInOutItem item){
	    	 this.quantity=item.quantity;
	    	 this.receiveQuantity=item.receiveQuantity;
	    	 this.remark=item.remark;
	     }
	     
	     /**
	      * Writes the field that getProductTypeOrder and compare read. getProductType ignores it
	      * and asks the cache instead, so the sort key has to be set through here.
	      */
	     public void setProductType(String productType) {
	    	 this.productType=productType;
	     }
	     
	     /**
	      * The sort key used by compare, as set by setProductType.
	      */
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
			this.receiveQuantity=receiveQuantity;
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

		/**
		 * Sorts on the stored productType first. When the types are equal and the first item has a
		 * product number, the numbers decide: with types "A" and "A" and numbers "P2" and "P1",
		 * the result is positive, so the second item sorts first. The receiver's own fields are
		 * never read, so any instance can act as the comparator.
		 */
		@Override
		public int compare(OrderInOutItem paramT1, OrderInOutItem paramT2) {
			// Both items need productType set before sorting, because compareTo is called on the
			// first value and given the second.
			int f=paramT1.getProductTypeOrder().compareTo(paramT2.getProductTypeOrder());
			if(f==0){
				if(paramT1.getNo()!=null){
					return paramT1.getNo().compareTo(paramT2.getNo());
				}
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
		 * Formats productDate as yyyy-MM-dd on every call, so it reflects the current productDate
		 * rather than any value passed to setProductDateName.
		 */
		public String getProductDateName(){
			return  DateUtils.formartDate2(productDate,"yyyy-MM-dd");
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

		

		/**
		 * creatDate and endDate are strings kept apart from the Date fields productCreatDate and
		 * productEndDate. Nothing here converts one into the other.
		 */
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
}
