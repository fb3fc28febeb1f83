/*
 * Builds Oracle SQL for a per-store member points report and maps the result rows into
 * MemberPointsTotal objects. queryAll and getAllMemberPoints each assemble the same 20-column
 * select list and then call baseDataSource. baseDataSource joins the region view to two per-store
 * aggregate subqueries and appends role and search filters, filling one args list in placeholder
 * order. queryAll returns one page through BaseDao.searchBySql, while getAllMemberPoints returns
 * every row through findBySql. Both pass the raw Object[] rows to convert, which reads columns by
 * position, so the select order and convert's indexes must change together.
 */
package com.garlalin.crm.report;

import com.garlalin.crm.entity.MemberPointsTotal;
import com.garlalin.crm.shop.MemberPointsCondition;
import com.garlalin.crm.view.Contact;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.DateUtils;
import com.garlalin.util.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("memberPointsReportService")
public class MemberPointsReportService {

	@Autowired
	private BaseDao baseDao;
	
	/**
	 * Returns the page for pageno. Unlike getAllMemberPoints, total_points is not wrapped in nvl
	 * here, so a null sum leaves totalPoints unset in the converted object, while the other
	 * numeric columns default to 0.
	 */
	public Page queryAll(MemberPointsCondition con, int pageno, Contact ep, Employee em){
		StringBuilder baseSql = new StringBuilder();
		StringBuilder sql = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		String select = " REGION_.BIG_REGION_NAME,REGION_.REGION_NAME, REGION_.city,";
		select += " REGION_.p1 , REGION_.p1no ,REGION_.p2, REGION_.p2no, REGION_.p3,REGION_.p3no,REGION_.bh_no,REGION_.bh_name, ";
		select += " total_.total_points ,nvl(total_.total_num,0), ";
		select += " nvl(total_.new_points,0) ,nvl(total_.new_num,0),nvl(total_.old_points,0),nvl(total_.old_num,0), ";
		select += " nvl(exchange_.ex_qty,0),nvl(exchange_.ex_num,0),nvl(exchange_.ex_points,0)";
		// Fills baseSql with the FROM and WHERE text and fills args with the matching bind values.
		// The select list has no placeholders, so args lines up with the whole statement.
		this.baseDataSource(baseSql, args, con, em.getCurrentPartner().getId(), ep);
		sql.append(" SELECT  ");
		sql.append(select + " FROM");
		sql.append(baseSql);
		Page page = baseDao.searchBySql(sql.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno,null);
		List<MemberPointsTotal> memberPoints = this.convert(page.getList());
		page.setList(memberPoints);
		return page;
	}
	
	
	/**
	 * Writes the per-store totals subquery with the period dates inlined as yyyy-MM-dd literals,
	 * so it adds nothing to args. Only points earned within the period are counted. new_* covers
	 * members whose first-points date falls inside the period, and old_* covers those whose
	 * first-points date is before its start. A row whose first-points date is null or after the
	 * end counts only toward total_*.
	 */
	private void queryAllMember(StringBuilder sql, MemberPointsCondition con){
		String start = DateUtils.formartDate(con.getStartDt(), "yyyy-MM-dd");
		String end = DateUtils.formartDate(con.getEndDt(), "yyyy-MM-dd");
		StringBuilder sqlDate = new StringBuilder();
		sqlDate.append(" between to_date('").append(start).append("','yyyy-MM-dd') ");
		sqlDate.append(" and to_date('").append(end).append("','yyyy-MM-dd') ");
		sql.append(" select  ");
		sql.append(" sum(bh_gain_points) as total_points");
		sql.append(" ,count(distinct bh_memberid) as total_num ");
		sql.append(" ,sum(case when bh_first_points_date ").append(sqlDate);
		sql.append(" then bh_gain_points else 0 end) as new_points");
		sql.append(" ,count(distinct case when bh_first_points_date ").append(sqlDate);
		sql.append(" then bh_memberid end) as new_num");
		sql.append(",sum(case when bh_first_points_date<to_date('").append(start).append("','yyyy-MM-dd')");
		sql.append(" then bh_gain_points else 0 end) as old_points");
		sql.append(",count(distinct case when bh_first_points_date<to_date('").append(start).append("','yyyy-MM-dd')");
		sql.append(" then bh_memberid end) as old_num");
		sql.append(" ,bh_storeid from cx_awk_rpt_memberpointdetail ");
		sql.append(" where bh_pointtime ").append(sqlDate);
		sql.append(" group by bh_storeid ");
		
	}
	
	/**
	 * Appends the FROM list and WHERE clause shared by both public queries. Each ? it writes has
	 * its value added to args at the same step, so SQL and args must stay in step: first the two
	 * exchange dates, then userId when the role is not SysAdmin, then one value per filter
	 * placeholder.
	 */
	private void baseDataSource(StringBuilder sql, List<Object>args,MemberPointsCondition con,String userId,Contact ep){
		Date startDt = con.getStartDt();
		Date endDt = con.getEndDt();
		StringBuilder sqlTotal = new StringBuilder();
		StringBuilder sqlExchange = new StringBuilder();
		// Runs before queryAllMember so its two dates are first in args. This matches the SQL
		// because the total_ subquery, which comes before exchange_ in the text, binds nothing.
		queryExchangeMember(sqlExchange, startDt, endDt, args);
		queryAllMember(sqlTotal, con);
		sql.append(" rpt_regionInfo_v REGION_ , ");
				
		sql.append(" ( ");
		sql.append(sqlTotal);
		sql.append(" ) total_ ,");
		
		sql.append(" ( ");
		sql.append(sqlExchange);
		sql.append(" ) exchange_ ");
		
		sql.append(" WHERE ");
		// Oracle (+) makes these outer joins, so stores with no exchange or totals row are kept.
		// The missing side's columns come back null, and the select's nvl turns them into 0.
		sql.append(" REGION_.BH_STOREID = exchange_.bh_storeid(+) ");
		sql.append(" and REGION_.BH_STOREID = total_.bh_storeid(+) ");
		sql.append(" and REGION_.BIG_REGION_NAME is not null ");
		// For any role other than SysAdmin, the query is limited to stores whose bh_no is listed
		// in cx_awk_rptpartner_forgw2 under the id passed as userId.
		if(!"SysAdmin".equals(ep.getRoletype())){
			String partnerSql="  select c.csn from cx_awk_rptpartner_forgw2  c where c.P1ID=?  ";
			sql.append("and REGION_.bh_no in (" + partnerSql + ")" );
			args.add(userId);
			
		}
		// Drops stores with no total_ row, so the outer join to total_ behaves as an inner join.
		// total_num is a count and is not null whenever the row exists.
		sql.append(" and total_.total_num is not null ");
		if(StringUtils.isNotEmpty(con.getBigareaName())){
			sql.append(" and REGION_.BIG_REGION_NAME like ? ");
			// Each text filter matches anywhere in the column, because the trimmed value is
			// wrapped in % for LIKE.
			args.add("%"+ con.getBigareaName().trim()+"%");	
		}
		if(StringUtils.isNotEmpty(con.getCity())){
			sql.append(" and REGION_.city like ? ");
			args.add("%"+ con.getCity().trim()+"%");	
		}
		if(StringUtils.isNotEmpty(con.getAreaName())){
			sql.append(" and REGION_.REGION_NAME like ? ");
			args.add("%"+ con.getAreaName().trim()+"%");	
		}
		if(StringUtils.isNotEmpty(con.getPertnerName())){
			// One search value is tested against all three partner levels, so the same pattern is
			// added once per placeholder, three times in all.
			sql.append(" and ( REGION_.p1 like ? or REGION_.p2 like ? or REGION_.p3 like ? ) ");
			args.add("%"+ con.getPertnerName().trim()+"%");
			args.add("%"+ con.getPertnerName().trim()+"%");
			args.add("%"+ con.getPertnerName().trim()+"%");
		}
		if(StringUtils.isNotEmpty(con.getPertnerCode())){
			sql.append(" and ( REGION_.p1no like ? or REGION_.p2no like ? or REGION_.p3no like ? ) ");
			args.add("%"+ con.getPertnerCode().trim()+"%");
			args.add("%"+ con.getPertnerCode().trim()+"%");
			args.add("%"+ con.getPertnerCode().trim()+"%");
		}
		if(StringUtils.isNotEmpty(con.getStoreNo())){
			sql.append(" and REGION_.bh_no like ? ");
			args.add("%"+ con.getStoreNo().trim()+"%");
		}
		if(StringUtils.isNotEmpty(con.getStoreName())){
			sql.append(" and REGION_.bh_name like ? ");
			args.add("%"+ con.getStoreName().trim()+"%");
		}
	}
	
	
	/**
	 * Maps each row by position. Starting i at -1 makes i+1 index 0, so obj[i+12] reads index 11,
	 * the total_points column. A null column leaves its field unset. Numeric columns are cast to
	 * BigDecimal and stored as strings, so any other numeric type from the driver fails with a
	 * ClassCastException.
	 */
	private List<MemberPointsTotal> convert(List<Object[]> list){
		List<MemberPointsTotal> mps = new ArrayList<MemberPointsTotal>();
		for(Object[] obj:list){
			MemberPointsTotal mp = new MemberPointsTotal();
			int i = -1;			
			if(obj[i+1] != null){
				mp.setBigareaName((String)obj[i+1]);
			} if(obj[i+2] != null){
				mp.setAreaName((String)obj[i+2]);
			} if(obj[i+3] != null){
				mp.setCity((String)obj[i+3]);
			} if(obj[i+4] != null){
				mp.setPertnerName_1((String)obj[i+4]);
			} if(obj[i+5] != null){
				mp.setPertnerCode_1((String)obj[i+5]);
			} if(obj[i+6] != null){
				mp.setPertnerName_2((String)obj[i+6]);
			} if(obj[i+7] != null){
				mp.setPertnerCode_2((String)obj[i+7]);
			} if(obj[i+8] != null){
				mp.setPertnerName_3((String)obj[i+8]);
			} if(obj[i+9] != null){
				mp.setPertnerCode_3((String)obj[i+9]);
			} if(obj[i+10] != null){
				mp.setStoreNo((String)obj[i+10]);
			} if(obj[i+11] != null){
				mp.setStoreName((String)obj[i+11]);
			} if(obj[i+12] != null){
				mp.setTotalPoints(((BigDecimal)obj[i+12]).toString());
			} if(obj[i+13] != null){
				mp.setTotalMemberNum(((BigDecimal)obj[i+13]).toString());
			} if(obj[i+14] != null){
				mp.setNewOptions(((BigDecimal)obj[i+14]).toString());
			} if(obj[i+15] != null){
				mp.setNewMemberNum(((BigDecimal)obj[i+15]).toString());
			} if(obj[i+16] != null){
				mp.setOldOptions(((BigDecimal)obj[i+16]).toString());
			} if(obj[i+17] != null){
				mp.setOldMemberNum(((BigDecimal)obj[i+17]).toString());
			} if(obj[i+18] != null){
				mp.setExchangeQty(((BigDecimal)obj[i+18]).toString());
			} if(obj[i+19] != null){
				mp.setExchangeNums(((BigDecimal)obj[i+19]).toString());
			} if(obj[i+20] != null){
				mp.setExchangePoints(((BigDecimal)obj[i+20]).toString());
			}
			mps.add(mp);
		}
		return mps;
	}
	
	
	private void queryOldMember(StringBuilder sql, Date startDt, Date endDt, List<Object> args){
		sql.append(" select bh_storeno ,");
		sql.append("sum(bh_gain_points) as old_points,count(distinct bh_memberid) as old_num ");
		sql.append(" from cx_awk_rpt_memberpointdetail ");
		sql.append(" where bh_pointtime BETWEEN ? and ? ");
		
		sql.append(" and bh_first_points_date < ?");
		sql.append(" group by bh_storeid,bh_storeno,bh_stroename ");
		args.add(startDt);
		args.add(endDt);
		args.add(startDt);
		
	}
	
	private void queryNewMember(StringBuilder sql, Date startDt, Date endDt, List<Object> args){
		sql.append(" select bh_storeno ,");
		sql.append(" sum(bh_gain_points) as new_points,count(distinct bh_memberid) as new_num");
		sql.append(" from cx_awk_rpt_memberpointdetail ");
		sql.append(" where bh_pointtime BETWEEN ? and ? ");
		sql.append(" and bh_first_points_date between ? and ? ");
		sql.append(" group by bh_storeid,bh_storeno,bh_stroename ");
		args.add(startDt);
		args.add(endDt);
		args.add(startDt);
		args.add(endDt);
	}
	
	/**
	 * Per store, sums exchanged qty and clerk_points and counts distinct members for exchanges in
	 * the period, binding the start and end dates in that order.
	 */
	private void queryExchangeMember(StringBuilder sql, Date startDt, Date endDt, List<Object> args){
		sql.append("select bh_storeid, ");
		sql.append(" sum(qty) as ex_qty, count(distinct bh_memberid) as ex_num,sum(clerk_points) as ex_points ");
		
		sql.append(" from cx_awk_memberexchangedetail ");
		sql.append(" where bh_exchangetime BETWEEN ? and ? ");
		sql.append(" group by bh_storeid");
		args.add(startDt);
		args.add(endDt);
	}
	
	private void queryTotalMember(StringBuilder sql, Date startDt, Date endDt, List<Object> args){
		sql.append(" select bh_storeno,");
		sql.append(" sum(bh_gain_points) as total_points,count(distinct bh_memberid) as total_num");
		sql.append(" from cx_awk_rpt_memberpointdetail ");
		sql.append(" where ");
		sql.append(" bh_pointtypeName = '产品积分' and ");
		sql.append(" bh_pointtime BETWEEN ? and ? ");
		sql.append(" group by bh_storeid,bh_storeno,bh_stroename ");
		args.add(startDt);
		args.add(endDt);
		
	}


	/**
	 * Runs the same query as queryAll, but unpaged and with total_points wrapped in nvl, so every
	 * returned object has totalPoints set.
	 */
	public List<MemberPointsTotal> getAllMemberPoints(
			MemberPointsCondition  con, Employee em, Contact ep) {
		
		StringBuilder baseSql = new StringBuilder();
		StringBuilder sql = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		String select = " REGION_.BIG_REGION_NAME,REGION_.REGION_NAME, REGION_.city,";
		select += " REGION_.p1 , REGION_.p1no ,REGION_.p2, REGION_.p2no, REGION_.p3,REGION_.p3no,REGION_.bh_no,REGION_.bh_name, ";
		select += " nvl(total_.total_points,0) ,nvl(total_.total_num,0), ";
		select += " nvl(total_.new_points,0) ,nvl(total_.new_num,0),nvl(total_.old_points,0),nvl(total_.old_num,0), ";
		select += " nvl(exchange_.ex_qty,0),nvl(exchange_.ex_num,0),nvl(exchange_.ex_points,0)";
		this.baseDataSource(baseSql, args, con, em.getCurrentPartner().getId(), ep);
		sql.append(" SELECT  ");
		sql.append(select + " FROM");
		sql.append(baseSql);
		List<Object[]> list = baseDao.findBySql(sql.toString(), args.toArray());
		List<MemberPointsTotal> memberPoints = this.convert(list);
		return memberPoints;
	}
	
}
