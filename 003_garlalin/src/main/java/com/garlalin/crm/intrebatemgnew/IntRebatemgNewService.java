/*
 * Manages rebate grants (IntRebatemg) and the usage entries drawn against them (IntRebate): paged
 * and exported HQL listings joined to Customer, native-SQL summaries per dealer, pivot totals by
 * rebate type or product type, and the money operations that draw on grants, reverse draws, post
 * manual adjustments and bulk-import grants. HQL work goes through baseDao and returns entities,
 * while the summaries go through newBaseDao and return column-name maps. getlist is the shared
 * source of drawable grants: getDiscount uses it to work out how much an order may take, and use
 * walks the same list in the same order to record the draws. Draws raise a grant's withheldMoney
 * and add a usage row with state 1, and unuse lowers withheldMoney again and sets those rows to
 * state 0. The summary SQL counts usage rows in states 1, 3 and 4, so each new usage state needs
 * matching changes there.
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
 * Registered under the bean name intrebatemgNewService. Its fields hold only the four injected
 * collaborators. The changes a caller can see on its own arguments are that getListByModeToExcNew
 * overwrites the condition's page size and saveBatch sets a request attribute.
 */
@Service("intrebatemgNewService")  
public class IntRebatemgNewService {

	/**
	 * Runs the HQL entity queries and entity saves and updates. It is used by every method except
	 * the native-SQL summaries.
	 */
	@Autowired
	BaseDao baseDao;
	
	/**
	 * Runs native SQL and returns rows as maps keyed by the quoted column aliases. It is used by
	 * the dealer summaries and the pivot totals.
	 */
	@Autowired
	private NewBaseDao newBaseDao;
	
	/**
	 * Supplies the region list text that the listing queries splice into their IN clauses when
	 * region filtering is on.
	 */
	@Autowired
	private PersonnelService personnelService;
	
	/**
	 * Generates rebate numbers for rows imported by saveBatch.
	 */
	@Autowired
	OrderNoService orderNoService;

	/**
	 * 根据id取出IntRebatemg
	 * @param id
	 * @return
	 */
	public IntRebatemg get(String id) {
		// Looks the grant up by primary key through baseDao.
		return (IntRebatemg) baseDao.get(IntRebatemg.class, id);
	}

	public void save(IntRebatemg obj) {
		baseDao.save(obj);
	}

	/**
	 * Returns one page of grants matching the condition, each joined to its Customer row so region
	 * limits can apply. The page list is replaced by the grant entities alone.
	 */
	public Page getList(int pageno, IntRebatemgNewCondition condition) {

		StringBuffer HQL = new StringBuffer();
		// Each clause appended below adds its bound values to args in the same order as its
		// placeholders. Positional binding breaks if a clause and its values are moved apart.
		List<Object> args = new ArrayList<Object>();
		// The constant 1=1 lets every optional clause start with " and ", whichever ones are
		// present.
		HQL.append(" from IntRebatemg o,Customer c where 1=1 ");
		// With region filtering on, the customer must belong to the condition's supplier. The
		// region list text from personnelService is pasted directly into both IN lists, so it must
		// already be a comma-separated list of SQL values. The same list is matched against both
		// bigAreaCode and areaCode, so matching either one is enough.
		if (condition.getRegionFilter()) {
			HQL.append(" and c.supplierId = ? and c.applyerId = o.applyerId  and c.supplierId = o.supplierId");
			args.add(condition.getSupplierId());
			String sb = personnelService.getFRegionsByUserId(condition.getUserId());
			HQL.append(" and (c.bigAreaCode in ( ");
			HQL.append(sb);
			HQL.append(") or c.areaCode in ( ");
			HQL.append(sb);
			HQL.append(" ))");
		} else {
			// Without region filtering the Customer is still joined on applyer and supplier. A
			// grant with no matching customer row therefore never appears.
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
			// The search text is wrapped in % on both sides, so "123" matches any rebate number
			// that contains it anywhere.
			HQL.append(" and o.rebateNo like ? ");
			args.add("%" + condition.getRebateNo() + "%");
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
			// The literal value othertype selects grants with no rebate type and binds nothing.
			if (condition.getRebateType().equals("othertype")) {
				HQL.append(" and o.rebateType is null ");
			} else {
				HQL.append(" and o.rebateType = ? ");
				args.add(condition.getRebateType());
			}
		}

		// State 2 matches exactly. State 3 matches any grant whose end date has passed, whatever
		// its state. Values 1 and 0 add their own state test and then require the grant to be in
		// effect now. Any other non-empty value adds no state test but still gets the in-effect
		// window.
		if (StringUtils.isNotEmpty(condition.getState())) {
			if (condition.getState().equals("2")) {
				HQL.append(" and o.state = ? ");
				args.add(condition.getState());
			} else if (condition.getState().equals("3")) {
				HQL.append(" and o.endDate <= ? ");
				args.add(DateUtils.now());
			} else {
				if ("1".equals(condition.getState())) {
					// State 1 also accepts a null state, matching how getlist treats grants with
					// no state as drawable.
					HQL.append(" and (o.state is null or o.state = ?) ");
					args.add(condition.getState());
				}else if("0".equals(condition.getState())) {
					HQL.append(" and o.state = ? ");
					args.add(condition.getState());
				}
				// nvl puts DateUtils.getEndTime() in place of a missing end date, so open-ended
				// grants are compared against that value instead of dropping out of the
				// comparison. The three values are bound in the order now, end time, now to match
				// the placeholders.
				HQL.append(" and o.startDate <= ? and nvl(o.endDate,?) >= ? ");
				args.add(DateUtils.now());
				args.add(DateUtils.getEndTime());
				args.add(DateUtils.now());
			}
		}

		// Both start-date bounds are inclusive and bound as given. A datee carrying a time of
		// midnight therefore excludes grants starting later that day.
		if (condition.getStart_dates() != null) {
			HQL.append(" and o.startDate >= ? ");
			args.add(condition.getStart_dates());
		}
		if (condition.getStart_datee() != null) {
			HQL.append(" and o.startDate <= ? ");
			args.add(condition.getStart_datee());
		}

		HQL.append(" order by o. createDt desc");

		System.out.println("HAL" + HQL.toString());

		// A null page size falls back to Constant.DEFAULT_ROWS.
		Page page = baseDao.search(
				HQL.toString(), args.toArray(),
				condition.getPageSize() == null ? Constant.DEFAULT_ROWS : condition.getPageSize(), pageno);
		List<IntRebatemg> list = new ArrayList<IntRebatemg>();

		// Without a select clause, the two-entity HQL returns each row as Object[] with the grant
		// at index 0 and the Customer at index 1. Only the grant is kept.
		List<Object[]> obgs = page.getList();

		for (Object[] objects : obgs) {
			list.add((IntRebatemg) objects[0]);
		}
		page.setList(list);

		return page;
	}
	
	/**
	 * Same filters and paging as getList, with three differences. States 1 and 0 do not add the
	 * in-effect-now window, the start-date upper bound is widened with DateUtils.getEndTime, and
	 * rows are ordered by o.created.
	 */
	public Page getListNew (int pageno, IntRebatemgNewCondition condition){
		StringBuffer HQL = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		HQL.append(" from IntRebatemg o,Customer c where 1=1 ");	
		if(condition.getRegionFilter()) {
			HQL.append(" and c.supplierId = ? and c.applyerId = o.applyerId  and c.supplierId = o.supplierId");
			args.add(condition.getSupplierId());
			String sb = personnelService.getFRegionsByUserId(condition.getUserId());
			HQL.append(" and (c.bigAreaCode in ( "); 
			HQL.append(sb); 
			HQL.append(") or c.areaCode in ( "); 
			HQL.append(sb); 
			HQL.append(" ))"); 
		}else {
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
            args.add("%" + condition.getRebateNo() + "%");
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
        	if(condition.getRebateType().equals("othertype")) {
        		HQL.append(" and o.rebateType is null ");
        	}else {
        		HQL.append(" and o.rebateType = ? ");
        		args.add(condition.getRebateType());
        	}          
        }
                        
        if (StringUtils.isNotEmpty(condition.getState())) {   	
        	if(condition.getState().equals("2")){
        		HQL.append(" and o.state = ? ");
        		args.add(condition.getState());
        	}else if(condition.getState().equals("3")) {
        		HQL.append(" and o.endDate <= ? ");
        		args.add(DateUtils.now());
        	}else if("1".equals(condition.getState())) {
        		HQL.append(" and (o.state is null or o.state = ?) ");
        		args.add(condition.getState());
        	}else if("0".equals(condition.getState())) {
        		HQL.append(" and o.state = ? ");
        		args.add(condition.getState());
        	}        	
        }
        
        if(condition.getStart_dates() != null){
        	HQL.append(" and o.startDate >= ? ");
            args.add(condition.getStart_dates());
        }
        if(condition.getStart_datee() != null){
        	HQL.append(" and o.startDate <= ? ");
            // The upper bound goes through DateUtils.getEndTime, the same adjustment saveBatch
            // applies to imported end dates. This lets a date-only bound include grants starting
            // later on that day.
            args.add(DateUtils.getEndTime(condition.getStart_datee()));
        }
        HQL.append(" order by o.created desc");
		System.out.println("HAL" + HQL.toString());
		

		Page page = baseDao.search(
				HQL.toString(), args.toArray(),condition.getPageSize() == null ? Constant.DEFAULT_ROWS : condition.getPageSize(), pageno);
		List<IntRebatemg> list = new ArrayList<IntRebatemg>();

		List<Object[]> obgs = page.getList();

		for (Object[] objects : obgs) {
			list.add((IntRebatemg) objects[0]);
		}
		page.setList(list);

		return page;
	}
	//行合计
	public Page getListTotal (int pageno, IntRebatemgNewCondition condition){
		List<Object> args = new ArrayList<Object>();
		StringBuffer sql = new StringBuffer();
	      // The double-quoted aliases keep the map keys in lower case, since Oracle upper-cases
	      // unquoted identifiers. Callers read the columns by these exact names.
	      sql.append("select f.partner_num     \"partnercode\",\r\n" + 
	    		"          f.partner_name    \"partnername\",\r\n" + 
	    		"          q.name            \"channelname\",\r\n" + 
	    		"          f.district_name   \"districtname\",\r\n" + 
	    		"          f.region_name     \"regionname\",\r\n" + 
	    		"          f.qichu           \"plus\",\r\n" + 
	    		"          f.apply           \"total\",\r\n" + 
	    		"          f.used            \"used\",\r\n" + 
	    		"          f.qimo            \"qimo\" from\r\n" + 
	    		"(select u.*,\r\n" + 
	    		"          c.partner_num,\r\n" + 
	    		"          c.partner_name,\r\n" + 
	    		"          c.district_name,\r\n" + 
	    		"          c.region_name,\r\n" + 
	    		"          c.channel_id from\r\n" + 
	    		"(select dealer,\r\n" + 
	    		"       nvl(qi, 0) qichu,\r\n" + 
	    		"       nvl(apply, 0) apply,\r\n" + 
	    		"       nvl(used, 0) used,\r\n" + 
	    		"       nvl(qimo, 0) qimo\r\n" + 
	    		"  from (select *\r\n" + 
	    		"          from (select *\r\n" + 
	    		"                  from (select *\r\n" + 
	    		"                          from (select j.dealer_id dealer\r\n" + 
	    		"                                  from cx_int_rebatemg j where 1=1 ");
	      // The dealer set comes from every grant of the organization, whatever its state or
	      // dates. A dealer therefore appears even when all four figures come out as 0. The
	      // supplier is checked only for null, so an empty string still adds the organization
	      // filter.
	      if(condition.getSupplierId() != null){
	            sql.append(" and j.organization_id = ? ");      	
	            args.add(condition.getSupplierId());
	         }
	      if(Beans.isNotEmpty(condition.getApplyerId())){
	            sql.append(" and j.dealer_id = ? ");      	
	            args.add(condition.getApplyerId());
	         }
	      // The opening-balance subquery starts here: the money in grants active at start_dates
	      // minus the usage recorded against those same grants up to that date.
	      sql.append(" group by j.dealer_id) qichu\r\n" + 
	    		"                          left join (select mg.dealer_id,\r\n" + 
	    		"                                           (money - nvl(used, 0)) qi\r\n" + 
	    		"                                      from (select j.dealer_id,\r\n" + 
	    		"                                                   sum(nvl(j.rebate_money, 0)) money\r\n" + 
	    		"                                              from cx_int_rebatemg j\r\n" + 
	    		"                                             where 1= 1 ");
	    // Without start_dates this bound is left out, so the opening balance covers every grant
	    // regardless of start date.
	    if(condition.getStart_dates() != null){
	    	sql.append(" and j.START_DATE <= ? ");
	    	args.add(condition.getStart_dates());
	    }

	    // Only grants with state 1 or no state count toward any balance or granted total below.
	    // Grants set to 2 by delete and imported grants in state 0 are left out.
	    sql.append("                                               and (j.state = '1' or j.state is null) ");
	    if(condition.getStart_dates() == null){
	    	sql.append(" and (1=1 ");
	    }
	    if(condition.getStart_dates() != null){
	    	// The opening parenthesis here is closed by the "or j.end_date is null)" text below.
	    	// Without a start date, the block above opens it with an always-true condition,
	    	// so no end-date limit applies.
	    	sql.append(" and (j.END_DATE >= ? ");     	
	    	args.add(condition.getStart_dates());      	
	    }
	    // A CASE with no ELSE yields null for other states, and the nvl calls make missing sums 0.
	    // Used therefore equals state 3 plus state 1 minus state 4, and usage rows in any other
	    // state, such as 0 from unuse, add nothing.
	    sql.append("                                                            or  j.end_date is null)\r\n" + 
	    		"                                             group by dealer_id) mg\r\n" + 
	    		"                                      left join (select (nvl(hexiao, 0) + nvl(dingdan, 0) -nvl(cexiao, 0)) used, ltotal.dealer_id\r\n" + 
	    		"                                                  from (select r.dealer_id,\r\n" + 
	    		"                                                               sum(case when t.state = '4' then  t.withheld_money end) cexiao,\r\n" + 
	    		"                                                               sum(case  when t.state = '3' then t.withheld_money end) hexiao,\r\n" + 
	    		"                                                               sum(case when t.state = '1' then t.withheld_money end) dingdan\r\n" + 
	    		"                                                          from (select * from CX_INT_REBATE t\r\n" + 
	    		"                                                                 where 1=1 ");
        // Usage counts toward the opening balance only if it was created on or before start_dates.
        if(condition.getStart_dates() != null){
        	sql.append(" and  t.created <= ? ");
        	args.add(condition.getStart_dates());
        }
        // The IN subquery repeats the grant conditions from the money subquery, so the usage
        // subtracted belongs to exactly the grants whose money was added.
        sql.append("                                                                   and t.rebate_id in\r\n" + 
        		"                                                                       (select j.row_id from cx_int_rebatemg j\r\n" + 
        		"                                                                         where 1= 1 ");
        if(condition.getStart_dates() != null){
        	sql.append(" and j.START_DATE <= ? ");
	    	args.add(condition.getStart_dates());
	    }
        sql.append("                                                                           and (j.state = '1' or  j.state is null) ");
        // Same parenthesis pattern as the money subquery. The three closing parentheses in the
        // next literal close this group, the IN list and the derived table t.
        if(condition.getStart_dates() == null){
        	sql.append(" and (1=1 ");
        }
        if(condition.getStart_dates() != null){
        	sql.append(" and (j.END_DATE >= ? ");     	
	    	args.add(condition.getStart_dates());      	
	    }
        sql.append("                                                                                        or j.end_date is null))) t\r\n" + 
        		"                                                          left join cx_int_rebatemg r on t.rebate_id =  r.row_id\r\n" + 
        		"                                                         group by r.dealer_id) ltotal) lt\r\n" + 
        		"                                        on mg.dealer_id = lt.dealer_id) qichu1\r\n" + 
        		"                            on qichu.dealer = qichu1.dealer_id) sq\r\n" + 
        		"                  left join (select j.dealer_id, sum(j.rebate_money) apply\r\n" + 
        		"                              from cx_int_rebatemg j\r\n" + 
        		"                             where 1= 1 ");
	    if(condition.getStart_dates() != null){
	    	sql.append(" and j.START_DATE >= ? ");
	    	args.add(condition.getStart_dates());
	    }
	    if(condition.getStart_datee() != null){
	    	sql.append(" and j.START_DATE <= ? ");
	    	args.add(condition.getStart_datee());
	    }
	    sql.append("                               and (j.state = '1' or j.state is null)\r\n" + 
	    		"                             group by j.dealer_id) sq1\r\n" + 
	    		"                    on sq.dealer = sq1.dealer_id) used\r\n" + 
	    		"          left join (select (nvl(hexiao, 0) + nvl(dingdan, 0) - nvl(cexiao, 0)) used,ltotal.dealer_id\r\n" + 
	    		"                      from (select sum(case when t.state = '1' then t.withheld_money end) dingdan,\r\n" + 
	    		"                                   sum(case when t.state = '3' then t.withheld_money  end) hexiao,\r\n" + 
	    		"                                   sum(case when t.state = '4' then t.withheld_money end) cexiao,\r\n" + 
	    		"                                   r.dealer_id\r\n" + 
	    		"                              from (select * from cx_int_rebate u\r\n" + 
	    		"                                     where 1=1 ");
	    if(condition.getStart_datee() != null){
	    	sql.append(" and  u.created <= ? ");  
	    	args.add(condition.getStart_datee());
	    }
	    if(condition.getStart_dates() != null){
	    	sql.append(" and u.created >= ? ");
	    	args.add(condition.getStart_dates());
	    }
	    sql.append("                                                   ) t\r\n" + 
	    		"                              left join cx_int_rebatemg r on t.rebate_id = r.row_id\r\n" + 
	    		"                             group by r.dealer_id) ltotal) used1\r\n" + 
	    		"            on used.dealer = used1.dealer_id) qimo\r\n" + 
	    		"  left join (select mg.dealer_id, (money - nvl(used, 0)) qimo\r\n" + 
	    		"               from (select j.dealer_id, sum(nvl(j.rebate_money, 0)) money\r\n" + 
	    		"                       from cx_int_rebatemg j\r\n" + 
	    		"                      where 1=1 ");
	    if(condition.getStart_datee() != null){
	    	sql.append(" and j.START_DATE <= ? ");
	    	args.add(condition.getStart_datee());
	    }
	    sql.append("                        and (j.state = '1' or j.state is null) ");
	    if(condition.getStart_datee() == null){
	    	sql.append(" and (1=1 ");
	    }
	    if(condition.getStart_datee() != null){
	    	sql.append(" and (j.END_DATE >= ? ");
	    	args.add(condition.getStart_datee());
	    }
	    // Without start_datee the earlier branch opens the parenthesis with 1=1, so open-ended and
	    // dated grants are all included.
	    sql.append("                                     or j.end_date is null)\r\n" + 
	    		"                      group by dealer_id) mg\r\n" + 
	    		"               left join (select (nvl(hexiao, 0) + nvl(dingdan, 0) - nvl(cexiao, 0)) used, ltotal.dealer_id\r\n" + 
	    		"                           from (select r.dealer_id,\r\n" + 
	    		"                                        sum(case when t.state = '4' then t.withheld_money end) cexiao,\r\n" + 
	    		"                                        sum(case when t.state = '3' then  t.withheld_money end) hexiao,\r\n" + 
	    		"                                        sum(case when t.state = '1' then t.withheld_money end) dingdan\r\n" + 
	    		"                                   from (select * from CX_INT_REBATE t\r\n" + 
	    		"                                          where 1=1 ");
	    if(condition.getStart_datee() != null){
	    	sql.append(" and t.created <= ? ");
	    	args.add(condition.getStart_datee());
	    }
	    sql.append("                                            and t.rebate_id in\r\n" + 
	    		"                                                (select j.row_id from cx_int_rebatemg j\r\n" + 
	    		"                                                  where 1= 1 ");
	    if(condition.getStart_datee() != null){
	    	sql.append(" and j.START_DATE <=? ");
	    	args.add(condition.getStart_datee());
	    }
	    sql.append("                                                    and (j.state = '1' or  j.state is null) ");
	    // Same open-parenthesis handling for the closing-balance usage filter. Exactly one branch
	    // must open it because the next literal closes it.
	    if(condition.getStart_datee() == null){
	    	sql.append(" and (1=1 ");
	    }
	    if(condition.getStart_datee() != null){
	    	sql.append(" and(j.end_date >=? ");
	    	args.add(condition.getStart_datee());
	    }
	    sql.append("                                                                 or j.end_date is null))) t\r\n" + 
	    		"                                   left join cx_int_rebatemg r on t.rebate_id = r.row_id\r\n" + 
	    		"                                  group by r.dealer_id) ltotal) lt\r\n" + 
	    		"                 on mg.dealer_id = lt.dealer_id) qimo1\r\n" + 
	    		"    on qimo.dealer = qimo1.dealer_id)\r\n" + 
	    		"  u left join CX_PARTNERLIST_V c on u.dealer = c.partner_id)\r\n" + 
	    		"  f left join CX_CHANNEL_TYPE q on f.channel_id = q.row_id");    	    

		// The SQL text and the args list are passed together. The page size falls back to
		// Constant.DEFAULT_ROWS when the condition gives none.
		Page p = newBaseDao.findPageBySql(sql.toString(), args, pageno, Beans.isNotEmpty(condition.getPageSize())?condition.getPageSize():Constant.DEFAULT_ROWS);
		return p;
	}
	
	/**
	 * Builds the same statement as getListTotal and returns every row through findBySql instead of
	 * one page. The two statements must be kept identical for screen and export figures to agree.
	 */
	public List<Map<String, Object>> getListTotalToExc (int pageno, IntRebatemgNewCondition condition){
		List<Object> args = new ArrayList<Object>();
		StringBuffer sql = new StringBuffer();
	      sql.append("select f.partner_num     \"partnercode\",\r\n" + 
	      		"          f.partner_name    \"partnername\",\r\n" + 
	      		"          q.name            \"channelname\",\r\n" + 
	      		"          f.district_name   \"districtname\",\r\n" + 
	      		"          f.region_name     \"regionname\",\r\n" + 
	      		"          f.qichu           \"plus\",\r\n" + 
	      		"          f.apply           \"total\",\r\n" + 
	      		"          f.used            \"used\",\r\n" + 
	      		"          f.qimo            \"qimo\" from\r\n" + 
	      		"(select u.*,\r\n" + 
	      		"          c.partner_num,\r\n" + 
	      		"          c.partner_name,\r\n" + 
	      		"          c.district_name,\r\n" + 
	      		"          c.region_name,\r\n" + 
	      		"          c.channel_id from\r\n" + 
	      		"(select dealer,\r\n" + 
	      		"       nvl(qi, 0) qichu,\r\n" + 
	      		"       nvl(apply, 0) apply,\r\n" + 
	      		"       nvl(used, 0) used,\r\n" + 
	      		"       nvl(qimo, 0) qimo\r\n" + 
	      		"  from (select *\r\n" + 
	      		"          from (select *\r\n" + 
	      		"                  from (select *\r\n" + 
	      		"                          from (select j.dealer_id dealer\r\n" + 
	      		"                                  from cx_int_rebatemg j where 1=1 ");
	    // Same dealer-set filters as the paged version. Every placeholder below is filled in the
	    // same order as there.
	    if(condition.getSupplierId() != null){
	        sql.append(" and j.organization_id = ? ");      	
	        args.add(condition.getSupplierId());
	     }
	    if(Beans.isNotEmpty(condition.getApplyerId())){
	        sql.append(" and j.dealer_id = ? ");      	
	        args.add(condition.getApplyerId());
	     }
	    sql.append(" group by j.dealer_id) qichu\r\n" + 
	      		"                          left join (select mg.dealer_id,\r\n" + 
	      		"                                           (money - nvl(used, 0)) qi\r\n" + 
	      		"                                      from (select j.dealer_id,\r\n" + 
	      		"                                                   sum(nvl(j.rebate_money, 0)) money\r\n" + 
	      		"                                              from cx_int_rebatemg j\r\n" + 
	      		"                                             where 1= 1 ");
	    if(condition.getStart_dates() != null){
	    	sql.append(" and j.START_DATE <= ? ");
	    	args.add(condition.getStart_dates());
	    }
	
	    sql.append("                                               and (j.state = '1' or j.state is null) ");
	    if(condition.getStart_dates() == null){
	    	sql.append(" and (1=1 ");
	    }
	    if(condition.getStart_dates() != null){
	    	sql.append(" and (j.END_DATE >= ? ");     	
	    	args.add(condition.getStart_dates());      	
	    }
	    sql.append("                                                            or  j.end_date is null)\r\n" + 
	      		"                                             group by dealer_id) mg\r\n" + 
	      		"                                      left join (select (nvl(hexiao, 0) + nvl(dingdan, 0) -nvl(cexiao, 0)) used, ltotal.dealer_id\r\n" + 
	      		"                                                  from (select r.dealer_id,\r\n" + 
	      		"                                                               sum(case when t.state = '4' then  t.withheld_money end) cexiao,\r\n" + 
	      		"                                                               sum(case  when t.state = '3' then t.withheld_money end) hexiao,\r\n" + 
	      		"                                                               sum(case when t.state = '1' then t.withheld_money end) dingdan\r\n" + 
	      		"                                                          from (select * from CX_INT_REBATE t\r\n" + 
	      		"                                                                 where 1=1 ");
	  if(condition.getStart_dates() != null){
	  	sql.append(" and  t.created <= ? ");
	  	args.add(condition.getStart_dates());
	  }
	  sql.append("                                                                   and t.rebate_id in\r\n" + 
	  		"                                                                       (select j.row_id from cx_int_rebatemg j\r\n" + 
	  		"                                                                         where 1= 1 ");
	  if(condition.getStart_dates() != null){
	  	sql.append(" and j.START_DATE <= ? ");
	    	args.add(condition.getStart_dates());
	    }
	  sql.append("                                                                           and (j.state = '1' or  j.state is null) ");
	  if(condition.getStart_dates() == null){
	  	sql.append(" and (1=1 ");
	  }
	  if(condition.getStart_dates() != null){
	  	sql.append(" and (j.END_DATE >= ? ");     	
	    	args.add(condition.getStart_dates());      	
	    }
	  sql.append("                                                                                        or j.end_date is null))) t\r\n" + 
	  		"                                                          left join cx_int_rebatemg r on t.rebate_id =  r.row_id\r\n" + 
	  		"                                                         group by r.dealer_id) ltotal) lt\r\n" + 
	  		"                                        on mg.dealer_id = lt.dealer_id) qichu1\r\n" + 
	  		"                            on qichu.dealer = qichu1.dealer_id) sq\r\n" + 
	  		"                  left join (select j.dealer_id, sum(j.rebate_money) apply\r\n" + 
	  		"                              from cx_int_rebatemg j\r\n" + 
	  		"                             where 1= 1 ");
	    if(condition.getStart_dates() != null){
	    	sql.append(" and j.START_DATE >= ? ");
	    	args.add(condition.getStart_dates());
	    }
	    if(condition.getStart_datee() != null){
	    	sql.append(" and j.START_DATE <= ? ");
	    	args.add(condition.getStart_datee());
	    }
	    sql.append("                               and (j.state = '1' or j.state is null)\r\n" + 
	      		"                             group by j.dealer_id) sq1\r\n" + 
	      		"                    on sq.dealer = sq1.dealer_id) used\r\n" + 
	      		"          left join (select (nvl(hexiao, 0) + nvl(dingdan, 0) - nvl(cexiao, 0)) used,ltotal.dealer_id\r\n" + 
	      		"                      from (select sum(case when t.state = '1' then t.withheld_money end) dingdan,\r\n" + 
	      		"                                   sum(case when t.state = '3' then t.withheld_money  end) hexiao,\r\n" + 
	      		"                                   sum(case when t.state = '4' then t.withheld_money end) cexiao,\r\n" + 
	      		"                                   r.dealer_id\r\n" + 
	      		"                              from (select * from cx_int_rebate u\r\n" + 
	      		"                                     where 1=1 ");
	    if(condition.getStart_datee() != null){
	    	sql.append(" and  u.created <= ? ");  
	    	args.add(condition.getStart_datee());
	    }
	    if(condition.getStart_dates() != null){
	    	sql.append(" and u.created >= ? ");
	    	args.add(condition.getStart_dates());
	    }
	    sql.append("                                                   ) t\r\n" + 
	      		"                              left join cx_int_rebatemg r on t.rebate_id = r.row_id\r\n" + 
	      		"                             group by r.dealer_id) ltotal) used1\r\n" + 
	      		"            on used.dealer = used1.dealer_id) qimo\r\n" + 
	      		"  left join (select mg.dealer_id, (money - nvl(used, 0)) qimo\r\n" + 
	      		"               from (select j.dealer_id, sum(nvl(j.rebate_money, 0)) money\r\n" + 
	      		"                       from cx_int_rebatemg j\r\n" + 
	      		"                      where 1=1 ");
	    if(condition.getStart_datee() != null){
	    	sql.append(" and j.START_DATE <= ? ");
	    	args.add(condition.getStart_datee());
	    }
	    sql.append("                        and (j.state = '1' or j.state is null) ");
	    if(condition.getStart_datee() == null){
	    	sql.append(" and (1=1 ");
	    }
	    if(condition.getStart_datee() != null){
	    	sql.append(" and (j.END_DATE >= ? ");
	    	args.add(condition.getStart_datee());
	    }
	    sql.append("                                     or j.end_date is null)\r\n" + 
	      		"                      group by dealer_id) mg\r\n" + 
	      		"               left join (select (nvl(hexiao, 0) + nvl(dingdan, 0) - nvl(cexiao, 0)) used, ltotal.dealer_id\r\n" + 
	      		"                           from (select r.dealer_id,\r\n" + 
	      		"                                        sum(case when t.state = '4' then t.withheld_money end) cexiao,\r\n" + 
	      		"                                        sum(case when t.state = '3' then  t.withheld_money end) hexiao,\r\n" + 
	      		"                                        sum(case when t.state = '1' then t.withheld_money end) dingdan\r\n" + 
	      		"                                   from (select * from CX_INT_REBATE t\r\n" + 
	      		"                                          where 1=1 ");
	    if(condition.getStart_datee() != null){
	    	sql.append(" and t.created <= ? ");
	    	args.add(condition.getStart_datee());
	    }
	    sql.append("                                            and t.rebate_id in\r\n" + 
	      		"                                                (select j.row_id from cx_int_rebatemg j\r\n" + 
	      		"                                                  where 1= 1 ");
	    if(condition.getStart_datee() != null){
	    	sql.append(" and j.START_DATE <=? ");
	    	args.add(condition.getStart_datee());
	    }
	    sql.append("                                                    and (j.state = '1' or  j.state is null) ");
	    if(condition.getStart_datee() == null){
	    	sql.append(" and (1=1 ");
	    }
	    if(condition.getStart_datee() != null){
	    	sql.append(" and(j.end_date >=? ");
	    	args.add(condition.getStart_datee());
	    }
	    sql.append("                                                                 or j.end_date is null))) t\r\n" + 
	      		"                                   left join cx_int_rebatemg r on t.rebate_id = r.row_id\r\n" + 
	      		"                                  group by r.dealer_id) ltotal) lt\r\n" + 
	      		"                 on mg.dealer_id = lt.dealer_id) qimo1\r\n" + 
	      		"    on qimo.dealer = qimo1.dealer_id)\r\n" + 
	      		"  u left join CX_PARTNERLIST_V c on u.dealer = c.partner_id)\r\n" + 
	      		"  f left join CX_CHANNEL_TYPE q on f.channel_id = q.row_id");    	    

		// The rows are maps keyed by the quoted aliases, the same keys as the paged version.
		List<Map<String, Object>> list = newBaseDao.findBySql(sql.toString(), args);
		return list;
	}
	
	//列合计
	public Page getListByMode (int pageno, IntRebatemgNewCondition condition,Map<String, String> map){
		List<Object> args = new ArrayList<Object>();
		StringBuffer sql = new StringBuffer();
		sql.append("select f.partner_num \"partnercode\",f.partner_name \"partnername\",q.name \"channelname\",f.district_name \"districtname\",f.region_name \"regionname\",");
		// The keys are pasted into the SQL text as they are, so each must be a valid column alias
		// and a plain string literal.
		for (Map.Entry<String,String> entry : map.entrySet()) {
			sql.append("f.").append(entry.getKey()).append(" \"").append(entry.getKey()).append("\",");
	    }
		sql.append("f.other \"other\",f.total \"total\" from ");
		sql.append("(select i.*,c.partner_num,c.partner_name,c.district_name,c.REGION_NAME,c.channel_id from ");
		sql.append("(select j.Dealer_Id,");
		for (Map.Entry<String,String> entry : map.entrySet()) {
			sql.append("sum( case rebate_type when '").append(entry.getKey()).append("' THEN REBATE_MONEY ELSE 0 END ) ").append(entry.getKey()).append(",");
	    }					
		sql.append("sum( case  when rebate_type is null THEN REBATE_MONEY ELSE 0 END ) other ,");
		sql.append("sum(REBATE_MONEY) total").append(" from CX_INT_REBATEMG j").append(" where 1 = 1 ")
		.append(" and j.ORGANIZATION_ID = ?");
		// The organization filter is always added and bound, even when the supplier is null.
		args.add(condition.getSupplierId());
		// Only grants in effect now are summed, with a missing end date replaced by
		// DateUtils.getEndTime(). The three values are bound as now, end time, now.
		sql.append(" and j.START_DATE <= ? and nvl(j.END_DATE,?) >= ? ");
		args.add(DateUtils.now());
		args.add(DateUtils.getEndTime());
		args.add(DateUtils.now());
		
		sql.append(" and (j.state = '1' or j.state is null) ");
		
		if(StringUtils.isNotEmpty(condition.getProducttype())) {
			sql.append(" and j.product_type = ? ");
			args.add(condition.getProducttype());
		}
		

		if(StringUtils.isNotEmpty(condition.getApplyerId())) {
			sql.append(" and j.Dealer_Id = ? ");
			args.add(condition.getApplyerId());
		}
		
		// These start-date bounds narrow the in-effect set further. Grants must both be in effect
		// now and start within the range.
		if(condition.getStart_dates() != null){
			sql.append(" and j.START_DATE >= ? ");
			args.add(condition.getStart_dates());
		}
		if(condition.getStart_datee() != null){
			sql.append(" and j.START_DATE <= ? ");
			args.add(condition.getStart_datee());
		}
		
		// Grouping is by dealer only. Partner and channel details are joined afterwards, so they
		// do not split the sums.
		sql.append(" GROUP BY DEALER_ID)  i  ").append(" left join CX_PARTNERLIST_V  c ")
		.append(" on i.DEALER_ID  = c.partner_id) f ").append(" left join CX_CHANNEL_TYPE  q").append(" on f.channel_id = q.row_id");
		
		System.out.println("sql" + sql.toString());
		
		// A null page size falls back to Constant.DEFAULT_ROWS.
		Page p = newBaseDao.findPageBySql(sql.toString(), args, pageno,
				condition.getPageSize() == null ? Constant.DEFAULT_ROWS : condition.getPageSize());
		return p;
	}
	
	/**
	 * Reuses getListByMode with the page size set to Integer.MAX_VALUE so a single page holds all
	 * rows. This changes the caller's condition object, which keeps that page size after the call.
	 */
	public List<Map<String, Object>> getListByModeToExcNew (int pageno, IntRebatemgNewCondition condition,Map<String, String> map){
		condition.setPageSize(Integer.MAX_VALUE);
		List<Map<String, Object>> list = getListByMode(pageno, condition, map).getList();
		
		return list;
	}
	
	//列合计（导出）
	public List<Map<String, Object>> getListByModeToExc (int pageno, IntRebatemgNewCondition condition,Map<String, String> map){
		List<Object> args = new ArrayList<Object>();
		StringBuffer sql = new StringBuffer();
		sql.append("select f.partner_num \"partnercode\",f.partner_name \"partnername\",q.name \"channelname\",f.district_name \"districtname\",f.region_name \"regionname\",");
		for (Map.Entry<String,String> entry : map.entrySet()) {
			sql.append("f.").append(entry.getKey()).append(" \"").append(entry.getKey()).append("\",");
	    }
		sql.append("f.other \"other\",f.total \"total\" from ");
		sql.append("(select i.*,c.partner_num,c.partner_name,c.district_name,c.REGION_NAME,c.channel_id from ");
		sql.append("(select j.Dealer_Id,");
		for (Map.Entry<String,String> entry : map.entrySet()) {
			sql.append("sum( case rebate_type when '").append(entry.getKey()).append("' THEN REBATE_MONEY ELSE 0 END ) ").append(entry.getKey()).append(",");
	    }					
		sql.append("sum( case  when rebate_type is null THEN REBATE_MONEY ELSE 0 END ) other ,");
		sql.append("sum(REBATE_MONEY) total").append(" from CX_INT_REBATEMG j").append(" where 1 = 1 ")
		.append(" and j.ORGANIZATION_ID = ?");
		// The supplier is bound unconditionally here, as in the paged version.
		args.add(condition.getSupplierId());
		sql.append(" and j.START_DATE <= ? and nvl(j.END_DATE,?) >= ? ");
		args.add(DateUtils.now());
		args.add(DateUtils.getEndTime());
		args.add(DateUtils.now());
		
		sql.append(" and (j.state = '1' or j.state is null) ");
		
		if(StringUtils.isNotEmpty(condition.getProducttype())) {
			sql.append(" and j.product_type = ? ");
			args.add(condition.getProducttype());
		}
		

		if(StringUtils.isNotEmpty(condition.getApplyerId())) {
			sql.append(" and j.Dealer_Id = ? ");
			args.add(condition.getApplyerId());
		}
		
		if(condition.getStart_dates() != null){
			sql.append(" and j.START_DATE >= ? ");
			args.add(condition.getStart_dates());
		}
		if(condition.getStart_datee() != null){
			sql.append(" and j.START_DATE <= ? ");
			args.add(condition.getStart_datee());
		}
		
		sql.append(" GROUP BY DEALER_ID)  i  ").append(" left join CX_PARTNERLIST_V  c ")
		.append(" on i.DEALER_ID  = c.partner_id) f ").append(" left join CX_CHANNEL_TYPE  q").append(" on f.channel_id = q.row_id");
		
		// The returned maps use the key names from map as column keys, plus other and total.
		List<Map<String, Object>> list = newBaseDao.findBySql(sql.toString(), args);
		return list;
	}
	//列表导出
	public List<RebateListExc> getListByListToExc (int pageno, IntRebatemgNewCondition condition) {
		StringBuffer HQL = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		HQL.append(" from IntRebatemg o,Customer c where 1=1 ");	
		// The region and filter clauses are the same as getList, so the export matches that
		// screen's rows.
		if(condition.getRegionFilter()) {
			HQL.append(" and c.supplierId = ? and c.applyerId = o.applyerId  and c.supplierId = o.supplierId");
			args.add(condition.getSupplierId());
			String sb = personnelService.getFRegionsByUserId(condition.getUserId());
			HQL.append(" and (c.bigAreaCode in ( "); 
			HQL.append(sb); 
			HQL.append(") or c.areaCode in ( "); 
			HQL.append(sb); 
			HQL.append(" ))"); 
		}else {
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
			args.add("%" + condition.getRebateNo() + "%");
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
			if (condition.getRebateType().equals("othertype")) {
				HQL.append(" and o.rebateType is null ");
			} else {
				HQL.append(" and o.rebateType = ? ");
				args.add(condition.getRebateType());
			}
		}

		// State handling is identical to getList, including the in-effect-now window for 1, 0 and
		// other values.
		if (StringUtils.isNotEmpty(condition.getState())) {
			if (condition.getState().equals("2")) {
				HQL.append(" and o.state = ? ");
				args.add(condition.getState());
			} else if (condition.getState().equals("3")) {
				HQL.append(" and o.endDate <= ? ");
				args.add(DateUtils.now());
			} else {
				if ("1".equals(condition.getState())) {
					HQL.append(" and (o.state is null or o.state = ?) ");
					args.add(condition.getState());
				}else if("0".equals(condition.getState())) {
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
		System.out.println("HQL" + HQL.toString());
		// Rows come back as Object[] with the grant at index 0 and the Customer at index 1.
		List<Object> listf = baseDao.findEntity(HQL.toString(), args.toArray());
		
		List<RebateListExc> list = new ArrayList<RebateListExc>();
		
		// Every usage row in the table is loaded once and then matched in memory, not queried per
		// grant.
		List<IntRebate> inrebatelist = baseDao.findEntity(" from IntRebate ", IntRebate.class);
		List<String> inIdList = new ArrayList<String>();
		
		for(IntRebate in : inrebatelist) {//拿出所有的记录,放到list中
			inIdList.add(in.getRebateId());
		}
		
			for(Object objs : listf) {
				Object[] obj = (Object[]) objs;
				IntRebatemg exctem = (IntRebatemg) obj[0];
				Customer cs = (Customer) obj[1];
				// A grant with any usage entries goes through a full scan of the usage list to
				// collect them. The cost grows with grants times usage rows.
				if(inIdList.contains(exctem.getId())){
					for(IntRebate in : inrebatelist) {//判断exctem的id是否在intrebate.rebateid的list中
						if(in.getRebateId().equals(exctem.getId())) {
							
							RebateListExc exc = new RebateListExc();
							
							exc.setUseDate(in.getCreateDt());//使用日期（即intrebate的createdt）
							exc.setWithheldMoneyCurrent(in.getWithheldMoney());//使用（明细）金额
							// checkEmp turns a null order number into an empty string for the
							// export cell.
							exc.setOrderNo(checkEmp(in.getOrderNo()));//订单号
							exc.setCreatorName(in.getCreatorName());//操作人
							// Any state other than 1, 3 or 4 gets the last label, including state
							// 0 that unuse writes. Because the query is not filtered by state,
							// reversed draws appear in the export too.
							exc.setHisstate(in.getState()==1 ? "使用"
									: in.getState()==3 ? "手工核销"
											: in.getState()==4 ? "手工撤销"
													: "撤销");//状态  1使用  3手工核销  4手工撤销

							exc.setRebateNo(exctem.getRebateNo());//申请编号
							exc.setOaCode(exctem.getOaCode());//OA编号
							exc.setRebateType(exctem.getRebateTypeName());//类型
							exc.setProducttype(exctem.getProducttypeName());//产品类型
							exc.setRebateMoney(exctem.getRebateMoney());//审批金额
							exc.setWithheldMoney(exctem.getWithheldMoney());//折让金额
							exc.setOvermoney(exctem.getOverMoney());//剩余金额
							exc.setPartnerName(exctem.getApplyerName());//客户名称
							exc.setStartDate(exctem.getStartDate());//开始时间
							exc.setEndDate(exctem.getEndDate());//结束时间
							exc.setRemark(exctem.getRemark());//申请时由
							
							exc.setDistrictname(cs.getBigAreaName());//大区
							exc.setRegionname(cs.getAreaName());//办事处
							
							list.add(exc);
						}
					}
				}else {
					
					// The usage-specific columns stay unset on these rows.
					RebateListExc exc = new RebateListExc();
					exc.setRebateNo(exctem.getRebateNo());//申请编号
					exc.setOaCode(exctem.getOaCode());//OA编号
					exc.setRebateType(exctem.getRebateTypeName());//类型
					exc.setProducttype(exctem.getProducttypeName());//产品类型
					exc.setRebateMoney(exctem.getRebateMoney());//审批金额
					exc.setWithheldMoney(exctem.getWithheldMoney());//折让金额
					exc.setOvermoney(exctem.getOverMoney());//剩余金额
					exc.setPartnerName(exctem.getApplyerName());//客户名称
					exc.setStartDate(exctem.getStartDate());//开始时间
					exc.setEndDate(exctem.getEndDate());//结束时间
					exc.setRemark(exctem.getRemark());//申请时由
					exc.setDistrictname(cs.getBigAreaName());//大区
					exc.setRegionname(cs.getAreaName());//办事处
					
					list.add(exc);
				}	
			}
		
	return list;
		
	}
	//列表导出--new
	public List<RebateListExc> getListByListToExcNew (int pageno, IntRebatemgNewCondition condition) {
		StringBuffer HQL = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		HQL.append(" from IntRebatemg o,Customer c where 1=1 ");	
		if(condition.getRegionFilter()) {
			HQL.append(" and c.supplierId = ? and c.applyerId = o.applyerId  and c.supplierId = o.supplierId");
			args.add(condition.getSupplierId());
			String sb = personnelService.getFRegionsByUserId(condition.getUserId());
			HQL.append(" and (c.bigAreaCode in ( "); 
			HQL.append(sb); 
			HQL.append(") or c.areaCode in ( "); 
			HQL.append(sb); 
			HQL.append(" ))"); 
		}else {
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
			args.add("%" + condition.getRebateNo() + "%");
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
			if (condition.getRebateType().equals("othertype")) {
				HQL.append(" and o.rebateType is null ");
			} else {
				HQL.append(" and o.rebateType = ? ");
				args.add(condition.getRebateType());
			}
		}

		if (StringUtils.isNotEmpty(condition.getState())) {
			if (condition.getState().equals("2")) {
				HQL.append(" and o.state = ? ");
				args.add(condition.getState());
			} else if (condition.getState().equals("3")) {
				HQL.append(" and o.endDate <= ? ");
				args.add(DateUtils.now());
			} else{
				if("1".equals(condition.getState())) {
        			HQL.append(" and (o.state is null or o.state = ?) ");
        			args.add(condition.getState());
        		}else if("0".equals(condition.getState())) {
        			HQL.append(" and o.state = ? ");
        			args.add(condition.getState());
        		}        	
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
		System.out.println("HQL" + HQL.toString());
		List<Object> listf = baseDao.findEntity(HQL.toString(), args.toArray());
		
		List<RebateListExc> list = new ArrayList<RebateListExc>();
		
		List<IntRebate> inrebatelist = baseDao.findEntity(" from IntRebate ", IntRebate.class);
		List<String> inIdList = new ArrayList<String>();
		
		for(IntRebate in : inrebatelist) {//拿出所有的记录,放到list中
			inIdList.add(in.getRebateId());
		}
		
			for(Object objs : listf) {
				Object[] obj = (Object[]) objs;
				IntRebatemg exctem = (IntRebatemg) obj[0];
				Customer cs = (Customer) obj[1];
				// Grants with usage again expand to one row per usage entry, in the order the
				// usage rows were loaded.
				if(inIdList.contains(exctem.getId())){
					for(IntRebate in : inrebatelist) {//判断exctem的id是否在intrebate.rebateid的list中
						if(in.getRebateId().equals(exctem.getId())) {
							
							RebateListExc exc = new RebateListExc();
							
							exc.setUseDate(in.getCreateDt());//使用日期（即intrebate的createdt）
							exc.setWithheldMoneyCurrent(in.getWithheldMoney());//使用（明细）金额
							exc.setOrderNo(checkEmp(in.getOrderNo()));//订单号
							exc.setCreatorName(in.getCreatorName());//操作人
							exc.setHisstate(in.getState()==1 ? "使用"
									: in.getState()==3 ? "手工核销"
											: in.getState()==4 ? "手工撤销"
													: "撤销");//状态  1使用  3手工核销  4手工撤销

							exc.setRebateNo(exctem.getRebateNo());//申请编号
							exc.setOaCode(exctem.getOaCode());//OA编号
							exc.setRebateType(exctem.getRebateTypeName());//类型
							exc.setProducttype(exctem.getProducttypeName());//产品类型
							exc.setRebateMoney(exctem.getRebateMoney());//审批金额
							exc.setWithheldMoney(exctem.getWithheldMoney());//折让金额
							exc.setOvermoney(exctem.getOverMoney());//剩余金额
							exc.setPartnerName(exctem.getApplyerName());//客户名称
							exc.setStartDate(exctem.getStartDate());//开始时间
							exc.setEndDate(exctem.getEndDate());//结束时间
							exc.setRemark(exctem.getRemark());//申请时由
							
							exc.setDistrictname(cs.getBigAreaName());//大区
							exc.setRegionname(cs.getAreaName());//办事处
							
							list.add(exc);
						}
					}
				}else {
					
					RebateListExc exc = new RebateListExc();
					exc.setRebateNo(exctem.getRebateNo());//申请编号
					exc.setOaCode(exctem.getOaCode());//OA编号
					exc.setRebateType(exctem.getRebateTypeName());//类型
					exc.setProducttype(exctem.getProducttypeName());//产品类型
					exc.setRebateMoney(exctem.getRebateMoney());//审批金额
					exc.setWithheldMoney(exctem.getWithheldMoney());//折让金额
					exc.setOvermoney(exctem.getOverMoney());//剩余金额
					exc.setPartnerName(exctem.getApplyerName());//客户名称
					exc.setStartDate(exctem.getStartDate());//开始时间
					exc.setEndDate(exctem.getEndDate());//结束时间
					exc.setRemark(exctem.getRemark());//申请时由
					exc.setDistrictname(cs.getBigAreaName());//大区
					exc.setRegionname(cs.getAreaName());//办事处
					
					list.add(exc);
				}	
			}
		
	return list;
		
	}
	//列表导出,获取客户的结束日期
	public List<RebateListExc> getListToExc (int pageno, IntRebatemgNewCondition condition) {
		StringBuffer HQL = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		HQL.append(" from IntRebatemg o,Customer c where 1=1 ");	
		if(condition.getRegionFilter()) {
			HQL.append(" and c.supplierId = ? and c.applyerId = o.applyerId  and c.supplierId = o.supplierId");
			args.add(condition.getSupplierId());
			String sb = personnelService.getFRegionsByUserId(condition.getUserId());
			HQL.append(" and (c.bigAreaCode in ( "); 
			HQL.append(sb); 
			HQL.append(") or c.areaCode in ( "); 
			HQL.append(sb); 
			HQL.append(" ))"); 
		}else {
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
			args.add("%" + condition.getRebateNo() + "%");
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
			if (condition.getRebateType().equals("othertype")) {
				HQL.append(" and o.rebateType is null ");
			} else {
				HQL.append(" and o.rebateType = ? ");
				args.add(condition.getRebateType());
			}
		}

		if (StringUtils.isNotEmpty(condition.getState())) {
			if (condition.getState().equals("2")) {
				// State 2 here matches grants that are either past their end date or in state 2.
				// There is no separate branch for 3, which falls into the else part.
				HQL.append(" and (o.endDate <= ? or o.state = ?) ");
				args.add(DateUtils.now());
				args.add(condition.getState());
			} else {
				if ("1".equals(condition.getState())) {
					HQL.append(" and (o.state is null or o.state = ?) ");
					args.add(condition.getState());
				}else if("0".equals(condition.getState())) {
					HQL.append(" and o.state = ? ");
					args.add(condition.getState());
				}
				// Every state value except 2 gets the in-effect-now window. Values 1 and 0 also
				// get their own state test first.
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
		System.out.println("HQL" + HQL.toString());
		List<Object> listf = baseDao.findEntity(HQL.toString(), args.toArray());
		
		List<RebateListExc> list = new ArrayList<RebateListExc>();
		
		List<IntRebate> inrebatelist = baseDao.findEntity(" from IntRebate ", IntRebate.class);
		List<String> inIdList = new ArrayList<String>();
		
		for(IntRebate in : inrebatelist) {//拿出所有的记录,放到list中
			inIdList.add(in.getRebateId());
		}
		
			// Each grant-and-customer pair gives exactly one export row, in the query's
			// createDt-descending order.
			for(Object objs : listf) {
				Object[] obj = (Object[]) objs;
				IntRebatemg exctem = (IntRebatemg) obj[0];
				Customer cs = (Customer) obj[1];
					RebateListExc exc = new RebateListExc();
					exc.setRebateNo(exctem.getRebateNo());//申请编号
					exc.setOaCode(exctem.getOaCode());//OA编号
					exc.setRebateType(exctem.getRebateTypeName());//类型
					exc.setProducttype(exctem.getProducttypeName());//产品类型
					exc.setRebateMoney(exctem.getRebateMoney());//审批金额
					exc.setWithheldMoney(exctem.getWithheldMoney());//折让金额
					exc.setOvermoney(exctem.getOverMoney());//剩余金额
					exc.setPartnerName(exctem.getApplyerName());//客户名称
					exc.setStartDate(exctem.getStartDate());//开始时间
					exc.setEndDate(exctem.getEndDate());//结束时间
					exc.setRemark(exctem.getRemark());//申请时由
					exc.setDistrictname(cs.getBigAreaName());//大区
					exc.setRegionname(cs.getAreaName());//办事处
					// The customer's end date is copied so the export can show when the customer
					// closed.
					exc.setCloseCustomerData(cs.getEnddate());//客户结束日期
					
					list.add(exc);
									
			}
		
	return list;
		
	}
	//按产品类型合计
	public Page getListByType (int pageno, IntRebatemgNewCondition condition,Map<String, String> map){
		List<Object> args = new ArrayList<Object>();
		StringBuffer sql = new StringBuffer();
		sql.append("select f.partner_num \"partnercode\",f.partner_name \"partnername\",q.name \"channelname\",f.district_name \"districtname\",f.region_name \"regionname\",");
		for (Map.Entry<String,String> entry : map.entrySet()) {
			sql.append("f.").append(entry.getKey()).append(" \"").append(entry.getKey()).append("\",");
	    }
		sql.append("f.other \"other\",f.total \"total\" from ");
		sql.append("(select i.*,c.partner_num,c.partner_name,c.district_name,c.REGION_NAME,c.channel_id from ");
		sql.append("(select j.Dealer_Id,");
		for (Map.Entry<String,String> entry : map.entrySet()) {
			sql.append("sum( case PRODUCT_TYPE when '").append(entry.getKey()).append("' THEN REBATE_MONEY ELSE 0 END ) ").append(entry.getKey()).append(",");
	    }					
		sql.append("sum( case  when PRODUCT_TYPE is null THEN REBATE_MONEY ELSE 0 END ) other ,");
		sql.append("sum(REBATE_MONEY) total").append(" from CX_INT_REBATEMG j").append(" where 1 = 1 ")
		.append(" and j.ORGANIZATION_ID = ?");
		args.add(condition.getSupplierId());
		sql.append(" and j.START_DATE <= ? and nvl(j.END_DATE,?) >= ? ");
		args.add(DateUtils.now());
		args.add(DateUtils.getEndTime());
		args.add(DateUtils.now());
		sql.append(" and (j.state = '1' or j.state is null) ");
		
		// The value othertype selects grants without a rebate type, matching the listing filters.
		if(StringUtils.isNotEmpty(condition.getRebateType())) {
			if(condition.getRebateType().equals("othertype")) {
				sql.append(" and j.rebate_type is null ");
			}else {
				sql.append(" and j.rebate_type = ? ");
				args.add(condition.getRebateType());
			}
		}
		

		if(StringUtils.isNotEmpty(condition.getApplyerId())) {
			sql.append(" and j.Dealer_Id = ? ");
			args.add(condition.getApplyerId());
		}
		
		if(condition.getStart_dates() != null){
			sql.append(" and j.START_DATE >= ? ");
			args.add(condition.getStart_dates());
		}
		if(condition.getStart_datee() != null){
			sql.append(" and j.START_DATE <= ? ");
			args.add(condition.getStart_datee());
		}

		sql.append(" GROUP BY DEALER_ID)  i  ").append(" left join CX_PARTNERLIST_V  c ")
		.append(" on i.DEALER_ID  = c.partner_id) f ").append(" left join CX_CHANNEL_TYPE  q").append(" on f.channel_id = q.row_id");
		
		System.out.println("sql" + sql.toString());
		// The page size is always Constant.DEFAULT_ROWS; the condition's page size is not
		// consulted.
		Page p = newBaseDao.findPageBySql(sql.toString(), args, pageno, Constant.DEFAULT_ROWS);

		return p;
	}
	
	/**
	 * Builds the same product-type pivot as getListByType and returns all rows through findBySql.
	 * It must be changed together with getListByType.
	 */
	public List<Map<String, Object>> getListByTypeToExc (int pageno, IntRebatemgNewCondition condition,Map<String, String> map){
		List<Object> args = new ArrayList<Object>();
		StringBuffer sql = new StringBuffer();
		sql.append("select f.partner_num \"partnercode\",f.partner_name \"partnername\",q.name \"channelname\",f.district_name \"districtname\",f.region_name \"regionname\",");
		for (Map.Entry<String,String> entry : map.entrySet()) {
			sql.append("f.").append(entry.getKey()).append(" \"").append(entry.getKey()).append("\",");
	    }
		sql.append("f.other \"other\",f.total \"total\" from ");
		sql.append("(select i.*,c.partner_num,c.partner_name,c.district_name,c.REGION_NAME,c.channel_id from ");
		sql.append("(select j.Dealer_Id,");
		for (Map.Entry<String,String> entry : map.entrySet()) {
			sql.append("sum( case PRODUCT_TYPE when '").append(entry.getKey()).append("' THEN REBATE_MONEY ELSE 0 END ) ").append(entry.getKey()).append(",");
	    }					
		sql.append("sum( case  when PRODUCT_TYPE is null THEN REBATE_MONEY ELSE 0 END ) other ,");
		sql.append("sum(REBATE_MONEY) total").append(" from CX_INT_REBATEMG j").append(" where 1 = 1 ")
		.append(" and j.ORGANIZATION_ID = ?");
		args.add(condition.getSupplierId());
		sql.append(" and j.START_DATE <= ? and nvl(j.END_DATE,?) >= ? ");
		args.add(DateUtils.now());
		args.add(DateUtils.getEndTime());
		args.add(DateUtils.now());
		sql.append(" and (j.state = '1' or j.state is null) ");
		
		if(StringUtils.isNotEmpty(condition.getRebateType())) {
			if(condition.getRebateType().equals("othertype")) {
				sql.append(" and j.rebate_type is null ");
			}else {
				sql.append(" and j.rebate_type = ? ");
				args.add(condition.getRebateType());
			}
		}
		

		if(StringUtils.isNotEmpty(condition.getApplyerId())) {
			sql.append(" and j.Dealer_Id = ? ");
			args.add(condition.getApplyerId());
		}
		
		if(condition.getStart_dates() != null){
			sql.append(" and j.START_DATE >= ? ");
			args.add(condition.getStart_dates());
		}
		if(condition.getStart_datee() != null){
			sql.append(" and j.START_DATE <= ? ");
			args.add(condition.getStart_datee());
		}

		sql.append(" GROUP BY DEALER_ID)  i  ").append(" left join CX_PARTNERLIST_V  c ")
		.append(" on i.DEALER_ID  = c.partner_id) f ").append(" left join CX_CHANNEL_TYPE  q").append(" on f.channel_id = q.row_id");
		
		System.out.println("sql" + sql.toString());
		List<Map<String, Object>> list = newBaseDao.findBySql(sql.toString(), args);
		return list;
	}

	/**
	 * Lists every grant of a supplier, whatever its state or dates. When date text is given, only
	 * grants whose rebate number contains that text are kept. The newest update comes first.
	 */
	public List<IntRebatemg> getOrgList(String supplierId, String date) {

		StringBuffer HQL = new StringBuffer();
		HQL.append(" from IntRebatemg o where supplierId = ? ");
		List<Object> args = new ArrayList<Object>();
		args.add(supplierId);
		if (StringUtils.isNotEmpty(date)) {
			HQL.append(" and o.rebateNo like ? ");
			args.add("%" + date + "%");
		}

		HQL.append(" order by lastUpdateDt desc ");

		return baseDao.findEntity(HQL.toString(), args.toArray(), IntRebatemg.class);
	}

	/**
	 * Returns the supplier's grants to one applyer that are drawable on findDate: started by then,
	 * not ended before it (a missing end date is replaced by DateUtils.getEndTime()), and with
	 * state 1 or no state. Grants in state 0 or 2 are excluded. Ascending createDt order makes use
	 * draw from the oldest grant first.
	 */
	public List<IntRebatemg> getlist(String supplierId, String applyerId, Date findDate) {
		StringBuffer HQL = new StringBuffer();
		HQL.append(" from IntRebatemg o where supplierId = ? and applyerId = ? ");
		List<Object> args = new ArrayList<Object>();
		args.add(supplierId);
		args.add(applyerId);

		if (findDate != null) {
			// findDate is moved forward through DateUtils.getEndTime, and that adjusted value is
			// bound for both the start and end comparisons.
			findDate = DateUtils.getEndTime(findDate);
		}

		HQL.append(" and startDate <= ? and nvl(endDate,?) >= ? ");
		args.add(findDate);
		args.add(DateUtils.getEndTime());
		args.add(findDate);

		HQL.append(" and (state is null or state = '1') ");

		HQL.append(" order by createDt ");

		return baseDao.findEntity(HQL.toString(), args.toArray(), IntRebatemg.class);
	}

	public void update(IntRebatemg obj) {
		baseDao.update(obj);
	}

	/**
	 * Ends a grant without removing it: the end date becomes now, the state becomes 2 and the
	 * remark is stored. getlist then no longer returns it, and the summaries stop counting it. The
	 * updated entity is returned to the caller.
	 */
	public IntRebatemg delete(String id, String updateRemark) {
		IntRebatemg intRebatemg = (IntRebatemg) baseDao.get(IntRebatemg.class, id);
		intRebatemg.setEndDate(DateUtils.now());
		intRebatemg.setState("2");
		intRebatemg.setUpdateRemark(updateRemark);
		baseDao.update(intRebatemg);
		return intRebatemg;
	}

	/**
	 * 产品和礼品可用金额,产品和礼品总剩余,剩余金额,可用金额
	 * 
	 * @param supplierId
	 *            经销商Id
	 * @param applyerId
	 *            客户Id
	 * @param date
	 *            时间
	 * @param _productMoney
	 *            产品金额（[0]进行中订单未支付金额，[1]已支付(回款)金额）
	 * @param _giftMoney
	 *            礼品金额（[0]进行中订单未支付金额，[1]已支付(回款)金额）
	 * @param precision
	 *            精度
	 * @return Double[]（产品总剩余,产品可用金额,礼品总剩余,礼品可用金额）
	 */
	public Double[] getDiscount(String supplierId, String applyerId, Date date, Double[] _productMoney,
			Double[] _giftMoney, Integer precision) {
		// Only grants drawable on the given date count, the same set that use will draw from.
		List<IntRebatemg> list = getlist(supplierId, applyerId, date);
		double resultProductMoney = 0;
		double resultGiftMoney = 0;
		double availableProductMoney = 0;// 产品可用金额
		double availableGiftMoney = 0;// 礼品可用金额
		double totalAvailableProductMoney = 0; // 产品总剩余
		double totalAvailableGiftMoney = 0;// 礼品总剩余

		// Both input arrays must have at least two elements. Index 0 is the amount of the order in
		// progress and index 1 the amount already paid back, with null read as 0.
		double productMoney = _productMoney[0] == null ? 0 : _productMoney[0];// 进行中订单产品金额
		double freezeProductMoney = _productMoney[1] == null ? 0 : _productMoney[1];// 已支付产品金额(回款)

		double giftMoney = _giftMoney[0] == null ? 0 : _giftMoney[0];// 进行中订单礼品金额
		double freezeGiftMoney = _giftMoney[1] == null ? 0 : _giftMoney[1];// 已支付礼品金额(回款)

		// For each grant, the usable part is its percent of the order amount, capped by what
		// remains unwithheld and floored at 0. The remaining amount is added to the total even
		// when negative. Grants whose type is neither PRODUCT nor GIFT, such as FULL, are skipped.
		for (IntRebatemg r : list) {
			if ("PRODUCT".equals(r.getProducttype())) {
				// Example: order amount 1000 with a 40 percent grant gives 400. If that grant has
				// 500 approved and 100 withheld, the remainder is 400, so 400 is usable. A second
				// 40 percent grant with 200 approved and 150 withheld is capped at its remainder
				// of 50.
				double available = MathUtils.div(MathUtils.mul(productMoney, r.getIndentMoneyPercent()), 100.0);

				double over = MathUtils.sub(r.getRebateMoney(), r.getWithheldMoney());

				if (available > over) {
					available = over;
				}
				available = available > 0 ? available : 0;

				availableProductMoney = MathUtils.add(availableProductMoney, available);
				totalAvailableProductMoney += over;

			} else if ("GIFT".equals(r.getProducttype())) {
				double available = MathUtils.div(MathUtils.mul(giftMoney, r.getIndentMoneyPercent()), 100.0);
				double over = MathUtils.sub(r.getRebateMoney(), r.getWithheldMoney());
				if (available > over) {
					available = over;
				}
				available = available > 0 ? available : 0;

				availableGiftMoney = MathUtils.add(availableGiftMoney, available);
				totalAvailableGiftMoney += over;
			}
		}
		// 产品和礼品剩余金额 = 返利剩余金额 - 回款金额
		totalAvailableProductMoney = MathUtils.sub(totalAvailableProductMoney, freezeProductMoney);
		totalAvailableGiftMoney = MathUtils.sub(totalAvailableGiftMoney, freezeGiftMoney);

		totalAvailableProductMoney = totalAvailableProductMoney < 0 ? 0 : totalAvailableProductMoney;
		totalAvailableGiftMoney = totalAvailableGiftMoney < 0 ? 0 : totalAvailableGiftMoney;

		// Usable amounts cannot exceed the order amount itself. They are then capped by the
		// remaining total, so the example yields 350 usable out of 350 remaining.
		availableGiftMoney = (availableGiftMoney > giftMoney) ? giftMoney : availableGiftMoney;
		availableProductMoney = (availableProductMoney > productMoney) ? productMoney : availableProductMoney;

		resultProductMoney = (availableProductMoney > totalAvailableProductMoney) ? totalAvailableProductMoney
				: availableProductMoney;
		resultGiftMoney = (availableGiftMoney > totalAvailableGiftMoney) ? totalAvailableGiftMoney : availableGiftMoney;

		// Only the two usable amounts are rounded; the totals keep full precision. Precision 0, 1
		// or 2 selects MathUtils.getInt, getPrecision1 or getPrecision2, and any other value or
		// null leaves the amounts as computed.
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
		// The order is product total remaining, product usable, gift total remaining, gift usable,
		// matching the Javadoc.
		Double[] result = { totalAvailableProductMoney, resultProductMoney, totalAvailableGiftMoney, resultGiftMoney };
		return result;
	}

	/**
	 * Reverses every active draw of one order. Each usage row in state 1 gives its amount back to
	 * its grant's withheldMoney and is then set to state 0. A usage row whose grant is gone is
	 * still set to 0.
	 */
	public void unuse(String orderId) {
		List<IntRebate> list = baseDao.findEntity(" from IntRebate r where r.indentApplyId = ? and r.state = '1' ",
				new Object[] { orderId }, IntRebate.class);
		for (IntRebate r : list) {
			String rebateId = r.getRebateId();
			IntRebatemg intRebatemg = (IntRebatemg) baseDao.get(IntRebatemg.class, rebateId);
			if (intRebatemg != null) {
				// The usage amount is stored as text and parsed with Double.valueOf before
				// subtracting. Text that is not a number throws and stops the loop after the rows
				// already processed.
				intRebatemg.setWithheldMoney(
						MathUtils.sub(intRebatemg.getWithheldMoney(), Double.valueOf(r.getWithheldMoney())));
				baseDao.update(intRebatemg);
			}
			// State 0 takes the row out of the state-1 search above, so a second unuse call for
			// the same order finds nothing. The summary SQL also stops counting the row.
			baseDao.executeHQL(" update IntRebate set state = ? where id = ?", new Object[] { 0, r.getId() });
		}
	}

	/**
	 * Spreads an order's rebate use of up to useSum over the drawable grants of one product type,
	 * oldest first. Each grant gives its percent of orderSum, capped by its unwithheld remainder
	 * and by what is still needed. Example: orderSum 1000, useSum 300, first grant 40 percent with
	 * 200 left gives 200, and the second grant 40 percent with 500 left gives min(400, 100) = 100.
	 */
	public void use(String orderId, String orderNo, String applyerId, String supplierId,
			String operaterId, double orderSum, double useSum, Date orderDate, String type){
		double useed = 0;
		List<IntRebatemg> list = getlist(supplierId, applyerId, orderDate);
		for (IntRebatemg r : list) {
			// type must not be null; grants of other product types are skipped without counting
			// toward the draw.
			if (!type.equals(r.getProducttype())) {
				continue;
			}
			// The exact-equality check ends the loop once the target is reached. If it is not met
			// exactly, later grants receive c = 0 through the cap below.
			if (useed == useSum) {
				break;
			}
			// MathUtils.format is applied to the percent share before capping, so the amount
			// recorded is the formatted value.
			double c = MathUtils
					.format(MathUtils.div(MathUtils.mul(r.getIndentMoneyPercent(), Double.valueOf(orderSum)), 100.0));
			if (c > MathUtils.sub(r.getRebateMoney(), r.getWithheldMoney())) {
				c = MathUtils.sub(r.getRebateMoney(), r.getWithheldMoney());
			}
			if (MathUtils.add(useed, c) > useSum) {
				c = MathUtils.sub(useSum, useed);
			}
			// The grant is updated even when c is 0, which leaves its withheldMoney unchanged.
			r.setWithheldMoney(MathUtils.add(r.getWithheldMoney(), c));
			useed = MathUtils.add(useed, c);
			baseDao.update(r);
			// A usage row is written only for a non-zero draw. It has state 1, so unuse can find
			// and reverse it by order id.
			if (c != 0) {
				IntRebate intRebate = new IntRebate();
				// A null operator becomes the literal "0-1" for both the creator and last-updater
				// ids.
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
	 * Returns every usage row of one grant, newest first, whatever its state.
	 */
	public List<IntRebate> getIntRebateHistoryById(String id) {
		List<IntRebate> list = baseDao.findEntity(" from IntRebate where rebateId = ? order by createDt desc", id,
				IntRebate.class);

		return list;
	}

	/**
	 * Posts a manual adjustment against a grant. State 3 adds the amount to withheldMoney, and
	 * state 4 subtracts it and refuses a negative result. Any other state returns "false" and
	 * nothing is written. A result above the approved amount returns "overranging", also without
	 * writing. On success the grant is updated and a new usage row is saved, and "true" is
	 * returned.
	 */
	public String saveIntRebate(IntRebate intRebate, Employee em) {

		IntRebatemg intRebatemg = (IntRebatemg) baseDao.get(IntRebatemg.class, intRebate.getRebateId());

		double sub;

		if (intRebate.getState() == 3) {
			// The adjustment amount is text and is parsed into a Double. Example: approved 1000,
			// withheld 900, state 3 with 200 gives 1100, and 1000 - 1100 < 0 returns
			// "overranging".
			sub = Arith.add(intRebatemg.getWithheldMoney(), new Double(intRebate.getWithheldMoney()));
		} else if (intRebate.getState() == 4) {
			sub = Arith.sub(intRebatemg.getWithheldMoney(), new Double(intRebate.getWithheldMoney()));
			if (sub < 0) {
				return "overrangingsub";
			}
		} else {
			return "false";
		}

		// This check also runs for state 4, so a grant already withheld above its approved amount
		// rejects a reduction that still leaves it above.
		if (Arith.sub(intRebatemg.getRebateMoney(), sub) < 0) {
			return "overranging";
		}
		intRebatemg.setWithheldMoney(sub);
		baseDao.update(intRebatemg);
		// A fresh entity is saved and filled from em; the passed-in intRebate is only read. Its
		// createDt, amount, order number, state and grant id are copied over.
		IntRebate entity = new IntRebate();
		entity.fillInitData(em);
		entity.setCreateDt(intRebate.getCreateDt());
		entity.setWithheldMoney(intRebate.getWithheldMoney());
		entity.setOrderNo(intRebate.getOrderNo());
		entity.setState(intRebate.getState());
		entity.setRebateId(intRebate.getRebateId());
		baseDao.save(entity);
		return "true";
	}
	/**
	 * Turns null into an empty string and any other object into its toString text.
	 */
	public String checkEmp(Object obj) {
		if(obj != null) {
			return obj.toString();
		} 
		return "";
	}
	
	/**
	 * Imports grants from rows whose fixed columns 0 to 7 are product type, money type, amount,
	 * rebate type, start date, end date, customer number and reason. Every row is checked and its
	 * messages are collected. If any message exists, the full list is returned and nothing is
	 * saved. Otherwise all grants are saved together and an empty list is returned. Each row must
	 * have at least eight entries.
	 */
	public List<String> saveBatch(List<List<Object>> datas, Employee emp, HttpServletRequest request){
		List<String> errorList = new ArrayList<String>();
		List<IntRebatemg> intRebatemgList = new ArrayList<IntRebatemg>();
		int line = 1;
		for (List<Object> row : datas) {
			line++;
			// The error count is captured before checking, so a growth in the list after checking
			// marks this row as invalid and keeps it out of the save list.
			int errorSize = errorList.size();
			IntRebatemg intRebatemg = new IntRebatemg();
			// 产品类型
			if (validataIsEmpty("产品名称", row.get(0), line, errorList)) {
				// The cell text is resolved through the cache. An unknown name records an error
				// and the row is later skipped.
				String name = Cache.getDesByTypeAndDisposition("TCBJ_DISCOUNT_PRODUCT_TYPE", row.get(0).toString());
				if(StringUtils.isEmpty(name)) {
					errorList.add("第" + line + "行中，产品名称不正确！");
				} 
				intRebatemg.setProducttype(name);
				// The percent set here is the share getDiscount and use take from an order: 40 for
				// PRODUCT, 100 for GIFT and none for FULL. Any other resolved name leaves the
				// percent unset.
				if("PRODUCT".equals(name)) {
					//产品和礼品申请默认为40和100
					intRebatemg.setIndentMoneyPercent(40D);
				}else if("GIFT".equals(name)) {
					intRebatemg.setIndentMoneyPercent(100D);
				}else if("FULL".equals(name)) {
					intRebatemg.setIndentMoneyPercent(null);
				}
			}
			// 金额类型
			if(validataIsEmpty("金额类型", row.get(1), line, errorList)) {
				String name = Cache.getItemType("TCBJ_FINE_TYPE", row.get(1).toString());
				if(StringUtils.isEmpty(name)) {
					errorList.add("第" + line + "行中，金额类型不正确！");
				}
				intRebatemg.setMoneyType(name);
			}
			// 审批金额
			if(validataIsEmpty("审批金额", row.get(2), line, errorList)) {
				// A value that cannot be parsed records an error and leaves 0, but the row is
				// dropped anyway.
				Double rebateMoney = 0D;
				try {
					rebateMoney = Double.parseDouble(row.get(2).toString());
				}catch(NumberFormatException e) {
					errorList.add("第" + line + "行中，审批金额不正确！");
				}
				intRebatemg.setRebateMoney(rebateMoney);
			}
			// 折让类型
			if(validataIsEmpty("折让类型", row.get(3), line, errorList)) {
				String name = Cache.getItemType("TCBJ_PACT_EXPENSE_TYPE", row.get(3).toString());
				if(StringUtils.isEmpty(name)) {
					errorList.add("第" + line + "行中，折让类型不正确！");
				}
				intRebatemg.setRebateType(name);
			}
			// 开始时间
			if(validataIsEmpty("开始时间", row.get(4), line, errorList)) {
				// Each of the three patterns is tried by DateUtils.autoFormatDate. A null result
				// records the error.
				Date date = DateUtils.autoFormatDate(row.get(4).toString(), new String[]{"yyyy-MM-dd","yyyy/MM/dd","yyyy_MM_dd"});
				if(date == null) {
					errorList.add("第" + line + "行中，开始时间不正确！");
				}
				intRebatemg.setStartDate(date);
			}
			// 结束时间
			if(Beans.isNotEmpty(row.get(5))) {
				Date date = DateUtils.autoFormatDate(row.get(5).toString(), new String[]{"yyyy-MM-dd","yyyy/MM/dd","yyyy_MM_dd"});
				if(date == null) {
					errorList.add("第" + line + "行中，结束时间不正确！");
				}
				intRebatemg.setEndDate(DateUtils.getEndTime(date));
			}
			// 客户编号
			if(validataIsEmpty("客户编号", row.get(6), line, errorList)) {
				// The customer number must resolve to a cached partner, which supplies both the
				// applyer id and the area code.
				Partner partner = Cache.getPartnerByNo(row.get(6).toString());
				if(Beans.isEmpty(partner)) {
					errorList.add("第" + line + "行中，客户编号不正确！");
				}else {
					intRebatemg.setApplyerId(partner.getId());
					intRebatemg.setAreaCode(partner.getAreaCode());
				}
			}
			// 申请事由
			if(Beans.isNotEmpty(row.get(7))) {
				String remark = row.get(7).toString();
				// The reason is limited to 200 characters. A longer one is rejected instead of
				// truncated.
				if(remark.length() > 200) {
					errorList.add("第" + line + "行中，申请事由过长！");
				}else {
					intRebatemg.setRemark(remark);
				}
			}
			if(errorSize != errorList.size()) {
				continue;
			}
			intRebatemgList.add(intRebatemg);
		}
		
		// Any error on any row aborts the whole import, so a partly valid sheet saves nothing.
		if (Beans.isNotEmpty(errorList)) {
			return errorList;
		}

		for (IntRebatemg ir : intRebatemgList) {
			ir.fillInitData(emp);
			ir.setSupplierId(emp.getCurrentPartner().getId());
			// Imported grants start in state 0, which getlist does not return. They cannot be
			// drawn until their state becomes 1 or null.
			ir.setState("0");
			// Each grant gets its own call to orderNoService.maxNo with the current partner's
			// number and the fixed type "08".
			ir.setRebateNo(orderNoService.maxNo(emp.getCurrentPartner().getNo(), "08"));
		}
		baseDao.save(intRebatemgList);
		// The saved grants are exposed to the request under intRebatemgs, and the returned empty
		// list signals success.
		request.setAttribute("intRebatemgs", intRebatemgList);
		return errorList;
	}
	
	/**
	 * Records "cannot be empty" for the given line and field when Beans.isEmpty reports the cell
	 * empty, and returns false so the caller skips parsing that cell. Returns true otherwise.
	 */
	public boolean validataIsEmpty(String name, Object data, int line, List<String> errorList) {
		if(Beans.isEmpty(data)) {
			errorList.add("第" + line + "行" + name + "不能为空！");
			return false;
		}
		return true;
	}
}
