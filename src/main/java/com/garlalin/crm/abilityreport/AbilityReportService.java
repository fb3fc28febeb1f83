/*
 * Builds paged ability-report rows for one partner and year. `report` loads the partner's
 * abilities and scoring rules, then runs an SQL query that groups ability data per customer and
 * year and concatenates the ability ids and values into comma-separated strings. Each result row
 * is turned into a map, and `calculateAbility` spreads the concatenated values into per-ability
 * value, score and rate entries and adds a weighted total. The index of each ability in the loaded
 * list ties those entries to the controller's column names.
 */
package com.garlalin.crm.abilityreport;

import com.garlalin.crm.ability.AbilityService;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.Ability;
import com.garlalin.crm.entity.AbilityRule;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.StringUtils;

import java.sql.Clob;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("abilityReportService")
public class AbilityReportService {
	
	
	@Autowired
	private BaseDao baseDao;
	@Autowired
	private AbilityService abilityService;
	@Autowired
	private PersonnelService personnelService;
	
	/**
	 * Pairs keys with array elements by position. Keys beyond the end of the array map to null, so
	 * a three-element row given the four report keys leaves "values" null.
	 */
	private Map<String, Object> convertArrayToMap(String[] keys, Object[] array) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < keys.length; i++) {
			String key = keys[i];
			Object value = null;
			if (array.length > i) {
				value = array[i];
			}
			map.put(key, value);
		}
		return map;
	}
	
	/**
	 * Returns the first ability whose id equals `abilityId`, or null when the id is empty or
	 * nothing matches.
	 */
	private Ability getAbility(String abilityId, List<Ability> abilitys) {
		if (StringUtils.isEmpty(abilityId))
			return null;
		for (Ability ability : abilitys) {
			if (ability.getId().equals(abilityId))
				return ability;
		}
		return null;
	}
	
	/**
	 * Rules are matched on the half-open range [fromValue, toValue), so for a rule from 100 to 200
	 * a value of 100 scores and 200 does not. The first matching rule in list order wins, and no
	 * match gives 0.
	 */
	private Double calculateScore(Double value, Ability ability,
			List<AbilityRule> rules) {
		String abilityId = ability.getId();
		for (AbilityRule rule : rules) {
			if (rule.getAbilityId().equals(abilityId)
					&& (value < rule.getToValue())
					&& (value >= rule.getFromValue()))
				return rule.getScore();
		}
		return 0D;

	}
	
	/**
	 * The database can return the concatenated columns as Clob objects or as Strings. Clobs are
	 * read into Strings and written back into the map, so the page rows carry plain text.
	 */
	private void calculateAbility(Map<String, Object> data,
			List<Ability> abilitys, List<AbilityRule> rules) {

		String _abilityIds=null,_values=null;
		Object ids_tmp = data.get("abilityIds"),vals_tmp = data.get("values");
		if(ids_tmp instanceof Clob){
			_abilityIds = StringUtils.getClob((Clob)ids_tmp);
			data.put("abilityIds", _abilityIds);
		}
		else _abilityIds = (String)ids_tmp;
		
		if(vals_tmp instanceof Clob){
			_values = StringUtils.getClob((Clob)vals_tmp);
			data.put("values", _values);
		}
		else _values = (String)vals_tmp;
		String[] blankArray = new String[0];
		// A null column becomes an empty array, so every ability is then skipped and the total
		// score stays 0.
		String[] abilityIds = _abilityIds == null ? blankArray: _abilityIds.split(",");
		String[] values = _values == null ? blankArray: _values.split(",");
		Double totalScore = 0D;
		for (int i = 0; i < abilitys.size(); i++) {
			
			Ability ability = abilitys.get(i);
			
			Double value=null;
			// The scan does not stop at the first hit. A later matching id overwrites an earlier
			// value, and an unparsable value is ignored, leaving whatever was found before. The
			// `values.length > j` check stops ids that have no matching value from indexing past
			// the array.
			for (int j = 0; j < abilityIds.length; j++) {
				if ( ability.getId().equals(abilityIds[j]) && values.length>j) {
					try {
						value = Double.valueOf(values[j]);
					} catch (Exception e) {
					}
				}
			}
			// Abilities with no value get no value_, score_ or rate_ entries, and add nothing to
			// the total.
			if(value!=null){
				data.put("value_"+i, value);
				Double score = calculateScore(value, ability, rules);
				// The rate acts as a percentage weight. A rate of 40 with a score of 80 adds
				// 40*80/100 = 32 to the total.
				totalScore += (ability.getRate()*score)/100;

				data.put("score_"+i,score);
				
				data.put("rate_"+i,ability.getRate());
			}
		}
		
		// The customer name is resolved from the cache by applyer id for every row, overwriting
		// any name in the map.
		data.put("applyerName", Cache.getApplyerName((String)data.get("applyerId")));
		data.put("totalScore", totalScore);
	}
 
	
	/**
	 * Abilities and rules are loaded once per call and shared by every row on the page.
	 */
	public Page report(AbilityReportCondition condition,int pageno,int rowsize) {
		List<Ability> abilitys = abilityService.getAbilitys(condition.getPartnerId(),condition.getYear());
		
		List<AbilityRule> rules = abilityService.getAbilityRule(condition.getPartnerId(), condition.getYear());
		
		personnelService.getFRegionsByUserId(condition.getEmployeeId());
		
		StringBuffer sb = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		
		// The aggregated columns come back in the order applyer id, year, ability ids, values.
		// This order must match the keys used when rows are converted below.
		sb.append("select data.applyer_id, data.year, wm_concat(data.ability_id), wm_concat(data.value) ");
		sb.append(" from cx_ability_data data,CX_AWK_PRTNR_ACCOUNTLIST_VIEW customer where ");
		sb.append(" data.partner_id = ? ");
		sb.append(" and data.year = ? ");
		sb.append(" and data.applyer_id = customer.PARTNERID ");
		
		args.add(condition.getPartnerId());
		args.add(condition.getYear());
		
		if(StringUtils.isNotEmpty(condition.getApplyerName())){
			sb.append(" and customer.PartnerName like ? ");
			args.add("%"+condition.getApplyerName()+"%");
		}
		
		// Only one region filter applies. An explicit area id takes priority and is bound as a
		// single parameter. Otherwise the region ids come from the big area (with the channel) or
		// from the channel alone, and are inserted into the SQL text as returned.
		String areaIds = null;
		if(StringUtils.isNotEmpty(condition.getAreaId())){
			sb.append(" and customer.REGIONID in ( ? )");
			args.add(condition.getAreaId());
		}else if(StringUtils.isNotEmpty(condition.getBigAreaId())){
			areaIds = personnelService.getFRegionsById(condition.getPartnerId(), condition.getChannelId(), condition.getBigAreaId());
		}else if(StringUtils.isNotEmpty(condition.getChannelId())){
			areaIds = personnelService.getFRegionsById(condition.getPartnerId(), condition.getChannelId(), null);
		}
		
		if(StringUtils.isNotEmpty(areaIds)){
			sb.append(" and customer.REGIONID in ( ");
			sb.append(areaIds);
			sb.append(" )");
		}
		
		sb.append(" group by data.applyer_id, data.year ");
		
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		
		// Each element of the page list is expected to be an Object[] row, which is replaced by
		// the computed map before the page is returned.
		Page page = baseDao.searchBySql(sb.toString(), args.toArray(), rowsize, pageno, null);
		for(Object tmp:page.getList()){
			String[] keys = new String[]{"applyerId", "year", "abilityIds", "values"};
			Map<String, Object> data = convertArrayToMap(keys, (Object[])tmp);
			calculateAbility(data, abilitys, rules);
			list.add(data);
		}
		page.setList(list);
		return page;
	}
	
	
	
}
