/*
 * Loads every CurrencyType entity through the shared DAO with one HQL query.
 */
package com.garlalin.crm.cache;

import com.garlalin.crm.view.CurrencyType;
import com.garlalin.framework.dao.BaseDao;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 货币类型缓存层
 * */
@Service("currencyTypeService")
public class CurrencyTypeService {
	@Autowired
	private BaseDao baseDao;

	/**
	 * 获取所有的货币类型
	 */
	public List<CurrencyType> find() {

		// No where clause or ordering, so all stored currency types come back in DAO order.
		String hql = "from CurrencyType";
		return baseDao.findEntity(hql, CurrencyType.class);
	}
}
