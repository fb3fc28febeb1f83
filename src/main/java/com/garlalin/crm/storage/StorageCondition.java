/*
 * Stores the storage list filters of a supplier, belongs, type, code and name, as plain strings.
 * It extends no base class and declares no paging fields, and every field stays null until set.
 */
package com.garlalin.crm.storage;

/**
 * Condition of the storages list of a supplier: owner, type, code and name.
 */
public class StorageCondition {

	private String supplierId;
	/**
	 * storageBelongs is free text here; no set of allowed values is enforced.
	 */
	private String storageBelongs;
	private String storageType;
	private String storageCode;
	private String storageName;

	public String getSupplierId() {
		return supplierId;
	}

	public void setSupplierId(String supplierId) {
		this.supplierId = supplierId;
	}

	public String getStorageBelongs() {
		return storageBelongs;
	}

	public void setStorageBelongs(String storageBelongs) {
		this.storageBelongs = storageBelongs;
	}

	public String getStorageType() {
		return storageType;
	}

	public void setStorageType(String storageType) {
		this.storageType = storageType;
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
}
