/*
 * Builds the flat JSON node list for a checkable region tree, in which each node names its parent
 * through pId. getOrgTree adds a root node for the given partner and passes one shared JSONArray
 * to channelTree, which adds a node for each channel type active now. When ids is not empty, a
 * channel that is not itself selected is expanded through bigAreaCodeTree and setTree into big
 * regions, and each unselected big region is expanded again through areaCodeTree and setTree into
 * leaf regions. Children are appended before their parent, because each parent is put into the
 * array only after its expansion returns. getChildNodeTree serves one level of children when a
 * node is clicked.
 */
package com.garlalin.crm.predictConfig;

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

/**
 * 我的经销商树
 */
@Service("PredictPartnerService")
public class PredictPartnerService {

	/**
	 * DAO that runs both the entity queries on ChannelType and Region and the native SQL unions.
	 */
	@Autowired
	BaseDao baseDao;
	/**
	 * Resolves emId to the partner shown as the root node.
	 */
	@Autowired
	PersonnelService personnelservice;

	/**
	 * 生成区域树
	 * @param emId 当前用户ID
	 * @param ids 已选的区域ID
	 * @param type A经理可被分配的区域树；B:主管 已分配经理的区域树（带到界面不可选）
	 * @return 经销商树数组
	 */
	public String getOrgTree(String emId,String ids,String type) throws Exception {
		Partner p = personnelservice.getById(emId);
		String str = "";
		JSONArray nodes = new JSONArray();

		JSONObject node2 = new JSONObject();
		node2.put("id", p.getId());
		// The root hangs under pId "1", and channel nodes later use this partner's id as their
		// pId.
		node2.put("pId", "1");
		node2.put("no", p.getNo());
		node2.put("name", p.getName() + "区域树");
		node2.put("open", "true");
		// Type B makes the root not checkable, and channelTree applies the same rule to channel
		// nodes.
		if ( "B".equals(type) ) {
			node2.put("nocheck", "true");
		} else {
			node2.put("nocheck", "false");
		}
		node2.put("iconSkin", "root");
		node2.put("isParent", "true");
		nodes.put(node2);
		channelTree(emId,ids,nodes,p.getId(),type);
		if (nodes.length()>0) str = nodes.toString();
		return str;
	}

	/**
	 * 根据渠道生成树
	 * @param emId 当前用户ID
	 * @param nodes json array
	 * @param pId 渠道ID
	 * @param type
	 */
	public void channelTree(String emId,String ids,JSONArray nodes,String pId,String type) throws Exception {
		// Binds the partner and then the current time twice, so a channel counts only if it
		// started before now and either has no end date or ends after now.
		List<Object> args = new ArrayList<Object>();
		args.add(emId);
		args.add(new Date());
		args.add(new Date());
		List<ChannelType> dts = baseDao.findEntity("from ChannelType c where c.partnerId = ? "
				+ "and c.startDt < ? and (c.endDt > ? or c.endDt is null) order by c.created ",
				args.toArray(),ChannelType.class);
		// Drops the last character of ids, e.g. "'C1','R5'," becomes "'C1','R5'", before the
		// membership checks and splits below.
		if (StringUtils.isNotEmpty(ids)) {
			ids = ids.substring(0,ids.length()-1);
		}
		for(ChannelType dt:dts) {
			JSONObject node2 = new JSONObject();
			node2.put("id", dt.getId());
			node2.put("pId", pId);
			node2.put("name", dt.getName());
			node2.put("isParent", "true");
			node2.put("iconSkin","start");
			if ( "B".equals(type)) {
				node2.put("nocheck", "true");
			} else {
				node2.put("nocheck", "false");
			}
			// With no selected ids, no node is checked and no channel is expanded, so the tree
			// shows only the root and the channels.
			if (StringUtils.isNotEmpty(ids)) {
				// Membership is tested on the quoted id, so id C1 matches "'C1'" but not part of
				// "'C10'". A checked channel is left unexpanded.
				if (ids.indexOf("'"+dt.getId()+"'") != -1) {
					node2.put("checked", "true");
				} else {
					// 生成大区树
					bigAreaCodeTree(emId, ids, nodes,node2, dt.getId());
				}
			}
			// The channel node is appended after any descendants that bigAreaCodeTree added.
			nodes.put(node2);
		}
	}

	/**
	 * 根据大区树并生成部分树子节点
	 * @param emId 当前用户ID
	 * @param ids 已选的区域树ID
	 * @param nodes json array
	 * @param node2
	 * @param pId 渠道ID
	 * @throws Exception
	 */
	public void bigAreaCodeTree(String emId, String ids, JSONArray nodes,JSONObject node2,String pId) throws Exception {
		List<Object> args = new ArrayList<Object>();

		// Collects channel codes that have a selected big region under them. These come from
		// region rows whose parent or own id is selected, plus the channel types of selected
		// partners in the account view, both limited to emId's organisation.
		String hql = " select CHANNEL_CODE as channelType  from CX_REGION_MAIN where ORG_ID = ?  ";
		args.add(emId);
		// Placeholders and values are added in the order the ? marks appear: emId, ids for
		// PARENT_ID, ids again for row_id, then emId and ids for PARTNERID. Reordering these lines
		// would bind values to the wrong columns.
		String parentIn = inPlaceholders(ids, args);
		String rowIn = inPlaceholders(ids, args);
		hql += "  and ( PARENT_ID in ("+parentIn+") or row_id in ("+rowIn+") ) ";

		hql += " union select PartnerChnlType as channelType from CX_AWK_PRTNR_ACCOUNTLIST_VIEW where ORGID = ?  and  PARTNERID in (";
		args.add(emId);
		hql += inPlaceholders(ids, args) + ") ";

		// UNION drops duplicate codes, so setTree matches the channel id at most once and its
		// regions are not added twice.
		List<Object[]> pns = baseDao.findBySql(hql, args.toArray());
		// "b" makes setTree load the big regions under this channel and expand them further.
		setTree(pns,emId,ids,nodes,node2,pId,"b");
	}

	/**
	 * 根据大区并生成部分树子节点
	 * @param emId
	 * @param ids
	 * @param nodes
	 * @param node2
	 * @param pId
	 */
	public void areaCodeTree(String emId, String ids, JSONArray nodes,JSONObject node2,String pId) throws Exception {
		List<Object> args = new ArrayList<Object>();

		// Collects the parent of each selected region plus the district of each selected partner,
		// so setTree can tell whether big region pId holds anything selected.
		String hql = " select PARENT_ID as areaCode  from CX_REGION_MAIN where ORG_ID = ?  ";
		args.add(emId);
		hql += "  and row_id in ("+inPlaceholders(ids, args)+") ";
		// 获取区域
		hql += " union select DISTRICTID as areaCode from CX_AWK_PRTNR_ACCOUNTLIST_VIEW where ORGID = ?  and  PARTNERID in (";
		args.add(emId);
		hql += inPlaceholders(ids, args) + ") ";
		List<Object[]> pns = baseDao.findBySql(hql,args.toArray());
		// "a" makes the regions found leaves with no further expansion.
		setTree(pns,emId,ids,nodes,node2,pId,"a");
	}

	public void partnerTree(String emId,String ids,JSONArray nodes,JSONObject node2,String pId) throws Exception{
		List<Object> args = new ArrayList<Object>();

		// Lists the distinct region ids of the selected partners within emId's organisation, then
		// passes them to setTree with type "p".
		String hql = " select distinct REGIONID as areaCode from CX_AWK_PRTNR_ACCOUNTLIST_VIEW where ORGID = ?  and  PARTNERID in (";
		args.add(emId);
		hql += inPlaceholders(ids, args) + ") ";
		List<Object[]> pns = baseDao.findBySql(hql,args.toArray());
		setTree(pns,emId,ids,nodes,node2,pId,"p");
	}

	/**
	 * Turns "'R1', 'R2',''" into "?,?" and appends R1 and R2 to args. Each comma-separated item is
	 * trimmed, one pair of surrounding single quotes is removed, and empty items are skipped. When
	 * ids is null or has no usable items it returns "null", so "in (null)" matches no rows instead
	 * of leaving an invalid empty IN list.
	 */
	private static String inPlaceholders(String ids, List<Object> args) {
		StringBuilder sb = new StringBuilder();
		if (ids != null) {
			for (String s : ids.split(",")) {
				String v = s.trim();
				if (v.length() >= 2 && v.startsWith("'") && v.endsWith("'")) {
					v = v.substring(1, v.length() - 1);
				}
				if (v.isEmpty()) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append("?");
				args.add(v);
			}
		}
		return sb.length() > 0 ? sb.toString() : "null";
	}

	/**
	 * Only result rows whose string form equals pId produce children, so the query results act as
	 * a test of whether pId has anything selected beneath it. When one matches, node2 is marked
	 * open.
	 */
	public void setTree(List<Object[]> pns ,String emId,String ids,JSONArray nodes,JSONObject node2,String pId,String type) throws Exception{
		boolean cTrue = false;
		Iterator iterator = pns.iterator();
		while (iterator.hasNext()) {
			Object o = iterator.next();
			String obj = o.toString();
			if ( obj.equals(pId)) {
				cTrue = true;
				List<Object> args3 = new ArrayList<Object>();
				args3.add(obj);
				args3.add(emId);
				String hql3 ="";
				if ("b".equals(type) || "a".equals(type)) {
					// Loads the regions whose parent is pId in emId's organisation that are active
					// now, with a null end date treated as DateUtils.getEndTime(). Values follow
					// the ? order: parent, organisation, now, end time, now.
					hql3 = "select id,regionCode,regionName from Region where parentId = ? and orgId = ? and startDate < ? and nvl(endDate,?) >= ? order by regionName";
					args3.add(DateUtils.now());
					args3.add(DateUtils.getEndTime());
					args3.add(DateUtils.now());
				}
				List<Object> pns3 = this.baseDao.findEntity(hql3,args3.toArray(), Object.class);
				for(Object pn:pns3){
					Object[] p3 = (Object[]) pn;
					JSONObject node3 = new JSONObject();
					node3.put("id", (String) p3[0]);
					node3.put("pId", obj);
					node3.put("no", (String) p3[1]);
					node3.put("name", (String) p3[2]);
					// Big regions (type "b") stay expandable, while regions under them (type "a")
					// are leaves.
					if ( "a".equals(type)) {
						node3.put("isParent", "false");
					} else {
						node3.put("isParent", "true");
					}
					node3.put("iconSkin","start");
					node3.put("nocheck", "false");
					// A selected region is checked and not expanded. An unselected big region is
					// expanded through areaCodeTree, which calls back into setTree with type "a",
					// giving at most two region levels.
					if (ids.indexOf("'"+(String)p3[0]+"'") != -1) {
						node3.put("checked", "true");
					} else {
						if ("b".equals(type)) {
							areaCodeTree(emId, ids, nodes,node3, (String)p3[0]);
						}
					}
					nodes.put(node3);
				}
			}
		}
		if ( cTrue ) {
			node2.put("open", "true");
		}
	}

	/**
	 * 点击节点后, 读取下一节点数据
	 * @param parentId 父节点ID
	 * @param level 要查询的节点等级,1代表区域经理树的大区、2代表区域经理树的区域
	 * @param check 是否已选
	 * @return 经销商树数组json格式
	 */
	public String getChildNodeTree(String parentId,String level,String check,Employee e) throws JSONException {
		JSONArray nodes = new JSONArray();
		String hql = "";
		String isParent ="true";
		List<Object> args = new ArrayList<Object>();
		// Levels 1 and 2 both query the child regions of parentId, and level 2 children are marked
		// as leaves.
		if ("1".equals(level) || "2".equals(level) ) {
			hql = "select id,regionCode,regionName from Region where parentId = ? and orgId = ? ";
			hql += " and startDate < ? and nvl(endDate,?) >= ?  order by regionName";
		}
		if ("2".equals(level) ) {
			isParent="false";
		}
		args.add(parentId);
		// Regions are limited to the logged-in employee's current partner and to those active now.
		args.add(e.getCurrentPartner().getId());
		args.add(DateUtils.now());
		args.add(DateUtils.getEndTime());
		args.add(DateUtils.now());
		List<Object> pns = baseDao.findEntity(hql, args.toArray(), Object.class);
		for ( Object pn : pns) {
			Object[] p = (Object[])pn;
			JSONObject node2 = new JSONObject();
			node2.put("id", (String)p[0]);
			node2.put("pId", (String)p[0]);
			node2.put("no",(String)p[1] );
			node2.put("name", (String)p[2]);
			node2.put("isParent", isParent);
			node2.put("iconSkin","start");
			node2.put("nocheck", "false");
			// When the clicked parent is already checked, every loaded child is checked too.
			if ("true".equals(check)) {
				node2.put("checked", "true");
			}
			nodes.put(node2);
		}
		return nodes.toString();
	}

}
