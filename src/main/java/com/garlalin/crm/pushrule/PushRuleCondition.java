/*
 * Carries the push rule list filters, a name, an applyer id and an id, plus the Employee em,
 * beside those of BaseCondition; it only stores them.
 */
package com.garlalin.crm.pushrule;

import com.garlalin.crm.base.BaseCondition;
import com.garlalin.crm.view.Employee;

/**
 * The condition of the order push rule lists.
 */
public class PushRuleCondition extends BaseCondition {

	private static final long serialVersionUID = 1L;

	/**
	 * Holds the given Employee reference as is; nothing in this class fills it in, so it is null
	 * until setEm runs.
	 */
	private Employee em;
	private String name;
	private String applyerId;
	private String id;

	public Employee getEm() {
		return em;
	}

	public void setEm(Employee em) {
		this.em = em;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getApplyerId() {
		return applyerId;
	}

	public void setApplyerId(String applyerId) {
		this.applyerId = applyerId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
