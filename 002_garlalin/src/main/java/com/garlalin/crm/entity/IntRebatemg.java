/*
 * Holds one rebate record as a bean with getters and setters, plus read-only derived getters that
 * resolve stored codes and partner IDs to display names through Cache and compute the unspent
 * balance. The constructor seeds defaults, so a fresh instance already has a start date, a money
 * type, a product type, a zero used amount and a 40 percent order ratio. Fields carry @FM
 * attributes, and the required ones also carry javax.validation @NotNull, which is checked only
 * when a validator is run against the instance.
 */
package com.garlalin.crm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.base.BaseEntity;
import com.garlalin.crm.tool.FM;
import com.garlalin.crm.tool.InputType;
import com.garlalin.util.DateUtils;
import com.garlalin.util.MathUtils;

import java.util.Date;

import javax.validation.constraints.NotNull;

@JsonIgnoreProperties(ignoreUnknown = true)
public class IntRebatemg extends BaseEntity {


		private String applyerId;

		private String supplierId;



		@FM(name = "结束时间" , type = InputType.date , order = 8)
		private Date endDate;

		
		public String getSupplierId() {
			return supplierId;
		}

		

		/**
		 * Derived display value with no backing field; it reads supplierId through its getter on
		 * each call, so it follows later setSupplierId changes.
		 */
		public String getSupplierName() {
			return Cache.getPartnerName(getSupplierId());
		}



		public void setSupplierId(String supplierId) {
			this.supplierId = supplierId;
		}



		@FM(name = "开始时间" , required=true ,  type = InputType.date , order = 7 )
		@NotNull
		private Date startDate;

		@FM(name = "金额类型" ,required=true , type = InputType.select ,order = 3 , condition=true , selectCode = "TCBJ_FINE_TYPE"  )
        @NotNull
		private String moneyType;

		@FM(name = "产品类型" ,required=true , type = InputType.select ,order = 2 , condition=true , selectCode = "TCBJ_PRODUCT_TYPE"  )
        @NotNull
		private String producttype;
		@FM(name = "折让单号" , required=true  ,  order = 1 , condition = true )
        @NotNull
		private String rebateNo;

		@FM(name = "折让ID"   , hidden = true)
		private String id;

		@FM(name = "订单金额百分比" , order = 6 )
		private Double indentMoneyPercent;

		@FM( name = "折让金额" , required=true ,  order = 4 )
        @NotNull
		private Double rebateMoney;

		@FM( name = "已使用金额",  order = 5 )
		private Double withheldMoney;
		
		
		
		

		/** 备 注 **/
		@FM(name = "备注" )
		private String remark;

		/**
		 * Remaining balance as rebateMoney minus withheldMoney, passed to MathUtils.m2 with 2,
		 * e.g. 1000.0 and 250.5 give 749.5. Returns null if either amount is null.
		 */
		public Double getOverMoney(){
			// Both amounts must be present. withheldMoney starts at 0 from the constructor, so a
			// null result comes from a rebateMoney that was never set, or from either amount being
			// set to null afterwards.
			if (rebateMoney == null || withheldMoney == null) {
				return null;
			}
			return MathUtils.m2((rebateMoney-withheldMoney),2);
		}


		public IntRebatemg(){
			// These defaults are applied before any setter or deserialization runs, so a client
			// that omits these properties keeps them; a caller that wants no start date must set
			// null explicitly.
			this.setStartDate(DateUtils.now());
			this.setMoneyType("CASH");
			this.setProducttype("PRODUCT");
			// Starting the used amount at zero lets getOverMoney return the full rebate as soon as
			// rebateMoney is set, e.g. 500.0 gives 500.0.
			this.setWithheldMoney(new Double(0));
			this.setIndentMoneyPercent(40d);
		}



		public String getProducttype() {
			return producttype;
		}

		public String getProducttypeName() {
			return Cache.getItemName("TCBJ_DISCOUNT_PRODUCT_TYPE", getProducttype());
		}

		public void setProducttype(String producttype) {
			this.producttype = producttype;
		}

		public String getId() {
			return id;
		}



		public void setId(String id) {
			this.id = id;
		}



		public String getApplyerId() {
			return applyerId;
		}

		public  String getApplyerName(){
			return Cache.getPartnerName(getApplyerId());
		}


		public void setApplyerId(String applyerId) {
			this.applyerId = applyerId;
		}


		

		public String getRebateNo() {
			return rebateNo;
		}

		public void setRebateNo(String rebateNo) {
			this.rebateNo = rebateNo;
		}

		public Date getStartDate() {
			return startDate;
		}

		public void setStartDate(Date startDate) {
			this.startDate = startDate;
		}

		public Date getEndDate() {
			return endDate;
		}

		public void setEndDate(Date endDate) {
			this.endDate = endDate;
		}


		
		
		public Double getIndentMoneyPercent() {
			return indentMoneyPercent;
		}



		public void setIndentMoneyPercent(Double indentMoneyPercent) {
			this.indentMoneyPercent = indentMoneyPercent;
		}



		public Double getRebateMoney() {
			return rebateMoney;
		}

		public void setRebateMoney(Double rebateMoney) {
			this.rebateMoney = rebateMoney;
		}

		public Double getWithheldMoney() {
			return withheldMoney;
		}

		public void setWithheldMoney(Double withheldMoney) {
			this.withheldMoney = withheldMoney;
		}

		public String getMoneyType() {
			return moneyType;
		}

		public String getMoneyTypeName() {
			return Cache.getItemName("TCBJ_FINE_TYPE", getMoneyType());
		}
		public void setMoneyType(String moneyType) {
			this.moneyType = moneyType;
		}

		public String getRemark() {
			return remark;
		}

		public void setRemark(String remark) {
			this.remark = remark;
		}







}
