/*
 * Holds one partner address as a mutable bean. Codes and ids are stored as given, and each
 * matching *Name getter turns its code into display text through Cache on every call, so names are
 * never stored and follow whatever the cache holds at that moment. A new instance starts with
 * country code "China", and fillInitData stamps both the creation pair and the last-update pair
 * from one Employee. Jackson writes the derived names alongside the stored fields, and
 * ignoreUnknown lets that same JSON be read back.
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
 * Needed when reading JSON: each getXxxName getter appears in the serialized output but has no
 * setter, and without ignoreUnknown Jackson would reject such input as unknown properties.
 */
@JsonIgnoreProperties (ignoreUnknown = true)
public class BasePartnerAddress extends BaseEntity{
	protected String id;
    protected String addressTypeCode;
    protected String address;
    protected String cityCode;
    protected String countryCode;
    protected String countyCode;
    protected String provinceCode;
    protected String receiveTimeCode;
    protected Date startDt;
    protected Date endDt;
    protected String contactCode;
    protected String contactPhone;
    protected String zip;
    protected String partnerId;
    protected String cityManagerId;
    protected String disDelearId;//配送经销商
	protected String harvestWarehouse;
    
	protected Date createDt;              // 创建日期
	protected String creatorId;              // 创建者
	protected Date lastUpdateDt;          // 最近修改日期
	protected String lastUpdatorId;          // 最近修改者
	protected String siebelId;
    private String storagePlace;
    
    // Defaults countryCode to the literal "China", so getCountryName has a code to look up even if
    // none was set; a later setCountryCode or a bound value replaces it.
    public BasePartnerAddress(){
    	setCountryCode("China");
    }
	
	@Override
	public void fillInitData(Employee e){
		setCreateDt(DateUtils.now());
		setCreatorId(e.getId());
		setLastUpdateDt(DateUtils.now());
		setLastUpdatorId(e.getId());
	}
	
	public String getDisDelearId() {
		return disDelearId;
	}

	public String getDisDelearName() {
		// Looks up the delivering dealer name by passing the stored id to Cache.getApplyerName.
		return Cache.getApplyerName(getDisDelearId());
	}

	public void setDisDelearId(String disDelearId) {
		this.disDelearId = disDelearId;
	}

	public String getHarvestWarehouse() {
		return harvestWarehouse;
	}
	
	public String getHarvestWarehouseName() {
		// Uses harvestWarehouse as the description to look up under STORAGE_PLACE and returns that
		// parameter's getVal(). The result is dereferenced directly, so the lookup must find a
		// parameter.
		return Cache.getParameterByDescription("STORAGE_PLACE", getHarvestWarehouse()).getVal();
	}
	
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
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getAddressTypeCode() {
		return addressTypeCode;
	}
	// Each code-based *Name getter passes its own fixed list key and the stored code to
	// Cache.getItemName: ADDR_TYPE here, then TCBJ_CITY, COUNTRY, COUNTY, STATE_ABBREV and
	// TCBJ_RECEIVE_DATE_TYPE below. A code resolves only within its own list.
	public String getAddressTypeName() {
		return Cache.getItemName("ADDR_TYPE", getAddressTypeCode());
	}
	
	public void setAddressTypeCode(String addressTypeCode) {
		this.addressTypeCode = addressTypeCode;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getCityCode() {
		return cityCode;
	}
	public String getCityName() {
		return Cache.getItemName("TCBJ_CITY", getCityCode());
	}
	
	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}
	public String getCountryCode() {
		return countryCode;
	}
	public String getCountryName() {
		return Cache.getItemName("COUNTRY", getCountryCode());
	}
	
	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}
	public String getCountyCode() {
		return countyCode;
	}
	public String getCountyName() {
		return Cache.getItemName("COUNTY", getCountyCode());
	}
	
	public void setCountyCode(String countyCode) {
		this.countyCode = countyCode;
	}
	public String getProvinceCode() {
		return provinceCode;
	}
	public String getProvinceName() {
		return Cache.getItemName("STATE_ABBREV", getProvinceCode());
	}
	
	public void setProvinceCode(String provinceCode) {
		this.provinceCode = provinceCode;
	}

	public String getReceiveTimeCode() {
		return receiveTimeCode;
	}
	
	public String getReceiveTimeName() {
		return Cache.getItemName("TCBJ_RECEIVE_DATE_TYPE", getReceiveTimeCode());
	}
	public void setReceiveTimeCode(String receiveTimeCode) {
		this.receiveTimeCode = receiveTimeCode;
	}
	// Both validity dates are written through CustomDateSerializer instead of Jackson's default
	// form. The setters accept any Date, including null, and nothing here orders startDt against
	// endDt.
	@JsonSerialize(using=CustomDateSerializer.class)
	public Date getStartDt() {
		return startDt;
	}
	public void setStartDt(Date startDt) {
		this.startDt = startDt;
	}
	@JsonSerialize(using=CustomDateSerializer.class)
	public Date getEndDt() {
		return endDt;
	}
	public void setEndDt(Date endDt) {
		this.endDt = endDt;
	}
	public String getContactCode() {
		return contactCode;
	}
	public void setContactCode(String contactCode) {
		this.contactCode = contactCode;
	}
	public String getContactPhone() {
		return contactPhone;
	}
	public void setContactPhone(String contactPhone) {
		this.contactPhone = contactPhone;
	}
	public String getZip() {
		return zip;
	}
	public void setZip(String zip) {
		this.zip = zip;
	}
	
	// These audit accessors override BaseEntity, so the four fields can be read and written
	// through the base type as well as this class.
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
	  public String getCityManagerId()
	  {
	    return this.cityManagerId;
	  }

	  // Unlike the code lookups above, this resolves the id through Cache.getEmployeeName, so
	  // cityManagerId holds an employee id.
	  public String getCityManagerName() {
	    return Cache.getEmployeeName(getCityManagerId());
	  }

	  public void setCityManagerId(String cityManagerId)
	  {
	    this.cityManagerId = cityManagerId;
	  }
      public String getSiebelId() {
	    		return this.siebelId;
	    	}
	    	public void setSiebelId(String siebelId) {
	    		this.siebelId = siebelId;
	}
}
