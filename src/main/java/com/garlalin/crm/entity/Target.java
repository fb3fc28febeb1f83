/*
 * Holds one target record: twelve monthly amounts m1..m12 plus the year, type, partner, object,
 * product, channel, region, unit and brand keys. The month getters turn empty values into 0.00.
 * getS1..getS4 add three raw month fields each into quarter sums, and getY adds the four quarters
 * into a year total. The other derived getters look up names and related records in Cache from the
 * stored ids, so they give results only once Cache holds those entries, and several of them check
 * objectType first. Jackson leaves the customer property out and ignores unknown input properties.
 */
package com.garlalin.crm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.base.BaseEntity;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.Partner;
import com.garlalin.crm.view.ProductCategory;
import com.garlalin.util.Beans;
import com.garlalin.util.MathUtils;

import java.io.Serializable;

/**
 * 目标
 */
@JsonIgnoreProperties(value = { "customer" }, ignoreUnknown = true)
public class Target extends BaseEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	
	// Sets only the months and type. objectType, partnerId and year stay null, so the customer and
	// employee getters return null until those fields are set.
	public Target(Double m1, Double m2, Double m3, Double m4, Double m5, Double m6, Double m7, Double m8, Double m9,
			Double m10, Double m11, Double m12, String type) {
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
	}

	// Like the shorter constructor, but it also stores the dimension keys and objectId. objectType
	// is still left null, so any getter that checks objectType returns null until it is set.
	public Target(Double m1, Double m2, Double m3, Double m4, Double m5, Double m6, Double m7, Double m8, Double m9,
			Double m10, Double m11, Double m12, String type, String channelId, String bigareaId, String areaId,
			String productType, String productSubType, String objectId) {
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
		this.objectId = objectId;
	}

	// When no unit is stored, the unit is picked from the type: WEB_TARGET gets "个". SAL_TARGET,
	// any other type and a null type all get "万元".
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

	public void setUnit(String unit) {
		this.unit = unit;
	}

	// Unlike getUnit, this ignores any stored unit and always derives the name from the type
	// alone.
	public String getUnitName() {
		if ("WEB_TARGET".equals(getType()))
			return "个";
		else if ("SAL_TARGET".equals(getType()))
			return "万元";
		else
			return "万元";
	}

	// Joins partner, year and type with dashes. String.valueOf and string concatenation write
	// nulls as "null", e.g. partner P1 with no year and type SAL_TARGET gives
	// "P1-null-SAL_TARGET".
	public String getUnionId() {
		return String.valueOf(partnerId) + "-" + year + "-" + type;
	}

	// Only when objectType is "人员" is objectId treated as an employee key. Every other objectType,
	// including null, returns null.
	public String getEmployeeName() {
		if ("人员".equals(this.objectType)) {
			return Cache.getEmployeeName(this.objectId);
		}
		return null;
	}

	public String getEmployeeNo() {
		if ("人员".equals(this.objectType)) {
			return Cache.getEmployeeNo(this.objectId);
		}
		return null;
	}

	// The customer cache key is partnerId and the raw objectId field joined by a dash, e.g.
	// "P1-C9". Any objectType other than "客户" returns null without a lookup.
	public Customer getCustomer() {
		if ("客户".equals(this.objectType)) {
			Customer customer = Cache
					.getCustomer(String.valueOf(partnerId) + "-" + objectId);
			return customer;
		} else {
			return null;
		}
	}

	// Repeats the getCustomer lookup inline. It returns null when the type differs or the cache
	// has no entry for the key.
	public String getCustomerName() {
		if ("客户".equals(this.objectType)) {
			Customer customer = Cache
					.getCustomer(String.valueOf(partnerId) + "-" + objectId);
			if (customer != null)
				return customer.getApplyerName();
		}
		return null;
	}

	// Takes the city manager name and falls back to the area manager name only when the city name
	// is null. An empty city name is returned as is.
	public String getCustomerManager() {
		if ("客户".equals(this.objectType)) {
			Customer customer = this.getCustomer();
			if (customer == null)
				return null;
			return customer.getCityManagerName() == null ? customer
					.getAreaManagerName() : customer.getCityManagerName();
		}
		return null;
	}

	// Yields null unless getCustomer finds a cached customer. The partner is then looked up by
	// that customer's applyer id, not by partnerId.
	public Partner getCustomerPartner() {
		Customer customer = this.getCustomer();
		if (customer != null) {
			return Cache.getPartner(customer.getApplyerId());
		}
		return null;
	}

	// Reads the raw fields rather than the getters and treats null as 0.0, e.g. m1=1.5, m2=null,
	// m3=2 gives 3.5 through two MathUtils.add calls.
	public Double getS1() {
		return MathUtils
				.add(MathUtils.add(m1 == null ? 0.0 : m1, m2 == null ? 0.0 : m2), m3 == null ? 0.0 : m3);
	}

	public Double getS2() {
		return MathUtils
				.add(MathUtils.add(m4 == null ? 0.0 : m4, m5 == null ? 0.0 : m5), m6 == null ? 0.0 : m6);
	}

	public Double getS3() {

		return MathUtils
				.add(MathUtils.add(m7 == null ? 0.0 : m7, m8 == null ? 0.0 : m8), m9 == null ? 0.0 : m9);
	}

	public Double getS4() {
		return MathUtils.add(MathUtils.add(m10 == null ? 0.0 : m10, m11 == null ? 0.0
				: m11), m12 == null ? 0.0 : m12);
	}

	// Adds the four quarter sums in order, e.g. quarters 3.5, 0, 1 and 2 give 6.5.
	public Double getY() {
		return MathUtils.add(MathUtils.add(MathUtils.add(getS1(), getS2()), getS3()),
				getS4());
	}

	// Leaves every field null, so each month getter returns 0.00 until a value is set.
	public Target() {
	}

	/* 产品小类名称 */
	public String getProductSubTypeName() {
		// Returns null when Cache has no category for the subtype code. getProductTypeName below
		// does the same for the main type code.
		ProductCategory pc = Cache.getProductCategory(this.getProductSubType());
		if (pc == null) {
			return null;
		}
		return pc.getName();
	}

	/* 产品大类名称 */
	public String getProductTypeName() {
		ProductCategory pc = Cache.getProductCategory(this.getProductType());
		if (pc == null) {
			return null;
		}
		return pc.getName();
	}
	
	// Uses getObjectId, which is "" when unset, as a partner key whatever objectType holds.
	// getApplyerName below does the same.
	public String getApplyerCode(){
		return Cache.getPartnerNo( this.getObjectId());
	}
	/* 代理名称 */
	public String getApplyerName() {
		return Cache
				.getPartnerName( this.getObjectId());
	}

	// Resolves the type code through the Cache item list named "TCBJ_PACT_TARGET_TYPE".
	public String getTypeName() {
		return Cache.getItemName("TCBJ_PACT_TARGET_TYPE", this.getType());
	}

	public String getSupplierName() {
		return Cache.getPartnerName(this.getPartnerId());
	}

	// Runs the same lookup as getChannelName.
	public String getSaleChannelTypeName() {
		return Cache.getChannelTypeName(channelId);
	}

	public String getChannelName() {
		return Cache.getChannelTypeName(this.channelId);
	}

	// Both the big area and the area resolve through getRegionsName, each with its own id.
	public String getBigAreaName() {
		return Cache.getRegionsName(this.bigareaId);
	}

	public String getAreaName() {
		return Cache.getRegionsName(this.areaId);
	}

	private String id;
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
	// What this key refers to depends on objectType: an employee for person targets, or the second
	// half of the customer key for customer targets.
	private String objectId;
	private String objectType;

	private String partnerId;
	private String type;
	private Long year;
	private String productType;
	private String productSubType;
	private String channelId;
	private String bigareaId;
	private String areaId;
	// Optional stored unit. When it is null, getUnit derives a unit from the type.
	private String unit;
	private String brand;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	// Each month getter returns 0.00 in place of a value that Beans.isEmpty reports empty, leaving
	// the field itself unchanged. Callers can therefore add months without null checks.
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

	// Returns "" instead of an empty value, so lookups through this getter never receive null.
	// getCustomer and getCustomerName read the field directly and do not get this substitution.
	public String getObjectId() {
		if (Beans.isEmpty(objectId)) {
			return "";
		}
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	// Overrides the BaseEntity accessor, so base-class code that reads the type sees this field.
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

	public String getProductType() {
		return productType;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}

	public String getProductSubType() {
		return productSubType;
	}

	public void setProductSubType(String productSubType) {
		this.productSubType = productSubType;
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

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}
	
	// Optional explicit name. When it is empty, getObjectName falls back to a Cache person lookup
	// on getObjectId.
	private String objectName;
	
	public String getObjectName() {
		if(Beans.isEmpty(objectName)){
			return Cache.getPersonName(getObjectId());
		}else{
			return objectName;
		}
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}
	
	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}
	// Resolves the brand code through the Cache item list named "TCBJ_PRODUCT_BRAND".
	public String getBrandName(){
		return Cache.getItemName("TCBJ_PRODUCT_BRAND", getBrand());
	}
}
