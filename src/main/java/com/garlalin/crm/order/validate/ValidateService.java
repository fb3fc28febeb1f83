/*
 * Runs every order rule check for an employee's order. validateOrder loads the rules and the
 * product exclusion list for the partners related to the employee's current partner. It then
 * passes both to a chain of validators, starting with the six item-level checks and followed by
 * the six order-level checks. Each validator removes the rules it handles from the shared list,
 * and the first one that throws stops the order.
 */
package com.garlalin.crm.order.validate;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.IntRule;
import com.garlalin.crm.entity.OrderApply;
import com.garlalin.crm.entity.ProductPartnerRule;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.dao.BaseDao;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("ValidateService")
public class ValidateService {
	/**
	 * Head of the chain, built on the first call to getValidator and reused after that.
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
	@Autowired
	OrderRule2Validator orderRule2Validator;
	@Autowired
	OrderRule3Validator orderRule3Validator;
	@Autowired
	OrderRule4Validator orderRule4Validator;
	@Autowired
	OrderRule5Validator orderRule5Validator;
	@Autowired
	OrderRule6Validator orderRule6Validator;
	@Autowired Cache cache;
	
	@Autowired
	private BaseDao baseDao;
	
	/**
	 * 得到validator校验链
	 * @return
	 */
	public Validator getValidator(){
		// Links are made on the shared singleton beans, so the order set here holds for every
		// later call.
		if(validator == null){
			singleRule1Validator
			.setNext(singleRule2Validator)
			.setNext(singleRule3Validator)
			.setNext(singleRule4Validator)
			.setNext(singleRule5Validator)
			.setNext(singleRule6Validator)
			.setNext(orderRule1Validator)
			.setNext(orderRule2Validator)
			.setNext(orderRule3Validator)
			.setNext(orderRule4Validator)
			.setNext(orderRule5Validator)
			.setNext(orderRule6Validator);
			validator = singleRule1Validator;
		}
		return validator;
	}
	
	/**
	 * 执行校验
	 * @param emp
	 * @param order
	 * @throws Exception
	 */
	public void validateOrder(Employee emp, OrderApply order) throws Exception {
		// The related id list is placed straight into the HQL text of both queries below.
		String ids = cache.getRelatedIds(emp.getCurrentPartner().getId());
		//获取规则
		List<IntRule> ruleList = baseDao.findEntity("from IntRule r where applyerId in ("+ids+") and startDate < ? and (endDate > ? or endDate is null)", 
				new Object[]{new Date(), new Date()}, IntRule.class);
		//排除清单
		List<ProductPartnerRule> ppRule = baseDao.findEntity("from ProductPartnerRule where partnerId in ("+ids+") and (invalidDt >= ? or invalidDt is null)", new Object[]{new Date()}, ProductPartnerRule.class);
		// Keyed by product id; when several partners exclude the same product, the last rule read
		// wins.
		Map<String, ProductPartnerRule> exclProduct = new HashMap<String, ProductPartnerRule>();//排除清单
		for(ProductPartnerRule rule:ppRule){
			exclProduct.put(rule.getProductId(), rule);
		}
		
		// ruleList is passed mutable because each validator removes the rules it handles.
		getValidator().doValidate(emp, ids, order, ruleList, exclProduct, baseDao);
	}
	
	
}
