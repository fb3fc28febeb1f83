/*
 * Manages quota allotments and works out how much of each product an applyer may still order. A
 * QyAllot header owns QyAllotRow product lines, and each line is scoped to one applyer, one area
 * or one bigArea. save and update first call checkQyAllot to find active allotments that overlap;
 * update also runs checkQyAllotNumber before it writes anything. calculateProductLimitQuantity
 * runs the limit calculation three times, for area, then bigArea, then applyer, and each pass
 * overwrites the limits it finds. That means an applyer-level allotment wins for any product it
 * covers. Each pass loads rows with getQyAllotRows and reads used quantities through native SQL.
 */
package com.garlalin.crm.allot;

import com.garlalin.common.config.ConfigFactory;
import com.garlalin.crm.allotRegion.AllotRegionService;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.common.NewBaseDao;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.OrderApply;
import com.garlalin.crm.entity.OrderApplyItem;
import com.garlalin.crm.entity.QyAllot;
import com.garlalin.crm.entity.QyAllotRecord;
import com.garlalin.crm.entity.QyAllotRow;
import com.garlalin.crm.entity.QyAllotRowPartner;
import com.garlalin.crm.entity.Region;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.order.OrderApplyService;
import com.garlalin.crm.order.OrderProduct;
import com.garlalin.crm.region.RegionService;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Partner;
import com.garlalin.crm.view.PartnerArea;
import com.garlalin.crm.view.Product;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;
import com.garlalin.util.SqlUtils;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("qyAllotService")
public class QyAllotService {
	/**
	 * baseDao runs the HQL entity queries. newBaseDao runs the native SQL queries, which come back
	 * as lists of column-alias maps.
	 */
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
	@Autowired
	NewBaseDao newBaseDao;
	@Autowired
	AllotRegionService allotRegionService;

	// 根据ID查询
	public QyAllot get(String id) {
		// The header must exist, because q is dereferenced straight away; an unknown id fails
		// here.
		QyAllot q = baseDao.get(QyAllot.class, id);
		Object[] args = { q.getId() };
		List<QyAllotRow> list = baseDao.findEntity(
				"from QyAllotRow where allotId = ?", args, QyAllotRow.class);
		q.setCxQyAllotRowList(list);
		// Headers stored with no type are treated as applyer-scoped, and checkQyAllot applies the
		// same default when it reports conflicts.
		if (Beans.isEmpty(q.getAllotType())) {
			q.setAllotType("applyer");
		}
		return q;
	}

	public QyAllot getQyAllotById(String id) {
		return baseDao.get(QyAllot.class, id);
	}

	// 新建配额分配
	@Transactional
	public List<QyAllotCondition> save(QyAllot obj, Employee me) {
		// An empty list means there are no overlapping allotments and the save goes ahead; a
		// non-empty list is returned unsaved so the caller can show the conflicts.
		List<QyAllotCondition> listCondition = checkQyAllot(obj, "add");
		if (listCondition.size() <= 0) {
			obj.fillInitData(me);
			// The supplier is always the editor's current partner, whatever value the caller sent.
			obj.setSupplierId(me.getCurrentPartner().getId());
			baseDao.save(obj);
			// A failure while saving rows is passed on, so the header is not kept without its rows.
			try {
				List<QyAllotRow> list = obj.getCxQyAllotRowList();
				for (QyAllotRow cxQyAllotRow : list) {
					cxQyAllotRow.fillInitData(me);
					// The header id is only known after the header save, so the rows are linked
					// here rather than earlier.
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
	 * 校验
	 * 
	 * @param qyAllot
	 *            保存的配额分配，如果是更新时不能和自己校验
	 * @param type
	 *            update/add
	 * @return
	 */
	public List<QyAllotCondition> checkQyAllot(QyAllot qyAllot, String type) {
		List<QyAllotCondition> listResult = new ArrayList<QyAllotCondition>();
		String allotType = qyAllot.getAllotType();
		for (QyAllotRow qyAllotRow : qyAllot.getCxQyAllotRowList()) {
			StringBuffer hql = new StringBuffer();
			List<Object> args = new ArrayList<Object>();
			// Only allotments still active count as conflicts, meaning no end date or an end date
			// not before now, for the same product.
			hql.append(" from QyAllot o,QyAllotRow r where o.id=r.allotId and (o.endDate is null or o.endDate >= ?) and r.productId = ? ");
			args.add(new java.util.Date());
			args.add(qyAllotRow.getProductId());
			hql.append(" and o.supplierId = ? ");
			// The supplier filter uses the configured auto_orgId value, not the allotment's own
			// supplierId.
			args.add(ConfigFactory.get().get("auto_orgId"));
			if ("update".equals(type)) {
				// On update the allotment being edited is excluded, so it is not reported as a
				// conflict with itself.
				hql.append(" and o.id !=? ");
				args.add(qyAllot.getId());
			}
			// An applyer row conflicts with rows for the same applyer and with area or bigArea
			// rows covering that applyer's region or district. If the cache has no PartnerArea for
			// the applyer, no scope condition is added and any active row for the product
			// conflicts.
			if ("applyer".equals(allotType)) {
				PartnerArea partnerArea = Cache.getPartnerAreaById(qyAllotRow
						.getApplyerId());
				if (Beans.isNotEmpty(partnerArea)) {
					hql.append(" and (r.applyerId = ? or r.areaId = ? or r.bigAreaId = ?)");
					args.add(qyAllotRow.getApplyerId());
					args.add(partnerArea.getRegionId());
					args.add(partnerArea.getDistrictId());
				}
			}
			if ("area".equals(allotType)) {
				// The opening parenthesis is closed at the append of " )" below, after the
				// optional applyer list. A row conflicts when it is an area row for the same area,
				// a bigArea row for the same bigArea, or an applyer row for any partner in the
				// region.
				hql.append("   and ((r.areaId = ? and o.allotType = ? ) or (r.bigAreaId = ? and o.allotType = ? )");
				args.add(qyAllotRow.getAreaId());
				args.add(allotType);
				args.add(qyAllotRow.getBigAreaId());
				args.add("bigArea");
				List<PartnerArea> listRegion = Cache.getAreaPartnerById(
						qyAllotRow.getAreaId(), "region");
				List<String> pList = new ArrayList<String>();
				for (PartnerArea partnerArea : listRegion) {
					pList.add(partnerArea.getPartnerId());
				}
				if (null != listRegion && listRegion.size() > 0) {
					// Partner ids are joined with "','" and wrapped in quotes, so three partners
					// P1, P2, P3 give in('P1','P2','P3').
					hql.append("  or r.applyerId in('")
							.append(StringUtils.listToString(pList, "','"))
							.append("')");
				}
				hql.append(" )");
			}
			if ("bigArea".equals(allotType)) {
				hql.append(" and (r.bigAreaId = ?  ");
				args.add(qyAllotRow.getBigAreaId());
				List<String> aList = new ArrayList<String>();
				// Area ids come from regionService.getParentAreas for the bigArea. Area rows under
				// the bigArea conflict, as do applyer rows for partners in that district.
				List<Region> listRegion = regionService.getParentAreas(
						qyAllotRow.getBigAreaId(), null);
				for (Region region : listRegion) {
					aList.add(region.getId());
				}
				if (null != aList && aList.size() > 0) {
					hql.append(" or r.areaId in( '")
							.append(StringUtils.listToString(aList, "','"))
							.append("')");
				}
				List<PartnerArea> listDistrict = Cache.getAreaPartnerById(
						qyAllotRow.getBigAreaId(), "district");
				List<String> pList = new ArrayList<String>();
				for (PartnerArea partnerArea : listDistrict) {
					pList.add(partnerArea.getPartnerId());
				}
				if (null != listDistrict && listDistrict.size() > 0) {
					hql.append(" or r.applyerId in('")
							.append(StringUtils.listToString(pList, "','"))
							.append("')");
				}
				hql.append(" )");
			}
			List<Object[]> list = baseDao.findEntity(hql.toString(),
					args.toArray(), Object[].class);
			for (Object[] ps : list) {
				QyAllotCondition qyAllotCondition = new QyAllotCondition();
				// Each result pair is ordered header first, then row, to match the from clause.
				QyAllot o = (QyAllot) ps[0];
				QyAllotRow r = (QyAllotRow) ps[1];
				qyAllotCondition.setProductId(r.getProductId());
				qyAllotCondition.setApplyerId(r.getApplyerId());
				qyAllotCondition.setAreaId(r.getAreaId());
				qyAllotCondition.setBigAreaId(r.getBigAreaId());
				qyAllotCondition.setAllotName(o.getAllotName());
				qyAllotCondition.setAllotType(Beans.isEmpty(o.getAllotType()) ? "applyer"
						: o.getAllotType());
				listResult.add(qyAllotCondition);
			}
		}
		// Duplicate conflicts are removed, because several rows of the saved allotment can hit the
		// same stored row.
		return (List) StringUtils.disList(listResult);
	}

	// 列表查询
	public Page getList(int pageno, QyAllotCondition con) {
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();

		String applyerId = con.getApplyerId();
		String productId = con.getProductId();

		// Only ids are selected first. Joining rows can repeat a header once per matching row, so
		// the ids are deduplicated before paging.
		hql.append("select o.id from QyAllot o");

		// Rows are joined only when an applyer or product filter needs them; otherwise each header
		// appears once.
		if (StringUtils.isNotEmpty(applyerId) || StringUtils.isNotEmpty(productId)) {
			hql.append(" ,QyAllotRow r ");
			hql.append(" where  o.id = r.allotId ");
		} else {
			hql.append(" where 1=1");
		}
		
		hql.append(" and o.supplierId = ? ");
		args.add(con.getSupplierId());

		if (StringUtils.isNotEmpty(con.getAllotName())) {
			hql.append(" and o.allotName like ? ");
			args.add("%" + con.getAllotName() + "%");
		}

		if (StringUtils.isNotNull(con.getStartDate())) {
			hql.append(" and o.startDate >= ?");
			args.add(con.getStartDate());
		}

		if (StringUtils.isNotNull(con.getEndDateHQL())) {
			// The upper date bound is compared with startDate, so this selects allotments that
			// start before the bound.
			hql.append(" and o.startDate < ?");
			args.add(con.getEndDateHQL());
		}

		if (StringUtils.isNotEmpty(applyerId)) {
			PartnerArea partnerArea = Cache.getPartnerAreaById(applyerId);
			// With no cached PartnerArea the applyer filter adds nothing, even though rows are
			// joined.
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
		if (Beans.isNotEmpty(con.getState())) {
			// State "0" selects allotments that have ended by the database clock. Any other
			// non-empty state selects those still active.
			if ("0".equals(con.getState())) {
				hql.append(" and (o.endDate is not null and o.endDate < sysdate)");
			} else {
				hql.append(" and (o.endDate is null or o.endDate >= sysdate) ");
			}
		}
		List<Object> list = baseDao.findEntity(hql.toString(), args.toArray(),
				Object.class);
		// A LinkedHashSet removes duplicate ids and keeps query order; the final ordering comes
		// from the second query anyway.
		Set<String> set = new LinkedHashSet<String>();
		for (Object obj : list) {
			set.add((String) obj);
		}
		if (set.size() > 0) {
			String pf = " ";
			for (String s : set) {
				// One placeholder is built per id and the trailing comma is cut off. For three ids
				// pf goes " ?,?,?," to " ?,?,?".
				pf = pf + "?,";
			}
			pf = pf.substring(0, pf.length() - 1);
			String hql2 = " from QyAllot p where p.id in ( " + pf + ")";
			hql2 += " order by createDt desc ";
			Page page = baseDao.search(hql2, set.toArray(),
					Constant.DEFAULT_ROWS, pageno);
			return page;
		} else {
			// With no matching ids an empty first page is returned instead of running an IN query
			// with no parameters.
			return new Page(new ArrayList(), 1, Constant.DEFAULT_ROWS, 0);
		}
	}

	// 修改配额分配
	public List<QyAllotCondition> update(QyAllot obj, Employee me) {
		List<QyAllotCondition> listCondition = checkQyAllot(obj, "update");
		// Conflicts stop the update before checkQyAllotNumber or any write runs.
		if (listCondition.size() > 0) {
			return listCondition;
		}
		checkQyAllotNumber(obj, me);

		obj.fillInitData(me);
		obj.setSupplierId(me.getCurrentPartner().getId());
		baseDao.update(obj);
		// ===============子表save=======================
		try {
			List<QyAllotRow> list = obj.getCxQyAllotRowList();
			for (QyAllotRow cxQyAllotRow : list) {
				cxQyAllotRow.setAllotId(obj.getId());
				cxQyAllotRow.fillInitData(me);
				// Rows that already have an id are updated and the rest are inserted. Rows that
				// are missing from the list stay stored; deleteRow removes them.
				if (StringUtils.isNotEmpty(cxQyAllotRow.getId())) {
					baseDao.update(cxQyAllotRow);
				} else {
					baseDao.save(cxQyAllotRow);
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// ===============子表save=======================
		return listCondition;
	}

	/**
	 * Throws AppException when a row's new quota is smaller than what is already allotted or
	 * ordered under it. Applyer-type allotments and newly added rows are not checked.
	 */
	public void checkQyAllotNumber(QyAllot qyAllot, Employee me) {
		if ("applyer".equals(qyAllot.getAllotType())) {
			return;
		}
		for (QyAllotRow row : qyAllot.getCxQyAllotRowList()) {
			if (Beans.isEmpty(row.getId())) {
				continue;//添加的数据不校验
			}
			List<QyAllotRowPartner> list = baseDao.findEntity(
					" from QyAllotRowPartner where parentId = ? ",
					new Object[] { row.getId() }, QyAllotRowPartner.class);
			// The total starts with every explicit per-partner quota under the row. For each
			// partner in scope without such a quota, it then adds that partner's approved and
			// waiting order quantities.
			double total = 0;
			//已经设置过配额的办事处
			Set<String> hasAllotPartnerIds = new HashSet<String>(); 
			for (QyAllotRowPartner rowPartner : list) {
				total += rowPartner.getQuotaNumber();
				hasAllotPartnerIds.add(rowPartner.getApplyerId());
			}
			//所有的办事处
			List<Partner> allPartners = findAllPartners(row, me);
			for (Partner partner : allPartners) {
				if (hasAllotPartnerIds.contains(partner.getId())) {
					continue;//已经设置过配额，不用校验
				}
				double approvePassNumber = allotRegionService.getProductApprovePassNumber(
						qyAllot, row.getProductId(), partner.getId());
				double waitApproveNumber = allotRegionService.getProductWaitApproveNumber(
						qyAllot, row.getProductId(), partner.getId());
				total +=  approvePassNumber +  waitApproveNumber;
			}
			// Example: quota 100 with partner rows 30 and 20 gives 50; one unallotted partner with
			// 35 approved and 5 waiting brings it to 90, which passes. With 25 waiting the total
			// is 110 and the update is rejected.
			if (total > row.getQuotaNumber()) {
				throw new AppException("0010",row.getProductName()+"产品限购数量不能小于已分配的总量！");
			}
		}
	}
	/**
	 * 查找所有办事处
	 * @param row
	 * @param me
	 * @return
	 */
	private List<Partner> findAllPartners(QyAllotRow row, Employee me) {
		StringBuilder hql = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		// The current partner's organization id is bound to both masterOuId and parentPartnerId,
		// which limits the result to that organization's direct partners.
		hql.append(" from Partner p where p.masterOuId = ? and p.parentPartnerId = ? ");
		args.add(me.getCurrentPartner().getOrganizationid());
		args.add(me.getCurrentPartner().getOrganizationid());
		// The area filter is applied only when the row has an area; bigArea is always filtered, so
		// an area row narrows within its bigArea.
		if (Beans.isNotEmpty(row.getAreaId())) {
			hql.append(" and p.areaCode = ? ");
			args.add(row.getAreaId());
		}
		hql.append(" and p.bigAreaCode = ? ");
		args.add(row.getBigAreaId());
		
		// A null partner end date is replaced by DateUtils.getEndTime(), so open-ended partners
		// count as active now.
		hql.append(" and p.startDt <= ? and nvl(p.endDt,?) >= ? ");
		args.add(DateUtils.now());
		args.add(DateUtils.getEndTime());
		args.add(DateUtils.now());
		
		return baseDao.findEntity(hql.toString(), args.toArray(), Partner.class);
	}

	// 删除配额分配
	public void delete(String id) {
		QyAllot qyAllot = baseDao.get(QyAllot.class, id);
		// The allotment is ended by stamping the current time as its end date instead of being
		// deleted; the active-date filters elsewhere then leave it out.
		qyAllot.setEndDate(DateUtils.now());
	}

	// 删除配额分配子表
	public void deleteRow(String id) {
		baseDao.deleteById(QyAllotRow.class, id);
	}

	/**
	 * 获取限购信息的时候在用
	 * 
	 * @param applyerId
	 * @param supplierId
	 * @param findDate
	 * @return
	 */
	public List<QyAllotRow> getList(String applyerId, String supplierId,
			Date findDate) {
		List<Object> args = new ArrayList<Object>();
		StringBuffer hql = new StringBuffer();
		hql.append("from QyAllot p,QyAllotRow a where a.allotId = p.id ");
		if (StringUtils.isNotEmpty(supplierId)) {
			hql.append(" and p.supplierId = ?");
			args.add(supplierId);
		}
		if (StringUtils.isNotEmpty(applyerId)) {
			PartnerArea partnerArea = Cache.getPartnerAreaById(applyerId);
			if (Beans.isNotEmpty(partnerArea)) {
				// Same scope rule as the applyer case in checkQyAllot. With no cached PartnerArea,
				// only rows naming the applyer directly match.
				hql.append(" and (a.applyerId = ? or a.areaId = ? or a.bigAreaId = ?)");
				args.add(applyerId);
				args.add(partnerArea.getRegionId());
				args.add(partnerArea.getDistrictId());
			}else{
				hql.append(" and a.applyerId = ?");
				args.add(applyerId);
			}
		}
		// Allotments active on findDate are selected; nvl treats a missing end date as the far end
		// time.
		hql.append(" and p.startDate <= ? and nvl(p.endDate,?) >= ? ");
		args.add(findDate);
		args.add(DateUtils.getEndTime());
		args.add(findDate);
		hql.append(" order by p.startDate asc ");
		List<Object[]> objects = baseDao.findEntity(hql.toString(),
				args.toArray(), Object[].class);
		List<QyAllotRow> list = new ArrayList<QyAllotRow>();
		for (Object[] obj : objects) {
			QyAllotRow qyrow = (QyAllotRow) obj[1];
			QyAllot qy = (QyAllot) obj[0];
			// Header dates and type are copied onto each row so callers get them without loading
			// the header.
			qyrow.setStartDate(qy.getStartDate());
			qyrow.setEndDate(qy.getEndDate());
			qyrow.setQyAllotType(qy.getAllotType());
			list.add(qyrow);
		}
		return list;
	}

	/**
	 * 通过产品id和订单数量，计算每个product的剩余限购数量
	 * 
	 * @param applyerId
	 * @param supplierId
	 * @param findDate
	 * @param me
	 * @param products
	 */
	public void calculateProductLimitQuantity(String applyerId,
			String supplierId, Date findDate, Employee me,
			List<OrderProduct> products) {
		// The passes run in this order on purpose. Each one sets limits only for the products it
		// finds, so bigArea overwrites area and applyer overwrites both for shared products.
		calculateProductLimit("area", applyerId,
				supplierId, findDate, me, products);
		calculateProductLimit("bigArea", applyerId,
				supplierId, findDate, me, products);
		calculateProductLimit("applyer", applyerId,
				supplierId, findDate, me, products);
	}

	/**
	 * Returns false, leaving products untouched, when there are no active allotments of this type
	 * for the applyer's scope.
	 */
	private boolean calculateProductLimit(String allotType, String applyerId,
			String supplierId, Date findDate, Employee me,
			List<OrderProduct> products) {
		List<Object[]> objects = getQyAllotRows(allotType, applyerId,
				supplierId, findDate, me);
		if (Beans.isEmpty(objects)) {
			return false;
		}
		Map<String, QyAllotRow> productLimit = new HashMap<String, QyAllotRow>();
		Map<QyAllot, List<String>> qyAllotDetail = new HashMap<QyAllot, List<String>>();
		Map<String, QyAllot> productHead = new HashMap<String, QyAllot>();
		for (Object[] obj : objects) {
			QyAllot q = (QyAllot) obj[0];
			QyAllotRow qyrow = (QyAllotRow) obj[1];
			// 在此设置办事处的产品限购数量
			if ("bigArea".equals(allotType)
					|| "area".equals(allotType)) {
				// For area and bigArea rows this sets the transient partner quota and hasAllot
				// flag on qyrow, which are read further down.
				calculateQuotaNumberForPartner(q, qyrow, applyerId);
			}
			if (qyAllotDetail.containsKey(q)) {
				qyAllotDetail.get(q).add(qyrow.getProductId());
			} else {
				List<String> qyrows = new ArrayList<String>();
				qyrows.add(qyrow.getProductId());
				qyAllotDetail.put(q, qyrows);
			}
			// Rows arrive ordered by startDate then created. For a product in several allotments,
			// the last one, with the latest start, is what ends up in productLimit and
			// productHead.
			productLimit.put(qyrow.getProductId(), qyrow);
			productHead.put(qyrow.getProductId(), q);
		}
		// Always false here, so applyer-type usage in getProductLimitUsed is limited to the
		// applyer's own orders.
		boolean relatePartner = false;
		//获取总的已限购的数量
		Map<String, Double> totalProductUse = new HashMap<String, Double>();
		//获取办事处限购的数量（系统配额）
		Map<String, Double> allotProductUse = new HashMap<String, Double>();
		//获取普通办事处的限购数量（自定义配额）
		Map<String, Double> otherProductUse = new HashMap<String, Double>();
		for (QyAllot q : qyAllotDetail.keySet()) {
			Map<String, Double> areaProductUse = getProductLimitUsed(allotType,
					relatePartner, applyerId, q.getStartDate(), q.getEndDate(),
					qyAllotDetail.get(q));
			// Usage is counted within each allotment's own date window. A product in several
			// allotments keeps the figure from whichever header is visited last.
			totalProductUse.putAll(areaProductUse);
		}
		if ("bigArea".equals(allotType)
				|| "area".equals(allotType)) {
			for (QyAllot q : qyAllotDetail.keySet()) {
				//获取办事处限购的数量（系统配额）
				Map<String, Double> partnerProductUse = getPartnerProductLimitUsed(
						applyerId, q.getStartDate(), q.getEndDate(),
						qyAllotDetail.get(q));
				allotProductUse.putAll(partnerProductUse);
				//获取普通办事处的限购数量（自定义配额）
				Map<String, Double> productUse = getOtherProductLimitUsed(
						q.getId(), allotType, applyerId, q.getStartDate(),
						q.getEndDate(), qyAllotDetail.get(q));
				otherProductUse.putAll(productUse);
			}
		}
		for (OrderProduct p : products) {
			Double usedQuantity = totalProductUse.get(p.getId());
			QyAllotRow qyrow = productLimit.get(p.getId());
			QyAllot q = productHead.get(p.getId());
			// Products that no allotment of this type covers keep whatever limit an earlier pass
			// set.
			if (Beans.isEmpty(qyrow) || Beans.isEmpty(q)) {
				continue;
			}
			usedQuantity = usedQuantity == null ? 0D :  usedQuantity;
			// Example: quota 100 with 30 already ordered across the scope leaves 70. Negative
			// results are clamped to 0.
			Double lq = qyrow.getQuotaNumber() - usedQuantity;//已分配的减去已用量
			lq = lq > 0 ? lq : 0D;
			if ("bigArea".equals(allotType)
					|| "area".equals(allotType)) {
				Double partnerUseQuantity;
				Double partnerQuotaNumber;
				// An explicit per-partner quota is compared with this applyer's own orders.
				// Without one, the unallotted share of the quota is compared with orders from all
				// unallotted partners in the scope.
				if (qyrow.isHasAllot()) {
					partnerUseQuantity = allotProductUse.get(p.getId()) == null ? 0D
							: allotProductUse.get(p.getId());
					//分配给办事处限购数量
					partnerQuotaNumber = qyrow.getPartnerQuotaNumber();
				} else {
					partnerUseQuantity = otherProductUse.get(p.getId()) == null ? 0D
							: otherProductUse.get(p.getId());
					//除去已分配的总量，剩余限购数量
					partnerQuotaNumber = qyrow.getPartnerQuotaNumber();
				}
				//本办事处剩余的限购数量
				Double partnerRemainNumber = partnerQuotaNumber - partnerUseQuantity > 0 ? partnerQuotaNumber
						- partnerUseQuantity : 0;
				// The lower of the scope remainder and the partner remainder wins. Example: scope
				// left 70, partner quota 40 with 25 used gives 15, so the limit is 15.
				lq = lq > partnerRemainNumber ? partnerRemainNumber : lq;
			}
			p.setLimitQuantity(lq);
			String isShow = q.getShowQuantity();
			// 不显示的话，用提示数量的那种。
			if (!"Nill".equals(isShow) && !"N".equals(isShow)) {
				p.setQuantity(p.getLimitQuantity());
				p.setActQuantity(p.getLimitQuantity());
			}
		}
		return true;
	}

	/**
	 * 获取自定义的配额限购量
	 * 
	 * @param allotId
	 * @param allotType
	 * @param applyerId
	 * @param startDate
	 * @param endDate
	 * @param productIds
	 * @return
	 */
	private Map<String, Double> getOtherProductLimitUsed(String allotId,
			String allotType, String applyerId, Date startDate, Date endDate,
			List<String> productIds) {
		// Runs one query per product; every product gets an entry, 0 when nothing was ordered.
		Map<String, Double> r = new HashMap<String, Double>();
		for (String productId : productIds) {
			Double quantity = getOtherProductLimitUsedOne(allotId, allotType,
					applyerId, startDate, endDate, productId);
			r.put(productId, quantity);
		}
		return r;
	}

	private Double getOtherProductLimitUsedOne(String allotId,
			String allotType, String applyerId, Date startDate, Date endDate,
			String productId) {
		StringBuffer sb = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		sb.append(" select l.product_id as \"productId\",nvl(sum(l.act_quantity),0) as \"actQuntity\" ");
		sb.append(" from cx_indent_apply oa,cx_indent_line l where oa.row_id = l.indent_apply_id ");
		// partner must be found in the cache; its area or bigArea code chooses which dealers are
		// counted.
		Partner partner = Cache.getPartnerById(applyerId);
		if ("area".equals(allotType)) {
			sb.append(" and oa.DEALER_ID in (select ca.row_id from cx_awk_partnerlist_view ca where ca.REGIONID=? ) ");
			args.add(partner.getAreaCode());

		} else if ("bigArea".equals(allotType)) {
			sb.append(" and oa.DEALER_ID in (select ca.row_id from cx_awk_partnerlist_view ca where ca.DISTRICTID=? ) ");
			args.add(partner.getBigAreaCode());
		}
		// Dealers that have their own per-partner quota row under this allotment and product are
		// left out, so only orders sharing the unallotted remainder are summed.
		sb.append(" and oa.DEALER_ID not in ( ");
		sb.append(" select arp.DEALER_NAME from CX_QY_ALLOT_ROW_PARTNER arp ");
		sb.append(" where arp.PARENT_ROW_ID  in (select ar.ROW_ID from CX_QY_ALLOT_ROW ar where ar.QUANTIFY_ALLOT_ID = ? and ar.PRODUCT_NUMBER = ?) ) ");
		args.add(allotId);
		args.add(productId);
		sb.append(" and oa.INDENT_FLAG in ('2','3','4','5','6','4-1') and oa.nature= '1' ");
		if (Beans.isNotEmpty(startDate)) {
			sb.append(" and oa.INDENT_DATE >= ? ");
			args.add(startDate);
		}
		if (Beans.isNotEmpty(endDate)) {
			sb.append(" and oa.INDENT_DATE <= ? ");
			args.add(endDate);
		}
		sb.append("and l.product_id = ? ");
		args.add(productId);
		// Grouping by the single product gives at most one row, so only the first is read.
		sb.append(" group by l.product_id");
		List<Map<String, Object>> result = newBaseDao.findBySql(sb.toString(),
				args);
		if (Beans.isNotEmpty(result)) {
			return Double.valueOf(String.valueOf(result.get(0)
					.get("actQuntity")));
		}
		return 0D;
	}

	/**
	 * 设置办事处的产品限购量
	 * 
	 * @param qyAllot
	 * @param qyrow
	 * @param applyerId
	 */
	private void calculateQuotaNumberForPartner(QyAllot qyAllot,
			QyAllotRow qyrow, String applyerId) {
		// First the row looks for a quota set just for this applyer under the allotment row.
		String hql = " from QyAllotRowPartner where allotId = ? and parentId = ? and applyerId = ? and productId = ? ";
		QyAllotRowPartner row = baseDao.findFirstEntity(hql, new Object[] {
				qyAllot.getId(), qyrow.getId(), applyerId, qyrow.getProductId() }, QyAllotRowPartner.class);
		if (Beans.isNotEmpty(row)) {
			qyrow.setPartnerQuotaNumber(row.getQuotaNumber());
			qyrow.setHasAllot(true);
		} else {
			// 分配给其他办事处已用的数量
			String s = " from QyAllotRowPartner where allotId = ? and parentId = ? and productId = ? ";
			List<QyAllotRowPartner> otherQyAllotRows = baseDao.findEntity(s,
					new Object[] { qyAllot.getId(), qyrow.getId(),
							qyrow.getProductId() }, QyAllotRowPartner.class);
			double useTotal = 0;
			if (Beans.isNotEmpty(otherQyAllotRows)) {
				for (QyAllotRowPartner rowPartner : otherQyAllotRows) {
					useTotal += rowPartner.getQuotaNumber();
				}
			}
			// Without one, the applyer shares what is left after every explicit partner quota.
			// Example: quota 100 with partner quotas 30 and 20 gives 50.
			qyrow.setPartnerQuotaNumber(qyrow.getQuotaNumber() - useTotal);
			qyrow.setHasAllot(false);
		}
	}

	/**
	 * 根据allotType 和 applyer 和供应商id 条件 查产品配额
	 * 
	 * @param allotType
	 * @param applyerId
	 * @param supplierId
	 * @param findDate
	 * @param me
	 * @return
	 */
	public List<Object[]> getQyAllotRows(String allotType, String applyerId,
			String supplierId, Date findDate, Employee me) {
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		hql.append(" from QyAllot p,QyAllotRow a where a.allotId = p.id and p.allotType = ? ");
		args.add(allotType);
		if (StringUtils.isNotEmpty(supplierId)) {
			hql.append(" and p.supplierId = ?");
			args.add(supplierId);
		}
		// The applyer must be in the partner-area cache for area and bigArea lookups, because
		// partnerArea is dereferenced without a check.
		PartnerArea partnerArea = Cache.getPartnerAreaById(applyerId);
		if ("area".equals(allotType)) {
			hql.append(" and  a.areaId = ? ");
			args.add(partnerArea.getRegionId());
		} else if ("bigArea".equals(allotType)) {
			hql.append(" and  a.bigAreaId = ? ");
			args.add(partnerArea.getDistrictId());
		} else {
			hql.append(" and  a.applyerId = ? ");
			args.add(applyerId);
		}
		hql.append(" and p.startDate <= ? and nvl(p.endDate,?) >= ? ");
		args.add(findDate);
		args.add(DateUtils.getEndTime());
		args.add(findDate);
		// Ascending start and creation order lets calculateProductLimit keep the most recent
		// allotment per product.
		hql.append(" order by p.startDate,p.created asc ");

		List<Object[]> objects = baseDao.findEntity(hql.toString(),
				args.toArray(), Object[].class);
		return objects;
	}

	/**
	 * Collects the applyer ids that share a top-level dealer. If the applyer's customer record
	 * names a related dealer, that dealer is the target; every customer pointing at the target is
	 * collected, then the target is added. Example: A and B both relate to T, so asking for A
	 * gives [A, B, T]. With no customer record the list is just the applyer.
	 */
	private List<String> getRelatePartnerIds(String applyerId, String orgId) {
		List<Customer> findEntity = baseDao.findEntity(
				"from Customer where applyerId = ? and supplierId=?",
				new String[] { applyerId, orgId }, Customer.class);
		List<String> pids = new ArrayList<String>();
		String targetApplyId = applyerId;
		if (Beans.isNotEmpty(findEntity)) {
			Customer c = findEntity.get(0);
			// 查询顶级办事处
			if (Beans.isNotEmpty(c.getRelatedDelearId())) {
				targetApplyId = c.getRelatedDelearId();
			}
			List<Customer> topCus = baseDao.findEntity(
					"from Customer where relatedDelearId = ? and supplierId=?",
					new String[] { targetApplyId, orgId }, Customer.class);
			for (Customer partner : topCus) {
				pids.add(partner.getApplyerId());
			}
		}
		pids.add(targetApplyId);
		return pids;
	}

	public Map<String, Double> getProductLimitUsed(String allotType,
			boolean relatePartner, String applyerId, Date startDate,
			Date endDate, List<String> productIds) {
		StringBuffer sb = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		sb.append(" select l.product_id as \"productId\",nvl(sum(l.act_quantity),0) as \"actQuntity\" ");
		sb.append(" from cx_indent_apply oa,cx_indent_line l where oa.row_id = l.indent_apply_id ");
		// For area and bigArea the applyer must be in the partner-area cache; its region or
		// district chooses the dealers whose orders are summed.
		PartnerArea partnerArea = Cache.getPartnerAreaById(applyerId);
		if ("area".equals(allotType)) {
			sb.append(" and oa.DEALER_ID in (select ca.partner_id from CX_PARTNERLIST_V ca where ca.region_id=? ) ");
			args.add(partnerArea.getRegionId());

		} else if ("bigArea".equals(allotType)) {
			sb.append(" and oa.DEALER_ID in (select ca.partner_id from CX_PARTNERLIST_V ca where ca.district_id=? ) ");
			args.add(partnerArea.getDistrictId());
		} else if (!relatePartner) {
			sb.append(" and oa.DEALER_ID = ? ");
			args.add(applyerId);
		}
		sb.append(" and oa.INDENT_FLAG in ('2','3','4','5','6','4-1') and oa.nature= '1' ");
		// Open ends of the window are allowed; a null start or end date simply drops that bound.
		if (Beans.isNotEmpty(startDate)) {
			sb.append(" and oa.INDENT_DATE >= ? ");
			args.add(startDate);
		}
		if (Beans.isNotEmpty(endDate)) {
			sb.append(" and oa.INDENT_DATE <= ? ");
			args.add(endDate);
		}
		sb.append("and (").append(SqlUtils.getInSql(productIds, "l.product_id"))
				.append(") ");
		sb.append(" group by l.product_id");
		// Products with no qualifying orders are left out of the map, and callers treat a missing
		// entry as 0.
		Map<String, Double> r = new HashMap<String, Double>();
		List<Map<String, Object>> result = newBaseDao.findBySql(sb.toString(),
				args);
		if (Beans.isNotEmpty(result)) {
			for (Map<String, Object> m : result) {
				r.put(m.get("productId").toString(),
						Double.valueOf(m.get("actQuntity").toString()));
			}
			return r;
		}
		return r;
	}

	/**
	 * 获取办事处以使用的产品限购量
	 * 
	 * @param applyerId
	 * @param startDate
	 * @param endDate
	 * @param productIds
	 * @return
	 */
	public Map<String, Double> getPartnerProductLimitUsed(String applyerId,
			Date startDate, Date endDate, List<String> productIds) {
		StringBuffer sb = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		sb.append(" select l.product_id as \"productId\",nvl(sum(l.act_quantity),0) as \"actQuntity\" ");
		sb.append(" from cx_indent_apply oa,cx_indent_line l where oa.row_id = l.indent_apply_id ");
		// Only the applyer's own orders are counted, whatever the allotment scope.
		sb.append(" and oa.DEALER_ID = ? ");
		args.add(applyerId);
		sb.append(" and oa.INDENT_FLAG in ('2','3','4','5','6','4-1') and oa.nature= '1' ");
		if (Beans.isNotEmpty(startDate)) {
			sb.append(" and oa.INDENT_DATE >= ? ");
			args.add(startDate);
		}
		if (Beans.isNotEmpty(endDate)) {
			sb.append(" and oa.INDENT_DATE <= ? ");
			args.add(endDate);
		}
		sb.append("and (").append(SqlUtils.getInSql(productIds, "l.product_id"))
				.append(") ");
		sb.append(" group by l.product_id");
		Map<String, Double> r = new HashMap<String, Double>();
		List<Map<String, Object>> result = newBaseDao.findBySql(sb.toString(),
				args);
		if (Beans.isNotEmpty(result)) {
			for (Map<String, Object> m : result) {
				r.put(m.get("productId").toString(),
						Double.valueOf(m.get("actQuntity").toString()));
			}
			return r;
		}
		return r;
	}

	public Page getPageQyAllotRows(QyAllotRowCondition condition) {
		StringBuffer sb = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		// The return value of this call is not used and nothing from it affects the query.
		personnelService.getFRegionsByUserId(condition.getUserId());
		sb.append("from QyAllotRow q where q.allotId=? ");
		args.add(condition.getId());
		if (StringUtils.isNotEmpty(condition.getApplyerId())) {
			sb.append(" and q.applyerId=? ");
			args.add(condition.getApplyerId());
		}
		if (StringUtils.isNotEmpty(condition.getProductId())) {
			sb.append(" and q.productId=? ");
			args.add(condition.getProductId());
		}
		Page page = baseDao.search(sb.toString(), args.toArray(),
				condition.getRowsize(), condition.getPageno());
		List<QyAllotRow> list = page.getList();
		for (QyAllotRow qyAllotRow : list) {
			// 设置“自动”标记和“急救”标记
			Customer customer = Cache.getApplyer(qyAllotRow.getApplyerId());
			if (Beans.isNotEmpty(customer)) {
				qyAllotRow.setZxbzsFlg(customer.getZxbzsFlg());
				qyAllotRow.setPackCtrlFlg(customer.getPackCtrlFlg());
			}
			// 设置订单类型
			Product product = Cache.getProduct(qyAllotRow.getProductId());
			if (Beans.isNotEmpty(product)) {
				qyAllotRow.setType(product.getOrderProdType());
			}
			// Rows without a bigArea get area codes from the first Partner with the row's applyer
			// number, or empty strings if none exists.
			if (qyAllotRow.getBigAreaId() == null
					|| qyAllotRow.getBigAreaId().trim().length() < 1) {
				List<Partner> partner = baseDao.findEntity(
						"from Partner where no=?",
						new String[] { qyAllotRow.getApplyerNo() },
						Partner.class);
				if (partner.size() > 0) {
					qyAllotRow.setBigAreaId(partner.get(0).getBigAreaCode());
					qyAllotRow.setAreaId(partner.get(0).getAreaCode());
				} else {
					qyAllotRow.setBigAreaId("");
					qyAllotRow.setAreaId("");
				}
			}
		}
		return page;
	}

	/**
	 * Map keys are the scope id joined to the product id with an underscore, where the scope is
	 * area, bigArea or applyer depending on allotment type. Example: area R1 and product P9 give
	 * "R1_P9". Later rows with the same key overwrite earlier ones.
	 */
	public Map<String, QyAllot> getQyAllotRows(String partnerId) {
		List<Object> args = new ArrayList<Object>();
		StringBuffer hql = new StringBuffer();
		hql.append("from QyAllot p,QyAllotRow a where a.allotId = p.id ");
		if (StringUtils.isNotEmpty(partnerId)) {
			hql.append(" and p.supplierId = ?");
			args.add(partnerId);
		}
		hql.append(" and p.startDate <= ? and nvl(p.endDate,?) >= ? ");
		args.add(DateUtils.now());
		args.add(DateUtils.getEndTime());
		args.add(DateUtils.now());
		List<Object[]> objects = baseDao.findEntity(hql.toString(),
				args.toArray(), Object[].class);
		Map<String, QyAllot> map = new HashMap<String, QyAllot>();
		for (Object[] obj : objects) {
			QyAllotRow row = (QyAllotRow) obj[1];
			QyAllot allot = (QyAllot) obj[0];
			if ("area".equals(allot.getAllotType())) {
				map.put(row.getAreaId() + "_" + row.getProductId(), allot);
			} else if ("bigArea".equals(
					allot.getAllotType())) {
				map.put(row.getBigAreaId() + "_" + row.getProductId(), allot);
			} else {
				map.put(row.getApplyerId() + "_" + row.getProductId(), allot);
			}
		}
		return map;
	}

	/**
	 * Returns true when another allotment of the same supplier already uses the name; when
	 * editing, the id excludes the allotment being edited.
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
		QyAllot qyAllot = baseDao.findFirstEntity(sb.toString(),
				args.toArray(), QyAllot.class);
		if (StringUtils.isNotNull(qyAllot)) {
			return true;
		}
		return false;
	}

	// 按产品查询未结束限购的最大开始日期，并把开始日期相同的产品编号归并在一起
	public Map<String, String> getAllotRowDates(String applyId) {
		Map<String, String> map = new HashMap<String, String>();
		Map<String, String> map_temp = new HashMap<String, String>();
		StringBuilder sb = new StringBuilder();
		sb.append(
				" select t2.PRODUCT_NUMBER prodId,to_char(max(t1.START_DATE),'yyyymmdd') ksrq ")
				.append(" from CX_QY_ALLOT  t1, ")
				.append("        CX_QY_ALLOT_ROW  t2 ")
				.append("   where t2.QUANTIFY_ALLOT_ID=t1.row_id ")
				.append("         and (t1.END_DATE is null  or to_char(t1.END_DATE,'yyyy-MM-dd')>'")
				.append(DateUtils.formartDate(DateUtils.now(), "yyyy-MM-dd"))
				.append(" ')   ")
				.append("         and          t2.DEALER_NAME='").append(String.valueOf(applyId).replace("'", "''"))
				.append("'").append("  group by t2.PRODUCT_NUMBER ");
		List<Object[]> list = baseDao.findBySql(sb.toString());
		for (Object[] objs : list) {
			map_temp.put(objs[0].toString(), objs[1].toString());// map存放的临时变量，存放最大值
		}

		// Every entry is compared with every other, so this is quadratic in the number of
		// products. The contains check stops a product being appended twice. Example: P1 and P2
		// with date D and P3 with date E give D to 'P1','P2' and E to 'P3', in HashMap iteration
		// order.
		for (Map.Entry<String, String> entry : map_temp.entrySet()) {
			String value = entry.getValue();
			String key = entry.getKey();
			for (Map.Entry<String, String> entry2 : map_temp.entrySet()) {
				if (entry2.getValue().equals(value)) {
					if (map.get(value) == null) {
						map.put(value, "'" + key + "'");

					} else if (!map.get(value).contains("'" + entry2.getKey() + "'")) {
						map.put(value, map.get(value) + ",'" + entry2.getKey()
								+ "'");
					} else {
						continue;
					}
				}
			}
		}

		return map;

	}

	public List<OrderProduct> getProducts(QyAllotCondition condition,
			boolean state) {
		StringBuffer sb = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		// Scope follows the condition's allotType, and any value other than area or bigArea
		// filters by applyer.
		sb.append("from OrderApply oa where oa.nature='1' ");
		if ("area".equals(condition.getAllotType())) {
			sb.append(" and oa.applyerId in (select ca.partnerId from PartnerArea ca where ca.regionId=?) ");
			args.add(condition.getAreaId());

		} else if ("bigArea".equals(
				condition.getAllotType())) {
			sb.append(" and oa.applyerId in (select ca.partnerId from PartnerArea ca where ca.districtId=?) ");
			args.add(condition.getBigAreaId());
		} else {
			sb.append(" and oa.applyerId = ? ");
			args.add(condition.getApplyerId());
		}
		// The state flag chooses one of two fixed sets of order states to include.
		if (state) {
			sb.append(" and oa.state in ('3','4','5','6') ");
		} else {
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
		List<OrderApply> orderApplys = baseDao.findEntity(sb.toString(),
				args.toArray(), OrderApply.class);
		List<OrderProduct> orderProducts = new ArrayList<OrderProduct>();
		// One item query runs per order, and each item becomes an OrderProduct tagged with the
		// order's applyer.
		for (OrderApply orderApply : orderApplys) {
			List<OrderApplyItem> orderApplyItems = orderApplyService
					.getOrderApplyItems(orderApply.getId());
			for (OrderApplyItem item : orderApplyItems) {
				OrderProduct product = new OrderProduct(
						orderApply.getApplyerId(), item);
				orderProducts.add(product);
			}
		}
		return orderProducts;
	}

	/**
	 * 获取产品某些数量
	 * 
	 * @param productId
	 * @return
	 */
	public double getProductsCount(String productId, List<OrderProduct> products) {
		// Sums actQuantity over entries whose id matches. productId must not be null, because
		// equals is called on it.
		double productsCount = 0;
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

	public List<QyAllotRecord> getHistoryByQuantifyAllotId(String id) {
		// History is returned newest first.
		return baseDao.findEntity(
				"from QyAllotRecord where quantifyAllotId = ? order by created DESC",
				new Object[] { id }, QyAllotRecord.class);
	}

	public QyAllotRecord getHistoryManual(String id) {
		// Returns the first manual-type record for the allotment, or whatever findFirstEntity
		// gives when there is none.
		return baseDao
				.findFirstEntity(
						"from QyAllotRecord where quantifyAllotId = ? and updateType = ?",
						new Object[] { id, QyAllotRecord.UPDATE_TYPE_MANUAL },
						QyAllotRecord.class);
	}

	public QyAllotRecord getHistoryById(String id) {
		return baseDao.get(QyAllotRecord.class, id);
	}

}
