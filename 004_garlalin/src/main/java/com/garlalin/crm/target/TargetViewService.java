/*
 * Builds SQL that sums twelve monthly target columns from CX_TARGET, joined to a partner or
 * contact view and limited to the regions the requesting employee covers, then turns each result
 * row into a Target. querystr and querystrSeller write the statement and fill a caller-supplied
 * args list in the same order as its ? placeholders. The get* helpers choose the select and
 * group-by columns for one level of grouping, and wrap maps the positional rows into Target
 * objects by column index. targetAllQuery merges several levels into one page, and the Excel
 * methods flatten Targets into export rows. Several entry points overwrite objectType on the
 * condition they are given.
 */
package com.garlalin.crm.target;

import com.garlalin.crm.client.ClientService;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.Target;
import com.garlalin.crm.target.excel.TargetSellerExc;
import com.garlalin.crm.target.excel.TargetViewExc;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TargetViewService {
	/**
	 * Runs native SQL through searchBySql and entity queries through search, both taking rowsize
	 * before pageno.
	 */
	@Autowired
	BaseDao baseDao;
	/**
	 * Supplies the region list that both SQL builders paste into their isolation clause.
	 */
	@Autowired
	private PersonnelService personnelService;
	@Autowired
	private ClientService clientService;
	// 生成目标查询sql
	public String querystr(TargetViewCondition condition, List<Object> args,
			String selects, String groupBy) {
		// The twelve sums come first so that wrap finds months at indexes 0 to 11; the caller's
		// selects then start at index 12 and must keep wrap's order: year, type, product_type,
		// product_sub_type, channel_id, bigarea_id, area_id, object_type, object_id.
		StringBuffer HQL = new StringBuffer();
		HQL.append(" select ");
		HQL.append(" sum(t.m1) m1,sum(t.m2) m2,sum(t.m3) m3,sum(t.m4) m4,sum(t.m5) m5,sum(t.m6) m6,sum(t.m7) m7, ");
		HQL.append(" sum(t.m8) m8,sum(t.m9) m9,sum(t.m10) m10,sum(t.m11) m11,sum(t.m12) m12,");
		HQL.append(selects);
		// Comma join: a target row is kept only when its partner_id and object_id match one row of
		// the account list view.
		HQL.append("  from CX_TARGET t,CX_AWK_PRTNR_ACCOUNTLIST_VIEW c where ");
		HQL.append(" c.orgid = t.partner_id and c.partnerid = t.object_Id ");
		
		// 跟据UserID查询用户负责的地区
		String regions = personnelService.getFRegionsByUserId(condition.getEmployeeId());
		// 数据隔离
		HQL.append(" and ( t.area_id in  (");
		// The region string is pasted in as text, not bound, so nothing is added to args here and
		// its content must already form an IN list.
		HQL.append(regions);
		HQL.append(" )");
		// A row passes if either its area or its big area appears in the same region list.
		HQL.append("or t.bigarea_id in(");
		HQL.append(regions);
		HQL.append(") )");
		// Each optional filter appends exactly one ? and adds exactly one value, in the same
		// order, so args stays aligned with the placeholders; an empty or null value adds neither.
		if (StringUtils.isNotEmpty(condition.getSupplierId())) {
			HQL.append(" and t.partner_id=?");
			args.add(condition.getSupplierId());
		}
		// Year is tested only for null, so any non-null year, including zero, becomes a filter.
		if (condition.getYear() != null) {
			HQL.append(" and t.year=?");
			args.add(condition.getYear());
		}
		if (StringUtils.isNotEmpty(condition.getType())) {
			HQL.append(" and t.type=?");
			args.add(condition.getType());
		}
		if (StringUtils.isNotEmpty(condition.getChannelId())) {
			HQL.append(" and t.channel_id=?");
			args.add(condition.getChannelId());
		}
		if (StringUtils.isNotEmpty(condition.getBigareaId())) {
			HQL.append(" and t.bigarea_id=?");
			args.add(condition.getBigareaId());
		}
		if (StringUtils.isNotEmpty(condition.getAreaId())) {
			HQL.append(" and t.area_id=?");
			args.add(condition.getAreaId());
		}
		if (StringUtils.isNotEmpty(condition.getProductType())) {
			HQL.append(" and t.product_type=?");
			args.add(condition.getProductType());
		}
		if (StringUtils.isNotEmpty(condition.getProductSubType())) {
			HQL.append(" and t.product_sub_type=?");
			args.add(condition.getProductSubType());
		}
		if (StringUtils.isNotEmpty(condition.getObjectType())) {
			HQL.append(" and t.object_type=?");
			args.add(condition.getObjectType());
		}
		if (StringUtils.isNotEmpty(condition.getObjectId())) {
			HQL.append(" and t.object_id=?");
			args.add(condition.getObjectId());
		}
		if(StringUtils.isNotEmpty(condition.getCustomerName())){
			String customerName = condition.getCustomerName();
			try {
				// Encodes the name back to ISO-8859-1 bytes and decodes them as UTF-8, restoring
				// text that was read as Latin-1; if the charset lookup fails, the undecoded name
				// is used.
				customerName = new String(customerName.getBytes("iso8859-1"), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			HQL.append("and c.partnername like ? ");
			// The surrounding % signs make this a contains match: "abc" matches both "abc" and
			// "xabcx".
			args.add("%"+customerName+"%");
		}
		HQL.append(" group by ");
		// groupBy is pasted in as text and must list every non-aggregated column from selects
		// except the constant '' columns.
		HQL.append(groupBy);
		return HQL.toString();
	}
	// 生成目标查询sql
	public String querystrSeller(TargetViewCondition condition, List<Object> args,
			String selects, String groupBy) {
		// Same shape as querystr, but joins the contact list view and has no channel, area or
		// product filters; it pastes the region list in the same way, so args alignment works as
		// it does there.
		StringBuffer HQL = new StringBuffer();
		HQL.append("select ");
		HQL.append(" sum(m1) m1,sum(m2) m2,sum(m3) m3,sum(m4) m4,sum(m5) m5,sum(m6) m6,sum(m7) m7, ");
		HQL.append(" sum(m8) m8,sum(m9) m9,sum(m10) m10,sum(m11) m11,sum(m12) m12,");
		HQL.append(selects);
		HQL.append("  from CX_TARGET t, CX_AWK_PRTNR_CONTACTLIST_VIEW c  where ");
		// Only the object id ties a target to a contact; partner_id is matched only when a
		// supplier filter is given.
		HQL.append(" c.ROW_ID = t.object_Id ");
		// 跟据UserID查询用户负责的地区
		String regions = personnelService.getFRegionsByUserId(condition.getEmployeeId());
		// 数据隔离
		HQL.append(" and ( t.area_id in  (");
		HQL.append(regions);
		HQL.append(" )");
		HQL.append("or t.bigarea_id in(");
		HQL.append(regions);
		HQL.append(") )");
		
		if (StringUtils.isNotEmpty(condition.getSupplierId())) {
			HQL.append(" and t.partner_id=?");
			args.add(condition.getSupplierId());
		}
		if (condition.getYear() != null) {
			HQL.append(" and t.year=?");
			args.add(condition.getYear());
		}
		if (StringUtils.isNotEmpty(condition.getType())) {
			HQL.append(" and t.type=?");
			args.add(condition.getType());
		}
		if (StringUtils.isNotEmpty(condition.getObjectType())) {
			HQL.append(" and t.object_type=?");
			args.add(condition.getObjectType());
		}
		if (StringUtils.isNotEmpty(condition.getObjectId())) {
			HQL.append(" and t.object_id=?");
			args.add(condition.getObjectId());
		}
		if(StringUtils.isNotEmpty(condition.getSellerName())){
			String sellerName = condition.getSellerName();
			try {
				// Same Latin-1 to UTF-8 re-decoding as the customer name, then a contains match on
				// FULLNAME.
				sellerName = new String(sellerName.getBytes("iso8859-1"), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			HQL.append("and c.FULLNAME like ? ");
			args.add("%"+sellerName+"%");
		}
		HQL.append(" group by ");
		HQL.append(groupBy);
		return HQL.toString();
	}
	
	// 查询所有目标
	public Page targetAllQuery(TargetViewCondition condition, int pageno, int rowsize) {
				
		List<Object> targetAll= new ArrayList<Object>();
		// Overwrites the caller's condition, so every level queried below filters on object_type
		// "客户".
		condition.setObjectType("客户");
		List<?> org=null, bigArea=null, customer=null, area=null, channel=null;
		// Precedence is customer name, then area, then big area, then channel, and only that one
		// level is queried. With none set, all five levels run, each paged separately with the
		// same pageno and rowsize, so rowsize 10 can give up to 50 rows.
		if(StringUtils.isNotEmpty(condition.getCustomerName())){
			customer = this.getCustomer(condition, pageno, rowsize).getList();
		}else if(StringUtils.isNotEmpty(condition.getAreaId())){
			area   = this.getArea(condition, pageno, rowsize).getList();
		}else if(StringUtils.isNotEmpty(condition.getBigareaId())){
			bigArea   = this.getBigArea(condition, pageno, rowsize).getList();
		}else if(StringUtils.isNotEmpty(condition.getChannelId())){
			channel   = this.getChannel(condition, pageno, rowsize).getList();
		}else{
			org      = this.getOrg(condition, pageno, rowsize).getList();
			customer = this.getCustomer(condition, pageno, rowsize).getList();
			channel  = this.getChannel(condition, pageno, rowsize).getList();
			bigArea  = this.getBigArea(condition, pageno, rowsize).getList();
			area     = this.getArea(condition, pageno, rowsize).getList();
		}
		// Rows are appended coarse to fine (org, channel, big area, area, customer), whatever
		// order the queries ran in.
		if(org != null)
			this.putObjToList(targetAll,org);
		if(channel != null)
			this.putObjToList(targetAll,channel);
		if(bigArea != null)
			this.putObjToList(targetAll,bigArea);
		if(area != null)
			this.putObjToList(targetAll,area);
		if(customer != null)
			this.putObjToList(targetAll,customer);
		// Only the merged list is set on the fresh Page; no other values from the per-level pages
		// are copied onto it.
		Page page = new Page();
		page.setList(targetAll);
		
		// wrap converts the raw rows and stamps the condition's supplier id on each one.
		return wrap(page, condition.getSupplierId());
	}
	
	/**
	 * Copies each element in order, the same as addAll.
	 */
	private void putObjToList(List<Object> targetAll,List<?> org){		
		for(Object object: org){
			targetAll.add(object);
		}
		
	}
	
	// 根据机构进行分组，查询机构目标
	private Page getOrg(TargetViewCondition condition, int pageno, int rowsize) {
		// Also sets objectType to "客户" on the caller's condition before building the query.
		List<Object> args = new ArrayList<Object>();
		// 按机构汇总
		condition.setObjectType("客户");
		// The empty strings fill the product_type and product_sub_type positions so that wrap()
		// reads year at 12 and type at 13. Product columns are not grouped, so one row is
		// returned per year and type.
		String selects = "t.year, t.type, '' as product_type, '' as product_sub_type";
		String groupBy = "t.year,t.type";
		// A fresh args list per call keeps the placeholders of one query from mixing with
		// another's.
		String hql = querystr(condition, args, selects, groupBy);
		return baseDao.searchBySql(hql.toString(), args.toArray(), rowsize,
				pageno, null);
	}
	// 根据地区进行分组，查询地区目标
	private Page getArea(TargetViewCondition condition, int pageno, int rowsize) {
		List<Object> args = new ArrayList<Object>();
		// 按地区汇总
		String selects = "year,type,'' as product_type,'' as product_sub_type,channel_id,bigarea_id,area_id";
		// Rows have 19 columns, so wrap reads channel at 16, big area at 17 and area at 18; the
		// product columns stay blank because they are not grouped.
		String groupBy = "year,type,channel_id,bigarea_id,area_id";
		String hql = querystr(condition, args, selects, groupBy);
		return baseDao.searchBySql(hql.toString(), args.toArray(), rowsize,
				pageno, null);
	}
	// 根据大地区进行分组，查询大地区目标
	private Page getBigArea(TargetViewCondition condition, int pageno, int rowsize) {
		List<Object> args = new ArrayList<Object>();
		// 按大地区汇总
		String selects = "year,type,'' as product_type,'' as product_sub_type,channel_id,bigarea_id";
		// Rows have 18 columns, indexes 0 to 17, so wrap's length checks leave area and object
		// fields unset.
		String groupBy = "year,type,channel_id,bigarea_id";
		String hql =querystr(condition, args, selects, groupBy);
		return baseDao.searchBySql(hql.toString(), args.toArray(), rowsize,
				pageno, null);
	}

	// 根据渠道进行分组，查询渠道目标
	private Page getChannel(TargetViewCondition condition, int pageno, int rowsize) {
		List<Object> args = new ArrayList<Object>();
		// 按渠道汇总
		String selects = "year,type,'' as product_type,'' as product_sub_type,channel_id";
		// Rows have 17 columns, so only year, type, the two blank product values and channel
		// (index 16) follow the months.
		String groupBy = "year,type,channel_id";
		String hql = querystr(condition, args, selects, groupBy);
		return baseDao.searchBySql(hql.toString(), args.toArray(), rowsize,
				pageno, null);
	}

	// 根据客户进行分组，查询客户目标
	private Page getCustomer(TargetViewCondition condition, int pageno, int rowsize) {
		List<Object> args = new ArrayList<Object>();
		// The full 21-column layout wrap can read; product type and subtype are real grouping keys
		// here, so one customer can yield several rows per year and type.
		String selects = "year,type,product_type,product_sub_type,channel_id,bigarea_id,area_id,object_type,object_id";
		String groupBy = "year,type,product_type,product_sub_type,channel_id,bigarea_id,area_id,object_type,object_id";
		String hql = querystr(condition, args, selects, groupBy);
		return baseDao.searchBySql(hql.toString(), args.toArray(), rowsize,
				pageno, null);
	}

	// 查询组织的目标
	public Page orgQuery(TargetViewCondition condition, int pageno, int rowsize) {
		// getOrg sets objectType itself, so any objectType already on the condition is replaced.
		return wrap(this.getOrg(condition, pageno, rowsize), condition.getSupplierId());
	}

	// 查询渠道的目标
	public Page channelQuery(TargetViewCondition condition, int pageno, int rowsize) {
		// Channel, big area, area and customer queries filter on whatever objectType the condition
		// already carries, because these helpers do not set it.
		return wrap(this.getChannel(condition, pageno, rowsize), condition.getSupplierId());
	}

	// 查询大地区的目标
	public Page bigareaQuery(TargetViewCondition condition, int pageno, int rowsize) {
		return wrap(this.getBigArea(condition, pageno, rowsize), condition.getSupplierId());
	}

	// 查询地区的目标
	public Page areaQuery(TargetViewCondition condition, int pageno, int rowsize) {
		return wrap(this.getArea(condition, pageno, rowsize), condition.getSupplierId());
	}

	
	// 查询个人的目标
	public Page sellerQuery(TargetViewCondition condition, int pageno, int rowsize) {
		List<Object> args = new ArrayList<Object>();
		// Replaces objectType with "人员" on the caller's condition, and later calls that reuse the
		// condition see this value.
		condition.setObjectType("人员");
		// 按个人汇总
		String selects = "year,type,product_type,product_sub_type,channel_id,bigarea_id,area_id,object_type,object_id";
		String groupBy = "year,type,product_type,product_sub_type,channel_id,bigarea_id,area_id,object_type,object_id";
		// Uses the contact-view builder, but with the same 21-column layout as getCustomer, so
		// wrap maps it the same way.
		String hql = querystrSeller(condition, args, selects, groupBy);
		return wrap(baseDao.searchBySql(hql.toString(), args.toArray(),rowsize, pageno, null), condition.getSupplierId());
	}
	
	// 查询客户的目标
	public Page customerQuery(TargetViewCondition condition, int pageno, int rowsize) {
		return wrap(this.getCustomer(condition, pageno, rowsize), condition.getSupplierId());
	}
	
	// 查询结果Page对象的list数据进行Target对象封装
	private Page wrap(Page page, String partnerId) {
		// Works by position: index 0 to 11 are the monthly sums, and 12 onward follow the selects
		// order.
		List<Object> list = page.getList();
		List<Target> targets = new ArrayList<Target>();
		for (Object tmp : list) {
			Object[] obj = (Object[]) tmp;
			Target target = new Target();
			// A null sum, such as a group with no values in that month, leaves the Target field at
			// its default; non-null numeric results are read as BigDecimal.
			if (obj[0] != null)
				target.setM1(((BigDecimal) obj[0]).doubleValue());
			if (obj[1] != null)
				target.setM2(((BigDecimal) obj[1]).doubleValue());
			if (obj[2] != null)
				target.setM3(((BigDecimal) obj[2]).doubleValue());
			if (obj[3] != null)
				target.setM4(((BigDecimal) obj[3]).doubleValue());
			if (obj[4] != null)
				target.setM5(((BigDecimal) obj[4]).doubleValue());
			if (obj[5] != null)
				target.setM6(((BigDecimal) obj[5]).doubleValue());
			if (obj[6] != null)
				target.setM7(((BigDecimal) obj[6]).doubleValue());
			if (obj[7] != null)
				target.setM8(((BigDecimal) obj[7]).doubleValue());
			if (obj[8] != null)
				target.setM9(((BigDecimal) obj[8]).doubleValue());
			if (obj[9] != null)
				target.setM10(((BigDecimal) obj[9]).doubleValue());
			if (obj[10] != null)
				target.setM11(((BigDecimal) obj[10]).doubleValue());
			if (obj[11] != null)
				target.setM12(((BigDecimal) obj[11]).doubleValue());
			// The length checks let one mapping serve narrower selects, so org rows (16 columns)
			// stop after product_sub_type at index 15.
			if (obj.length > 12 && obj[12] != null)
				target.setYear(((BigDecimal) obj[12]).longValue());
			if (obj.length > 13 && obj[13] != null)
				target.setType((String) obj[13]);
			if (obj.length > 14 && obj[14] != null)
				target.setProductType((String) obj[14]);
			if (obj.length > 15 && obj[15] != null)
				target.setProductSubType((String) obj[15]);
			if (obj.length > 16 && obj[16] != null)
				target.setChannelId((String) obj[16]);
			if (obj.length > 17 && obj[17] != null)
				target.setBigareaId((String) obj[17]);
			if (obj.length > 18 && obj[18] != null)
				target.setAreaId((String) obj[18]);
			if (obj.length > 19 && obj[19] != null)
				target.setObjectType((String) obj[19]);
			if (obj.length > 20 && obj[20] != null)
				target.setObjectId((String) obj[20]);
			// The partner id comes from the condition, not the row, so every Target gets the same
			// value, which is null when no supplier was filtered.
			target.setPartnerId(partnerId);
			
			targets.add(target);
		}
		// Replaces the raw rows on the same Page object, so the DAO's other page values are kept.
		page.setList(targets);
		return page;
	}
	// 导出excel 汇总信息
	public List<TargetViewExc> getTargetAllExcelData(TargetViewCondition con, int pageNo, int rowsize){
		// Goes through targetAllQuery, so the same precedence and mutation of objectType apply to
		// the export.
		Page page = targetAllQuery(con, pageNo, rowsize);
		List<TargetViewExc> targetView = new ArrayList<TargetViewExc>();
		
		List<?> list = page.getList();
		
		for(Object obj : list){
			// The list holds only wrapped Target objects, and this check skips anything else.
			if(obj instanceof Target){
				Target t=(Target) obj;
				TargetViewExc excel = new TargetViewExc();
				excel.setTypeName(t.getTypeName());
				excel.setYear(t.getYear().toString());
				excel.setUnitName(t.getUnitName());
				excel.setChannelName(t.getChannelName());
				excel.setBigareaName(t.getBigAreaName());
				excel.setAreaName(t.getAreaName());
				excel.setCustomerName(t.getCustomerName());
				// The total comes from getY and each month is written as its string form.
				excel.setTotal(t.getY().toString());
				excel.setM1(t.getM1().toString());
				excel.setM2(t.getM2().toString());
				excel.setM3(t.getM3().toString());
				excel.setM4(t.getM4().toString());
				excel.setM5(t.getM5().toString());
				excel.setM6(t.getM6().toString());
				excel.setM7(t.getM7().toString());
				excel.setM8(t.getM8().toString());
				excel.setM9(t.getM9().toString());
				excel.setM10(t.getM10().toString());
				excel.setM11(t.getM11().toString());
				excel.setM12(t.getM12().toString());
				
				targetView.add(excel);
			}
		}
		return targetView;
	}
	// 导出excel 人员信息
	public List<TargetSellerExc> getSellerTargetExcelData(TargetViewCondition con, int pageNo, int rowsize){
		// sellerQuery sets objectType to "人员" on the caller's condition before running.
		Page page = sellerQuery(con, pageNo, rowsize);
		List<TargetSellerExc> sellerTarget = new ArrayList<TargetSellerExc>();
		List<?> list = page.getList();
		for (Object object : list) {
			if(object instanceof Target){
				Target t = (Target)object;
				TargetSellerExc excel = new TargetSellerExc();
				excel.setTypeName(t.getTypeName());
				excel.setUnitName(t.getUnitName());
				// Only type, unit and seller name plus the numbers are exported for people, unlike
				// the summary export.
				excel.setSellerName(t.getEmployeeName());
				excel.setTotal(t.getY().toString());
				excel.setM1(t.getM1().toString());
				excel.setM2(t.getM2().toString());
				excel.setM3(t.getM3().toString());
				excel.setM4(t.getM4().toString());
				excel.setM5(t.getM5().toString());
				excel.setM6(t.getM6().toString());
				excel.setM7(t.getM7().toString());
				excel.setM8(t.getM8().toString());
				excel.setM9(t.getM9().toString());
				excel.setM10(t.getM10().toString());
				excel.setM11(t.getM11().toString());
				excel.setM12(t.getM12().toString());
				sellerTarget.add(excel);
			}
		}
		return sellerTarget;
	}
	//查询销售的客户目标
	public Page findCustomerTargetBySeller(TargetViewCondition con, int pageno, int rowsize) {
		// Forcing objectType makes the objectType filter below always apply.
		con.setObjectType("客户");
		StringBuilder hql = new StringBuilder();
		List<Object> params = new ArrayList<Object>();
		// An entity query rather than native SQL: rows come back as Target entities, so wrap is
		// not applied and partnerId is not stamped.
		hql.append("select t from Target t,TargetSplit tp where ");
		// Links each target to split rows whose userId equals its objectId; several matching
		// splits can return the same target more than once.
		hql.append(" t.objectId = tp.userId ");

		if (StringUtils.isNotEmpty(con.getObjectType())) {
			hql.append(" and t.objectType = ? ");
			params.add(con.getObjectType());
		}

		if (con.getYear() != null) {
			hql.append(" and t.year = ? ");
			params.add(con.getYear());
		}
		
		if(StringUtils.isNotEmpty(con.getType())) {
			hql.append(" and t.type = ? ");
			params.add(con.getType());
		}

		// When given, objectId fixes both the target and, through the join, the userId of the
		// split rows.
		if (StringUtils.isNotEmpty(con.getObjectId())) {
			hql.append(" and t.objectId = ? ");
			params.add(con.getObjectId());
		}
		return baseDao.search(hql.toString(),
				params.toArray(), rowsize, pageno);
	}
}
