/*
 * Marks CRM orders as shipped once the EAS stock service reports them delivered. Every ten minutes
 * run() calls runSended for the configured organisation, which times updateOrderStateJob and saves
 * a JobLog. updateOrderStateJob sends the query built by sWP, which lists the numbers of orders in
 * the two approved states, and turns the reply into order numbers. It moves those orders to the
 * sended state in batches of batchSize, then marks their linked exchange orders delivered either
 * through scoreNewService or by direct SQL on CX_ORDER, depending on the new_exchange_order
 * setting. It returns -1, with messageMap["error"] set, when the reply carries an error.
 */
package com.garlalin.crm.jobImpl;

import com.garlalin.common.config.ConfigFactory;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.common.SystemOrgService;
import com.garlalin.crm.common.TCBJEnum;
import com.garlalin.crm.entity.JobLog;
import com.garlalin.crm.job.JobService;
import com.garlalin.crm.scoreNew.ScoreNewService;
import com.garlalin.crm.util.EasRequestHelper;
import com.garlalin.crm.util.esb.EsbAnalyUtil;
import com.garlalin.crm.view.OrderInOutView;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.util.Beans;
import com.garlalin.util.DateUtils;
import com.garlalin.util.Jsons;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component("orderOutStateJobService")
public class OrderOutStateJobService {
	@Autowired
	private BaseDao baseDao;
	@Autowired
	JobService jobService;
	@Autowired
	SystemOrgService systemOrgService;
	@Autowired
	ScoreNewService scoreNewService;
	/**
	 * Upper bound on items per IN list, shared by sWP, the state update, the exchange-id lookup
	 * and the CX_ORDER update.
	 */
	int batchSize = 900;
	Logger logger = LoggerFactory.getLogger(OrderOutStateJobService.class);
	
	/**
	 * Fires at second 0 of every tenth minute (minutes 0, 10, 20 and so on) of every hour.
	 */
	@Scheduled(cron = "0 0/10 * * * ?")
	public void run() {
		runSended(ConfigFactory.get().get("auto_orgId"));
	}
	
	public void runSended(String orgId) {
		if (Cache.getPartner(orgId) == null)
			return;// 传入机构不存在
		final JobLog log = new JobLog(null, DateUtils.now(), null, "updateOrderState");
		final long start = System.currentTimeMillis();
		Map<String, Object> messageMap = new HashMap<String, Object>();
		try {
			int rtn = updateOrderStateJob(orgId, messageMap);
			if(rtn == -1) {
				log.setState(9);
				log.setRemark(messageMap.get("error").toString());
			}else {
				log.setState(1);
				log.setRemark(new StringBuilder("更新订单状态成功:").append(rtn).append("个").toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.setState(9);
			log.setRemark(e.getMessage());
		}
		final long end = System.currentTimeMillis();
		log.setUseTime(end - start);
		log.setOrgId(orgId);
		log.setRunType(1);
		jobService.save(log);
	}
	
	/**
	 * 业务描述：
	 * 1.查询出crm系统所有结算中心审核通过、审批通过的订单编号,调用eas接口，将编号作为参数传给eas层的方法，返回的结果就是已发货的订单集合；
	 * 然后遍历集合，根据编号将crm里存在且满足条件的订单状态改为已发货，更新订单状态，表达式为：update OrderApply set state = "已发货"。
	 * 2.返回已发货的订单数量。
	 * @param orgId
	 * @param messageMap
	 * @return
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public int updateOrderStateJob(String orgId, Map<String, Object> messageMap) {
		//要调用的url拼接  querySaleIssueBill  根据订单编号查订单是否发货
		logger.info("开始执行发货状态变更作业");
		String url = new StringBuilder(String.valueOf(ConfigFactory.get().get("eas_stock"))).append("querySaleIssueBill").toString();
		Map<String, Object> map = sWP(orgId);	//传的数据
		Map<String, String> rm = new HashMap<String, String>();
		rm.put("jsonStr", Jsons.toJson(map));
		String body = EasRequestHelper.getInstance().sendBody(url, rm);
		logger.info(new StringBuilder("查询已发货单的单返回结果：").append(body).toString());
		// Error details from the reply are copied into the caller's map, which is how runSended
		// gets the reason when -1 is returned.
		messageMap.putAll(EsbAnalyUtil.returnErrorCode(body, null));
		if(Beans.isNotEmpty(messageMap.get("error"))) {
			return -1;
		}
		List<OrderInOutView> orderList = (List) Jsons.toListBean(EsbAnalyUtil.getResults(body, null), OrderInOutView.class);
		
		List<String> list = new ArrayList<String>();  
		for (OrderInOutView orderInOutView : orderList) {
			list.add(orderInOutView.getNo());
		}
		logger.info(new StringBuilder("查询已发货订单数量：").append(orderList.size()).toString());
		if(list.size() > 0) {
			// Lists longer than batchSize are cut into full chunks plus a remainder; e.g. 2000
			// numbers give index 2 and left 200, so the updates cover 0-899, 900-1799 and
			// 1800-1999.
			if(list.size() > batchSize) {
				int index = (list.size() / batchSize);
				int left = list.size() % batchSize;
				List<String> newList = null;
				String ids = null;
				for(int i = 1; i <= index; i ++) {
					newList = list.subList((i-1)*batchSize, i*batchSize);
					ids = StringUtils.listToString(newList, "','");
					logger.info(new StringBuilder("更新订单为已发货状态1:").append(ids).toString());
					updateOrderStateSended(newList);
				}
				
				if(left > 0) {
					newList = list.subList(index*batchSize, index*batchSize + left);
					ids = StringUtils.listToString(newList, "','");
					logger.info(new StringBuilder("更新订单为已发货状态2:").append(ids).toString());
					updateOrderStateSended(newList);
				}
			}else {
				String ids = StringUtils.listToString(list, "','");
				logger.info(new StringBuilder("更新订单为已发货状态3:").append(ids).toString());
				updateOrderStateSended(list);
			}
			//异业兑换订单  			CX_ORDER 中的 DELIVERY_STATUS  字段也要更新为发货
			if("1".equals(ConfigFactory.get().get("new_exchange_order"))) {
				//走esb
				updateExchangeOrderStateToEsb(list);
			}else {
				//走中间表
				updateExchangeOrderState(list);
			}
		}
		// The result counts the numbers EAS returned, and the exchange update above also uses that
		// full list; it can exceed the OrderApply rows updated, since orders not in an approved
		// state are left alone.
		return list.size();
	}
	
	/**
	 * Only orders still in balancePass or approvePass move to sended, so a number reported again
	 * on a later run changes nothing.
	 */
	private void updateOrderStateSended(List<String> nos) {
		List<Object> args = new ArrayList<Object>();
		args.add(TCBJEnum.AuditState.sended.getValue());
		args.add(TCBJEnum.AuditState.balancePass.getValue());
		args.add(TCBJEnum.AuditState.approvePass.getValue());
		args.addAll(nos);
		// Parameters are bound in order: the new state first, then the two approved states, then
		// one placeholder per order number.
		baseDao.executeHQL(new StringBuilder(" update OrderApply set state = ? where state in (?,?) and no in (").append(placeholders(nos.size())).append(")").toString(), args.toArray());
	}
	
	/**
	 * Builds "?,?,?" for count 3; count 0 gives an empty string, and both callers pass non-empty
	 * lists.
	 */
	private static String placeholders(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append("?");
		}
		return sb.toString();
	}
	
	private static String quotedList(List<String> values) {
		List<String> quoted = new ArrayList<String>();
		for (String value : values) {
			// Single quotes are doubled so each value stays inside its own quoted SQL literal;
			// e.g. ["A1", "B'2"] becomes A1','B''2, which the caller wraps in ('...').
			quoted.add(value == null ? null : value.replace("'", "''"));
		}
		return StringUtils.listToString(quoted, "','");
	}
	
	private void updateExchangeOrderState(List<String> orderIds) {
		//查找异业兑换订单id
		if(Beans.isNotEmpty(orderIds)) {
			List<String> eIds = getExchangeOrderIds(orderIds);
			if(Beans.isNotEmpty(eIds)) {
				//更新字段
				for(int i = 0; i < eIds.size(); i += batchSize) {
					List<String> batch = eIds.subList(i, Math.min(i + batchSize, eIds.size()));
					String update = new StringBuilder(" update CX_ORDER set DELIVERY_STATUS = 'Sended' where row_id in ('").append(quotedList(batch)).append("')").toString();
					baseDao.executeSQL(update);
				}
			}
		}
	}
	
	private void updateExchangeOrderStateToEsb(List<String> orderIds) {
		//查找异业兑换订单id
		if(Beans.isNotEmpty(orderIds)) {
			List<String> eIds = getExchangeOrderIds(orderIds);
			// The ids go to the service in one array without batching, and an empty array is still
			// passed when no order has exchange ids.
			scoreNewService.updateExchangeOrderState(eIds.toArray(new String[eIds.size()]), "已发货", null);
		}
	}
	
	/**
	 * 封装查询条件
	 * @param orgId	老biz登录用户所归属的机构Id
	 * @return
	 */
	public Map<String, Object> sWP(String orgId){
		StringBuffer sql = new StringBuffer();
		sql.append("CRM_ORDER_NUMBER \"no\" ");			//返回的字段
		StringBuffer where = new StringBuffer();
		LinkedHashMap<String, String> whereParams = new LinkedHashMap<String, String>();
		where.append(" where DELIVERED_STATUS=:DELIVERED_STATUS ");			//已发货
		whereParams.put("DELIVERED_STATUS", "已发出");					//查询条件
		
		//按机构查询
		where.append(" and ORG_ID=:ORG_ID ");
		// DELIVERED_STATUS and ORG_ID are named parameters sent as values in mapParams, while the
		// order numbers below are written into the where text itself.
		whereParams.put("ORG_ID", systemOrgService.getEasOrgIdByCrmOrgId(orgId)); //方法内部有自己判断
		
		//查询出crm系统所有结算中心审核通过、审批通过的订单编号
		List<String> list = baseDao.findEntity(new StringBuilder(" select no from OrderApply where state in ('").append(TCBJEnum.AuditState.balancePass.getValue()).append("','").append(TCBJEnum.AuditState.approvePass.getValue()).append("')").toString(), String.class);
		// With no approved orders no number filter is added, so the query is limited only by
		// delivery status and EAS organisation.
		if(list.size() > 0) {
			// Over batchSize, each batch becomes its own IN clause, joined by or inside one pair
			// of parentheses, e.g. (CRM_ORDER_NUMBER in('a',...) or CRM_ORDER_NUMBER in('x',...)).
			if(list.size() > batchSize) {
				where.append(" and (");
				int index = (list.size() / batchSize);
				int left = list.size() % batchSize;
				List<String> newList = null;
				String ids = null;
				for(int i = 1; i <= index; i ++) {
					newList = list.subList((i-1)*batchSize, i*batchSize);
					ids = StringUtils.listToString(newList, "','");
					where.append(new StringBuilder(" CRM_ORDER_NUMBER in('").append(ids).append("') or ").toString());
				}
				
				// The last batch also ends with " or "; the delete after it starts one character
				// before the last lowercase "or" and drops that tail, which the uppercase column
				// names cannot match.
				if(left > 0) {
					newList = list.subList(index*batchSize, index*batchSize + left);
					ids = StringUtils.listToString(newList, "','");
					where.append(new StringBuilder(" CRM_ORDER_NUMBER in('").append(ids).append("') or ").toString());
				}
				where.delete(where.lastIndexOf("or") -1 , where.length());
				where.append(" )");
			}else {
				String ids = StringUtils.listToString(list, "','");
				where.append(" and CRM_ORDER_NUMBER in('").append(ids).append("')");
			}
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("fieldType", new LinkedHashMap<>());//list里面的map目前只需要值
		map.put("sql", sql);
		map.put("where", where.toString());
		map.put("mapParams", whereParams);
		return map;
	}
	
	/**
	 * @Description 查询异业兑换订单id
	 * @param orderIds
	 * @return
	 */
	private List<String> getExchangeOrderIds(List<String> orderIds) {
		List<String> eIdStr = new ArrayList<String>();
		for(int i = 0; i < orderIds.size(); i += batchSize) {
			List<String> batch = orderIds.subList(i, Math.min(i + batchSize, orderIds.size()));
			String sql = new StringBuilder(" select a.exchangeOrderIds from OrderApply a where a.no in(").append(placeholders(batch.size())).append(")").toString();
			List<String> part = baseDao.findEntity(sql, batch.toArray(), String.class);
			if(part != null) {
				eIdStr.addAll(part);
			}
		}
		List<String> eIds = new ArrayList<String>();
		if(Beans.isNotEmpty(eIdStr)) {
			for(String eId : eIdStr) {
				if(Beans.isNotEmpty(eId)) {
					// exchangeOrderIds holds comma-separated ids; e.g. "E1,E2" adds E1 and E2,
					// empty values are skipped, and duplicates across orders are kept.
					String[] ids = eId.split(",");
					eIds.addAll(Arrays.asList(ids));
				}
			}
		}
		return eIds;
	}
	
}
