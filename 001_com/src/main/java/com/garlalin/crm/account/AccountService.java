/*
 * Builds account-statement queries over the customer amount and document views and shapes the
 * results for display. The two paged lists share one pattern: they append HQL fragments and
 * collect positional arguments in the same order, then run a joined search of amount rows with
 * customers. They then replace each row pair with the amount entity, carrying its customer and a
 * computed leftAmt. Other methods fetch one month's documents or amount for a supplier, applyer
 * and month key, record each lookup as an AmountRead, list those records, or total paid-in amounts
 * per region through native SQL.
 */
package com.garlalin.crm.account;

import com.garlalin.crm.client.ClientService;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.AmountRead;
import com.garlalin.crm.product.ProductService;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.EasCustAmountV;
import com.garlalin.crm.view.EasCustDocDetailV;
import com.garlalin.crm.view.EasCustDocSummaryV;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Partner;
import com.garlalin.crm.view.Product;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Arith;
import com.garlalin.util.Constant;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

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
	
	
	/**
	 * Lists amounts where the caller's current partner is the applyer, optionally narrowed by
	 * supplier and month, newest month first.
	 */
	public Page getMyAccountList(int pageno,AccountCondition condition,Employee me){
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		Partner partner = (Partner)baseDao.get(Partner.class, me.getCurrentPartner().getId());
		hql.append(" from EasCustAmountV e, Customer c  where  e.supplierId = c.supplierId and e.applyerId = c.applyerId  ");
		// Each '?' appended here or below needs an args.add in the same order, because the
		// arguments are bound by position.
		hql.append(" and e.applyerId=? ");
		args.add(partner.getId());
		if(StringUtils.isNotEmpty(condition.getSupplierId())){
			hql.append(" and e.supplierId=? ");
			args.add(condition.getSupplierId());
		}
		if(StringUtils.isNotEmpty(condition.getYearMounth())){
			hql.append(" and e.yearMonth= ? ");
			args.add(condition.getYearMounth());
		}
		hql.append(" order by e.yearMonth desc ");
		// Page size comes from Constant.DEFAULT_ROWS regardless of the condition.
		Page page = baseDao.search(hql.toString(), args.toArray(), Constant.DEFAULT_ROWS,pageno);
		List<EasCustAmountV> tempList = new ArrayList<EasCustAmountV>();
		// Each raw row is an Object[] in the order of the from clause: index 0 is the
		// EasCustAmountV and index 1 is the joined Customer.
		for(int i = 0; i < page.getList().size(); i++){
			Object[] obj = (Object[])page.getList().get(i);
			EasCustAmountV eas = (EasCustAmountV)obj[0];
			Customer customer = (Customer)obj[1];
			// leftAmt is derived here rather than read from the view. It is Arith.sub of the
			// current-year receive amount and the current-year paid-in amount.
			eas.setLeftAmt(Arith.sub(eas.getCurYearReceiveAmt(), eas.getCurYearPaidInAmt()));
			eas.setCustomer(customer);
			tempList.add(eas);
		}
		// Swapping the list keeps the page's paging data but gives callers entities instead of raw
		// pairs.
		page.setList(tempList);
		return page;
		
	}
	
	/**
	 * Returns month totals for the given grouping; only the paid-in totals from
	 * getFactBackAmountByMonth are returned.
	 */
	public List<Object[]> getAreaAmountVListByMonth( String type, String month ){
		List<Object[]> allList = getFactBackAmountByMonth(type, month);
		return allList;
	}
	
	/**
	 * Sums document amounts for one month's documents of a single type literal whose products have
	 * order type GIFT or NMATERIAL, joined through the partner account view. It uses the same type
	 * switch as the paid-in query.
	 */
	private List<Object[]> getGiftAndMaterAmountByMonth( String type, String month ){
		String select = "";
		String group = "";
		// "area" adds and groups by REGIONID, and "bigArea" by DISTRICTID. Any other type,
		// including null, leaves both strings empty, so the query returns one ungrouped total.
		if( "area".equals(type) ){
			select = " , cu.REGIONID ";
			group = " group by cu.REGIONID ";
		}else if( "bigArea".equals(type) ){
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
		List<Object[]> list = baseDao.findBySql(sql.toString(), new Object[]{ month });
		
		return list;
	}
	
	/**
	 * Native SQL that sums CURRENT_PAID_IN_AMT for one YEAR_MONTH across customers matched to
	 * partner accounts. Each row holds the sum first and, when grouped, the region or district id
	 * second.
	 */
	private List<Object[]> getFactBackAmountByMonth( String type, String month ){
		StringBuilder hql = new StringBuilder();
		hql.append(" select sum(e.CURRENT_PAID_IN_AMT) ");
		String select = "";
		String group = "";
		if( "area".equals(type) ){
			select = " , c.REGIONID ";
			group = " group by c.REGIONID ";
		}else if( "bigArea".equals(type) ){
			select = " , c.DISTRICTID ";
			group = " group by c.DISTRICTID ";
		}
		hql.append(select);
		hql.append(" from CX_EAS_CUST_AMOUNT_V e , CX_AWK_PRTNR_ACCOUNTLIST_VIEW c where e.CUSTOMER_NUMBER = c.PartnerId ");
		hql.append(" and e.YEAR_MONTH = ? ");
		hql.append(group);
		// Ordering by max(YEAR_MONTH) keeps the order clause valid on an aggregate query; every
		// row shares the one month, so it does not reorder rows.
		hql.append(" order by max(e.YEAR_MONTH) desc ");
		List<Object[]> object = baseDao.findBySql(hql.toString(), new Object[]{month});
		return object;
	}
	
	
	/**
	 * Supplier-side counterpart of getMyAccountList. The current partner is the supplier, rows are
	 * limited to customers whose areaCode is among the user's regions, and the applyer is an
	 * optional filter.
	 */
	public Page getListByPage(int pageno,AccountCondition condition,Employee me){
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		String regionStr = personnelService.getFRegionsByUserId(me.getId());
		hql.append(" from EasCustAmountV e , Customer c  where e.supplierId=c.supplierId and e.applyerId=c.applyerId and e.supplierId=? ");
		args.add(me.getCurrentPartner().getId());
		// regionStr from personnelService is written into the HQL verbatim rather than bound, so
		// it must already be a comma-separated list usable inside in ( ).
		hql.append(" and c.areaCode in ( ").append(regionStr).append(" )");
		if(StringUtils.isNotEmpty(condition.getApplyerId())){
			hql.append(" and e.applyerId=? ");
			args.add(condition.getApplyerId());
		}
		if(StringUtils.isNotEmpty(condition.getYearMounth())){
			hql.append(" and e.yearMonth= ? ");
			args.add(condition.getYearMounth());
		}
		hql.append(" order by e.yearMonth desc ");
		Page page = baseDao.search(hql.toString(), args.toArray(), Constant.DEFAULT_ROWS,pageno);
		List<EasCustAmountV> tempList = new ArrayList<EasCustAmountV>();
		for(int i = 0; i < page.getList().size(); i++){
			Object[] obj = (Object[])page.getList().get(i);
			EasCustAmountV eas = (EasCustAmountV)obj[0];
			Customer customer = (Customer)obj[1];
			eas.setLeftAmt(Arith.sub(eas.getCurYearReceiveAmt(), eas.getCurYearPaidInAmt()));
			eas.setCustomer(customer);
			tempList.add(eas);
		}
		page.setList(tempList);
		return page;
		
	}
	/**
	 * Exact lookup on all three keys, so supplierId, applyerId and yearMounth should all be set.
	 * Documents come back ordered by docDate.
	 */
	public List<EasCustDocSummaryV> getEasCustDocSummaryVList(AccountCondition condition){
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		hql.append(" from EasCustDocSummaryV e where e.supplierId=? and e.applyerId =? and e.docYyyymm=? order by e.docDate ");
		args.add(condition.getSupplierId());
		args.add(condition.getApplyerId());
		args.add(condition.getYearMounth());
		return baseDao.findEntity(hql.toString(), args.toArray(), EasCustDocSummaryV.class);
	}
	public List<EasCustDocDetailV> getEasCustDocDetailVList(AccountCondition condition){
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		hql.append(" from EasCustDocDetailV e where e.supplierId=? and e.applyerId =? and e.docYyyymm=? ");
		args.add(condition.getSupplierId());
		args.add(condition.getApplyerId());
		args.add(condition.getYearMounth());
		List<EasCustDocDetailV> list = baseDao.findEntity(hql.toString(), args.toArray(), EasCustDocDetailV.class);
		// Each detail with a product id triggers a separate productService.get, so n such lines
		// mean n extra lookups. Details without a product id get no product.
		for(EasCustDocDetailV detail : list){
			if(StringUtils.isNotNull(detail.getProductId())){
				Product product = productService.get(detail.getProductId());
				detail.setProduct(product);
			}
		}
		return list;
	}
	/**
	 * 将查阅记录框存到数据库
	 * @param condition
	 * @param me
	 */
	public void saveHistory(AccountCondition condition, Employee me){
		// Records who viewed which statement: fillInitData sets base data from me, then the
		// supplier, applyer and month are copied from the condition before a single save.
		AmountRead amountRead = new AmountRead();
		amountRead.fillInitData(me);
		amountRead.setApplyerId(condition.getApplyerId());
		amountRead.setSupplierId(condition.getSupplierId());
		amountRead.setYearMonth(condition.getYearMounth());
		this.baseDao.save(amountRead);
	}
	/*
	 * 历史查询
	 */
	public Page getAccountList(int pageno,AccountCondition condition,Employee e){
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		// Reads back saved AmountRead records for the caller's current partner as supplier,
		// optionally filtered by applyer and month, newest createDt first. The "1=1" lets every
		// later clause start with "and".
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
		return baseDao.search(hql.toString(),args.toArray(),Constant.DEFAULT_ROWS,pageno);
	}
	
	/**
	 * Never returns null. With no matching row it returns a new, empty EasCustAmountV whose
	 * leftAmt is not computed; otherwise it returns the first match with leftAmt set as in the
	 * paged lists.
	 */
	public EasCustAmountV getEasCustAmountV(AccountCondition condition){
		String hql = " from EasCustAmountV  where supplierId=? and applyerId =? and yearMonth=? ";
		List<Object> args = new ArrayList<Object>();
		args.add(condition.getSupplierId());
		args.add(condition.getApplyerId());
		args.add(condition.getYearMounth());
		EasCustAmountV easCustAmountV = (EasCustAmountV)baseDao.findFirstEntity(hql, args.toArray(), EasCustAmountV.class);
		if(easCustAmountV == null){
			easCustAmountV = new EasCustAmountV();
		}else{
			easCustAmountV.setLeftAmt(Arith.sub(easCustAmountV.getCurYearReceiveAmt(), easCustAmountV.getCurYearPaidInAmt()));
		}
		return easCustAmountV;
	}
	
	

}
