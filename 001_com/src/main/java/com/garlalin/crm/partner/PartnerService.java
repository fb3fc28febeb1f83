/*
 * Reads and writes partner data through BaseDao using HQL. It also sends approved or edited
 * application records to an outside system through PartnerSiebelService. Most list queries build
 * their text the same way: a fixed base clause, then an "and ... ?" clause and a matching value
 * appended to args for each non-empty PartnerCondition field, then a page of Constant.DEFAULT_ROWS
 * rows from baseDao.search. A PartnerRecord owns address and contact rows linked by partnerId, and
 * add, update and del keep those child rows in step with the parent. The duplicate checks return
 * true when a clashing row exists.
 */
package com.garlalin.crm.partner;

import com.garlalin.crm.common.TCBJEnum;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.PartnerAddressRecord;
import com.garlalin.crm.entity.PartnerContactRecord;
import com.garlalin.crm.entity.PartnerRecord;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.siebel.service.PartnerSiebelService;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.EmployeePartner;
import com.garlalin.crm.view.Partner;
import com.garlalin.crm.view.PartnerAddress;
import com.garlalin.crm.view.PartnerContact;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;
import com.garlalin.util.StringUtils;
import com.garlalin.util.UUIDUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @see 合作伙伴服务
 *
 */
@Service("partnerService")
public class PartnerService {

	/**
	 * Every query, load, save, update and delete in this class goes through this DAO.
	 */
	@Autowired
	private BaseDao baseDao;
	/**
	 * Supplies the preformatted region list that findPartners and getSketchCount splice into their
	 * HQL.
	 */
	@Autowired
	private PersonnelService personnelService;

	@PostConstruct
	public void init() {
	}

	/**
	 * @see 查找员工与合作伙伴关联信息
	 * @param employeeId
	 * @return
	 *
	 */
	public List<EmployeePartner> findEmployeePartners(String employeeId) {
		// Only links whose type is 'Partner' are returned for the given person.
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		hql.append("from EmployeePartner where personId=? and type='Partner'");
		args.add(employeeId);
		return baseDao.findEntity(hql.toString(), args.toArray(),
				EmployeePartner.class);
	}

	/**
	 * @see 根据条件查找合作伙伴信息(客户的变形)
	 * @param con
	 * @param pageno
	 * @return
	 *
	 */
	@SuppressWarnings("unchecked")
	public Page findPartners(PartnerCondition con, int pageno) {
		// Joins Partner to Customer and restricts rows to customers whose big area or area is in
		// the caller's regions and whose supplierId equals con.getPartnerId(). Each optional
		// filter adds one clause and one argument in the same order, so the ? positions and args
		// stay aligned.
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		// 当前人负责的省市区域
		String regions = personnelService.getFRegionsByUserId(con
				.getEmployeeId());
		// The region string is inserted twice, unchanged, with no placeholder. It must already be
		// a comma-separated list that is valid inside an HQL IN clause, and it adds nothing to
		// args.
		hql.append("from Partner p,Customer c where ");
		hql.append(" (c.bigAreaCode in ( ");
		hql.append(regions);
		hql.append(") or c.areaCode in ( ");
		hql.append(regions);
		hql.append(" ))");
		// p.id = c.applyerId ties each partner to the customer it applied for. This ? is the first
		// placeholder, which is why args starts with the partner id.
		hql.append(" and p.id = c.applyerId and c.supplierId  = ? ");
		args.add(con.getPartnerId());
		if (StringUtils.isNotEmpty(con.getName())) {
			hql.append(" and p.name like ?");
			// The name is trimmed and wrapped in % for a substring match, so " abc " becomes
			// "%abc%".
			args.add("%" + con.getName().trim() + "%");
		}
		if (con.getCreateDtS() != null) {
			// Both date bounds are inclusive, and either one may be null to leave that side open.
			hql.append(" and p.createDt >= ?");
			args.add(con.getCreateDtS());
		}
		if (con.getCreateDtE() != null) {
			hql.append(" and p.createDt <= ?");
			args.add(con.getCreateDtE());
		}
		if (StringUtils.isNotEmpty(con.getNo())) {
			hql.append(" and p.no like ?");
			args.add("%" + con.getNo().trim() + "%");
		}
		// 渠道类型
		if (StringUtils.isNotEmpty(con.getSaleChannelTypeCode())) {
			hql.append(" and p.saleChannelTypeCode = ?");
			args.add(con.getSaleChannelTypeCode());
		}
		// 大区
		if (StringUtils.isNotEmpty(con.getBigAreaCode())) {
			hql.append(" and c.bigAreaCode = ?");
			args.add(con.getBigAreaCode());
		}
		// 区域
		if (StringUtils.isNotEmpty(con.getAreaCode())) {
			hql.append(" and c.areaCode = ?");
			args.add(con.getAreaCode());
		}
		// 省份
		if (StringUtils.isNotEmpty(con.getProvinceCode())) {
			hql.append(" and p.provinceCode = ?");
			args.add(con.getProvinceCode());
		}
		// 城市
		if (StringUtils.isNotEmpty(con.getCityCode())) {
			hql.append(" and p.cityCode = ?");
			args.add(con.getCityCode());
		}
		// 区域经理
		if (StringUtils.isNotEmpty(con.getAreaManagerId())) {
			hql.append(" and c.areaManagerId = ?");
			args.add(con.getAreaManagerId());
		}
		// 大区经理
		if (StringUtils.isNotEmpty(con.getBigAreaManagerId())) {
			hql.append(" and c.bigAreaManagerId = ?");
			args.add(con.getBigAreaManagerId());
		}
		// 城市经理
		if (StringUtils.isNotEmpty(con.getCityManagerId())) {
			hql.append(" and c.cityManagerId = ?");
			args.add(con.getCityManagerId());
		}
		// 市场经理
		if (StringUtils.isNotEmpty(con.getMarketManagerId())) {
			hql.append(" and c.marketManagerId = ?");
			args.add(con.getMarketManagerId());
		}

		// Newest partners come first.
		hql.append(" order by p.createDt desc");
		Page page = baseDao.search(hql.toString(), args.toArray(),
				Constant.DEFAULT_ROWS, pageno);
		List<Partner> list = new ArrayList<Partner>();
		// Because the from clause names two entities, each row is an Object[] of {Partner,
		// Customer}. The loop keeps element 0, so the page list holds only Partner objects. A
		// partner that matches several customers appears once per matching customer.
		List<Object[]> rows = (List<Object[]>) page.getList();
		for (Object[] objects : rows) {
			list.add((Partner) objects[0]);
		}
		page.setList(list);
		return page;
	}

	/**
	 * @see 根据条件查询合作伙伴线索轨迹记录
	 * @param siebelId
	 * @param pageno
	 * @return
	 *
	 */
	public Page findPartnerRecords(String siebelId, int pageno) {
		// Loads the track records that share the given siebelId, newest first.
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		hql.append("from PartnerRecord where siebelId=?");
		args.add(siebelId);
		hql.append(" order by createDt desc ");
		return baseDao.search(hql.toString(), args.toArray(),
				Constant.DEFAULT_ROWS, pageno);
	}

	/**
	 * @see 根据条件查询合作伙伴申请单
	 * @param con
	 * @param pageno
	 * @return
	 *
	 */
	public Page findPartnerApplys(PartnerCondition con, int pageno) {
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		// Leaves out applyType '2' and keeps only applications under the given parent partner. The
		// creator filter below applies only when an employee id is set.
		hql.append("from PartnerRecord where applyType <> '2' and parentPartnerId=?");
		args.add(con.getPartnerId());
		if (StringUtils.isNotEmpty(con.getEmployeeId())) {
			hql.append(" and creatorId = ?");
			args.add(con.getEmployeeId());
		}
		if (StringUtils.isNotEmpty(con.getName())) {
			hql.append(" and name like ?");
			args.add("%" + con.getName().trim() + "%");
		}
		if (StringUtils.isNotEmpty(con.getNo())) {
			hql.append(" and no like ?");
			args.add("%" + con.getNo().trim() + "%");
		}
		if (con.getCreateDtS() != null) {
			hql.append(" and createDt >= ?");
			args.add(con.getCreateDtS());
		}
		if (con.getCreateDtE() != null) {
			hql.append(" and createDt <= ?");
			args.add(con.getCreateDtE());
		}
		if (StringUtils.isNotEmpty(con.getApplyState())) {
			hql.append(" and applyState = ?");
			args.add(con.getApplyState());
		}
		// 区域
		if (StringUtils.isNotEmpty(con.getAreaCode())) {
			hql.append(" and areaCode = ?");
			args.add(con.getAreaCode());
		}
		// 大区
		if (StringUtils.isNotEmpty(con.getBigAreaCode())) {
			hql.append(" and bigAreaCode = ?");
			args.add(con.getBigAreaCode());
		}
		// 渠道类型
		if (StringUtils.isNotEmpty(con.getSaleChannelTypeCode())) {
			hql.append(" and saleChannelTypeCode = ?");
			args.add(con.getSaleChannelTypeCode());
		}
		// 省份
		if (StringUtils.isNotEmpty(con.getProvinceCode())) {
			hql.append(" and provinceCode = ?");
			args.add(con.getProvinceCode());
		}
		// 城市
		if (StringUtils.isNotEmpty(con.getCityCode())) {
			hql.append(" and cityCode = ?");
			args.add(con.getCityCode());
		}
		// 区域经理
		if (StringUtils.isNotEmpty(con.getAreaManagerId())) {
			hql.append(" and areaManagerId = ?");
			args.add(con.getAreaManagerId());
		}
		// 大区经理
		if (StringUtils.isNotEmpty(con.getBigAreaManagerId())) {
			hql.append(" and bigAreaManagerId = ?");
			args.add(con.getBigAreaManagerId());
		}
		// 城市经理
		if (StringUtils.isNotEmpty(con.getCityManagerId())) {
			hql.append(" and cityManagerId = ?");
			args.add(con.getCityManagerId());
		}
		// 市场经理
		if (StringUtils.isNotEmpty(con.getMarketManagerId())) {
			hql.append(" and marketManagerId = ?");
			args.add(con.getMarketManagerId());
		}
		// Sorted by last update, newest first, then by applyState ascending.
		hql.append(" order by lastUpdateDt desc,applyState ");
		return baseDao.search(hql.toString(), args.toArray(),
				Constant.DEFAULT_ROWS, pageno);
	}

	/**
	 * Works in two phases. The first query collects the ids of PartnerRecords in regions assigned
	 * to the employee through ContactRegion. The second query pages the full records by those ids.
	 */
	public Page findPartnerApplyCompanys(PartnerCondition con, int pageno) {
		StringBuffer hqlIds = new StringBuffer();
		List<Object> args = new ArrayList<Object>();

		// The user may match on either the big area or the area, so employeeId is bound to both
		// placeholders.
		hqlIds
				.append("select p.id from PartnerRecord p ,ContactRegion c ,Region r where ((p.bigAreaCode = c.regionId and c.userId = ?) or (p.areaCode = c.regionId and c.userId = ?)) and p.applyType <> '2' ");
		args.add(con.getEmployeeId());
		args.add(con.getEmployeeId());

		hqlIds.append(" and c.regionId = r.id ");
		// Keeps only region assignments active now: startDate <= now, and endDate (or
		// DateUtils.getEndTime() when endDate is null, via nvl) >= now. The three arguments must
		// be added in the order now, end time, now.
		hqlIds.append(" and c.startDate <= ? and nvl(c.endDate,?) >= ? ");
		args.add(DateUtils.now());
		args.add(DateUtils.getEndTime());
		args.add(DateUtils.now());

		if (StringUtils.isNotEmpty(con.getName())) {
			hqlIds.append(" and p.name like ?");
			args.add("%" + con.getName().trim() + "%");
		}
		if (StringUtils.isNotEmpty(con.getNo())) {
			hqlIds.append(" and p.no like ?");
			args.add("%" + con.getNo().trim() + "%");
		}
		if (con.getCreateDtS() != null) {
			hqlIds.append(" and p.createDt >= ?");
			args.add(con.getCreateDtS());
		}
		if (con.getCreateDtE() != null) {
			hqlIds.append(" and p.createDt <= ?");
			args.add(con.getCreateDtE());
		}
		if (StringUtils.isNotEmpty(con.getApplyState())) {
			hqlIds.append(" and p.applyState = ?");
			args.add(con.getApplyState());
		}
		// 区域
		if (StringUtils.isNotEmpty(con.getAreaCode())) {
			hqlIds.append(" and p.areaCode = ?");
			args.add(con.getAreaCode());
		}
		// 大区
		if (StringUtils.isNotEmpty(con.getBigAreaCode())) {
			hqlIds.append(" and p.bigAreaCode = ?");
			args.add(con.getBigAreaCode());
		}
		// 渠道类型
		if (StringUtils.isNotEmpty(con.getSaleChannelTypeCode())) {
			hqlIds.append(" and p.saleChannelTypeCode = ?");
			args.add(con.getSaleChannelTypeCode());
		}
		// 省份
		if (StringUtils.isNotEmpty(con.getProvinceCode())) {
			hqlIds.append(" and p.provinceCode = ?");
			args.add(con.getProvinceCode());
		}
		// 城市
		if (StringUtils.isNotEmpty(con.getCityCode())) {
			hqlIds.append(" and p.cityCode = ?");
			args.add(con.getCityCode());
		}
		// 区域经理
		if (StringUtils.isNotEmpty(con.getAreaManagerId())) {
			hqlIds.append(" and p.areaManagerId = ?");
			args.add(con.getAreaManagerId());
		}
		// 大区经理
		if (StringUtils.isNotEmpty(con.getBigAreaManagerId())) {
			hqlIds.append(" and p.bigAreaManagerId = ?");
			args.add(con.getBigAreaManagerId());
		}
		// 城市经理
		if (StringUtils.isNotEmpty(con.getCityManagerId())) {
			hqlIds.append(" and p.cityManagerId = ?");
			args.add(con.getCityManagerId());
		}
		// 市场经理
		if (StringUtils.isNotEmpty(con.getMarketManagerId())) {
			hqlIds.append(" and p.marketManagerId = ?");
			args.add(con.getMarketManagerId());
		}
		hqlIds.append(" order by p.lastUpdateDt desc,p.applyState ");
		// The join yields one row per matching ContactRegion, so the same id can appear more than
		// once.
		List<Object> idlist = baseDao.findEntity(hqlIds.toString(), args
				.toArray(), Object.class);

		// The LinkedHashSet drops repeated ids but keeps first-seen order.
		Set<String> set = new LinkedHashSet<String>();
		Iterator<Object> iter = idlist.iterator();
		while (iter.hasNext()) {
			Object element = iter.next();
			set.add((String) element);
		}

		if (set.size() > 0) {
			// Builds one ? per id. With 3 ids, pf grows to " ?,?,?," and the substring removes the
			// trailing comma, giving " ?,?,?".
			String pf = " ";
			for (String s : set) {
				pf += "?,";
			}
			pf = pf.substring(0, pf.length() - 1);
			// The ORDER BY is repeated because an IN list does not preserve the order of the first
			// query. Paging happens only here, on distinct records.
			String hql = " from PartnerRecord p where p.id in ( " + pf + ")"
					+ " order by p.lastUpdateDt desc,p.applyState ";

			Page page = baseDao.search(hql, set.toArray(),
					Constant.DEFAULT_ROWS, pageno);
			return page;
		} else {
			// When no ids match, an empty Page is returned instead of running a query with an
			// empty IN list.
			return new Page(new ArrayList<Object>(), 1, Constant.DEFAULT_ROWS,
					0);
		}
	}

	/**
	 * @see 根据条件查询合作伙伴申请审核单
	 * @param con
	 * @param pageno
	 * @return
	 *
	 */
	public Page findPartnerAudits(PartnerCondition con, int pageno) {
		// Uses the same two-phase id lookup as findPartnerApplyCompanys. It adds auditType
		// handling: "dealing" limits rows to the audit state, and "dealed" limits them to pass or
		// notpass.
		StringBuffer hqlIds = new StringBuffer();
		List<Object> args = new ArrayList<Object>();

		hqlIds
				.append("select p.id from PartnerRecord p ,ContactRegion c ,Region r where ((p.bigAreaCode = c.regionId and c.userId = ?) or (p.areaCode = c.regionId and c.userId = ?)) and p.applyType <> '2' ");
		args.add(con.getEmployeeId());
		args.add(con.getEmployeeId());

		hqlIds.append(" and c.regionId = r.id ");
		hqlIds.append(" and c.startDate <= ? and nvl(c.endDate,?) >= ? ");
		args.add(DateUtils.now());
		args.add(DateUtils.getEndTime());
		args.add(DateUtils.now());

		if (StringUtils.isNotEmpty(con.getName())) {
			hqlIds.append(" and p.name like ?");
			args.add("%" + con.getName().trim() + "%");
		}
		if (StringUtils.isNotEmpty(con.getNo())) {
			hqlIds.append(" and p.no like ?");
			args.add("%" + con.getNo().trim() + "%");
		}
		if (con.getCreateDtS() != null) {
			hqlIds.append(" and p.createDt >= ?");
			args.add(con.getCreateDtS());
		}
		if (con.getCreateDtE() != null) {
			hqlIds.append(" and p.createDt <= ?");
			args.add(con.getCreateDtE());
		}
		if (StringUtils.isNotEmpty(con.getApplyState())) {
			hqlIds.append(" and p.applyState = ?");
			args.add(con.getApplyState());
		}
		// This clause is added on top of any explicit applyState filter. If con.getApplyState()
		// names a different state, no rows match.
		if ("dealing".equals(con.getAuditType())) {
			hqlIds.append(" and p.applyState = ?");
			args.add(TCBJEnum.ApplyState.audit.getValue());
		}
		// 区域
		if (StringUtils.isNotEmpty(con.getAreaCode())) {
			hqlIds.append(" and p.areaCode = ?");
			args.add(con.getAreaCode());
		}
		// 大区
		if (StringUtils.isNotEmpty(con.getBigAreaCode())) {
			hqlIds.append(" and p.bigAreaCode = ?");
			args.add(con.getBigAreaCode());
		}
		// 渠道类型
		if (StringUtils.isNotEmpty(con.getSaleChannelTypeCode())) {
			hqlIds.append(" and p.saleChannelTypeCode = ?");
			args.add(con.getSaleChannelTypeCode());
		}
		// 省份
		if (StringUtils.isNotEmpty(con.getProvinceCode())) {
			hqlIds.append(" and p.provinceCode = ?");
			args.add(con.getProvinceCode());
		}
		// 城市
		if (StringUtils.isNotEmpty(con.getCityCode())) {
			hqlIds.append(" and p.cityCode = ?");
			args.add(con.getCityCode());
		}
		// 区域经理
		if (StringUtils.isNotEmpty(con.getAreaManagerId())) {
			hqlIds.append(" and p.areaManagerId = ?");
			args.add(con.getAreaManagerId());
		}
		// 大区经理
		if (StringUtils.isNotEmpty(con.getBigAreaManagerId())) {
			hqlIds.append(" and p.bigAreaManagerId = ?");
			args.add(con.getBigAreaManagerId());
		}
		// 城市经理
		if (StringUtils.isNotEmpty(con.getCityManagerId())) {
			hqlIds.append(" and p.cityManagerId = ?");
			args.add(con.getCityManagerId());
		}
		// 市场经理
		if (StringUtils.isNotEmpty(con.getMarketManagerId())) {
			hqlIds.append(" and p.marketManagerId = ?");
			args.add(con.getMarketManagerId());
		}
		// Both states are added to args right after the manager filters, matching where the clause
		// sits in the text. Any auditType other than "dealing" or "dealed" adds nothing.
		if ("dealed".equals(con.getAuditType())) {
			hqlIds.append(" and (p.applyState = ? or p.applyState=?)");
			args.add(TCBJEnum.ApplyState.pass.getValue());
			args.add(TCBJEnum.ApplyState.notpass.getValue());
		}
		hqlIds.append(" order by p.lastUpdateDt desc,p.applyState ");
		List<Object> idlist = baseDao.findEntity(hqlIds.toString(), args
				.toArray(), Object.class);

		// Removes repeated ids and builds the IN list exactly as findPartnerApplyCompanys does.
		Set<String> set = new LinkedHashSet<String>();
		Iterator<Object> iter = idlist.iterator();
		while (iter.hasNext()) {
			Object element = iter.next();
			set.add((String) element);
		}

		if (set.size() > 0) {
			String pf = " ";
			for (String s : set) {
				pf += "?,";
			}
			pf = pf.substring(0, pf.length() - 1);
			String hql = " from PartnerRecord p where p.id in ( " + pf + ")"
					+ " order by p.lastUpdateDt desc,p.applyState ";

			Page page = baseDao.search(hql, set.toArray(),
					Constant.DEFAULT_ROWS, pageno);
			return page;
		} else {
			return new Page(new ArrayList<Object>(), 1, Constant.DEFAULT_ROWS,
					0);
		}
	}

	/**
	 * @see 根据合作伙伴申请单ID查找申请单地址
	 * @param id
	 * @return
	 *
	 */
	private List<PartnerAddressRecord> getAddresses(String id) {
		// The partnerId of an address row holds the id of its PartnerRecord.
		String hql = "from PartnerAddressRecord where partnerId=?";
		Object[] args = { id };
		return baseDao.findEntity(hql, args, PartnerAddressRecord.class);
	}

	/**
	 * @see 根据合作伙伴申请单ID查找申请单联系人信息
	 * @param id
	 * @return
	 *
	 */
	private List<PartnerContactRecord> getContacts(String id) {
		// Contact rows are linked to their PartnerRecord by id in the same way.
		String hql = "from PartnerContactRecord where partnerId=?";
		Object[] args = { id };
		return baseDao.findEntity(hql, args, PartnerContactRecord.class);
	}

	/**
	 * @see 根据合作伙伴申请单ID查询申请单信息
	 * @param id
	 * @return
	 *
	 */
	public PartnerRecord getPartnerRecord(String id) {
		// Loads the record, then attaches its addresses and contacts from two separate queries.
		// audit relies on this fully populated record.
		PartnerRecord apply = (PartnerRecord) baseDao.get(PartnerRecord.class,
				id);
		apply.setAddresses(getAddresses(id));
		apply.setContacts(getContacts(id));
		return apply;
	}

	/**
	 * @see 新增合作伙伴申请单
	 * @param partner
	 *
	 */
	public void add(PartnerRecord partner) {
		// A new id is set before the save so the child rows below can take it as their partnerId.
		partner.setId(UUIDUtils.getId());
		baseDao.save(partner);
		for (PartnerAddressRecord address : partner.getAddresses()) {
			// Each child gets a fresh id and is pointed at the parent.
			address.setId(UUIDUtils.getId());
			address.setPartnerId(partner.getId());
		}
		for (PartnerContactRecord contact : partner.getContacts()) {
			contact.setId(UUIDUtils.getId());
			contact.setPartnerId(partner.getId());
		}
		// Children are saved after the parent row exists.
		baseDao.save(partner.getAddresses());
		baseDao.save(partner.getContacts());
	}

	/**
	 * @see 更新合作伙伴申请单
	 * @param partner
	 *
	 */
	public void update(PartnerRecord partner) {
		// Replaces the children instead of merging them. All stored addresses and contacts for
		// this id are deleted, then the given ones are reinserted with new ids, so passing empty
		// lists leaves the record with no children.
		Object[] args = { partner.getId() };
		baseDao.update(partner);
		baseDao.executeHQL("delete PartnerAddressRecord where partnerId=?",
				args);
		baseDao
				.executeHQL("delete PartnerContactRecord where partnerId=?",
						args);
		for (PartnerAddressRecord address : partner.getAddresses()) {
			address.setId(UUIDUtils.getId());
			address.setPartnerId(partner.getId());
		}
		for (PartnerContactRecord contact : partner.getContacts()) {
			contact.setId(UUIDUtils.getId());
			contact.setPartnerId(partner.getId());
		}
		baseDao.save(partner.getAddresses());
		baseDao.save(partner.getContacts());
	}

	/**
	 * @see 更新合作伙伴审核单状态
	 * @param id
	 * @param applyState
	 * @param me
	 * @param opinion
	 * @return
	 *
	 */
	public String audit(String id, String applyState, Employee me,
			String opinion) {
		String siebelId = null;
		// For state "2", the full record is loaded, and masterOuId is set to the auditor's current
		// partner organization id. The record is sent with mode 0, and the returned siebelId is
		// stored with the state, opinion, auditor and audit time. Any other state writes only
		// those four audit fields.
		if (applyState.equals("2")) {// 审核通过
			PartnerSiebelService ss = new PartnerSiebelService();
			PartnerRecord partnerRecord = this.getPartnerRecord(id);
			partnerRecord.setMasterOuId(me.getCurrentPartner().getOrganizationid());
			siebelId = ss.addOrUpdatePartnerToSiebel(partnerRecord, 0);
			String hql = "update PartnerRecord set applyState=?,opinion=?,auditorId=?,auditDt=?,siebelId=? where id=?";
			Object[] args = { applyState, opinion, me.getId(),
					DateUtils.now(), siebelId, id };
			baseDao.executeHQL(hql, args);
		} else {
			String hql = "update PartnerRecord set applyState=?,opinion=?,auditorId=?,auditDt=? where id=?";
			Object[] args = { applyState, opinion, me.getId(),
					DateUtils.now(), id };
			baseDao.executeHQL(hql, args);
		}
		// Returns null unless applyState is "2".
		return siebelId;
	}

	/**
	 * @see 新增合作伙伴到SIEBEL
	 * @param partnerRecord
	 * @return
	 *
	 */
	public String addSiebel(PartnerRecord partnerRecord) {
		// Sends the record with mode 0, as audit does. updatePartner uses mode 1.
		PartnerSiebelService ss = new PartnerSiebelService();
		return ss.addOrUpdatePartnerToSiebel(partnerRecord, 0);
	}

	/**
	 * @see 更新分销商
	 * @param partner
	 *
	 */
	public void updateMyPartner(PartnerRecord partner) {
		PartnerSiebelService ss = new PartnerSiebelService();
		// Delegates to PartnerSiebelService only and writes nothing locally.
		ss.updatePartPartnerToSiebel(partner);
	}

	/**
	 * @see 复制合作伙伴信息到申请单，并同步到SIEBEL
	 * @param partner
	 *
	 */
	public void updatePartner(PartnerRecord partner) {
		// add replaces the id with a new UUID, so the current id is copied into siebelId first.
		// The new application record then keeps its link to the original partner.
		partner.setSiebelId(partner.getId());
		this.add(partner);
		PartnerSiebelService ss = new PartnerSiebelService();
		// Sends the record with mode 1 after the local copy is saved.
		ss.addOrUpdatePartnerToSiebel(partner, 1);
	}

	/**
	 * @see 根据上级合作伙伴ID和当前人负责区域查询状态为0和1的申请单数量
	 * @param userId
	 * @param suplierId
	 * @return
	 *
	 */
	@SuppressWarnings("unchecked")
	public int[] getSketchCount(String userId, String suplierId) {
		// 当前人负责的省市区域
		String regions = personnelService.getFRegionsByUserId(userId);
		// Returns {count in state '0', count in state '1'} for applications under the supplier
		// within the user's regions. For example, 3 drafts and 5 pending gives {3, 5}. Both counts
		// come from the size of fully loaded entity lists.
		String hqlFirst = "from PartnerRecord where parentPartnerId=? and applyState='0'";
		Object[] argsFirst = { suplierId };
		// The region list is spliced in as in findPartners. The only bound argument is suplierId.
		hqlFirst += " and (areaCode in(" + regions + ") or bigAreaCode in ("
				+ regions + "))";
		List<PartnerRecord> listFirst = baseDao.findEntity(hqlFirst, argsFirst,
				PartnerRecord.class);
		String hqlSecond = "from PartnerRecord where parentPartnerId=? and applyState='1'";
		Object[] argsSecond = { suplierId };
		hqlSecond += " and (areaCode in(" + regions + ") or bigAreaCode in ("
				+ regions + "))";
		List<PartnerRecord> listSecond = baseDao.findEntity(hqlSecond,
				argsSecond, PartnerRecord.class);
		int[] counts = { listFirst.size(), listSecond.size() };
		return counts;
	}

	/**
	 * @see 根据ID查询合作伙伴联系人信息
	 * @param id
	 * @return
	 *
	 */
	public PartnerContact getPartnerContact(String id) {
		// Looks up a single contact by id.
		return (PartnerContact) baseDao.findFirstEntity(
				"from PartnerContact where id = ?", new Object[] { id },
				PartnerContact.class);
	}

	/**
	 * @see 查询合作伙伴联系人
	 * @param partnerId
	 * @return
	 *
	 */
	public List<PartnerContact> getPartnerContacts(String partnerId) {
		// Only rows flagged isContact = 'Y' are returned.
		return baseDao.findEntity(
				" from PartnerContact where partnerId=? and isContact='Y' ",
				new Object[] { partnerId }, PartnerContact.class);
	}

	/**
	 * @see 查询合作伙伴完整信息
	 * @param id
	 * @return
	 *
	 */
	public Partner getPartner(String id) {
		// Attaches only contacts flagged 'Y', but every address for the partner.
		Partner partner = (Partner) baseDao.get(Partner.class, id);
		String hql = "from PartnerContact where partnerId=? and isContact='Y'";
		String hql1 = "from PartnerAddress where partnerId=?";
		Object[] args = { id };
		partner.setContacts(baseDao.findEntity(hql, args, PartnerContact.class));
		partner.setAddresses(baseDao
				.findEntity(hql1, args, PartnerAddress.class));
		return partner;
	}

	/**
	 * @see 查询合作伙伴基本信息
	 * @param id
	 * @return
	 *
	 */
	public Partner getSimplePartner(String id) {
		// Returns the partner without loading its contacts or addresses.
		return (Partner) baseDao.get(Partner.class, id);
	}

	/**
	 * @see 根据申请单id删除申请单
	 * @param id
	 *
	 */
	public void del(String id) {
		PartnerRecord partner = (PartnerRecord) baseDao.get(
				PartnerRecord.class, id);
		// Only records still in the draft state can be deleted; any other state raises
		// AppException "2001".
		if (!partner.getApplyState().equals(
				TCBJEnum.ApplyState.draft.getValue())) {
			throw new AppException("2001");
		}
		Object[] args = { partner.getId() };
		// Child rows are removed before the parent record.
		baseDao.executeHQL("delete PartnerAddressRecord where partnerId=?",
				args);
		baseDao
				.executeHQL("delete PartnerContactRecord where partnerId=?",
						args);
		baseDao.executeHQL("delete PartnerRecord where id=?", args);
	}

	/**
	 * @see 获取公司当前树形结构
	 * @param p
	 * @return
	 * @throws JSONException
	 *
	 */
	public String partnerTree(Partner p) throws JSONException {
		// Builds a JSON array holding one root node for the given partner. pId is the parent
		// partner id, and open, nocheck and isParent are the string "true", not booleans.
		String tree = "";
		JSONArray nodes = new JSONArray();
		JSONObject node = new JSONObject();
		node.put("id", p.getId());
		node.put("pId", p.getParentPartnerId());
		node.put("name", p.getName());
		node.put("open", "true");
		node.put("nocheck", "true");
		node.put("iconSkin", "root");
		node.put("isParent", "true");
		nodes.put(node);
		if (nodes.length() > 0) {
			tree = nodes.toString();
		}
		return tree;
	}

	/**
	 * 获取合作伙伴树形结构
	 *
	 * @param id
	 * @param orgId
	 * @return
	 * @throws JSONException
	 */
	@SuppressWarnings("unchecked")

	public String getChildTree(String id, String orgId) throws JSONException {
		JSONArray nodes = new JSONArray();
		// Loads only the direct children of id. Each child is flagged isParent so it can be
		// expanded, and having no children yields "[]".
		List<Partner> pts = baseDao.findEntity(
				"from Partner p where p.parentPartnerId = ? ",
				new Object[] { id }, Partner.class);
		for (Partner pn : pts) {
			JSONObject childNode = new JSONObject();
			childNode.put("id", pn.getId());
			childNode.put("pId", pn.getParentPartnerId());
			childNode.put("name", pn.getName());
			childNode.put("isParent", "true");
			nodes.put(childNode);
		}

		return nodes.toString();
	}

	/**
	 * 根据合作伙伴的分销商代码和上级合作伙伴id查找合作伙伴
	 *
	 * @param code
	 * @param supplierId
	 * @return
	 *
	 */
	public Partner getCodeByPartner(String code, String supplierId) {
		// The argument order (supplierId, then code) matches the placeholder order in the query.
		Object[] args = { supplierId, code };
		return (Partner) baseDao.findFirstEntity(
				"from Partner where parentPartnerId = ? and no =? ", args,
				Partner.class);
	}

	/**
	 * 根据合作伙伴的公司id查找合作伙伴
	 *
	 * @param orgId
	 * @return
	 *
	 */
	public List<Partner> getOrgByPartner(String orgId) {
		Object[] args = { orgId };
		// distinct(p) removes repeated Partner rows.
		return baseDao
				.findEntity(
						" select distinct(p) from Partner p where p.masterOuId = ? ",
						args, Partner.class);
	}

	/**
	 * @see 判断上级合作伙伴下是否不存在该分销商代码
	 * @param code
	 * @param supplierId
	 * @return
	 *
	 */
	public boolean isPartner(String code, String supplierId) {
		// Returns true when no partner with this code exists under the supplier, meaning the code
		// is free.
		if (StringUtils.isNotNull(this.getCodeByPartner(code, supplierId))) {
			return false;
		}
		return true;
	}

	/**
	 *
	 * 查询分销商代码是否重复
	 *
	 * @param partnerId
	 * @param no
	 * @return
	 */
	public boolean isPartnerRecord(String partnerId, String no, String id) {
		// Returns true when another application under the same parent already uses this number.
		// When id is given, that record itself is excluded so it can be saved unchanged.
		List<Object> args = new ArrayList<Object>();
		String hql = "from PartnerRecord where no = ? and parentPartnerId = ? ";
		args.add(no);
		args.add(partnerId);
		if (StringUtils.isNotEmpty(id)) {
			hql += " and id != ?";
			args.add(id);
		}
		PartnerRecord partnerRecord = (PartnerRecord) baseDao.findFirstEntity(
				hql, args.toArray(), PartnerRecord.class);
		if (StringUtils.isNotNull(partnerRecord)) {
			return true;
		}
		return false;
	}

	/**
	 * 查询维护分销商代码是否重复
	 *
	 * @param partnerId
	 * @param no
	 * @return
	 */
	public boolean isPartnerNo(String partnerId, String no, String id) {
		List<Object> args = new ArrayList<Object>();
		// Applies the same number clash check to maintained partners, scoped by masterOuId instead
		// of parentPartnerId.
		String hql = "from Partner where no = ? and masterOuId = ? ";
		args.add(no);
		args.add(partnerId);
		if (StringUtils.isNotEmpty(id)) {
			hql += " and id != ?";
			args.add(id);
		}
		Partner partner = (Partner) baseDao.findFirstEntity(hql, args.toArray(),
				Partner.class);
		if (StringUtils.isNotNull(partner)) {
			return true;
		}
		return false;
	}

	/**
	 * 查询分销商进销存代码否重复
	 *
	 * @param partnerId
	 * @param clientAppNo
	 * @return
	 */
	public boolean isPartnerRecordClientAppNo(String partnerId,
			String clientAppNo, String id) {
		List<Object> args = new ArrayList<Object>();
		// Checks for a clientAppNo clash among applications under the parent, excluding id when
		// given.
		String hql = "from PartnerRecord where clientAppNo = ? and parentPartnerId = ? ";
		args.add(clientAppNo);
		args.add(partnerId);
		if (StringUtils.isNotEmpty(id)) {
			hql += " and id != ?";
			args.add(id);
		}
		PartnerRecord partnerRecord = (PartnerRecord) baseDao.findFirstEntity(
				hql, args.toArray(), PartnerRecord.class);
		if (StringUtils.isNotNull(partnerRecord)) {
			return true;
		}
		return false;
	}

	/**
	 * 查询维护进销存代码否重复
	 *
	 * @param partnerId
	 * @param clientAppNo
	 * @return
	 */
	public boolean isPartnerClientAppNo(String partnerId, String clientAppNo,
			String id) {
		List<Object> args = new ArrayList<Object>();
		// Checks for a clientAppNo clash among maintained partners under masterOuId.
		String hql = "from Partner where clientAppNo = ? and masterOuId = ? ";
		args.add(clientAppNo);
		args.add(partnerId);
		if (StringUtils.isNotEmpty(id)) {
			hql += " and id != ?";
			args.add(id);
		}
		Partner partner = (Partner) baseDao.findFirstEntity(hql, args.toArray(),
				Partner.class);
		if (StringUtils.isNotNull(partner)) {
			return true;
		}
		return false;
	}

	/**
	 * 查询分销商名称否重复
	 *
	 * @param partnerId
	 * @param name
	 * @return
	 */

	public boolean isPartnerRecordName(String partnerId, String name, String id) {
		List<Object> args = new ArrayList<Object>();
		// Here the parent id is the first argument, matching this query's placeholder order.
		String hql = "from PartnerRecord where parentPartnerId = ? and name = ? ";
		args.add(partnerId);
		args.add(name);
		if (StringUtils.isNotEmpty(id)) {
			hql += " and id != ?";
			args.add(id);
		}
		PartnerRecord partnerRecord = (PartnerRecord) baseDao.findFirstEntity(
				hql, args.toArray(), PartnerRecord.class);
		if (StringUtils.isNotNull(partnerRecord)) {
			return true;
		}
		return false;
	}

	/**
	 * 查询维护分销商名称否重复
	 *
	 * @param partnerId
	 * @param name
	 * @return
	 */
	public boolean isPartnerName(String partnerId, String name, String id) {
		List<Object> args = new ArrayList<Object>();
		// Checks for a name clash among maintained partners, with masterOuId bound first.
		String hql = "from Partner where masterOuId = ? and name = ? ";
		args.add(partnerId);
		args.add(name);
		if (StringUtils.isNotEmpty(id)) {
			hql += " and id != ?";
			args.add(id);
		}
		Partner partner = (Partner) baseDao.findFirstEntity(hql, args.toArray(),
				Partner.class);
		if (StringUtils.isNotNull(partner)) {
			return true;
		}
		return false;
	}

	/**
	 *@see 根据条件查找下级合作伙伴信息
	 * @param con
	 * @param pageno
	 * @return
	 *
	 */
	@SuppressWarnings("unchecked")
	public Page findSubPartners(PartnerCondition con, Employee me, int pageno) {
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		// Lists partners whose masterOuId is the current user's partner organization id, sorted by
		// number.
		hql.append("from Partner p where p.masterOuId = ?  ");
		args.add(me.getCurrentPartner().getOrganizationid());
		if (StringUtils.isNotEmpty(con.getName())) {
			hql.append(" and p.name like ?");
			args.add("%" + con.getName().trim() + "%");
		}
		if (StringUtils.isNotEmpty(con.getNo())) {
			hql.append(" and p.no like ?");
			args.add("%" + con.getNo().trim() + "%");
		}
		// 省份
		if (StringUtils.isNotEmpty(con.getProvinceCode())) {
			hql.append(" and p.provinceCode = ?");
			args.add(con.getProvinceCode());
		}
		// 城市
		if (StringUtils.isNotEmpty(con.getCityCode())) {
			hql.append(" and p.cityCode = ?");
			args.add(con.getCityCode());
		}
		hql.append(" order by p.no");
		Page page = baseDao.search(hql.toString(), args.toArray(),
				Constant.DEFAULT_ROWS, pageno);
		return page;
	}

	public Map<String, String> findSubPartnersMap(Employee me) {
		// The select new form relies on Partner having an (id, name, no) constructor.
		String hql = "select new Partner(p.id,p.name,p.no) from Partner p where p.masterOuId = ? ";
		List<Partner> list = baseDao.findEntity(hql, new Object[] { me
				.getCurrentPartner().getOrganizationid() }, Partner.class);
		Map<String, String> map = new HashMap<String, String>();
		for (Partner p : list) {
			// The map is keyed by number and holds partner ids. If two partners share a number,
			// the one iterated later wins.
			map.put(p.getNo(), p.getId());
		}
		return map;
	}

}
