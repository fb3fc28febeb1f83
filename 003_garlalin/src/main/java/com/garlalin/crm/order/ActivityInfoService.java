/*
 * Keeps the activities chosen on an order application, and their products, in step with the
 * caller's input. It also reads and edits per-partner activity balances and the tracks that move
 * them. saveOrderActivityAndProduct drives the order side: saveActivityInfo inserts, updates or
 * deletes activity rows and returns the ids flagged as chosen, and saveActivityProduct then uses
 * those ids to decide which product groups survive. On the partner side, PartnerActivityInfo
 * lookups are scoped to the current org, and queryPartnerActivity and calculateActivityAmount both
 * derive balance figures by summing valid PartnerActivityTrack rows by type. All database work
 * goes through the injected NewBaseDao, with positional ? parameters appended in the same order as
 * they appear in the query text.
 */
package com.garlalin.crm.order;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.common.NewBaseDao;
import com.garlalin.crm.entity.OrderActivityInfo;
import com.garlalin.crm.entity.OrderActivityProduct;
import com.garlalin.crm.entity.PartnerActivityInfo;
import com.garlalin.crm.entity.PartnerActivityTrack;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.partner.PartnerService;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;
import com.garlalin.util.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service(value = "activityInfoService")
public class ActivityInfoService {
	/**
	 * Shared DAO through which every query, insert, update and bulk delete in this service runs.
	 */
	@Autowired
	private NewBaseDao newBaseDao;
	@Autowired
	PartnerService service;


	// 根据申请单id,查询出该订单下的 所有 经销商活动
	@SuppressWarnings("unchecked")
	public List<OrderActivityInfo> getActivityByOrderApplyId(String orderApplyId) {
		// Returns every activity row stored for the application, chosen or not, and is not scoped
		// by org.
		String hql = "from OrderActivityInfo a where a.orderApplyId = ?";
		List<Object> args = new ArrayList<Object>();
		args.add(orderApplyId);
		List<OrderActivityInfo> result = newBaseDao.findByHql(hql, args);
		return result;
	}
	//　根据申请单id和活动id,查询出该订单下的活动产品
	@SuppressWarnings("unchecked")
	public List<OrderActivityProduct> getActivityProductByOIdAndAIds(
			String orderApplyId, List<String> activityIds) {
		// The order id is always the first positional argument, so any activity ids appended below
		// line up with the placeholders that follow it.
		StringBuilder hql = new StringBuilder("from OrderActivityProduct a where a.orderApplyId = ? ");
		List<Object> args = new ArrayList<Object>();
		args.add(orderApplyId);
		// With a null or empty id list no activity filter is added, so every product row of the
		// application is returned. For ids [a,b,c] the loop emits "in(?,?,?)" and appends a, b and
		// c to args in that order.
		if(Beans.isNotEmpty(activityIds)){
			hql.append(" and a.activityId in(");
			for (int i = 0; i < activityIds.size(); i++) {
				hql.append("?");
				args.add(activityIds.get(i));
				if(i == (activityIds.size()-1)){
					hql.append(")");
				}else{
					hql.append(",");
				}
			}
		}
		List<OrderActivityProduct> result = newBaseDao.findByHql(hql.toString(), args);
		return result;
	}
	// 根据申请单id查询出的活动
	public Map<String,OrderActivityInfo> getMapActivityByOrderApplyId(String orderApplyId){
			// Keys activities by activityId; if two rows share an id, the later one read
			// overwrites the earlier. An empty map, never null, is returned when nothing is found.
			Map<String,OrderActivityInfo> map = new HashMap<String,OrderActivityInfo>();
			List<OrderActivityInfo> list = getActivityByOrderApplyId(orderApplyId);
			if(Beans.isNotEmpty(list)){
				for (OrderActivityInfo info : list) {
					map.put(info.getActivityId(), info);
				} 
				return map;
			}
			return map;
	}
	// 根据申请单id,活动id查询出的活动产品
	public Map<String,List<OrderActivityProduct>> getMapActivityProductByOIdAndAIds(
			String orderApplyId, List<String> activityIds) {
			// Groups product rows by activityId, preserving query order within each list, and
			// returns an empty map when no rows match.
			Map<String,List<OrderActivityProduct>> map = new HashMap<String, List<OrderActivityProduct>>();
			List<OrderActivityProduct> list = getActivityProductByOIdAndAIds(orderApplyId, activityIds);
			if(Beans.isNotEmpty(list)){
				for (OrderActivityProduct p : list) {
					// The first product seen for an activity creates that activity's list; later
					// products with the same activity append to it.
					List<OrderActivityProduct> l = map.get(p.getActivityId());
					if(Beans.isEmpty(l)){
						l = new ArrayList<OrderActivityProduct>();
						map.put(p.getActivityId(),l);
					}
					l.add(p);
				} 
				return map;
			}
			return map;
	}
	
	// 根据申请单id，活动id删除 活动产品表
	public int deleteOrderActivityProductByOIdAndAIds(
			String orderApplyId, List<String> activityIds) {
		// Builds a bulk HQL delete and returns the affected row count. A null or empty id list
		// deletes every product row of the application.
		StringBuilder hql = new StringBuilder( "delete from OrderActivityProduct a where a.orderApplyId = ? ");
		List<Object> args = new ArrayList<Object>();
		args.add(orderApplyId);
		// Placeholders and args are built together so that the count of ? marks always equals
		// args.size().
		if(Beans.isNotEmpty(activityIds)){
			hql.append(" and a.activityId in (");
			for (int i = 0; i < activityIds.size(); i++) {
				hql.append("?");
				args.add(activityIds.get(i));
				if(i == (activityIds.size()-1)){
					hql.append(")");
				}else{
					hql.append(",");
				}
			}
		}
		return newBaseDao.updateByHql(hql.toString(), args);
	}
	// 删除并保存经销商活动表和经销商活动商品表
	public void saveOrderActivityAndProduct(String orderApplyId,
			List<OrderActivityInfo> activitys,List<OrderActivityProduct> newList) {
		// 先保存activityInfo表
		List<String> activityIds = saveActivityInfo(orderApplyId, activitys);
		// 再保存活动商品表
		saveActivityProduct(orderApplyId, activityIds, newList);
	}
	//　保存经销商活动商品表
	// 如果存在，则更新，不存在，则新加 activityId为参数传入的所有的已经选择的活动id
	private void saveActivityProduct(String orderApplyId,
			List<String> activityIds, List<OrderActivityProduct> newList) {
		// Collects activity ids whose stored product groups were not chosen this time, so those
		// groups can be removed after the upsert loop.
		Set<String> needToDelete = new HashSet<String>();
		// An empty chosen list means nothing survives, so all products of the application are
		// deleted and the incoming list is ignored.
		if(Beans.isEmpty(activityIds)){
			//如果传入的活动id为空，删除该申请单下所有的活动产品
			deleteOrderActivityProductByOIdAndAIds(orderApplyId,null);
			return;
		}
		// Loads existing products for every activity of the application (null ids), not just the
		// chosen ones, so unchosen groups can be detected further down.
		Map<String, List<OrderActivityProduct>> oldActivityProducts = getMapActivityProductByOIdAndAIds(
				orderApplyId, null);
		if(Beans.isNotEmpty(newList)){
			for (OrderActivityProduct activityProduct : newList) {
				// 判断改经销商活动表中是否有此活动ID
				if(oldActivityProducts.containsKey(activityProduct.getActivityId())){
					// A stored product matches an incoming one only when both the activityId and
					// the productNum are equal.
					List<OrderActivityProduct> pList = oldActivityProducts.get(activityProduct.getActivityId());
					// Stays false when the activity exists but none of its stored products has
					// this productNum, which sends the incoming row to the insert branch.
					boolean matched = false;
					for (OrderActivityProduct p : pList) {
						// 判断经销商商品表中是否有此商品
						if(p.getProductNum().equals(activityProduct.getProductNum())){
							// Beans.copy is given the stored row first and the incoming row
							// second, and the stored row is the one then passed to update. The
							// break stops after the first product with the same number.
							Beans.copy(p, activityProduct);
							newBaseDao.update(p);
							matched = true;
							break;
						}
					}
					// New products get the application id stamped before the save, because the
					// incoming rows may not carry it.
					if(!matched){
						activityProduct.setOrderApplyId(orderApplyId);
						newBaseDao.save(activityProduct);
					}
				}else{
					// 如果没有 新建为一
					activityProduct.setOrderApplyId(orderApplyId);
					newBaseDao.save(activityProduct);
				}
			}
		}
		// Stored activity groups whose id is absent from the chosen list are queued for deletion.
		// For example, stored groups {A,B} with chosen [A] delete group B.
		for (String key : oldActivityProducts.keySet()) {
			if(!activityIds.contains(key)){
				needToDelete.add(key);
			}
		}
		if(Beans.isNotEmpty(needToDelete)){
			deleteOrderActivityProductByOIdAndAIds(orderApplyId, new ArrayList<String>(needToDelete));
		}
	}
	// 保存activity表，返回选择的活动id（chooseFlag 为1 的）
	private List<String> saveActivityInfo(String orderApplyId,
			List<OrderActivityInfo> activitys) {
		// 旧数据
		Map<String,OrderActivityInfo> oldActivityMap = getMapActivityByOrderApplyId(orderApplyId);
		// 新数据
		Map<String,OrderActivityInfo> newActivityMap = new HashMap<String, OrderActivityInfo>();
		// Only ids of activities whose chooseFlag is exactly "1" are collected; this list is what
		// the product step receives.
		List<String> activityIds = new ArrayList<String>();
		List<String> needToDeleteIds = new ArrayList<String>();
		//如果传入的活动数据为空，删除该申请单下所有的活动
		if(Beans.isEmpty(activitys)){
			// An empty or null incoming list removes every activity of the application and returns
			// an empty id list, which in turn makes saveActivityProduct delete all products.
			deleteActivityInfoByOIdAndAIds(orderApplyId, null);
			return activityIds;
		}
		// 首先将传入的活动保存到map，并记录选择的活动  chooseFlag = 1
		for (OrderActivityInfo act : activitys) {
			// 选择的活动list
			if ("1".equals(act.getChooseFlag())) {
				// Ids are added in input order; a repeated activityId with flag "1" is added once
				// per occurrence.
				activityIds.add(act.getActivityId());
			}
			// 直接设置其orderApplyId属性
			act.setOrderApplyId(orderApplyId);
			// Every incoming activity is stamped with the application id here, before any save, so
			// the bulk saveAll path below also persists it.
			newActivityMap.put(act.getActivityId(), act);
		}
		// With existing rows, each incoming activity is matched by activityId to update the stored
		// row or insert a new one. With no existing rows, all incoming activities are inserted in
		// one saveAll call.
		if(!Beans.isEmpty(oldActivityMap)){
			// 判断oldMap中是否包含newMap中的数据，如果有则修改update
			for (OrderActivityInfo act : activitys) {
				if(oldActivityMap.containsKey(act.getActivityId())){
					// Beans.copy receives the stored entity first, and that same stored entity is
					// then updated rather than the incoming one.
					Beans.copy(oldActivityMap.get(act.getActivityId()), act);
					newBaseDao.update(oldActivityMap.get(act.getActivityId()));
				}else{
					// Activities not yet stored for this application are inserted as new rows.
					newBaseDao.save(act);
				}
			}
			// oldMap中有而newMap中没有的数据，需要删除
			for (String actId : oldActivityMap.keySet()) {
				// Stored activities missing from the incoming input are removed. Chosen status
				// does not matter here: an unchosen but still-sent activity is kept.
				if(!newActivityMap.containsKey(actId)){
					needToDeleteIds.add(actId);
				}
			}
		}else{
			// 如果经销商活动表为空，新增
			newBaseDao.saveAll(activitys);
		}
		// needToDeleteIds is only filled in the existing-rows branch, so a first save never
		// deletes anything.
		if(Beans.isNotEmpty(needToDeleteIds)){
			deleteActivityInfoByOIdAndAIds(orderApplyId, needToDeleteIds);
		}
		return activityIds;
	}

	// 根据申请单id，活动id删除 活动表 
	private int deleteActivityInfoByOIdAndAIds(
			String orderApplyId, List<String> needToDeleteIds) {
		// Same delete pattern as for products, applied to activity rows; a null or empty list
		// removes every activity of the application.
		StringBuilder hql = new StringBuilder( "delete from OrderActivityInfo a where a.orderApplyId = ? ");
		List<Object> args = new ArrayList<Object>();
		args.add(orderApplyId);
		if(Beans.isNotEmpty(needToDeleteIds)){
			hql.append(" and a.activityId in (");
			for (int i = 0; i < needToDeleteIds.size(); i++) {
				hql.append("?");
				args.add(needToDeleteIds.get(i));
				if(i == (needToDeleteIds.size()-1)){
					hql.append(")");
				}else{
					hql.append(",");
				}
			}
		}
		return newBaseDao.updateByHql(hql.toString(), args);
	}
	//　基于某个PId和某些活动id的所有历史累计额,不论状态
	@SuppressWarnings("unchecked")
	public Map<String,PartnerActivityInfo> findTotalHistoryCountByPartnerIdAndAids(String partnerId,List<String> activityIds){
		Map<String,PartnerActivityInfo> map = new HashMap<String, PartnerActivityInfo>();
		List<Object> args = new ArrayList<Object>();
		// Restricts to the given partner, the current org from StringUtils.getOrgId() and the
		// listed activity ids. The IN list is opened here and closed by the last id in the loop.
		StringBuilder hql = new StringBuilder(" from PartnerActivityInfo a where a.partnerId = ? and a.orgCode = ? and a.activityId in (");
		args.add(partnerId);
		args.add(StringUtils.getOrgId());
		// The partner id and org code are the first two args, so the activity ids fill the
		// placeholders that follow them in list order.
		for (int i = 0; i < activityIds.size(); i++) {
			hql.append("?");
			args.add(activityIds.get(i));
			if(i == (activityIds.size()-1)){
				hql.append(")");
			}else{
				hql.append(",");
			}
		}
		
		// Results are keyed by activityId; activities with no stored row are simply absent from
		// the map.
		List<PartnerActivityInfo> result = newBaseDao.findByHql(hql.toString(), args);
		if(Beans.isNotEmpty(result)){
			for (PartnerActivityInfo info : result) {
				map.put(info.getActivityId(),info);
			} 
			return map;
		}
		return map;
	}
	// 基于某个Pid和aId返回经销商活动info
	@SuppressWarnings("unchecked")
	public PartnerActivityInfo getPartnerActivity(String partnerId,String aId){
		// Looks up one partner-activity balance row within the current org, returning the first
		// match or null.
		String hql = " from PartnerActivityInfo a where a.partnerId = ? and a.activityId = ? and a.orgCode = ?";
		List<Object> args = new ArrayList<Object>();
		args.add(partnerId);
		args.add(aId);
		args.add(StringUtils.getOrgId());
		List<PartnerActivityInfo> result = newBaseDao.findByHql(hql, args);
		if(Beans.isNotEmpty(result)){
			return result.get(0);
		}
		return null;
	}
	
	// 查询经销商活动信息 造单页面的历史累计值应该是转入值(实时) -转出值 - 期初值
	public Page queryPartnerActivity(OrderApplyCondition condition){
		// Column aliases are double-quoted so the row maps carry keys like "partnerId",
		// "activityId" and "initValue", which the loop below reads back.
		StringBuilder sql = new StringBuilder(
				"select a.ID \"id\", a.activity_Id \"activityId\", a.partner_id \"partnerId\",")
				.append("a.partner_name \"partnerName\",a.initValue \"initValue\", a.create_date \"createDate\" ");
		List<Object> args = new ArrayList<Object>();
		// "1=1" lets each optional filter start with "and". Results are always limited to the
		// current org.
		sql.append("from cx_indent_partner_activity a where 1=1 and a.orgCode = ? ");
		args.add(StringUtils.getOrgId());
		// The name filter is a substring LIKE match, while the partner id and row id filters are
		// exact matches. Each filter adds its value to args in the same order as its placeholder.
		if(Beans.isNotEmpty(condition)){
			if(Beans.isNotEmpty(condition.getApplyerName())){
				sql.append(" and a.partner_name like ?");
				args.add("%" + condition.getApplyerName() + "%");
			}
			if(Beans.isNotEmpty(condition.getApplyerId())){
				sql.append("  and  a.partner_id = ?");
				args.add(condition.getApplyerId());
			}
			if(Beans.isNotEmpty(condition.getId())){
				sql.append("  and  a.id = ?");
				args.add(condition.getId());
			}
		}
		sql.append(" order by a.CREATE_DATE desc");
		// Pages the result with the page number from the condition and the fixed
		// Constant.DEFAULT_ROWS page size.
		Page p = newBaseDao.findPageBySql(sql.toString(), args, condition.getPageno(),
				Constant.DEFAULT_ROWS);
		List<Map<String, Object>> result = p.getList();
		if(Beans.isNotEmpty(result)){
			for (Map<String, Object> map : result) {
				// For each row on the page, all tracks of that partner and activity are loaded and
				// folded into the computed fields.
				List<PartnerActivityTrack> tracks = findPartnerActivityTrackByPIdAndAId(map.get("partnerId").toString(),map.get("activityId").toString());
				Double prePayDel = 0.0D;Double prePayAdd = 0D;
				Double actAdd = 0D;Double actDel = 0D;
				Double validHold = 0.0D;
				// A missing initValue counts as 0.
				Double initValue = Beans.isNotEmpty(map.get("initValue")) ? Double
						.valueOf(map.get("initValue").toString()) : 0;
				// Only tracks in the valid state count. Each one adds its changeValue to one of
				// five buckets by add type, and tracks of other types are ignored.
				if(Beans.isNotEmpty(tracks)){
					for (PartnerActivityTrack track : tracks) {
						if(Constant.ActivityTrackAddType.prePayAdd.value.equals(track.getAddType()) && 
								Constant.ActivityTrackState.valid.value.equals(track.getState())){
							prePayAdd += track.getChangeValue();
						}else if(Constant.ActivityTrackAddType.prePayDel.value.equals(track.getAddType()) && 
								Constant.ActivityTrackState.valid.value.equals(track.getState())){
							prePayDel += track.getChangeValue();
						}else if( Constant.ActivityTrackState.valid.value.equals(track.getState())
								&& Constant.ActivityTrackAddType.historyAdd.value.equals(track.getAddType())){
							actAdd += track.getChangeValue();
						}else if( Constant.ActivityTrackState.valid.value.equals(track.getState()) 
								&& Constant.ActivityTrackAddType.historyDel.value.equals(track.getAddType())){
							actDel += track.getChangeValue();
						}
						else if(Constant.ActivityTrackAddType.historyHold.value.equals(track.getAddType()) && 
								Constant.ActivityTrackState.valid.value.equals(track.getState())){
							validHold += track.getChangeValue();
						}
					}
				}
				// Remaining prepaid amount: the starting value plus prepaid additions minus
				// prepaid deductions.
				Double prePayLeft = initValue + prePayAdd - prePayDel ;
				// Net history amount: history additions minus history deductions minus valid
				// holds. totalUse and totalGain expose the deductions and additions on their own.
				Double historyTotal = actAdd - actDel - validHold;
				map.put("totalUse", actDel);
				map.put("totalGain", actAdd);
				map.put("prePayLeft", prePayLeft);
				// From here on, initValue is used as its absolute value; the prePayLeft already
				// stored keeps the signed value.
				initValue = initValue < 0 ? 0 - initValue : initValue;
				// returnFlag is "-" when initValue is 0 and "否" while prepaid money remains.
				// Otherwise it is "是" once historyTotal reaches initValue. Example: init -100,
				// prePayAdd 30 gives prePayLeft -70; actAdd 150, actDel 20, hold 10 give
				// historyTotal 120, which is at least 100, so the flag is "是".
				String returnFlag = initValue == 0 ? "-" : prePayLeft>0 ? "否" :  historyTotal >= initValue ? "是" : "否";  
				// When no prepaid money remains and the history total has reached initValue,
				// initValue is subtracted. In the example above, 120 becomes 20; with prePayLeft
				// above 0, the total is left unchanged.
				historyTotal = prePayLeft > 0 ? historyTotal : ( historyTotal < initValue  ? historyTotal : historyTotal - initValue);
				map.put("returnFlag", returnFlag);
				map.put("historyTotal", historyTotal);
			} 
			return p;
		}else{
			return p;
		}
		
		
	}
	// 计算经销商活动的余额信息
	public void calculateActivityAmount(List<PartnerActivityInfo> list) {
		// Fills the same derived figures as queryPartnerActivity, writing them into each entity
		// through its setters instead of into a row map. A null or empty list does nothing.
		if(Beans.isNotEmpty(list)){
			for (PartnerActivityInfo info : list) {
				List<PartnerActivityTrack> tracks = findPartnerActivityTrackByPIdAndAId(info.getPartnerId(),info.getActivityId());
				Double prePayDel = 0.0D;Double prePayAdd = 0D;
				Double actAdd = 0D;Double actDel = 0D;
				Double validHold = 0.0D;
				// initValue is used as stored, sign included. Unlike the page query, it is not
				// turned into its absolute value before the flag and total are computed.
				Double initValue = info.getInitValue();
				if(Beans.isNotEmpty(tracks)){
					for (PartnerActivityTrack track : tracks) {
						if(Constant.ActivityTrackAddType.prePayAdd.value.equals(track.getAddType()) && 
								Constant.ActivityTrackState.valid.value.equals(track.getState())){
							prePayAdd += track.getChangeValue();
						}else if(Constant.ActivityTrackAddType.prePayDel.value.equals(track.getAddType()) && 
								Constant.ActivityTrackState.valid.value.equals(track.getState())){
							prePayDel += track.getChangeValue();
						}else if( Constant.ActivityTrackState.valid.value.equals(track.getState())
								&& Constant.ActivityTrackAddType.historyAdd.value.equals(track.getAddType())){
							actAdd += track.getChangeValue();
						}else if( Constant.ActivityTrackState.valid.value.equals(track.getState()) 
								&& Constant.ActivityTrackAddType.historyDel.value.equals(track.getAddType())){
							actDel += track.getChangeValue();
						}else if(Constant.ActivityTrackAddType.historyHold.value.equals(track.getAddType()) 
								&& Constant.ActivityTrackState.valid.value.equals(track.getState())){
							validHold += track.getChangeValue();
						}
					}
				}
				// Same formulas as the page query. Example: init 50, prePayDel 60 gives prePayLeft
				// -10; actAdd 80 gives historyTotal 80, which is at least 50, so returnFlag is "是"
				// and totalCount becomes 30.
				Double prePayLeft = initValue + prePayAdd - prePayDel ;
				Double historyTotal = actAdd - actDel - validHold;
				info.setTotalUse(actDel);
				info.setTotalGain(actAdd);
				info.setPrePayLeft(prePayLeft);
				String returnFlag =  initValue == 0 ? "-" :  prePayLeft>0 ? "否" :  historyTotal >= initValue ? "是" : "否";  
				historyTotal = prePayLeft > 0 ? historyTotal : ( historyTotal < initValue  ? historyTotal : historyTotal - initValue);
				info.setReturnFlag(returnFlag);
				info.setTotalCount(historyTotal);
			} 
			return;
		}
		
	}
	
	// 保存经销商活动
	public void savePartnerAcitivtyInfo(String partnerId,
			Map<String, PartnerActivityInfo> infos) {
		// Entries without an id are new: they get the map key as activityId, timestamps, the
		// partner, zero initValue, returnFlag "0" and the current org before being inserted.
		// Entries with an id only get a fresh modifyDate and are updated.
		for (String aId : infos.keySet()) {
			PartnerActivityInfo oldInfo = infos.get(aId);
			if(Beans.isEmpty(oldInfo.getId())){
				oldInfo.setActivityId(aId);
				oldInfo.setCreateDate(new Date());
				oldInfo.setModifyDate(new Date());
				oldInfo.setPartnerId(partnerId);
				oldInfo.setInitValue(0.0D);
				oldInfo.setReturnFlag("0");
				// The partner name comes from Cache.getPartnerByNo, so the partner id passed in
				// must be one the cache can resolve.
				oldInfo.setPartnerName(Cache.getPartnerByNo(partnerId).getName());
				oldInfo.setOrgCode(StringUtils.getOrgId());
				newBaseDao.save(oldInfo);
			}else{
				oldInfo.setModifyDate(new Date());
				newBaseDao.update(oldInfo);
			}
		}
	}
	@SuppressWarnings("unchecked")
	public OrderActivityInfo getActivityByActivityId(String activityId) {
		// Searches by activityId alone, across all applications, and returns only the first match
		// or null.
		String hql = "from OrderActivityInfo a where a.activityId = ?";
		List<Object> args = new ArrayList<Object>();
		args.add(activityId);
		List<OrderActivityInfo> result = newBaseDao.findByHql(hql, args);
		if(Beans.isNotEmpty(result)){
			return result.get(0);
		}
		return null;
	}
	// 后台管理-新增/更新经销商活动余额表
	public Map<String,String> addPartnerActivity(List<Map> data) {
		// Imports balance rows. Valid new rows go to needToAdd, existing ones to needToUpdate, and
		// problems are recorded in errorMsg keyed by row number. Nothing is written unless every
		// row passes.
		List<PartnerActivityInfo> needToAdd = new ArrayList<PartnerActivityInfo>();
		Map<String,String> errorMsg = new HashMap<String, String>();
		// key 经销商编号，活动id   value 行号
		Map<String,String> dulplicate = new HashMap<String, String>();
		List<PartnerActivityInfo> needToUpdate = new ArrayList<PartnerActivityInfo>();
		if(Beans.isNotEmpty(data)){
			// Row numbers start at 2, and every path through the loop increments i exactly once,
			// so error keys follow the input positions 2, 3, 4 and so on.
			int i = 2;
			BigDecimal initValue = null;
			for (Map m : data) {
				// All three of partnerId, activityId and initValue must be present; otherwise the
				// row only gets a "must not be empty" error.
				if (!(Beans.isEmpty(m.get("partnerId")) || Beans.isEmpty(m.get("activityId")) || Beans.isEmpty(m.get("initValue")))) {
					String partnerId = m.get("partnerId").toString();
					String activityId = m.get("activityId").toString();
					// The duplicate key is partnerId followed directly by activityId. A repeat
					// appends its row number to the first one (for example "2" becomes "2,5") and
					// skips the repeat before any further checks.
					if(dulplicate.containsKey(new StringBuilder(String.valueOf(partnerId)).append(activityId).toString())){
						dulplicate.put(new StringBuilder(String.valueOf(partnerId)).append(activityId).toString(), 
								dulplicate.get(new StringBuilder(String.valueOf(partnerId)).append(activityId).toString()) 
								+ "," +String.valueOf(i));
						i++;
						continue;
					}else{	// 不存在
						dulplicate.put(new StringBuilder(String.valueOf(partnerId)).append(activityId).toString(),String.valueOf(i));
					}
					try {
						// A non-numeric initValue records an error for that row and moves on to
						// the next row.
						initValue = new BigDecimal(m.get("initValue").toString());
					} catch (NumberFormatException e) {
						errorMsg.put(String.valueOf(i), "期初值只能是数字");
						i++;
						continue;
					}
					// compareTo returning 1 or 0 means the value is at least
					// Constant.MONEY_MAX_VALUE, and that is rejected as too large.
					int compareResult = initValue.compareTo(Constant.MONEY_MAX_VALUE);
					if(compareResult == 1 || compareResult == 0){
						errorMsg.put(String.valueOf(i), "期初值太大");
						i++;
						continue;
					}
					// The partner must be resolvable through the cache's lookup by number and org
					// code.
					if(Beans.isEmpty(Cache.getPartnerByNoAndOrgCode(partnerId))){
						errorMsg.put(String.valueOf(i), "经销商不存在");
						i++;
						continue;
					}
					// An existing balance row for the partner and activity in this org is updated
					// with the new initValue. Otherwise a new row is built with zeroed totals and
					// returnFlag "0".
					PartnerActivityInfo info = getPartnerActivity(partnerId, activityId);
					if(Beans.isEmpty(info)){
						info = new PartnerActivityInfo();
						info.setActivityId(activityId);
						info.setCreateDate(new Date());
						info.setInitValue(initValue.doubleValue());
						info.setModifyDate(new Date());
						info.setPartnerId(Cache.getPartnerByNo(partnerId).getNo());
						info.setPartnerName(Cache.getPartnerByNo(partnerId).getName());
						info.setReturnFlag("0");
						info.setTotalCount(0.0);
						info.setTotalGain(0.0);
						info.setTotalUse(0.0);
						info.setOrgCode(StringUtils.getOrgId());
						needToAdd.add(info);
					}else{
						// Only initValue changes on an existing row; its totals and flags are left
						// as stored.
						info.setInitValue(initValue.doubleValue());
						needToUpdate.add(info);
					}
					i++;
				}else{
					errorMsg.put(String.valueOf(i), "经销商编号,活动ID,期初值不能为空");
					i++;
				}
			}
			// Any key whose row list contains a comma occurred more than once. The whole list,
			// such as "2,5", becomes one error key.
			if(Beans.isNotEmpty(dulplicate)){
				for (String key : dulplicate.keySet()) {
					String value = dulplicate.get(key);
					int indexOf = value.indexOf(",");
					// Since any duplicate adds an error, the first occurrence that was queued in
					// needToAdd or needToUpdate is also blocked from being saved.
					if(indexOf != -1){
						errorMsg.put(value, "重复的经销商活动数据");
					}
				}
			}
			// Inserts and updates run only when there are no errors and something to write. Any
			// exception from either call is rethrown as AppException "0010".
			if(Beans.isEmpty(errorMsg) && (Beans.isNotEmpty(needToAdd) || Beans.isNotEmpty(needToUpdate))){
				try {
					newBaseDao.saveAll(needToAdd);
					newBaseDao.updateAll(needToUpdate);
				} catch (Exception e) {
					throw new AppException("0010", "数据错误或数据已被更新，请重新导入");
				}
			}
		}
		// Returns null on success, or the row-to-message map when any row failed.
		return Beans.isEmpty(errorMsg) ? null : errorMsg;
	}
	// 根据pid,activityId查询经销商活动账户流水(转入，转出，撤回）
	@SuppressWarnings("unchecked")
	public List<PartnerActivityTrack> findPartnerActivityTrackByPIdAndAId(String partnerId,
			String activityId) {
		// Loads every track of the partner and activity in any state; callers filter by state
		// themselves. The query is not scoped by org.
		String hql = " from PartnerActivityTrack a where a.partnerId = ? and a.activityId = ?";
		List<Object> args = new ArrayList<Object>();
		args.add(partnerId);
		args.add(activityId);
		List<PartnerActivityTrack> result = newBaseDao.findByHql(hql, args);
		return result;
	}
	// 根据pid,activityIds查询经销商活动账户流水
	@SuppressWarnings("unchecked")
	public Map<String,List<PartnerActivityTrack>> findPartnerActivityTrackMap(String partnerId,
			List<String> aIds) {
		// Without activity ids, every track of the partner is returned. In both cases the tracks
		// are grouped by activityId.
		StringBuilder hql = new StringBuilder (" from PartnerActivityTrack a where a.partnerId = ? ");
		List<Object> args = new ArrayList<Object>();
		args.add(partnerId);
		if(Beans.isNotEmpty(aIds)){
			hql.append(" and a.activityId in(");
			for (int i = 0; i < aIds.size(); i++) {
				hql.append("?");
				args.add(aIds.get(i));
				if(i == (aIds.size()-1)){
					hql.append(")");
				}else{
					hql.append(",");
				}
			}
		}
		List<PartnerActivityTrack> result = newBaseDao.findByHql(hql.toString(), args);
		Map<String,List<PartnerActivityTrack>> map = new HashMap<String,List<PartnerActivityTrack>>();
		// Builds one list per activityId, preserving query order, and returns an empty map when no
		// tracks exist.
		if(Beans.isNotEmpty(result)){
			for (PartnerActivityTrack p : result) {
				List<PartnerActivityTrack> l = map.get(p.getActivityId());
				if(Beans.isEmpty(l)){
					l = new ArrayList<PartnerActivityTrack>();
					map.put(p.getActivityId(),l);
				}
				l.add(p);
			} 
			return map;
		}
		return map;
	}

	// 根据申请单id查询经销商活动账户流水，按活动id分组
	@SuppressWarnings("unchecked")
	public Map<String, List<PartnerActivityTrack>> findPartnerActivityTrackMapByOrderId(
			String orderId) {
		// Collects every track recorded against the given application id, whatever the partner.
		StringBuilder hql = new StringBuilder (" from PartnerActivityTrack a where a.orderApplyId = ? ");
		List<Object> args = new ArrayList<Object>();
		args.add(orderId);
		
		List<PartnerActivityTrack> result = newBaseDao.findByHql(hql.toString(), args);
		// The grouping mirrors findPartnerActivityTrackMap, so callers can treat both maps the
		// same way.
		Map<String,List<PartnerActivityTrack>> map = new HashMap<String,List<PartnerActivityTrack>>();
		if(Beans.isNotEmpty(result)){
			for (PartnerActivityTrack p : result) {
				List<PartnerActivityTrack> l = map.get(p.getActivityId());
				if(Beans.isEmpty(l)){
					l = new ArrayList<PartnerActivityTrack>();
					map.put(p.getActivityId(),l);
				}
				l.add(p);
			} 
			return map;
		}
		return map;
	}
	//保存经销商活动流水
	public void saveAndUpdatePartnerTrack(
			Map<String, List<PartnerActivityTrack>> persistList) {
		// The key "add" means insert. Every other key, whatever its name, sends its list to
		// updateAll.
		for (String key : persistList.keySet()) {
			if("add".equals(key)){
				newBaseDao.saveAll(persistList.get(key));
			}else{
				newBaseDao.updateAll(persistList.get(key));
			}
		}
	}
	
	public void updateInitValue(String id, String initValue) {
		ArrayList<Object> args = new ArrayList<Object>();
		args.add(id);
		// Looks the row up by id alone. get(0) requires at least one match, and initValue must
		// parse as a Double.
		List<PartnerActivityInfo> partnerActivityInfos = newBaseDao.findByHql("from PartnerActivityInfo where id = ?", args);
		PartnerActivityInfo partnerActivityInfo = partnerActivityInfos.get(0);
		partnerActivityInfo.setInitValue(Double.valueOf(initValue));
		newBaseDao.update(partnerActivityInfo);
	}
	
	/**
	 * Reuses queryPartnerActivity with only the id filter set, so the returned row map carries the
	 * same derived fields, such as returnFlag and historyTotal.
	 */
	public Map<String, Object> get(String id) {
		OrderApplyCondition oac = new OrderApplyCondition();
		oac.setId(id);
		// Returns the first row of the page, or null when no row has this id in the current org.
		Page page = queryPartnerActivity(oac);
		if(Beans.isNotEmpty(page.getList())){
			List<Map<String, Object>> result = page.getList();
			return result.get(0);
		}
		return null;
	}
	
	
}
