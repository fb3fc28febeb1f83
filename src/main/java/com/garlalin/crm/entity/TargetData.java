/*
 * Holds one target record keyed by user, applyer and supplier, with twelve monthly amounts. It can
 * also serve as a container that merges records in its own list. addTargetData appends a record to
 * that list, or, when a record with the same type, year and user is already there, adds the new
 * months into it. The month getters map empty values to 0.00, and that is what lets the merge add
 * months without null checks. The other derived getters resolve names, managers and units through
 * Cache and the stored ids.
 */
package com.garlalin.crm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.base.BaseEntity;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.ProductCategory;
import com.garlalin.util.Beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TargetData extends BaseEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String userId;

	/**
	 * Together with supplierId, forms the customer cache key "supplier-applyer" used by the city
	 * manager getters.
	 */
	private String applyerId;
	private String supplierId;
	/**
	 * Stored separately from the months. Nothing here recomputes it, and addTargetData does not
	 * update it.
	 */
	private Double targetTotal;
	private Double m1;
	private Double m2;
	private Double m3;
	private Double m4;
	private Double m5;
	private Double m6;
	private Double m7;
	private Double m8;
	private Double m9;
	private Double m10;
	private Double m11;
	private Double m12;
	private String productSubType;
	private String productType;
	private String type;
	private Long year;
	private String channelId;
	private String bigareaId;
	private String areaId;
	private String unit;
	private String brand;

	/**
	 * Holds the records merged by addTargetData. It starts empty, and setList replaces it with the
	 * caller's list object.
	 */
	private List<TargetData> list = new ArrayList<TargetData>();

	/**
	 * Rebuilds a key index over the whole list on every call, so each add takes one pass over the
	 * list. The key joins type, year and userId with no separator, e.g. type "A", year 1 and user
	 * "u" give "A1u", and nulls appear as "null". If the list already holds duplicate keys, the
	 * last one wins in the index.
	 */
	public void addTargetData(TargetData targetData) {
		Map<String, TargetData> map = new HashMap<String, TargetData>();
		for (int i = 0; i < list.size(); i++) {
			map
					.put(String.valueOf(list.get(i).getType())
							+ String.valueOf(list.get(i).getYear()) + list.get(i).getUserId(), list.get(i));
		}

		String key = String.valueOf(targetData.getType())
				+ String.valueOf(targetData.getYear()) + targetData.getUserId();
		// On a match, the months are added into the existing record, which keeps its place. Only
		// the months carry over: the argument's ids, targetTotal and other fields are dropped. For
		// example, an existing m1 of 2 plus an incoming null m1 gives 2.0, because getM1 returns
		// 0.00.
		if (map.get(key) != null) {
			TargetData targetData2 = map.get(key);
			targetData2.setM1(targetData2.getM1() + targetData.getM1());
			targetData2.setM2(targetData2.getM2() + targetData.getM2());
			targetData2.setM3(targetData2.getM3() + targetData.getM3());
			targetData2.setM4(targetData2.getM4() + targetData.getM4());
			targetData2.setM5(targetData2.getM5() + targetData.getM5());
			targetData2.setM6(targetData2.getM6() + targetData.getM6());
			targetData2.setM7(targetData2.getM7() + targetData.getM7());
			targetData2.setM8(targetData2.getM8() + targetData.getM8());
			targetData2.setM9(targetData2.getM9() + targetData.getM9());
			targetData2.setM10(targetData2.getM10() + targetData.getM10());
			targetData2.setM11(targetData2.getM11() + targetData.getM11());
			targetData2.setM12(targetData2.getM12() + targetData.getM12());
		} else {
			// A new key appends the argument object itself, so later merges with the same key
			// modify that caller-owned object.
			list.add(targetData);
		}
	}

	public List<TargetData> getList() {
		return list;
	}

	public void setList(List<TargetData> list) {
		this.list = list;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public TargetData() {

	}

	/**
	 * Sets only the months. All ids, the type and the year stay null.
	 */
	public TargetData(Double m1, Double m2, Double m3, Double m4, Double m5,
			Double m6, Double m7, Double m8, Double m9, Double m10, Double m11,
			Double m12) {
		super();
		this.m1 = m1;
		this.m2 = m2;
		this.m3 = m3;
		this.m4 = m4;
		this.m5 = m5;
		this.m6 = m6;
		this.m7 = m7;
		this.m8 = m8;
		this.m9 = m9;
		this.m10 = m10;
		this.m11 = m11;
		this.m12 = m12;
	}

	/**
	 * Stores the months and the dimension keys. userId, applyerId, supplierId and year stay null,
	 * so records built this way all merge under the same user and year part of the key.
	 */
	public TargetData(Double m1, Double m2, Double m3, Double m4, Double m5,
					  Double m6, Double m7, Double m8, Double m9, Double m10, Double m11,
					  Double m12, String type, String channelId, String bigareaId,
					  String areaId, String productType, String productSubType,
					  String objectId) {
		super();
		this.m1 = m1;
		this.m2 = m2;
		this.m3 = m3;
		this.m4 = m4;
		this.m5 = m5;
		this.m6 = m6;
		this.m7 = m7;
		this.m8 = m8;
		this.m9 = m9;
		this.m10 = m10;
		this.m11 = m11;
		this.m12 = m12;
		this.type = type;
		this.channelId = channelId;
		this.bigareaId = bigareaId;
		this.areaId = areaId;
		this.productType = productType;
		this.productSubType = productSubType;
	}

	public String getSupplierId() {
		return supplierId;
	}

	/**
	 * With no stored unit, WEB_TARGET gets "个", and SAL_TARGET, any other type or a null type gets
	 * "万元".
	 */
	public String getUnit() {
		if (unit == null) {
			if ("WEB_TARGET".equals(getType()))
				return "个";
			//不一样定 unit=null取默认单位
			else if ("SAL_TARGET".equals(getType()))
				return "万元";
			else
				return "万元";
		} else {
			return unit;
		}
	}

	/**
	 * Joins supplier, year and type with dashes, with nulls written as "null", e.g.
	 * "S1-null-WEB_TARGET".
	 */
	public String getUnionId() {
		return String.valueOf(supplierId) + "-" + year + "-" + type;
	}

	public String getUserId() {
		return userId;
	}

	/**
	 * Looks up the employee number from userId. getUserId may return null here.
	 */
	public String getUserNo() {
		return Cache.getEmployeeNo(getUserId());
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * The code and name come from Cache's applyer lookups, keyed by applyerId.
	 */
	public String getApplyerCode(){
		return Cache.getApplyerCode(this.getApplyerId());
	}
	public String getApplyerName() {
		return Cache
				.getApplyerName(this.getApplyerId());
	}

	public String getTypeName() {
		return Cache.getItemName("TCBJ_PACT_TARGET_TYPE", this.getType());
	}

	public String getSupplierName() {
		return Cache.getPartnerName(this.getSupplierId());
	}


	/**
	 * Returns "" when no customer is cached, null when the customer's city manager id is null, ""
	 * when that id is empty, and otherwise the employee name from Cache.
	 */
	public String getCityManagerName() {
		Customer customer = Cache.getCustomer(String.valueOf(supplierId) + "-"+ applyerId);
		String cityManagerId = "";
		if (customer != null) {
			cityManagerId = customer.getCityManagerId();
		}
		if (cityManagerId == null || "".equals(cityManagerId))
			return cityManagerId;
		else
			return Cache.getEmployeeName(cityManagerId);
	}

	/**
	 * Returns "" when no customer is cached for "supplier-applyer". Otherwise it returns the
	 * customer's id as is, which may be null.
	 */
	public String getCityManagerId() {
		Customer customer = Cache.getCustomer(String.valueOf(supplierId) + "-"+ applyerId);
		String cityManagerId = "";
		if (customer != null) {
			cityManagerId = customer.getCityManagerId();
		}
		return cityManagerId;
	}

	public void setSupplierId(String supplierId) {
		this.supplierId = supplierId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Returns 0.00 for a value that Beans.isEmpty reports empty. addTargetData relies on this for
	 * all twelve months.
	 */
	public Double getM1() {
		if (Beans.isEmpty(m1)) {
			return 0.00;
		} else {
			return m1;
		}
	}

	public void setM1(Double m1) {
		this.m1 = m1;
	}

	public Double getM10() {
		if (Beans.isEmpty(m10)) {
			return 0.00;
		} else {
			return m10;
		}
	}

	public void setM10(Double m10) {
		this.m10 = m10;
	}

	public Double getM11() {
		if (Beans.isEmpty(m11)) {
			return 0.00;
		} else {
			return m11;
		}
	}

	public void setM11(Double m11) {
		this.m11 = m11;
	}

	public Double getM12() {
		if (Beans.isEmpty(m12)) {
			return 0.00;
		} else {
			return m12;
		}
	}

	public void setM12(Double m12) {
		this.m12 = m12;
	}

	public Double getM2() {
		if (Beans.isEmpty(m2)) {
			return 0.00;
		} else {
			return m2;
		}
	}

	public void setM2(Double m2) {
		this.m2 = m2;
	}

	public Double getM3() {
		if (Beans.isEmpty(m3)) {
			return 0.00;
		} else {
			return m3;
		}
	}

	public void setM3(Double m3) {
		this.m3 = m3;
	}

	public Double getM4() {
		if (Beans.isEmpty(m4)) {
			return 0.00;
		} else {
			return m4;
		}
	}

	public void setM4(Double m4) {
		this.m4 = m4;
	}

	public Double getM5() {
		if (Beans.isEmpty(m5)) {
			return 0.00;
		} else {
			return m5;
		}
	}

	public void setM5(Double m5) {
		this.m5 = m5;
	}

	public Double getM6() {
		if (Beans.isEmpty(m6)) {
			return 0.00;
		} else {
			return m6;
		}
	}

	public void setM6(Double m6) {
		this.m6 = m6;
	}

	public Double getM7() {
		if (Beans.isEmpty(m7)) {
			return 0.00;
		} else {
			return m7;
		}
	}

	public void setM7(Double m7) {
		this.m7 = m7;
	}

	public Double getM8() {
		if (Beans.isEmpty(m8)) {
			return 0.00;
		} else {
			return m8;
		}
	}

	public void setM8(Double m8) {
		this.m8 = m8;
	}

	public Double getM9() {
		if (Beans.isEmpty(m9)) {
			return 0.00;
		} else {
			return m9;
		}
	}

	public void setM9(Double m9) {
		this.m9 = m9;
	}

	public String getProductSubType() {
		return productSubType;
	}

	/* 产品小类名称 */
	public String getProductSubTypeName() {
		ProductCategory pc = Cache.getProductCategory(this.getProductSubType());
		if (pc == null) {
			return null;
		}
		return pc.getName();
	}

	public void setProductSubType(String productSubType) {
		this.productSubType = productSubType;
	}

	public String getProductType() {
		return productType;
	}

	/* 产品大类名称 */
	public String getProductTypeName() {
		ProductCategory pc = Cache.getProductCategory(this.getProductType());
		if (pc == null) {
			return null;
		}
		return pc.getName();
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public void setType(String type) {
		this.type = type;
	}

	public Long getYear() {
		return year;
	}

	public void setYear(Long year) {
		this.year = year;
	}

	public String getApplyerId() {
		return applyerId;
	}

	public void setApplyerId(String applyerId) {
		this.applyerId = applyerId;
	}

	public Double getTargetTotal() {
		return targetTotal;
	}

	public void setTargetTotal(Double targetTotal) {
		this.targetTotal = targetTotal;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getBigareaId() {
		return bigareaId;
	}

	public void setBigareaId(String bigareaId) {
		this.bigareaId = bigareaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getAreaId() {
		return areaId;
	}

	/**
	 * Channel, big area and area names all come from Cache lookups on the stored ids, with no null
	 * check here.
	 */
	public String getChannelName() {

		return Cache.getChannelTypeName(this.channelId);

	}

	public String getBigAreaName() {
		return Cache.getRegionsName(this.bigareaId);

	}

	public String getAreaName() {
		return Cache.getRegionsName(this.areaId);

	}
	/**
	 * Optional override for both user name getters. When it is set, each returns it unchanged.
	 */
	private String userName;
	public void setUserName(String userName){
		this.userName = userName;
	}
	/**
	 * Falls back to the bare person name from Cache. getUserName below falls back to Cache's
	 * number-and-name form instead.
	 */
	public String getUserSimpleName(){
		if(Beans.isEmpty(userName)){
			return Cache.getPersonName(getUserId());
		}else{
			return userName;
		}
	}
	public String getUserName() {
		if(Beans.isEmpty(userName)){
			return Cache.getPersonNoAndName(getUserId());
		}else{
			return userName;
		}
	}
	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}
	/**
	 * Resolves the brand code through the Cache item list named "TCBJ_PRODUCT_BRAND", as Target
	 * does.
	 */
	public String getBrandName(){
		return Cache.getItemName("TCBJ_PRODUCT_BRAND", getBrand());
	}
}
