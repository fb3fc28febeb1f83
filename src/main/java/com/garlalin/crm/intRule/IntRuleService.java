/*
 * Manages two kinds of rule records for the current employee's organization. The first is IntRule
 * rows, which are listed by region and checked for overlap. The second is RtnRule rows, keyed by
 * organization, partner, product and batch, with start and end dates. Some RtnRule rows are
 * list-level validity rows: orgId is the literal "list", productId holds the organization id, and
 * partnerId is a customer or null for all customers. getRtnList, getRtnListExcel, deleteRtnRule
 * and saveRtnListInfo read or write these rows. Excel import runs in two steps: a
 * validateExcelsheet method returns row errors or null, and then the matching saveExcelData method
 * upserts the rows. Stored end dates are pushed to 23:59:59 of their day.
 */
package com.garlalin.crm.intRule;

import com.garlalin.crm.allot.QyAllotRowCondition;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.common.NewBaseDao;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.IntRule;
import com.garlalin.crm.entity.QyAllot;
import com.garlalin.crm.entity.QyAllotRow;
import com.garlalin.crm.entity.RtnRule;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Partner;
import com.garlalin.crm.view.Product;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;
import com.garlalin.util.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Registered as a Spring bean under the name "intruleService". All collaborators are
 * field-injected.
 */
@Service("intruleService")
public class IntRuleService {

	/**
	 * Used for HQL entity lookups, paging searches, native row_id lookups and every save, update
	 * and delete.
	 */
	@Autowired
	BaseDao baseDao;

	/**
	 * Used only by the paged getRtnList, which reads raw SQL rows as column-name maps.
	 */
	@Autowired
	private NewBaseDao newBaseDao;

	/**
	 * Supplies the region key list that getList and getRepetition splice into their region filter.
	 */
	@Autowired
	PersonnelService personnelService;

	/**
	 * 根据ID获取规则对象
	 * @param id
	 * @return
	 */
	public IntRule get(String id){
		return this.baseDao.get(IntRule.class, id);
	}

	public void save(IntRule obj){
		this.baseDao.save(obj);
	}

	/**
	 * 查询集合
	 * 根据领域或者地理区域配置查询
	 * @param orgid
	 * @param pageno
	 * @param condition
	 * @return
	 */
	public  Page getList(String orgid, int pageno,IntRuleCondition condition)
	{
		// 获取当前登录账号所在的领域维护表主键id的集合。
		String regions = personnelService.getFRegionsByUserId(condition.getEm().getId());
		/**
		 * 添加领域查询。
		 */
		StringBuffer hql = new StringBuffer();
		// The regions string is concatenated into both in (...) lists rather than bound as a
		// parameter. Its format, a ready-made comma-separated list, is therefore the caller's
		// contract. Joining Customer keeps only rules whose applicant and supplier match a
		// customer in one of those areas or big areas.
		hql.append(" from IntRule o,Customer a where ( a.areaCode in (").append(regions).append(") or a.bigAreaCode in (");
		hql.append(regions).append(") ) and o.applyerId=a.applyerId and o.supplierId=a.supplierId and o.supplierId = ?");
		List<Object> args=new ArrayList<Object>();
		// Positional parameters are added in the same order their clauses are appended. Each
		// optional filter below must push its value right after appending its "?".
		args.add(orgid);


		if (StringUtils.isNotEmpty(condition.getLocusOfControl())) {
			hql.append(" and o.locusOfControl like ? ");
			// Wrapped in % on both sides, so any rule whose locus contains the text matches.
			args.add("%"+condition.getLocusOfControl()+"%");

		}

		if (StringUtils.isNotEmpty(condition.getApplyerId())) {
			hql.append(" and o.applyerId = ? ");
			args.add( condition.getApplyerId());
		}
		if (StringUtils.isNotEmpty(condition.getControlContent())) {
			hql.append(" and o.controlContent = ? ");
			args.add( condition.getControlContent());
		}
		if (StringUtils.isNotEmpty(condition.getProductid())) {
			hql.append(" and o.productId = ? ");
			args.add( condition.getProductid());
		}

		hql.append(" order by o.createDt desc ");

		// A null rowsize falls back to Constant.DEFAULT_ROWS. pageno is passed straight through.
		Page page = this.baseDao.search(hql.toString(), args
				.toArray(), condition.getRowsize() ==null?Constant.DEFAULT_ROWS:condition.getRowsize(), pageno);

		/**
		 * 将a和o表的分页数据去除掉只保留o表的数据
		 */
		List<Object[]> list = page.getList();
		List<IntRule> intRules = new ArrayList<IntRule>();
		// The query has no select clause, so each row is an Object[] pairing IntRule and Customer.
		// Index 0 is the rule, and the Customer half is dropped before returning.
		for (Object[] obj : list) {
			intRules.add((IntRule)obj[0]);
		}
		page.setList(intRules);

		return page;
	}

	public void update(IntRule obj){
		this.baseDao.update(obj);
	}

	public void delete(String id){

		// This is a soft delete: the row stays, and its end date becomes now. getRepetition then
		// stops treating it as in force, because it requires endDate > now or a null endDate.
		IntRule intRule = this.baseDao.get(IntRule.class, id);

		intRule.setEndDate(DateUtils.now());

		this.baseDao.update(intRule);
	}

	/**
	 * 批量新增或者更新
	 * @param intRules
	 * @param delIds
	 * @param me
	 */
	public void update(List<IntRule> intRules, String delIds,Employee me) {
		// Hard-deletes the listed ids first, then saves or updates each submitted rule. Any
		// failure, checked or not, is rethrown wrapped in a RuntimeException.
		try {
			// A null delIds means nothing is deleted. Empty segments, as in "a,,b", are skipped
			// below.
			String[] ids = delIds == null ? new String[0] : delIds.split(",");

			for (String id : ids) {
				if(StringUtils.isEmpty(id))
				{
					continue;
				}
				Object[] args = {id};
				this.baseDao.executeHQL("delete IntRule where id= ?",args);
			}

			for (IntRule intRule : intRules) {
				intRule.fillInitData(me);
				// The supplier is always overwritten with the current partner's id, whatever the
				// submitted rule carried.
				intRule.setSupplierId(me.getCurrentPartner().getId());
				// A blank id marks a new rule to insert. Any other id is treated as an existing
				// row to update.
				if (StringUtils.isEmpty(intRule.getId())) {
					this.baseDao.save(intRule);
				} else {
					this.baseDao.update(intRule);
				}
			}

		} catch (Exception e) {
			throw new RuntimeException(e);
		}

	}

	/**
	 * 查询与新增控销重复且仍有效的规则
	 * @param employee
	 * @param intRule
	 */
	public List<IntRule> getRepetition(Employee employee,IntRule intRule)
	{
		// 获取当前登录账号所在的领域主键id的集合。
		String regions = personnelService.getFRegionsByUserId(employee.getId());
		/**
		 * 添加领域查询。
		 */
		StringBuffer hql = new StringBuffer();
		// The explicit "select o" makes the result a list of IntRule entities, unlike getList's
		// two-entity rows.
		hql.append("select o from IntRule o,Customer a where ( a.areaCode in (").append(regions).append(") or a.bigAreaCode in (");
		hql.append(regions).append(") ) and o.applyerId=a.applyerId and o.supplierId=a.supplierId and o.supplierId = ?");
		List<Object> args=new ArrayList<Object>();
		// The supplier is matched against the current partner's organization id.
		args.add(employee.getCurrentPartner().getOrganizationid());

		hql.append(" and o.locusOfControl = ? ");
		args.add(intRule.getLocusOfControl());

		hql.append(" and o.controlContent = ? ");
		args.add(intRule.getControlContent());
		// The product clause treats rules with no product as covering every product. Example: for
		// product P, rules with productId P, '' or null all count as repeats. If the new rule has
		// no product, only the no-product rules match.
		hql.append(" and ( ");
		if(StringUtils.isNotEmpty(intRule.getProductId())){
			hql.append(" o.productId = ?  or ");
			args.add(intRule.getProductId());
		}
		hql.append(" o.productId = '' or o.productId is null) ");

		// Only rules still in force count: the end date is after the moment of the call, or there
		// is no end date. The Date parameter is added last to match this final "?".
		hql.append(" and (o.endDate > ? or  o.endDate is null) ");

		args.add(new Date());

		return baseDao.findEntity(hql.toString(), args.toArray(), IntRule.class);
	}

	/**
	 * 按客户分页获取规则列表
	 * @param pageno
	 * @param e
	 * @param applyerId
	 * @param pageSize
	 * @return
	 */
	public Page getRtnList(int pageno,Employee e,String applyerId,String productid,int pageSize) {
		// Native SQL on CX_INT_RTN_RULE collects distinct partner ids for the organization,
		// optionally narrowed to one product. A null partner id comes back as its own row.
		StringBuffer HQL = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		args.add(e.getCurrentPartner().getOrganizationid());
		HQL.append("select distinct partnerId as partnerId from CX_INT_RTN_RULE where orgId=? ");
		if(Beans.isNotEmpty(productid)) {
			HQL.append(" and productId=? ");
			args.add(productid);

		}
		// The whole distinct list is loaded and then paged in memory with a fixed width of 10.
		List<Map<String, Object>> list = newBaseDao.findBySql(HQL.toString(), args);
		// pageno is 1-based and must be at least 1. Example: 25 partners and pageno 3 give
		// startSize 20 and endSize 30, clamped to 25, so indexes 20 to 24 are used. pageno 4 gives
		// start 30 and end 25, so the page is empty.
		int startSize =(pageno-1)*10;
		int endSize =startSize+10;
		if(endSize>list.size()) {
			endSize = list.size();
		}
		// Ceiling division by 10. Example: 25 rows give (25+9)/10 = 3 pages, and 0 rows give 0
		// pages.
		int maxPage =(list.size() +10-1)/10;
		ArrayList<RtnRule> ls = new ArrayList<RtnRule>();
		for(int i=startSize;i<endSize;i++) {
			RtnRule rule = new RtnRule();
			// Reads the upper-case column label "PARTNERID" from the map. A null partner becomes
			// "", which getRtnRuleList resolves to the all-customers validity row.
			String pid =list.get(i).get("PARTNERID") ==null ? "":list.get(i).get("PARTNERID").toString()+"";
			rule.setPartnerId(pid);
			// Runs one extra query per listed partner to fetch its list-level validity window.
			RtnRule rtnRule = getRtnRuleList(pid,e);
			if(Beans.isNotEmpty(rtnRule)) {
				rule.setStartDate(rtnRule.getStartDate());
				rule.setEndDate(rtnRule.getEndDate());

			} else {
				// With no validity row, the start date shows as now and the end date stays unset.
				rule.setStartDate(DateUtils.now());

			}
			ls.add(rule);

		}
		Page page2 =new Page();
		page2.setMaxPage(maxPage);
		page2.setPageSize(Constant.DEFAULT_ROWS);
		page2.setCurrentPage(pageno);
		page2.setList(ls);

		return page2;
	}

	/**
	 * 获取分类分页,导出使用
	 * @param pageno
	 * @param e
	 * @param applyerId
	 * @param productid
	 * @return
	 */
	public Page getRtnListExcel(int pageno,Employee e,String applyerId,String productid) {
		StringBuffer HQL = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		args.add(e.getCurrentPartner().getOrganizationid());
		// Reads real RtnRule rows for the organization, optionally filtered by partner and
		// product, newest update first. The page size of 50000 lets an export take everything in
		// one page.
		HQL.append(" from RtnRule where orgId=? ");
		if(Beans.isNotEmpty(applyerId)) {
			HQL.append(" and partnerId=? ");
			args.add(applyerId);
		}
		if(Beans.isNotEmpty(productid)) {
			HQL.append(" and productId=? ");
			args.add(productid);
		}
		HQL.append(" order by updateDt desc");

		//根据参数获取分页 50000个
		Page page =this.baseDao.search(HQL.toString(), args.toArray(), 50000, pageno);

		// 查询列表级(orgId='list')的有效期设置,key是对应客户id或者是"all"
		HashMap<String, RtnRule> del = new HashMap<String, RtnRule>();
		// Loads list-level validity rows, whose productId column holds the organization id rather
		// than a product.
		String sql="from RtnRule where orgId='list' and productId=?";
		List<RtnRule> ls = baseDao.findEntity(sql, new String[] {e.getCurrentPartner().getOrganizationid()}, RtnRule.class);
		// Keys each validity row by its partner id, or "all" when it has none. If two rows share a
		// key, the later one wins.
		for(int i=0;i<ls.size();i++) {
			RtnRule rtnRule = ls.get(i);
			if(Beans.isNotEmpty(rtnRule.getPartnerId())) {
				del.put(rtnRule.getPartnerId(), rtnRule);
			} else {
				del.put("all", rtnRule);
			}
		}

		// Fills empty end dates from the validity row of the same partner, or from "all" for rows
		// without a partner. Example: a row for partner P1 with no end date takes P1's validity
		// end. If P1 has no validity row, the end stays empty; a partner row does not fall back to
		// "all".
		List<RtnRule> list=page.getList();
		for(RtnRule rtnRule:list) {
			String pid ="";
			if(Beans.isNotEmpty(rtnRule.getPartnerId())) {
				pid = rtnRule.getPartnerId();
			} else {
				pid = "all";
			}
			if(Beans.isEmpty(rtnRule.getEndDate()) && del.get(pid) !=null) {
				RtnRule r = del.get(pid);
				rtnRule.setEndDate(r.getEndDate());
			}

		}
		return page;
	}

	/**
	 * Returns the first list-level validity row for the given partner, or the all-customers row
	 * with null partnerId when pid is blank. Returns null if there is none.
	 */
	private RtnRule getRtnRuleList(String pid,Employee me) {
		if(Beans.isNotEmpty(pid)) {
			String hql = "from RtnRule where orgId='list' and productId=? and partnerId=?";
			List<RtnRule> list = baseDao.findEntity(hql, new String[] {me.getCurrentPartner().getOrganizationid(),pid}, RtnRule.class);
			if(list.size()>0) {
				return list.get(0);

			}
		} else {
			String hql = "from RtnRule where orgId='list' and productId=? and partnerId is null";
			List<RtnRule> list = baseDao.findEntity(hql, new String[] {me.getCurrentPartner().getOrganizationid()}, RtnRule.class);
			if(list.size()>0) {
				return list.get(0);

			}
		}
		return null;
	}

	/**
	 * @param rtnRule
	 */
	public void saveRtnList(RtnRule rtnRule,Employee e) {

		// Product, batch and start date are required; a missing one raises AppException "0010".
		if(!(Beans.isEmpty(rtnRule.getProductId()) || Beans.isEmpty(rtnRule.getBatch()) || Beans.isEmpty(rtnRule.getStartDate()))) {
			//判断结束时间是否小于开始时间
			if(Beans.isNotEmpty(rtnRule.getEndDate()) ) {
				// The end date is moved to 23:59:59 of its day before the comparison, so a start
				// and end on the same day pass. The check uses strict before(), so a start at
				// exactly 23:59:59 on the end day fails.
				boolean flag = rtnRule.getStartDate().before(DateUtils.formDateToDate(rtnRule.getEndDate(), "yyyy-MM-dd HH:mm:ss","23:59:59"));
				if(flag!= true) {
					throw new AppException("0010","结束时间不能小于开始时间");
				}
			}

			if(Beans.isEmpty(rtnRule.getId())){
				// New ids are random UUIDs with hyphens removed, which gives 32 hex characters.
				rtnRule.setId(UUID.randomUUID().toString().replace("-", ""));
				if(Beans.isNotEmpty(rtnRule.getEndDate())) {
					rtnRule.setEndDate(DateUtils.formDateToDate(rtnRule.getEndDate(), "yyyy-MM-dd HH:mm:ss","23:59:59"));

				}
				// orgId comes from the current partner's organization, and this is what later
				// scopes the lookups in this class.
				rtnRule.setOrgId(e.getCurrentPartner().getOrganizationid());
				rtnRule.setCreateDt(new Date());
				rtnRule.setCreateId(e.getId());
				rtnRule.setUpdateDt(new Date());
				rtnRule.setUpdateId(e.getId());
				baseDao.save(rtnRule);

			}else {
				String hql = "from RtnRule where orgId=? and id=? ";
				// The lookup is scoped to the caller's organization, so an id from another
				// organization is not found and raises AppException.
				List<RtnRule> list = baseDao.findEntity(hql,new String[] {e.getCurrentPartner().getOrganizationid(),rtnRule.getId()}, RtnRule.class);
				if(list.size()>0) {
					RtnRule rtnRules = list.get(0);
					// Editing copies only batch, start, end and remark; partner and product keep
					// their stored values.
					rtnRules.setBatch(rtnRule.getBatch());
					rtnRules.setStartDate(rtnRule.getStartDate());
					if(Beans.isNotEmpty(rtnRule.getEndDate())) {
						rtnRules.setEndDate(DateUtils.formDateToDate(rtnRule.getEndDate(), "yyyy-MM-dd HH:mm:ss","23:59:59"));
					}else {
						// An empty submitted end date clears the stored one, which makes the rule
						// open-ended.
						rtnRules.setEndDate(null);
					}
					rtnRules.setRemark(rtnRule.getRemark());
					rtnRules.setUpdateDt(new Date());
					baseDao.saveOrUpdate(rtnRules);
				}else {
					throw new AppException("0010","ID未查到数据，无法编辑保存");
				}
			}
		}else {
			throw new AppException("0010","必填项不能为空");

		}
	}

	/**
	 * @param e
	 * @param id
	 * @return
	 */
	public HashMap<String, Object> getRtnList(Employee e, String id) {
		// Builds a form model from the first matching rule. If none exists, an empty map is
		// returned.
		HashMap<String, Object> map = new HashMap<>();
		//查找客户ID为空，为统一设置信息
		if(Beans.isEmpty(id)) {
			// With no customer id, this picks the organization's first rule that has no partner.
			String hql = "from RtnRule where orgId=? and partnerId is null ";
			List<RtnRule> list = baseDao.findEntity(hql,new String[] {e.getCurrentPartner().getOrganizationid()}, RtnRule.class);
			if(list.size()>0) {
				RtnRule rtnRule =list.get(0);
				map.put("id", rtnRule.getId());
				map.put("applyer", rtnRule.getPartnername());
				map.put("product", rtnRule.getProductname());
				map.put("batch", rtnRule.getBatch());
				// The dates shown come from the list-level validity row, not from the rule itself.
				// If there is no such row, the start date defaults to now and no end date is set.
				RtnRule r = getRtnRuleList("",e);
				if(Beans.isNotEmpty(r)) {
					map.put("startDate", r.getStartDate());
					map.put("endDate", r.getEndDate());
				} else {
					map.put("startDate", DateUtils.now());
				}
				map.put("remark", rtnRule.getRemark());
				return map;
			}
		}else {
			//客户ID不为空查找该客户的设置信息
			String hql = "from RtnRule where orgId=? and partnerId=? ";
			List<RtnRule> list = baseDao.findEntity(hql,new String[] {e.getCurrentPartner().getOrganizationid(),id}, RtnRule.class);
			if(list.size()>0) {
				RtnRule rtnRule =list.get(0);
				map.put("id", rtnRule.getId());
				map.put("applyer", rtnRule.getPartnername());
				map.put("product", rtnRule.getProductname());
				map.put("batch", rtnRule.getBatch());
				RtnRule r = getRtnRuleList(id,e);
				if(Beans.isNotEmpty(r)) {
					map.put("startDate", r.getStartDate());
					map.put("endDate", r.getEndDate());
				}else {
					map.put("startDate", DateUtils.now());
				}
				map.put("remark", rtnRule.getRemark());
				// partnerId is put into the map only in this branch; the no-customer branch omits
				// it.
				map.put("partnerId", rtnRule.getPartnerId());
				return map;
			}
		}
		return map;
	}

	/**
	 * @param data
	 * @param orgid
	 * @return
	 */
	public Map<String, String> validateExcelsheet(List<Map> data, String orgid) {
		// map holds keys already seen in this sheet for duplicate detection. errorMsg is keyed by
		// "行 " plus the row number.
		HashMap<String, String> map = new HashMap<String, String>();
		Map<String, String> errorMsg = new HashMap<String, String>();
		if (Beans.isNotEmpty(data)) {
			// Numbering starts at 2, so the first list entry is reported as row 2. i must be
			// incremented on every path, including each continue.
			int i = 2;
			for (Map m : data) {
				// Each of these early checks records one message and skips the rest of that row.
				// The later date checks do not skip, so a later message for the same row replaces
				// an earlier one.
				if(Beans.isEmpty(m.get("product")) || Beans.isEmpty(m.get("batch")) ||Beans.isEmpty(m.get("startDate"))) {
					errorMsg.put("行 " + String.valueOf(i), "产品编码,批次号,开始时间都不能为空");
					i++;
					continue;
				}
				// The customer code is optional here. When it is present, it must resolve through
				// Cache.
				if(Beans.isNotEmpty(m.get("applyer"))) {
					String applyer = m.get("applyer").toString();
					Partner partnerByNo = Cache.getPartnerByNo(applyer);
					if(Beans.isEmpty(partnerByNo)) {
						errorMsg.put("行 " + String.valueOf(i), "客户助记码不存在,本次所有数据将不会导入。");
						i++;
						continue;
					}
				}
				String product = m.get("product").toString();
				Product productByNo = Cache.getProductByNo(product);
				if(Beans.isEmpty(productByNo)) {
					errorMsg.put("行 " + String.valueOf(i), "产品编码不存在,本次所有数据将不会导入。");
					i++;
					continue;
				}
				// The duplicate key is applyer#product#batch. A missing applyer concatenates as
				// "null", so two rows without a customer but with the same product and batch still
				// clash.
				String batch = m.get("applyer")+"#"+m.get("product").toString()+"#"+m.get("batch").toString();
				if(map.get(batch) !=null) {
					errorMsg.put("行 " + String.valueOf(i), "导入的数据（客户助记码,产品编码,批次号）存在重复,本次所有数据将不会导入。");
					i++;
					continue;
				}
				map.put(batch, "val");
				Date startDate =null;
				try {
					// Tries yyyy-MM-dd first and falls back to yyyy/MM/dd when that returns null.
					// A failure of the second parse lands in the catch.
					startDate=DateUtils.formDate(m.get("startDate").toString(), "yyyy-MM-dd");
					if(startDate==null) {
						startDate=new SimpleDateFormat("yyyy/MM/dd").parse(m.get("startDate").toString());
					}
				}catch (Exception e) {
					errorMsg.put("行 " + String.valueOf(i), " 开始时间格式有错误,本次所有数据将不会导入。");
				}
				Date endDate =null;
				// A null or empty end date skips end-date parsing entirely.
				if (StringUtils.isNotEmpty(m.get("endDate") == null ? "" : m.get("endDate").toString())) {
					try {
						endDate=DateUtils.formDate(m.get("endDate").toString(), "yyyy-MM-dd");
						if(endDate==null) {
							endDate=new SimpleDateFormat("yyyy/MM/dd").parse(m.get("endDate").toString());
						}

					}catch (Exception e) {
						errorMsg.put("行 " + String.valueOf(i), " 结束时间格式有错误,本次所有数据将不会导入。");
					}
				}
				// The end is compared with the start only when both parsed. Equal times are
				// allowed.
				if(Beans.isNotEmpty(m.get("endDate")) && endDate != null && startDate != null && endDate.getTime()<startDate.getTime()) {
					errorMsg.put("行 " + String.valueOf(i), " 结束时间不能小于开始时间,本次所有数据将不会导入。");
				}
				i++;
			}
		}
		// Returns null when there are no errors, so callers test for null before calling
		// saveExcelData.
		return Beans.isEmpty(errorMsg) ? null : errorMsg;
	}

	public String saveExcelData(List<Map> sheet1,Employee me) {

		for (Map<String,String> map1 : sheet1) {
			// Rows are expected to have passed validateExcelsheet. A parse failure here is only
			// printed, which leaves the date null.
			Date startDate=DateUtils.formDate(map1.get("startDate").toString(), "yyyy-MM-dd");
			if(startDate==null) {
				try {
					startDate=new SimpleDateFormat("yyyy/MM/dd").parse(map1.get("startDate").toString());
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			Date endDate =null;
			if (StringUtils.isNotEmpty(map1.get("endDate") == null ? "" : map1.get("endDate").toString())) {
				endDate=DateUtils.formDate(map1.get("endDate").toString(), "yyyy-MM-dd");
				if(endDate==null) {
					try {
						endDate=new SimpleDateFormat("yyyy/MM/dd").parse(map1.get("endDate").toString());
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
			//查出ID
			Product productByNo = Cache.getProductByNo(map1.get("product").toString());
			Partner partnerByNo =null;
			List list_find = null;
			if(Beans.isNotEmpty(map1.get("applyer"))){
				// The existing row is found by native SQL on partner, product, organization and
				// batch. The no-customer branch matches rows whose partnerId is null.
				partnerByNo = Cache.getPartnerByNo(map1.get("applyer").toString());
				//sql查询获取rowid
				list_find = baseDao.findBySql("select row_id FROM CX_INT_RTN_RULE where partnerId=? and productId=? and orgId=? and batch=? ", new Object[] {partnerByNo.getId(),productByNo.getId(),me.getCurrentPartner().getOrganizationid(),map1.get("batch")==null?"":map1.get("batch").toString()});
			}else{
				list_find = baseDao.findBySql("select row_id FROM CX_INT_RTN_RULE where partnerId is null and productId=? and orgId=? and batch=? ", new Object[] {productByNo.getId(),me.getCurrentPartner().getOrganizationid(),map1.get("batch")==null?"":map1.get("batch").toString()});
			}
			// If a match exists, the first row_id is reloaded as an entity and updated. Otherwise
			// a new row is created.
			if(list_find.size()>0) {
				//更新
				String hql="from RtnRule where id=? ";
				List<RtnRule> list = baseDao.findEntity(hql, new String[] {list_find.get(0).toString()}, RtnRule.class);
				if(list.size()>0) {
					RtnRule rtnRules=list.get(0);
					rtnRules.setBatch(map1.get("batch") == null ? "" : map1.get("batch").toString());
					rtnRules.setRemark(map1.get("remark") == null ? "" : map1.get("remark").toString());
					rtnRules.setStartDate(startDate);
					if(endDate!=null) {
						// The end time is set to 23:59:59 of the imported day. With no end date,
						// the existing end is cleared.
						rtnRules.setEndDate(DateUtils.formDateToDate(endDate, "yyyy-MM-dd HH:mm:ss","23:59:59") );
					}else {
						rtnRules.setEndDate(null);
					}
					rtnRules.setUpdateDt(new Date());
					baseDao.saveOrUpdate(rtnRules);
				}
			}else{
				//保存
				RtnRule rtnRule = new RtnRule();
				// Rows without a customer are stored with a null partnerId, which the lookup above
				// matches on later imports.
				rtnRule.setPartnerId(partnerByNo==null?null:partnerByNo.getId());
				rtnRule.setProductId(productByNo.getId());
				rtnRule.setBatch(map1.get("batch") ==null?"":map1.get("batch").toString());
				rtnRule.setRemark(map1.get("remark") ==null?"":map1.get("remark").toString());
				rtnRule.setStartDate(startDate);
				rtnRule.setId(UUID.randomUUID().toString().replace("-", ""));
				if(endDate!=null) {
					rtnRule.setEndDate(DateUtils.formDateToDate(endDate, "yyyy-MM-dd HH:mm:ss","23:59:59") );
				}
				rtnRule.setOrgId(me.getCurrentPartner().getOrganizationid());
				rtnRule.setCreateDt(new Date());
				rtnRule.setCreateId(me.getId());
				rtnRule.setUpdateDt(new Date());
				rtnRule.setUpdateId(me.getId());
				baseDao.save(rtnRule);
			}
		}
		// Always returns null.
		return null;
	}

	/**
	 * @param id
	 * @param me
	 */
	public void deleteRtnRule(String id, Employee me) {
		// Nothing is deleted. The partner's list-level validity window, or the all-customers
		// window when id is blank, is closed at now.
		RtnRule rule =null;
		if(Beans.isNotEmpty(id)) {
			String hql = "from RtnRule where orgId='list' and productId=? and partnerId=?";
			List<RtnRule> list = baseDao.findEntity(hql, new String[] {me.getCurrentPartner().getOrganizationid(),id}, RtnRule.class);
			if(list.size()>0) {
				rule=list.get(0);
				rule.setEndDate(DateUtils.now());
				baseDao.update(rule);
			} else {
				// With no window yet, one is created with start and end both now, so the partner
				// reads as already ended.
				rule = new RtnRule();
				rule.setId(UUID.randomUUID().toString().replace("-", ""));
				// List-level encoding: orgId is the literal "list" and productId carries the
				// organization id.
				rule.setOrgId("list");
				rule.setProductId(me.getCurrentPartner().getOrganizationid());
				rule.setPartnerId(id);
				rule.setStartDate(DateUtils.now());
				rule.setEndDate(DateUtils.now());
				baseDao.save(rule);
			}
		} else {
			String hql = "from RtnRule where orgId='list' and productId=? and partnerId is null";
			List<RtnRule> list = baseDao.findEntity(hql, new String[] {me.getCurrentPartner().getOrganizationid()}, RtnRule.class);
			if(list.size()>0) {
				rule=list.get(0);
				rule.setEndDate(DateUtils.now());
				baseDao.update(rule);
			} else {
				rule = new RtnRule();
				rule.setId(UUID.randomUUID().toString().replace("-", ""));
				rule.setOrgId("list");
				rule.setProductId(me.getCurrentPartner().getOrganizationid());
				rule.setStartDate(DateUtils.now());
				rule.setEndDate(DateUtils.now());
				baseDao.save(rule);
			}
		}
	}

	/**
	 * A variant of validateExcelsheet for the sheet that saveExcelData1 turns into IntRule rows.
	 * Here the customer code and the 是/否 "isall" flag are required, and there is no batch.
	 */
	public Map<String, String> validateExcelsheet1(List<Map> data, String orgid) {
		HashMap<String, String> map = new HashMap<String, String>();
		Map<String, String> errorMsg = new HashMap<String, String>();
		if (Beans.isNotEmpty(data)) {
			int i = 2;
			for (Map m : data) {
				if(Beans.isEmpty(m.get("applyer")) || Beans.isEmpty(m.get("product")) ||Beans.isEmpty(m.get("startDate"))|| Beans.isEmpty(m.get("isall"))) {
					errorMsg.put("行 " + String.valueOf(i), "客户助记码,产品编码,开始时间,是否对全部客户生效都不能为空");
					i++;
					continue;
				}
				// The check above already requires applyer, so this branch always runs for rows
				// that reach it.
				if(Beans.isNotEmpty(m.get("applyer"))) {
					String applyer = m.get("applyer").toString();
					Partner partnerByNo = Cache.getPartnerByNo(applyer);
					if(Beans.isEmpty(partnerByNo)) {
						errorMsg.put("行 " + String.valueOf(i), "客户助记码不存在,本次所有数据将不会导入。");
						i++;
						continue;
					}
				}
				String product = m.get("product").toString();
				Product productByNo = Cache.getProductByNo(product);
				if(Beans.isEmpty(productByNo)) {
					errorMsg.put("行 " + String.valueOf(i), "产品编码不存在,本次所有数据将不会导入。");
					i++;
					continue;
				}
				// Only the exact strings 是 or 否 are accepted. saveExcelData1 maps 是 to Y and
				// anything else to N.
				if(!("是".equals(m.get("isall").toString()) || "否".equals(m.get("isall").toString()))) {
					errorMsg.put("行 " + String.valueOf(i), "是否对全部客户生效,是能填是/否,本次所有数据将不会导入。");
					i++;
					continue;
				}
				// The duplicate key here is applyer#product, with no batch.
				String batch = m.get("applyer")+"#"+m.get("product").toString();
				if(map.get(batch) !=null) {
					errorMsg.put("行 " + String.valueOf(i), "导入的数据（客户助记码,产品编码）存在重复,本次所有数据将不会导入。");
					i++;
					continue;
				}
				map.put(batch, "val");
				Date startDate =null;
				try {
					startDate=DateUtils.formDate(m.get("startDate").toString(), "yyyy-MM-dd");
					if(startDate==null) {
						startDate=new SimpleDateFormat("yyyy/MM/dd").parse(m.get("startDate").toString());
					}
				}catch (Exception e) {
					errorMsg.put("行 " + String.valueOf(i), " 开始时间格式有错误,本次所有数据将不会导入。");
				}
				Date endDate =null;
				if (StringUtils.isNotEmpty(m.get("endDate") == null ? "" : m.get("endDate").toString())) {
					try {
						endDate=DateUtils.formDate(m.get("endDate").toString(), "yyyy-MM-dd");
						if(endDate==null) {
							endDate=new SimpleDateFormat("yyyy/MM/dd").parse(m.get("endDate").toString());
						}

					}catch (Exception e) {
						errorMsg.put("行 " + String.valueOf(i), " 结束时间格式有错误,本次所有数据将不会导入。");
					}
				}
				if(Beans.isNotEmpty(m.get("endDate")) && endDate != null && startDate != null && endDate.getTime()<startDate.getTime()) {
					errorMsg.put("行 " + String.valueOf(i), " 结束时间不能小于开始时间,本次所有数据将不会导入。");
				}
				i++;
			}
		}
		return Beans.isEmpty(errorMsg) ? null : errorMsg;
	}

	public String saveExcelData1(List<Map> sheet1,Employee me) {

		for (Map<String,String> map1 : sheet1) {
			// Expects rows that passed validateExcelsheet1. Date parsing follows the same
			// two-format fallback, and a failure leaves the value null.
			Date startDate=DateUtils.formDate(map1.get("startDate").toString(), "yyyy-MM-dd");
			if(startDate==null) {
				try {
					startDate=new SimpleDateFormat("yyyy/MM/dd").parse(map1.get("startDate").toString());
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			Date endDate =null;
			if (StringUtils.isNotEmpty(map1.get("endDate") == null ? "" : map1.get("endDate").toString())) {
				 endDate=DateUtils.formDate(map1.get("endDate").toString(), "yyyy-MM-dd");
				if(endDate==null) {
					try {
						endDate=new SimpleDateFormat("yyyy/MM/dd").parse(map1.get("endDate").toString());
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
			//查出ID
			Product productByNo = Cache.getProductByNo(map1.get("product").toString());
			Partner partnerByNo =null;
			//sql查询获取rowid
			List list_find = null;
			if(Beans.isNotEmpty(map1.get("applyer"))){
				partnerByNo = Cache.getPartnerByNo(map1.get("applyer").toString());
				// Existing rules are matched by native SQL on CX_INT_RULE columns for dealer,
				// product, organization and the fixed control content ONLY_AWT_CONTROL.
				list_find= baseDao.findBySql("select row_id FROM CX_INT_RULE where DEALER_ID=? and PRODUCT_ID=? and ORG_ID=? and CONTROL_CONTENT='ONLY_AWT_CONTROL'", new Object[] {partnerByNo.getId(),productByNo.getId(),me.getCurrentPartner().getOrganizationid()});
			}else{
				list_find= baseDao.findBySql("select row_id FROM CX_INT_RULE where DEALER_ID is null and PRODUCT_ID=? and ORG_ID=? and CONTROL_CONTENT='ONLY_AWT_CONTROL'", new Object[] {productByNo.getId(),me.getCurrentPartner().getOrganizationid()});
			}
			String isAll="N";
			if("是".equals(map1.get("isall").toString())) {
				isAll="Y";
			}
			if(list_find.size()>0) {
				//更新
				String hql="from IntRule where id=? ";
				// On update, only the start date, isAll, end date and last-update time change.
				List<IntRule> list = baseDao.findEntity(hql, new String[] {list_find.get(0).toString()}, IntRule.class);
				if(list.size()>0) {
					IntRule intRule =list.get(0);
					intRule.setStartDate(startDate);
					intRule.setIsAll(isAll);
					if(endDate!=null) {
						intRule.setEndDate(DateUtils.formDateToDate(endDate, "yyyy-MM-dd HH:mm:ss","23:59:59") );
					}else {
						intRule.setEndDate(null);
					}
					intRule.setLastUpdateDt(new Date());
					baseDao.saveOrUpdate(intRule);
				}
			}else{
				//保存
				IntRule intRule=new IntRule();
				// Every rule created by this import gets the control content ONLY_AWT_CONTROL.
				intRule.setControlContent("ONLY_AWT_CONTROL");
				intRule.setIsAll(isAll);
				intRule.setProductId(productByNo.getId());
				intRule.setApplyerId(partnerByNo==null?null:partnerByNo.getId());
				// When there is no customer, applyerId is stored as the literal "all" instead of
				// null.
				if(Beans.isEmpty(partnerByNo)){
					intRule.setApplyerId("all");
				}
				intRule.setId(UUID.randomUUID().toString().replace("-",""));
				intRule.setStartDate(startDate);
				if(endDate!=null){
					intRule.setEndDate(DateUtils.formDateToDate(endDate,"yyyy-MM-dd HH:mm:ss","23:59:59"));
				}
				intRule.setSupplierId(me.getCurrentPartner().getOrganizationid());
				intRule.setCreateDt(new Date());
				intRule.setCreatorId(me.getId());
				intRule.setLastUpdateDt(new Date());
				intRule.setLastUpdatorId(me.getId());
				baseDao.save(intRule);
			}
		}
		return null;
	}

	/**
	 * @param me
	 * @param id
	 * @param condition
	 * @return
	 */
	public Page getRtnRows(Employee me, String id, QyAllotRowCondition condition) {
		// A blank id lists the organization's rules without a partner; otherwise it lists that
		// partner's rules. The product filter is optional. Sorting is by updateDt ascending and
		// then by id descending.
		if(Beans.isEmpty(id)) {
			String hql = "from RtnRule where orgId=? and partnerId is null";
			if(Beans.isNotEmpty(condition.getProductId())) {
				hql +=" and productId=?";
				hql +=" order by updateDt,id desc";
				Page page=this.baseDao.search(hql.toString(), new String[] {me.getCurrentPartner().getOrganizationid(),condition.getProductId()}, condition.getRowsize(), condition.getPageno());
				return page;
			}else {
				hql +=" order by updateDt,id desc";
				Page page=this.baseDao.search(hql.toString(), new String[] {me.getCurrentPartner().getOrganizationid()}, condition.getRowsize(), condition.getPageno());
				return page;
			}
		}else {
			String hql = "from RtnRule where orgId=? and partnerId=?";
			if(Beans.isNotEmpty(condition.getProductId())) {
				hql +=" and productId=?";
				hql +=" order by updateDt,id desc";
				Page page=this.baseDao.search(hql.toString(), new String[] {me.getCurrentPartner().getOrganizationid(),id,condition.getProductId()}, condition.getRowsize(), condition.getPageno());
				return page;
			}else {
				hql +=" order by updateDt,id desc";
				Page page=this.baseDao.search(hql.toString(), new String[] {me.getCurrentPartner().getOrganizationid(),id}, condition.getRowsize(), condition.getPageno());
				return page;
			}
		}
	}

	/**
	 * @param cxqyallot
	 * @param me
	 * @return
	 */
	public String getRtnInfos(QyAllot cxqyallot, QyAllotRow row, Employee me) {
		//新增定义
		if(Beans.isEmpty(cxqyallot.getId())) {
			// Runs only for a new allotment, one with no id; otherwise null is returned. The
			// supplier is used as the partner and the row's name as the batch. The result is the
			// id of an existing matching rule, or null.
			if(cxqyallot.getSupplierId()!=null) {
				String hql = "from RtnRule where orgId=? and partnerId=? and productId=? and batch=?";
				List<RtnRule> list = baseDao.findEntity(hql, new String[] {me.getCurrentPartner().getOrganizationid(),cxqyallot.getSupplierId(),row.getProductId(),row.getName()}, RtnRule.class);
				if(list.size()>0) {
					return list.get(0).getId();
				}
			}else {
				String hql = "from RtnRule where orgId=? and productId=? and batch=? and partnerId is null";
				List<RtnRule> list = baseDao.findEntity(hql, new String[] {me.getCurrentPartner().getOrganizationid(),row.getProductId(),row.getName()}, RtnRule.class);
				if(list.size()>0) {
					return list.get(0).getId();
				}
			}
		}
		return null;
	}

	/**
	 * @param cxqyallot
	 * @param list
	 * @param me
	 */
	public void updateRtnList(QyAllot cxqyallot, List<QyAllotRow> list, Employee me) {
		// Deletes the listed rule ids, but only rules in the caller's organization. A value
		// without a comma is handled as a single id, with the same effect as splitting.
		if(Beans.isNotEmpty(cxqyallot.getDelIds())) {
			String delIds = cxqyallot.getDelIds();
			if(delIds.contains(",")) {
				String[] split = delIds.split(",");
				for(int i=0;i<split.length;i++) {
					String sp = split[i];
					List<RtnRule> ls = baseDao.findEntity("from RtnRule where orgId=? and id=?", new String[] {me.getCurrentPartner().getOrganizationid(),sp}, RtnRule.class);
					if(ls.size()>0) {
						baseDao.delete(ls.get(0));
					}
				}
			}else {
				List<RtnRule> ls = baseDao.findEntity("from RtnRule where orgId=? and id=?", new String[] {me.getCurrentPartner().getOrganizationid(),delIds}, RtnRule.class);
				if(ls.size()>0) {
					baseDao.delete(ls.get(0));
				}
			}
		}
		// Each row updates its own rule when its id exists in the organization; otherwise a new
		// rule is created. The row's name becomes the batch and its allotId becomes the remark.
		for(int i=0;i<list.size();i++) {
			QyAllotRow row = list.get(i);
			if(Beans.isNotEmpty(row.getId())) {
				String hql = "from RtnRule where orgId=? and id=?";
				List<RtnRule> ls = baseDao.findEntity(hql, new String[] {me.getCurrentPartner().getOrganizationid(),row.getId()}, RtnRule.class);
				if(ls.size()>0) {
					RtnRule rtnRule = ls.get(0);
					if(Beans.isNotEmpty(cxqyallot.getSupplierId())) {
						// The partner is replaced only when the allotment has a supplier;
						// otherwise the stored partner stays.
						rtnRule.setPartnerId(cxqyallot.getSupplierId());
					}
					rtnRule.setProductId(row.getProductId());
					rtnRule.setBatch(row.getName());
					rtnRule.setRemark(row.getAllotId());
					rtnRule.setStartDate(row.getStartDate());
					rtnRule.setEndDate(row.getEndDate());
					if(Beans.isNotEmpty(rtnRule.getEndDate())) {
						rtnRule.setEndDate(DateUtils.formDateToDate(rtnRule.getEndDate(), "yyyy-MM-dd HH:mm:ss","23:59:59"));
					}
					rtnRule.setOrgId(me.getCurrentPartner().getOrganizationid());
					// On update the creation time and creator are also reset to the current call
					// and employee.
					rtnRule.setCreateDt(new Date());
					rtnRule.setCreateId(me.getId());
					rtnRule.setUpdateDt(new Date());
					rtnRule.setUpdateId(me.getId());
					baseDao.update(rtnRule);
					// Skips the insert below. A row whose id was not found falls through and is
					// inserted under a fresh UUID, not its own id.
					continue;
				}
			}
			RtnRule rtnRule = new RtnRule();
			if(Beans.isNotEmpty(cxqyallot.getSupplierId())) {
				rtnRule.setPartnerId(cxqyallot.getSupplierId());
			}
			rtnRule.setProductId(row.getProductId());
			rtnRule.setBatch(row.getName());
			rtnRule.setRemark(row.getAllotId());
			rtnRule.setStartDate(row.getStartDate());
			rtnRule.setEndDate(row.getEndDate());
			rtnRule.setId(UUID.randomUUID().toString().replace("-",""));
			if(Beans.isNotEmpty(rtnRule.getEndDate())) {
				rtnRule.setEndDate(DateUtils.formDateToDate(rtnRule.getEndDate(),"yyyy-MM-dd HH:mm:ss","23:59:59"));
			}
			rtnRule.setOrgId(me.getCurrentPartner().getOrganizationid());
			rtnRule.setCreateDt(new Date());
			rtnRule.setCreateId(me.getId());
			rtnRule.setUpdateDt(new Date());
			rtnRule.setUpdateId(me.getId());
			baseDao.save(rtnRule);
		}
	}

	/**
	 * @param cxqyallot
	 * @param me
	 */
	public void saveRtnListInfo(QyAllot cxqyallot, Employee me) {
		// Upserts the list-level validity window that getRtnRuleList reads: for the supplier if
		// one is given, or for all customers if not. The dates come from the allotment, and the
		// end date goes to 23:59:59. An empty end date makes the window open-ended. deleteRtnRule
		// closes the same row.
		RtnRule rule =null;
		if(Beans.isNotEmpty(cxqyallot.getSupplierId())) {
			String hql = "from RtnRule where orgId='list' and productId=? and partnerId=?";
			List<RtnRule> list = baseDao.findEntity(hql, new String[] {me.getCurrentPartner().getOrganizationid(),cxqyallot.getSupplierId()}, RtnRule.class);
			if(list.size()>0) {
				rule=list.get(0);
				rule.setStartDate(cxqyallot.getStartDate());
				if(Beans.isNotEmpty(cxqyallot.getEndDate())) {
					rule.setEndDate(DateUtils.formDateToDate(cxqyallot.getEndDate(), "yyyy-MM-dd HH:mm:ss","23:59:59"));
				}else {
					rule.setEndDate(null);
				}
				baseDao.update(rule);
			} else {
				rule = new RtnRule();
				rule.setId(UUID.randomUUID().toString().replace("-", ""));
				rule.setOrgId("list");
				rule.setProductId(me.getCurrentPartner().getOrganizationid());
				rule.setPartnerId(cxqyallot.getSupplierId());
				rule.setStartDate(cxqyallot.getStartDate());
				if(Beans.isNotEmpty(cxqyallot.getEndDate())) {
					rule.setEndDate(DateUtils.formDateToDate(cxqyallot.getEndDate(), "yyyy-MM-dd HH:mm:ss","23:59:59"));
				}else {
					rule.setEndDate(null);
				}
				baseDao.save(rule);
			}
		} else {
			String hql = "from RtnRule where orgId='list' and productId=? and partnerId is null";
			List<RtnRule> list = baseDao.findEntity(hql, new String[] {me.getCurrentPartner().getOrganizationid()}, RtnRule.class);
			if(list.size()>0) {
				rule=list.get(0);
				rule.setStartDate(cxqyallot.getStartDate());
				if(Beans.isNotEmpty(cxqyallot.getEndDate())) {
					rule.setEndDate(DateUtils.formDateToDate(cxqyallot.getEndDate(), "yyyy-MM-dd HH:mm:ss","23:59:59"));
				}else {
					rule.setEndDate(null);
				}
				baseDao.update(rule);
			} else {
				rule = new RtnRule();
				rule.setId(UUID.randomUUID().toString().replace("-", ""));
				rule.setOrgId("list");
				rule.setProductId(me.getCurrentPartner().getOrganizationid());
				rule.setStartDate(cxqyallot.getStartDate());
				if(Beans.isNotEmpty(cxqyallot.getEndDate())) {
					rule.setEndDate(DateUtils.formDateToDate(cxqyallot.getEndDate(), "yyyy-MM-dd HH:mm:ss","23:59:59"));
				}else {
					rule.setEndDate(null);
				}
				baseDao.save(rule);
			}
		}
	}

}
