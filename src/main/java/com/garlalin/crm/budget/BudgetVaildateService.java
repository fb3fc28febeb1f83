/*
 * Builds name-to-id lookup maps for a partner's channel types, big areas, areas, contacts and
 * applicants. It also totals budget item amounts into maps keyed by comma-joined hierarchy names:
 * type, subtype, channel, big area, area. The totaling methods share one pattern: a level number
 * from 1 to 4 picks how many name parts form the key, and amounts with equal keys are added
 * together. getChannelTypeChild assembles a channel → big area → area tree by matching parent ids,
 * and the two region map methods flatten that tree into maps keyed by concatenated names.
 */
package com.garlalin.crm.budget;

import com.garlalin.crm.channelType.ChannelTypeService;
import com.garlalin.crm.client.ClientService;
import com.garlalin.crm.employee.EmployeeService;
import com.garlalin.crm.entity.BudgetItem;
import com.garlalin.crm.entity.ChannelType;
import com.garlalin.crm.entity.Region;
import com.garlalin.crm.region.RegionService;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.PartnerContact;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.util.MathUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
* @className: BudgetVaildateService
* @description: 预算业务层
*/
@Service("budgetVaildateService")
public class BudgetVaildateService {
	@Autowired
	BaseDao baseDao;
	@Autowired
	ChannelTypeService channelTypeService;
	@Autowired
	RegionService regionService;
	/**
	 * Used in this class only by getEmployeeMap.
	 */
	@Autowired
	EmployeeService service;
	/**
	 * Supplies the budget item queries that getOrgMapDB and getOrgMapDB2 aggregate.
	 */
	@Autowired
	BudgetService budgetService;
	@Autowired
	ClientService clientService;
	/**
	 * 查询渠道属性Map
	 * 
	 * @param partnerId
	 * @return
	 */
	public Map<String, String> getChannelTypeMap(String partnerId) {
		// Maps channel type name to id; when two types share a name, the later one in the list
		// replaces the earlier, so each name keeps one id.
		List<ChannelType> list = channelTypeService.getChannelTypes(partnerId);
		Map<String, String> map = new HashMap<String, String>();
		for (ChannelType channelType : list) {
			map.put(channelType.getName(), channelType.getId());
		}
		return map;
	}

	/**
	 * 查询大区Map
	 * 
	 * @param partnerId
	 * @return
	 */
	public Map<String, String> getBigAreaMap(String partnerId) {
		// Same name-to-id pattern over big areas; duplicate region names collapse to the last id
		// seen.
		List<Region> list = regionService.getBigAreas(partnerId);
		Map<String, String> map = new HashMap<String, String>();
		for (Region region : list) {
			map.put(region.getRegionName(), region.getId());
		}
		return map;
	}

	/**
	 * 查询小区Map
	 * 
	 * @param partnerId
	 * @return
	 */
	public Map<String, String> getAreaMap(String partnerId) {
		// Area names are not qualified by their big area, so equal area names under different big
		// areas end up on one key with the last id.
		List<Region> list = regionService.getAreas(partnerId);
		Map<String, String> map = new HashMap<String, String>();
		for (Region region : list) {
			map.put(region.getRegionName(), region.getId());
		}
		return map;
	}

	/**
	 * 查询客户经理Map
	 * 
	 * @param partnerId
	 * @return
	 */
	public Map<String, String> getEmployeeMap(String partnerId) {
		// Keyed by contact name, so a later contact with the same name overwrites the earlier
		// one's id.
		List<PartnerContact> list = service.find(partnerId);
		Map<String, String> map = new HashMap<String, String>();
		for (PartnerContact partnerContact : list) {
			map.put(partnerContact.getContactName(), partnerContact.getId());
		}
		return map;
	}

	/**
	 * 查询合作商Map
	 * 
	 * @param partnerId
	 * @return
	 */
	public Map<String, String> getCustomerMap(String partnerId) {
		// Maps applicant name to applicant id; repeated names keep the last id.
		List<Customer> list = clientService.findPartnerApplys(partnerId);
		Map<String, String> map = new HashMap<String, String>();
		for (Customer customer : list) {
			map.put(customer.getApplyerName(), customer.getApplyerId());
		}
		return map;
	}

	/**
	 * 根据条件统计所有的预算
	 * @param con
	 * @param number 
	 * @return
	 */
	public Map<String, Double> getOrgMapDB(BudgetItemCondition con,int number) {
		// The level picks the query: 1 items, 2 channels, 3 big areas, 4 areas; any other number
		// leaves the list empty and the method returns an empty map.
		List<BudgetItem> sqlList = new ArrayList<BudgetItem>();
		switch (number) {
		case 1:
			sqlList = budgetService.getItems(con);
			break;
		case 2:
			sqlList = budgetService.getChannels(con);
			break;
		case 3:
			sqlList = budgetService.getBigAreas(con);
			break;
		case 4:
			sqlList = budgetService.getAreas(con);
			break;
		}
		Map<String, Double> map = new HashMap<String, Double>();
		for (BudgetItem budgetItem : sqlList) {
			String key = "";
			// The key has as many name parts as the level plus one, so level 3 gives
			// type,subtype,channel,big area.
			switch (number) {//按层级拼接统计键
			case 1:
				key=budgetItem.getTypeName()+","+budgetItem.getSubTypeName();
				break;
			case 2:
				key=budgetItem.getTypeName()+","+budgetItem.getSubTypeName()+","+budgetItem.getChannelName();
				break;
			case 3:
				key=budgetItem.getTypeName()+","+budgetItem.getSubTypeName()+","+budgetItem.getChannelName()+","+budgetItem.getBigAreaName();
				break;
			case 4:
				key=budgetItem.getTypeName()+","+budgetItem.getSubTypeName()+","+budgetItem.getChannelName()+","+budgetItem.getBigAreaName()+","+budgetItem.getAreaName();
				break;
			}
			// The first amount for a key is stored as is; later ones are added to the running
			// total, e.g. 100.0 then 50.0 under one key gives 150.0.
			if (map.get(key) == null) {
				map.put(key, budgetItem.getAmount());
			} else {
				Double count=MathUtils.add(budgetItem.getAmount(),map.get(key));
				map.put(key, count);
			}
		}
		return map;
	}
	/**
	 * Like getOrgMapDB, but each level queries one layer below the one used for the key, so child
	 * rows roll up into their parent. With number 1, channel rows T,S,X 100.0 and T,S,Y 50.0 both
	 * land on key T,S with 150.0; level 4 loads employee rows and totals them per area.
	 */
	public Map<String, Double> getOrgMapDB2(BudgetItemCondition con,int number) {
		List<BudgetItem> sqlList = new ArrayList<BudgetItem>();
		switch (number) {
		case 1:
			sqlList = budgetService.getChannels(con);
			break;
		case 2:
			sqlList = budgetService.getBigAreas(con);
			break;
		case 3:
			sqlList = budgetService.getAreas(con);
			break;
		case 4:
			sqlList = budgetService.getEmployees(con);
			break;
		}
		Map<String, Double> map = new HashMap<String, Double>();
		for (BudgetItem budgetItem : sqlList) {
			String key = "";
			switch (number) {//按上一层级拼接统计键
			case 1:
				key=budgetItem.getTypeName()+","+budgetItem.getSubTypeName();
				break;
			case 2:
				key=budgetItem.getTypeName()+","+budgetItem.getSubTypeName()+","+budgetItem.getChannelName();
				break;
			case 3:
				key=budgetItem.getTypeName()+","+budgetItem.getSubTypeName()+","+budgetItem.getChannelName()+","+budgetItem.getBigAreaName();
				break;
			case 4:
				key=budgetItem.getTypeName()+","+budgetItem.getSubTypeName()+","+budgetItem.getChannelName()+","+budgetItem.getBigAreaName()+","+budgetItem.getAreaName();
				break;
			}
			if (map.get(key) == null) {
				map.put(key, budgetItem.getAmount());
			} else {
				Double count=MathUtils.add(budgetItem.getAmount(),map.get(key));
				map.put(key, count);
			}
		}
		return map;
	}
	/**
	 * 渠道金额统计
	 * 
	 * @param list
	 * @param number 
	 * @return
	 */
	public Map<String, Double> getChannelCountAmount(List<BudgetItem> list,int number) {
		// Totals an already loaded list instead of querying, with the same level-to-key rule as
		// getOrgMapDB.
		Map<String, Double> map = new HashMap<String, Double>();
		for (BudgetItem budgetItem : list) {
			String key = "";
			// A number outside 1–4 leaves the key at its initial value, so every item is summed
			// under one shared key.
			switch (number) {//按层级拼接统计键
			case 1:
				key=budgetItem.getTypeName()+","+budgetItem.getSubTypeName();
				break;
			case 2:
				key=budgetItem.getTypeName()+","+budgetItem.getSubTypeName()+","+budgetItem.getChannelName();
				break;
			case 3:
				key=budgetItem.getTypeName()+","+budgetItem.getSubTypeName()+","+budgetItem.getChannelName()+","+budgetItem.getBigAreaName();
				break;
			case 4:
				key=budgetItem.getTypeName()+","+budgetItem.getSubTypeName()+","+budgetItem.getChannelName()+","+budgetItem.getBigAreaName()+","+budgetItem.getAreaName();
				break;
			}
			if (map.get(key) == null) {
				map.put(key, budgetItem.getAmount());
			} else {
				Double count=MathUtils.add(budgetItem.getAmount(),map.get(key));
				map.put(key, count);
			}
		}
		return map;
	}
	
	/**
	 * 查询渠道属性Map(包含大区)
	 * 
	 * @param partnerId
	 * @return
	 */
	public Map<String, Region> getChannelTypeByRegionMap(String partnerId) {
		// Builds the channel tree first, then indexes each big area under its channel.
		List<ChannelType> list = getChannelTypeChild(partnerId);
		Map<String, Region> map = new HashMap<String, Region>();
		for (ChannelType channelType : list) {
			System.out.println("--"+channelType.getName());
			if(channelType.getChildList().size()>0)
			for (Region region : channelType.getChildList()) {
				System.out.println("----"+region.getRegionName());
				// Channel and region names are joined with no separator, so callers must build
				// lookup keys the same way, e.g. channel East and region North give EastNorth.
				map.put(channelType.getName()+region.getRegionName(), region);
			}			
		}
		return map;
	}
	
	/**
	 * 查询渠道属性Map(包含大区、小区)
	 * 
	 * @param partnerId
	 * @return
	 */
	public Map<String, Region> getChannelTypeByBigRegionByRegionMap(String partnerId) {
		// The same tree walk one level deeper: only areas are stored, keyed by channel, big area
		// and area names concatenated; big areas without areas add nothing.
		List<ChannelType> list = getChannelTypeChild(partnerId);
		Map<String, Region> map = new HashMap<String, Region>();
		for (ChannelType channelType : list) {
			System.out.println("--"+channelType.getName());
			if(channelType.getChildList().size()>0)
			for (Region region : channelType.getChildList()) {
				System.out.println("----"+region.getRegionName());
				if(region.getChildList().size()>0)
				for (Region subregion : region.getChildList()) {
					map.put(channelType.getName()+region.getRegionName()+subregion.getRegionName(), subregion);
				}		
			}			
		}
		return map;
	}
	/**
	 * 渠道，大区，小区树型结构
	 * @param partnerId
	 * @return
	 */
	public List<ChannelType> getChannelTypeChild(String partnerId){
		// Three separate loads for the same partner, which are then linked in memory by parent id.
		List<ChannelType> channelTypeList=channelTypeService.getChannelTypes(partnerId);
		List<Region> bigRegionList=regionService.getBigAreas(partnerId);
		List<Region> regionList=regionService.getAreas(partnerId);
		for (ChannelType channelType : channelTypeList) {
			for (Region  r: bigRegionList) {
				// A big area belongs to a channel when its parent id equals the channel id; only
				// then are its areas attached, so areas under an unmatched big area stay out of
				// the tree.
				if (r.getParentId().equals(channelType.getId())) {
					channelType.addChild(r);
					// The full area list is rescanned for each matched big area.
					for(Region m: regionList){
						if(m.getParentId().equals(r.getId())){
							r.addChild(m);
						}
					}
				}
			}
		}
		// Returns the very list the channel service returned, its channel objects now carrying
		// children added through addChild.
		return channelTypeList;
	}
}
