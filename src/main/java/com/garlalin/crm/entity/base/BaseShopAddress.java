/*
 * Holds one shop address record: location codes, contact, receipt time, validity dates and audit
 * stamps. FM annotations supply labels and input settings for the fields that carry them. Each
 * name getter resolves its code through Cache.getItemName when called. The name setters store into
 * package-private fields that those getters do not read. Unknown JSON properties are ignored on
 * input, and endDate and createDt are written through CustomDateSerializer.
 */
package com.garlalin.crm.entity.base;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.tool.FM;
import com.garlalin.crm.tool.InputType;
import com.garlalin.spring.serializer.CustomDateSerializer;

import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseShopAddress extends BaseEntity{
 
	 
	/**
	 * id is flagged hidden. addressType gets select input over ADDR_TYPE, the same list
	 * getAddressTypeName reads, so the offered codes and the resolved names come from one source.
	 */
	@FM(name = "id",hidden=true)
	private String id;
	@FM(name = "地址类型",selectCode="ADDR_TYPE",type=InputType.select)
	private String addressType; 
	@FM(name = "详细地址 ")
	private String adressDetail; 
	@FM(name = "国家 ")
	private String contryId; 
	@FM(name = "省")
	private String provinceId; 
	@FM(name = "城市")
	private String cityId; 
	@FM(name = "县（区）")
	private String countyId; 
	@FM(name = "默认联系人")
	private String defaultContacts; 
	@FM(name = "收货时间")
	private String receiptTime; 
	@FM(name = "开始日期")
	private Date startDate; 
	@FM(name = "结束日期")
	private Date endDate; 
	@FM(name = "邮编")
	private String zipCode; 
	/**
	 * The four fields from here on carry no FM annotation, so they get none of the label or input
	 * settings given above.
	 */
	private String cityManagerId; 
	private String contatsPhone; 
	private String shopId; 
	private String siebelAddressId; 
	 
	/**
	 * These back the BaseEntity audit accessor overrides near the end of the class.
	 */
	private Date createDt; 			
	    private String creatorId; 			
	    private Date lastUpdateDt; 			
	    private String lastUpdatorId; 
	    
	    

	    /**
	     * These are written only by the name setters, for example when Jackson reads incoming
	     * JSON. The name getters compute from codes, so a value set here is not what getCityName
	     * or the other name getters return.
	     */
	    String addressTypeName;
	    String cityName;	
	    String contryName;	
	    String countyName;	
	    String provinceName;	
	    String receiveTimeName;	

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	} 
	public String getAddressType() {
		return addressType;
	}
	public void setAddressType(String addressType) {
		this.addressType = addressType;
	}
	public void setAddressTypeName(String addressTypeName) {
		this.addressTypeName = addressTypeName;
	}
	public String getAddressTypeName() { 		
		// Resolved from the current addressType on every call, using the same list as the FM
		// select above.
		return Cache.getItemName("ADDR_TYPE",this.getAddressType());
	}
	public String getAdressDetail() {
		return adressDetail;
	}
	public void setAdressDetail(String adressDetail) {
		this.adressDetail = adressDetail;
	}
	public String getCityId() {
		return cityId;
	}
	public void setCityId(String cityId) {
		this.cityId = cityId;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	public String getCityName() { 		
		return Cache.getItemName("TCBJ_CITY",this.getCityId());
	}
	public void setContryId(String contryId) {
		this.contryId = contryId;
	}
	public String getContryId() {
		return contryId;
	}
	public void setContryName(String contryName) {
		this.contryName = contryName;
	}
	/**
	 * contryId has no default here, unlike countryCode in the partner address, so a new object
	 * passes null to the lookup until contryId is set.
	 */
	public String getContryName() { return Cache.getItemName("COUNTRY",this.getContryId());  }
	public void setCountyId(String countyId) {
		this.countyId = countyId;
	}
	public String getCountyId() {
		return countyId;
	}
	public void setCountyName(String countyName) {
		this.countyName = countyName;
	}
	public String getCountyName() { return Cache.getItemName("COUNTY",this.getCountyId());  }
	public String getDefaultContacts() {
		return defaultContacts;
	}
	public void setDefaultContacts(String defaultContacts) {
		this.defaultContacts = defaultContacts;
	}
	/**
	 * endDate is written through CustomDateSerializer when serialized to JSON.
	 */
	@JsonSerialize(using = CustomDateSerializer.class)
	public Date getEndDate() {
		return endDate;
	}
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
	public String getProvinceId() {
		return provinceId;
	}
	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}
	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}
	/**
	 * Provinces resolve through the STATE_ABBREV list, the same one the partner address uses.
	 */
	public String getProvinceName() { return Cache.getItemName("STATE_ABBREV",this.getProvinceId());  }
	public String getReceiptTime() {
		return receiptTime;
	}
	public void setReceiptTime(String receiptTime) {
		this.receiptTime = receiptTime;
	}
	public void setReceiveTimeName(String receiveTimeName) {
		this.receiveTimeName = receiveTimeName;
	}
	public String getReceiveTimeName() { 		
		// The receipt time code is stored as receiptTime but exposed by name as receiveTimeName,
		// keyed into TCBJ_RECEIVE_DATE_TYPE.
		return Cache.getItemName("TCBJ_RECEIVE_DATE_TYPE",this.getReceiptTime());
	}
	public String getShopId() {
		return shopId;
	}
	public void setShopId(String shopId) {
		this.shopId = shopId;
	}
	public String getSiebelAddressId() {
		return siebelAddressId;
	}
	public void setSiebelAddressId(String siebelAddressId) {
		this.siebelAddressId = siebelAddressId;
	}
	public Date getStartDate() {
		return startDate;
	}
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
	public String getZipCode() {
		return zipCode;
	}
	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	} 
	 
	/**
	 * Among the audit dates, only createDt carries CustomDateSerializer.
	 */
	@Override
	@JsonSerialize(using = CustomDateSerializer.class)
	public Date getCreateDt() {
			return createDt;
		}

		@Override
		public String getCreatorId() {
			return creatorId;
		}

		@Override
		public Date getLastUpdateDt() {
			return lastUpdateDt;
		}

		@Override
		public String getLastUpdatorId() {
			return lastUpdatorId;
		}

		@Override
		public void setCreateDt(Date createDt) {
			this.createDt = createDt;
		}

		@Override
		public void setCreatorId(String creatorId) {
			this.creatorId = creatorId;
		}

		@Override
		public void setLastUpdateDt(Date lastUpdateDt) {
			this.lastUpdateDt = lastUpdateDt;
		}

		@Override
		public void setLastUpdatorId(String lastUpdatorId) {
			this.lastUpdatorId = lastUpdatorId;
		}
	/**
	 * cityManagerId is kept as a raw id here, with no matching name getter in this class.
	 */
	public String getCityManagerId() {
		return cityManagerId;
	}
	public void setCityManagerId(String cityManagerId) {
		this.cityManagerId = cityManagerId;
	}
	 
	public String getContatsPhone() {
		return contatsPhone;
	}
	public void setContatsPhone(String contatsPhone) {
		this.contatsPhone = contatsPhone;
	} 
}
