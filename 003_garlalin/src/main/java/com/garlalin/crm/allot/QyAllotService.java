/*
 * Manages quantity allotments. Each allotment is a header (QyAllot) with per-product rows
 * (QyAllotRow), and each row is scoped to a dealer, a region or a district; all storage goes
 * through BaseDao. Save and update first run checkQyAllot, which looks for open allotments that
 * cover the same product at an overlapping scope. They write only when that check finds nothing;
 * otherwise they return the clashes to the caller. Other methods list a supplier's allotments,
 * find rows valid on a date for a dealer, build lookups keyed by scope and product, and gather
 * ordered items from order applications, whose quantities getProductsCount sums per product.
 * Deletion only stamps an end date, so an allotment counts as open while its end date is null or
 * not yet past.
 */
package com.garlalin.crm.allot;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.OrderApply;
import com.garlalin.crm.entity.OrderApplyItem;
import com.garlalin.crm.entity.QyAllot;
import com.garlalin.crm.entity.QyAllotRecord;
import com.garlalin.crm.entity.QyAllotRow;
import com.garlalin.crm.entity.Region;
import com.garlalin.crm.order.OrderApplyService;
import com.garlalin.crm.order.OrderProduct;
import com.garlalin.crm.region.RegionService;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.PartnerArea;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/*
 * 定量分配
 */
@Service("qyAllotService")
public class QyAllotService {
	@Autowired
	BaseDao baseDao;
	@Autowired
	PersonnelService personnelService;
	@Autowired
	OrderApplyService orderApplyService;
	
	@Autowired
	Cache cache;
	
	@Autowired
	RegionService regionService;
	
	/**
	 * Loads the header and attaches all its rows. An empty allot type is reported as "applyer",
	 * the same default checkQyAllot applies to stored headers.
	 */
	public QyAllot get(String id) {
		QyAllot q = baseDao.get(QyAllot.class, id);
		Object[] args = {q.getId()};
		List<QyAllotRow> list = baseDao.findEntity("from QyAllotRow where allotId = ?", args, QyAllotRow.class);
		q.setCxQyAllotRowList(list);
		if (Beans.isEmpty(q.getAllotType())) {
			q.setAllotType("applyer");
		}
		return q;
	}
	
	/**
	 * Returns the header alone, without its rows and without the allot type default that get
	 * applies.
	 */
	public QyAllot getQyAllotById(String id){
		return baseDao.get(QyAllot.class, id);
	}
	
	/**
	 * Returns the clashes found by checkQyAllot. Only when that list is empty is the header
	 * stamped with the current employee and supplier and then saved with its rows; otherwise
	 * nothing is written and the list tells the caller why.
	 */
	@Transactional
	public List<QyAllotCondition> save(QyAllot obj, Employee me) {
		List<QyAllotCondition> listCondition = checkQyAllot(obj, "add");
		if (listCondition.size() <= 0) {
			obj.fillInitData(me);
			obj.setSupplierId(me.getCurrentPartner().getId());
			baseDao.save(obj);
			// Rows need the parent id, so the parent is saved first; failures while saving rows
			// are rethrown so the whole save rolls back.
			try {
				List<QyAllotRow> list = obj.getCxQyAllotRowList();
				for(QyAllotRow cxQyAllotRow:list){
					cxQyAllotRow.fillInitData(me);
					cxQyAllotRow.setAllotId(obj.getId());
				}
				baseDao.save(list);
			} catch (Exception e) {			
				throw new RuntimeException(e);
			}		
		}
		return listCondition;
	}
	
	/**
	 * Runs one query per row for allotments that are open now, hold the same product and overlap
	 * the row's scope, and turns every match into a QyAllotCondition. Type "update" excludes the
	 * allotment being edited so it does not clash with its own stored copy. An allot type other
	 * than the three known values adds no scope filter, so any open allotment for the product
	 * counts as a clash.
	 */
	public List<QyAllotCondition> checkQyAllot(QyAllot qyAllot, String type) {
		List<QyAllotCondition> listResult = new ArrayList<QyAllotCondition>();
		String allotType = qyAllot.getAllotType();
		for (QyAllotRow qyAllotRow : qyAllot.getCxQyAllotRowList()) {
			StringBuffer hql = new StringBuffer();
			List<Object> args = new ArrayList<Object>();
			// Open means no end date, or an end date not before the current instant taken from new
			// Date().
			hql.append("from QyAllot o,QyAllotRow r where o.id=r.allotId and (o.endDate is null or o.endDate >= ?) and r.productId = ? ");
			args.add(new Date());
			args.add(qyAllotRow.getProductId());
			if ("update".equals(type)) {
				hql.append(" and o.id !=? ");
				args.add(qyAllot.getId());
			}
			//经销商
			if ("applyer".equals(allotType)) {
				// A dealer clashes with rows for that dealer, its region or its district; if the
				// dealer has no area mapping, only rows for that dealer clash.
				PartnerArea partnerArea = Cache.getPartnerAreaById(qyAllotRow.getApplyerId());
				if (Beans.isNotEmpty(partnerArea)) {
					hql.append(" and (r.applyerId = ? or r.areaId = ? or r.bigAreaId = ?)");
					args.add(qyAllotRow.getApplyerId());
					args.add(partnerArea.getRegionId());
					args.add(partnerArea.getDistrictId());
				}else{
					hql.append(" and r.applyerId = ?");
					args.add(qyAllotRow.getApplyerId());
				}
			}
			//区域
			if ("area".equals(allotType)) {
				// A region row clashes with a region allotment for the same region, with a
				// district allotment for the row's district, and with dealer rows whose partner
				// lies in that region.
				hql.append("   and ((r.areaId = ? and o.allotType = ? ) or (r.bigAreaId = ? and o.allotType = ? )");
				args.add(qyAllotRow.getAreaId());
				args.add(allotType);
				args.add(qyAllotRow.getBigAreaId());
				args.add("bigArea");
				hql.append(" or r.applyerId in(select partnerId from PartnerArea where regionId = ?)");
				args.add(qyAllotRow.getAreaId());
				hql.append(" )");
			}
			//大区
			if ("bigArea".equals(allotType)) {
				hql.append(" and (r.bigAreaId = ?  ");
				args.add(qyAllotRow.getBigAreaId());
				List<String> aList = new ArrayList<String>();
				// District rows also clash with rows of the regions returned by getParentAreas for
				// that district. The in-list is only appended when at least one region comes back,
				// so an empty result adds no clause.
				List<Region> listRegion = regionService.getParentAreas(qyAllotRow.getBigAreaId(), null);
				for(Region region:listRegion){
					aList.add(region.getId());
				}
				if(aList.size()>0){
					hql.append(" or r.areaId in( '").append(StringUtils.listToString2(aList, "','")).append("')");
				}
				hql.append(" or r.applyerId in(select partnerId from PartnerArea where districtId = ?)");
				args.add(qyAllotRow.getBigAreaId());
				hql.append(" )");
			}
			
			// Each result is a pair: index 0 holds the header and index 1 the matching row.
			List<Object[]> list = baseDao.findEntity(hql.toString(), args.toArray(), Object[].class);
			for (Object[] ps : list) {
				QyAllotCondition qyAllotCondition = new QyAllotCondition();
				QyAllot o = (QyAllot) ps[0];
				QyAllotRow r = (QyAllotRow) ps[1];
				qyAllotCondition.setProductId(r.getProductId());
				qyAllotCondition.setApplyerId(r.getApplyerId());
				qyAllotCondition.setAreaId(r.getAreaId());
				qyAllotCondition.setBigAreaId(r.getBigAreaId());
				qyAllotCondition.setAllotName(o.getAllotName());
				// Stored headers with no type are reported as applyer, the same default get uses.
				qyAllotCondition.setAllotType(Beans.isEmpty(o.getAllotType()) ? "applyer" : o.getAllotType());
				listResult.add(qyAllotCondition);
			}
		}
		return (List) StringUtils.disList(listResult);
	}

	
	/**
	 * Pages in two steps. First it collects matching header ids, joining rows only when filtering
	 * by dealer or product, so a header with several matching rows yields its id several times. A
	 * LinkedHashSet removes the repeats, then the headers are paged by id, newest created first.
	 * With no matches, an empty first page is returned and no second query runs.
	 */
	public Page getList(int pageno, QyAllotCondition con){
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		
		String applyerId = con.getApplyerId();
		String productId = con.getProductId();
		hql.append("select o.id from QyAllot o");
		if (StringUtils.isNotEmpty(applyerId) || StringUtils.isNotEmpty(productId)) {
			hql.append(" ,QyAllotRow r ");
			hql.append(" where  o.id = r.allotId ");
		}else{
			hql.append(" where 1=1");
		}
		
		hql.append(" and o.supplierId = ? ");
		args.add(con.getSupplierId());
		if(StringUtils.isNotEmpty(con.getAllotName())){
			hql.append(" and o.allotName like ? ");
			args.add("%" + con.getAllotName() +"%");
		}
		if(StringUtils.isNotNull(con.getStartDate())){
			hql.append(" and o.startDate >= ?");
			args.add(con.getStartDate());
		}
		// getEndDateHQL is the end date plus one day. For an end date at midnight on day 10, the
		// bound is midnight on day 11, so headers starting at any time on day 10 are kept.
		if(StringUtils.isNotNull(con.getEndDateHQL())){
			hql.append(" and o.startDate < ?");
			args.add(con.getEndDateHQL());
		}
		
		// When the dealer has no area mapping, no dealer clause is added and results are not
		// narrowed by dealer, although the row join still applies.
		if (StringUtils.isNotEmpty(applyerId)) {
			PartnerArea partnerArea = Cache.getPartnerAreaById(applyerId);
			if (Beans.isNotEmpty(partnerArea)) {
				hql.append(" and (r.applyerId = ? or r.areaId = ? or r.bigAreaId = ?)");
				args.add(applyerId);
				args.add(partnerArea.getRegionId());
				args.add(partnerArea.getDistrictId());
			}
		}
		if (StringUtils.isNotEmpty(productId)) {
			hql.append(" and r.productId = ? ");
			args.add(productId);
		}
		// State "0" keeps expired headers (end date set and already past); any other non-empty
		// value keeps open ones. sysdate is the database clock, unlike the Java Date used in
		// checkQyAllot.
		if (Beans.isNotEmpty(con.getState())) {
			if ("0".equals(con.getState())) {
				hql.append(" and (o.endDate is not null and o.endDate < sysdate)");
			}else{
				hql.append(" and (o.endDate is null or o.endDate >= sysdate) ");
			}
		}
		
		List<Object> list = baseDao.findEntity(hql.toString(),args.toArray(), Object.class);
		Set<String> set = new LinkedHashSet<String>();
		for(Object obj : list){
			set.add((String) obj);
		}
		// Builds one placeholder per id. Three ids give " ?,?,?,", and cutting the last character
		// leaves " ?,?,?".
		String pf = " ";
		String hql2 = "";
		if (set.size() > 0) {
			for (String s : set) {
				pf += "?,";
			}
			pf = pf.substring(0, pf.length() - 1);
			hql2 = " from QyAllot p where p.id in ( " + pf + ")";
			hql2 += " order by createDt desc ";
			Page page = baseDao.search(hql2, set.toArray(), Constant.DEFAULT_ROWS, pageno);
			return page;
		}
		return new Page(new ArrayList(), 1, Constant.DEFAULT_ROWS, 0);
	}
	
	/**
	 * Same overlap check as save; rows with an id are updated, others are inserted. Row failures
	 * are rethrown so the update rolls back.
	 */
	@Transactional
	public List<QyAllotCondition> update(QyAllot obj, Employee me) {
		List<QyAllotCondition> listCondition = checkQyAllot(obj, "update");
		if (listCondition.size() > 0) {
			return listCondition;	
		}
		obj.fillInitData(me);
		obj.setSupplierId(me.getCurrentPartner().getId());
		baseDao.update(obj);
		try {
			List<QyAllotRow> list = obj.getCxQyAllotRowList();
			for(QyAllotRow cxQyAllotRow:list){
				cxQyAllotRow.setAllotId(obj.getId());
				cxQyAllotRow.fillInitData(me);
				if (StringUtils.isNotEmpty(cxQyAllotRow.getId())) {
					baseDao.update(cxQyAllotRow);				
				}else {
					baseDao.save(cxQyAllotRow);
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return listCondition;
	}
	/**
	 * Sets the end date to now instead of removing anything. An end date in the past is what the
	 * other queries treat as expired.
	 */
	public void delete(String id){
		QyAllot qyAllot = baseDao.get(QyAllot.class, id);
		qyAllot.setEndDate(DateUtils.now());
	}
	
	/**
	 * Unlike delete, this removes the row record itself.
	 */
	public void deleteRow(String id){
		baseDao.deleteById(QyAllotRow.class, id);
	}
	
	/** 获取分销商有效期内的定量分配*/
	public List<QyAllotRow> getList(String applyerId,String supplierId,Date findDate){
		List<Object> args = new ArrayList<Object>();
		StringBuffer hql = new StringBuffer();
		hql.append("from QyAllot p,QyAllotRow a where a.allotId = p.id ");
		if(StringUtils.isNotEmpty(supplierId)){
			hql.append(" and p.supplierId = ?");
			args.add(supplierId);
		}
		if(StringUtils.isNotEmpty(applyerId)){
			PartnerArea partnerArea = Cache.getPartnerAreaById(applyerId);
			if (Beans.isNotEmpty(partnerArea)) {
				hql.append(" and (a.applyerId = ? or a.areaId = ? or a.bigAreaId = ?)");
				args.add(applyerId);
				args.add(partnerArea.getRegionId());
				args.add(partnerArea.getDistrictId());
			}else{
				hql.append(" and a.applyerId = ?");
				args.add(applyerId);
			}
		}
		// An open end date is replaced by DateUtils.getEndTime(), so the nvl(...) >= findDate test
		// can pass for allotments with no end date.
		hql.append(" and p.startDate <= ? and nvl(p.endDate,?) >= ? ");
		args.add(findDate);
		args.add(DateUtils.getEndTime());
		args.add(findDate);
		hql.append(" order by p.startDate asc ");
		List<Object[]> objects = baseDao.findEntity(hql.toString(),args.toArray(), Object[].class);
		List<QyAllotRow> list = new ArrayList<QyAllotRow>();
		for(Object[] obj : objects){
			QyAllotRow qyrow = (QyAllotRow) obj[1];
			QyAllot qy = (QyAllot)obj[0];
			qyrow.setApplyerId(applyerId);
			qyrow.setStartDate(qy.getStartDate());
			qyrow.setEndDate(qy.getEndDate());
			qyrow.setQyAllotType(qy.getAllotType());
			list.add(qyrow);
		}
		return list;
	}

	
	/**
	 * Pages the rows of one allotment, optionally filtered by exact dealer and product, using the
	 * caller's page size and page number.
	 */
	public Page getPageQyAllotRows(QyAllotRowCondition condition){
	    StringBuffer sb = new StringBuffer();
	    List<Object> args = new ArrayList<Object>();
	    personnelService.getFRegionsByUserId(condition.getUserId());
	    sb.append("from QyAllotRow q where q.allotId=? ");
	    args.add(condition.getId());
	    if(StringUtils.isNotEmpty(condition.getApplyerId())){
            sb.append(" and q.applyerId=? ");
            args.add(condition.getApplyerId());
        }
	    if(StringUtils.isNotEmpty(condition.getProductId())){
	         sb.append(" and q.productId=? ");
	         args.add(condition.getProductId());
	    }
	    Page page = baseDao.search(sb.toString(), args.toArray(), condition.getRowsize(), condition.getPageno());
        return page;
   
	}
	 /**
	  * Maps "scopeId_productId" to the header for every allotment open now; when partnerId is
	  * given, only that supplier's allotments are included. scopeId is the region, district or
	  * dealer id depending on the header type, so a region allotment for region R1 and product P9
	  * is keyed "R1_P9". When two rows produce the same key, the one read later replaces the
	  * earlier one.
	  */
	 public Map<String,QyAllot> getQyAllotRows(String partnerId) {
		 	List<Object> args = new ArrayList<Object>();
			StringBuffer hql = new StringBuffer();
			hql.append("from QyAllot p,QyAllotRow a where a.allotId = p.id ");
			if(StringUtils.isNotEmpty(partnerId)){
				hql.append(" and p.supplierId = ?");
				args.add(partnerId);
			}
			hql.append(" and p.startDate <= ? and nvl(p.endDate,?) >= ? ");
			args.add(DateUtils.now());
			args.add(DateUtils.getEndTime());
			args.add(DateUtils.now());
			List<Object[]> objects = baseDao.findEntity(hql.toString(),args.toArray(), Object[].class);
			Map<String,QyAllot> map = new HashMap<String, QyAllot>();
			for(Object[] obj : objects){
				QyAllotRow row = (QyAllotRow) obj[1];
				QyAllot allot = (QyAllot)obj[0];
				if("area".equals(allot.getAllotType())) {
					map.put(row.getAreaId()+"_"+row.getProductId(),allot);
				}else if("bigArea".equals(allot.getAllotType())) {
					map.put(row.getBigAreaId()+"_"+row.getProductId(),allot);
				}else{
					map.put(row.getApplyerId()+"_"+row.getProductId(),allot);
				}
			}
			return map;
		}
	/**
	 * Returns true when the supplier already has another allotment with exactly this name, meaning
	 * the name is taken. Passing id excludes the allotment being edited.
	 */
	public boolean validateName(String name, String id, String partnerId) {
		StringBuffer sb = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		sb.append("from QyAllot where supplierId = ? and allotName = ? ");
		args.add(partnerId);
		args.add(name);
		if (StringUtils.isNotEmpty(id)) {
			sb.append(" and id != ? ");
			args.add(id);
		}
		QyAllot qyAllot = (QyAllot) baseDao.findFirstEntity(sb.toString(),args.toArray(), QyAllot.class);
		if (StringUtils.isNotNull(qyAllot)) {
			return true;
		}
		return false;
	}

	/**
	 * Maps a start date in yyyymmdd form to a comma-separated list of quoted product numbers whose
	 * latest open allotment row for this dealer name starts on that day. For example, products A
	 * and B sharing the same latest start date d give d -> "'A','B'", listed in map iteration
	 * order.
	 */
	public Map<String, String> getAllotRowDates(String applyId) {
		Map<String, String> map = new HashMap<String, String>();
		Map<String, String> map_temp = new HashMap<String, String>();
		StringBuilder sb=new StringBuilder();
		// The end date is compared as yyyy-MM-dd text, a format whose text order matches date
		// order.
		sb.append(" select t2.PRODUCT_NUMBER prodId,to_char(max(t1.START_DATE),'yyyymmdd') ksrq ")
			.append(" from CX_QY_ALLOT  t1, ")
			.append("        CX_QY_ALLOT_ROW  t2 ")		    
			.append("   where t2.QUANTIFY_ALLOT_ID=t1.row_id ")
			.append("         and (t1.END_DATE is null  or to_char(t1.END_DATE,'yyyy-MM-dd')>'"+DateUtils.formartDate(DateUtils.now(),"yyyy-MM-dd")+" ')   ")
			// 转义单引号,防止SQL注入
			.append("         and          t2.DEALER_NAME='"+String.valueOf(applyId).replace("'", "''")+"'")
			.append("  group by t2.PRODUCT_NUMBER ");
		List<Object[]> list=baseDao.findBySql(sb.toString());
		for (Object[] objs : list) {
			map_temp.put(objs[0].toString(), objs[1].toString());
		}
		// The nested loop groups product numbers by date: for each date, the first key seen starts
		// the entry, and every other key with the same date is appended once.
		for (Map.Entry<String, String> entry : map_temp.entrySet()) {
			String value = entry.getValue();
			String key = entry.getKey();
			for (Map.Entry<String, String> entry2 : map_temp.entrySet()) {
				if (entry2.getValue().equals(value)) {
					if (map.get(value) == null) {
						map.put(value, "'" + key + "'");
					} else {
						// The quoted key is matched, so a key embedded in a longer key is still
						// added.
						if (!map.get(value).contains("'" + entry2.getKey() + "'")) {
							map.put(value, map.get(value) +",'" + entry2.getKey() + "'");
						}
					}
				}
			}
		}
		return map;
	}
	
	/**
	 * 需要查询经销商分配中的经销商
	 * @param condition
	 * @param state
	 * @return
	 */
	public List<OrderProduct> getProducts(QyAllotCondition condition,boolean state) {
		StringBuffer sb = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		sb.append("from OrderApply oa where 1=1 ");
		if ("area".equals(condition.getAllotType())) {
			// 区域
			sb.append(" and exists (select 1 from PartnerArea ca where oa.applyerId=ca.partnerId and ca.regionId=?) ");
			args.add(condition.getAreaId());
		} else if ("bigArea".equals(condition.getAllotType())) {
			// 大区
			sb.append(" and exists (select 1 from PartnerArea ca where oa.applyerId=ca.partnerId and ca.districtId=?) ");
			args.add(condition.getBigAreaId());
		} else {
			// 经销商
			sb.append(" and oa.applyerId = ? ");
			args.add(condition.getApplyerId());
		}
		if (state) {
			sb.append(" and oa.state in ('3','4','5','6','4-1') ");
		}else{
			sb.append(" and oa.state in ('2') ");
		}
		if (Beans.isNotEmpty(condition.getStartDate())) {
			sb.append(" and oa.dt >= ? ");
			args.add(condition.getStartDate());
		}
		if (Beans.isNotEmpty(condition.getEndDate())) {
			sb.append(" and oa.dt <= ? ");
			args.add(condition.getEndDate());
		}
		List<OrderApply> orderApplys = baseDao.findEntity(sb.toString(), args.toArray(), OrderApply.class);
		List<OrderProduct> orderProducts = new ArrayList<OrderProduct>();
		for (OrderApply orderApply : orderApplys) {
			List<OrderApplyItem> orderApplyItems = orderApplyService.getOrderApplyItems(orderApply.getId());
			for (OrderApplyItem item : orderApplyItems) {
				OrderProduct product = new OrderProduct(orderApply.getApplyerId(),item);
				orderProducts.add(product);
			}
		}
		return orderProducts;
	}

	/**
	 * Sums the actual quantities of entries whose id equals productId, and returns 0.0 when
	 * nothing matches or the list is empty. productId must not be null, since equals is called on
	 * it.
	 */
	public double getProductsCount(String productId, List<OrderProduct> products) {
		double productsCount = 0.0;
		for (OrderProduct orderProduct : products) {
			if (productId.equals(orderProduct.getId())) {
				productsCount += orderProduct.getActQuantity();
			}
		}
		return productsCount;
	}

	public void updateAll(List<QyAllotRow> updateList) {
		baseDao.update(updateList);
	}

	public void saveOrUpdateRecord(QyAllotRecord qyAllotRecord) {
		baseDao.saveOrUpdate(qyAllotRecord);
	}

	/**
	 * Returns the change records for one allotment, newest created first.
	 */
	public List<QyAllotRecord> getHistoryByQuantifyAllotId(String id) {
		return baseDao.findEntity("from QyAllotRecord where quantifyAllotId = ? order by created DESC", new Object[] {id}, QyAllotRecord.class);
	}

	/**
	 * Returns the first record of manual update type for the allotment.
	 */
	public QyAllotRecord getHistoryManual(String id) {
		return (QyAllotRecord) baseDao.findFirstEntity("from QyAllotRecord where quantifyAllotId = ? and updateType = ?",
				new Object[] {id,QyAllotRecord.UPDATE_TYPE_MANUAL}, QyAllotRecord.class);
	}

	public QyAllotRecord getHistoryById(String id) {
		return baseDao.get(QyAllotRecord.class, id);
	}
}
