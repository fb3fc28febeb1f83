/*
 * Carries query filters and request bodies for account binding groups. The list page binds its
 * filter fields from request parameters, and the edit POST deserializes JSON into it, ignoring
 * unknown properties. getPage reuses one instance per group to hold that group's relevanceCode and
 * its member bindings.
 */
package com.garlalin.crm.accountBinding;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garlalin.crm.base.BaseCondition;
import com.garlalin.crm.entity.AccountBinding;

import java.util.List;

/**
 *  账户关联实体查询条件类
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class AccountBindingCondition extends BaseCondition{

	private static final long serialVersionUID = 1L;

	/**
	 * 关联账号
	 */
	private String relevanceAccount;

	/**
	 * 密码
	 */
	private String password;

	/**
	 * 联系人id
	 */
	private String personId;

	/**
	 * 关联名称
	 */
	private String relevanceName;

	/**
	 * 关联标识码
	 */
	private String relevanceCode;

	/**
	 * 删除主键
	 */
	private String delIds;

	/**
	 *公司组织ID
	 */
	private String orgId;

	/**
	 * 公司ID
	 */
	private String partnerId;

	/**
	 * 主账户代码
	 */
	private String mainAccount;

	/**
	 * 账户关联实体集合
	 */
	private List<AccountBinding> accountBindings;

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

	/**
	 * On the edit POST these are the group members to persist; in getPage each instance holds one
	 * group's members with their names filled in.
	 */
	public List<AccountBinding> getAccountBindings() {
		return accountBindings;
	}

	public void setAccountBindings(List<AccountBinding> accountBindings) {
		this.accountBindings = accountBindings;
	}

	/**
	 * Holds the value of AccountBinding.relevanceGroup, the key shared by every member of one
	 * group; when it is blank on save, the controller generates a new one.
	 */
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

	/**
	 * Matched against Partner.masterOuId in findUserList and against AccountBinding.orgId in
	 * findAccountRelevance.
	 */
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
