/*
 * Builds lookup maps for checking imported data. Region and area names map to region ids, and
 * cached dictionary or parameter values map to their names or descriptions. Each method takes one
 * list, region lists from RegionService and item lists from the static Cache, and turns it into a
 * fresh HashMap. When two entries share a key, the one put last wins.
 */
package com.garlalin.crm.cache;

import com.garlalin.crm.entity.ParameterItem;
import com.garlalin.crm.entity.Region;
import com.garlalin.crm.region.RegionService;
import com.garlalin.crm.view.DictionaryItem;
import com.garlalin.crm.view.Employee;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("importValidateService")
public class ImportDataValidateService {
	@Autowired
	RegionService regionService;

	/**
	 * name和id map
	 * 
	 * @param me
	 * @return
	 */
	public Map<String, String> getRegionMap(Employee me) {
		// Big areas are looked up by the current partner's organization id, while getAreaMap uses
		// the partner id itself.
		List<Region> list = regionService.getBigAreas(me.getCurrentPartner()
				.getOrganizationid());
		Map<String, String> map = new HashMap<>();
		for (Region r : list) {
			map.put(r.getRegionName(), r.getId());
		}
		return map;
	}

	public Map<String, String> getAreaMap(Employee me) {
		// Areas are looked up by the current partner's id, and the result is a name-to-id map like
		// getRegionMap.
		List<Region> list = regionService.getAreas(me.getCurrentPartner()
				.getId());
		Map<String, String> map = new HashMap<>();
		for (Region r : list) {
			map.put(r.getRegionName(), r.getId());
		}
		return map;
	}

	public Map<String, String> getItenMap(String type) {
		List<DictionaryItem> items = Cache.getItems(type);
		Map<String, String> map = new HashMap<>();
		for(DictionaryItem dictionaryItem:items){
			// The map runs from an item's value to its name, the opposite direction from the
			// region maps.
			map.put(dictionaryItem.getVal(), dictionaryItem.getName());
		}
		return map;
	}

	/**
	 * Display value to stored code (the description) of a parameter's items.
	 */
	public Map<String, String> getParameterItem(String type) {
		Map<String, String> map = new HashMap<>();
		// As in the other maps, a value listed twice keeps only the description put last.
		for (ParameterItem item : Cache.getParameterList(type)) {
			map.put(item.getVal(), item.getDescription());
		}
		return map;
	}
}
