/*
 * Builds JSON node arrays for a checkable tree rooted at a partner. getOrgTree adds the root,
 * channelTree adds active channel types, and the other builders add regions and then customer
 * leaves, level by level. The ids string of already-selected ids drives the tree: a node whose id
 * appears in it is marked checked and not expanded, and other nodes are expanded only along
 * branches that lead to selected ids. bigAreaCodeTree, areaCodeTree and partnerTree each query the
 * codes reached by the selected ids and pass them to setTree, which loads children for a matching
 * code and recurses to the next builder. All nodes go into one flat array, linked by pId.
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("ActivityPartnerService")
public class ActivityPartnerService  {

	
	@Autowired
	BaseDao baseDao;
	
	@Autowired
	PersonnelService personnelservice;
	
	/**
	 * Looks up the partner for emId. Its id becomes the root id and the pId of every channel node,
	 * while the root's own pId is the fixed "1".
	 */
	public String getOrgTree(String emId,String ids) throws Exception{
		Partner p = personnelservice.getById(emId);
		String str = "";
		JSONArray nodes = new JSONArray();
		JSONObject rootNode = new JSONObject();
		rootNode.put("id", p.getId());
		rootNode.put("pId", "1");
		rootNode.put("name", p.getName()+"区域树");
		rootNode.put("open", "true");
		rootNode.put("nocheck", "false");
		rootNode.put("iconSkin", "root");
		rootNode.put("isParent", "true");
		nodes.put(rootNode);
		
		channelTree(emId,ids,nodes,p.getId());
		
		if(nodes.length()>0){
			str=nodes.toString();
		}
		return str;
	}	
	
	public void channelTree(String emId,String ids,JSONArray nodes,String pId) throws Exception{
		List<Object> args = new ArrayList<Object>();
		args.add(emId);
		args.add(new Date());
		args.add(new Date());
		// Selects channel types owned by the partner that have started and not yet ended, oldest
		// created first. A null endDt counts as open-ended.
		List<ChannelType> dts = baseDao.findEntity("from ChannelType c where c.partnerId = ? and c.startDt < ? and (c.endDt > ? or c.endDt is null) order by c.created ", 
				args.toArray(), ChannelType.class);
		
		// The last character of ids is dropped before matching. Matching looks for each id wrapped
		// in single quotes, so with ids "'C1','C2'," the channel C1 is checked.
		if(StringUtils.isNotEmpty(ids)){
			ids=ids.substring(0, ids.length()-1);
		}
		for(ChannelType dt : dts){
			JSONObject node2 = new JSONObject();
			node2.put("id", dt.getId());
			node2.put("pId", pId);
			node2.put("name", dt.getName());
			node2.put("isParent", "true");
			node2.put("iconSkin", "start");
			node2.put("nocheck", "false");
			
			// With an empty ids, no channel is checked or expanded. A channel whose id is selected
			// is checked without loading its regions; otherwise bigAreaCodeTree looks for selected
			// descendants below it.
			if(StringUtils.isNotEmpty(ids)){
				if(ids.indexOf("'"+dt.getId()+"'")!=-1){
					node2.put("checked", "true");
				}else{
					bigAreaCodeTree(emId,ids,nodes,node2,dt.getId());
				}
			}
			nodes.put(node2);
		}
	}
	
	/**
	 * Collects the channel codes reachable from the selected ids: codes of regions whose parent or
	 * own row id is selected, plus the channel types of selected partners in the account-list
	 * view. setTree then expands node2 only if its id is among them.
	 */
	public void bigAreaCodeTree(String emId,String ids,JSONArray nodes,JSONObject node2,String pId) throws Exception{
		List<String> list=StringUtils.stringToList(ids, ",");
		StringBuilder ids1 = new StringBuilder();
		StringBuilder ids2 = new StringBuilder();
		if(list.size()>1000){
			for(int i = 0;i < 1000; i++){
				if( i == 999){
					ids1.append(list.get(i));
				}else{
					ids1.append(list.get(i)+",");
				}
			}
			for(int i = 1000 ;i < list.size(); i++){
				if( i == list.size()-1){
					ids2.append(list.get(i));
				}else{
					ids2.append(list.get(i)+",");
				}
			}
		}
		List<Object> args = new ArrayList<Object>();
		    String hql=" select CHANNEL_CODE as channelType  from CX_REGION_MAIN where ORG_ID = ?  ";
			args.add(emId);
			// Above 1000 ids, each IN condition is split into the first 1000 and the rest, OR-ed
			// together, since Oracle rejects an IN list longer than 1000 expressions.
			if(list.size()>1000){
				hql+="  and ( PARENT_ID in ("+inParams(list.subList(0,1000),args)+") or PARENT_ID in ("+inParams(list.subList(1000,list.size()),args)+") or row_id in ("+inParams(list.subList(0,1000),args)+") or row_id in ("+inParams(list.subList(1000,list.size()),args)+") ) ";
			}else{
				// Placeholders and their values are added in the same left-to-right order as the
				// string concatenation, after emId, so the args line up. For 3 ids, the full args
				// are emId, 3 parent ids, 3 row ids, emId and 3 partner ids, 11 values in total.
				hql+="  and ( PARENT_ID in ("+inParams(list,args)+") or row_id in ("+inParams(list,args)+") ) ";
			}
			// UNION drops duplicate codes, so each matching code loads its children only once in
			// setTree.
			hql+=" union select PartnerChnlType as channelType from CX_AWK_PRTNR_ACCOUNTLIST_VIEW where ORGID = ?  ";
			args.add(emId);
			if(list.size()>1000){
				hql+=" and  ( PARTNERID in ("+inParams(list.subList(0,1000),args)+") or PARTNERID in ("+inParams(list.subList(1000,list.size()),args)+") ) ";
			}else{
				hql+=" and  PARTNERID in ("+inParams(list,args)+") ";
			}
		List<Object[]> pns =baseDao.findBySql(hql,args.toArray());
		setTree(pns,emId, ids,nodes,node2,pId,"b");
	}
	
	/**
	 * Handles the level below a region node. It finds the parent region ids of selected regions
	 * and the district ids of selected partners, then setTree with type "a" expands node2 if its
	 * id is among them.
	 */
	public void areaCodeTree(String emId,String ids,JSONArray nodes,JSONObject node2,String pId) throws Exception{
		List<String> list=StringUtils.stringToList(ids, ",");
		StringBuilder ids1 = new StringBuilder();
		StringBuilder ids2 = new StringBuilder();
		if(list.size()>1000){
			for(int i = 0;i < 1000; i++){
				if( i == 999){
					ids1.append(list.get(i));
				}else{
					ids1.append(list.get(i)+",");
				}
			}
			for(int i = 1000 ;i < list.size(); i++){
				if( i == list.size()-1){
					ids2.append(list.get(i));
				}else{
					ids2.append(list.get(i)+",");
				}
			}
		}
		List<Object> args = new ArrayList<Object>();
		String hql=" select PARENT_ID as areaCode  from CX_REGION_MAIN where ORG_ID = ?  ";
		args.add(emId);
		if(list.size()>1000){
			hql+="  and ( row_id in ("+inParams(list.subList(0,1000),args)+") or row_id in ("+inParams(list.subList(1000,list.size()),args)+") ) ";
		}else{
			hql+="  and row_id in ("+inParams(list,args)+") ";
		}
		hql+=" union select DISTRICTID as areaCode from CX_AWK_PRTNR_ACCOUNTLIST_VIEW where ORGID = ?  ";
		args.add(emId);
		if(list.size()>1000){
			hql+=" and  ( PARTNERID in ("+inParams(list.subList(0,1000),args)+") or PARTNERID in ("+inParams(list.subList(1000,list.size()),args)+") ) ";
		}else{
			hql+=" and  PARTNERID in ("+inParams(list,args)+") ";
		}
		List<Object[]> pns =baseDao.findBySql(hql,args.toArray());
		setTree(pns,emId,ids,nodes,node2,pId,"a");
	}
	
	/**
	 * Builds a comma-separated list with one ? per item and appends each value to args, trimmed
	 * and with one pair of surrounding single quotes removed. For example, "'R7'" becomes R7,
	 * while a lone quote of length 1 is kept. An empty list yields an empty string.
	 */
	private String inParams(List<String> items,List<Object> args){
		StringBuilder sb = new StringBuilder();
		for(String s : items){
			if(sb.length()>0) sb.append(",");
			sb.append("?");
			String v = s.trim();
			if(v.length()>1 && v.startsWith("'") && v.endsWith("'")){
				v = v.substring(1, v.length()-1);
			}
			args.add(v);
		}
		return sb.toString();
	}
	
	/**
	 * Handles the last level: the region ids of the selected partners. setTree with type "p" loads
	 * customer leaves under node2 when its id is one of them.
	 */
	public void partnerTree(String emId,String ids,JSONArray nodes,JSONObject node2,String pId) throws Exception{
		List<String> list=StringUtils.stringToList(ids, ",");
		StringBuilder ids1 = new StringBuilder();
		StringBuilder ids2 = new StringBuilder();
		if(list.size()>1000){
			for(int i = 0;i < 1000; i++){
				if( i == 999){
					ids1.append(list.get(i));
				}else{
					ids1.append(list.get(i)+",");
				}
			}
			for(int i = 1000 ;i < list.size(); i++){
				if( i == list.size()-1){
					ids2.append(list.get(i));
				}else{
					ids2.append(list.get(i)+",");
				}
			}
		}
		List<Object> args = new ArrayList<Object>();
		String hql=" select distinct REGIONID as areaCode from CX_AWK_PRTNR_ACCOUNTLIST_VIEW where ORGID = ?   ";
		args.add(emId);
		if(list.size()>1000){
			hql+=" and ( PARTNERID in ("+inParams(list.subList(0,1000),args)+") or PARTNERID in ("+inParams(list.subList(1000,list.size()),args)+") ) ";
		}else{
			hql+=" and  PARTNERID in ("+inParams(list,args)+") ";
		}
		List<Object[]> pns =baseDao.findBySql(hql,args.toArray());
		setTree(pns,emId,ids,nodes,node2,pId,"p");
	}
	
	/**
	 * Compares each returned code with pId, the id of node2. On a match it loads that node's
	 * children, adds them to nodes and marks node2 open.
	 */
	public void setTree(List<Object[]> pns,String emId,String ids,JSONArray nodes,JSONObject node2,String pId,String type) throws Exception{
		boolean cTrue=false;
		for(Object object : pns){
			if(object==null) continue;
			String obj=object.toString();
			if(obj.equals(pId)){
				cTrue=true;
				List<Object> args3 = new ArrayList<Object>();
				args3.add(obj);
				args3.add(emId);
				String hql3="";
				if("b".equals(type)||"a".equals(type)){
					// For a null endDate, nvl substitutes DateUtils.getEndTime(), so an open-ended
					// region stays current. The args are parentId, orgId, then now, end time and
					// now, in placeholder order.
					hql3="select id,regionName from Region where parentId = ? and orgId = ? and startDate < ? and nvl(endDate,?) >= ? order by regionName";
					args3.add(DateUtils.now());
					args3.add(DateUtils.getEndTime());
				    args3.add(DateUtils.now());
				 			
				}
				if("p".equals(type)){
					hql3="select applyerId,applyerName from Customer where areaCode=? and supplierId = ? ";
					hql3+=" and startdate <= ? and nvl(enddate,?) >= ? " ;
					args3.add(DateUtils.now());
					args3.add(DateUtils.getEndTime());
					args3.add(DateUtils.now());

					hql3+=" order by applyerCode "; 
				}
				List<Object> pns3 = baseDao.findEntity(hql3,args3.toArray(),Object.class); 
				for(Object pn : pns3){
					Object[] p3=(Object[])pn;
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
					
					// A selected child is checked and not expanded. Otherwise type "b" recurses to
					// areaCodeTree and type "a" to partnerTree, while "p" children stay leaves.
					if(ids.indexOf("'"+(String) p3[0]+"'")!=-1){
						node3.put("checked", "true");
					}else{
						if("b".equals(type))
							areaCodeTree(emId,ids,nodes,node3,(String) p3[0]);
						if("a".equals(type))
							partnerTree(emId,ids,nodes,node3,(String) p3[0]);
					}
					
					// Each child is put after its recursion, so its descendants come before it in
					// the flat array; pId carries the parent links.
					nodes.put(node3);
				}	
			}
		}
		if(cTrue){
			node2.put("open", "true");
		}
	}
	
	//下级区域树
	public String getChildNodeTree(String parentId,String level,String check,Employee e) throws  JSONException {
		
		JSONArray nodes = new JSONArray();
		String hql = "";
		String isParent="true";
		List<Object> args = new ArrayList<Object>();
		// Levels "1" and "2" return current child regions. Any other level, including null,
		// returns customer leaves of the area parentId for the current partner.
		if("1".equals(level)||"2".equals(level)){
			hql = "select id,regionName from Region where parentId = ? and orgId = ? ";
			hql+=" and startDate < ? and nvl(endDate,?) >= ?  order by regionName" ;  
		}else{
			isParent="false";
			hql = "  select applyerId,applyerName from Customer where areaCode=? and supplierId = ? ";
			hql+=" and startdate <= ? and nvl(enddate,?) >= ? " ;
			hql+=" order by applyerCode "; 
		}
		// Both queries take the same five parameters in this order, so one args list serves either
		// branch.
		args.add(parentId);
		args.add(e.getCurrentPartner().getId());
		args.add(DateUtils.now());
		args.add(DateUtils.getEndTime());
		args.add(DateUtils.now());
		List<Object> pns = baseDao.findEntity(hql,args.toArray(),Object.class);    
		for(Object pn : pns){
		    Object[] p=(Object[])pn;
		    JSONObject node2 = new JSONObject();
		    node2.put("id", (String) p[0]);
			node2.put("pId", (String) p[0]);
			node2.put("name", (String) p[1]);
			node2.put("isParent", isParent);
			node2.put("iconSkin", "start");
			node2.put("nocheck", "false");
			// When check is "true", every returned child starts checked.
			if("true".equals(check)) node2.put("checked", "true");
			nodes.put(node2);
		  }	  
		// With no rows this returns "[]".
		return nodes.toString();
	}
	
}
