/*
 * Carries the parameters for the relevance list page, the edit form and the JSON body of a save.
 * The controller reads relevanceCode to find or create a relevance group, and it reads
 * accountRelevances as the rows to save. The other fields are plain holders bound from the
 * request.
 */
package com.garlalin.crm.accountRelevance;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garlalin.crm.base.BaseCondition;
import com.garlalin.crm.entity.BrandAccountRelevance;

import java.util.List;

/**
 * Unknown JSON fields in a request body are skipped rather than failing Jackson binding.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AccountRelevanceCondition extends BaseCondition {

	private static final long serialVersionUID = 1L;

	private String relevanceAccount;//关联账号
	
	private String password;//密码
	
	private String personId;
	
    private String relevanceName;
	
    /**
     * Group code shared by the rows of one relevance. On save, an empty value makes the controller
     * generate a new group id.
     */
    private String relevanceCode;
    
    
	private String delIds;
	
	private String orgId;
	
	private String partnerId;
	
	private String mainAccount;

    /**
     * The controller overwrites orgId and relevanceGroup on each row before saving, so values the
     * client sends for them are not kept.
     */
    private List<BrandAccountRelevance> accountRelevances;
    
    //添加的页面提交的数据放这个里面，用来保存
    public List<BrandAccountRelevance> getAccountRelevances() {
		return accountRelevances;
	}

	public void setAccountRelevances(List<BrandAccountRelevance> accountRelevances) {
		this.accountRelevances = accountRelevances;
	}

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

	public String getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public String getPersonId() {
		return personId;
	}

	public void setPersonId(String personId) {
		this.personId = personId;
	}
}
