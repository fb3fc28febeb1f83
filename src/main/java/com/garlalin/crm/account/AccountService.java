/*
 * Answers receivable and balance queries for distributors and salespeople, each query built from
 * an AccountCondition and the logged-in Employee's current partner. Some queries post SQL with
 * named parameters to EAS endpoints through EasRequestHelper. Others run HQL or SQL on local views
 * through BaseDao. Raw rows, as maps or Object[] pairs, are copied into EasCustAmountV,
 * EasCustDocSummaryV or EasCustDocDetailV objects. The EAS paths first map the CRM organisation id
 * to an EAS one with SystemOrgService and look up customer codes in the static Cache, while
 * saveHistory writes AmountRead records that getAccountList pages back.
 */
package com.garlalin.crm.account;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.client.ClientService;
import com.garlalin.crm.common.SystemOrgService;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.AmountRead;
import com.garlalin.crm.product.ProductService;
import com.garlalin.crm.util.EasRequestHelper;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.EasCustAmountV;
import com.garlalin.crm.view.EasCustDocDetailV;
import com.garlalin.crm.view.EasCustDocSummaryV;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.EmployeePartner;
import com.garlalin.crm.view.Partner;
import com.garlalin.crm.view.Product;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring singleton registered as accountService; every call builds its own query and parameter
 * objects, so the injected services are the only shared collaborators.
 */
@Service("accountService")
public class AccountService {

	private static final Object EasCustAmountV = null;

	@Autowired
	BaseDao baseDao;
	@Autowired
	ClientService clientService;
	@Autowired
	ProductService productService;
	@Autowired
	PersonnelService personnelService;
	@Autowired
	PersonnelService personnelservice;
	
	/**
	 * Used on each EAS path to turn a CRM organisation id into the id the EAS query filters on.
	 */
	@Autowired
	SystemOrgService systemOrgService;

	/**
	 * 调用接口，获取分页的request
	 * 
	 * @param url
	 *            接口地址
	 * @param sqlParam
	 *            筛选条件
	 * @return
	 */
	private Page sendRequestToEasByPage(String url, String sql, String[] tabNames, int pageno,
			Map<String, Object> sqlParam) {
		// One map is reused for two posts to the same url, count first and data second, so the
		// later puts overwrite "sql" and add "currentPage" only for the data request.
		Map<String, Object> postParam = new HashMap<String, Object>();
		Map<String, String> fieldType = new HashMap<String, String>();

		// Wraps the data query for counting, e.g. "select a from t" becomes "select count(*) as
		// rowCount from (select a from t)".
		String countSql = new StringBuilder("select count(*) as rowCount from (").append(sql).append(")").toString();

		// 转换参数的数据类型
		for (String key : sqlParam.keySet()) {
			// Date values are replaced in the caller's sqlParam by yyyy-MM-dd strings and their
			// keys are recorded in fieldType as java.util.Date; null values are left untouched and
			// get no type entry.
			Object value = sqlParam.get(key);
			if (StringUtils.isNotNull(value)) {
				// 判断为时间类型的
				if (Date.class.isAssignableFrom(value.getClass())) {
					// 放置字段的类型
					fieldType.put(key, "java.util.Date");
					// 转换时间格式
					sqlParam.put(key, DateUtils.formartDate((Date) value, "yyyy-MM-dd"));
				}
			}
		}

		postParam.put("middleTable", tabNames);
		postParam.put("pageSize", Constant.DEFAULT_ROWS);
		postParam.put("mapParams", sqlParam);
		postParam.put("fieldType", fieldType);

		// The count request carries the wrapped SQL and no currentPage.
		postParam.put("sql", countSql);
		// Eas返回的RowCount对象
		List<Map<String, Object>> countList = (List<Map<String, Object>>) EasRequestHelper.getInstance()
				.sendRequest(url, postParam);

		// Same map, now with the real SQL and the page number, so page size, tables and parameters
		// match the count exactly.
		postParam.put("sql", sql);
		// 当前分页数据
		postParam.put("currentPage", pageno);

		List<Map<String, Object>> result = (List<Map<String, Object>>) EasRequestHelper.getInstance()
				.sendRequest(url, postParam);

		// 获取行数
		Page p = new Page(null, 0, Constant.DEFAULT_ROWS, 0);
		// If either the count or the data list is empty, an empty page with no list and total 0 is
		// returned.
		if (Beans.isNotEmpty(countList) && Beans.isNotEmpty(result)) {
			// The total comes from the ROWCOUNT key of the first count row, e.g. [{ROWCOUNT=37}]
			// with pageno 2 gives Page(result, 2, DEFAULT_ROWS, 37).
			int count = Integer.valueOf(countList.get(0).get("ROWCOUNT").toString());

			// 构造page对象
			p = new Page(result, pageno, Constant.DEFAULT_ROWS, count);
		}

		return p;
	}

	/**
	 * 经销商 -我的收款情况
	 * 
	 * @param pageno
	 * @param condition
	 * @param me
	 * @return
	 */
	public Page getMyAccountListFromEas(int pageno, AccountCondition condition, Employee me) {
        // Own balances: isMine=true filters to the caller's own customer code.
        return getCommonAccountListFromEas(pageno, condition, me, true);
	}
	
	/**
	 * 经销商 、业务员-客户收款情况
	 * 
	 * @param pageno
	 * @param condition
	 *            需要条件
	 * @param me
	 * @return
	 */
	public Page getCusAccountListFromEas(int pageno, AccountCondition condition, Employee me) {
		// Customer balances: isMine=false filters to customers in the caller's regions and is
		// answered empty for a partner that has a parent partner.
		return getCommonAccountListFromEas(pageno, condition, me, false);
	}

	/**
	 * 经销商 、业务员-收款情况
	 * 
	 * @param pageno
	 * @param condition
	 *            需要条件
	 * @param me
	 * @param isMine
	 *            是否查询自身的收款情况
	 * @return
	 */
	public Page getCommonAccountListFromEas(int pageno, AccountCondition condition, Employee me, boolean isMine) {
		// 判断是否是代填门户
		String parent = me.getCurrentPartner().getParPartnerId();
		// 判断是否为代填的经销商——或者是业务员
		if (!isMine && Beans.isNotEmpty(parent)) {
			// 返回空的结果
			return new Page(null, 0, Constant.DEFAULT_ROWS, 0);
		}

		// This value is stamped on every returned row, not used in the EAS query itself.
		String supplierId = "";

		// For the caller's own balances, the supplier is the one stored on the cached applyer
		// customer if there is one, otherwise the current partner id.
		if (isMine) {
			// 经销商报信的用户
			if (Beans.isNotEmpty(Cache.getApplyer(me.getCurrentPartner().getId()))) {
				supplierId = Cache.getApplyer(me.getCurrentPartner().getId()).getSupplierId();
			} else {
				// 未报信用户，用自身的id（非空）
				supplierId = me.getCurrentPartner().getId();
			}
		} else {
			supplierId = me.getCurrentPartner().getId();
		}

		// Named parameters matching the :name placeholders appended to sql below.
		Map<String, Object> sqlParam = new HashMap<String, Object>();

		// 需要转换orgId
		String easOrgId = systemOrgService.getEasOrgIdByCrmOrgId(me.getCurrentPartner().getOrganizationid());

		// 获取客户月度余额
		StringBuilder sql = new StringBuilder("select bostype,area,cusnum as customerNo,cusname as customerName,")
				.append("pd as yearMonth,startAmt as beginningAmt,curIssAmt as currentReceiveAmt,").append(
						"curRecAmt as currentPaidInAmt,yIssAmt as curYearReceiveAmt,yIssAmt as curYearReceiveAmt,yRecAmt as curYearPaidInAmt,")
				.append("endAmt as endAmount,crdAmt as creditAmt,curAmt as creditBalanceAmt")
				.append(" from template_custbillamount where 1=1 ");

		// Every query is limited to the EAS organisation of the current partner.
		sql.append(" and orgId = :orgId ");
		sqlParam.put("orgId", easOrgId);

		EmployeePartner par = me.getCurrentPartner();
		String orgId = par.getOrganizationid();
		// Three cases: partner id differs from its organisation id with isMine, partner id equals
		// it without isMine, and everything else, which appends "1=0" so EAS returns no rows.
		if (!par.getId().equals(orgId) && isMine) {
			// 经销商的业务员、经销商
			Customer applyer = Cache.getApplyer(me.getCurrentPartner().getId());
			if (applyer != null) {
				sql.append(" and cusnum=:cusnum ");
				sqlParam.put("cusnum", applyer.getExtCode());
			} else {
				// Without a cached applyer there is no customer code, so the query is forced
				// empty.
				sql.append(" and 1=0 ");
			}
		} else if ((par.getId().equals(orgId) && !isMine)) {
			// 根据用户负责的区域获取客户
			String regions = personnelservice.getFRegionsByUserId(me.getId());
			// 客户列表
			StringBuffer hql = new StringBuffer();
			// Local HQL collects clientAppNo of customers whose big area or area code is in the
			// user's region string, which is spliced into both IN lists as it stands.
			hql.append("select p.clientAppNo from Partner p,Customer c where p.id = c.applyerId and p.clientAppNo is not null");
			hql.append(" and (c.bigAreaCode in ( ").append(regions).append(") or c.areaCode in ( ").append(regions).append(" ))");
			List<Object> list = baseDao.findEntity(hql.toString(), Object.class);
			// 去掉空的ClientApplyno
			List<Object> idList = (List<Object>) StringUtils.disList(list);
			if (idList.size() > 0) {
				// Codes are joined into a quoted IN list, e.g. [A1, B2] becomes "A1','B2" and then
				// cusnum in('A1','B2').
				String ids = StringUtils.listToString(idList, "','");
				sql.append(" and cusnum in('").append(ids).append("')");
				// 对经销商进行筛选查询
				if (Beans.isNotEmpty(condition.getApplyerId())) {
					// An applyer filter narrows within the region set; both the IN list and this
					// equality must match.
					sql.append(" and cusnum = :cusnum");
					sqlParam.put("cusnum", Cache.getApplyer(condition.getApplyerId()).getExtCode());
				}
			} else {
				sql.append(" and 1=0 ");
			}
		} else {
			sql.append(" and 1=0 ");
		}

		// 按起始日期、结束日期筛选
		if (Beans.isNotEmpty(condition.getDateStart())) {
			// The presence test is on dateStart, but the bound sent is the condition's first day
			// of month.
			sql.append(" and startDate >= :startDate");
			sqlParam.put("startDate", condition.getMonthFirst());
		}
		if (Beans.isNotEmpty(condition.getDateEnd())) {
			// Likewise the upper bound uses the condition's last day of month.
			sql.append(" and endDate <= :endDate");
			sqlParam.put("endDate", condition.getMonthLast());
		}

		// 缺省状态，按照当年已发生交易展现，数据展示为月度数据汇总，当月收款情况。
		if (Beans.isEmpty(condition.getDateStart()) && Beans.isEmpty(condition.getDateEnd())) {
			// With no dates at all the range defaults to the current calendar year.
			sql.append(" and startDate >= :startDate");
			sqlParam.put("startDate", DateUtils.getCurrentYearFirst());
			sql.append(" and endDate <= :endDate");
			sqlParam.put("endDate", DateUtils.getCurrentYearLast());
		}

		// 按照区域、客户编码、期间排序
		sql.append(" order by area,cusnum,pd");

		// 接口地址
		Page p = sendRequestToEasByPage(
				new StringBuilder(String.valueOf(StringUtils.getEasStock())).append("queryCustBillAmount").toString(), sql.toString(),
				new String[] { "TEMPLATE_CUSTBILLAMOUNT" }, pageno, sqlParam);

		// 重新赋值结果集
		List<EasCustAmountV> list = new ArrayList<EasCustAmountV>();
		// Each map is copied by Beans.copy, which relies on the aliases in the select (customerNo,
		// yearMonth, endAmount, …) matching EasCustAmountV properties.
		if (Beans.isNotEmpty(p.getList())) {
			for (Object item : p.getList()) {
				Map<String, Object> m = (Map<String, Object>) item;
				EasCustAmountV account = new EasCustAmountV();
				Beans.copy(account, m);

				// The remaining amount shown is the period's ending amount.
				account.setLeftAmt(account.getEndAmount());

				// note:手工设置supplierId
				account.setSupplierId(supplierId);
				// note:手工设置applyerId
				account.setApplyerId(getApplyerIdByExtCode(account.getCustomerNo()));

				list.add(account);
			}
		}
		// The page list is always replaced, so callers get an empty list rather than the raw maps
		// when EAS returned nothing.
		p.setList(list);

		return p;
	}

	/**
	 * 根据客户ERP主数据编码获取applyerId
	 * 
	 * @param extCode
	 * @return
	 */
	private String getApplyerIdByExtCode(String extCode) {
		// Returns an empty string, not null, when the code is not in the cache.
		if (Beans.isNotEmpty(Cache.getCustomerByExtCode_long(extCode))) {
			return Cache.getCustomerByExtCode_long(extCode).getApplyerId();
		} else {
			return "";
		}
	}

	/**
	 * 经销商-我的收款情况，以当前登录的经销商作为客户查询
	 * 
	 * @param pageno
	 * @param condition
	 *            需要条件
	 * @param me
	 * @return
	 */
	@SuppressWarnings({ "unchecked" })
	public Page getMyAccountList(int pageno, AccountCondition condition, Employee me) {
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();

		// Loaded so the applyer filter uses the stored Partner's id.
		Partner partner = baseDao.get(Partner.class, me.getCurrentPartner().getId());

		// The two-entity HQL yields Object[]{EasCustAmountV, Customer} rows, unpacked in the loop
		// below; the ? arguments are bound in the order they are added to args.
		hql.append(" from EasCustAmountV e, Customer c  where  e.supplierId = c.supplierId and e.applyerId = c.applyerId  ");
		// 经销商列表
		hql.append(" and e.applyerId=? ");
		args.add(partner.getId());

		// 如果条件存在供应商Id，则附带添加supplierId
		if (StringUtils.isNotEmpty(condition.getSupplierId())) {
			hql.append(" and e.supplierId=? ");
			args.add(condition.getSupplierId());
		}

		if (Beans.isNotEmpty(condition.getDateStart())) {
			// yearMonth is stored as a yyyy-mm string, so it is converted to a date before
			// comparing with month bounds.
			hql.append(" and to_date(e.yearMonth,'yyyy-mm') >= ?");
			args.add(condition.getMonthFirst());
		}
		if (Beans.isNotEmpty(condition.getDateEnd())) {
			hql.append(" and to_date(e.yearMonth,'yyyy-mm') <= ?");
			args.add(condition.getMonthLast());
		}

		// No date filters at all means the current calendar year.
		if (Beans.isEmpty(condition.getDateStart()) && Beans.isEmpty(condition.getDateEnd())) {
			hql.append(" and to_date(e.yearMonth,'yyyy-mm') >= ?");
			args.add(DateUtils.getCurrentYearFirst());
			hql.append(" and to_date(e.yearMonth,'yyyy-mm') <= ?");
			args.add(DateUtils.getCurrentYearLast());
		}

		hql.append(" order by to_date(e.yearMonth,'yyyy-mm') desc ");

		Page page = baseDao.search(hql.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno);
		List<EasCustAmountV> tempList = new ArrayList<EasCustAmountV>();

		// Each pair is flattened into the amount view with its Customer attached and leftAmt
		// copied from endAmount.
		for (int i = 0; i < page.getList().size(); i++) {
			Object[] obj = (Object[]) page.getList().get(i);
			EasCustAmountV eas = (EasCustAmountV) obj[0];
			Customer customer = (Customer) obj[1];
			eas.setLeftAmt(eas.getEndAmount());
			eas.setCustomer(customer);
			tempList.add(eas);
		}
		page.setList(tempList);
		return page;
	}

	/**
	 * 本月各区域或大区的实收款
	 * 
	 * @param type
	 *            area 或 bigArea
	 * @param month
	 * @return
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public List<Object[]> getAreaAmountVListByMonth(String type, String month) {
		// 获取实收金额
		List<Object[]> allList = getFactBackAmountByMonth(type, month);
		// Returns the paid-in sums from getFactBackAmountByMonth unchanged.
		return allList;
	}

	/**
	 * 根据月份得到大区或者区域得到特殊物料与赠品发生金额
	 * 
	 * @param type
	 * @param month
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private List<Object[]> getGiftAndMaterAmountByMonth(String type, String month) {
		String select = "";
		String group = "";
		if ("area".equals(type)) {
			select = " , cu.REGIONID ";
			group = " group by cu.REGIONID ";
		} else if ("bigArea".equals(type)) {
			select = " , cu.DISTRICTID ";
			group = " group by cu.DISTRICTID ";
		}
		StringBuilder sql = new StringBuilder();
		sql.append(" select sum(c.DOC_AMT) ");
		sql.append(select);
		sql.append(" from ");
		sql.append(" CX_EAS_CUST_DOC_SUMMARY_V c , ");
		sql.append(" CX_AWK_PRTNR_ACCOUNTLIST_VIEW cu, ");
		sql.append(" CX_EAS_CUST_DOC_DETAIL_V p, ");
		sql.append(" CX_AWK_PRODLIST_VIEW v ");
		sql.append(" where ");
		sql.append(" c.doc_num = p.doc_num and c.CUSTOMER_NUMBER = cu.PartnerId and ");
		sql.append(" v.row_id = p.product_id and ");
		sql.append(" c.doc_type = '收款单'  and ");
		sql.append(" ( v.OrderProdType = 'GIFT' OR v.OrderProdType = 'NMATERIAL' ) and ");
		sql.append(" c.DOC_YYYYMM = ? ");
		sql.append(group);
		sql.append(" order by c.DOC_YYYYMM desc ");

		List<Object[]> list = baseDao.findBySql(sql.toString(), new Object[] { month });

		return list;
	}

	/**
	 * 根据月份得到大区或者区域的实收金额
	 * 
	 * @param type
	 * @param month
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private List<Object[]> getFactBackAmountByMonth(String type, String month) {
		StringBuilder hql = new StringBuilder();
		hql.append(" select sum(e.CURRENT_PAID_IN_AMT) ");
		String select = "";
		String group = "";
		// "area" adds and groups by REGIONID, "bigArea" by DISTRICTID; any other type adds no
		// column or grouping, so one sum across all customers comes back.
		if ("area".equals(type)) {
			select = " , c.REGIONID ";
			group = " group by c.REGIONID, e.YEAR_MONTH ";
		} else if ("bigArea".equals(type)) {
			select = " , c.DISTRICTID ";
			group = " group by c.DISTRICTID, e.YEAR_MONTH ";
		}
		hql.append(select);
		hql.append(" from CX_EAS_CUST_AMOUNT_V e , CX_AWK_PRTNR_ACCOUNTLIST_VIEW c where e.CUSTOMER_NUMBER = c.PartnerId ");
		hql.append(" and e.YEAR_MONTH = ? ");
		hql.append(group);
		hql.append(" order by e.YEAR_MONTH desc ");
		// The month is the only positional argument and is compared to YEAR_MONTH as given.
		List<Object[]> object = baseDao.findBySql(hql.toString(), new Object[] { month });
		return object;
	}

	/**
	 * 得到分页
	 * 
	 * @param pageno
	 * @param condition
	 * @param me
	 * @return
	 */
	public Page getListByPage(int pageno, AccountCondition condition, Employee me) {
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();

		// The region string is spliced into the areaCode IN list below as it stands.
		String regionStr = personnelService.getFRegionsByUserId(me.getId());

		hql.append(
				" from EasCustAmountV e , Customer c  where e.supplierId=c.supplierId and e.applyerId=c.applyerId and e.supplierId=? ");
		// Only rows whose supplier is the caller's current partner are considered.
		args.add(me.getCurrentPartner().getId());
		hql.append(" and c.areaCode in ( ").append(regionStr).append(" )");

		if (StringUtils.isNotEmpty(condition.getApplyerId())) {
			hql.append(" and e.applyerId=? ");
			args.add(condition.getApplyerId());
		}

		if (Beans.isNotEmpty(condition.getDateStart())) {
			hql.append(" and to_date(e.yearMonth,'yyyy-mm') >= ?");
			args.add(condition.getMonthFirst());
		}
		// The upper bound is added whenever the condition yields a last day of month.
		if (Beans.isNotEmpty(condition.getMonthLast())) {
			hql.append(" and to_date(e.yearMonth,'yyyy-mm') <= ?");
			args.add(condition.getMonthLast());
		}
		// No dates given means the current calendar year.
		if (Beans.isEmpty(condition.getDateStart()) && Beans.isEmpty(condition.getDateEnd())) {
			hql.append(" and to_date(e.yearMonth,'yyyy-mm') >= ?");
			args.add(DateUtils.getCurrentYearFirst());
			hql.append(" and to_date(e.yearMonth,'yyyy-mm') <= ?");
			args.add(DateUtils.getCurrentYearLast());
		}

		hql.append(" order by to_date(e.yearMonth,'yyyy-mm') desc ");

		Page page = baseDao.search(hql.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno);
		List<EasCustAmountV> tempList = new ArrayList<EasCustAmountV>();

		// Same pair unpacking as getMyAccountList: amount view plus its Customer, with leftAmt set
		// from endAmount.
		for (int i = 0; i < page.getList().size(); i++) {
			Object[] obj = (Object[]) page.getList().get(i);
			EasCustAmountV eas = (EasCustAmountV) obj[0];
			Customer customer = (Customer) obj[1];
			eas.setLeftAmt(eas.getEndAmount());
			eas.setCustomer(customer);
			tempList.add(eas);
		}
		page.setList(tempList);

		return page;
	}

	/**
	 * 得到单据汇总
	 * 
	 * @param condition
	 * @return
	 */
	public List<EasCustDocSummaryV> getEasCustDocSummaryVList(AccountCondition condition) {

		StringBuffer hql = new StringBuffer();

		List<Object> args = new ArrayList<Object>();
		// Three positional parameters bound in order: supplier, applyer, then the month string
		// from getYearMounth.
		hql.append(
				" from EasCustDocSummaryV e where e.supplierId=? and e.applyerId =? and e.docYyyymm=? order by e.docDate ");
		args.add(condition.getSupplierId());
		args.add(condition.getApplyerId());
		args.add(condition.getYearMounth());
		return baseDao.findEntity(hql.toString(), args.toArray(), EasCustDocSummaryV.class);
	}

	/**
	 * 获取指定年度1月到12月的对账单据，eas接口
	 * 
	 * @param orgId
	 *            所属组织主数据编码
	 * @param applyerId
	 *            客户主数据内码
	 * @param year
	 *            年份
	 * @return EasCustDocSummaryV
	 */
	public List<EasCustDocSummaryV> getAnnualEasCustDocSummaryList(String orgId, String applyerId, int year) {
		Map<String, Object> postParam = new HashMap<String, Object>();
		Map<String, Object> sqlParam = new HashMap<String, Object>();
		Map<String, String> fieldType = new HashMap<String, String>();

		// The CRM organisation id is mapped before it is matched against o.fnumber.
		String easOrgId = systemOrgService.getEasOrgIdByCrmOrgId(orgId);

		StringBuffer hql = new StringBuffer();
		hql.append(
				" select to_char(bizDate,'yyyy-mm-dd') as docDate, ftype as docType,billId,billNum as docNum,b.fnumber as cusnum,b.FNAME_L2 cusname,"
						+ "a.remark as remark");
		// Issued and received amounts are summed per bill, grouped by bill id, number, customer,
		// type, date and remark, ordered by business date.
		hql.append(" ,sum(ISSAMT) as ISSAMT,sum(RECAMT) as RECAMT ")
				.append(" from TC_RPT_CRD_ISSREC2 a left join t_bd_customer b on a.CUSID = b.fid")
				// 寻找大区
				.append(" left join T_BD_GeneralAsstActType d on b.CFQUYUID = d.fid")
				.append(" left join T_ORG_BaseUnit o on a.orgId = o.fid")
				.append(" where 1=1 ");

		// 年度日期范围。
		hql.append(" and bizdate >= :startDate ").append(" and bizdate <= :endDate ");
		// 客户编码
		hql.append(" and b.fnumber = :custNo");
		// 组织编码
		hql.append(" and o.fnumber = :orgId");

		hql.append(" group by billId, billNum, b.fnumber, b.FNAME_L2, ")
				.append("	ftype, bizDate, a.remark order by bizdate");

		// The year's first and last days are sent as yyyy-MM-dd strings while fieldType marks them
		// java.util.Date, the same convention sendRequestToEasByPage applies to Date parameters.
		Date df = DateUtils.getYearFirst(year);
		Date dl = DateUtils.getYearLast(year);

		sqlParam.put("startDate", DateUtils.dateToStr(df, "yyyy-MM-dd"));
		sqlParam.put("endDate", DateUtils.dateToStr(dl, "yyyy-MM-dd"));
		Customer customer = Cache.getApplyer(applyerId);
		// custNo stays empty when the applyer is not cached.
		String custNo = "";
		if (customer != null) {
			custNo = customer.getExtCode();
		}
		sqlParam.put("custNo", custNo);
		sqlParam.put("orgId", easOrgId);

		// 转换参数的字段数据类型
		fieldType.put("startDate", "java.util.Date");
		fieldType.put("endDate", "java.util.Date");

		postParam.put("middleTable",
				new String[] { "TC_RPT_CRD_ISSREC2", "T_BD_CUSTOMER", "T_BD_GENERALASSTACTTYPE", "T_ORG_BASEUNIT" });
		// No currentPage is sent and no count request is made; the endpoint's reply is mapped as a
		// single list.
		postParam.put("pageSize", Constant.DEFAULT_ROWS);
		postParam.put("mapParams", sqlParam);
		postParam.put("fieldType", fieldType);

		// 封装返回结果集
		postParam.put("sql", hql.toString());
		List<Map<String, String>> result = (List<Map<String, String>>) EasRequestHelper.getInstance()
				.sendRequest(new StringBuilder(String.valueOf(StringUtils.getEasStock())).append("queryCustBill").toString(), postParam);

		// 重新赋值结果集
		List<EasCustDocSummaryV> list = new ArrayList<EasCustDocSummaryV>();
		// Both branches return the same list, which is empty when EAS returns nothing.
		if (Beans.isNotEmpty(result)) {
			for (Map<String, String> item : result) {
				Map<String, String> m = item;
				EasCustDocSummaryV v = new EasCustDocSummaryV();
				Beans.copy(v, m);
				list.add(v);
			}
			return list;
		} else {
			return list;
		}
	}

	/**
	 * 查询对账明细（旧接口用）
	 * 
	 * @param condition
	 * @return
	 */
	public List<EasCustDocDetailV> getEasCustDocDetailVList(AccountCondition condition) {

		StringBuffer hql = new StringBuffer();

		List<Object> args = new ArrayList<Object>();
		// Positional parameters supplier, applyer and month must be added in this order.
		hql.append(" from EasCustDocDetailV e where e.supplierId=? and e.applyerId =? and e.docYyyymm=? ");
		args.add(condition.getSupplierId());
		args.add(condition.getApplyerId());
		args.add(condition.getYearMounth());
		List<EasCustDocDetailV> list = baseDao.findEntity(hql.toString(), args.toArray(), EasCustDocDetailV.class);

		// Each detail with a product id gets its Product loaded through productService, one lookup
		// per row.
		for (EasCustDocDetailV detail : list) {
			if (StringUtils.isNotNull(detail.getProductId())) {
				Product product = productService.get(detail.getProductId());
				detail.setProduct(product);
			}
		}
		return list;
	}

	public void saveHistory(AccountCondition condition, Employee me) {
		// Records one read of a statement for an applyer, supplier and month; fillInitData(me)
		// runs first, then the condition's fields are set.
		AmountRead amountRead = new AmountRead();
		amountRead.fillInitData(me);
		amountRead.setApplyerId(condition.getApplyerId());
		amountRead.setSupplierId(condition.getSupplierId());
		amountRead.setYearMonth(condition.getYearMounth());
		baseDao.save(amountRead);
	}

	/**
	 * 查询查看历史
	 * 
	 * @param pageno
	 * @param condition
	 * @param e
	 * @return
	 */
	@SuppressWarnings({ "unchecked" })
	public Page getAccountList(int pageno, AccountCondition condition, Employee e) {
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		// History is limited to reads whose supplier is the caller's current partner, newest
		// first.
		hql.append(" from AmountRead where 1=1  and supplierId=? ");
		args.add(e.getCurrentPartner().getId());
		// 按客户筛选
		if (StringUtils.isNotEmpty(condition.getApplyerId())) {
			hql.append(" and applyerId = ? ");
			args.add(condition.getApplyerId());
		}
		// 设置yearmonth
		if (StringUtils.isNotEmpty(condition.getYearMounth())) {
			hql.append(" and yearMonth =? ");
			args.add(condition.getYearMounth());
		}

		hql.append(" order by createDt desc ");

		return baseDao.search(hql.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno);
	}

	/**
	 * 查询客户月度余额 Eas接口
	 * 
	 * @param condition
	 *            yearMonth、applyerId、supplierId
	 * @return
	 */
	public EasCustAmountV getEasCustAmountV(AccountCondition condition) {
		// 获取客户月度余额
		StringBuilder sql = new StringBuilder("select bostype,area,cusnum as customerNo,cusname as customerName,")
				.append("pd as yearMonth,startAmt as beginningAmt,curIssAmt as currentReceiveAmt,").append(
						"curRecAmt as currentPaidInAmt,yIssAmt as curYearReceiveAmt,yIssAmt as curYearReceiveAmt,yRecAmt as curYearPaidInAmt,")
				.append("endAmt as endAmount,crdAmt as creditAmt,curAmt as creditBalanceAmt")
				.append(" from template_custbillamount where 1=1 ");

		// Looks up one customer's balance for an exact period and customer code.
		sql.append(" and pd = :yearMonth");
		sql.append(" and cusnum = :customerNo");

		Map<String, Object> sqlParam = new HashMap<String, Object>();
		sqlParam.put("yearMonth", condition.getYearMounth());
		Customer customer = Cache.getApplyer(condition.getApplyerId());
		String customerNo = "";
		if (customer != null) {
			customerNo = customer.getExtCode();
		}

		sqlParam.put("customerNo", customerNo);

		Map<String, String> fieldType = new HashMap<String, String>();
		// Only page 1 is requested and only its first row is used.
		Page p = sendRequestToEasByPage(
				new StringBuilder(String.valueOf(StringUtils.getEasStock())).append("queryCustBillAmount").toString(), sql.toString(),
				new String[] { "TEMPLATE_CUSTBILLAMOUNT" }, 1, sqlParam);

		// When nothing is found an empty EasCustAmountV is returned, never null.
		EasCustAmountV account = new EasCustAmountV();
		if (Beans.isNotEmpty(p.getList())) {
			Map<String, Object> m = (Map<String, Object>) p.getList().get(0);
			Beans.copy(account, m);

			account.setLeftAmt(account.getEndAmount());

			// Applyer and supplier ids come from the condition because the EAS row carries only
			// the customer code.
			account.setApplyerId(condition.getApplyerId());
			account.setSupplierId(condition.getSupplierId());
		}

		return account;
	}

	/**
	 * 通过订单号，查询销售清单
	 * 
	 * @param orgId
	 *            所属组织orgId
	 * @param docNum
	 *            订单号
	 * @return
	 */
	public List<EasCustDocDetailV> getEasCustProductList(String orgId, String docNum) {
		String easOrgId = systemOrgService.getEasOrgIdByCrmOrgId(orgId);

		// Lines of one document in one EAS organisation, ordered by fseq.
		StringBuilder sql = new StringBuilder(
				"select fseq,orgId,billnum as docNum, bizdate as docDate,fhelpcode as productCode, ")
						.append("materialName as productName, fmodel as productSpec,qty as quantity,price as salePrice,amount as lineAmount  from v_custproductbill ")
						.append("where orgId =:orgId and billnum =:billnum ").append("order by fseq");

		Map<String, Object> sqlParam = new HashMap<String, Object>();
		sqlParam.put("orgId", easOrgId);
		sqlParam.put("billnum", docNum);

		// Sent with the tables, parameters and SQL only; no page size or field types are included.
		Map<String, Object> requestParam = new HashMap<String, Object>();
		requestParam.put("middleTable", new String[] { "V_CUSTPRODUCTBILL" });
		requestParam.put("mapParams", sqlParam);
		requestParam.put("sql", sql);

		List<Map<String, String>> result = (List<Map<String, String>>) EasRequestHelper.getInstance().sendRequest(
				new StringBuilder(String.valueOf(StringUtils.getEasStock())).append("queryCustProductBill").toString(), requestParam);

		// 重新赋值结果集
		List<EasCustDocDetailV> list = new ArrayList<EasCustDocDetailV>();
		// Each result map is copied into a detail view; the list is empty when EAS returns
		// nothing.
		if (Beans.isNotEmpty(result)) {
			for (Map<String, String> item : result) {
				Map<String, String> m = item;
				EasCustDocDetailV v = new EasCustDocDetailV();
				Beans.copy(v, m);
				list.add(v);
			}
			return list;
		} else {
			return list;
		}
	}
}
