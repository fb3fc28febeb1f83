/*
 * Loads one ShoppeApplyFile record by its id through the shared BaseDao and returns it without
 * further processing.
 */
package com.garlalin.crm.competition;

import com.garlalin.crm.entity.ShoppeApplyFile;
import com.garlalin.framework.dao.BaseDao;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("applyFileService")
public class ApplyFileService {

	@Autowired
	BaseDao baseDao;
	public ShoppeApplyFile get(String id){
		ShoppeApplyFile file= baseDao.get(ShoppeApplyFile.class, id);
		return file;
	}
}
