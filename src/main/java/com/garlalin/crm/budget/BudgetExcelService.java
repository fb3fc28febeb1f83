/*
 * Persists a parsed batch of budget items one at a time, updating items that already carry an id
 * and saving the rest. Nothing is filled in here, so the items must arrive complete.
 */
package com.garlalin.crm.budget;

import com.garlalin.crm.entity.BudgetItem;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.util.StringUtils;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("budgetExcelService")
public class BudgetExcelService {
	@Autowired
	private BaseDao baseDao;

	public void saveOrgList(List<BudgetItem> list) {
		for(BudgetItem bd:list){
			if(StringUtils.isNotEmpty(bd.getId())){
				baseDao.update(bd);
			}else{
				baseDao.save(bd);
			}
		}
	}
}
