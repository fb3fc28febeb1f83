/*
 * Keeps the activities chosen on an order application and their product lines in step with the
 * database, and keeps per-partner activity balances and their change tracks. Saving diffs the
 * incoming lists against the stored rows: headers are synced first, and the chosen activity ids
 * they return decide which product lines survive. Partner balances are derived from
 * PartnerActivityTrack rows, and only tracks in the valid state count.
 * resetOrderPartnerActivityTrack builds the tracks for one order and returns them grouped under
 * "add" or "update". The caller then passes that map to saveAndUpdatePartnerTrack. All reads and
 * writes go through NewBaseDao, and partner-level queries are scoped to the org code from the
 * "auto_orgId" config entry.
 */
package com.garlalin.crm.order;

import com.garlalin.common.config.ConfigFactory;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.common.NewBaseDao;
import com.garlalin.crm.entity.OrderActivityInfo;
import com.garlalin.crm.entity.OrderActivityProduct;
import com.garlalin.crm.entity.OrderApply;
import com.garlalin.crm.entity.PartnerActivityInfo;
import com.garlalin.crm.entity.PartnerActivityTrack;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.partner.PartnerService;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("activityInfoService")
public class ActivityInfoService {

	/**
	 * Every query, save, update and bulk HQL delete in this class goes through this DAO.
	 */
	@Autowired
	private NewBaseDao newBaseDao;
	
	@Autowired
	PartnerService service;
	public List<OrderActivityInfo> getActivityByOrderApplyId(String orderApplyId){
		// Returns every activity header of the order, chosen or not, possibly an empty list.
		String hql = "from OrderActivityInfo a where a.orderApplyId = ?";
		List args = new ArrayList();
		args.add(orderApplyId);
		List<OrderActivityInfo> result = newBaseDao.findByHql(hql, args);
		return result;
	}
	
	public List<OrderActivityProduct> getActivityProductByOIdAndAIds(String orderApplyId,List<String> activityIds){
		StringBuilder hql = new StringBuilder("from OrderActivityProduct a where a.orderApplyId = ? ");
		List args = new ArrayList();
		args.add(orderApplyId);
		// A null or empty id list leaves out the activityId filter, so every product line of the
		// order is returned.
		if(Beans.isNotEmpty(activityIds)){
			hql.append(" and a.activityId in(");
			// Builds one placeholder per id and closes the bracket after the last one; for ids
			// [A,B] the text becomes "in(?,?)" and args become [orderApplyId, A, B].
			for(int i = 0 ;i<activityIds.size();i++){
				hql.append("?");
				args.add(activityIds.get(i));
				if(i == activityIds.size() - 1){
					hql.append(")");
				}else{
					hql.append(",");
				}
			}
		}
		List<OrderActivityProduct> result = newBaseDao.findByHql(hql.toString(), args);
		return result;
	}
	
	
	/**
	 * Indexes the order's headers by activity id; if two headers share an id, the later one in the
	 * query result replaces the earlier.
	 */
	public Map<String,OrderActivityInfo> getMapActivityByOrderApplyId(String orderApplyId){
		Map<String,OrderActivityInfo> map = new HashMap<String, OrderActivityInfo>();
		List<OrderActivityInfo> list = getActivityByOrderApplyId(orderApplyId);
		if(Beans.isNotEmpty(list)){
			for(OrderActivityInfo info : list){
				map.put(info.getActivityId(), info);
			}
		}else{
			return map;
		}
		return map;
	}
	
	
	/**
	 * Groups the order's product lines by activity id, keeping the query's order inside each list;
	 * an activity with no lines has no key at all.
	 */
	public Map<String,List<OrderActivityProduct>> getMapActivityProductByOIdAndAIds(String orderApplyId,List<String> activityIds){
		Map<String,List<OrderActivityProduct>> map = new HashMap<String, List<OrderActivityProduct>>();
		List<OrderActivityProduct> list = getActivityProductByOIdAndAIds(orderApplyId,activityIds);
		if(Beans.isNotEmpty(list)){
			for(OrderActivityProduct p : list){
				List<OrderActivityProduct> l = map.get(p.getActivityId());
				if(Beans.isEmpty(l)){
					l = new ArrayList<OrderActivityProduct>();
					map.put(p.getActivityId(), l);
				}
				l.add(p);
			}
		}else{
			return map;
		}
		return map;
	}
	
	/**
	 * Bulk HQL delete that returns the affected row count. With a null or empty id list it removes
	 * every product line of the order.
	 */
	public int deleteOrderActivityProductByOIdAndAIds(String orderApplyId,List<String> activityIds){
		StringBuilder hql =new StringBuilder("delete from OrderActivityProduct a where a.orderApplyId = ? ");
		List args = new ArrayList();
		args.add(orderApplyId);
		if(Beans.isNotEmpty(activityIds)){
			hql.append(" and a.activityId in (");
			for(int i=0;i<activityIds.size();i++){
				hql.append("?");
				args.add(activityIds.get(i));
				if(i == activityIds.size() - 1){
					hql.append(")");
				}else{
					hql.append(",");
				}
			}
		}
		return newBaseDao.updateByHql(hql.toString(), args);
	}
	
	/**
	 * 活动数据保存
	 * @param orderApplyId
	 * @param activitys
	 * @param newList
	 */
	public void saveOrderActivityAndProduct(String orderApplyId,List<OrderActivityInfo> activitys,List<OrderActivityProduct> newList){
		// 1.首先保存活动头数据
		List<String> activityIds = saveActivityInfo(orderApplyId,activitys);
		// 2.保存活动产品明细数据
		saveActivityProduct(orderApplyId,activityIds,newList);
	}
	
	/**
	 * 新旧数据比较，增加或者更新
	 * @param orderApplyId
	 * @param activityIds
	 * @param newList
	 */
	private void saveActivityProduct(String orderApplyId, List<String> activityIds,
			List<OrderActivityProduct> newList) {
		// Collects activity ids whose product lines must be removed once all saves and updates are
		// done.
		Set<String> needToDelete = new HashSet<String>();
		// No activity chosen (including when saveActivityInfo got no activities) means every
		// product line of the order is removed.
		if(Beans.isEmpty(activityIds)){
			deleteOrderActivityProductByOIdAndAIds(orderApplyId,null);
			return ;
		}
		//old
		Map<String, List<OrderActivityProduct>> oldActivityProducts = getMapActivityProductByOIdAndAIds(orderApplyId,null);
		if(Beans.isNotEmpty(newList)){
			for(OrderActivityProduct activityProduct : newList){
				// Lines are matched on activity id first and then on product number. A stored line
				// whose product number is missing from newList is not deleted here; only whole
				// activities are removed.
				if(oldActivityProducts.containsKey(activityProduct.getActivityId())){
					//说明活动存在
					List<OrderActivityProduct> pList = oldActivityProducts.get(activityProduct.getActivityId());
					boolean isNew = true;
					for(OrderActivityProduct  p : pList){
						// Every stored line with the same product number is copied and updated, so
						// isNew stays true only when none matched.
						if(p.getProductNum().equals(activityProduct.getProductNum())){
							Beans.copy(p, activityProduct);
							newBaseDao.update(p);
							isNew = false;
						}
					}
					if(isNew){
						activityProduct.setOrderApplyId(orderApplyId);
						newBaseDao.save(activityProduct);
					}
				}else{
					// A line for an activity with no stored lines is saved. If that activity is
					// not chosen, it is also queued for deletion, so the line is removed again at
					// the end of this same call.
					activityProduct.setOrderApplyId(orderApplyId);
					newBaseDao.save(activityProduct);
					if(!activityIds.contains(activityProduct.getActivityId())){
						needToDelete.add(activityProduct.getActivityId());
					}
				}
			}
		}
		
		// Any stored activity that is not in the chosen list loses all of its lines. For example,
		// stored lines for A and B with only A chosen queue B.
		for(String key : oldActivityProducts.keySet()){
			if(!activityIds.contains(key)){
				needToDelete.add(key);
			}
		}
		// The delete runs only when something is queued, because an empty list would turn it into
		// a delete of every line of the order.
		if(Beans.isNotEmpty(needToDelete)){
			deleteOrderActivityProductByOIdAndAIds(orderApplyId,new ArrayList<String>(needToDelete));
		}
	}
	/**
	 * 新旧数据比较，增加或者更新
	 * @param orderApplyId
	 * @param activitys
	 * @return
	 */
	private List<String> saveActivityInfo(String orderApplyId,
			List<OrderActivityInfo> activitys) {
		//旧数据
		Map<String,OrderActivityInfo> oldActivityMap = getMapActivityByOrderApplyId(orderApplyId);
		//新数据
		Map<String,OrderActivityInfo> newActivityMap = new HashMap<String, OrderActivityInfo>();
		// Ids of activities whose chooseFlag is "1"; saveActivityProduct uses this as the list of
		// activities whose lines survive.
		List<String> activityIds = new ArrayList<String>();
		List<String> needToDeleteIds = new ArrayList<String>();
		// An empty incoming list removes all headers of the order and returns no ids, which in
		// turn clears all product lines.
		if(Beans.isEmpty(activitys)){
			deleteActivityInfoByOIdAndAIds(orderApplyId,null);
			return activityIds;
		}
		//新数据
		for(OrderActivityInfo act : activitys){
			// Only chosen activities are returned, but every incoming header, chosen or not, is
			// stamped with the order id and kept below.
			if(("1").equals(act.getChooseFlag())){
				activityIds.add(act.getActivityId());
			}
			act.setOrderApplyId(orderApplyId);
			newActivityMap.put(act.getActivityId(), act);
		}
		
		// Diff against the stored headers: matching ids are copied onto the stored entity and
		// updated, unknown ids are inserted, and stored ids absent from the input are deleted.
		if(!Beans.isEmpty(oldActivityMap)){
			// 有旧数据情况
			for(OrderActivityInfo act : activitys){
				if(oldActivityMap.containsKey(act.getActivityId())){
					Beans.copy(oldActivityMap.get(act.getActivityId()), act);
					newBaseDao.update(oldActivityMap.get(act.getActivityId()));
				}else{
					newBaseDao.save(act);
				}
			}
			// Stored headers whose activity id is not in the incoming set are collected for
			// removal.
			for(String actId : oldActivityMap.keySet()){
				if(!newActivityMap.containsKey(actId)){
					needToDeleteIds.add(actId);
				}
			}
		}else{
			//没有旧数据情况
			newBaseDao.saveAll(activitys);
		}
		if(Beans.isNotEmpty(needToDeleteIds)){
			deleteActivityInfoByOIdAndAIds(orderApplyId,needToDeleteIds);
		}
		return activityIds;
	}
	
	
	/**
	 * Same placeholder building as the product delete; null or empty ids remove every header of
	 * the order.
	 */
	private int deleteActivityInfoByOIdAndAIds(String orderApplyId,List<String> activityIds){
		StringBuilder hql =new StringBuilder("delete from OrderActivityInfo a where a.orderApplyId = ? ");
		List args = new ArrayList();
		args.add(orderApplyId);
		if(Beans.isNotEmpty(activityIds)){
			hql.append(" and a.activityId in (");
			for(int i=0;i<activityIds.size();i++){
				hql.append("?");
				args.add(activityIds.get(i));
				if(i == activityIds.size() - 1){
					hql.append(")");
				}else{
					hql.append(",");
				}
			}
		}
		return newBaseDao.updateByHql(hql.toString(), args);
	}
	
	
	/**
	 * Returns an empty map without querying when no ids are given, so the IN clause is never built
	 * empty.
	 */
	public Map<String,PartnerActivityInfo> findTotalHistoryCountByPartnerIdAndAids(String partnerId,List<String> activityIds){
		Map<String,PartnerActivityInfo> map = new HashMap<String, PartnerActivityInfo>();
		if(Beans.isEmpty(activityIds)){
			return map;
		}
		List args = new ArrayList();
		StringBuilder hql = new StringBuilder(" from PartnerActivityInfo a where a.partnerId = ? and a.orgCode = ? and a.activityId in (");
		args.add(partnerId);
		// The org code comes from configuration, so results are limited to the configured
		// organisation.
		args.add(ConfigFactory.get().get("auto_orgId"));
		for(int i = 0;i<activityIds.size();i++){
			hql.append("?");
			args.add(activityIds.get(i));
			if(i == activityIds.size() - 1){
				hql.append(")");
			}else{
				hql.append(",");
			}
		}
		List<PartnerActivityInfo> result = newBaseDao.findByHql(hql.toString(),args);
		if(Beans.isNotEmpty(result)){
			for(PartnerActivityInfo info : result){
				// Keyed by activity id; activities with no stored record are simply absent from
				// the map.
				map.put(info.getActivityId(), info);
			}
		}else{
			return map;
		}
		return map;
	}
	
	
	/**
	 * Returns the first record for this partner, activity and configured org, or null when none
	 * exists.
	 */
	public PartnerActivityInfo getPartnerActivity(String partnerId,String aId){
		String hql = " from PartnerActivityInfo a where a.partnerId = ? and a.activityId = ? and a.orgCode = ?";
		List args = new ArrayList();
		args.add(partnerId);
		args.add(aId);
		args.add(ConfigFactory.get().get("auto_orgId"));
		List<PartnerActivityInfo> result = newBaseDao.findByHql(hql, args);
		if(Beans.isNotEmpty(result)){
			return result.get(0);
		}
		return null;
	}
	
	/**
	 * 列表数据
	 * @param condition
	 * @return
	 */
	public Page queryPartnerActivity(OrderApplyCondition condition){
	    // Native SQL with quoted column aliases, so each row of the page is a map keyed by those
	    // alias names and later read by them.
	    StringBuilder sql = new StringBuilder("select a.ID \"id\", a.activity_Id \"activityId\", a.partner_id \"partnerId\",a.partner_name \"partnerName\",a.initValue \"initValue\", a.create_date \"createDate\" ");
	    List args = new ArrayList();
	    sql.append("from cx_indent_partner_activity a where 1=1 and a.orgCode = ? ");
	    args.add(ConfigFactory.get().get("auto_orgId"));
	    // Each filter is added only when its value is non-empty; the partner name filter is a
	    // contains match wrapped in percent signs.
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
	    // The page number is read from condition, and each page holds Constant.DEFAULT_ROWS rows.
	    Page p = newBaseDao.findPageBySql(sql.toString(), args, condition.getPageno().intValue(),Constant.DEFAULT_ROWS);
	    List<Map<String,Object>> result = p.getList();
	    if(Beans.isNotEmpty(result)){
	    	for(Map<String,Object> map : result){
	    		// One track query is run per row of the page, and the figures computed from those
	    		// tracks are added into the same row map.
	    		List<PartnerActivityTrack> tracks = findPartnerActivityTrackByPIdAndAId(map.get("partnerId").toString(), map.get("activityId").toString());
	    		Double prePayDel = 0D;
	    		Double prePayAdd = 0D;
	    		Double actAdd = 0D;
	    		Double actDel = 0D;
	    		Double validHold = 0D;
	    		Double initValue = Beans.isNotEmpty(map.get("initValue")) ? Double.valueOf(map.get("initValue").toString()) :0D;
	    		if(Beans.isNotEmpty(tracks)){
	    			for(PartnerActivityTrack track : tracks){
	    				// Only tracks in the valid state are summed, each into the bucket of its
	    				// add type; a track of any other type or state is ignored.
	    				if(Constant.ActivityTrackAddType.prePayAdd.value.equals(track.getAddType()) && 
	    						Constant.ActivityTrackState.valid.value.equals(track.getState())){
	    					prePayAdd+=track.getChangeValue();
	    				}else if(Constant.ActivityTrackAddType.prePayDel.value.equals(track.getAddType()) && 
	    						Constant.ActivityTrackState.valid.value.equals(track.getState())){
	    					prePayDel+=track.getChangeValue();
	    				}else if(Constant.ActivityTrackState.valid.value.equals(track.getState()) && 
	    						Constant.ActivityTrackAddType.historyAdd.value.equals(track.getAddType())){
	    					actAdd += track.getChangeValue();
	    				}else if(Constant.ActivityTrackState.valid.value.equals(track.getState()) && 
	    						Constant.ActivityTrackAddType.historyDel.value.equals(track.getAddType())){
	    					actDel += track.getChangeValue();
	    				}else if(Constant.ActivityTrackAddType.historyHold.value.equals(track.getAddType()) && 
	    						Constant.ActivityTrackState.valid.value.equals(track.getState())){
	    					validHold += track.getChangeValue();
	    				}
	    				
	    			}
	    		}
	    		// Prepaid balance is the initial value plus prepaid inflow minus prepaid use.
	    		// Quota total is quota inflow minus quota use minus held quota.
	    		Double prePayLeft = initValue+ prePayAdd - prePayDel;
	    		Double historyTotal = actAdd - actDel - validHold;
	    		map.put("totalUse", actDel);
	    		map.put("totalGain", actAdd);
	    		map.put("prePayLeft", prePayLeft);
	    		// The absolute initial value is used only for the flag and the adjusted total;
	    		// prePayLeft above was already computed with the signed value.
	    		initValue = initValue<0 ? 0D-initValue:initValue;
	    		// A zero initial value gives "-". A positive prepaid balance gives the negative
	    		// flag. Otherwise the positive flag is set when historyTotal reaches the initial
	    		// value. For example, initValue 100 with prePayAdd 20 and prePayDel 150 gives
	    		// prePayLeft -30; actAdd 200, actDel 50 and hold 30 give historyTotal 120, which
	    		// is at least 100, so the flag is positive.
	    		String returnFlag = initValue ==0 ? "-" : prePayLeft>0 ? "否":historyTotal >= initValue ? "是":"否" ;
	    		// When the prepaid balance is used up and the total reaches the initial value, the
	    		// initial value is taken off the total. In the example, 120 becomes 20; a positive
	    		// prepaid balance leaves the total unchanged.
	    		historyTotal = prePayLeft>0 ? historyTotal : historyTotal < initValue ?
								historyTotal:historyTotal-initValue;
	    		map.put("returnFlag", returnFlag);
	    		map.put("historyTotal", historyTotal);
	    	}
	    }else if(Beans.isEmpty(result)){
	    	return p;
	    }
	    return p;
	  }
	
	
	/**
	 * 计算活动兑现，余额
	 * @param list
	 */
	public void calculateActivityAmount(List<PartnerActivityInfo> list){
		// Uses the same track summing and flag rules as queryPartnerActivity, but writes the
		// results onto each entity, including setTotalCount.
		if(Beans.isNotEmpty(list)){
			for(PartnerActivityInfo info : list){
				List<PartnerActivityTrack> tracks = findPartnerActivityTrackByPIdAndAId(info.getPartnerId(), info.getActivityId());
	    		Double prePayDel = 0D;
	    		Double prePayAdd = 0D;
	    		Double actAdd = 0D;
	    		Double actDel = 0D;
	    		Double validHold = 0D;
	    		// The entity's initial value is unboxed in the arithmetic below, so it must be
	    		// non-null.
	    		Double initValue = info.getInitValue();
	    		if(Beans.isNotEmpty(tracks)){
	    			for(PartnerActivityTrack track : tracks){
	    				if(Constant.ActivityTrackAddType.prePayAdd.value.equals(track.getAddType()) && 
	    						Constant.ActivityTrackState.valid.value.equals(track.getState())){
	    					prePayAdd+=track.getChangeValue();
	    				}else if(Constant.ActivityTrackAddType.prePayDel.value.equals(track.getAddType()) && 
	    						Constant.ActivityTrackState.valid.value.equals(track.getState())){
	    					prePayDel+=track.getChangeValue();
	    				}else if(Constant.ActivityTrackState.valid.value.equals(track.getState()) && 
	    						Constant.ActivityTrackAddType.historyAdd.value.equals(track.getAddType())){
	    					actAdd += track.getChangeValue();
	    				}else if(Constant.ActivityTrackState.valid.value.equals(track.getState()) && 
	    						Constant.ActivityTrackAddType.historyDel.value.equals(track.getAddType())){
	    					actDel += track.getChangeValue();
	    				}else if(Constant.ActivityTrackAddType.historyHold.value.equals(track.getAddType()) &&
	    						Constant.ActivityTrackState.valid.value.equals(track.getState())){
	    					validHold +=track.getChangeValue();
	    				}
	    				
	    			}
	    		}
	    		Double prePayLeft = initValue+ prePayAdd - prePayDel;
	    		Double historyTotal = actAdd - actDel - validHold;
	    		info.setTotalUse(actDel);
	    		info.setTotalGain(actAdd);
	    		info.setPrePayLeft(prePayLeft);
	    		// Unlike the list query, the signed initial value is compared here, so a negative
	    		// initial value is never turned positive.
	    		String returnFlag = initValue ==0 ? "-" : prePayLeft>0 ? "否":historyTotal >= initValue ? "是":"否" ;
	    		historyTotal = prePayLeft>0 ? historyTotal : historyTotal < initValue ?
	    						historyTotal:historyTotal-initValue;
	    		info.setReturnFlag(returnFlag);
	    		info.setTotalCount(historyTotal);
			}
		}
	}
	
	/**
	 * 根据partnerId保存数据
	 * @param partnerId
	 * @param infos
	 */
	public void savePartnerAcitivtyInfo(String partnerId,Map<String,PartnerActivityInfo> infos){
		// Each map entry is keyed by activity id: entries with an id are updated with a new modify
		// date, and the rest are created for this partner with defaults.
		for(String aId : infos.keySet()){
			PartnerActivityInfo oldInfo = infos.get(aId);
			if(!Beans.isEmpty(oldInfo.getId())){//更新情况下
				oldInfo.setModifyDate(new Date());
				newBaseDao.update(oldInfo);
			}else{
				oldInfo.setActivityId(aId);
				oldInfo.setCreateDate(new Date());
				oldInfo.setModifyDate(new Date());
				oldInfo.setPartnerId(partnerId);
				// New records start with an initial value of 0 and return flag "0". The partner
				// name is taken from the cache, which needs the partner number to resolve there.
				oldInfo.setInitValue(0d);
				oldInfo.setReturnFlag("0");
				oldInfo.setPartnerName(Cache.getPartnerByNo(partnerId).getName());
				oldInfo.setOrgCode(ConfigFactory.get().get("auto_orgId"));
				newBaseDao.save(oldInfo);
			}
		}
		
	}
	
	/**
	 * Looks up a header by activity id alone, across all orders.
	 */
	public OrderActivityInfo getActivityByActivityId(String activityId){
	    String hql = "from OrderActivityInfo a where a.activityId = ?";
	    List args = new ArrayList();
	    args.add(activityId);
	    // Each order choosing the activity has its own header; the first one is returned.
	    List<OrderActivityInfo> result = newBaseDao.findByHql(hql, args);
	    if(Beans.isNotEmpty(result)){
	        return result.get(0);
	    }
	    return null;
	  }
	  
	  /**
	   * 导入经销商活动数据
	   * @param data
	   */
	  @SuppressWarnings({ "rawtypes", "unchecked" }) 
	  public Map<String, String> addPartnerActivity(List<Map> data){
	    // Rows are only collected here; nothing is written unless every row passes validation.
	    List<PartnerActivityInfo> needToAdd = new ArrayList<PartnerActivityInfo>();
	    List<PartnerActivityInfo> needToUpdate = new ArrayList<PartnerActivityInfo>();
	    Map<String,String> errorMsg = new HashMap<String, String>();
	    Map<String,String> dulplicate = new HashMap<String, String>();
	    if(Beans.isNotEmpty(data)){
	      // The row counter starts at 2, so the first element of data is reported as row 2 in the
	      // error map keys.
	      int i = 2;
	      BigDecimal initValue = null;
	      for(Map m : data){
	        // Rows missing partner, activity or initial value are rejected before the duplicate
	        // check, so they are never registered as duplicates.
	        if(Beans.isEmpty(m.get("partnerId")) 
	            || Beans.isEmpty(m.get("activityId")) || Beans.isEmpty(m.get("initValue"))){
	          errorMsg.put(String.valueOf(i), "经销商编号,活动ID,期初值不能为空");
	          i++;
	          continue;
	        }
	        
	        String partnerId = m.get("partnerId").toString();
          String activityId = m.get("activityId").toString();
          // The key is partner id followed by activity id. A repeat appends its row number, as in
          // "3,7", and is skipped; the first occurrence goes on through validation.
          if(dulplicate.containsKey(partnerId + activityId)){
              dulplicate.put(partnerId + activityId, dulplicate.get(partnerId + activityId) + "," + String.valueOf(i));
              i++;
              continue;
          }
          else{
              dulplicate.put(partnerId + activityId, String.valueOf(i));
          }
	        
	        try{
	          // Any text that BigDecimal cannot parse is reported as a non-numeric initial value
	          // for this row.
	          initValue = new BigDecimal(m.get("initValue").toString());
	        }catch(NumberFormatException e){
	          errorMsg.put(String.valueOf(i), "期初值只能是数字");
	          i++;
	          continue;
	        }
	        
	        int compareResult = initValue.compareTo(Constant.MONEY_MAX_VALUE);
	        // compareTo returns 1 or 0 when the value is at least Constant.MONEY_MAX_VALUE, so the
	        // maximum itself is rejected too.
	        if(compareResult == 1 || compareResult == 0){
	          errorMsg.put(String.valueOf(i), "期初值太大");
	          i++;
	          continue;
	        }
	        
	        
	        if(Beans.isEmpty(Cache.getPartnerByNoAndOrgCode(partnerId))){
	          errorMsg.put(String.valueOf(i), "经销商不存在");
	          i++;
	          continue;
	        }
	        
	        
	        // An existing record for this partner, activity and org is updated with the new
	        // initial value only; otherwise a new record is built with zeroed totals.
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
	          info.setTotalCount(0.0D);
	          info.setTotalGain(0.0D);
	          info.setTotalUse(0.0D);
	          info.setOrgCode(ConfigFactory.get().get("auto_orgId"));
	          needToAdd.add(info);
	        }
	        else{
	          info.setInitValue(initValue.doubleValue());
	          needToUpdate.add(info);
	        }
	        
	        
	        i++;
	      }
	      
	      if(Beans.isNotEmpty(dulplicate)){
	          for(String key : dulplicate.keySet()){
	              String value = dulplicate.get(key);
	              // Only keys seen more than once have a comma-joined value. That value, such as
	              // "3,7", becomes the error key, so one message covers all the repeated rows.
	              if(value.indexOf(",") != -1){
	                  errorMsg.put(value, "重复的经销商活动数据");
	              }
	          }
	      }
	      
	      // All rows are written or none: any error leaves the database untouched. A DAO failure
	      // is rethrown as AppException code "0010".
	      if(Beans.isEmpty(errorMsg)){
	        if(Beans.isNotEmpty(needToAdd) || Beans.isNotEmpty(needToUpdate)){
	          try {
	            newBaseDao.saveAll(needToAdd);
	            newBaseDao.updateAll(needToUpdate);
	          } catch (Exception e) {
	            throw new AppException("0010", "数据错误或数据已被更新，请重新导入");
	          }  
	        }
	      }
	      
	    }
	    // Returns null on success; otherwise it returns row numbers mapped to messages.
	    return Beans.isEmpty(errorMsg) ? null : errorMsg;
	  }
	  
	  
	  public List<PartnerActivityTrack> findPartnerActivityTrackByPIdAndAId(String partnerId,String activityId){
		  // No org filter here: every track of the partner and activity is returned, whatever its
		  // state.
		  String hql = " from PartnerActivityTrack a where a.partnerId = ? and a.activityId = ?";
		  List args = new ArrayList();
		  args.add(partnerId);
		  args.add(activityId);
		  List<PartnerActivityTrack> result = newBaseDao.findByHql(hql, args);
		  return result;
	  }
	  
	  public Map<String,List<PartnerActivityTrack>> findPartnerActivityTrackMap(String partnerId,List<String> aIds){
		  StringBuilder hql = new StringBuilder(" from PartnerActivityTrack a where a.partnerId = ? ");
		  List args = new ArrayList();
		  args.add(partnerId);
		  // With no ids given, every track of the partner is loaded and grouped by activity id.
		  if(Beans.isNotEmpty(aIds)){
			  hql.append(" and a.activityId in(");
			  for(int i = 0;i<aIds.size();i++){
				  hql.append("?");
				  args.add(aIds.get(i));
				  if(i == aIds.size() - 1){
					  hql.append(")");
				  }else{
					  hql.append(",");
				  }
			  }
		  }
		  List<PartnerActivityTrack> result = newBaseDao.findByHql(hql.toString(), args);
		  Map<String,List<PartnerActivityTrack>> map = new HashMap<String, List<PartnerActivityTrack>>();
		  if(Beans.isNotEmpty(result)){
			  for(PartnerActivityTrack p : result){
				  List<PartnerActivityTrack> l = map.get(p.getActivityId());
				  if(Beans.isEmpty(l)){
					  l = new ArrayList<PartnerActivityTrack>();
					  map.put(p.getActivityId(), l);
				  }
				  l.add(p);
			  }
		  }else{
			  return map;
		  }
		  return map;
	  }
	  
	  /**
	   * Groups the tracks written for one order by activity id; resetOrderPartnerActivityTrack
	   * uses this to choose between insert and update.
	   */
	  public Map<String,List<PartnerActivityTrack>> findPartnerActivityTrackMapByOrderId(String orderId){
		  StringBuilder hql = new StringBuilder(" from PartnerActivityTrack a where a.orderApplyId = ? ");
		  List args = new ArrayList();
		  args.add(orderId);
		  List<PartnerActivityTrack> result = newBaseDao.findByHql(hql.toString(), args);
		  Map<String,List<PartnerActivityTrack>> map = new HashMap<String, List<PartnerActivityTrack>>();
		  if(Beans.isNotEmpty(result)){
			  for(PartnerActivityTrack p : result){
				  List<PartnerActivityTrack> l = map.get(p.getActivityId());
				  if(Beans.isEmpty(l)){
					  l = new ArrayList<PartnerActivityTrack>();
					  map.put(p.getActivityId(), l);
				  }
				  l.add(p);
			  }
		  }else{
			  return map;
		  }
		  return map;
	  }
	  
	  /**
	   * Any key other than "add" goes through updateAll, which matches the "add" and "update" keys
	   * that resetOrderPartnerActivityTrack returns.
	   */
	  public void saveAndUpdatePartnerTrack(Map<String,List<PartnerActivityTrack>> persistList){
		  for(String key:persistList.keySet()){
			  if("add".equals(key)){
				  newBaseDao.saveAll(persistList.get(key));
			  }else{
				  newBaseDao.updateAll(persistList.get(key));
			  }
		  }
	  }
	  
	/**
	 * Expects the id to exist, since the first row is taken without a check, and expects initValue
	 * to parse as a double.
	 */
	public void updateInitValue(String id ,String initValue){
		ArrayList<Object> args = new ArrayList<>();
		args.add(id);
		List<PartnerActivityInfo> partnerActivityInfos = newBaseDao.findByHql("from PartnerActivityInfo where id = ?", args);
		PartnerActivityInfo partnerActivityInfo = partnerActivityInfos.get(0);
		partnerActivityInfo.setInitValue(Double.valueOf(initValue));
		newBaseDao.update(partnerActivityInfo);
	}
	
	/**
	 * Reuses the paged list query with only the id filter, so the returned row carries the same
	 * computed fields; returns null when nothing matches.
	 */
	public Map<String,Object> get(String id){
		OrderApplyCondition oac = new OrderApplyCondition();
		oac.setId(id);
		Page page = queryPartnerActivity(oac);
		if(Beans.isNotEmpty(page.getList())){
			List<Map<String,Object>> result = page.getList();
			return result.get(0);
		}
		return null;
	}
	
	public Map<String,List<PartnerActivityTrack>> resetOrderPartnerActivityTrack(OrderApply orderApply){
          List<OrderActivityInfo> activitys = orderApply.getActivitys();
          List<OrderActivityProduct> activityProducts = orderApply.getActivityProducts();
          Map<String,List<PartnerActivityTrack>> persistList = new HashMap<String, List<PartnerActivityTrack>>();
          if (Beans.isNotEmpty(activitys)) {
            List<String> aIds = new ArrayList<String>();
            for (OrderActivityInfo activity : activitys) {
            	aIds.add(activity.getActivityId());
            }
            // Tracks already written for this order, by activity id; an activity with none gets
            // new tracks, otherwise its existing tracks are rewritten.
            Map<String, List<PartnerActivityTrack>> trackMap = findPartnerActivityTrackMapByOrderId(orderApply.getId()); 
            for (OrderActivityInfo activity : activitys) {
              Double currentTotal = 0D;
              List<PartnerActivityTrack> tracks = trackMap.get(activity.getActivityId());
              // Demand for the activity is the sum of its product lines: money when the unit is
              // "mon", otherwise quantity. The product list must be non-null when activities
              // exist.
              for (OrderActivityProduct product : activityProducts) {
                if (activity.getActivityId().equals(product.getActivityId())) {
                  if ("mon".equals(activity.getUnit())) {
                    currentTotal += product.getMoney();
                  }else{
                	  currentTotal += product.getQuantity();
                  }
                }
              }
                            
              Double currentCount = activity.getCurrentCount();//可用数量
              Double hold = 0d;//冻结数量
              Double prePayDel = 0d;//预付款使用
              Double historyDel = 0d;//额度使用
              Double historyAdd = currentCount;//额度流入
              // Prepaid balance is used first, up to what is left. For example, demand 50 with 30
              // left gives prePayDel 30 and leaves 20 for quota.
              if(activity.getPrePayAmountLeft()>0){
                  if(currentTotal <= activity.getPrePayAmountLeft()){
                      prePayDel = currentTotal;
                  }
                  else{
                      prePayDel = activity.getPrePayAmountLeft();
                  }
              }
              
              Double currentDel = currentTotal - prePayDel;
              
              // Throws only for chosen activities with quota demand, and not when submitType is
              // "notpass". The limit is available plus total: with currentCount 15 and total 10, a
              // demand of 20 passes and 26 throws.
              if(("1").equals(activity.getChooseFlag()) && currentDel > 0 && currentDel > (currentCount + activity.getTotal()) && !"notpass".equals(orderApply.getSubmitType())){
            	  throw new AppException("0010", activity.getActivityName()+": 赠品订购数量超过当前可用数量");
              }
              
              // Demand beyond the available count is held. With currentDel 20 and currentCount 15,
              // hold is 5.
              if(currentDel > currentCount){
                  hold = currentDel - currentCount;
              }
              
              historyDel = currentDel;
              
              // Non-accumulative activities write zero quota inflow, use and hold, but keep the
              // prepaid use.
              if("0".equals(activity.getAccumulativeFlag())){
            	  hold = 0d;
            	  historyDel = 0d;
            	  historyAdd = 0d;
              }
              
              // Four amounts, one per add type. Each becomes one track row, inserted or matched to
              // an existing row by the same add type.
              Map<String,Double> amountMap = new HashMap<String, Double>();
              amountMap.put(Constant.ActivityTrackAddType.historyAdd.value, historyAdd);
              amountMap.put(Constant.ActivityTrackAddType.historyDel.value, historyDel);
              amountMap.put(Constant.ActivityTrackAddType.historyHold.value, hold);
              amountMap.put(Constant.ActivityTrackAddType.prePayDel.value, prePayDel);
              
              // New tracks are added to the "add" list and rewritten ones to the "update" list.
              // The map holds one list per key across all activities of the order.
              if(Beans.isEmpty(tracks)){
                List<PartnerActivityTrack> partnerActivityTracks = addPartnerActivityTrack(orderApply.getId(),orderApply.getApplyerId(),activity.getActivityId(),amountMap);
                if(Beans.isNotEmpty(persistList.get("add"))){
                	persistList.get("add").addAll(partnerActivityTracks);
                }
                else{
                	persistList.put("add", partnerActivityTracks);
                }
              }
              else{
                Map<String,PartnerActivityTrack> orderTrackMap = new HashMap<String, PartnerActivityTrack>();
                // Existing tracks are indexed by add type; if an order has two tracks of one type,
                // the later one wins.
                for(PartnerActivityTrack p : tracks){
                        orderTrackMap.put(p.getAddType(), p);
                }
                List<PartnerActivityTrack> partnerActivityTracks = updatePartnerActivityTrack(amountMap,orderTrackMap);
                if(Beans.isNotEmpty(persistList.get("update"))){
                	persistList.get("update").addAll(partnerActivityTracks);
                }
                else{
                	persistList.put("update", partnerActivityTracks);
                }
              }
              
            }
          }
	      return persistList;
            
          
	}
	
	/**
	 * Builds one track per amount entry for the order. The partner id comes from the applyer's
	 * code in the cache.
	 */
	private List<PartnerActivityTrack> addPartnerActivityTrack(
			String orderId,String applyerId, String activityId,Map<String,Double> amountMap) {
		List<PartnerActivityTrack> list = new ArrayList<PartnerActivityTrack>();
		for(String key : amountMap.keySet()){
			PartnerActivityTrack p = new PartnerActivityTrack();
			p.setActivityId(activityId);
			p.setPartnerId(Cache.getApplyer(applyerId).getApplyerCode());
			p.setOrderApplyId(orderId);
			p.setChangeValue(amountMap.get(key));
			p.setCreateDate(new Date());
			p.setModifyDate(new Date());
			p.setAddType(key);
			// Hold and prepaid-use tracks are created valid, so balance calculations count them.
			// Inflow and use tracks start invalid and are ignored by those calculations.
			if(Constant.ActivityTrackAddType.historyHold.value.equals(key)
			    || Constant.ActivityTrackAddType.prePayDel.value.equals(key)){
                            p.setState(Constant.ActivityTrackState.valid.value);
			}
			else{
				p.setState(Constant.ActivityTrackState.invalid.value);
			}
			list.add(p);
		}
		return list;
	}
	
	/**
	 * Every amount key must have a stored track of that add type, because the track is changed
	 * without a null check. States are reset by the same rule used for new tracks.
	 */
	private List<PartnerActivityTrack> updatePartnerActivityTrack(Map<String,Double> amountMap,Map<String,PartnerActivityTrack> orderTrackMap){
		List<PartnerActivityTrack> list = new ArrayList<PartnerActivityTrack>();
		for(String key:amountMap.keySet()){
                   PartnerActivityTrack track = orderTrackMap.get(key);
                   track.setChangeValue(amountMap.get(key));
                   track.setModifyDate(new Date());
                   if(Constant.ActivityTrackAddType.historyHold.value.equals(key)
                           || Constant.ActivityTrackAddType.prePayDel.value.equals(key)){
                	   track.setState(Constant.ActivityTrackState.valid.value);
                   }
                   else{
                       track.setState(Constant.ActivityTrackState.invalid.value);
                   }
                   list.add(track);
		}
		
		return list;
	}
}
