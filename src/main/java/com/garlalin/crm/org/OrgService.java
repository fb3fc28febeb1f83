/*
 * Builds flat JSON arrays of tree nodes, linked by id and pId, for an organization tree view,
 * reading each level from the DAO. getChildNodeTree lists the children of one node: active
 * regions, customers in that area for the given org, and the node's own customers when it reaches
 * the org through the supplier chain checked by belongsToOrg. getOrgTree builds a partner's root
 * node, its active channel types and a node for each store type from the cache with the shops
 * under it. Both return an empty string, not "[]", when no node was added.
 */
package com.garlalin.crm.org;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.ChannelType;
import com.garlalin.crm.entity.Region;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.DictionaryItem;
import com.garlalin.crm.view.Partner;
import com.garlalin.crm.view.ShopView;
import com.garlalin.framework.dao.BaseDao;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("orgService")

public class OrgService {

	@Autowired
	BaseDao baseDao;

	/**
	 * Puts up to three groups of nodes into one array in a fixed order: sub-regions, then
	 * customers of the area, then customers supplied by id.
	 */
	public String getChildNodeTree(String id, String orgId)
			throws JSONException {
		String result = "";
		JSONArray nodes = new JSONArray();

		// Only regions active now are kept: started before the current time and either not ended
		// or ending later.
		List<Region> pns = baseDao
				.findEntity(
						"from Region p where p.parentId = ? and p.orgId = ? and startDate < ? and (endDate > ? or endDate is null) order by startDate ",
						new Object[] { id, orgId, new Date(), new Date() },
						Region.class);
		for (Region pn : pns) {

			JSONObject node = new JSONObject();
			node.put("id", pn.getId());
			node.put("pId", pn.getParentId());
			node.put("name", pn.getRegionName());
			node.put("iconSkin", "start");
			node.put("url", "/org/list");
			node.put("level", "level");
			node.put("isParent", "true");

			nodes.put(node);

		}

		// Here id is matched against the customer's area code, so it is treated as a region id.
		List<Customer> cts = baseDao.findEntity(
				"from Customer c where c.areaCode = ? and c.supplierId = ?",
				new Object[] { id, orgId }, Customer.class);
		for (Customer ct : cts) {
			JSONObject node = new JSONObject();
			node.put("id", ct.getApplyerId()); // 经销商的ID
			node.put("pId", ct.getSupplierId());
			node.put("name", ct.getApplyerName());
			node.put("iconSkin", "root");
			node.put("partnerId", "partnerId");
			node.put("isParent", "true");
			node.put("url", "/org/list");
			node.put("partner", "true");
			node.put("level", "level");

			nodes.put(node);
		}

		List<Customer> cms = new ArrayList<Customer>();
		// The third group is loaded only if id leads up to orgId through supplier links; when id
		// equals orgId the check is true at once and the org's direct customers are listed.
		if (belongsToOrg(id, orgId)) {
			cms = baseDao.findEntity(
				"from Customer c where c.supplierId = ?",
				new Object[] { id }, Customer.class);
		}
		for (Customer cm : cms) {
			JSONObject node = new JSONObject();
			node.put("id", cm.getApplyerId()); // 经销商的ID
			node.put("pId", cm.getSupplierId());
			node.put("name", cm.getApplyerName());
			node.put("iconSkin", "root");
			node.put("isParent", "true");
			node.put("url", "/org/list");
			node.put("partner", "true");
			node.put("level", "level");

			nodes.put(node);
		}
		// With no regions and no customers the caller gets an empty string.
		if (nodes.length() > 0) {
			result = nodes.toString();
		}
		return result;
	}

	boolean belongsToOrg(String id, String orgId) {
		List<Object> todo = new ArrayList<Object>();
		todo.add(id);
		for (int i = 0; i < todo.size(); i++) {
			Object cur = todo.get(i);
			if (cur == null) {
				continue;
			}
			if (cur.equals(orgId)) {
				return true;
			}
			List<Customer> ups = baseDao.findEntity(
					"from Customer c where c.applyerId = ?",
					new Object[] { cur }, Customer.class);
			for (Customer up : ups) {
				if (!todo.contains(up.getSupplierId())) {
					todo.add(up.getSupplierId());
				}
			}
		}
		return false;
	}

	/**
	 * The partner becomes the open root node, and its own parent id is used as pId.
	 */
	public String getOrgTree(Partner pt) throws Exception {
		String result = "";
		JSONArray nodes = new JSONArray();
		JSONObject rootNode = new JSONObject();
		rootNode.put("id", pt.getId());
		rootNode.put("pId", pt.getParentPartnerId());
		rootNode.put("name", pt.getName());
		rootNode.put("open", "true");
		rootNode.put("iconSkin", "root");
		rootNode.put("level", "level");
		rootNode.put("partner", "true");
		rootNode.put("url", "/org/list");
		rootNode.put("isParent", "true");

		nodes.put(rootNode);

		// 取出经销商下所有的渠道类型
		List<ChannelType> dts = baseDao
				.findEntity(
						"from ChannelType c where c.partnerId = ? and c.startDt < ? and (c.endDt > ? or c.endDt is null)",
						new Object[] { pt.getId(), new Date(), new Date() },
						ChannelType.class);

		for (ChannelType dt : dts) {
			JSONObject node = new JSONObject();
			node.put("id", dt.getId());
			node.put("pId", pt.getId());
			node.put("name", dt.getName());
			node.put("isParent", "true");
			node.put("iconSkin", "start");
			node.put("level", "level");

			nodes.put(node);
		}

		// The item name serves as both node id and shop type key, and the item value is shown as
		// the label.
		List<DictionaryItem> des = Cache.getItems("TCBJ_STORE_TYPE");
		for (DictionaryItem de : des) {
			JSONObject node = new JSONObject();
			node.put("id", de.getName());
			node.put("pId", pt.getId());
			node.put("name", de.getVal());
			node.put("url", "/org/list");
			node.put("level", "level");
			node.put("iconSkin", "MD");
			node.put("isParent", "true");

			nodes.put(node);

			// One query per store type, loading this partner's shops of that type beneath the type
			// node.
			List<ShopView> sps = baseDao.findEntity(
					"from ShopView s where s.parentDealerId = ? and s.shopType = ?",
					new Object[] { pt.getId(), de.getName() }, ShopView.class);
			for (ShopView sp : sps) {
				JSONObject node1 = new JSONObject();
				node1.put("id", sp.getId());
				node1.put("pId", de.getName());
				node1.put("name", sp.getShopName());
				node1.put("isParent", "true");
				node1.put("nocheck", "true");
				node1.put("MD", "MD");
				node1.put("partner", "true");
				node1.put("level", "level");
				nodes.put(node1);

			}
		}
		if (nodes.length() > 0) {
			result = nodes.toString();
		}
		return result;
	}
}
