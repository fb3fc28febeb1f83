/*
 * Provides Region persistence and queries over BaseDao, using HQL with positional parameters bound
 * in the order they are appended. Regions form a tree: the root is the partner, its children are
 * the partner's channel types, and below them are regions linked by parentId. orgTree and
 * getChildNodeTree render these levels as JSON node arrays for lazy expansion. Most read queries
 * keep only rows whose start date has passed and whose end date is empty or in the future. This
 * lets the controller's soft delete, which sets endDate, hide rows without removing them.
 */
package com.garlalin.crm.region;

import com.garlalin.crm.channelType.ChannelTypeService;
import com.garlalin.crm.entity.ChannelType;
import com.garlalin.crm.entity.Region;
import com.garlalin.crm.view.Partner;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("regionService")
public class RegionService {

	@Autowired
	BaseDao baseDao;
	@Autowired
	ChannelTypeService channelTypeService;
	
	public Region get(String id) {
		return baseDao.get(Region.class, id);
	}

	public void save(Region obj) {
		baseDao.save(obj);
	}

	public Page getList(int pageno, RegionCondition condition,String orgId,String parentId) {
		// Each optional filter appends one clause and one argument together, so the placeholder
		// positions always match args.
		StringBuffer HQL = new StringBuffer();
		HQL.append(" from Region o where 1=1");
		List<Object> args = new ArrayList<Object>();
		if (StringUtils.isNotEmpty(condition.getRegionName())) {
			HQL.append(" and o.regionName like ? ");
			// The search text is wrapped for substring matching; for example, "north" becomes
			// "%north%".
			args.add("%"+condition.getRegionName()+"%");
		}
		if (StringUtils.isNotEmpty(condition.getRegionCode())) {
			HQL.append(" and o.regionCode like ? ");
			args.add("%"+condition.getRegionCode()+"%");
		}
		if (StringUtils.isNotEmpty(orgId)) {
			HQL.append(" and o.orgId = ? ");
			args.add(orgId);
		}
		if (StringUtils.isNotEmpty(parentId)) {
			HQL.append(" and o.parentId = ? ");
			args.add(parentId);
		}
		
		
		// No validity-window filter is applied, so ended regions are still listed, newest first,
		// with Constant.DEFAULT_ROWS rows per page.
		HQL.append("order by o.createDt desc ");

		return baseDao.search(HQL.toString(), args.toArray(),
				Constant.DEFAULT_ROWS, pageno);
	}

	public void update(Region obj) {
		baseDao.update(obj);
	}

	public void delete(String id) {
		baseDao.deleteById(Region.class, id);
	}
	
	/**
	 * 获取某个父节点下面的所有子区域树
	 * 
	 * @param id
	 * @param orgId
	 * @return
	 * @throws JSONException
	 */
	public String getChildNodeTree(String id,String orgId) throws JSONException {

		JSONArray nodes = new JSONArray();
		
		// startDate must be strictly before now, and an empty result yields the string "[]".
		List<Region> pts = baseDao.findEntity("from Region p where p.parentId = ? and p.orgId = ? and startDate < ? and (endDate > ? or endDate is null) order by createDt desc ",
											new Object[]{id,orgId,new Date(),new Date()},Region.class);
		
		for (Region pn : pts) {

			JSONObject node = new JSONObject();

			node.put("id", pn.getId());
			node.put("pId", pn.getParentId());
			node.put("name", pn.getRegionName());
			node.put("url", "/region/list");
			// Every child is marked as a parent so that the client can request its children in
			// turn, even when it has none.
			node.put("isParent","true");
			
			nodes.put(node);
		}

		return nodes.toString();
	}
	
	/**
	 * 获取组织树
	 * 
	 * @param orgId
	 * @param p
	 * @return
	 * @throws Exception
	 */
	public String orgTree(String orgId, Partner p) throws Exception {

		String str = "";

		JSONArray nodes = new JSONArray();

		JSONObject rootNode = new JSONObject();

		// The root node represents the partner itself, with the constant parent id "1" and the
		// partner name followed by a fixed suffix.
		rootNode.put("id", p.getId());
		rootNode.put("pId", "1");
		rootNode.put("name", p.getName()+"区域树");
		rootNode.put("open", "true");
		rootNode.put("nocheck", "true");
		rootNode.put("iconSkin", "root");
		rootNode.put("isParent", "true");
		
		nodes.put(rootNode);

		// Only the partner's currently valid channel types become first-level nodes, ordered by
		// creation and each pointing to the root.
		List<ChannelType> dts = baseDao.findEntity("from ChannelType c where c.partnerId = ? and c.startDt < ? and (c.endDt > ? or c.endDt is null) order by created  ",
												new Object[]{p.getId(),new Date(),new Date()},ChannelType.class);

		for (ChannelType dt : dts) {
			
			JSONObject node = new JSONObject();

			node.put("id", dt.getId());
			node.put("pId", p.getId());
			node.put("name", dt.getName());
			node.put("isParent", "true");
			node.put("iconSkin", "start");
			node.put("url", "/region/list");
			
			nodes.put(node);
		}

		if (nodes.length() > 0) {
			str = nodes.toString();
		}

		return str;
	}
	
	//校验编码
	public boolean isCode(String code, String id) throws Exception {
		boolean isexist = false;
		
		// The "1=1" base lets every optional clause start with "and". With both code and id empty,
		// the query has no filter, so any stored region makes the result true.
		String hql = "from Region a where 1=1 ";
		
		List<Object> args = new ArrayList<Object>();
		
		if(StringUtils.isNotEmpty(code)){
			hql += "and a.regionCode = ?";
			args.add(code);
		}
		// On edit, the region itself is excluded so that it does not count as its own duplicate.
		if(StringUtils.isNotEmpty(id)){
			hql += "and a.id != ?";
			args.add(id);
		}
		
		List<Region> list = baseDao.findEntity(hql,args.toArray(), Region.class);

		if(list.size() > 0){
			isexist = true;
		}
		
		return isexist;
	}
	
	//校验名称
	public boolean isName(String name, String orgId, String id) throws Exception {
		boolean isexist = false;
		
		// Unlike isCode, a duplicate only counts when it belongs to the same orgId.
		String hql = "from Region a where 1=1";
		
		List<Object> args = new ArrayList<Object>();
		
		if(StringUtils.isNotEmpty(name)){
			hql += "and a.regionName = ?";
			args.add(name);
		}
		if(StringUtils.isNotEmpty(orgId)){
			hql += "and a.orgId = ?";
			args.add(orgId);
		}
		if(StringUtils.isNotEmpty(id)){
			hql+=" and a.id != ?";
			args.add(id);
		}
		
		List<Region> list = baseDao.findEntity(hql, args.toArray(), Region.class);
		
		if(list.size() > 0){
			isexist = true;
		}
		
		return isexist;
	}
	
	/**
	 * 获取某个父节点下面的所有有效子区域
	 * 
	 * @param parentId
	 * @param partnerId
	 * @return
	 */
	public List<Region> getParentAreas(String parentId,String partnerId) {

		List<Object> args = new ArrayList<Object>();
		
		String hql = " from Region r where r.parentId = ? ";
		args.add(parentId);
		
		if(StringUtils.isNotEmpty(partnerId)){
			hql += " and orgId = ? ";
			args.add(partnerId);
		}
		
		// nvl substitutes DateUtils.getEndTime() for a missing endDate, so open-ended regions pass
		// the "still valid at now" test. The third argument repeats now for that comparison.
		hql += " and startDate <= ? and nvl(endDate,?) >= ? ";
		args.add(DateUtils.now());
		args.add(DateUtils.getEndTime());
		args.add(DateUtils.now());
		
		return baseDao.findEntity(hql,args.toArray(),Region.class);
	}
	
	/**
	 * 获取所有的开启的大区域，这里用渠道类型
	 * 
	 * @param partnerId
	 * @return
	 */
	public List<Region> getBigAreas(String partnerId) {

		// Joining on ChannelType keeps only regions whose parent is a channel type, which are the
		// first region level under the partner's tree.
		String hql = "select r from Region r,ChannelType c where c.id = r.parentId and r.orgId = ? and r.startDate <= ? and nvl(r.endDate,?) >= ? ";
		
		return baseDao.findEntity(hql,new Object[]{partnerId,DateUtils.now(),DateUtils.getEndTime(),DateUtils.now()},Region.class);
	}
	
	/**
	 * 按渠道类型名称获取所有的开启的大区域
	 * 
	 * @param partnerId
	 * @param name
	 * @return
	 */
	public List<Region> getBigAreas(String partnerId,String name) {

		// Narrows the same first-level query to channel types with the given name.
		String hql = "select r from Region r,ChannelType c where c.id = r.parentId and c.name = ? and r.orgId = ? and r.startDate <= ? and nvl(r.endDate,?) >= ? ";
		
		return baseDao.findEntity(hql,new Object[]{name,partnerId,DateUtils.now(),DateUtils.getEndTime(),DateUtils.now()},Region.class);
	}
	
	/**
	 * 获取所有的区域信息
	 * 
	 * @param partnerId
	 * @return
	 */
	public List<Region> getAreas(String partnerId) {

		// Returns second-level regions whose parent is a valid first-level region under one of the
		// partner's valid channel types. The ten arguments follow the placeholders: the partner
		// id, then now, end time and now for each of the three validity windows.
		String hql = "from Region m where m.parentId in (select r.id from ChannelType t,Region r where t.id = r.parentId and t.partnerId = ? and r.startDate <= ? and nvl(r.endDate,?) >= ? and t.startDt <= ? and nvl(t.endDt,?) >= ? ) and m.startDate <= ? and nvl(m.endDate,?) >= ? ";
			 
		return baseDao.findEntity(hql,new Object[]{partnerId,DateUtils.now(),DateUtils.getEndTime(),DateUtils.now(),DateUtils.now(),DateUtils.getEndTime(),DateUtils.now(),DateUtils.now(),DateUtils.getEndTime(),DateUtils.now()},Region.class);
	}
	
	public Region getAreaByAreaCode(String areaCode){
		
		// The argument is matched against the primary key id, not regionCode, and the first match
		// is returned.
		String hql = "from Region  where id = ? ";
			 
		Region region = baseDao.findFirstEntity(hql,new Object[]{areaCode},Region.class);
		
		return region;
	}
	
	public Region getAreaByName(String name,String orgId){
		
		// Matches an exact name within one org and returns the first row; isName keeps names
		// unique per org on add and edit.
		String hql = "from Region  where regionName = ? and orgId = ? ";
			 
		Region region = baseDao.findFirstEntity(hql,new Object[]{name,orgId},Region.class);
		
		return region;
	}
}
