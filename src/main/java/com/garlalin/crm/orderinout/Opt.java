/*
 * Records one operation as plain properties: two dates, the operator's id and name, and a
 * repository id, with no checks.
 */
package com.garlalin.crm.orderinout;

import java.util.Date;

/**
 * One send or receive operation of a stock transfer.
 */
public class Opt {

	/**
	 * dt and operateDt are independent Date fields; nothing here sets one from the other or
	 * compares them.
	 */
	private Date dt;
	private String id;
	private Date operateDt;
	private String operatorId;
	private String repositoryId;
	/**
	 * operatorName has a setter and no getter, so it can be filled in but not read back through a
	 * property accessor.
	 */
	private String operatorName;

	public Date getDt() {
		return dt;
	}

	public void setDt(Date dt) {
		this.dt = dt;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Date getOperateDt() {
		return operateDt;
	}

	public void setOperateDt(Date operateDt) {
		this.operateDt = operateDt;
	}

	public String getOperatorId() {
		return operatorId;
	}

	public void setOperatorId(String operatorId) {
		this.operatorId = operatorId;
	}

	public String getRepositoryId() {
		return repositoryId;
	}

	public void setRepositoryId(String repositoryId) {
		this.repositoryId = repositoryId;
	}

	public void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}
}
