/*
 * Builds a checkable tree of a partner's channel types, then regions, then customers at the
 * bottom, as a flat JSON array whose nodes link to their parents through id and pId. The ids
 * string lists already-chosen node ids, each one quoted. A node named in ids is marked checked; a
 * node that is not is expanded only along branches that lead to a chosen id. The *Tree methods
 * find those branches by querying which parents the chosen ids sit under, and setTree loads the
 * children. getChildNodeTree returns a single level of children for a given parent.
 */
package com.garlalin.crm.activityPlat;

import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.ChannelType;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Partner;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.util.DateUtils;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("ActivityPartnerService")
public class ActivityPartnerService {

	@Autowired
	BaseDao baseDao;
	
	@Autowired
	PersonnelService personnelservice;
	
	/**
	 * Returns the partner's root node plus the channel tree below it as a JSON string. ids is
	 * expected in the form 'a','b' followed by one trailing character, which channelTree strips.
	 */
	public String getOrgTree(String emId, String ids)throws Exception {
		Partner p = personnelservice.getById(emId);
		String str = "";
		JSONArray nodes = new JSONArray();
		JSONObject rootNode = new JSONObject();
		rootNode.put("id", p.getId());
		rootNode.put("pId", "1");
		rootNode.put("name",p.getName()+ "区域树");
		rootNode.put("open", "true");
		rootNode.put("nocheck", "false");
		rootNode.put("iconSkin", "root");
		rootNode.put("isParent", "true");
		nodes.put(rootNode);
		
		channelTree(emId,ids,nodes,p.getId());
		
		if (nodes.length() > 0) {
			str = nodes.toString();
		}
		
		return str;
	}
	
		
	
	
	/**
	 * Adds one node for each channel type active now for the partner. With ids empty, no node is
	 * checked or expanded. Otherwise a type named in ids is checked, and any other type goes to
	 * bigAreaCodeTree, which opens the branches holding chosen ids.
	 */
	public void channelTree(String emId, String ids, JSONArray nodes,String pId)throws Exception {
		List<Object> args = new ArrayList<Object>();
		
		args.add(emId);
		args.add(new Date());
		args.add(new Date());
		
		List<ChannelType> dts = baseDao.findEntity("from ChannelType c where c.partnerId = ? and c.startDt < ? and (c.endDt > ? or c.endDt is null) order by c.created ", args.toArray(), ChannelType.class);
		
		if (StringUtils.isNotEmpty(ids)) {
			// Drops the trailing separator, e.g. 'r1','c2', becomes 'r1','c2'.
			ids = ids.substring(0, ids.length() - 1);
		}
		
		for (ChannelType dt : dts) {
			JSONObject node2 = new JSONObject();
			node2.put("id", dt.getId());
			node2.put("pId", pId);
			node2.put("name",dt.getName());
			node2.put("isParent", "true");
			node2.put("iconSkin", "start");
			node2.put("nocheck", "false");
				
			if(StringUtils.isNotEmpty(ids)){
				if (ids.indexOf("'"+dt.getId()+"'") != -1) {
					node2.put("checked", "true");
				}else{
					bigAreaCodeTree(emId,ids,nodes,node2,dt.getId());
				}
			}
			// Each channel node is appended to the array after the descendants that its expansion
			// added.
			nodes.put(node2);
		}
		
	}


	
	/**
	 * Finds the channel codes that own any chosen id, whether the id is a region, a region's
	 * parent or a partner; setTree expands the current channel if its id is among them. Arguments
	 * follow the SQL order: org, ids, ids, org, ids.
	 */
	public void bigAreaCodeTree(String emId, String ids, JSONArray nodes,JSONObject node2,String pId)throws Exception {

		List<Object> args = new ArrayList<Object>();
		List<String> idList = splitIds(ids);
		String marks = placeholders(idList.size());
		
		String hql = " select CHANNEL_CODE as channelType  from CX_REGION_MAIN where ORG_ID = ?  ";
		hql+= "  and ( PARENT_ID in ("+marks+") or row_id in ("+marks+") ) ";
		
		args.add(emId);
		args.addAll(idList);
		args.addAll(idList);
		
		hql+= " union "
			+ "select PartnerChnlType as channelType from CX_AWK_PRTNR_ACCOUNTLIST_VIEW "
			+ "where ORGID = ?  and  PARTNERID in ("+marks+") ";
		args.add(emId);
		args.addAll(idList);

		List<Object[]> pns =  (List<Object[]>) baseDao.findBySql(hql, args.toArray());
		
		setTree(pns,emId,ids,nodes,node2,pId,"b");
	}
	
	
	/**
	 * Collects the parent region of each chosen region and the district of each chosen partner. If
	 * region pId is among them, setTree loads its child regions and continues into partnerTree.
	 */
	public void areaCodeTree(String emId, String ids, JSONArray nodes,
			JSONObject node2, String pId) throws Exception {
		List<Object> args = new ArrayList<Object>();
		
		List<String> idList = splitIds(ids);
		String marks = placeholders(idList.size());
		
		String hql = " select PARENT_ID as areaCode  from CX_REGION_MAIN where ORG_ID = ?  ";
		hql+= "  and row_id in ("+marks+") ";
		
		args.add(emId);
		args.addAll(idList);
		
		hql+= " union "
			+ "select DISTRICTID as areaCode from CX_AWK_PRTNR_ACCOUNTLIST_VIEW "
			+ "where ORGID = ?  and  PARTNERID in ("+marks+") ";
		args.add(emId);
		args.addAll(idList);

		List<Object[]> pns =  (List<Object[]>) baseDao.findBySql(hql, args.toArray());
		
		setTree(pns,emId,ids,nodes,node2,pId,"a");
	}
	
	
	
	/**
	 * Collects the regions of the chosen partners; if region pId is one of them, setTree adds that
	 * region's customers as leaf nodes.
	 */
	public void partnerTree(String emId, String ids, JSONArray nodes,JSONObject node2,String pId)throws Exception {
		List<Object> args = new ArrayList<Object>();
		
		List<String> idList = splitIds(ids);
		String hql = " select distinct REGIONID as areaCode from CX_AWK_PRTNR_ACCOUNTLIST_VIEW where ORGID = ?  and  PARTNERID in ("+placeholders(idList.size())+") ";
		args.add(emId);
		args.addAll(idList);

		List<Object[]> pns =  (List<Object[]>) baseDao.findBySql(hql, args.toArray());
		
		setTree(pns,emId,ids,nodes,node2,pId,"p");
	}



	/**
	 * Splits on commas, trims, and removes one pair of surrounding single quotes: "'r1', 'c2'"
	 * gives [r1, c2], and an empty string gives one empty value.
	 */
	private static List<String> splitIds(String ids) {
		List<String> values = new ArrayList<String>();
		for (String part : ids.split(",")) {
			String v = part.trim();
			if (v.length() >= 2 && v.startsWith("'") && v.endsWith("'")) {
				v = v.substring(1, v.length() - 1);
			}
			values.add(v);
		}
		return values;
	}

	/**
	 * Builds the positional markers for an IN list: 3 gives ?,?,? and 0 gives an empty string.
	 */
	private static String placeholders(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			sb.append(i == 0 ? "?" : ",?");
		}
		return sb.toString();
	}

	/**
	 * Expands node2 when pId appears among the single-column rows. Types b and a load the active
	 * child regions of pId for org emId; type p loads that area's active customers as leaves. Each
	 * child is checked when it is quoted in ids; otherwise type b recurses into areaCodeTree and
	 * type a into partnerTree.
	 */
	public void setTree(List<Object[]> pns, String emId, String ids, JSONArray nodes,JSONObject node2,String pId,String type) throws Exception {
		
		boolean cTrue = false;
		// rows are single-column values, so they are read through a raw iterator without casting
		Iterator iterator = pns.iterator();
		while (iterator.hasNext()) {
			Object pn = iterator.next();

			if(pn == null){
				continue;
			}
			String obj = pn.toString();
			if(obj.equals(pId)){
				cTrue = true;
				List<Object> args3 = new ArrayList<Object>();
				args3.add(obj);
				args3.add(emId);
				
				String hql3 = "" ;
				if("b".equals(type) || "a".equals(type)){
					// nvl substitutes DateUtils.getEndTime() for a null end date before comparing
					// it with now.
					hql3 = "select id,regionName from Region where parentId = ? and orgId = ? and startDate < ? and nvl(endDate,?) >= ? order by regionName" ;
					args3.add(DateUtils.now());
					args3.add(DateUtils.getEndTime());
					args3.add(DateUtils.now());
				}
				if("p".equals(type)){
					hql3 = "select applyerId,applyerName from Customer where areaCode=? and supplierId = ? " ;
					hql3+=" and startdate <= ? and nvl(enddate,?) >= ? " ;
					args3.add(DateUtils.now());
					args3.add(DateUtils.getEndTime());
					args3.add(DateUtils.now());
					hql3+=" order by applyerCode " ;
				}
				List<Object> pns3 = baseDao.findEntity(hql3,args3.toArray(),Object.class);
				for (Object pn2 : pns3) {
					Object[] p3 = (Object[]) pn2;
					JSONObject node3 = new JSONObject();
					node3.put("id", (String) p3[0]);
					node3.put("pId", obj);
					node3.put("name", (String) p3[1]);
					if("p".equals(type)){
						node3.put("isParent", "false");
					}else{
						node3.put("isParent", "true");
					}
					node3.put("iconSkin", "start");
					node3.put("nocheck", "false");
					if (ids.indexOf("'"+(String) p3[0]+"'") != -1) {
						node3.put("checked", "true");
					} else {
						if("b".equals(type) ){
							areaCodeTree(emId,ids,nodes,node3,(String) p3[0]);
						}
						if("a".equals(type)){
							partnerTree(emId,ids,nodes,node3,(String) p3[0]);
						}
					}
					nodes.put(node3);
				}
			
			
			}
		}
		
		// The parent is marked open only when its own id was among the returned rows, that is,
		// when its branch holds a chosen id.
		if(cTrue){
			node2.put("open", "true");
		}

	}
	
	
	

	/**
	 * Returns one level of children under parentId for the current partner. Levels 1 and 2 give
	 * active child regions that can be expanded; any other level gives that area's customers as
	 * leaves. With check "true", every returned node is marked checked.
	 */
	public String getChildNodeTree(String parentId, String level,String check,Employee e) throws JSONException {
		JSONArray nodes = new JSONArray();
		String hql = "";
		String isParent = "true";
		
		
		List<Object> args = new ArrayList<Object>();
		if("1".equals(level)||"2".equals(level)){
			hql = "select id,regionName from Region where parentId = ? and orgId = ? ";
			hql+=" and startDate < ? and nvl(endDate,?) >= ?  order by regionName";
		}else{
			isParent = "false";
			hql = "  select applyerId,applyerName from Customer where areaCode=? and supplierId = ? " ;
			hql+=" and startdate <= ? and nvl(enddate,?) >= ? " ;
			hql+=" order by applyerCode " ;
		}
		
		args.add(parentId);
		args.add(e.getCurrentPartner().getId());
		args.add(DateUtils.now());
		args.add(DateUtils.getEndTime());
		args.add(DateUtils.now());
		

		List<Object> pns = baseDao.findEntity(hql,args.toArray(),Object.class);
		for (Object pn : pns) {
			Object[] p = (Object[]) pn;
			JSONObject node2 = new JSONObject();
			node2.put("id", (String) p[0]);
			node2.put("pId", (String) p[0]);
			node2.put("name", (String) p[1]);
			node2.put("isParent", isParent);
			node2.put("iconSkin", "start");
			node2.put("nocheck", "false");
			if("true".equals(check)){
				node2.put("checked", "true");
			}
			nodes.put(node2);
		}
		
		
		return nodes.toString();
	}




}
