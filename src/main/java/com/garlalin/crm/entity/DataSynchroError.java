package com.garlalin.crm.entity;

import java.sql.Clob;
import com.garlalin.crm.entity.base.BaseEntity;

/**
 * A record of the DataSynchroError table.
 */
public class DataSynchroError extends BaseEntity {

	private String id;
	private String urlParent;
	private String urlType;
	private String state;
	private String params;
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

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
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
