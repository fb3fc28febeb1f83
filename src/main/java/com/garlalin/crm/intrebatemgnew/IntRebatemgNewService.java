/*
 * Keeps per-dealer allowance records (IntRebatemg), where rebateMoney is the granted amount and
 * withheldMoney is the amount consumed so far, and logs each draw or manual adjustment as an
 * IntRebate row. Query methods build HQL or native SQL text alongside a positional argument list,
 * then pass both to baseDao (entities, paged through search) or newBaseDao (map rows, paged or
 * full for export). Every appended ? must have an args entry in the same order. getlist picks the
 * records active on a date; getDiscount reads those records, use and saveIntRebate change their
 * withheldMoney, and unuse reverses what use logged for an order. saveBatch validates imported
 * rows and saves none of them if any row has an error.
 */
package com.garlalin.crm.intrebatemgnew;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.common.NewBaseDao;
import com.garlalin.crm.common.OrderNoService;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.IntRebate;
import com.garlalin.crm.entity.IntRebatemg;
import com.garlalin.crm.intrebatemgnew.excel.RebateListExc;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Partner;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Arith;
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;
import com.garlalin.util.MathUtils;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Registered under the bean name intrebatemgNewService, so any lookup by name depends on that
 * exact string.
 */
@Service("intrebatemgNewService")
public class IntRebatemgNewService {

	/**
	 * Runs HQL against mapped entities: get, save, update, search, findEntity and executeHQL all
	 * go through it.
	 */
	@Autowired
	BaseDao baseDao;
	
	/**
	 * Runs native SQL with a List of arguments and returns rows as maps; the balance, pivot and
	 * export reports use it.
	 */
	@Autowired
	private NewBaseDao newBaseDao;
	
	/**
	 * Supplies the region restriction for the queries whose condition has the region filter on.
	 */
	@Autowired
	private PersonnelService  personnelService;
	
	/**
	 * Issues the rebate numbers that saveBatch assigns to imported records.
	 */
	@Autowired
	OrderNoService orderNoService;
	
	/**
	 * Looks the record up by primary key through baseDao; delete uses the result directly without
	 * a null test.
	 */
	public IntRebatemg get(String id) {
		return baseDao.get(IntRebatemg.class, id);
	}

	public void save(IntRebatemg obj) {
		baseDao.save(obj);
	}
	
	/**
	 * Pages records joined to the Partner of their applyer. Each optional field of condition that
	 * is set appends a clause and pushes its parameters in the order its ? marks appear in the
	 * text.
	 */
	public Page getList(int pageno,IntRebatemgNewCondition condition) {
		StringBuffer HQL = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		// where 1=1 lets every later clause start with and, whichever filters happen to be set.
		HQL.append(" from IntRebatemg o,Partner p where 1=1 ");
		// With the region filter on, both the builder and the argument list go to personnelService
		// right after the join. Whatever it appends therefore precedes the condition filters, and
		// its parameters stay in step with its text.
		if(condition.getRegionFilter()){
			HQL.append(" and  p.id = o.applyerId "); // 增加过滤，直接跟partner关联
			personnelService.appendHqlByPartnerAndRegion(HQL, condition.getUserId(), condition.getSupplierId(), args);
		}else{
			// The join clause is needed in both branches because the from clause names two
			// entities; without it HQL would pair every record with every partner.
			HQL.append(" and p.id = o.applyerId ");
		}
		if (StringUtils.isNotEmpty(condition.getApplyerId())) {
			HQL.append(" and o.applyerId = ? ");
			args.add(condition.getApplyerId());
		}
		if (StringUtils.isNotEmpty(condition.getSupplierId())) {
			HQL.append(" and o.supplierId = ? ");
			args.add(condition.getSupplierId());
		}
		if (StringUtils.isNotEmpty(condition.getRebateNo())) {
			// rebateNo is matched as a substring: the value gets % on both sides, so an input of
			// AB matches any number containing AB.
			HQL.append(" and o.rebateNo like ? ");
			args.add("%"+condition.getRebateNo()+"%");
		}
		if (StringUtils.isNotEmpty(condition.getProducttype())) {
			HQL.append(" and o.producttype = ? ");
			args.add(condition.getProducttype());
		}
		if (StringUtils.isNotEmpty(condition.getMoneyType())) {
			HQL.append(" and o.moneyType = ? ");
			args.add(condition.getMoneyType());
		}
		if (StringUtils.isNotEmpty(condition.getRebateType())) {
			// The sentinel othertype selects records with no rebate type instead of a literal
			// match, and it binds no parameter.
			if(condition.getRebateType().equals("othertype")){
				HQL.append(" and o.rebateType is null ");
			}else{
				HQL.append(" and o.rebateType = ? ");
				args.add(condition.getRebateType());
			}
		}
		// Code 2 matches state '2' only. Code 3 matches records whose endDate has already passed,
		// whatever their state. Codes 1 and 0 test the state (1 also accepts null). Those two, and
		// any other non-empty code, then also require the record to be inside its date window
		// today.
		if (StringUtils.isNotEmpty(condition.getState())) {
			if(condition.getState().equals("2")){
				HQL.append(" and o.state = ? ");
				args.add(condition.getState());
			}else if(condition.getState().equals("3")){
				HQL.append(" and o.endDate <= ? ");
				args.add(DateUtils.now());
			}else{
				if("1".equals(condition.getState())){
		            HQL.append(" and (o.state is null or o.state = ?) ");
		            args.add(condition.getState());
		        }else if("0".equals(condition.getState())){
		            HQL.append(" and o.state = ? ");
		            args.add(condition.getState());
		        }
				// The date window means started by now and not ended yet, with a null endDate
				// replaced by DateUtils.getEndTime(). The three parameters are pushed as now,
				// getEndTime, now to match the three ? in the text.
				HQL.append(" and o.startDate <= ? and nvl(o.endDate,?) >= ? ");
				args.add(DateUtils.now());
				args.add(DateUtils.getEndTime());
				args.add(DateUtils.now());
			}
		}
		
		// Start_dates and Start_datee bound startDate from below and from above. Either may be
		// null, and its clause is then skipped.
		if (condition.getStart_dates() != null) {
			HQL.append(" and o.startDate >= ? ");
			args.add(condition.getStart_dates());
		}
		if (condition.getStart_datee() != null) {
			HQL.append(" and o.startDate <= ? ");
			// The upper bound is passed through DateUtils.getEndTime before binding, the same
			// widening getlist applies to its query date.
			args.add(DateUtils.getEndTime(condition.getStart_datee()));
		}
		
		
		HQL.append(" order by o. createDt desc");
		System.out.println("HAL"+HQL.toString());
		// The page size falls back to Constant.DEFAULT_ROWS when the condition has none. search
		// takes the size before the page number.
		Page page = baseDao.search(HQL.toString(),args.toArray(), condition.getPageSize()==null?Constant.DEFAULT_ROWS:condition.getPageSize(), pageno);
		List<IntRebatemg> list = new ArrayList<IntRebatemg>();
		// The HQL selects two entities with no select clause, so each row is an Object[] of
		// {IntRebatemg, Partner}. Only the rebate is kept, and the page's list is replaced so
		// callers receive IntRebatemg items.
		List<Object[]> obgs = page.getList();
		for (Object[] objects : obgs) {
			list.add((IntRebatemg)objects[0]);
		}
		page.setList(list);
		return page;
	}
	
	/**
	 * Uses the same filters as getList, but joins Customer on both applyerId and supplierId. State
	 * codes 1 and 0 add no date window here, and results are ordered by o.created.
	 */
	public Page getListNew(int pageno,IntRebatemgNewCondition condition) {
		StringBuffer HQL = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		HQL.append(" from IntRebatemg o,Customer c where 1=1 ");
        if(condition.getRegionFilter()){
        	// In the region branch the first bound parameter is the supplierId for c.supplierId,
        	// so it comes before every filter parameter. The supplierId filter further down can
        	// bind the same value a second time.
        	HQL.append(" and c.supplierId = ? and c.applyerId = o.applyerId  and c.supplierId = o.supplierId");
        	args.add(condition.getSupplierId());
            // The region list from personnelService is spliced into the text of both IN lists
            // instead of being bound. It adds nothing to args and must already be text that an IN
            // list accepts.
            String sb=personnelService.getFRegionsByUserId(condition.getUserId());
            HQL.append(" and (c.bigAreaCode in ( ");
            HQL.append(sb);
            HQL.append(") or c.areaCode in ( ");
            HQL.append(sb);
            HQL.append(" ))");
        }else{
        	HQL.append(" and c.applyerId = o.applyerId  and c.supplierId = o.supplierId");
        }
		if (StringUtils.isNotEmpty(condition.getApplyerId())) {
			HQL.append(" and o.applyerId = ? ");
			args.add(condition.getApplyerId());
		}
		if (StringUtils.isNotEmpty(condition.getSupplierId())) {
			HQL.append(" and o.supplierId = ? ");
			args.add(condition.getSupplierId());
		}
		if (StringUtils.isNotEmpty(condition.getRebateNo())) {
			HQL.append(" and o.rebateNo like ? ");
			args.add("%"+condition.getRebateNo()+"%");
		}
		if (StringUtils.isNotEmpty(condition.getProducttype())) {
			HQL.append(" and o.producttype = ? ");
			args.add(condition.getProducttype());
		}
		if (StringUtils.isNotEmpty(condition.getMoneyType())) {
			HQL.append(" and o.moneyType = ? ");
			args.add(condition.getMoneyType());
		}
		if (StringUtils.isNotEmpty(condition.getRebateType())) {
			if(condition.getRebateType().equals("othertype")){
				HQL.append(" and o.rebateType is null ");
			}else{
				HQL.append(" and o.rebateType = ? ");
				args.add(condition.getRebateType());
			}
		}
		// Unlike getList, codes 1 and 0 here only test the state and add no date window. Any
		// non-empty code other than 0 to 3 adds no clause at all.
		if (StringUtils.isNotEmpty(condition.getState())) {
			if(condition.getState().equals("2")){
				HQL.append(" and o.state = ? ");
				args.add(condition.getState());
			}else if(condition.getState().equals("3")){
				HQL.append(" and o.endDate <= ? ");
				args.add(DateUtils.now());
			}else if("1".equals(condition.getState())){
	            HQL.append(" and (o.state is null or o.state = ?) ");
	            args.add(condition.getState());
	        }else if("0".equals(condition.getState())){
	            HQL.append(" and o.state = ? ");
	            args.add(condition.getState());
	        }	
		}
		if (condition.getStart_dates() != null) {
			HQL.append(" and o.startDate >= ? ");
			args.add(condition.getStart_dates());
		}
		if (condition.getStart_datee() != null) {
			HQL.append(" and o.startDate <= ? ");
			args.add(DateUtils.getEndTime(condition.getStart_datee()));
		}
		
		
		HQL.append(" order by o.created desc");
		System.out.println("HAL"+HQL.toString());
		Page page = baseDao.search(HQL.toString(),args.toArray(), condition.getPageSize()==null?Constant.DEFAULT_ROWS:condition.getPageSize(), pageno);
		List<IntRebatemg> list = new ArrayList<IntRebatemg>();
		// Rows are Object[] of {IntRebatemg, Customer}; the Customer part is dropped before the
		// page is returned.
		List<Object[]> obgs = page.getList();
		for (Object[] objects : obgs) {
			list.add((IntRebatemg)objects[0]);
		}
		page.setList(list);
		return page;
	}
	
	/**
	 * Pages a per-dealer balance report in native SQL. plus is the opening balance on Start_dates,
	 * total is the amount granted in the period, used is the amount consumed in the period, and
	 * qimo is the closing balance on Start_datee. Partner and channel name columns are added at
	 * the end.
	 */
	public Page getListTotal(int pageno,IntRebatemgNewCondition condition) {
		List<Object> args =  new ArrayList<Object>();
		StringBuffer sql =new StringBuffer();
		// Worked example: one dealer has one state 1 record of 1000 starting Jan 1 with no end
		// date. Its usage entries are state 1 for 300 created Feb 10, state 1 for 200 on Mar 5 and
		// state 4 for 50 on Mar 10, and the period is Mar 1 to Mar 31. plus = 1000 - 300 = 700.
		// total = 0, because the record did not start in March. used = 200 - 50 = 150. qimo = 1000
		// - (300 + 200 - 50) = 550, which equals 700 + 0 - 150.
		sql.append("select f.partner_num     \"partnercode\",\r\n"+
        "          f.partner_name    \"partnername\",\r\n"+
        "          q.name            \"channelname\",\r\n"+
        "          f.district_name   \"districtname\",\r\n"+
        "          f.region_name     \"regionname\",\r\n"+
        "          f.qichu           \"plus\",\r\n"+
        "          f.apply           \"total\",\r\n"+
        "          f.used            \"used\",\r\n"+
        "          f.qimo            \"qimo\" from\r\n"+
        "(select u.*,\r\n"+
        "          c.partner_num,\r\n"+
        "          c.partner_name,\r\n"+
        "          c.district_name,\r\n"+
        "          c.region_name,\r\n"+
        "          c.channel_id from\r\n"+
        "(select dealer,\r\n"+
        "       nvl(qi, 0) qichu,\r\n"+
        "       nvl(apply, 0) apply,\r\n"+
        "       nvl(used, 0) used,\r\n"+
        "       nvl(qimo, 0) qimo\r\n"+
        "  from (select *\r\n"+
        "          from (select *\r\n"+
        "                  from (select *\r\n"+
        "                          from (select j.dealer_id dealer\r\n"+
        "                                  from cx_int_rebatemg j where 1=1 ");
         
                                 // The innermost dealer list decides which dealers appear: every
                                 // dealer with any record for the supplier (and for the applyer
                                 // when given), regardless of state or dates. The four amounts are
                                 // left joined onto it and become 0 through nvl when missing.
                                 // supplierId is only tested for null here, so an empty string
                                 // still adds the clause.
                                 if(condition.getSupplierId() !=null){
        	                     sql.append(" and j.organization_id = ? ");
        	                     args.add(condition.getSupplierId());
        	                     }if(Beans.isNotEmpty(condition.getApplyerId())){
        	                     sql.append(" and j.dealer_id = ? ");
        	                     args.add(condition.getApplyerId());
        	                      }
       // The opening-balance subquery sums rebate_money of records active on Start_dates: started
       // by then, state 1 or null, and ending on or after it or open-ended. It then subtracts what
       // their usage entries created up to Start_dates consumed.
       sql .append("                                 group by j.dealer_id) qichu\r\n"+
        "                          left join (select mg.dealer_id,\r\n"+
        "                                           (money - nvl(used, 0)) qi\r\n"+
        "                                      from (select j.dealer_id,\r\n"+
        "                                                   sum(nvl(j.rebate_money, 0)) money\r\n"+
        "                                              from cx_int_rebatemg j\r\n"+
        "                                             where 1= 1 ");
                                                      // Each optional date adds both its clause and its
                                                      // argument. The args order mirrors the ? marks from
                                                      // the top of the text down, so a clause cannot be
                                                      // moved without moving its args.add as well.
                                                      if(condition.getStart_dates()!=null){
        	                                              sql.append(" and j.START_DATE <= ? ");
        	                                              args.add(condition.getStart_dates());
                                                         }
        
        sql.append("                                               and (j.state = '1' or j.state is null) ");
                                                         // The closing text "or end_date is null)" is always
                                                         // appended. Without a start date the parenthesis is
                                                         // opened with an always-true condition, so no end-date
                                                         // limit applies.
                                                         if(condition.getStart_dates()==null){
                                                             sql.append(" and (1=1 ");
                                                         }
                                                         if(condition.getStart_dates()!=null){
        	                                             sql.append(" and (j.END_DATE >= ? " );
        	                                             args.add(condition.getStart_dates());
                                                         }
        // Usage per dealer is state 3 plus state 1 minus states 4 and 6; states 0 and 5 are not
        // counted. It is grouped by the dealer of the joined rebate record, so each usage entry
        // counts toward its rebate's dealer.
        sql.append("                                                            or  j.end_date is null)\r\n"+
        "                                             group by dealer_id) mg\r\n"+
        "                                      left join (select (nvl(hexiao, 0) + nvl(dingdan, 0) -nvl(cexiao, 0)) used, ltotal.dealer_id\r\n"+
        "                                                  from (select r.dealer_id,\r\n"+
        "                                                               sum(case when t.state in ('4','6') then  t.withheld_money end) cexiao,\r\n"+
        "                                                               sum(case  when t.state = '3' then t.withheld_money end) hexiao,\r\n"+
        "                                                               sum(case when t.state = '1' then t.withheld_money end) dingdan\r\n"+
        "                                                          from (select * from CX_INT_REBATE t\r\n"+
        "                                                                 where 1=1 ");
                                                                         // Usage is cut off at Start_dates by created date,
                                                                         // and it only counts for rebate records that were
                                                                         // themselves active on Start_dates, the same window
                                                                         // used for the money sum above.
                                                                         if(condition.getStart_dates()!=null){
        	                                                                 sql.append(" and  t.created <= ? ");
        	                                                                 args.add(condition.getStart_dates());
                                                                             }
        sql.append("                                                                   and t.rebate_id in\r\n"+
        "                                                                       (select j.row_id from cx_int_rebatemg j\r\n"+
        "                                                                         where 1= 1 ");
                                                                                  if(condition.getStart_dates()!=null){ 
        	                                                                      sql.append(" and j.START_DATE <= ? ");
        	                                                                      args.add(condition.getStart_dates());
                                                                                  } 
        sql.append("                                                                           and (j.state = '1' or  j.state is null) ");
                                                                                  // The parenthesis opened here is closed by the first
                                                                                  // of the three ) in the text appended next; the
                                                                                  // other two close the IN subquery and the usage-row
                                                                                  // subquery.
                                                                                  if(condition.getStart_dates()==null){
                                                                                      sql.append(" and (1=1 ");
                                                                                  }
                                                                                  if(condition.getStart_dates()!=null){
        	                                                                      sql.append(" and (j.END_DATE >= ? ");
        	                                                                      args.add(condition.getStart_dates());
                                                                                  }
        sql.append("                                                                                        or j.end_date is null))) t\r\n"+
        "                                                          left join cx_int_rebatemg r on t.rebate_id =  r.row_id\r\n"+
        "                                                         group by r.dealer_id) ltotal) lt\r\n"+
        "                                        on mg.dealer_id = lt.dealer_id) qichu1\r\n"+
        "                            on qichu.dealer = qichu1.dealer_id) sq\r\n"+
        "                  left join (select j.dealer_id, sum(j.rebate_money) apply\r\n"+
        "                              from cx_int_rebatemg j\r\n"+
        "                             where 1= 1 ");
                                    // The granted-in-period subquery takes records whose
                                    // START_DATE falls between Start_dates and Start_datee, with
                                    // state 1 or null. End dates are not checked, and without
                                    // either bound every such record counts.
                                    if(condition.getStart_dates()!=null){
        		                    sql.append(" and j.START_DATE >= ? ");
        		                    args.add(condition.getStart_dates());
                                    }if(condition.getStart_datee()!=null){
        		                    sql.append(" and j.START_DATE <= ? ");
        		                    args.add(condition.getStart_datee());
                                    }
        sql.append("                               and (j.state = '1' or j.state is null)\r\n"+
        "                             group by j.dealer_id) sq1\r\n"+
        "                    on sq.dealer = sq1.dealer_id) used\r\n"+
        "          left join (select (nvl(hexiao, 0) + nvl(dingdan, 0) - nvl(cexiao, 0)) used,ltotal.dealer_id\r\n"+
        "                      from (select sum(case when t.state = '1' then t.withheld_money end) dingdan,\r\n"+
        "                                   sum(case when t.state = '3' then t.withheld_money  end) hexiao,\r\n"+
        "                                   sum(case when t.state in ('4','6') then t.withheld_money end) cexiao,\r\n"+
        "                                   r.dealer_id\r\n"+
        "                              from (select * from cx_int_rebate u\r\n"+
        "                                     where 1=1 ");
        				                     // The used-in-period subquery takes every usage entry
        				                     // created between the two bounds, with no check on
        				                     // the state or dates of its rebate record.
        				                     // Start_datee is pushed before Start_dates because
        				                     // its clause comes first in the text.
        				                     if(condition.getStart_datee()!=null){
        			                         sql.append(" and  u.created <= ? ");
        			                         args.add(condition.getStart_datee());
        				                     }if(condition.getStart_dates()!=null){
        		                             sql.append(" and u.created >= ? ");
        	                                 args.add(condition.getStart_dates());
        	                                 }
        sql.append("                                                   ) t\r\n"+
        "                              left join cx_int_rebatemg r on t.rebate_id = r.row_id\r\n"+
        "                             group by r.dealer_id) ltotal) used1\r\n"+
        "            on used.dealer = used1.dealer_id) qimo\r\n"+
        "  left join (select mg.dealer_id, (money - nvl(used, 0)) qimo\r\n"+
        "               from (select j.dealer_id, sum(nvl(j.rebate_money, 0)) money\r\n"+
        "                       from cx_int_rebatemg j\r\n"+
        "                      where 1=1 ");
                            // The closing balance repeats the opening-balance calculation with
                            // Start_datee in place of Start_dates: records active on the end date,
                            // minus their usage up to that date.
                            if(condition.getStart_datee()!=null){
        	                sql.append(" and j.START_DATE <= ? ");
        	                args.add(condition.getStart_datee());
                            }
        sql.append("                        and (j.state = '1' or j.state is null) ");
                           if(condition.getStart_datee()==null){
                               sql.append(" and (1=1 ");
                           }
                           if(condition.getStart_datee()!=null){
        	               sql.append(" and (j.END_DATE >= ? ");
        	               args.add(condition.getStart_datee());
                           }
        sql.append("                                     or j.end_date is null)\r\n"+
        "                      group by dealer_id) mg\r\n"+
        "               left join (select (nvl(hexiao, 0) + nvl(dingdan, 0) - nvl(cexiao, 0)) used, ltotal.dealer_id\r\n"+
        "                           from (select r.dealer_id,\r\n"+
        "                                        sum(case when t.state in ('4','6') then t.withheld_money end) cexiao,\r\n"+
        "                                        sum(case when t.state = '3' then  t.withheld_money end) hexiao,\r\n"+
        "                                        sum(case when t.state = '1' then t.withheld_money end) dingdan\r\n"+
        "                                   from (select * from CX_INT_REBATE t\r\n"+
        "                                          where 1=1 ");
                                                  // Usage up to Start_datee only counts for records
                                                  // still active on Start_datee. A record that ended
                                                  // earlier drops out of both the money sum and the
                                                  // usage.
                                                  if(condition.getStart_datee()!=null){
        	                                      sql.append(" and t.created <= ? ");
        	                                      args.add(condition.getStart_datee());
                                                  }
        sql.append("                                            and t.rebate_id in\r\n"+
        "                                                (select j.row_id from cx_int_rebatemg j\r\n"+
        "                                                  where 1= 1 ");
                                                        if(condition.getStart_datee()!=null){
        	                                            sql.append(" and j.START_DATE <=? ");
        	                                            args.add(condition.getStart_datee());
                                                        }
        sql.append("                                                    and (j.state = '1' or  j.state is null) ");
                                                        if(condition.getStart_datee()==null){
                                                            sql.append(" and (1=1 ");
                                                        }
                                                        if(condition.getStart_datee()!=null){
        	                                            sql.append(" and(j.end_date >=? ");
        	                                            args.add(condition.getStart_datee());
                                                        }
        sql.append("                                                                 or j.end_date is null))) t\r\n"+
        "                                   left join cx_int_rebatemg r on t.rebate_id = r.row_id\r\n"+
        "                                  group by r.dealer_id) ltotal) lt\r\n"+
        "                 on mg.dealer_id = lt.dealer_id) qimo1\r\n"+
        "    on qimo.dealer = qimo1.dealer_id)\r\n"+
        "  u left join CX_PARTNERLIST_V c on u.dealer = c.partner_id)\r\n"+
        "  f left join CX_CHANNEL_TYPE q on f.channel_id = q.row_id");
        // The outer select renames the columns to the lowercase keys callers read, and the partner
        // view and channel type are left joined, so a dealer missing from them still yields a row
        // with null names. findPageBySql takes the page number before the page size, the reverse
        // of baseDao.search.
        Page p = newBaseDao.findPageBySql(sql.toString(),args,pageno, Beans.isNotEmpty(condition.getPageSize())?condition.getPageSize():Constant.DEFAULT_ROWS);
		return p;
	}
	
	/**
	 * Builds the same statement text and argument order as getListTotal and returns every row
	 * through findBySql, with no paging, for export.
	 */
	public List<Map<String, Object>> getListTotalToExc(int pageno,IntRebatemgNewCondition condition) {
		List<Object> args =  new ArrayList<Object>();
		StringBuffer sql =new StringBuffer();
		sql.append("select f.partner_num     \"partnercode\",\r\n"+
        "          f.partner_name    \"partnername\",\r\n"+
        "          q.name            \"channelname\",\r\n"+
        "          f.district_name   \"districtname\",\r\n"+
        "          f.region_name     \"regionname\",\r\n"+
        "          f.qichu           \"plus\",\r\n"+
        "          f.apply           \"total\",\r\n"+
        "          f.used            \"used\",\r\n"+
        "          f.qimo            \"qimo\" from\r\n"+
        "(select u.*,\r\n"+
        "          c.partner_num,\r\n"+
        "          c.partner_name,\r\n"+
        "          c.district_name,\r\n"+
        "          c.region_name,\r\n"+
        "          c.channel_id from\r\n"+
        "(select dealer,\r\n"+
        "       nvl(qi, 0) qichu,\r\n"+
        "       nvl(apply, 0) apply,\r\n"+
        "       nvl(used, 0) used,\r\n"+
        "       nvl(qimo, 0) qimo\r\n"+
        "  from (select *\r\n"+
        "          from (select *\r\n"+
        "                  from (select *\r\n"+
        "                          from (select j.dealer_id dealer\r\n"+
        "                                  from cx_int_rebatemg j where 1=1 ");
         
                                 // Because this text and its arguments match getListTotal step by
                                 // step, an export has the same columns and values as the paged
                                 // screen for the same condition.
                                 if(condition.getSupplierId() !=null){
        	                     sql.append(" and j.organization_id = ? ");
        	                     args.add(condition.getSupplierId());
        	                     }if(Beans.isNotEmpty(condition.getApplyerId())){
        	                     sql.append(" and j.dealer_id = ? ");
        	                     args.add(condition.getApplyerId());
        	                      }
       sql .append("                                 group by j.dealer_id) qichu\r\n"+
        "                          left join (select mg.dealer_id,\r\n"+
        "                                           (money - nvl(used, 0)) qi\r\n"+
        "                                      from (select j.dealer_id,\r\n"+
        "                                                   sum(nvl(j.rebate_money, 0)) money\r\n"+
        "                                              from cx_int_rebatemg j\r\n"+
        "                                             where 1= 1 ");
                                                      if(condition.getStart_dates()!=null){
        	                                              sql.append(" and j.START_DATE <= ? ");
        	                                              args.add(condition.getStart_dates());
                                                         }
        
        sql.append("                                               and (j.state = '1' or j.state is null) ");
                                                         if(condition.getStart_dates()==null){
                                                             sql.append(" and (1=1 ");
                                                         }
                                                         if(condition.getStart_dates()!=null){
        	                                             sql.append(" and (j.END_DATE >= ? " );
        	                                             args.add(condition.getStart_dates());
                                                         }
        sql.append("                                                            or  j.end_date is null)\r\n"+
        "                                             group by dealer_id) mg\r\n"+
        "                                      left join (select (nvl(hexiao, 0) + nvl(dingdan, 0) -nvl(cexiao, 0)) used, ltotal.dealer_id\r\n"+
        "                                                  from (select r.dealer_id,\r\n"+
        "                                                               sum(case when t.state in ('4','6') then  t.withheld_money end) cexiao,\r\n"+
        "                                                               sum(case  when t.state = '3' then t.withheld_money end) hexiao,\r\n"+
        "                                                               sum(case when t.state = '1' then t.withheld_money end) dingdan\r\n"+
        "                                                          from (select * from CX_INT_REBATE t\r\n"+
        "                                                                 where 1=1 ");
                                                                         if(condition.getStart_dates()!=null){
        	                                                                 sql.append(" and  t.created <= ? ");
        	                                                                 args.add(condition.getStart_dates());
                                                                             }
        sql.append("                                                                   and t.rebate_id in\r\n"+
        "                                                                       (select j.row_id from cx_int_rebatemg j\r\n"+
        "                                                                         where 1= 1 ");
                                                                                  if(condition.getStart_dates()!=null){ 
        	                                                                      sql.append(" and j.START_DATE <= ? ");
        	                                                                      args.add(condition.getStart_dates());
                                                                                  } 
        sql.append("                                                                           and (j.state = '1' or  j.state is null) ");
                                                                                  if(condition.getStart_dates()==null){
                                                                                      sql.append(" and (1=1 ");
                                                                                  }
                                                                                  if(condition.getStart_dates()!=null){
        	                                                                      sql.append(" and (j.END_DATE >= ? ");
        	                                                                      args.add(condition.getStart_dates());
                                                                                  }
        sql.append("                                                                                        or j.end_date is null))) t\r\n"+
        "                                                          left join cx_int_rebatemg r on t.rebate_id =  r.row_id\r\n"+
        "                                                         group by r.dealer_id) ltotal) lt\r\n"+
        "                                        on mg.dealer_id = lt.dealer_id) qichu1\r\n"+
        "                            on qichu.dealer = qichu1.dealer_id) sq\r\n"+
        "                  left join (select j.dealer_id, sum(j.rebate_money) apply\r\n"+
        "                              from cx_int_rebatemg j\r\n"+
        "                             where 1= 1 ");
                                    if(condition.getStart_dates()!=null){
        		                    sql.append(" and j.START_DATE >= ? ");
        		                    args.add(condition.getStart_dates());
                                    }if(condition.getStart_datee()!=null){
        		                    sql.append(" and j.START_DATE <= ? ");
        		                    args.add(condition.getStart_datee());
                                    }
        sql.append("                               and (j.state = '1' or j.state is null)\r\n"+
        "                             group by j.dealer_id) sq1\r\n"+
        "                    on sq.dealer = sq1.dealer_id) used\r\n"+
        "          left join (select (nvl(hexiao, 0) + nvl(dingdan, 0) - nvl(cexiao, 0)) used,ltotal.dealer_id\r\n"+
        "                      from (select sum(case when t.state = '1' then t.withheld_money end) dingdan,\r\n"+
        "                                   sum(case when t.state = '3' then t.withheld_money  end) hexiao,\r\n"+
        "                                   sum(case when t.state in ('4','6') then t.withheld_money end) cexiao,\r\n"+
        "                                   r.dealer_id\r\n"+
        "                              from (select * from cx_int_rebate u\r\n"+
        "                                     where 1=1 ");
        				                     if(condition.getStart_datee()!=null){
        			                         sql.append(" and  u.created <= ? ");
        			                         args.add(condition.getStart_datee());
        				                     }if(condition.getStart_dates()!=null){
        		                             sql.append(" and u.created >= ? ");
        	                                 args.add(condition.getStart_dates());
        	                                 }
        sql.append("                                                   ) t\r\n"+
        "                              left join cx_int_rebatemg r on t.rebate_id = r.row_id\r\n"+
        "                             group by r.dealer_id) ltotal) used1\r\n"+
        "            on used.dealer = used1.dealer_id) qimo\r\n"+
        "  left join (select mg.dealer_id, (money - nvl(used, 0)) qimo\r\n"+
        "               from (select j.dealer_id, sum(nvl(j.rebate_money, 0)) money\r\n"+
        "                       from cx_int_rebatemg j\r\n"+
        "                      where 1=1 ");
                            if(condition.getStart_datee()!=null){
        	                sql.append(" and j.START_DATE <= ? ");
        	                args.add(condition.getStart_datee());
                            }
        sql.append("                        and (j.state = '1' or j.state is null) ");
                           if(condition.getStart_datee()==null){
                               sql.append(" and (1=1 ");
                           }
                           if(condition.getStart_datee()!=null){
        	               sql.append(" and (j.END_DATE >= ? ");
        	               args.add(condition.getStart_datee());
                           }
        sql.append("                                     or j.end_date is null)\r\n"+
        "                      group by dealer_id) mg\r\n"+
        "               left join (select (nvl(hexiao, 0) + nvl(dingdan, 0) - nvl(cexiao, 0)) used, ltotal.dealer_id\r\n"+
        "                           from (select r.dealer_id,\r\n"+
        "                                        sum(case when t.state in ('4','6') then t.withheld_money end) cexiao,\r\n"+
        "                                        sum(case when t.state = '3' then  t.withheld_money end) hexiao,\r\n"+
        "                                        sum(case when t.state = '1' then t.withheld_money end) dingdan\r\n"+
        "                                   from (select * from CX_INT_REBATE t\r\n"+
        "                                          where 1=1 ");
                                                  if(condition.getStart_datee()!=null){
        	                                      sql.append(" and t.created <= ? ");
        	                                      args.add(condition.getStart_datee());
                                                  }
        sql.append("                                            and t.rebate_id in\r\n"+
        "                                                (select j.row_id from cx_int_rebatemg j\r\n"+
        "                                                  where 1= 1 ");
                                                        if(condition.getStart_datee()!=null){
        	                                            sql.append(" and j.START_DATE <=? ");
        	                                            args.add(condition.getStart_datee());
                                                        }
        sql.append("                                                    and (j.state = '1' or  j.state is null) ");
                                                        if(condition.getStart_datee()==null){
                                                            sql.append(" and (1=1 ");
                                                        }
                                                        if(condition.getStart_datee()!=null){
        	                                            sql.append(" and(j.end_date >=? ");
        	                                            args.add(condition.getStart_datee());
                                                        }
        sql.append("                                                                 or j.end_date is null))) t\r\n"+
        "                                   left join cx_int_rebatemg r on t.rebate_id = r.row_id\r\n"+
        "                                  group by r.dealer_id) ltotal) lt\r\n"+
        "                 on mg.dealer_id = lt.dealer_id) qimo1\r\n"+
        "    on qimo.dealer = qimo1.dealer_id)\r\n"+
        "  u left join CX_PARTNERLIST_V c on u.dealer = c.partner_id)\r\n"+
        "  f left join CX_CHANNEL_TYPE q on f.channel_id = q.row_id");
        // Rows come back as maps keyed by the quoted aliases of the outer select.
        List<Map<String,Object>> list = newBaseDao.findBySql(sql.toString(),args);
		return list;
	}
	
	/**
	 * Pages a pivot of currently active record amounts per dealer. There is one column per map key
	 * holding the sum for that rebate_type, plus other for rows with no type and total for all
	 * rows. Only the keys of the map take part in the query.
	 */
	public Page getListByMode(int pageno,IntRebatemgNewCondition condition,Map<String,String> map) {
		List<Object> args =  new ArrayList<Object>();
		StringBuffer sql =new StringBuffer();
		// The fixed leading columns come from the partner view and channel type joined at the end.
		// Their aliases are quoted, so the result keys keep their exact lowercase spelling.
		sql.append("select f.partner_num \"partnercode\",f.partner_name \"partnername\",q.name \"channelname\",f.district_name \"districtname\",f.region_name \"regionname\",");
            int col = 0;
            // Each key yields one output column, named colN in the inner query and renamed to the
            // quoted key; '-' becomes '_' in the alias only. Example: keys A-1 then B give f.col0
            // "A_1" and f.col1 "B".
            for(Map.Entry<String, String> entry : map.entrySet()) {
            	String key = entry.getKey().replace("-", "_");
            	sql.append("f.col").append(col++).append(" ").append(quoteAlias(key)).append(",");
            }
        sql.append("f.other \"other\",f.total \"total\" from ")
		   .append("( select i.*,c.partner_num,c.partner_name,c.district_name,c.REGION_NAME,c.channel_id from ")
		   .append("( select j.Dealer_Id,");
		

        // col restarts at 0 and the same map is walked again, so each colN here pairs with the
        // alias built above by position. This holds as long as the map returns its entries in the
        // same order on both passes.
        col = 0;
        for(Map.Entry<String, String> entry : map.entrySet()) {
        	// The raw key, with any '-' kept, is bound as the rebate_type to match. These ? sit in
        	// the select list before the where clause, so their arguments must be pushed first.
        	sql.append("sum( case rebate_type when ? THEN REBATE_MONEY ELSE 0 END ) col").append(col++).append(",");
        	args.add(entry.getKey());
        }
        
        // Example: amounts 100 of type A-1, 50 with no type and 30 of type C, with keys A-1 and B,
        // give col0 100, col1 0, other 50 and total 180. The 30 of type C appears only in total.
        sql.append(" sum( case  when rebate_type is null THEN REBATE_MONEY ELSE 0 END ) other ,") 
           .append(" sum(REBATE_MONEY) total")
           .append(" from CX_INT_REBATEMG j")
           .append(" where 1 = 1 ")
           .append(" and j.ORGANIZATION_ID = ?");
        // ORGANIZATION_ID is always compared and bound, even when supplierId is null; there is no
        // emptiness check as in the HQL lists.
        args.add(condition.getSupplierId());
    	// Only records active now count. The three arguments follow the ? order now, getEndTime,
    	// now.
    	sql.append(" and j.START_DATE <= ? and nvl(j.END_DATE,?) >= ? ");
    	args.add(DateUtils.now());
		args.add(DateUtils.getEndTime());
		args.add(DateUtils.now());
       sql.append(" and (j.state = '1' or j.state is null) ");
       if (StringUtils.isNotEmpty(condition.getProducttype())) {
			sql.append(" and j.product_type = ? ");
			args.add(condition.getProducttype());
		}
       if (StringUtils.isNotEmpty(condition.getApplyerId())) {
			sql.append(" and j.Dealer_Id = ? ");
			args.add(condition.getApplyerId());
		}
       if (condition.getStart_dates() != null) {
           sql.append(" and j.START_DATE >= ? ");
           args.add(condition.getStart_dates());
   		}
   		if (condition.getStart_datee() != null) {
   			sql.append(" and j.START_DATE <= ? ");
   			args.add(condition.getStart_datee());
   		}
       // Amounts are grouped by dealer. Partner and channel are left joined, so a dealer missing
       // from the view still yields a row with null names.
       sql.append(" GROUP BY DEALER_ID)  i  ")
          .append(" left join CX_PARTNERLIST_V  c ")
          .append(" on i.DEALER_ID  = c.partner_id) f ")
          .append(" left join CX_CHANNEL_TYPE  q")
          .append(" on f.channel_id = q.row_id");
       System.out.println("sql"+sql.toString());
       // A null page size falls back to Constant.DEFAULT_ROWS.
       Page p = newBaseDao.findPageBySql(sql.toString(),args,pageno, condition.getPageSize()==null?Constant.DEFAULT_ROWS:condition.getPageSize());
       return p;
	}
	
	/**
	 * Sets the page size to Integer.MAX_VALUE on the caller's condition object, so the page
	 * returned by getListByMode holds every row. The condition keeps that size after this method
	 * returns.
	 */
	public List<Map<String, Object>> getListByModeToExcNew(int pageno,IntRebatemgNewCondition condition,Map<String,String> map) {
		condition.setPageSize(Integer.MAX_VALUE);
		List<Map<String, Object>> list =  getListByMode(pageno, condition, map).getList();
		return list;
	}
	
	/**
	 * Same statement and arguments as getListByMode, returned in full through findBySql instead of
	 * as a page.
	 */
	public List<Map<String, Object>> getListByModeToExc(int pageno,IntRebatemgNewCondition condition,Map<String,String> map) {
		List<Object> args =  new ArrayList<Object>();
		StringBuffer sql =new StringBuffer();
		sql.append("select f.partner_num \"partnercode\",f.partner_name \"partnername\",q.name \"channelname\",f.district_name \"districtname\",f.region_name \"regionname\",");
            int col = 0;
            for(Map.Entry<String, String> entry : map.entrySet()) {
            	String key = entry.getKey().replace("-", "_");
            	sql.append("f.col").append(col++).append(" ").append(quoteAlias(key)).append(",");
            }
        sql.append("f.other \"other\",f.total \"total\" from ")
		   .append("(select i.*,c.partner_num,c.partner_name,c.district_name,c.REGION_NAME,c.channel_id from ")
		   .append("(select j.Dealer_Id,");

        col = 0;
        // The alias of column N and the rebate_type bound for column N are matched only by
        // position, so both walks over map must see the same order.
        for(Map.Entry<String, String> entry : map.entrySet()) {
        	sql.append("sum( case rebate_type when ? THEN REBATE_MONEY ELSE 0 END ) col").append(col++).append(",");
        	args.add(entry.getKey());
        }
        
        sql.append("sum( case  when rebate_type is null THEN REBATE_MONEY ELSE 0 END ) other ,") 
           .append("sum(REBATE_MONEY) total")
           .append(" from CX_INT_REBATEMG j")
           .append(" where 1 = 1 ")
           .append(" and j.ORGANIZATION_ID = ?");
        args.add(condition.getSupplierId());
    	sql.append(" and j.START_DATE <= ? and nvl(j.END_DATE,?) >= ? ");
    	args.add(DateUtils.now());
		args.add(DateUtils.getEndTime());
		args.add(DateUtils.now());
       sql.append(" and (j.state = '1' or j.state is null) ");
       if (StringUtils.isNotEmpty(condition.getProducttype())) {
			sql.append(" and j.product_type = ? ");
			args.add(condition.getProducttype());
		}
       if (StringUtils.isNotEmpty(condition.getApplyerId())) {
			sql.append(" and j.Dealer_Id = ? ");
			args.add(condition.getApplyerId());
		}
       if (condition.getStart_dates() != null) {
           sql.append(" and j.START_DATE >= ? ");
           args.add(condition.getStart_dates());
   		}
   		if (condition.getStart_datee() != null) {
   			sql.append(" and j.START_DATE <= ? ");
   			args.add(condition.getStart_datee());
   		}
       sql.append(" GROUP BY DEALER_ID)  i  ")
          .append(" left join CX_PARTNERLIST_V  c ")
          .append(" on i.DEALER_ID  = c.partner_id) f ")
          .append(" left join CX_CHANNEL_TYPE  q")
          .append(" on f.channel_id = q.row_id");
       List<Map<String,Object>> list = newBaseDao.findBySql(sql.toString(),args);
		return list;
	}
	
	/**
	 * Exports the records matching the condition as flat rows. It uses the Customer join of
	 * getListNew and the state handling of getList, and expands each record into one row per usage
	 * entry.
	 */
	public List<RebateListExc> getListByListToExc(int pageno,IntRebatemgNewCondition condition) {
		StringBuffer HQL = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		HQL.append(" from IntRebatemg o,Customer c where 1=1 ");
        if(condition.getRegionFilter()){
        	HQL.append(" and c.supplierId = ? and c.applyerId = o.applyerId  and c.supplierId = o.supplierId");
        	args.add(condition.getSupplierId());
            String sb=personnelService.getFRegionsByUserId(condition.getUserId());
            HQL.append(" and (c.bigAreaCode in ( ");
            HQL.append(sb);
            HQL.append(") or c.areaCode in ( ");
            HQL.append(sb);
            HQL.append(" ))");
        }else{
        	HQL.append(" and c.applyerId = o.applyerId  and c.supplierId = o.supplierId");
        }
		if (StringUtils.isNotEmpty(condition.getApplyerId())) {
			HQL.append(" and o.applyerId = ? ");
			args.add(condition.getApplyerId());
		}
		if (StringUtils.isNotEmpty(condition.getSupplierId())) {
			HQL.append(" and o.supplierId = ? ");
			args.add(condition.getSupplierId());
		}
		if (StringUtils.isNotEmpty(condition.getRebateNo())) {
			HQL.append(" and o.rebateNo like ? ");
			args.add("%"+condition.getRebateNo()+"%");
		}
		if (StringUtils.isNotEmpty(condition.getProducttype())) {
			HQL.append(" and o.producttype = ? ");
			args.add(condition.getProducttype());
		}
		if (StringUtils.isNotEmpty(condition.getMoneyType())) {
			HQL.append(" and o.moneyType = ? ");
			args.add(condition.getMoneyType());
		}
		if (StringUtils.isNotEmpty(condition.getRebateType())) {
			if(condition.getRebateType().equals("othertype")){
				HQL.append(" and o.rebateType is null ");
			}else{
				HQL.append(" and o.rebateType = ? ");
				args.add(condition.getRebateType());
			}
		}
		if (StringUtils.isNotEmpty(condition.getState())) {
			if(condition.getState().equals("2")){
				HQL.append(" and o.state = ? ");
				args.add(condition.getState());
			}else if(condition.getState().equals("3")){
				HQL.append(" and o.endDate <= ? ");
				args.add(DateUtils.now());
			}else{
				if("1".equals(condition.getState())){
		            HQL.append(" and (o.state is null or o.state = ?) ");
		            args.add(condition.getState());
		        }else if("0".equals(condition.getState())){
		            HQL.append(" and o.state = ? ");
		            args.add(condition.getState());
		        }
				HQL.append(" and o.startDate <= ? and nvl(o.endDate,?) >= ? ");
				args.add(DateUtils.now());
				args.add(DateUtils.getEndTime());
				args.add(DateUtils.now());
			}
		}
		
		if (condition.getStart_dates() != null) {
			HQL.append(" and o.startDate >= ? ");
			args.add(condition.getStart_dates());
		}
		// Here Start_datee is bound as given, without the DateUtils.getEndTime widening that
		// getList and getListNew apply.
		if (condition.getStart_datee() != null) {
			HQL.append(" and o.startDate <= ? ");
			args.add(condition.getStart_datee());
		}
		
		
		HQL.append(" order by o. createDt desc");
		System.out.println("HQL"+HQL.toString());
		
		// findEntity returns Object[] rows of {IntRebatemg, Customer}, which are cast element by
		// element below.
		List<Object> listf = baseDao.findEntity(HQL.toString(),args.toArray());
		
		List<RebateListExc> list = new ArrayList<RebateListExc>();
		// Every IntRebate in the table is loaded once, unfiltered. inIdList collects the rebateId
		// of each entry so a record can be tested for usage before the list is scanned.
		List<IntRebate> inrebatelist = baseDao.findEntity(" from IntRebate ", IntRebate.class);
		List<String> inIdList = new  ArrayList<String>();
		for (IntRebate in : inrebatelist) {
			inIdList.add(in.getRebateId());
		}
		
		for (Object objs : listf) {
			
			Object[] obj = (Object[]) objs;
			IntRebatemg exctem = (IntRebatemg) obj[0];
			Customer cs = (Customer) obj[1];
			// A record with usage yields one export row per matching IntRebate, carrying that
			// entry's date, amount, order number, creator and revoke date. A record without usage
			// yields a single row of its own fields. Example: three usage entries give three rows,
			// none gives one row.
			if(
					inIdList.contains(exctem.getId())
			){
			
			
			// The whole usage list is scanned again for each record that has usage, so the work
			// grows with result rows times usage entries.
			for (IntRebate in : inrebatelist) {
				if(in.getRebateId().equals(exctem.getId())){ 
					RebateListExc exc = new RebateListExc();
					exc.setUseDate(in.getCreateDt());
					exc.setWithheldMoneyCurrent(in.getWithheldMoney());
					exc.setOrderNo(checkEmp(in.getOrderNo()));
					exc.setCreatorName(in.getCreatorName());
					// Maps the entry's state code to a label: 1, 3, 4, 5 and 6 each have their own
					// label, and any other code, such as the 0 written by unuse, gets the last
					// one.
					exc.setHisstate(
							in.getState()==1?"使用":(
							in.getState()==3?"手工核销":(
							in.getState()==4?"手工撤销":(
							in.getState()==5?"跨月撤销":(
							in.getState()==6?"跨月手工撤销":	
							
							"撤销"																				
							)))));
					exc.setRebateNo(exctem.getRebateNo());
					exc.setOaCode(exctem.getOaCode());
					exc.setRebateType(exctem.getRebateTypeName());
					exc.setProducttype(exctem.getProducttypeName());
					exc.setRebateMoney(exctem.getRebateMoney());
					exc.setWithheldMoney(exctem.getWithheldMoney());
					exc.setOvermoney(exctem.getOverMoney());
					exc.setPartnerName(exctem.getApplyerName());
					exc.setStartDate(exctem.getStartDate());
					exc.setEndDate(exctem.getEndDate());
					exc.setRemark(exctem.getRemark());
					exc.setState(exctem.getStateName());
					// The district and region names come from the joined Customer, not from the
					// rebate record.
					exc.setDistrictname(cs.getBigAreaName());
					exc.setRegionname(cs.getAreaName());
					exc.setRevokeDt(in.getRevokeDt());
					list.add(exc);
					
					}
				}
		}else{
			RebateListExc exc = new RebateListExc();
			exc.setRebateNo(exctem.getRebateNo());
			exc.setOaCode(exctem.getOaCode());
			exc.setRebateType(exctem.getRebateTypeName());
			exc.setProducttype(exctem.getProducttypeName());
			exc.setRebateMoney(exctem.getRebateMoney());
			exc.setWithheldMoney(exctem.getWithheldMoney());
			exc.setOvermoney(exctem.getOverMoney());
			exc.setPartnerName(exctem.getApplyerName());
			exc.setStartDate(exctem.getStartDate());
			exc.setEndDate(exctem.getEndDate());
			exc.setRemark(exctem.getRemark());
			exc.setState(exctem.getStateName());
			exc.setDistrictname(cs.getBigAreaName());
			exc.setRegionname(cs.getAreaName());
			list.add(exc);
		}
		}
		
		 
		
		return list;
	}
	
	
	/**
	 * Same export as getListByListToExc, except that state codes 0 and 1 add no date window (as in
	 * getListNew) and the record's state name is not filled in on the rows.
	 */
	public List<RebateListExc> getListByListToExcNew(int pageno,IntRebatemgNewCondition condition) {
		StringBuffer HQL = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		HQL.append(" from IntRebatemg o,Customer c where 1=1 ");
        if(condition.getRegionFilter()){
        	HQL.append(" and c.supplierId = ? and c.applyerId = o.applyerId  and c.supplierId = o.supplierId");
        	args.add(condition.getSupplierId());
            String sb=personnelService.getFRegionsByUserId(condition.getUserId());
            HQL.append(" and (c.bigAreaCode in ( ");
            HQL.append(sb);
            HQL.append(") or c.areaCode in ( ");
            HQL.append(sb);
            HQL.append(" ))");
        }else{
        	HQL.append(" and c.applyerId = o.applyerId  and c.supplierId = o.supplierId");
        }
		if (StringUtils.isNotEmpty(condition.getApplyerId())) {
			HQL.append(" and o.applyerId = ? ");
			args.add(condition.getApplyerId());
		}
		if (StringUtils.isNotEmpty(condition.getSupplierId())) {
			HQL.append(" and o.supplierId = ? ");
			args.add(condition.getSupplierId());
		}
		if (StringUtils.isNotEmpty(condition.getRebateNo())) {
			HQL.append(" and o.rebateNo like ? ");
			args.add("%"+condition.getRebateNo()+"%");
		}
		if (StringUtils.isNotEmpty(condition.getProducttype())) {
			HQL.append(" and o.producttype = ? ");
			args.add(condition.getProducttype());
		}
		if (StringUtils.isNotEmpty(condition.getMoneyType())) {
			HQL.append(" and o.moneyType = ? ");
			args.add(condition.getMoneyType());
		}
		if (StringUtils.isNotEmpty(condition.getRebateType())) {
			if(condition.getRebateType().equals("othertype")){
				HQL.append(" and o.rebateType is null ");
			}else{
				HQL.append(" and o.rebateType = ? ");
				args.add(condition.getRebateType());
			}
		}
		if (StringUtils.isNotEmpty(condition.getState())) {
			if(condition.getState().equals("2")){
				HQL.append(" and o.state = ? ");
				args.add(condition.getState());
			}else if(condition.getState().equals("3")){
				HQL.append(" and o.endDate <= ? ");
				args.add(DateUtils.now());
			}else if("1".equals(condition.getState())){
	            HQL.append(" and (o.state is null or o.state = ?) ");
	            args.add(condition.getState());
	        }else if("0".equals(condition.getState())){
	            HQL.append(" and o.state = ? ");
	            args.add(condition.getState());
	        }	
		}
		if (condition.getStart_dates() != null) {
			HQL.append(" and o.startDate >= ? ");
			args.add(condition.getStart_dates());
		}
		if (condition.getStart_datee() != null) {
			HQL.append(" and o.startDate <= ? ");
			args.add(condition.getStart_datee());
		}
		
		
		HQL.append(" order by o. createDt desc");
		System.out.println("HQL"+HQL.toString());
		
		List<Object> listf = baseDao.findEntity(HQL.toString(),args.toArray());
		
		List<RebateListExc> list = new ArrayList<RebateListExc>();
		List<IntRebate> inrebatelist = baseDao.findEntity(" from IntRebate ", IntRebate.class);
		List<String> inIdList = new  ArrayList<String>();
		for (IntRebate in : inrebatelist) {
			inIdList.add(in.getRebateId());
		}
		
		for (Object objs : listf) {
			
			Object[] obj = (Object[]) objs;
			IntRebatemg exctem = (IntRebatemg) obj[0];
			Customer cs = (Customer) obj[1];
			if(
					inIdList.contains(exctem.getId())
			){
			
			
			for (IntRebate in : inrebatelist) {
				if(in.getRebateId().equals(exctem.getId())){ 
					RebateListExc exc = new RebateListExc();
					exc.setUseDate(in.getCreateDt());
					exc.setWithheldMoneyCurrent(in.getWithheldMoney());
					exc.setOrderNo(checkEmp(in.getOrderNo()));
					exc.setCreatorName(in.getCreatorName());
					exc.setHisstate(
							in.getState()==1?"使用":(
							in.getState()==3?"手工核销":(
							in.getState()==4?"手工撤销":(
							in.getState()==5?"跨月撤销":(
							in.getState()==6?"跨月手工撤销":	
							
							"撤销"																				
							)))));
					exc.setRebateNo(exctem.getRebateNo());
					exc.setOaCode(exctem.getOaCode());
					exc.setRebateType(exctem.getRebateTypeName());
					exc.setProducttype(exctem.getProducttypeName());
					exc.setRebateMoney(exctem.getRebateMoney());
					exc.setWithheldMoney(exctem.getWithheldMoney());
					exc.setOvermoney(exctem.getOverMoney());
					exc.setPartnerName(exctem.getApplyerName());
					exc.setStartDate(exctem.getStartDate());
					exc.setEndDate(exctem.getEndDate());
					exc.setRemark(exctem.getRemark());
					exc.setDistrictname(cs.getBigAreaName());
					exc.setRegionname(cs.getAreaName());
					exc.setRevokeDt(in.getRevokeDt());
					list.add(exc);
					
					}
				}
		}else{
			RebateListExc exc = new RebateListExc();
			exc.setRebateNo(exctem.getRebateNo());
			exc.setOaCode(exctem.getOaCode());
			exc.setRebateType(exctem.getRebateTypeName());
			exc.setProducttype(exctem.getProducttypeName());
			exc.setRebateMoney(exctem.getRebateMoney());
			exc.setWithheldMoney(exctem.getWithheldMoney());
			exc.setOvermoney(exctem.getOverMoney());
			exc.setPartnerName(exctem.getApplyerName());
			exc.setStartDate(exctem.getStartDate());
			exc.setEndDate(exctem.getEndDate());
			exc.setRemark(exctem.getRemark());
			exc.setDistrictname(cs.getBigAreaName());
			exc.setRegionname(cs.getAreaName());
			list.add(exc);
		}
		}
		
		 
		
		return list;
	}
	
	/**
	 * Exports one row per matching record, using the Partner join of getList and no usage
	 * expansion. Each row also carries the partner's endDt as closeCustomerData.
	 */
	public List<RebateListExc> getListToExc(int pageno,IntRebatemgNewCondition condition) {
		StringBuffer HQL = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		HQL.append(" from IntRebatemg o,Partner p where 1=1 ");
		if(condition.getRegionFilter()){
			HQL.append(" and  p.id = o.applyerId "); // 增加过滤，直接跟partner关联
			personnelService.appendHqlByPartnerAndRegion(HQL, condition.getUserId(), condition.getSupplierId(), args);
		}else{
			HQL.append(" and p.id = o.applyerId ");
		}
		if (StringUtils.isNotEmpty(condition.getApplyerId())) {
			HQL.append(" and o.applyerId = ? ");
			args.add(condition.getApplyerId());
		}
		if (StringUtils.isNotEmpty(condition.getSupplierId())) {
			HQL.append(" and o.supplierId = ? ");
			args.add(condition.getSupplierId());
		}
		if (StringUtils.isNotEmpty(condition.getRebateNo())) {
			HQL.append(" and o.rebateNo like ? ");
			args.add("%"+condition.getRebateNo()+"%");
		}
		if (StringUtils.isNotEmpty(condition.getProducttype())) {
			HQL.append(" and o.producttype = ? ");
			args.add(condition.getProducttype());
		}
		if (StringUtils.isNotEmpty(condition.getMoneyType())) {
			HQL.append(" and o.moneyType = ? ");
			args.add(condition.getMoneyType());
		}
		if (StringUtils.isNotEmpty(condition.getRebateType())) {
			if(condition.getRebateType().equals("othertype")){
				HQL.append(" and o.rebateType is null ");
			}else{
				HQL.append(" and o.rebateType = ? ");
				args.add(condition.getRebateType());
			}
		}
		// Here code 2 matches records that either ended by now or have state 2. Every other
		// non-empty code, 3 included, falls into the else branch, where 1 and 0 test the state and
		// all of them add the today window.
		if (StringUtils.isNotEmpty(condition.getState())) {
			if(condition.getState().equals("2")){
				HQL.append(" and (o.endDate <= ? or o.state = ?) ");
				args.add(DateUtils.now());
				args.add(condition.getState());
			}else{
				if("1".equals(condition.getState())){
		            HQL.append(" and (o.state is null or o.state = ?) ");
		            args.add(condition.getState());
		        }else if("0".equals(condition.getState())){
		            HQL.append(" and o.state = ? ");
		            args.add(condition.getState());
		        }
				HQL.append(" and o.startDate <= ? and nvl(o.endDate,?) >= ? ");
				args.add(DateUtils.now());
				args.add(DateUtils.getEndTime());
				args.add(DateUtils.now());
			}
		}
		if (condition.getStart_dates() != null) {
			HQL.append(" and o.startDate >= ? ");
			args.add(condition.getStart_dates());
		}
		if (condition.getStart_datee() != null) {
			HQL.append(" and o.startDate <= ? ");
			args.add(condition.getStart_datee());
		}
		HQL.append(" order by o. createDt desc");
		System.out.println("HQL"+HQL.toString());
		List<Object> listf = baseDao.findEntity(HQL.toString(),args.toArray());
		List<RebateListExc> list = new ArrayList<RebateListExc>();
		List<IntRebate> inrebatelist = baseDao.findEntity(" from IntRebate ", IntRebate.class);
		List<String> inIdList = new  ArrayList<String>();
		for (IntRebate in : inrebatelist) {
			inIdList.add(in.getRebateId());
		}
		for (Object objs : listf) {
			Object[] obj = (Object[]) objs;
			IntRebatemg exctem = (IntRebatemg) obj[0];
			// obj[1] is the Partner joined by p.id = o.applyerId; its area names and endDt fill
			// the district, region and close-date columns.
			Partner cs = (Partner) obj[1];
			RebateListExc exc = new RebateListExc();
			exc.setRebateNo(exctem.getRebateNo());
			exc.setOaCode(exctem.getOaCode());
			exc.setRebateType(exctem.getRebateTypeName());
			exc.setProducttype(exctem.getProducttypeName());
			exc.setRebateMoney(exctem.getRebateMoney());
			exc.setWithheldMoney(exctem.getWithheldMoney());
			exc.setOvermoney(exctem.getOverMoney());
			exc.setPartnerName(exctem.getApplyerName());
			exc.setStartDate(exctem.getStartDate());
			exc.setEndDate(exctem.getEndDate());
			exc.setRemark(exctem.getRemark());
			exc.setState(exctem.getStateName());
			exc.setDistrictname(cs.getBigAreaName());
			exc.setRegionname(cs.getAreaName());
			exc.setCloseCustomerData(cs.getEndDt());
			list.add(exc);
		}
		return list;
	}
	
	/**
	 * A pivot like getListByMode, but with columns per PRODUCT_TYPE, other summing rows with no
	 * product type, and rebateType acting as a filter. The alias uses the key as given, with no
	 * '-' replacement, and the page size is always Constant.DEFAULT_ROWS.
	 */
	public Page getListByType(int pageno,IntRebatemgNewCondition condition,Map<String,String> map) {
		List<Object> args =  new ArrayList<Object>();
		StringBuffer sql =new StringBuffer();
		sql.append("select f.partner_num \"partnercode\",f.partner_name \"partnername\",q.name \"channelname\",f.district_name \"districtname\",f.region_name \"regionname\",");
            int col = 0;
            for(Map.Entry<String, String> entry : map.entrySet()) {
            	sql.append("f.col").append(col++).append(" ").append(quoteAlias(entry.getKey())).append(",");
            }
        sql.append("f.other \"other\",f.total \"total\" from ")
		   .append("(select i.*,c.partner_num,c.partner_name,c.district_name,c.REGION_NAME,c.channel_id from ")
		   .append("(select j.Dealer_Id,");
		
        col = 0;
        for(Map.Entry<String, String> entry : map.entrySet()) {
        	// Each product type key is bound in the select list, ahead of every where argument, in
        	// the same order in which the aliases were written.
        	sql.append("sum( case PRODUCT_TYPE when ? THEN REBATE_MONEY ELSE 0 END ) col").append(col++).append(",");
        	args.add(entry.getKey());
        }
 
        sql.append("sum( case  when PRODUCT_TYPE is null THEN REBATE_MONEY ELSE 0 END ) other ,") 
           .append("sum(REBATE_MONEY) total")
           .append(" from CX_INT_REBATEMG j")
           .append(" where 1 = 1 ")
           .append(" and j.ORGANIZATION_ID = ?");
        args.add(condition.getSupplierId());
    	sql.append(" and j.START_DATE <= ? and nvl(j.END_DATE,?) >= ? ");
    	args.add(DateUtils.now());
		args.add(DateUtils.getEndTime());
		args.add(DateUtils.now());
       sql.append(" and (j.state = '1' or j.state is null) ");
       // othertype selects rows with no rebate_type and binds nothing; any other value is bound
       // and compared.
       if (StringUtils.isNotEmpty(condition.getRebateType())) {
   			if(condition.getRebateType().equals("othertype")){
   				sql.append(" and j.rebate_type is null ");
   			}else{
   				sql.append(" and j.rebate_type = ? ");
   				args.add(condition.getRebateType());
   			}
   		}
       if (StringUtils.isNotEmpty(condition.getApplyerId())) {
			sql.append(" and j.Dealer_Id = ? ");
			args.add(condition.getApplyerId());
		}
       if (condition.getStart_dates() != null) {
           sql.append(" and j.START_DATE >= ? ");
           args.add(condition.getStart_dates());
   		}
   		if (condition.getStart_datee() != null) {
   			sql.append(" and j.START_DATE <= ? ");
   			args.add(condition.getStart_datee());
   		}
       sql.append(" GROUP BY DEALER_ID)  i  ")
          .append(" left join CX_PARTNERLIST_V  c ")
          .append(" on i.DEALER_ID  = c.partner_id) f ")
          .append(" left join CX_CHANNEL_TYPE  q")
          .append(" on f.channel_id = q.row_id");
       System.out.println("sql"+sql.toString());
       Page p = newBaseDao.findPageBySql(sql.toString(),args,pageno, Constant.DEFAULT_ROWS);
		return p;
	}
	
	/**
	 * Unpaged counterpart of getListByType: the same text and arguments, with all rows returned as
	 * maps.
	 */
	public List<Map<String, Object>> getListByTypeToExc(int pageno,IntRebatemgNewCondition condition,Map<String,String> map) {
		List<Object> args =  new ArrayList<Object>();
		StringBuffer sql =new StringBuffer();
		sql.append("select f.partner_num \"partnercode\",f.partner_name \"partnername\",q.name \"channelname\",f.district_name \"districtname\",f.region_name \"regionname\",");
            int col = 0;
            for(Map.Entry<String, String> entry : map.entrySet()) {
            	sql.append("f.col").append(col++).append(" ").append(quoteAlias(entry.getKey())).append(",");
            }
        sql.append("f.other \"other\",f.total \"total\" from ")
		   .append("(select i.*,c.partner_num,c.partner_name,c.district_name,c.REGION_NAME,c.channel_id from ")
		   .append("(select j.Dealer_Id,");

        col = 0;
        for(Map.Entry<String, String> entry : map.entrySet()) {
        	sql.append("sum( case PRODUCT_TYPE when ? THEN REBATE_MONEY ELSE 0 END ) col").append(col++).append(",");
        	args.add(entry.getKey());
        }
        
        sql.append("sum( case  when PRODUCT_TYPE is null THEN REBATE_MONEY ELSE 0 END ) other ,") 
           .append("sum(REBATE_MONEY) total")
           .append(" from CX_INT_REBATEMG j")
           .append(" where 1 = 1 ")
           .append(" and j.ORGANIZATION_ID = ?");
        args.add(condition.getSupplierId());
    	sql.append(" and j.START_DATE <= ? and nvl(j.END_DATE,?) >= ? ");
    	args.add(DateUtils.now());
		args.add(DateUtils.getEndTime());
		args.add(DateUtils.now());
       sql.append(" and (j.state = '1' or j.state is null) ");
       if (StringUtils.isNotEmpty(condition.getRebateType())) {
   			if(condition.getRebateType().equals("othertype")){
   				sql.append(" and j.rebate_type is null ");
   			}else{
   				sql.append(" and j.rebate_type = ? ");
   				args.add(condition.getRebateType());
   			}
   		}
       if (StringUtils.isNotEmpty(condition.getApplyerId())) {
			sql.append(" and j.Dealer_Id = ? ");
			args.add(condition.getApplyerId());
		}
       if (condition.getStart_dates() != null) {
           sql.append(" and j.START_DATE >= ? ");
           args.add(condition.getStart_dates());
   		}
   		if (condition.getStart_datee() != null) {
   			sql.append(" and j.START_DATE <= ? ");
   			args.add(condition.getStart_datee());
   		}
       sql.append(" GROUP BY DEALER_ID)  i  ")
          .append(" left join CX_PARTNERLIST_V  c ")
          .append(" on i.DEALER_ID  = c.partner_id) f ")
          .append(" left join CX_CHANNEL_TYPE  q")
          .append(" on f.channel_id = q.row_id");
       System.out.println("sql"+sql.toString());
       List<Map<String,Object>> list = newBaseDao.findBySql(sql.toString(),args);
		return list;
	}
	
	/**
	 * Lists every record of the supplier, most recent lastUpdateDt first, whatever its state or
	 * dates. When date is non-empty, it is matched as a substring of rebateNo.
	 */
	public List<IntRebatemg> getOrgList(String supplierId, String date){
        StringBuffer HQL = new StringBuffer();
        HQL.append(" from IntRebatemg o where supplierId = ? ");
        List<Object> args = new ArrayList<Object>();
        args.add(supplierId);
        if (StringUtils.isNotEmpty(date)) {
            HQL.append(" and o.rebateNo like ? ");
            args.add("%"+date+"%");
        }
        HQL.append(" order by lastUpdateDt desc ");
        return baseDao.findEntity(HQL.toString(), args.toArray(), IntRebatemg.class);
    }
	
	/**
	 * 获取在用的折让单
	 * 
	 * @param supplierId
	 *            供应商
	 * @param applyerId
	 *            经销商
	 * @param findDate
	 *            查询日期
	 * @return
	 */
	public List<IntRebatemg> getlist(String supplierId, String applyerId, Date findDate) {
		// Records count as usable on findDate when they started by then, end on or after it (a
		// null endDate replaced by DateUtils.getEndTime()), and have state null or '1'. This
		// excludes state '0' records from saveBatch and state '2' records closed by delete.
		StringBuffer HQL = new StringBuffer();
		HQL.append(" from IntRebatemg o where supplierId = ? and applyerId = ? ");
		List<Object> args = new ArrayList<Object>();
		args.add(supplierId);
		args.add(applyerId);

		if (findDate != null) {
			// findDate is widened with DateUtils.getEndTime before use, and the same value is
			// compared against both startDate and endDate. A null date is bound unchanged.
			findDate = DateUtils.getEndTime(findDate);
		}
		HQL.append(" and startDate <= ? and nvl(endDate,?) >= ? ");
		args.add(findDate);
		args.add(DateUtils.getEndTime());
		args.add(findDate);
		HQL.append(" and (state is null or state = '1') ");
		// Oldest createDt first: use consumes records in this order, so earlier records are drawn
		// down before later ones.
		HQL.append(" order by createDt ");

		return baseDao.findEntity(HQL.toString(), args.toArray(), IntRebatemg.class);
	}
	
	public void update(IntRebatemg obj){
	baseDao.update(obj);
	}

	/**
	 * Closes a record instead of removing the row. endDate becomes now and state becomes 2, which
	 * removes it from getlist and so from getDiscount and use, while list queries for state 2
	 * still find it. Returns the updated entity.
	 */
	public IntRebatemg delete(String id, String updateRemark) {
		IntRebatemg intRebatemg = baseDao.get(IntRebatemg.class, id);
		intRebatemg.setEndDate(DateUtils.now());
        intRebatemg.setState("2");
        intRebatemg.setUpdateRemark(updateRemark);
        baseDao.update(intRebatemg);
        return intRebatemg;
	}
	
	/**
	 * 取最大可用折让/返利
	 * 
	 * @param supplierId
	 * @param applyerId
	 * @param date
	 * @param _productMoney
	 *            ProductMoney[0] 总最大可用金额 Money[1] 需要冻结金额
	 * @param precision
	 *            精度控制
	 * @return Double[0] 最大可用
	 */
	public Double[] getDiscount(String supplierId, String applyerId, Date date, Double[] _productMoney, Double[] _giftMoney,
			Integer precision) {
		// Only records active on date with state null or 1 are considered, and records whose type
		// is neither PRODUCT nor GIFT are skipped.
		List<IntRebatemg> list = this.getlist(supplierId, applyerId, date);

		double resultProductMoney = 0.0;
		double resultGiftMoney = 0.0;
		double availableProductMoney = 0.0;
		double availableGiftMoney = 0.0;
		double totalAvailableProductMoney = 0.0;
		double totalAvailableGiftMoney = 0.0;

		// Both input arrays need at least two entries; a null entry counts as 0.
		double productMoney = _productMoney[0] == null ? 0 : _productMoney[0].doubleValue();
		double freezeProductMoney = _productMoney[1] == null ? 0 : _productMoney[1].doubleValue();
		double giftMoney = _giftMoney[0] == null ? 0 : _giftMoney[0].doubleValue();
		double freezeGiftMoney = _giftMoney[1] == null ? 0 : _giftMoney[1].doubleValue();

		for (IntRebatemg r : list) {
			if ("PRODUCT".equals(r.getProducttype())) {
				// For each record, the usable part is the order amount times indentMoneyPercent /
				// 100, capped at the record's remaining amount (rebateMoney - withheldMoney) and
				// floored at 0. The remaining amounts themselves go into the total unfloored.
				double available = MathUtils.div(MathUtils.mul(productMoney, r.getIndentMoneyPercent()), 100.00);
				double over = MathUtils.sub(r.getRebateMoney(), r.getWithheldMoney());
				if (available > over) {
					available = over;
				}
				available = available > 0 ? available : 0.0;// 小于0说明已用过多
				availableProductMoney = MathUtils.add(availableProductMoney, available);
				totalAvailableProductMoney += over;
			} else if ("GIFT".equals(r.getProducttype())) {
				double available = MathUtils.div(MathUtils.mul(giftMoney, r.getIndentMoneyPercent()), 100.00);
				double over = MathUtils.sub(r.getRebateMoney(), r.getWithheldMoney());
				if (available > over) {
					available = over;
				}
				available = available > 0 ? available : 0.0;// 小于0说明已用过多
				availableGiftMoney = MathUtils.add(availableGiftMoney, available);
				totalAvailableGiftMoney += over;
			}
		}
		// The frozen amount is taken off the total remaining, and the result is floored at 0.
		totalAvailableProductMoney = MathUtils.sub(totalAvailableProductMoney, freezeProductMoney);
		totalAvailableGiftMoney = MathUtils.sub(totalAvailableGiftMoney, freezeGiftMoney);
		totalAvailableProductMoney = totalAvailableProductMoney < 0 ? 0 : totalAvailableProductMoney;
		totalAvailableGiftMoney = totalAvailableGiftMoney < 0 ? 0 : totalAvailableGiftMoney;

		// The usable sum may not exceed the order amount itself.
		availableGiftMoney = availableGiftMoney > giftMoney ? giftMoney : availableGiftMoney;
		availableProductMoney = availableProductMoney > productMoney ? productMoney : availableProductMoney;

		// The result is the smaller of usable and total remaining. Example: order 1000, freeze
		// 100, PRODUCT records A (40%, 500 granted, 100 withheld) and B (40%, 200 granted, 150
		// withheld). A gives min(400, 400) = 400 and B gives min(400, 50) = 50, so usable is 450.
		// Remaining is 450, or 350 after the freeze, so the result is min(450, 350) = 350.
		resultProductMoney = availableProductMoney > totalAvailableProductMoney ? totalAvailableProductMoney : availableProductMoney;
		resultGiftMoney = availableGiftMoney > totalAvailableGiftMoney ? totalAvailableGiftMoney : availableGiftMoney;

		// Only the two result amounts are rounded, for precision 0, 1 or 2. A null or any other
		// precision leaves them as computed, and the totals are not rounded.
		if (precision != null) {
			switch (precision) {
			case 0:
				resultProductMoney = MathUtils.getInt(resultProductMoney);
				resultGiftMoney = MathUtils.getInt(resultGiftMoney);
				break;
			case 1:
				resultProductMoney = MathUtils.getPrecision1(resultProductMoney);
				resultGiftMoney = MathUtils.getPrecision1(resultGiftMoney);
				break;
			case 2:
				resultProductMoney = MathUtils.getPrecision2(resultProductMoney);
				resultGiftMoney = MathUtils.getPrecision2(resultGiftMoney);
				break;
			}
		}

		// The array order is total product remaining, product result, total gift remaining, gift
		// result.
		Double result[] = { totalAvailableProductMoney, resultProductMoney, totalAvailableGiftMoney, resultGiftMoney };
		return result;
	}
	
	/**
	 * 撤销/核销 orderid 单号
	 * @param orderId	订单ID
	 */
	public void unuse(String orderId) {
		// Only usage entries still in state 1 for the order are reversed. Afterwards they carry
		// state 0, so a second call for the same order finds nothing and changes nothing.
		List<IntRebate> list = baseDao.findEntity(" from IntRebate r where r.indentApplyId = ? and r.state = '1' ", new Object[] { orderId }, IntRebate.class);
		
		for (IntRebate r : list) {
			String rebateId = r.getRebateId();
			IntRebatemg intRebatemg = baseDao.get(IntRebatemg.class, rebateId);
			if (intRebatemg != null) {
				// The entry's amount is stored as a string and parsed back before it is taken off
				// the record's withheldMoney. If the record no longer exists, the entry is still
				// set to state 0.
				intRebatemg.setWithheldMoney(MathUtils.sub(intRebatemg.getWithheldMoney(), Double.valueOf(r.getWithheldMoney())));
				baseDao.update(intRebatemg);
			}
			baseDao.executeHQL(" update IntRebate set state = ? where id = ?", new Object[] { 0, r.getId() });
		}
	}
	
	/**
	 * 
	 * @param orderNo
	 * @param applyerId
	 * @param supplierId
	 * @param operaterId
	 * @param orderSum		订单金额
	 * @param useSum		计得率后金额	
	 * @param orderDate		订单审批即时间
	 *//*订单ID   审批后 固定单号  客户ID  供应商ID  操作人ID 总金额 可用金额   订单日期  产品类型 */
	public void use(String orderId, String orderNo, String applyerId, String supplierId, String operaterId, double orderSum, double useSum, Date orderDate,String type) {
		// useed accumulates what has been drawn so far, and the loop stops once it equals useSum
		// exactly.
		double useed = 0.0;
		List<IntRebatemg> list = getlist(supplierId, applyerId, orderDate);

		for (IntRebatemg r : list) {
			// type must not be null, since equals is called on it. A skipped record is neither
			// drawn on nor updated.
			if(!type.equals(r.getProducttype()))continue;//过滤产品类型
			if (useed == useSum)
				break;
			// The draw from this record is the order total times its percent / 100, formatted,
			// capped by its remaining amount and then by what is still needed. Example: orderSum
			// 1000, useSum 500, records A (40%, 300 left) and B (40%, 1000 left). A draws min(400,
			// 300) = 300, B's 400 is cut to 500 - 300 = 200, and the loop ends with 500 used.
			double c = MathUtils.format(MathUtils.div(MathUtils.mul(r.getIndentMoneyPercent(), orderSum), 100));
			if (c > MathUtils.sub(r.getRebateMoney(), r.getWithheldMoney()))
				c = MathUtils.sub(r.getRebateMoney(), r.getWithheldMoney());
			if (MathUtils.add(useed, c) > useSum)
				c = MathUtils.sub(useSum, useed);

			// The record is updated even when c is 0; only a non-zero draw is logged.
			r.setWithheldMoney(MathUtils.add(r.getWithheldMoney(), c));
			useed = MathUtils.add(useed, c);
			baseDao.update(r);
			
			// Each draw is logged as a state 1 IntRebate tied to the order id, which is exactly
			// what unuse looks up to reverse it.
			if (c != 0) {
				IntRebate intRebate = new IntRebate();
				// A null operaterId is replaced by the fixed id "0-1" for both the creator and the
				// updater.
				operaterId = operaterId == null ? "0-1" : operaterId;
				intRebate.setCreatorId(operaterId);
				intRebate.setLastUpdatorId(operaterId);
				intRebate.setIndentApplyId(orderId);
				intRebate.setOrderNo(orderNo);
				intRebate.setRebateId(r.getId());
				intRebate.setWithheldMoney(String.valueOf(c));
				intRebate.setState(1);
				baseDao.save(intRebate);
			}
		}
	}
	
	/**
	 * Returns the usage entries of one record, most recently updated first.
	 */
	public List<IntRebate> getIntRebateHistoryById(String id){//查折让单下面的核销撤销记录
	   List<IntRebate> list=baseDao.findEntity(" from IntRebate where rebateId = ? order by lastUpdateDt desc",id,IntRebate.class);
	return list;
	}
	/**
	 * Applies a manual adjustment to a record: state 3 adds the amount to withheldMoney and state
	 * 4 subtracts it. Any other state returns "false" and changes nothing. "overrangingsub" means
	 * the subtraction went below 0, "overranging" means withheldMoney would exceed rebateMoney,
	 * and "true" means the change was saved.
	 */
	public String saveIntRebate(IntRebate intRebate,Employee em){//保存核销撤销记录
	   double sub=0.0;
	   IntRebatemg intRebatemg=baseDao.get(IntRebatemg.class, intRebate.getRebateId());
	   if(intRebate.getState()==3){
	      sub=Arith.add(intRebatemg.getWithheldMoney(), new Double(intRebate.getWithheldMoney()).doubleValue());		      
		}else if(intRebate.getState()==4){
		   sub=Arith.sub(intRebatemg.getWithheldMoney(), new Double(intRebate.getWithheldMoney()).doubleValue());
		   if(sub<0){
		      return "overrangingsub";
		   }
		}else{
		   return "false";
		}
	    // Example: rebateMoney 500, withheldMoney 300. State 3 for 250 gives 550, and 500 - 550 <
	    // 0, so "overranging" is returned and nothing is written. State 4 for 100 gives 200 and is
	    // saved.
	    if(Arith.sub(intRebatemg.getRebateMoney(), sub)<0){
	        return "overranging";
	    }
	    intRebatemg.setWithheldMoney(sub);
	    baseDao.update(intRebatemg);
	    // A fresh IntRebate is saved rather than the passed object. Only createDt, amount, order
	    // number, state and rebate id are taken over; the rest comes from fillInitData with the
	    // employee.
	    IntRebate entity=new IntRebate();
	    entity.fillInitData(em);
	    entity.setCreateDt(intRebate.getCreateDt());
	    entity.setWithheldMoney(intRebate.getWithheldMoney());
	    entity.setOrderNo(intRebate.getOrderNo());
	     Date dt = intRebate.getCreateDt();
	     // 撤销记录不在当月则记为跨月手工撤销
	     if(intRebate.getState() != 3 && dt.getMonth()!=new Date().getMonth()){
	       entity.setState(6);
	     }else if(intRebate.getState() != 3 && dt.getYear()!=new Date().getYear()){
	        entity.setState(6);
	     }else{
	        entity.setState(intRebate.getState());
	     }
	    // The input state can only be 3 or 4 here, so every state 4 adjustment, including one
	    // turned into 6, gets revokeDt set to now.
	    if(intRebate.getState() ==4||intRebate.getState()==6 )entity.setRevokeDt(new Date());
	    entity.setRebateId(intRebate.getRebateId());
	    baseDao.save(entity);
		return "true";
	}
	/**
	 * null becomes an empty string and anything else its toString; the exports use it for the
	 * order number column.
	 */
	public String checkEmp(Object obj){
		return obj!=null? obj.toString():"";
	}
	
	/**
	 * 保存折扣单
	 * 
	 * @param datas
	 * @param request
	 * @return
	 */
	public List<String> saveBatch(List<List<Object>> datas, Employee emp, HttpServletRequest request) {
		// 错误集合
		List<String> errorList = new ArrayList<String>();
		// 保存成功的集合
		List<IntRebatemg> intRebatemgList = new ArrayList<IntRebatemg>();
		// 验证行号
		int line = 1;
		for (List<Object> row : datas) {
			line++;
			// The error count before the row is kept, so the row is dropped if any check on it
			// added a message, while the errors of every row are still collected.
			int errorSize = errorList.size();
			IntRebatemg intRebatemg = new IntRebatemg();
			// 产品名称
			if (validataIsEmpty("产品名称", row.get(0), line, errorList)) {
				// The cell is translated through the cache. PRODUCT gets indentMoneyPercent 40,
				// GIFT 100 and FULL null, and any other value leaves it unset. This percent drives
				// the per-record limit in getDiscount and use.
				String name = Cache.getDesByTypeAndDisposition("TCBJ_DISCOUNT_PRODUCT_TYPE", row.get(0).toString());
				if (StringUtils.isEmpty(name)) {
					errorList.add("第" + line + "行中，产品名称不正确！");
				}
				intRebatemg.setProducttype(name);
				if ("PRODUCT".equals(name)) {
					intRebatemg.setIndentMoneyPercent(40.00);
				} else if ("GIFT".equals(name)) {
					intRebatemg.setIndentMoneyPercent(100.00);
				} else if ("FULL".equals(name)) {
					intRebatemg.setIndentMoneyPercent(null);
				}
			}
			// 金额类型
			if (validataIsEmpty("金额类型", row.get(1), line, errorList)) {
				String name = Cache.getItemType("TCBJ_FINE_TYPE", row.get(1).toString());
				if (StringUtils.isEmpty(name)) {
					errorList.add("第" + line + "行中，金额类型不正确！");
				}
				intRebatemg.setMoneyType(name);
			}
			// 核销(批准)金额
			if (validataIsEmpty("审批金额", row.get(2), line, errorList)) {
				// A value that does not parse is reported and the amount is left at 0.00, but the
				// row is discarded anyway by the error check.
				Double rebateMoney = 0.00;
				try {
					rebateMoney = Double.parseDouble(row.get(2).toString());
				} catch (NumberFormatException e) {
					errorList.add("第" + line + "行中，审批金额不正确！");
				}
				intRebatemg.setRebateMoney(rebateMoney);
			}
			// 折让类型
			if (validataIsEmpty("折让类型", row.get(3), line, errorList)) {
				String name = Cache.getItemType("TCBJ_PACT_EXPENSE_TYPE", row.get(3).toString());
				if (StringUtils.isEmpty(name)) {
					errorList.add("第" + line + "行中，折让类型不正确！");
				}
				intRebatemg.setRebateType(name);
			}
			// 开始时间
			if (validataIsEmpty("开始时间", row.get(4), line, errorList)) {
				// Three date patterns are tried in turn; a null result means none of them matched.
				Date date = DateUtils.autoFormatDate(row.get(4).toString(), new String[] { "yyyy-MM-dd", "yyyy/MM/dd", "yyyy_MM_dd" });
				if (date == null) {
					errorList.add("第" + line + "行中，开始时间不正确！");
				}
				intRebatemg.setStartDate(date);
			}
			// 结束时间
			if (Beans.isNotEmpty(row.get(5))) {
				Date date = DateUtils.autoFormatDate(row.get(5).toString(), new String[] { "yyyy-MM-dd", "yyyy/MM/dd", "yyyy_MM_dd" });
				if (date == null) {
					errorList.add("第" + line + "行中，结束时间不正确！");
				}
				// The end date is stored widened by DateUtils.getEndTime, so a record stays active
				// through that whole date in getlist.
				intRebatemg.setEndDate(DateUtils.getEndTime(date));
			}
			// 客户编号 partnerId areaCode
			if (validataIsEmpty("客户编号", row.get(6), line, errorList)) {
				// The customer number is resolved through the cache; both applyerId and the
				// partner's areaCode come from it.
				Partner partner = Cache.getPartnerByNo(row.get(6).toString());
				if (Beans.isEmpty(partner)) {
					errorList.add("第" + line + "行中，客户编号不正确！");
				} else {
					intRebatemg.setApplyerId(partner.getId());
					intRebatemg.setAreaCode(partner.getAreaCode());
				}
			}
			// 申请事由 Remark
			if (Beans.isNotEmpty(row.get(7))) {
				String remark = row.get(7).toString();
				// Remarks longer than 200 characters are rejected rather than cut.
				if (remark.length() > 200) {
					errorList.add("第" + line + "行中，申请事由过长！");
				} else {
					intRebatemg.setRemark(remark);
				}
			}
			// 当前行有错误则跳过
			if (errorSize != errorList.size())
				continue;
			intRebatemgList.add(intRebatemg);
		}
		// 验证有无错误
		if (Beans.isNotEmpty(errorList)) {
			return errorList;
		}
		// 保存数据到数据库，充填数据
		for (IntRebatemg ir : intRebatemgList) {
			// 其它充填
			ir.fillInitData(emp);
			// SupplierId application_id rebateNo
			ir.setSupplierId(emp.getCurrentPartner().getId());
			// 状态
			ir.setState("0");

			// Each record is numbered separately from the current partner's number and the fixed
			// code "08". The state 0 set above keeps it out of getlist, so use and getDiscount do
			// not draw on it while it keeps that state.
			ir.setRebateNo(orderNoService.maxNo(emp.getCurrentPartner().getNo(), "08"));
		}
		// All records are saved in one call and then exposed on the request as the attribute
		// intRebatemgs.
		baseDao.save(intRebatemgList);

		request.setAttribute("intRebatemgs", intRebatemgList);

		return errorList;
	}

	/**
	 * 验证是否为空，为空return false；不为空return true；并且如果为空在输入错误信息
	 * 
	 * @param name
	 * @param data
	 * @param line
	 * @param errorList
	 * @return
	 */
	public boolean validataIsEmpty(String name, Object data, int line, List<String> errorList) {
		// Emptiness is decided by Beans.isEmpty, and the message names the field and the row
		// number.
		if (Beans.isEmpty(data)) {
			errorList.add("第" + line + "行" + name + "不能为空！");
			return false;
		}
		return true;
	}

	/**
	 * 保存外部系统折让业务
	 * @param irm
	 */
	public void saveOADiscount(IntRebatemg irm, String extenalFromId, String extenalFrom) {
		this.save(irm);
	}

	/**
	 * Wraps a map key as a double-quoted SQL identifier after deleting any double quotes in it, so
	 * the key cannot end the identifier early; ab"c becomes "abc".
	 */
	private static String quoteAlias(String name) {
		return "\"" + name.replace("\"", "") + "\"";
	}
}
