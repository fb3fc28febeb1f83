package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.sql.Clob;
import java.sql.SQLException;

/**
 * A call to an outside system that failed: the address, its type, the parameters and the error.
 * It waits in state "0" until it is sent again.
 */
public class DataSynchroError extends BaseEntity {

	private String id;
	private String urlParent;
	private String urlType;
	/**
	 * A new record starts in state "0", the waiting state, until something sets another value.
	 */
	private String state = "0";
	private String orgId;
	private Clob urlError;
	private Clob urlParam;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrlParent() {
		return urlParent;
	}

	public void setUrlParent(String urlParent) {
		this.urlParent = urlParent;
	}

	public String getUrlType() {
		return urlType;
	}

	public void setUrlType(String urlType) {
		this.urlType = urlType;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	/** The stored interface parameters (urlParam) as JSON text, null when none are stored. */
	public String getParams() {
		try {
			// Clob positions count from 1. The long length is cast to int, so the whole text is
			// read only while its length fits in an int.
			return urlParam == null ? null : urlParam.getSubString(1, (int) urlParam.length());
		} catch (SQLException e) {
			// SQLException is checked, so it is rethrown unchecked to keep the getter free of a
			// throws clause.
			throw new IllegalStateException(e);
		}
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public Clob getUrlError() {
		return urlError;
	}

	public void setUrlError(Clob urlError) {
		this.urlError = urlError;
	}

	public Clob getUrlParam() {
		return urlParam;
	}

	public void setUrlParam(Clob urlParam) {
		this.urlParam = urlParam;
	}
}
