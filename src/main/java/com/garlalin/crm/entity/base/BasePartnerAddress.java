/*
 * Holds one partner address record with its audit stamps, and turns stored codes and ids into
 * display names on demand. Each name getter passes its code or id to a Cache lookup at call time,
 * so no name is stored in this class and each one follows what the cache holds when the object is
 * read or serialized. fillInitData fills all four audit fields from one Employee. The startDt and
 * endDt getters are written through CustomDateSerializer.
 */
package com.garlalin.crm.entity.base;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.view.Employee;
import com.garlalin.spring.serializer.CustomDateSerializer;
import com.garlalin.util.DateUtils;

import java.util.Date;

/**
 * BasePartnerAddress entity.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BasePartnerAddress extends BaseEntity {

	// Fields
	protected String id;
	/**
	 * The code fields hold keys, not text. The matching name getters below resolve them through
	 * the ADDR_TYPE, TCBJ_CITY, COUNTRY, COUNTY, STATE_ABBREV and TCBJ_RECEIVE_DATE_TYPE item
	 * lists.
	 */
	protected String addressTypeCode;// 地址类型
	protected String address;//详细地址
	protected String cityCode;//城市
	protected String countryCode;//国家
	protected String countyCode;//区
	protected String provinceCode;//省
	protected String receiveTimeCode;//收货时间
	protected Date startDt;//开始日期
	protected Date endDt;//结束日期
	protected String contactCode;//默认联系人
	protected String contactPhone;//电话
	protected String zip;//邮编
	protected String partnerId;
	protected String cityManagerId;
	/**
	 * disDelearId, harvestWarehouse and cityManagerId are ids. They are resolved by the applyer,
	 * storage and employee lookups rather than by the item lists.
	 */
	protected String disDelearId;
	protected String harvestWarehouse;
	/**
	 * These four audit fields back the BaseEntity accessor overrides further down, and
	 * fillInitData writes them through those setters.
	 */
	protected Date createDt;
	protected String creatorId;
	protected Date lastUpdateDt;
	protected String lastUpdatorId;


	protected String siebelId;
	// Constructors

	/** default constructor */
	public BasePartnerAddress() {
		// Every new instance starts with countryCode "China", so getCountryName looks up that
		// value in COUNTRY until a caller or a Jackson setter call replaces it.
		setCountryCode("China");
	}

	/**
	 * Sets creation and last update to the same employee id. DateUtils.now() is called twice, so
	 * the two dates are separate values that can differ by the time between the calls. Calling
	 * this on an existing record overwrites its creation stamp as well. e must not be null,
	 * because e.getId() is dereferenced.
	 */
	@Override
	public void fillInitData(Employee e){
		this.setCreateDt(DateUtils.now());
		this.setCreatorId(e.getId());
		this.setLastUpdateDt(DateUtils.now());
		this.setLastUpdatorId(e.getId());
	}
	

	/**
	 * @return the disDelearId
	 */
	public String getDisDelearId() {
		return disDelearId;
	}
	/**
	 * @return the name of the disDelear
	 */
	public String getDisDelearName() {
		// Resolved again on each call from the current id. No setter exists for disDelearName, so
		// with ignoreUnknown an incoming disDelearName property is dropped instead of failing
		// deserialization; the same holds for every name property here.
		return Cache.getApplyerName(getDisDelearId());
	}

	/**
	 * @param disDelearId the disDelearId to set
	 */
	public void setDisDelearId(String disDelearId) {
		this.disDelearId = disDelearId;
	}

	/**
	 * @return the harvestWarehouse
	 */
	public String getHarvestWarehouse() {
		return harvestWarehouse;
	}
	/**
	 * @return the name of the harvestWarehouse
	 */
	public String getHarvestWarehouseName() {
		// Warehouse names come from the storage lookup, keyed by the raw harvestWarehouse value.
		return Cache.getStorageName(getHarvestWarehouse());
	}

	/**
	 * @param harvestWarehouse the harvestWarehouse to set
	 */
	public void setHarvestWarehouse(String harvestWarehouse) {
		this.harvestWarehouse = harvestWarehouse;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAddressTypeCode() {
		return this.addressTypeCode;
	}
	/**
	 * 地址类型
	 * @return
	 */
	public String getAddressTypeName() {
		return Cache.getItemName("ADDR_TYPE",this.getAddressTypeCode());
	}

	public void setAddressTypeCode(String addressTypeCode) {
		this.addressTypeCode = addressTypeCode;
	}

	public String getAddress() {
		return this.address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCityCode() {
		return this.cityCode;
	}
	/**
	 * 城市
	 * @return
	 */
	public String getCityName() {
		return Cache.getItemName("TCBJ_CITY",this.getCityCode());
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getCountryCode() {
		return this.countryCode;
	}
	/**
	 * 国家
	 * @return
	 */
	public String getCountryName() {
		return Cache.getItemName("COUNTRY",this.getCountryCode());
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}
 
	public String getCountyCode() {
		return this.countyCode;
	}
	/**
	 * 区
	 * @return
	 */
	public String getCountyName() {
		return Cache.getItemName("COUNTY",this.getCountyCode());
	}

	public void setCountyCode(String countyCode) {
		this.countyCode = countyCode;
	}

	public String getProvinceCode() {
		return this.provinceCode;
	}
	/**
	 * 省
	 * @return
	 */

	public String getProvinceName() {
		// Provinces resolve through the STATE_ABBREV list.
		return Cache.getItemName("STATE_ABBREV",this.getProvinceCode());
	}
	

	public void setProvinceCode(String provinceCode) {
		this.provinceCode = provinceCode;
	}

	public String getReceiveTimeCode() {
		return this.receiveTimeCode;
	}
	/**
	 * 收货时间
	 * @return
	 */

	public String getReceiveTimeName() {
		// The receive time code is a key into TCBJ_RECEIVE_DATE_TYPE, not a time value itself.
		return Cache.getItemName("TCBJ_RECEIVE_DATE_TYPE",this.getReceiveTimeCode());
	}

	public void setReceiveTimeCode(String receiveTimeCode) {
		this.receiveTimeCode = receiveTimeCode;
	}

	/**
	 * Jackson writes this date through CustomDateSerializer instead of its default date form;
	 * endDt below uses the same serializer.
	 */
	@JsonSerialize(using = CustomDateSerializer.class)
	public Date getStartDt() {
		return this.startDt;
	}

	public void setStartDt(Date startDt) {
		this.startDt = startDt;
	}

	@JsonSerialize(using = CustomDateSerializer.class)
	public Date getEndDt() {
		return this.endDt;
	}

	public void setEndDt(Date endDt) {
		this.endDt = endDt;
	}

	public String getContactCode() {
		return this.contactCode;
	}

	public void setContactCode(String contactCode) {
		this.contactCode = contactCode;
	}

	public String getContactPhone() {
		return this.contactPhone;
	}

	public void setContactPhone(String contactPhone) {
		this.contactPhone = contactPhone;
	}

	public String getZip() {
		return this.zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	/**
	 * These overrides keep the audit values in this class's own fields, so BaseEntity code that
	 * calls the accessors sees them.
	 */
	@Override
	public Date getCreateDt() {
		return this.createDt;
	}

	@Override
	public void setCreateDt(Date createDt) {
		this.createDt = createDt;
	}

	@Override
	public String getCreatorId() {
		return this.creatorId;
	}

	@Override
	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	@Override
	public Date getLastUpdateDt() {
		return this.lastUpdateDt;
	}

	@Override
	public void setLastUpdateDt(Date lastUpdateDt) {
		this.lastUpdateDt = lastUpdateDt;
	}

	@Override
	public String getLastUpdatorId() {
		return this.lastUpdatorId;
	}

	@Override
	public void setLastUpdatorId(String lastUpdatorId) {
		this.lastUpdatorId = lastUpdatorId;
	}
	public String getCityManagerId() {
		return cityManagerId;
	}
	public String getCityManagerName() {
		// The employee name is looked up from cityManagerId on each call.
		return Cache.getEmployeeName(getCityManagerId());
	}
	
	public void setCityManagerId(String cityManagerId) {
		this.cityManagerId = cityManagerId;
	}
	public String getSiebelId() {
		return siebelId;
	}
	public void setSiebelId(String siebelId) {
		this.siebelId = siebelId;
	}

}
