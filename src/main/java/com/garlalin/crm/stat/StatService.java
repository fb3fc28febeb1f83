/*
 * Declares the service bean named statService with two stock lookups, one by organisation id and
 * one by partner id, with BaseDao injected.
 */
package com.garlalin.crm.stat;

import com.garlalin.crm.entity.Stock;
import com.garlalin.framework.dao.BaseDao;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("statService")
public class StatService {
	@Autowired
	BaseDao baseDao;
	
	// 经销商产品库
	public List<Stock> findOrgStocks(String orgId){
		return null;
	}
	
	// 子经销商的产品库
	public List<Stock> findStocks(String partnerId){
		return null;
	}
	
}
