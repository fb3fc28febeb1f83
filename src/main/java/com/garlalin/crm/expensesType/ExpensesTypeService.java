/*
 * Spring service bean registered as expensesTypeService; it holds an injected BaseDao and defines
 * no methods.
 */
package com.garlalin.crm.expensesType;

import com.garlalin.framework.dao.BaseDao;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("expensesTypeService")
public class ExpensesTypeService {
	
	@Autowired
	BaseDao baseDao;
	
}
