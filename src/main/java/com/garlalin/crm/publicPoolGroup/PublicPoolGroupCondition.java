/*
 * Stores query values for public pool groups: code, name, organization, public pool id and paging.
 * It extends no base class, so its paging lives in its own two fields.
 */
package com.garlalin.crm.publicPoolGroup;

/**
 * Query of public pool groups and of their movements.
 */
public class PublicPoolGroupCondition {

	private String code;
	private String name;
	private String orgId;
	/**
	 * Boxed, so an unset page size or page number stays null; unboxing either one before it is set
	 * throws NullPointerException.
	 */
	private Integer pageSize;
	private Integer pageno;
	private String publicPoolId;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public Integer getPageSize() {
		return pageSize;
	}

	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}

	public Integer getPageno() {
		return pageno;
	}

	public void setPageno(Integer pageno) {
		this.pageno = pageno;
	}

	public String getPublicPoolId() {
		return publicPoolId;
	}

	public void setPublicPoolId(String publicPoolId) {
		this.publicPoolId = publicPoolId;
	}
}
