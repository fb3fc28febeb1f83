/*
 * Describes a warehouse, with its code, name, address, supplier, ownership, type, place and an
 * optional expiry date. The constructor gives new instances defaults for ownership, type and
 * default flag. The Dis…/…Name getters turn stored codes into display text through dictionary
 * lookups in Cache. The expiry date is rendered as a status label, where an expired warehouse gets
 * a red HTML span.
 */
package com.garlalin.crm.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.base.BaseEntity;
import com.garlalin.util.DateUtils;

import java.util.Date;

import org.hibernate.validator.constraints.NotEmpty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Storage extends BaseEntity {

	private String id;

	/**
	 * 仓库的失效时间
	 */
	private Date invalidDate;

	private String isAcquiesce;

	/** 仓库地址 */
	@NotEmpty(message = "仓库地址不能为空")
	private String address;

	// 来源
	private String dbLastUpdSrc;

	/**
	 * 供应商
	 */
	private String supplierId; // 供应商ID

	private String storageBelongs; // 仓库归属关系

	private String storageCode; // 仓库编码

	private String storageName; // 仓库名称

	private String storageType; // 分类

	/**
	 * 仓库属性 位置
	 */
	private String storagePlace;

	/**
	 * New warehouses default to owner ownership, product type and not-default. Bound JSON or the
	 * setters can overwrite these afterwards.
	 */
	public Storage() {
		super();
		this.setStorageBelongs("OWNER");
		this.setStorageType("PRODUCT");
		this.setIsAcquiesce("N");
	}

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
	 * Null, or a date not before now (an equal timestamp counts as not before), gives "正常". Only a
	 * date strictly in the past gives the red "已失效" HTML, so the result is meant for markup and
	 * not for plain text.
	 */
	public String getDisInvalidDate() {
		String name = "";
		if (invalidDate == null) {
			name = "正常";
		} else {
			if (invalidDate.before(DateUtils.now())) {
				name = "<span style='color:#f00'>已失效</span>";
			} else {
				name = "正常";
			}
		}
		return name;
	}

	public void setInvalidDate(Date invalidDate) {
		this.invalidDate = invalidDate;
	}

	public String getIsAcquiesce() {
		return isAcquiesce;
	}

	/**
	 * Translates the Y/N-style flag through the "YON" dictionary in the cache.
	 */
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

	/**
	 * Maps the ownership code through the TCBJ_SUBINV_OWNER_TYPE dictionary.
	 */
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

	/**
	 * @return the storagePlace
	 */
	public String getStoragePlace() {
		return storagePlace;
	}

	/**
	 * @param storagePlace
	 *            the storagePlace to set
	 */
	public void setStoragePlace(String storagePlace) {
		this.storagePlace = storagePlace;
	}

	/**
	 * 
	 * @return 显示仓库属性
	 */
	public String getStoragePlaceName() {
		// The parameter found by description is dereferenced directly, so the cache must hold a
		// STORAGE_PLACE entry for the current place.
		return Cache.getParameterByDescription("STORAGE_PLACE", this.getStoragePlace()).getVal();
	}
}
