/*
 * Loads, saves, updates and deletes AbilityData records, and lists them for a partner, limited to
 * customers whose big area code or area code is in the region list that personnelService returns
 * for a user. The batch update deletes the ids in a comma-separated string and then inserts or
 * updates each record. validate turns spreadsheet rows into AbilityData objects, appends them to
 * the caller's list and collects per-row messages. It then checks for duplicates within the batch
 * and, only if no message was raised, against stored records via getList.
 */
package com.garlalin.crm.abilitydata;

import com.garlalin.crm.ability.AbilityService;
import com.garlalin.crm.adjuststock.AdjustStockUtil;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.Ability;
import com.garlalin.crm.entity.AbilityData;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Constant;
import com.garlalin.util.StringUtils;
import com.garlalin.util.ValidataUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("abilityDataService")
public class AbilityDataService {
	@Autowired
	private BaseDao baseDao;
	@Autowired
	private PersonnelService personnelService;
	
	@Autowired
	private AbilityService abilityService;
	
	public AbilityData get(String id) {
		return baseDao.get(AbilityData.class, id);
	}

	public void save(AbilityData obj) {
		baseDao.save(obj);
	}

	/**
	 * Each record gets fillInitData(em) before the whole list is saved in a single call.
	 */
	public void save(List<AbilityData> list, Employee em) {
		for (AbilityData abilityData : list) {
			abilityData.fillInitData(em);
		}
		baseDao.save(list);
	}

	public Page getPage(int pageno, AbilityDataCondition condition) {
		// The region string goes verbatim into both IN clauses rather than as bound parameters, so
		// only partner, year and applyer use placeholders, and args must be added in the same
		// order as those placeholders.
		String sb =  personnelService.getFRegionsByUserId(condition.getUserId());
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		
		hql.append("select o from AbilityData o,Customer c where o.partnerId = ? ");
		args.add(condition.getPartnerId());
		hql.append(" and o.applyerId = c.applyerId ");
		hql.append(" and (c.bigAreaCode in ( ");
		hql.append(sb);
		hql.append(") or c.areaCode in ( ");
		hql.append(sb);
		hql.append(" ))");
		// The year filter is added only when the year is not null, and the applyer filter only
		// when it is non-empty.
		if (StringUtils.isNotNull(condition.getYear())) {
			hql.append(" and o.year = ? ");
			args.add(condition.getYear());
		}
		if (StringUtils.isNotEmpty(condition.getApplyerId())) {
			hql.append(" and o.applyerId = ? ");
			args.add(condition.getApplyerId());
		}

		Page page = baseDao.search(hql.toString(), args.toArray(),
				Constant.DEFAULT_ROWS, pageno);
		return page;
	}
	/**
	 * Scoped like getPage, but uses the employee's own id and current partner, has no paging and
	 * no applyer filter; a null year returns every year.
	 */
	public List<AbilityData> getList(Employee e, Integer year) {
		String sb =  personnelService.getFRegionsByUserId(e.getId());
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		hql.append("select o from AbilityData o,Customer c where o.partnerId = ? ");	
		args.add(e.getCurrentPartner().getId());
		hql.append(" and o.applyerId = c.applyerId ");
		hql.append(" and (c.bigAreaCode in ( ");
		hql.append(sb);
		hql.append(") or c.areaCode in ( ");
		hql.append(sb);
		hql.append(" ))");
		if (StringUtils.isNotNull(year)) {
			hql.append(" and o.year = ? ");
			args.add(year);
		}

		return baseDao.findEntity(hql.toString(), args.toArray(),
				AbilityData.class);
	}

	public void update(AbilityData obj) {
		baseDao.update(obj);
	}

	public void delete(String id) {
		baseDao.deleteById(AbilityData.class, id);
	}

	/**
	 * Deletions run before saves; blank segments, as in "a,,b", are skipped. A null delIds throws
	 * inside the try and surfaces wrapped.
	 */
	public void update(List<AbilityData> abilityDatas,
			String delIds, Employee me) {
		try {
			String[] ids = delIds.split(",");
			// 删除
			for (String id : ids) {
				if (!StringUtils.isEmpty(id)) {
					Object[] args = { id };
					baseDao.executeHQL(
							"delete AbilityData where id= ?", args);
				}
			}
			// 新增,修改
			for (AbilityData abilityData : abilityDatas) {
				abilityData.fillInitData(me);
				// The partner is always overwritten with the editor's current partner; records
				// with an empty id are inserted, the others updated.
				abilityData.setPartnerId(me.getCurrentPartner().getId());
				if (StringUtils.isEmpty(abilityData.getId())) {
					baseDao.save(abilityData);
				} else {
					baseDao.update(abilityData);
				}

			}
		} catch (Exception e) {
			// Any exception, checked or not, is rethrown as a RuntimeException with the original
			// as its cause.
			throw new RuntimeException(e);
		}

	}

	/**
	 * 客户助记码到客户ID的映射
	 * 
	 * @param parentId
	 * @return
	 */
	private Map<String, String> getCustomerMap(String parentId) {
		Map<String, String> map = new HashMap<String, String>();
		StringBuffer sb = new StringBuffer();
		sb.append("from Customer where supplierId = ? ");
		Object[] args = { parentId };
		List<Customer> list = baseDao.findEntity(sb.toString(), args,
				Customer.class);
		for (Customer customer : list) {
			// If two customers share a code, the later one in query order wins.
			map.put(customer.getApplyerCode(), customer.getApplyerId());
		}
		return map;
	}
	
	/**
	 * 批量导入数据校验，返回错误信息
	 */
	public List<AdjustStockUtil> validate(Integer year,List<List<Object>> readExcelList,
			Employee emp, List<AbilityData> list) {
		List<AdjustStockUtil> msglist = new ArrayList<AdjustStockUtil>();
		Map<String, String> customerMap = getCustomerMap(emp
				.getCurrentPartner().getId());  //客户Map  key：助记码 value:ApplyerID
		List<Ability> abilities = abilityService.getAbilitys(emp
				.getCurrentPartner().getId(), year); 
		// Only abilities for the given year are loaded, so prototype names from other years fail
		// the column 3 check.
		Map<String ,String> map = new HashMap<String, String>(); //Key:原形   Value:能力id
		for (Ability ability : abilities) {
			map.put(ability.getPrototypeName(), ability.getId());
		} //数据库中的 ability  Map

		for (int j = 0; j < readExcelList.size(); j++) { // Row
			List<Object> data = readExcelList.get(j); // Row
			String result = null;
			String message = null;
			AbilityData abilityData = new AbilityData();
			// Column 1 and any column past 4 are ignored; the year cell is not read, and the year
			// argument is set only if the row has at least three cells.
			for (int i = 0; i < data.size(); i++) { // Col
				switch (i) {
				case 0: // 客户助记码
					message = ValidataUtils.validataMap(data.get(i),
							customerMap);
					if (message != null) {
						result = (result == null ? "" : result) + " 客户助记码 ：" + message;
					} else {
						abilityData.setApplyerId(customerMap.get(data.get(i).toString().trim()));
					}
					break;
				case 2: 	//年份
					abilityData.setYear(year);
					break;
				case 3: // 能力指标原形
					message = ValidataUtils.validataMap(data.get(i),
							map);
					if (message != null) {
						result =  (result == null ? "" : result) + " 能力项原形 ：" + message;
					} else {
						abilityData.setAbilityId(map.get(data.get(i).toString()
								.trim()));
					}
					break;
				case 4: 	//能力值
					message = ValidataUtils.validataDouble(data.get(i));
					if (message != null) {
						result = (result == null ? "" : result)	+ " 能力值 ：" + message;
					} else {
						abilityData.setValue(Double.valueOf(data.get(i).toString()));
					}
					break;
				} //switch i col

				// Runs on every cell, so a row with no cells gets no partnerId.
				abilityData.setPartnerId(emp.getCurrentPartner().getId());
			} if (result != null) {
				msglist.add(new AdjustStockUtil("第" + (j + 2) + "行:" + result ));
			}
			// Rows are added even when they failed validation, so the caller's list holds invalid
			// rows too.
			list.add(abilityData);
		} 
		// 数据重复 验证
		AbilityData t1 = null;    //  客户+能力+年 组合唯一
		AbilityData t2 = null;
		String s1 = null;		// Key = abilityId + year + applyerId
		String s2 = null;
		for (int k = 0; k < list.size(); k++) {
			t1 = list.get(k);
			// Example: ability "A1", year 2020, applyer "C9" give key "A12020C9"; a null year
			// becomes "0", and a null id becomes the text "null".
			s1 = t1.getAbilityId() + ( t1.getYear()==null?"0":t1.getYear().toString() ) + t1.getApplyerId();
			for (int k2 = k + 1; k2 < list.size(); k2++) {
				t2 = list.get(k2);
				s2 = t2.getAbilityId() + ( t2.getYear()==null?"0":t2.getYear().toString() ) + t2.getApplyerId();
				// Each pair is reported once, so three equal rows give three messages.
				if (s1.equals(s2)) {
					msglist.add(new AdjustStockUtil("第" + (k + 2) + "和"
							+ (k2 + 2) + "行数据重复"));
				}
			}
		}

		// Returns early so the database check runs only on a batch free of row and duplicate
		// errors.
		if (msglist.size() > 0) {
			return msglist;
		}
		// 数据库重复 验证
		List<AbilityData> sqlList = getList(emp,year);
		 for(int k =0 ; k<sqlList.size();k++){
			t1 = sqlList.get(k);
			s1 = t1.getAbilityId() + ( t1.getYear()==null?"0":t1.getYear().toString() ) + t1.getApplyerId();
			for(int k2 = 0 ; k2<list.size(); k2++){
				 t2 = list.get(k2);
				 s2 = t2.getAbilityId() + ( t2.getYear()==null?"0":t2.getYear().toString() ) + t2.getApplyerId();
				 // A row that matches several stored records is reported once per match.
				 if(s1.equals(s2)){
					 msglist.add(new AdjustStockUtil("第" + (k2 + 2)
								+ "行数据在数据库重复。"));
				 }
			 }
		 }
		return msglist;
	}
}
