/*
 * Describes a public pool group: its rowId and code, a ratio and an organisation. Its partners are
 * held in two forms, as the raw partnerJson string and as a list of PublicPoolAllot rows. Nothing
 * here converts one form into the other, so a caller that changes one must refresh the other
 * itself.
 */
package com.garlalin.crm.entity;

import com.garlalin.crm.entity.base.BaseEntity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A public pool group that the partners' orders pay into and spend from.
 */
public class PublicPoolGroup extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String partnerJson;
	/**
	 * Null until set; the setter keeps the given list reference.
	 */
	private List<PublicPoolAllot> partnerList;
	private Double ratio;
	private String rowId;
	private String code;
	private String orgId;

	public String getPartnerJson() {
		return partnerJson;
	}

	public void setPartnerJson(String partnerJson) {
		this.partnerJson = partnerJson;
	}

	public List<PublicPoolAllot> getPartnerList() {
		return partnerList;
	}

	public void setPartnerList(List<PublicPoolAllot> partnerList) {
		this.partnerList = partnerList;
	}

	public Double getRatio() {
		return ratio;
	}

	public void setRatio(Double ratio) {
		this.ratio = ratio;
	}

	public String getRowId() {
		return rowId;
	}

	public void setRowId(String rowId) {
		this.rowId = rowId;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}
}
