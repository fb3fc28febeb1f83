/*
 * Loads the current partner's active rules and runs them through a chain of eleven rule
 * validators. On the first getValidator call the chain is wired with the six item-level links
 * first and the five order-level links after, then cached in a field. Every link receives the same
 * rule list and removes the rules it handles.
 */
package com.garlalin.crm.order.validate;

import com.garlalin.crm.entity.IntRule;
import com.garlalin.crm.entity.OrderApply;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.dao.BaseDao;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("ValidateService")
public class ValidateService {

	/**
	 * This field holds the head of the chain and stays null until getValidator first builds it.
	 */
	private Validator validator = null;
	
	@Autowired
	SingleRule1Validator singleRule1Validator;
	
	@Autowired
	SingleRule2Validator singleRule2Validator;
	
	@Autowired
	SingleRule3Validator singleRule3Validator;
	
	@Autowired
	SingleRule4Validator singleRule4Validator;
	
	@Autowired
	SingleRule5Validator singleRule5Validator;
	
	@Autowired
	SingleRule6Validator singleRule6Validator;
	
	@Autowired
	OrderRule1Validator orderRule1Validator;
	
	@Autowired OrderRule2Validator orderRule2Validator;
	
	@Autowired OrderRule3Validator orderRule3Validator;
	
	@Autowired OrderRule4Validator orderRule4Validator;
	
	@Autowired OrderRule5Validator orderRule5Validator;
	
	@Autowired
	private BaseDao baseDao;
	
	/**
	 * Linking works because setNext returns its argument, so each call attaches the following
	 * validator to the one just added.
	 */
	public Validator getValidator(){
		if (validator == null) {
			singleRule1Validator.setNext(singleRule2Validator)
			.setNext(singleRule3Validator)
			.setNext(singleRule4Validator)
			.setNext(singleRule5Validator)
			.setNext(singleRule6Validator)
			.setNext(orderRule1Validator)
			.setNext(orderRule2Validator)
			.setNext(orderRule3Validator)
			.setNext(orderRule4Validator)
			.setNext(orderRule5Validator);
			validator = singleRule1Validator;
		}
		return validator;
	}
	
	public void validateOrder(Employee emp, OrderApply order) throws Exception{
		// A rule is active when its start date is before now and its end date is after now or
		// unset; both bounds are exclusive.
		List<IntRule> ruleList = baseDao.findEntity("from IntRule r where applyerId = ? and startDate < ? and (endDate > ? or endDate is null)", 
				new Object[]{emp.getCurrentPartner().getId(),new Date(),new Date()},
				IntRule.class);
		getValidator().doValidate(emp, order, ruleList,baseDao);
	}
	
	
}
