/*
 * Base of a chain of responsibility for order rules. doValidate runs this link's validate and then
 * passes the same arguments to the next link, so an exception from any link stops the rest. The
 * constants hold the locus and control-content codes that subclasses match rules against.
 */
package com.garlalin.crm.order.validate;

import com.garlalin.crm.entity.IntRule;
import com.garlalin.crm.entity.OrderApply;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.dao.BaseDao;

import java.util.List;

public abstract class Validator {

	public static final String LOCUS_OF_CONTROL_SINGLE = "ITEM";
	public static final String LOCUS_OF_CONTROL_ORDER = "ORDER";

	public static final String CONTROL_CONTENT_SINGLE_1 = "ITEM_INV_AMOUNT";
	public static final String CONTROL_CONTENT_SINGLE_2 = "ITEM_INV_QTY";
	public static final String CONTROL_CONTENT_SINGLE_3 = "ITEM_HIGH_QTY";
	public static final String CONTROL_CONTENT_SINGLE_4 = "ITEM_LOW_QTY";
	public static final String CONTROL_CONTENT_SINGLE_5 = "ITEM_HIGH_AMT";
	public static final String CONTROL_CONTENT_SINGLE_6 = "ITEM_LOW_AMT";
	
	public static final String CONTROL_CONTENT_ORDER_1 = "ONE_AMT_HIGH";
	public static final String CONTROL_CONTENT_ORDER_2 = "ONE_AMT_LOW";
	public static final String CONTROL_CONTENT_ORDER_3 = "MON_AMT_HIGH";
	public static final String CONTROL_CONTENT_ORDER_4 = "MON_SHIP_QTY";
	public static final String CONTROL_CONTENT_ORDER_5 = "SHIP_DATE_CTL";
	
	/**
	 * This package-visible successor is null at the end of the chain.
	 */
	Validator next;

	public void doValidate(Employee emp, OrderApply order,
			List<IntRule> ruleList, BaseDao baseDao) throws Exception {
		// This link runs before its successor, so the order set through setNext is the order in
		// which rules are checked.
		validate(emp, order, ruleList, baseDao);
		if (next != null)
			next.doValidate(emp, order, ruleList, baseDao);
	}

	protected abstract void validate(Employee emp, OrderApply order,
			List<IntRule> ruleList, BaseDao baseDao) throws Exception;

	/**
	 * Returns the argument rather than this, so successive calls build the chain in order.
	 */
	public Validator setNext(Validator next) {
		this.next = next;
		return next;
	}

}
