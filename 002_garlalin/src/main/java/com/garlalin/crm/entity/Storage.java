/*
 * Holds one storage location record and turns its stored codes into display text. The constructor
 * presets ownership, type and default flag, so a new instance is never blank in those three
 * fields. The Dis and Name getters pass the stored codes or ids to Cache and return whatever it
 * gives back, reading the current field values on each call. Jackson ignores unknown JSON
 * properties when it reads this class.
 */
package com.garlalin.crm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.base.BaseEntity;
import com.garlalin.util.DateUtils;

import java.util.Date;

import org.hibernate.validator.constraints.NotEmpty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class Storage extends BaseEntity {

    /**
     * Calls super() first, then sets "OWNER", "PRODUCT" and "N"; a deserializer or setter that
     * runs afterwards overwrites these defaults.
     */
    public Storage() {
	super();
	setStorageBelongs("OWNER");//默认归属
	setStorageType("PRODUCT");//默认成品仓
	setIsAcquiesce("N");//默认N
    }

    private String supplierId;
    private String id;
    private Date invalidDate;
    /**
     * Bean validation rejects a null or empty address with this message, but only where the object
     * is actually validated.
     */
    @NotEmpty(message = "仓库地址不能为空")
    private String address;
    private String dbLastUpdSrc;
    private String storageBelongs; // 仓库归属
    private String storageCode; // 仓库代码
    private String storageName; // 仓库名称
    private String storageType; // 仓库类型
    private String isAcquiesce;//是否默认
    public String getId() {
	return id;
    }

    public void setId(String id) {
	this.id = id;
    }

    public Date getInvalidDate() {
	return invalidDate;
    }
    /**
     * Returns a red HTML span when invalidDate lies before DateUtils.now(), otherwise the plain
     * normal label. A null date counts as normal, so the result is HTML in one case and plain text
     * in the other.
     */
    public String getDisInvalidDate() {
        String name = "";
        if (invalidDate != null &&invalidDate.before(DateUtils.now())) {
            name = "<span style='color:#f00'>已失效</span>";
        } else {
            name = "正常";
        }
        return name;
    }
    public void setInvalidDate(Date invalidDate) {
	this.invalidDate = invalidDate;
    }
    
    public String getIsAcquiesce() {
        return isAcquiesce;
    }
    
    public String getIsAcquiesceName() {
        return Cache.getItemName("YON", getIsAcquiesce());
    }
    
    public void setIsAcquiesce(String isAcquiesce) {
        this.isAcquiesce = isAcquiesce;
    }
    
    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Overrides the base class accessor so the value lives in this class's own field.
     */
    @Override
    public String getDbLastUpdSrc() {
	return dbLastUpdSrc;
    }

    @Override
    public void setDbLastUpdSrc(String dbLastUpdSrc) {
	this.dbLastUpdSrc = dbLastUpdSrc;
    }

    public String getSupplierId() {
	return supplierId;
    }

    public String getSupplierName() {
	return Cache.getPartnerName(getSupplierId());
    }

    public String getSupplierNo() {
	return Cache.getPartnerNo(getSupplierId());
    }

    public void setSupplierId(String supplierId) {
	this.supplierId = supplierId;
    }

    public String getStorageBelongs() {
	return storageBelongs;
    }

    public String getDisStorageBelongs() {
	return Cache.getItemName("TCBJ_SUBINV_OWNER_TYPE", getStorageBelongs());
    }

    public void setStorageBelongs(String storageBelongs) {
	this.storageBelongs = storageBelongs;
    }

    public String getStorageCode() {
	return storageCode;
    }

    public void setStorageCode(String storageCode) {
	this.storageCode = storageCode;
    }

    public String getStorageName() {
	return storageName;
    }

    public void setStorageName(String storageName) {
	this.storageName = storageName;
    }

    public String getStorageType() {
	return storageType;
    }

    public String getDisStorageType() {
	return Cache.getItemName("TCBJ_SUBINV_TYPE", getStorageType());
    }

    public void setStorageType(String storageType) {
	this.storageType = storageType;
    }

}
