/*
 * Holds the filters and paging of a job run log query as plain properties with a getter and setter
 * each. Nothing is checked, trimmed or defaulted, so a caller reads back exactly what it set,
 * including null.
 */
package com.garlalin.crm.job;

/**
 * Query of the job run log.
 */
public class JobCondition {

	/**
	 * The date bounds are Strings, not Date, so any parsing or format check belongs to the code
	 * that builds the query.
	 */
	private String endDt;
	private String jobType;
	private String orgId;
	/**
	 * Paging values are Integer, so an unset page or page size stays null rather than 0.
	 */
	private Integer pageno;
	private Integer rowsize;
	private String startDt;
	private String state;

	public String getEndDt() {
		return endDt;
	}

	public void setEndDt(String endDt) {
		this.endDt = endDt;
	}

	public String getJobType() {
		return jobType;
	}

	public void setJobType(String jobType) {
		this.jobType = jobType;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public Integer getPageno() {
		return pageno;
	}

	public void setPageno(Integer pageno) {
		this.pageno = pageno;
	}

	public Integer getRowsize() {
		return rowsize;
	}

	public void setRowsize(Integer rowsize) {
		this.rowsize = rowsize;
	}

	public String getStartDt() {
		return startDt;
	}

	public void setStartDt(String startDt) {
		this.startDt = startDt;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
