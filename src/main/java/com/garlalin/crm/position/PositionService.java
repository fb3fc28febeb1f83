/*
 * Reads and writes Position rows through BaseDao and builds the JSON node arrays behind the
 * position trees. A tree's root is the partner, its next level the partner's active ChannelType
 * rows, and each deeper level the Position rows fetched one parent at a time. A row is active when
 * its start date is before now and its end date is after now or unset, which is how end-dated
 * positions drop out. Filtered queries are built as HQL with an argument added alongside each
 * clause.
 */
package com.garlalin.crm.position;

import com.garlalin.crm.entity.ChannelType;
import com.garlalin.crm.entity.Position;
import com.garlalin.crm.view.Partner;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Constant;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("cxpostmainService")
public class PositionService {
	 @Autowired
	 BaseDao baseDao;
		
	 public Position get(String id){
		return  baseDao.get(Position.class, id);
	 }
	 
	 public void save(Position obj) {
			baseDao.save(obj);
	 }
	 
		/**
		 * Each non-empty filter appends its clause and its argument together, keeping placeholders
		 * and args aligned. Example: postName Sales, orgId P, parentId N gives args [%Sales%, P,
		 * N], so any name containing Sales matches. Pages hold Constant.DEFAULT_ROWS rows, newest
		 * createDt first.
		 */
		public Page getList(int pageno,PositionCondition condition , String orgId,String parentId) {
			StringBuffer HQL = new StringBuffer();
			HQL.append(" from Position o where 1=1");
			List<Object> args = new ArrayList<Object>();
			if (StringUtils.isNotEmpty(condition.getPostName())) {
				HQL.append(" and o.postName like ? ");
				args.add("%" + condition.getPostName() + "%");
			}
			if(StringUtils.isNotEmpty(orgId)){
				HQL.append(" and o.orgId = ? ");
				args.add(orgId);
			}
			if(StringUtils.isNotEmpty(parentId)){
				HQL.append(" and o.parentId = ? ");
				args.add(parentId);
			}
			HQL.append("order by o.createDt desc ");
			return baseDao.search(HQL.toString(), args.toArray(), Constant.DEFAULT_ROWS,
					pageno);
		}

		public void update(Position obj) {
			baseDao.update(obj);
		}
		
		/**
		 * Removes the row outright, unlike the end-dating used by the controller's delete.
		 */
		public void delete(String id){
			baseDao.deleteById(Position.class,id);
		}
		
		/**
		 * Active children of one parent within a partner, newest first.
		 */
		private static final String GET_PARENT_NODE = "from Position p where p.parentId = ? and p.orgId = ? and startDate < ? and (endDate > ? or endDate is null) order by createDt desc ";
		public String getChildNodeTree(String id ,String orgId) throws JSONException{
			
			JSONArray nodes = new JSONArray();
			// Now is bound twice, once for the start-date test and once for the end-date test.
			List<Position> pts = baseDao.findEntity(GET_PARENT_NODE,new Object[]{id, orgId, new Date(), new Date()}, Position.class) ;
			for(Position pn : pts){
				JSONObject node2 = new JSONObject();
				node2.put("id", pn.getId());
				node2.put("pId", pn.getParentId());
				node2.put("name", pn.getPostName());
				node2.put("url", "/position/list");
				// Every node is flagged as a parent whether or not it has children.
				node2.put("isParent", "true");
				nodes.put(node2);
			}
			
			return nodes.toString();
		}
		/**
		 * Active channel types of one partner, oldest first.
		 */
		private static final String GET_PARENT__CHANNEL_NODE = "from ChannelType c where c.partnerId = ? and c.startDt < ? and (c.endDt > ? or c.endDt is null) order by created ";
		/**
		 * Puts a root node for the partner, linked to its parent partner and named with a fixed
		 * suffix, ahead of one node per active channel type, each pointing at the root. The root
		 * is added first, so the array always holds at least one node.
		 */
		public String getOrgTree(String orgId,Partner p) throws Exception{
			String str = "";
			JSONArray nodes = new JSONArray();
			JSONObject rootNode = new JSONObject();
			rootNode.put("id", p.getId());
			rootNode.put("pId", p.getParentPartnerId());
			rootNode.put("name", p.getName()+"职位树");
			rootNode.put("open", "true");
			rootNode.put("iconSkin", "root");
			rootNode.put("isParent", "true");
			nodes.put(rootNode);
			
			List<ChannelType> dts = baseDao.findEntity(GET_PARENT__CHANNEL_NODE,new Object[]{
					p.getId(),new Date(),new Date()
			}, ChannelType.class);
			for(ChannelType dt : dts){
				JSONObject node2 = new JSONObject();
				node2.put("id", dt.getId());
				node2.put("pId", p.getId());
				node2.put("name", dt.getName());
				node2.put("isParent", "true");
				node2.put("iconSkin", "start");
				node2.put("url", "/position/list");
				nodes.put(node2);
			}					
			if (nodes.length() > 0) {
				str = nodes.toString();
			}
			return str;
		}

		/**
		 * True when any Position matches every non-empty argument: same postName, orgId equal to
		 * treeId, and an id other than id. Empty arguments add no clause, so with id null any
		 * same-named position of the partner counts.
		 */
		@SuppressWarnings("unused")
		public boolean isName(String name, String treeId, String id)
				throws Exception {
			boolean isexist = false;
			String hql = "from Position a where 1=1";
			List<Object> args = new ArrayList<Object>();
			if(StringUtils.isNotEmpty(name)){
				hql  += "and a.postName = ?";
				args.add(name);
			}
			if(StringUtils.isNotEmpty(treeId)){
				hql += "and a.orgId = ?";
				args.add(treeId);
			}
			if(StringUtils.isNotEmpty(id)){
				hql += "and a.id != ?";
				args.add(id);
			}
			List<Position> list = baseDao.findEntity(hql, args.toArray(), Position.class);
			if(list.size()>0){
				isexist = true;
			}
			return isexist;
		}

		/**
		 * Same filter as GET_PARENT_NODE, ordered oldest first.
		 */
		private static final String SUB_CHANNEL = "from Position p where p.parentId = ? and p.orgId = ? and startDate < ? and (endDate > ? or endDate is null) order by createDt ";
		public String getChildTree(String id, String orgId) throws JSONException {
			JSONArray nodes = new JSONArray();
			List<Position> pts = baseDao.findEntity(SUB_CHANNEL,new Object[]{id, orgId, new Date(), new Date()}, Position.class) ;
			for(Position pn : pts){
				JSONObject node2 = new JSONObject();
				node2.put("id", pn.getId());
				node2.put("pId", pn.getParentId());
				node2.put("name", pn.getPostName());
				node2.put("isParent", "true");
				nodes.put(node2);
			}
			return nodes.toString();
		}

		/**
		 * Same root-plus-channels shape as getOrgTree, but the root's pId is the literal "1",
		 * nodes carry no url, and each is marked nocheck.
		 */
		public String posTree(Partner p) throws Exception {
			String str = "";
			JSONArray nodes = new JSONArray();
			JSONObject rootNode = new JSONObject();
			rootNode.put("id", p.getId());
			rootNode.put("pId", "1");
			rootNode.put("name", p.getName()+"职位树");
			rootNode.put("open", "true");
			rootNode.put("nocheck", "true");
			rootNode.put("iconSkin", "root");
			rootNode.put("isParent", "true");
			nodes.put(rootNode);
			
			List<ChannelType> dts = baseDao.findEntity(GET_PARENT__CHANNEL_NODE,new Object[]{
					p.getId(),new Date(),new Date()
			}, ChannelType.class);
			for(ChannelType dt : dts){
				JSONObject node2 = new JSONObject();
				node2.put("id", dt.getId());
				node2.put("pId", p.getId());
				node2.put("name", dt.getName());
				node2.put("isParent", "true");
				node2.put("iconSkin", "start");
				node2.put("nocheck", "true");
				nodes.put(node2);
			}					
			if (nodes.length() > 0) {
				str = nodes.toString();
			}
			return str;
		}

		/**
		 * All active positions of a partner, ordered by created.
		 */
		private static final String GET_POS = "from Position p where p.orgId = ? and startDate < ? and (endDate > ? or endDate is null) order by created ";
		public List<Position> getPositions(String partnerId) {
			String hql = GET_POS;
			return baseDao.findEntity(hql, new Object[]{partnerId,new Date(),new Date()}, Position.class);
		}

}
