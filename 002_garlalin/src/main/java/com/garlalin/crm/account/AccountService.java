/*
 * Serves customer account statements (opening, issued, received and closing amounts per month) and
 * document details, fetching rows either from a remote EAS service through EasRequestHelper or
 * from local tables through BaseDao. The EAS paths build SQL text with named parameters, turn the
 * CRM organization id into an EAS one through SystemOrgService, send it with a list of middle
 * tables, and copy each returned map into a view object with Beans.copy. The local paths build HQL
 * with positional ? arguments collected in a parallel list, page through BaseDao.search and unpack
 * joined Object[] rows. Most statement queries share one date rule: a given bound uses the
 * condition's month start or end, and with neither bound the current calendar year applies.
 * Statement reads are recorded as AmountRead rows and listed back per supplier.
 */
package com.garlalin.crm.account;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.client.ClientService;
import com.garlalin.crm.common.SystemOrgService;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.AmountRead;
import com.garlalin.crm.product.ProductService;
import com.garlalin.crm.util.EasRequestHelper;
import com.garlalin.crm.util.PropertyManager;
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
public class AccountService {

    /**
     * Runs every local HQL and SQL query and saves AmountRead history rows.
     */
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
     * Turns a CRM organization id into the EAS organization id bound to the orgId parameter of the
     * EAS queries.
     */
    @Autowired
    SystemOrgService systemOrgService;
    
    /**
     * Sends two requests to the same EAS url, first the query wrapped in a count(*) subquery and
     * then the query itself with currentPage set, and packs both answers into one Page of
     * Constant.DEFAULT_ROWS rows. The same postParam map is reused, so only sql and currentPage
     * differ between the calls, and the count request carries no currentPage. The caller's
     * sqlParam map is changed in place by the date formatting below.
     */
    private Page sendRequestToEasByPage(String url , String sql , String[] tabNames , int pageno , Map<String , Object> sqlParam){
        Map<String , Object> postParam = new HashMap<String , Object>();
        Map<String , String> fieldType = new HashMap<String, String>();
        // 查询总条数
        String countSql = new StringBuilder("select count(*) as rowCount from (").append(sql).append(")").toString();
        // 格式化日期格式
        for(String key : sqlParam.keySet()){
            Object value = sqlParam.get(key);
            // Date values, subclasses included, are replaced by yyyy-MM-dd strings and their keys
            // marked as java.util.Date in fieldType; put only replaces the value of an existing
            // key, so iterating keySet meanwhile is allowed.
            if(StringUtils.isNotNull(value) && Date.class.isAssignableFrom(value.getClass())){
                fieldType.put(key, "java.util.Date");
                sqlParam.put(key, DateUtils.formartDate((Date)value, "yyyy-MM-dd"));
            }
        }
        postParam.put("middleTable", tabNames);
        postParam.put("pageSize", Constant.DEFAULT_ROWS);
        postParam.put("mapParams", sqlParam);
        postParam.put("fieldType", fieldType);
        postParam.put("sql", countSql);
        // 查询语句时总条数
        List<Map<String , Object>> countList = (List<Map<String, Object>>) EasRequestHelper.getInstance().sendRequest(url, postParam);
        // 执行查询
        postParam.put("sql", sql);
        postParam.put("currentPage", pageno);
        // 查询返回的结果
        List<Map<String, Object>> result = (List<Map<String, Object>>) EasRequestHelper.getInstance().sendRequest(url, postParam);
        // The empty default is kept unless both the count and the data lists are non-empty, so a
        // page number past the end gives a page with zero total rather than the real count.
        Page page = new Page(null , 0 , Constant.DEFAULT_ROWS , 0);
        if(Beans.isNotEmpty(countList) && Beans.isNotEmpty(result)){
            // The count is read under the upper-case key ROWCOUNT although the SQL alias is
            // rowCount, so the reply's column names arrive upper-cased.
            int count = Integer.valueOf(countList.get(0).get("ROWCOUNT").toString());
            page = new Page(result , pageno , Constant.DEFAULT_ROWS , count);
        }
        return page;
    }

    /**
     * Own-account view: supplierId comes from the cached applyer when there is one, and partners
     * with a parent partner are still queried.
     */
    @SuppressWarnings("unchecked")
	public Page getMyAccountListFromEas(int pageno, AccountCondition condition, Employee me) {
    	return getCommonAccountListFromEas(pageno, condition, me, true);
    }
    /**
     * Customer view: partners that have a parent partner get an empty page, and supplierId is
     * always the current partner id.
     */
    @SuppressWarnings("unchecked")
	public Page getCusAccountListFromEas(int pageno, AccountCondition condition, Employee me) {
    	return getCommonAccountListFromEas(pageno, condition, me, false);
    }

	/**
	 * Lists monthly balance rows of the EAS table template_custbillamount for the EAS organization
	 * of the current partner. A partner whose id differs from its organization id sees only its
	 * own customer number; otherwise rows are limited to customers in the user's regions. Each row
	 * then gets leftAmt equal to endAmount, the supplierId chosen here, and an applyerId looked up
	 * by customer number.
	 */
	@SuppressWarnings("unchecked")
	public Page getCommonAccountListFromEas(int pageno, AccountCondition condition, Employee me ,boolean isMine) {
		String parent = me.getCurrentPartner().getParPartnerId();
    	// Returns before any EAS call, so no count request is sent for these partners.
    	if(!isMine && Beans.isNotEmpty(parent)){
    		return new Page(null , 0 , Constant.DEFAULT_ROWS , 0);
    	}
		String supplierId = "";
    	// The cache is keyed by partner id; only when it holds an applyer is that applyer's
    	// supplierId stamped on every row instead of the partner's own id.
    	if(isMine){
    		if(Beans.isNotEmpty(Cache.getApplyer(me.getCurrentPartner().getId()))){
    			supplierId = Cache.getApplyer(me.getCurrentPartner().getId()).getSupplierId();
    		}else{
    			supplierId = me.getCurrentPartner().getId();
    		}
    	}else{
    		supplierId = me.getCurrentPartner().getId();
    	}
		Map<String , Object> sqlParam = new HashMap<String, Object>();
		String easOrgId = systemOrgService.getEasOrgIdByCrmOrgId(me.getCurrentPartner().getOrganizationid());
		// The aliases match EasCustAmountV property names so Beans.copy can fill the bean from
		// each returned map; "where 1=1" lets every later filter begin with " and".
		StringBuilder sql = new StringBuilder("select bostype,area,cusnum as customerNo,cusname as customerName,pd as yearMonth," +
				"startAmt as beginningAmt,curIssAmt as currentReceiveAmt,curRecAmt as currentPaidInAmt,"
				+ "yIssAmt as curYearReceiveAmt,yIssAmt as curYearReceiveAmt,yRecAmt as curYearPaidInAmt,endAmt as endAmount,crdAmt as creditAmt,curAmt as creditBalanceAmt")
				.append(" from template_custbillamount where 1=1 ");
		   sql.append(" and orgId = :orgId ");
		   sqlParam.put("orgId", easOrgId);
		   EmployeePartner par = me.getCurrentPartner();
		   String orgId = par.getOrganizationid();
		   if(!par.getId().equals(orgId)){// 说明是 客户
			  Partner partner = (Partner) baseDao.get(Partner.class, par.getId());
			  String clientAppNo = "";
			  // A missing Partner row leaves clientAppNo empty, so the cusnum filter is still
			  // added but bound to an empty string.
			  if(partner != null){
				  clientAppNo = partner.getClientAppNo();
			  }
			  sql.append(" and cusnum=:cusnum ");
			  sqlParam.put("cusnum", clientAppNo);
		   }else{
			   // regionStr is spliced straight into both IN lists, so it must already be a
			   // comma-separated list in HQL syntax.
			   String regionStr = personnelservice.getFRegionsByUserId(me.getId());
				StringBuffer hql = new StringBuffer();
				hql.append("select p.clientAppNo from Partner p,Customer c where p.id = c.applyerId and p.clientAppNo is not null");
				hql.append(" and (c.bigAreaCode in ( ").append(regionStr).append(") or c.areaCode in ( ").append(regionStr).append(" ))");
				List<Object> list = baseDao.findEntity(hql.toString(), Object.class);
				// Duplicates are removed before joining; for [A1, B2] the join gives A1','B2 and
				// the clause becomes cusnum in('A1','B2'). With no matching customers no cusnum
				// filter is added at all, so the query covers the whole EAS organization.
				List<Object> idList = StringUtils.disList(list);
				if(idList.size() > 0){
					String ids = StringUtils.listToString(idList, "','");
					sql.append(" and cusnum in('").append(ids).append("')");
				}
		   }
		// A single given bound filters only that side; the month boundaries come from the
		// condition's getMonthFirst and getMonthLast, not from the raw dates.
		if(Beans.isNotEmpty(condition.getDateStart())){
			sql.append(" and startDate >= :startDate");
			sqlParam.put("startDate", condition.getMonthFirst());
		}
		if(Beans.isNotEmpty(condition.getDateEnd())){
			sql.append(" and endDate <= :endDate");
			sqlParam.put("endDate", condition.getMonthLast());
		}
		// With neither bound set, both parameters span the current calendar year, the same default
		// used by the local queries below.
		if(Beans.isEmpty(condition.getDateStart()) && Beans.isEmpty(condition.getDateEnd())){
			sql.append(" and startDate >= :startDate");
			sqlParam.put("startDate", DateUtils.getCurrentYearFirst());
			sql.append(" and endDate <= :endDate");
			sqlParam.put("endDate", DateUtils.getCurrentYearLast());
		}
		// Sorting by area, customer number and period keeps paging stable between the count and
		// data requests.
		sql.append(" order by area,cusnum,pd");
		// 调用 Eas 查询
		Page page = sendRequestToEasByPage(PropertyManager.getProperty("eas_stock") + "queryCustBillAmount", sql.toString(), new String[]{"TEMPLATE_CUSTBILLAMOUNT"}, pageno, sqlParam);
		List<EasCustAmountV> list = new ArrayList<EasCustAmountV>();
		if(Beans.isNotEmpty(page.getList())){
			for(Object item : page.getList()){
				Map<String, Object> row = (Map<String, Object>)item;
				EasCustAmountV account = new EasCustAmountV();
				// Beans.copy takes the target bean first and the source map second.
				Beans.copy(account, row);
				account.setLeftAmt(account.getEndAmount());
				account.setSupplierId(supplierId);// 获取供应商
				account.setApplyerId(getApplyerIdByExtCode(account.getCustomerNo()));
				list.add(account);
			}
		}
		page.setList(list);
		return page;
	}
    
    /**
     * Uses the text after the last dot of the customer number, so "01.C123" gives "C123", and a
     * code without a dot is used whole because lastIndexOf returns -1. Returns the cached
     * customer's applyerId, or an empty string when the cache has no customer for that code.
     */
    private String getApplyerIdByExtCode(String extCode){
    	if(Beans.isNotEmpty(Cache.getCustomerByExtCode(extCode.substring(extCode.lastIndexOf(".") + 1)))){
			return Cache.getCustomerByExtCode(extCode.substring(extCode.lastIndexOf(".") + 1)).getApplyerId();
		} else {
			return "";
		}
    }
    
    /**
     * Pages local EasCustAmountV rows joined to Customer on applyerId, limited to the current
     * partner's id as applyer and optionally to one supplier. The Partner row must exist, since
     * its id is read directly. yearMonth is stored as text, so every comparison and the
     * newest-first ordering go through to_date with the yyyy-mm pattern.
     */
    public Page getMyAccountList(int pageno, AccountCondition condition, Employee me) {
        StringBuffer hql = new StringBuffer();
        List<Object> args = new ArrayList<Object>();
        Partner partner = (Partner) baseDao.get(Partner.class, me.getCurrentPartner().getId());
        hql.append(" from EasCustAmountV e, Customer c  where  e.applyerId = c.applyerId  ");
        hql.append(" and e.applyerId=? ");
        args.add(partner.getId());
        if(StringUtils.isNotEmpty(condition.getSupplierId())){
            hql.append(" and e.supplierId=? ");
            args.add(condition.getSupplierId());
        }
        
        if(Beans.isNotEmpty(condition.getDateStart())){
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
        
        // With two entities in the FROM clause each result row is an Object[] in FROM order: index
        // 0 the EasCustAmountV, index 1 the Customer.
        Page page = baseDao.search(hql.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno);
        
        List<EasCustAmountV> tempList = new ArrayList<EasCustAmountV>();
        for(int i = 0 ; i<page.getList().size() ; i++){
        	Object[] obj = (Object[])page.getList().get(i);
        	EasCustAmountV eas = (EasCustAmountV)obj[0];
        	Customer customer = (Customer)obj[1];
        	// leftAmt is set from endAmount here, matching the EAS paths.
        	eas.setLeftAmt(eas.getEndAmount());
            eas.setCustomer(customer);
            tempList.add(eas);
        }
        page.setList(tempList);
        return page;
    }
    /**
     * Returns the monthly received totals from getFactBackAmountByMonth unchanged, one Object[]
     * per region or district.
     */
    @SuppressWarnings("unchecked")
	public List<Object[]> getAreaAmountVListByMonth(String type, String month) {
        // 得到 实际返还
        List<Object[]> allList = getFactBackAmountByMonth(type , month);
        return allList;
    }

    /**
     * 查询还货的总价
     * @param type
     * @param month
     * @return
     */
    @SuppressWarnings("unchecked")
	private List<Object[]> getGiftAndMaterAmountByMonth(String type, String month) {
        
        // Sums DOC_AMT for one month over documents of one fixed document type whose products are
        // of type GIFT or NMATERIAL, joining summary, detail, partner and product views. Type
        // "area" adds REGIONID to the select and groups by it, "bigArea" does the same with
        // DISTRICTID, and any other value adds neither.
        String select = "";
        String group = "";
        if("area".equals(type)){
            select = " , cu.REGIONID ";
            group = " group by cu.REGIONID ";
        }else if("bigArea".equals(type)){
            select = " , cu.DISTRICTID ";
            group = " group by cu.DISTRICTID ";
        }
        
        // 汇总
        StringBuilder sql = new StringBuilder();
        sql.append(" select sum(c.DOC_AMT) ").append(select);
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
        List<Object[]> list = baseDao.findBySql(sql.toString(), new Object[]{month});
        
        return list;
    }
    
    /**
     * 实际返还金额 = 已收金额 */
    @SuppressWarnings("unchecked")
	private List<Object[]> getFactBackAmountByMonth(String type, String month) {
        // Sums CURRENT_PAID_IN_AMT for one YEAR_MONTH, joining amounts to partners by customer
        // number. Type "area" adds REGIONID and groups by it with YEAR_MONTH, "bigArea" uses
        // DISTRICTID, so each row is [sum, regionOrDistrictId]; any other value leaves a single
        // sum column with no grouping.
        StringBuilder hql = new StringBuilder();
        hql.append(" select sum(e.CURRENT_PAID_IN_AMT) ");
        String select = "";
        String group = "";
        if("area".equals(type)){
            select = " , c.REGIONID ";
            group = " group by c.REGIONID, e.YEAR_MONTH ";
        }else if("bigArea".equals(type)){
            select = " , c.DISTRICTID ";
            group = " group by c.DISTRICTID, e.YEAR_MONTH ";
        }
        hql.append(select);
        hql.append(" from CX_EAS_CUST_AMOUNT_V e , CX_AWK_PRTNR_ACCOUNTLIST_VIEW c where e.CUSTOMER_NUMBER = c.PartnerId ");
        hql.append(" and e.YEAR_MONTH = ? "); 
        hql.append(group);
        hql.append(" order by e.YEAR_MONTH desc ");
        List<Object[]> result = baseDao.findBySql(hql.toString(), new Object[]{month});
        return result;
    }
    
    /**
     * Supplier-side listing: pages local rows whose supplier is the current partner and whose
     * customer's areaCode lies in the user's regions, optionally narrowed to one applyer and to a
     * month range, newest month first.
     */
    public Page getListByPage(int pageno, AccountCondition condition, Employee me) {
    	
        StringBuffer hql = new StringBuffer();
        List<Object> args = new ArrayList<Object>();
        String regionStr = personnelService.getFRegionsByUserId(me.getId());
        // The join matches both supplierId and applyerId, so a row only pairs with the Customer
        // record of the same supplier and applyer.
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
        if(Beans.isEmpty(condition.getDateStart()) && Beans.isEmpty(condition.getDateEnd())){
            hql.append(" and to_date(e.yearMonth,'yyyy-mm') >= ?");
            args.add(DateUtils.getCurrentYearFirst());
                
            hql.append(" and to_date(e.yearMonth,'yyyy-mm') <= ?");
            args.add(DateUtils.getCurrentYearLast());
        }
        hql.append(" order by to_date(e.yearMonth,'yyyy-mm') desc ");
        
        Page page = baseDao.search(hql.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno);
        
        List<EasCustAmountV> tempList = new ArrayList<EasCustAmountV>();
        // Rows are unpacked as in getMyAccountList: index 0 the amount view, index 1 the Customer
        // attached to it.
        for(int i = 0 ; i<page.getList().size() ; i++){
        	Object[] obj = (Object[])page.getList().get(i);
        	EasCustAmountV eas = (EasCustAmountV)obj[0];
        	Customer customer = (Customer)obj[1];
        	eas.setLeftAmt(eas.getEndAmount());
            eas.setCustomer(customer);
            tempList.add(eas);
        }
        page.setList(tempList);
        return page;
    }

    /**
     * Returns one month's document summaries for a supplier and applyer ordered by document date;
     * all three values are bound as given, with the month taken from getYearMounth.
     */
    public List<EasCustDocSummaryV> getEasCustDocSummaryVList(AccountCondition condition) {
        StringBuffer hql = new StringBuffer();
        List<Object> args = new ArrayList<Object>();
        hql.append(" from EasCustDocSummaryV e where e.supplierId=? and e.applyerId =? and e.docYyyymm=? order by e.docDate ");
        args.add(condition.getSupplierId());
        args.add(condition.getApplyerId());
        args.add(condition.getYearMounth());
        return baseDao.findEntity(hql.toString(), args.toArray(), EasCustDocSummaryV.class);
    }
    
    /**
     * 根据客户编码 和 年 获取 往来账明细
     */
    @SuppressWarnings("unchecked")
	public List<EasCustDocSummaryV> getAnnualEasCustDocSummaryList(String orgId, String applyerId, int year){
    	// Fetches a whole year of account documents for one customer from EAS in a single request,
    	// with no count query and no currentPage. Rows are grouped per bill so ISSAMT and RECAMT
    	// are summed per document, and docDate is reduced to its yyyy-mm month.
    	Map<String , Object> postParam = new HashMap<String , Object>();
    	Map<String, Object> sqlParam = new HashMap<String, Object>();
    	Map<String, String> fieldType = new HashMap<String, String>();
    	// 获取 EAS 端的 orgId
    	String easOrgId = systemOrgService.getEasOrgIdByCrmOrgId(orgId);
		// 拼写 SqL语句
		StringBuffer hql = new StringBuffer();
		hql.append(" select to_char(bizDate,'yyyy-mm') as docDate, ftype as docType,billId,billNum as docNum,b.fnumber as cusnum,b.FNAME_L2 cusname,a.remark as remark,sum(ISSAMT) as ISSAMT,sum(RECAMT) as RECAMT ");
		hql.append(" from TC_RPT_CRD_ISSREC2 a left join t_bd_customer b on a.CUSID = b.fid left join T_BD_GeneralAsstActType d on b.CFQUYUID = d.fid left join T_ORG_BaseUnit o on a.orgId = o.fid where 1=1 ");
		hql.append(" and bizdate >= :startDate  and bizdate <= :endDate and b.fnumber = :custNo and o.fnumber = :orgId");
		hql.append(" group by billId, billNum, b.fnumber, b.FNAME_L2, ftype, bizDate, a.remark order by bizdate");
		// For a given year the bounds are its first and last day, sent as yyyy-MM-dd strings and
		// marked as java.util.Date in fieldType, the same convention sendRequestToEasByPage
		// applies.
		Date df = DateUtils.getYearFirst(year);
		Date dl = DateUtils.getYearLast(year);
		sqlParam.put("startDate",DateUtils.dateToStr(df, "yyyy-MM-dd"));
		sqlParam.put("endDate", DateUtils.dateToStr(dl, "yyyy-MM-dd"));
		// Cache.getApplyer must hold an entry for applyerId; its extCode is the customer number
		// matched against b.fnumber.
		sqlParam.put("custNo", Cache.getApplyer(applyerId).getExtCode()); // 设置客户编码
		sqlParam.put("orgId", easOrgId);
		fieldType.put("startDate", "java.util.Date");
		fieldType.put("endDate", "java.util.Date");
		postParam.put("middleTable", new String[]{"TC_RPT_CRD_ISSREC2","T_BD_CUSTOMER","T_BD_GENERALASSTACTTYPE","T_ORG_BASEUNIT"});
		postParam.put("pageSize", Constant.DEFAULT_ROWS); // 设置每页显示的条数
		postParam.put("mapParams", sqlParam);
		postParam.put("fieldType", fieldType);
    	// 查询所有
		postParam.put("sql", hql.toString());
		// A null or empty reply leaves the list empty, so callers always receive a list.
		List<Map<String, String>> result = (List<Map<String, String>>) EasRequestHelper.getInstance().sendRequest(PropertyManager.getProperty("eas_accountDetail_url"), postParam);
		List<EasCustDocSummaryV> list = new ArrayList<EasCustDocSummaryV>();
		if(Beans.isNotEmpty(result)){
			EasCustDocSummaryV v ;
			for(Map<String , String> item : result){
				Map<String, String> row = (Map<String, String>)item;
				v = new EasCustDocSummaryV();
				Beans.copy(v, row);
				list.add(v);
			}
			return list;
		}
		return list;
	}
    
    
    /**
     * Returns one month's document lines for a supplier and applyer and attaches the Product to
     * each line whose productId is set, costing one productService lookup per such line.
     */
    public List<EasCustDocDetailV> getEasCustDocDetailVList(AccountCondition condition) {
        StringBuffer hql = new StringBuffer();
        List<Object> args = new ArrayList<Object>();
        hql.append(" from EasCustDocDetailV e where e.supplierId=? and e.applyerId =? and e.docYyyymm=? ");
        args.add(condition.getSupplierId());
        args.add(condition.getApplyerId());
        args.add(condition.getYearMounth());
        List<EasCustDocDetailV> list = baseDao.findEntity(hql.toString(), args.toArray(), EasCustDocDetailV.class);
        for (EasCustDocDetailV detail : list) {
            if(StringUtils.isNotNull(detail.getProductId())){
            	Product product = productService.get(detail.getProductId());
            	detail.setProduct(product);
            }
        }
        return list;
    }
    
    /**
     * Records that the user read one month's statement for an applyer and supplier; fillInitData
     * fills the creator fields from the employee before the keys are set.
     */
    public void saveHistory(AccountCondition condition, Employee me) {
        AmountRead amountRead = new AmountRead();
        amountRead.fillInitData(me);
        amountRead.setApplyerId(condition.getApplyerId());
        amountRead.setSupplierId(condition.getSupplierId());
        amountRead.setYearMonth(condition.getYearMounth());
        baseDao.save(amountRead);
    }
    
    /**
     * Pages the AmountRead history for the current partner as supplier, optionally for one applyer
     * and one month, newest record first; rows are returned as entities without unpacking.
     */
    public Page getAccountList(int pageno, AccountCondition condition, Employee me) {

        StringBuffer hql = new StringBuffer();
        List<Object> args = new ArrayList<Object>();
        
        hql.append(" from AmountRead where 1=1 ");
        hql.append(" and supplierId=? ");
        args.add(me.getCurrentPartner().getId());
        
        if(StringUtils.isNotEmpty(condition.getApplyerId())){
            hql.append(" and applyerId = ? ");
            args.add(condition.getApplyerId());
        }
        if(StringUtils.isNotEmpty(condition.getYearMounth())){
            hql.append(" and yearMonth =? ");
            args.add(condition.getYearMounth());
        }
        hql.append(" order by createDt desc ");
        return baseDao.search(hql.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno);
    }
    
    /** 根据condition 获取  CustomerNumber yearMonth  获取唯一的一条记录 */
    @SuppressWarnings("unchecked")
	public EasCustAmountV getEasCustAmountV(AccountCondition condition){
    	// Pulls a single month's balance for one customer from EAS through the paged helper, so a
    	// count request is also sent and only the first row of page 1 is used.
    	StringBuilder sql = new StringBuilder("select bostype,area,cusnum as customerNo,cusname as customerName,pd as yearMonth," +
				"startAmt as beginningAmt,curIssAmt as currentReceiveAmt,curRecAmt as currentPaidInAmt,"
				+ "yIssAmt as curYearReceiveAmt,yIssAmt as curYearReceiveAmt,yRecAmt as curYearPaidInAmt,endAmt as endAmount,crdAmt as creditAmt,curAmt as creditBalanceAmt")
				.append(" from template_custbillamount where 1=1 ");
    	sql.append(" and pd = :yearMonth");
    	sql.append(" and cusnum = :customerNo");
    	Map<String , Object> sqlParam = new HashMap<String, Object>();
		   sqlParam.put("yearMonth", condition.getYearMounth());
		   // Cache.getApplyer must hold an entry for the condition's applyerId; its extCode is the
		   // EAS customer number.
		   sqlParam.put("customerNo",Cache.getApplyer(condition.getApplyerId()).getExtCode() );
    	Map<String , String> fieldType = new HashMap<String , String>();
		// sqlParam holds only strings here, so the helper adds nothing to fieldType.
		Page page = sendRequestToEasByPage(PropertyManager.getProperty("eas_stock") + "queryCustBillAmount", sql.toString(), new String[]{"TEMPLATE_CUSTBILLAMOUNT"}, 1, sqlParam);
		// When EAS returns no row the caller gets an empty EasCustAmountV rather than null, with
		// applyerId and supplierId left unset.
		EasCustAmountV account = new EasCustAmountV(); 
		if(Beans.isNotEmpty(page.getList())){
			Map<String, Object> row = (Map<String, Object>)page.getList().get(0);
			Beans.copy(account, row);
			account.setLeftAmt(account.getEndAmount());
			account.setApplyerId(condition.getApplyerId());
			account.setSupplierId(condition.getSupplierId());
		}
    	return account;
    }

	/**
	 * @param orgId  : 组织编码
	 * @param docNum : store表单编号
	 */
	public List<EasCustDocDetailV> getEasCustProductList(String orgId,String docNum) {
		// 获取 EAS 端的 orgId
		String easOrgId = systemOrgService.getEasOrgIdByCrmOrgId(orgId);
		// Reads the line items of one document from the EAS view v_custproductbill ordered by line
		// sequence fseq, with aliases matching EasCustDocDetailV property names.
		StringBuilder sql = new StringBuilder("select fseq,orgId,billnum as docNum, bizdate as docDate,fhelpcode as productCode, materialName as productName, fmodel as productSpec,qty as quantity,price as salePrice,amount as lineAmount " +
				" from v_custproductbill where orgId =:orgId and billnum =:billnum order by fseq");
		Map<String,Object> sqlParam = new HashMap<String , Object>();
		sqlParam.put("orgId", easOrgId);
		sqlParam.put("billnum", docNum);
		Map<String , Object> requestParam = new HashMap<String, Object>();
		requestParam.put("middleTable", new String[]{"V_CUSTPRODUCTBILL"});
		requestParam.put("mapParams", sqlParam);
		requestParam.put("sql", sql);
		// The request goes to the eas_product_url address without pageSize or fieldType, so all
		// lines come back in one reply; a null or empty reply gives an empty list.
		List<Map<String,String>> result = (List<Map<String,String>>)EasRequestHelper.getInstance().sendRequest(PropertyManager.getProperty("eas_product_url"), requestParam);
		List<EasCustDocDetailV> list = new ArrayList<EasCustDocDetailV>();
		
		if(Beans.isNotEmpty(result)){
			EasCustDocDetailV v;
			for(Map<String,String> item : result){
				v = new EasCustDocDetailV();
				Map<String,String> row = (Map<String,String>) item;
				Beans.copy(v, row);
				list.add(v);
			}
			return list;
		}
		return list;
	}
    
}
