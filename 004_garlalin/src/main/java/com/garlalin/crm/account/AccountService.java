/*
 * Loads customer account balances and bill documents for the current employee's partner, either
 * from a remote query service reached through EasRequestHelper or from local views through
 * BaseDao. The remote path builds SQL with named parameters, posts it with a list of table names,
 * and turns each returned row map into a view object with Beans.copy. The local path builds HQL
 * with positional arguments, pages it with baseDao.search, and unpacks each joined row. Most date
 * filters fall back to the current calendar year when neither a start nor an end date is given.
 * saveHistory writes AmountRead records, and getAccountList pages them back for the partner.
 */
package com.garlalin.crm.account;

import com.garlalin.common.config.ConfigFactory;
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

@Service("accountService")
public class AccountService{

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
	PersonnelService  personnelservice;	
	@Autowired
	SystemOrgService systemOrgService;
	
	/**
	 * Posts the same parameter map twice: first with the SQL wrapped in a count query, then with
	 * the plain SQL and currentPage. It returns a Page of raw row maps. Date values in sqlParam
	 * are replaced in place by yyyy-MM-dd strings, and their keys are recorded in fieldType, so
	 * the caller's map is changed. If either response is empty, the result is an empty page
	 * numbered 0 with a total of 0. For example, a count of 25 with no rows still yields that
	 * empty page.
	 */
	private Page sendRequestToEasByPage(String url,String sql,String[] tabNames,int pageno,Map<String ,Object> sqlParam){
		Map<String, Object> postParam = new HashMap<String, Object>();
		Map<String, String> fieldType = new HashMap<String, String>();
		StringBuilder stCount = new StringBuilder("select count(*) as rowCount from (").append(sql).append(")");
		// Replacing the value of a key already in a HashMap is not a structural change, so calling
		// put inside this keySet loop does not throw ConcurrentModificationException.
		for(String key :sqlParam.keySet()){
			Object value = sqlParam.get(key);
			if(StringUtils.isNotNull(value)&& Date.class.isAssignableFrom(value.getClass())){
				fieldType.put(key, "java.util.Date");
				sqlParam.put(key, DateUtils.formartDate((Date)value,"yyyy-MM-dd"));
			}
		}
		postParam.put("middleTable", tabNames);
		postParam.put("pageSize", Constant.DEFAULT_ROWS);
		postParam.put("mapParams", sqlParam);
		postParam.put("fieldType", fieldType);
		//执行count查询	
		postParam.put("sql", stCount.toString());
		List<Map<String, Object>> countList = (List<Map<String, Object>>)EasRequestHelper.getInstance().sendRequest(url, postParam);
		
		//执行正常查询
		postParam.put("sql", sql);
		postParam.put("currentPage", pageno);
		List<Map<String, Object>> result = (List<Map<String, Object>>)EasRequestHelper.getInstance().sendRequest(url, postParam);
		
		Page p = new Page(null,0,Constant.DEFAULT_ROWS,0);
		if(Beans.isNotEmpty(countList) && Beans.isNotEmpty(result)){
			// The alias in the count SQL is rowCount, but the key read here is ROWCOUNT, so the
			// code expects the service to return column names upper-cased.
			int count = Integer.valueOf(countList.get(0).get("ROWCOUNT").toString());
			p = new Page(result,pageno,Constant.DEFAULT_ROWS,count);
		}
		return p;
	}
	/**
	 * Own-account view: isMine true narrows the rows to the cached applicant's customer number.
	 */
	public Page getMyAccountListFromEas(int pageno,AccountCondition condition,Employee me){
		return getCommonAccountListFromEas(pageno,condition,me,true);
	}
	/**
	 * Customer-account view: isMine false returns rows only for partners without a parent partner
	 * that act as their own organization.
	 */
	public Page getCusAccountListFromEas(int pageno,AccountCondition condition,Employee me){
		return getCommonAccountListFromEas(pageno,condition,me,false);
	}
	/**
	 * Queries template_custbillamount for the remote org mapped from the partner's organization.
	 * It narrows the rows by customer number according to isMine and the partner type, adds a date
	 * window, and pages the result through sendRequestToEasByPage. Each row becomes an
	 * EasCustAmountV with leftAmt equal to endAmount, supplierId set as chosen below, and
	 * applyerId looked up by customer number.
	 */
	public Page getCommonAccountListFromEas(int pageno,AccountCondition condition,Employee me,boolean isMine){
		
		String parent =  me.getCurrentPartner().getParPartnerId();
		if(!isMine && Beans.isNotEmpty(parent)){ //有上级伙伴的用户不能查看客户账户
			return new Page(null,0,Constant.DEFAULT_ROWS,0);
		}
		
		String supplierId = "";
		// supplierId is only stamped onto the result objects and is not part of the query. For the
		// own view it is the cached applicant's supplierId when an applicant is cached for the
		// partner, otherwise the partner id.
		if(isMine){
			if(Beans.isNotEmpty(Cache.getApplyer(me.getCurrentPartner().getId()))){
				supplierId = Cache.getApplyer(me.getCurrentPartner().getId()).getSupplierId();
			}else{
				supplierId = me.getCurrentPartner().getId();
			}
		}else{
			supplierId = me.getCurrentPartner().getId();
		}
		Map<String ,Object> sqlParam = new HashMap<String, Object>();
		String easOrgId = systemOrgService.getEasOrgIdByCrmOrgId(me.getCurrentPartner().getOrganizationid());
		
		StringBuilder sql =new StringBuilder("select bostype,area,cusnum as customerNo,cusname as customerName,pd as yearMonth,")
		.append("startAmt as beginningAmt,curIssAmt as currentReceiveAmt,curRecAmt as currentPaidInAmt,")
		.append("yIssAmt as curYearReceiveAmt,yIssAmt as curYearReceiveAmt,yRecAmt as curYearPaidInAmt,")
		.append("endAmt as endAmount,crdAmt as creditAmt,curAmt as creditBalanceAmt")
		.append(" from template_custbillamount where 1=1 ");//暂时写成模板查询
		sql.append(" and orgId = :orgId ");
		sqlParam.put("orgId", easOrgId);
		
		EmployeePartner par = me.getCurrentPartner();
		String orgId = par.getOrganizationid();
		
		// There are three cases. A partner whose id differs from its organization id, viewing its
		// own accounts, sees only its applicant's customer number, or an empty string when none is
		// cached. A partner whose id equals the organization id, viewing customers, sees customers
		// in the employee's regions. Every other combination gets the always-false 1=0.
		if(!par.getId().equals(orgId) && isMine){
		    sql.append(" and cusnum=:cusnum ");
		    Customer applyer = Cache.getApplyer(me.getCurrentPartner().getId());
		    sqlParam.put("cusnum", applyer != null ? applyer.getExtCode() : "");
		}else if(par.getId().equals(orgId) && !isMine){
			
			// The region string is pasted as is into both in ( ) lists of the HQL, so it has to
			// arrive as a ready-made list of literals.
			String sb = personnelservice.getFRegionsByUserId(me.getId());
			StringBuffer hql = new StringBuffer();
			hql.append("select p.clientAppNo from Partner p,Customer c where p.id = c.applyerId and p.clientAppNo is not null");
			hql.append(" and (c.bigAreaCode in ( ").append(sb).append(") or c.areaCode in ( ").append(sb).append(" ))");
			List<Object> list =baseDao.findEntity(hql.toString(),Object.class);
			List<Object> idList = (List<Object>)StringUtils.disList(list);
			
			// An empty customer list yields 1=0 rather than an empty IN list. A non-empty one may
			// be narrowed further to the single applicant from the condition.
			if(idList.size() > 0){
				sql.append(handleCusNo(idList));
				if(Beans.isNotEmpty(condition.getApplyerId())){
					sql.append(" and cusnum = :cusnum");
					sqlParam.put("cusnum", Cache.getApplyer(condition.getApplyerId()).getExtCode());
				}
			}else{
				sql.append(" and 1=0 ");
			}
		}else{
			sql.append(" and 1=0 "); //构造一个无结果的条件
		}
		
		// Each bound is added only when its own date is set: the start uses getMonthFirst and the
		// end uses getMonthLast. With both dates empty, the window is the whole current year.
		if(Beans.isNotEmpty(condition.getDateStart())){
			sql.append(" and startDate >= :startDate");
			sqlParam.put("startDate", condition.getMonthFirst());
		}
		if(Beans.isNotEmpty(condition.getDateEnd())){
			sql.append(" and endDate <= :endDate");
			sqlParam.put("endDate", condition.getMonthLast());
		}
		if(Beans.isEmpty(condition.getDateStart()) && Beans.isEmpty(condition.getDateEnd())){
			sql.append(" and startDate >= :startDate");
			sqlParam.put("startDate", DateUtils.getCurrentYearFirst());
			sql.append(" and endDate <= :endDate");
			sqlParam.put("endDate", DateUtils.getCurrentYearLast());
		}
		
		sql.append(" order by area,cusnum,pd");
		
		// The endpoint is the eas_stock config value followed by queryCustBillAmount. The
		// table-name array is sent as middleTable alongside the SQL.
		Page p = sendRequestToEasByPage(ConfigFactory.get().get("eas_stock")+"queryCustBillAmount",
				sql.toString(),new String[]{"TEMPLATE_CUSTBILLAMOUNT"},pageno,sqlParam);
		List<EasCustAmountV> list = new ArrayList<EasCustAmountV>();
		if(Beans.isNotEmpty(p.getList())){
			for(Object item : p.getList()){
				@SuppressWarnings("unchecked")
				Map<String ,Object> m = (Map<String ,Object>)item;
				EasCustAmountV account = new EasCustAmountV();
				// leftAmt, supplierId and applyerId are set after Beans.copy, so these values
				// replace anything the copy put in those fields.
				Beans.copy(account, m);
				account.setLeftAmt(account.getEndAmount());
				account.setSupplierId(supplierId);
				// Rows whose customer number has no cached customer get an empty applyerId.
				account.setApplyerId(getApplyerIdByExtCode(account.getCustomerNo()));
				list.add(account);
			}
		}
		// Only the list is swapped for typed objects; the page number and total from the count
		// query stay as they were.
		p.setList(list);
		return p;
	}
	/**
	 * Builds a cusnum IN filter with every id quoted, splitting the ids into chunks of at most
	 * 1000 joined by or. With 2500 ids, index is 2 and left is 500, so the chunks are [0,1000),
	 * [1000,2000) and [2000,2500), all wrapped as " and ( ... or ... or ... ) ". With 1000 or
	 * fewer ids, a single "and cusnum in('...')" is returned. An empty list returns an empty
	 * string.
	 */
	private String handleCusNo(List<Object> cusIds){
		int batchSize = 1000;
		StringBuilder sb = new StringBuilder();
		if(cusIds.size() > 0){
			if(cusIds.size() > batchSize ){
				int index = cusIds.size()/batchSize;
				int left = cusIds.size() % batchSize;
				StringBuilder innerSb = new StringBuilder();
				for(int i=1;i<=index;i++){
					List<Object> newList = cusIds.subList((i-1)*batchSize, i*batchSize);
					// The ',' separator, together with the quote appended on each side, turns the
					// chunk into one quoted literal per id.
					String ids = StringUtils.listToString(newList,"','" );
					// Only the first chunk is written without a leading or, which keeps the
					// parenthesised expression well formed.
					if( Beans.isNotEmpty( innerSb.toString() ) ){
						innerSb.append(" or cusnum in ('") .append(ids).append("') ");
					}else{
						innerSb.append(" cusnum in('").append(ids).append("')");
					}
				}
				// left covers the tail after the full chunks. When the size is an exact multiple
				// of 1000, no extra clause is added.
				if(left > 0){
					List<Object> newList = cusIds.subList(index*batchSize, index*batchSize+left);
					String ids = StringUtils.listToString(newList,"','" );
					innerSb.append(" or cusnum in ('") .append(ids).append("') ");
				}
				sb.append(" and (").append(innerSb.toString()).append(") ");
			}else {
				String ids = StringUtils.listToString(cusIds,"','" );
				sb.append("and cusnum in('").append(ids).append("')");
			}
		}
		return sb.toString();
	}
	
	/**
	 * Looks the customer number up in the cache and returns its applyerId, or an empty string when
	 * no customer is cached for it.
	 */
	private String getApplyerIdByExtCode(String extCode){
		if(Beans.isNotEmpty(Cache.getCustomerByExtCode_long(extCode))){
			return Cache.getCustomerByExtCode_long(extCode).getApplyerId();	
		}else{
			return "";
		}		
	}
	
	
	
	/**
	 * 自己挂靠下本地的客户的账户信息
	 * 
	 * @param pageno
	 * @param condition
	 * @param me
	 * @return
	 */
	public Page getMyAccountList(int pageno,AccountCondition condition,Employee me) {
		
		 
			StringBuffer hql = new StringBuffer();
			List<Object> args = new ArrayList<Object>();
			
			
			// The partner row is loaded from the database, but only its id is used: it becomes the
			// applyerId filter.
			Partner partner = (Partner)baseDao.get(Partner.class, me.getCurrentPartner().getId());
			// Selecting from two entities makes each result row an Object[] of EasCustAmountV and
			// Customer, in that order; the loop below relies on that order.
			hql.append(" from EasCustAmountV e, Customer c  where  e.applyerId = c.applyerId  ");
			
			hql.append(" and e.applyerId=? ");
			args.add(partner.getId());
			
			if(StringUtils.isNotEmpty(condition.getSupplierId())){
				hql.append(" and e.supplierId=? ");
				args.add(condition.getSupplierId());
			}
			if(Beans.isNotEmpty(condition.getDateStart())){
				// yearMonth is stored as a yyyy-mm string. to_date turns it into the first day of
				// that month, so it can be compared with the Date arguments.
				hql.append(" and to_date(e.yearMonth,'yyyy-mm') >= ?");
				args.add(condition.getMonthFirst());
			}
			if(Beans.isNotEmpty(condition.getDateEnd())){
				hql.append(" and to_date(e.yearMonth,'yyyy-mm') <= ?");
				args.add(condition.getMonthLast());
			}
			if(Beans.isEmpty(condition.getDateStart()) && Beans.isEmpty(condition.getDateEnd())){
				hql.append(" and to_date(e.yearMonth,'yyyy-mm') >= ?");
				args.add(DateUtils.getCurrentYearFirst());
				hql.append(" and to_date(e.yearMonth,'yyyy-mm') <= ?");
				args.add(DateUtils.getCurrentYearLast());
			}
			
			hql.append(" order by to_date(e.yearMonth,'yyyy-mm') desc ");
	
		// The two-entity rows are paged DEFAULT_ROWS at a time; the loop then replaces them with
		// the EasCustAmountV objects alone.
		Page page =baseDao.search(hql.toString(),args.toArray(),Constant.DEFAULT_ROWS,pageno);
		List<EasCustAmountV>  tempList  = new ArrayList<EasCustAmountV>();
		//增加剩余冲销余额和客户对象
		for(int i=0; i<page.getList().size(); i++){
			Object[] obj =  (Object[])page.getList().get(i);
			EasCustAmountV eas = (EasCustAmountV)obj[0];
			Customer customer = (Customer)obj[1];
			// leftAmt starts equal to endAmount, and the joined Customer is attached so the view
			// can read it from the account.
			eas.setLeftAmt(eas.getEndAmount());
			eas.setCustomer(customer);
			tempList.add(eas);
		}
		page.setList(tempList);
	
		return page ;
	}
	
	/**
	 * 根据月份获取某个地区下各个客户账户信息的列表，到区域或大区时，是不进行分页的。
	 * 
	 * @param type
	 * @param month
	 * @return
	 */
	public List<Object[]> getAreaAmountVListByMonth(String type,String month)
	{
		// Only the paid-in totals from getFactBackAmountByMonth are returned. For area and bigArea
		// types, each row is the sum followed by the group id.
		List<Object[]> allList = getFactBackAmountByMonth(type,month);
		
		return allList;
	}
	
	/**
	 * Sums DOC_AMT for one month over summary documents of the given doc_type. It joins their
	 * detail lines to products typed GIFT or NMATERIAL and to partner accounts by customer number.
	 */
	private List<Object[]> getGiftAndMaterAmountByMonth(String type, String month)
	{
		String select = "";
		String group = "";
		// type picks the extra column and grouping: area groups by REGIONID and bigArea by
		// DISTRICTID. Any other value leaves both empty, giving one ungrouped total.
		if("area".equals(type)){
			select = " , cu.REGIONID ";
			group = " group by cu.REGIONID ";
		}else if("bigArea".equals(type)){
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
		
		List<Object[]> list =baseDao.findBySql(sql.toString(),new Object[]{month});
		return list;
	}
	
	/**
	 * Sums CURRENT_PAID_IN_AMT for one YEAR_MONTH, joined to partner accounts by customer number.
	 * It groups by REGIONID for area and by DISTRICTID for bigArea; any other type yields a single
	 * total.
	 */
	private List<Object[]> getFactBackAmountByMonth(String type, String month)
	{
		 StringBuilder hql = new StringBuilder();
			hql.append(" select sum(e.CURRENT_PAID_IN_AMT) ");
			String select = "";
			String group = "";
			if("area".equals(type)){
				select = " , c.REGIONID ";
				group = " group by c.REGIONID ";
			}else if("bigArea".equals(type)){
				select = " , c.DISTRICTID ";
				group = " group by c.DISTRICTID ";
			}
			hql.append(select);
			hql.append(" from CX_EAS_CUST_AMOUNT_V e , CX_AWK_PRTNR_ACCOUNTLIST_VIEW c where e.CUSTOMER_NUMBER = c.PartnerId ");
			hql.append(" and e.YEAR_MONTH = ? ");
			hql.append(group);
			// The ordering goes through max() so it stays valid in an aggregated query. Since only
			// one month is selected, every group has the same value.
			hql.append(" order by max(e.YEAR_MONTH) desc ");
			List<Object[]> object =baseDao.findBySql(hql.toString(),new Object[]{month});
			
		return object;
	}
	
	/**
	 * 云端用户查看自己名下的客户的账户信息
	 * 
	 * @param pageno
	 * @param condition
	 * @param me
	 * @return
	 */
	public Page getListByPage(int pageno,AccountCondition condition,Employee me) {
		
		// Pages the partner's own supplier accounts for customers in the employee's regions, with
		// an optional applicant filter and a date window. It unpacks the joined rows the same way
		// as getMyAccountList.
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		
		String regionStr = personnelService.getFRegionsByUserId(me.getId());
		
		// The join matches both supplierId and applyerId, so a customer's rows appear only under
		// the supplier they belong to.
		hql.append(" from EasCustAmountV e , Customer c  where e.supplierId=c.supplierId and e.applyerId=c.applyerId and e.supplierId=? ");
		args.add(me.getCurrentPartner().getId());
		hql.append(" and c.areaCode in ( ").append(regionStr).append(" )");

		if(StringUtils.isNotEmpty(condition.getApplyerId())){
			hql.append(" and e.applyerId=? ");
			args.add(condition.getApplyerId());
		}
		if(Beans.isNotEmpty(condition.getDateStart())){
			hql.append(" and to_date(e.yearMonth,'yyyy-mm') >= ?");
			args.add(condition.getMonthFirst());
		}
		if(Beans.isNotEmpty(condition.getMonthLast())){
			hql.append(" and to_date(e.yearMonth,'yyyy-mm') <= ?");
			args.add(condition.getMonthLast());
		}
		// The current-year default applies only when both dates are empty.
		if(Beans.isEmpty(condition.getDateStart()) && Beans.isEmpty(condition.getDateEnd())){
			hql.append(" and to_date(e.yearMonth,'yyyy-mm') >= ?");
			args.add(DateUtils.getCurrentYearFirst());
			hql.append(" and to_date(e.yearMonth,'yyyy-mm') <= ?");
			args.add(DateUtils.getCurrentYearLast());
		}
		
		hql.append(" order by to_date(e.yearMonth,'yyyy-mm') desc ");
	
	Page page =baseDao.search(hql.toString(),args.toArray(),Constant.DEFAULT_ROWS,pageno);
		List<EasCustAmountV>  tempList  = new ArrayList<EasCustAmountV>();
		
		//增加剩余冲销余额和客户对象
		for(int i=0; i<page.getList().size(); i++){
			Object[] obj =  (Object[])page.getList().get(i);
			EasCustAmountV eas = (EasCustAmountV)obj[0];
			Customer customer = (Customer)obj[1];
			eas.setLeftAmt(eas.getEndAmount());
			eas.setCustomer(customer);
			tempList.add(eas);
		}
				
		page.setList(tempList);
	
		return page ;
	}
	
	/**
	 * Exact match on supplier, applicant and the month string from getYearMounth, ordered by
	 * document date.
	 */
	public List<EasCustDocSummaryV> getEasCustDocSummaryVList(AccountCondition condition){
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		hql.append(" from EasCustDocSummaryV e where e.supplierId=? and e.applyerId =? and e.docYyyymm=? order by e.docDate ");
		args.add(condition.getSupplierId());
		args.add(condition.getApplyerId());
		args.add(condition.getYearMounth());
		return baseDao.findEntity(hql.toString(),args.toArray(),EasCustDocSummaryV.class);
	}
	/**
	 * Fetches one customer's bills for a whole year from the remote service, with ISSAMT and
	 * RECAMT summed per bill. The year bounds are sent as yyyy-MM-dd strings, with fieldType
	 * marking them as dates. When no customer is cached for applyerId, the customer number sent is
	 * an empty string. An empty or missing response gives an empty list.
	 */
	public List<EasCustDocSummaryV> getAnnualEasCustDocSummaryList(String orgId, String applyerId,int year ){
		Map<String ,Object> postParam = new HashMap<String, Object>();
		Map<String ,Object> sqlParam = new HashMap<String, Object>();
		Map<String ,String> fieldType = new HashMap<String, String>();
		
		String easOrgId = systemOrgService.getEasOrgIdByCrmOrgId(orgId);
		StringBuffer hql = new StringBuffer();
		// The GROUP BY keys are the bill, customer, type, date and remark, so each output row is
		// one bill with its amounts totalled.
		hql.append(" select to_char(bizDate,'yyyy-mm-dd') as docDate, ftype as docType,billId,billNum as docNum,b.fnumber as cusnum,b.FNAME_L2 cusname,a.remark as remark,sum(ISSAMT) as ISSAMT,sum(RECAMT) as RECAMT ");
		hql.append(" from TC_RPT_CRD_ISSREC2 a left join t_bd_customer b on a.CUSID = b.fid left join T_BD_GeneralAsstActType d on b.CFQUYUID = d.fid left join T_ORG_BaseUnit o on a.orgId = o.fid where 1=1 ");
		hql.append(" and bizdate >= :startDate  and bizdate <= :endDate and b.fnumber = :custNo and o.fnumber = :orgId");
		hql.append(" group by billId, billNum, b.fnumber, b.FNAME_L2, ftype, bizDate, a.remark order by bizdate");
		
		Date df = DateUtils.getYearFirst(year);
		Date dl = DateUtils.getYearLast(year);
		sqlParam.put("startDate", DateUtils.dateToStr(df, "yyyy-MM-dd")) ;
		sqlParam.put("endDate",  DateUtils.dateToStr(dl, "yyyy-MM-dd"));
		Customer customer = Cache.getApplyer(applyerId);
		String custNo  = "";
		if(customer !=null){
			custNo =customer.getExtCode();
		}
		sqlParam.put("custNo", custNo);
		sqlParam.put("orgId", easOrgId);
		
		// This method converts the dates to strings itself and sets fieldType by hand, since it
		// does not go through sendRequestToEasByPage.
		fieldType.put("startDate", "java.util.Date");
		fieldType.put("endDate", "java.util.Date");
		
		postParam.put("middleTable", new String[]{"TC_RPT_CRD_ISSREC2","T_BD_CUSTOMER","T_BD_GENERALASSTACTTYPE","T_ORG_BASEUNIT"});
		postParam.put("pageSize", Constant.DEFAULT_ROWS);
		postParam.put("mapParams", sqlParam);
		postParam.put("fieldType", fieldType);
		postParam.put("sql", hql.toString());
		// Only pageSize is sent, with no currentPage, and no count query is made; the rows are
		// used as returned.
		List<Map<String, String>> result = (List<Map<String, String>>)EasRequestHelper.getInstance().sendRequest(ConfigFactory.get().get("eas_stock")+"queryCustBill", postParam);
		
		List<EasCustDocSummaryV> list = new ArrayList<EasCustDocSummaryV>();
		if(Beans.isNotEmpty(result)){
			for(Map<String ,String> row : result){
				
				Map<String ,String> m = row;
				EasCustDocSummaryV v = new EasCustDocSummaryV();
				Beans.copy(v, m);
				list.add(v);			}
			return list;
		}
		return list;
	}
	
	/**
	 * Loads the detail lines for one supplier, applicant and month. It attaches the Product to
	 * each line whose productId is non-null, making one productService call per such line.
	 */
	public List<EasCustDocDetailV> getEasCustDocDetailVList(AccountCondition condition){
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		hql.append(" from EasCustDocDetailV e where e.supplierId=? and e.applyerId =? and e.docYyyymm=? ");
		
		args.add(condition.getSupplierId());
		args.add(condition.getApplyerId());
		args.add(condition.getYearMounth());

		List<EasCustDocDetailV> list = baseDao.findEntity(hql.toString(),args.toArray(),EasCustDocDetailV.class);
		for(EasCustDocDetailV detail : list){
			if(StringUtils.isNotNull(detail.getProductId())){
				Product product = productService.get(detail.getProductId());
				detail.setProduct(product);
			}
		}
		
		return list;
	}
	
	/**
	 * Records that the employee viewed one applicant's account for a month. fillInitData fills the
	 * employee-derived fields before the condition values are set.
	 */
	public void saveHistory(AccountCondition condition,Employee me){
		AmountRead amountRead = new AmountRead();
		amountRead.fillInitData(me);
		amountRead.setApplyerId(condition.getApplyerId());
		amountRead.setSupplierId(condition.getSupplierId());
		amountRead.setYearMonth(condition.getYearMounth());
		baseDao.save(amountRead);
	}
	
	/**
	 * Pages the AmountRead records saved by saveHistory for the current partner as supplier,
	 * newest first. Applicant and month filters are added only when they are non-empty.
	 */
	public Page getAccountList(int pageno,AccountCondition condition,Employee e){
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		
		hql.append(" from AmountRead where 1=1  and supplierId=? ");
		args.add(e.getCurrentPartner().getId());
		
		if(StringUtils.isNotEmpty(condition.getApplyerId())){
			hql.append(" and applyerId = ? "); 
			args.add(condition.getApplyerId());
		}
		if(StringUtils.isNotEmpty(condition.getYearMounth())){
			hql.append(" and yearMonth =? ");
			args.add(condition.getYearMounth());
		}
		hql.append(" order by createDt desc ");
		return baseDao.search(hql.toString(),args.toArray(), Constant.DEFAULT_ROWS, pageno);
		
	}
	
	/**
	 * Fetches the single remote balance row for one customer number and month through
	 * sendRequestToEasByPage at page 1, so a count request is also made. It returns a blank
	 * EasCustAmountV rather than null when nothing matches.
	 */
	public EasCustAmountV getEasCustAmountV(AccountCondition condition){
		StringBuilder sql = new StringBuilder("select bostype,area,cusnum as customerNo,cusname as customerName,pd as yearMonth,")
		.append("startAmt as beginningAmt,curIssAmt as currentReceiveAmt,curRecAmt as currentPaidInAmt,")
		.append("yIssAmt as curYearReceiveAmt,yIssAmt as curYearReceiveAmt,yRecAmt as curYearPaidInAmt,")
		.append("endAmt as endAmount,crdAmt as creditAmt,curAmt as creditBalanceAmt")
		.append(" from template_custbillamount where 1=1 ");//暂时写成模板查询
		sql.append(" and pd = :yearMonth");
		sql.append(" and cusnum = :customerNo");
		Map<String ,Object> sqlParam = new HashMap<String, Object>();
		sqlParam.put("yearMonth", condition.getYearMounth());
		Customer customer = Cache.getApplyer(condition.getApplyerId());
		String customerNo = "";
		if(customer != null){
			customerNo = customer.getExtCode();
		}
		sqlParam.put("customerNo", customerNo);
		Map<String, String> fieldType = new HashMap<String, String>();
		Page p = sendRequestToEasByPage(ConfigFactory.get().get("eas_stock")+"queryCustBillAmount",
				sql.toString(),new String[]{"TEMPLATE_CUSTBILLAMOUNT"},1,sqlParam);
		EasCustAmountV account = new EasCustAmountV();
		if(Beans.isNotEmpty(p.getList())){
			// Only the first row is used; leftAmt, applyerId and supplierId are then filled as in
			// the list methods.
			Map<String ,Object> m = (Map<String ,Object>)p.getList().get(0);
			Beans.copy(account, m);
			account.setLeftAmt(account.getEndAmount());
			account.setApplyerId(condition.getApplyerId());
			account.setSupplierId(condition.getSupplierId());
		}
		return account;
	}
	
	/**
	 * Fetches every product line of one bill for the mapped org, ordered by fseq. No paging or
	 * count is requested. An empty or missing response gives an empty list.
	 */
	public List<EasCustDocDetailV> getEasCustProductList(String orgId ,String docNum){
		String easOrgId = systemOrgService.getEasOrgIdByCrmOrgId(orgId);
		StringBuilder sql = new StringBuilder("select fseq,orgId,billnum as docNum, bizdate as docDate,fhelpcode as productCode, materialName as productName, fmodel as productSpec,qty as quantity,price as salePrice,amount as lineAmount  from v_custproductbill where orgId =:orgId and billnum =:billnum order by fseq");
		Map<String ,Object> sqlParam = new HashMap<String, Object>();
		sqlParam.put("orgId", easOrgId);
		sqlParam.put("billnum", docNum);
		
		Map<String ,Object> requestParam = new HashMap<String, Object>();
		requestParam.put("middleTable", new String[]{"V_CUSTPRODUCTBILL"});
		requestParam.put("mapParams", sqlParam);
		requestParam.put("sql", sql);
		List<Map<String, String>> result =(List<Map<String, String>>) EasRequestHelper.getInstance().sendRequest(ConfigFactory.get().get("eas_stock")+"queryCustProductBill", requestParam);
		List<EasCustDocDetailV> list = new ArrayList<EasCustDocDetailV>();
		if(Beans.isNotEmpty(result)){
			for(Map<String ,String> row : result){
				
				Map<String ,String> m = row;
				EasCustDocDetailV v = new EasCustDocDetailV();
				Beans.copy(v, m);
				list.add(v);
			}
			return list;
		}
		return list;
	}
}
