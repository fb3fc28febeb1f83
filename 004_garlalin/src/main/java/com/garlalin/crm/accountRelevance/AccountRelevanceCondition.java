/*
 * Carries the filter values that AccountRelevanceService reads when searching user-view rows and
 * relevance records. It also serves as the per-group row that getPage builds, holding one
 * relevance code and that group's member records, with the page number taken from the inherited
 * base condition.
 */
package com.garlalin.crm.accountRelevance;

import com.garlalin.crm.base.BaseCondition;
import com.garlalin.crm.entity.AccountRelevance;

import java.util.List;

public class AccountRelevanceCondition extends BaseCondition {

	private static final long serialVersionUID = 1L;

	private String relevanceAccount;
	/**
	 * In findUserList, a non-empty value is matched exactly against the view's Password column.
	 */
	private String password;
	private String relevanceName;
	private String relevanceCode;
	
	private String delIds;
	private String orgId;
	/**
	 * Exact-match filter in findAccountRelevance; when left null or empty it adds no condition.
	 */
	private String mainAccount;
	
	/**
	 * getPage fills this with every AccountRelevance that shares this condition's relevanceCode.
	 */
	private List<AccountRelevance> accountRelevances;
	
	
	public String getRelevanceAccount() {
		return relevanceAccount;
	}
	public void setRelevanceAccount(String relevanceAccount) {
		this.relevanceAccount = relevanceAccount;
	}
	public String getDelIds() {
		return delIds;
	}
	public void setDelIds(String delIds) {
		this.delIds = delIds;
	}
	public List<AccountRelevance> getAccountRelevances() {
		return accountRelevances;
	}
	public void setAccountRelevances(List<AccountRelevance> accountRelevances) {
		this.accountRelevances = accountRelevances;
	}
	public String getRelevanceCode() {
		return relevanceCode;
	}
	public void setRelevanceCode(String relevanceCode) {
		this.relevanceCode = relevanceCode;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getOrgId() {
		return orgId;
	}
	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}
	public String getRelevanceName() {
		return relevanceName;
	}
	public void setRelevanceName(String relevanceName) {
		this.relevanceName = relevanceName;
	}
	public String getMainAccount() {
		return mainAccount;
	}
	public void setMainAccount(String mainAccount) {
		this.mainAccount = mainAccount;
	}
	
	

}
