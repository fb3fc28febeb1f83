/*
 * Reads and writes sales targets (Target rows with twelve monthly amounts M1 to M12) and their
 * recorded figures (TargetData), and exports them to Excel. The query methods build HQL from a
 * TargetCondition and the logged-in Employee's current partner. The queryBy* methods then put
 * targets into TargetWrap or TargetPartnerWrap buckets in a HashMap keyed by joined ids, and
 * attach each data row whose key matches a bucket that already exists. The write path in update
 * keeps person targets in step with customer or channel targets: TargetSplit rows give each user a
 * percentage per month, which is added on create, swapped on change and subtracted on delete. The
 * static export methods build an HSSF workbook, write it under the given path and stream it
 * through ExcelUtil.download.
 */
package com.garlalin.crm.target;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.PactMbo;
import com.garlalin.crm.entity.Target;
import com.garlalin.crm.entity.TargetData;
import com.garlalin.crm.entity.TargetSplit;
import com.garlalin.crm.pactMain.PactMainService;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;
import com.garlalin.util.ExcelUtil;
import com.garlalin.util.StringUtils;
import com.garlalin.util.UUIDUtils;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.CellRangeAddress;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

 /**
  * Spring service that holds no state beyond its three injected collaborators.
  */
 @Service
public class TargetService {  
	
	/**
	 * Runs every HQL and native SQL statement here: search returns one Page, findEntity returns a
	 * list and findFirstEntity returns the first match or null.
	 */
	@Autowired
	BaseDao baseDao;
	
	/**
	 * Supplies the PactMbo rows that form the partner groups in queryByPartner.
	 */
	@Autowired
	private PactMainService pactMainService;
	
	/**
	 * Gives the user's region id list, which the customer-level queries place into their area and
	 * big-area IN filters.
	 */
	@Autowired
	private PersonnelService personnelService;
	
	/**
	 * 根据人员查询目标数据
	 * @param condition
	 * @param emp
	 * @return
	 */
	public TargetWrap queryByEmployee(TargetCondition condition,Employee emp){
		// Targets are those whose '人员' object is this employee. The data list is filtered only by
		// supplier, type and year, so it is not narrowed to the employee.
		List<Target> targetList = queryTargetByEmployee(condition,emp);
		List<TargetData> targetDataList = queryTargetDataByEmployee(condition,emp);
		TargetWrap tw = new TargetWrap();
		tw.addTargetList(targetList);
		tw.addTargetDataList(targetDataList);
		return tw;
	}
	
	/**
	 * 根据客户分页查询目标数据
	 * @param condition
	 * @param emp
	 * @return
	 */
	public Page queryByCustomer(TargetCondition condition,Employee emp,int pageNo,int rowsize){
		// Buckets are keyed by unionId plus the customer object id, the same key getCustomerId
		// builds. Data rows keyed by unionId plus applyerId therefore land with their customer's
		// targets.
		Map<String,TargetWrap> map =new HashMap<String,TargetWrap>();
		Page targetPage = queryTargetByCustomer(condition,emp,pageNo,rowsize);
		List<Target> targetList = targetPage.getList();
		List<TargetData> targetDataList = queryTargetDataByCustomer(condition,emp,pageNo,rowsize);
		// Steps the condition back one year so last year's figures are fetched with the same
		// filters and page. A year of N becomes N-1, and the caller's condition keeps that earlier
		// year after return. An empty or non-numeric year throws NumberFormatException here.
		condition.setYear(String.valueOf(Integer.valueOf(condition.getYear()) - 1));
		List<Target> targetList2 = queryTargetByCustomer(condition,emp,pageNo,rowsize).getList();
		List<TargetData> targetDataList2 = queryTargetDataByCustomer(condition,emp,pageNo,rowsize);
		// Only current-year targets create buckets, and several targets of one customer share a
		// bucket.
		for(Target target:targetList){
			String customerId = getCustomerId(target);
			TargetWrap tw = map.get(customerId);
			if(tw == null){
				tw = new TargetWrap();
				map.put(customerId, tw);
			}
			tw.addTarget(target);
		}
		
		// Data rows whose key has no bucket on this page are dropped.
		for(TargetData targetData:targetDataList){
			String customerId = targetData.getUnionId()+targetData.getApplyerId();
			TargetWrap tw = map.get(customerId);
			if(tw != null){
				tw.addTargetData(targetData);
			}
		}
		
		// Last year's targets and data go only into buckets that already exist, so a customer with
		// last-year figures but no target on this year's page does not appear. Last year's query
		// uses the same pageNo and rowsize, so its page is not aligned row for row with this
		// year's.
		for(Target target:targetList2){
			String customerId = getCustomerId(target);
			TargetWrap tw = map.get(customerId);
			if(tw != null){
				tw.addTarget2(target);
			}
		}
		
		for(TargetData targetData:targetDataList2){
			String customerId = targetData.getUnionId()+targetData.getApplyerId();
			TargetWrap tw = map.get(customerId);
			if(tw != null){
				tw.addTargetData2(targetData);
			}
		}
		
		// The page keeps the paging totals of the target query, but its list is swapped for the
		// TargetWrap groups, in HashMap order rather than query order.
		List<TargetWrap> list = new ArrayList<TargetWrap>();
		list.addAll(map.values());
		targetPage.setList(list);
		return targetPage;
	}
	
	/**
	 * 根据合作伙伴查询
	 * @param condition condition
	 * @param emp emp
	 * @return List
	 */
	public List<TargetPartnerWrap> queryByPartner(TargetCondition condition,Employee emp,int pageNo,int rowsize){
		// Contract rows for the page come from PactMainService with the same condition and paging.
		List<PactMbo> pactMboList  = this.pactMainService.getPactMbos(condition, emp,pageNo,rowsize);
		// Flags a partner query so that queryTargetDataByCustomer matches data by t.applyerId
		// instead of t.supplierId. The flag stays set on the caller's condition.
		condition.setPartner(true);
		List<TargetData> targetDataList = queryTargetDataByCustomer(condition, emp,pageNo,rowsize);
		Map<String,TargetPartnerWrap> map =new HashMap<String,TargetPartnerWrap>();
		for(PactMbo pactMbo: pactMboList){
			// Groups by year followed by target type. Data rows build the same key from their own
			// year and type, so they join the contract group of that year and type.
			String customerId = pactMbo.getYear() + pactMbo.getTargetType();
			TargetPartnerWrap tw = map.get(customerId);
			if(tw == null){
				tw = new TargetPartnerWrap();
				map.put(customerId, tw);
			}
			tw.addTarget(pactMbo);
		}
		
		for(TargetData targetData:targetDataList){
			String customerId = targetData.getYear() + targetData.getType();
			TargetPartnerWrap tw = map.get(customerId);
			if(tw != null){
				tw.addTargetData(targetData);
			}
		}
		
		// Returned as a plain list, without the paging totals the customer and area views carry.
		List<TargetPartnerWrap> list = new ArrayList<TargetPartnerWrap>();
		list.addAll(map.values());
		return list;
	}
	/**
	 * 根据区域分页查询目标数据
	 * @param condition
	 * @param emp
	 * @param pageNo
	 * @param rowsize
	 * @return
	 */
	public Page queryByBigarea(TargetCondition condition,Employee emp,int pageNo,int rowsize){
		//原始数据
		Page targetPage = queryTargetByCustomer(condition,emp,pageNo,rowsize);
		List<Target> targetList = targetPage.getList();
		List<TargetData> targetDataList = queryTargetDataByCustomer(condition,emp,pageNo,rowsize);
		
		// Buckets are keyed by unionId plus the target's stored bigareaId through getBigareaId,
		// and data rows use unionId plus their own bigareaId. The groups are built from one page
		// of customer targets, so a big area whose targets span pages appears once per page.
		Map<String,TargetWrap> map =new HashMap<String,TargetWrap>();
		for(Target target:targetList){
			String bigareaId = getBigareaId(target);
			TargetWrap tw = map.get(bigareaId);
			if(tw == null){
				tw = new TargetWrap();
				map.put(bigareaId, tw);
			}
			tw.addTarget(target);
		}
		
		for(TargetData targetData:targetDataList){
			String bigareaId = targetData.getUnionId() + targetData.getBigareaId();
			TargetWrap tw = map.get(bigareaId);
			if(tw != null){
				tw.addTargetData(targetData);
			}
		}
		
		List<TargetWrap> list = new ArrayList<TargetWrap>();
		list.addAll(map.values());
		
		targetPage.setList(list);
		
		return targetPage;
	}
	
	/**
	 * Person-level counterpart of queryByBigarea. '人员' targets are grouped by unionId plus
	 * objectId and user data rows by unionId plus userId, so each employee's targets and recorded
	 * figures share one TargetWrap.
	 */
	public Page queryBySalesman(TargetCondition condition,Employee emp,int pageNo, int rowsize){
		//原始数据
		Page targetPage = queryTargetBySalesman(condition,emp,pageNo,rowsize);
		List<Target> targetList = targetPage.getList();
		List<TargetData> targetDataList = queryTargetDataBySalesman(condition, emp,pageNo,rowsize);
		
		Map<String,TargetWrap> map =new HashMap<String,TargetWrap>();
		for(Target target:targetList){
			String bigareaId = target.getUnionId()+target.getObjectId();
			TargetWrap tw = map.get(bigareaId);
			if(tw == null){
				tw = new TargetWrap();
				map.put(bigareaId, tw);
			}
			tw.addTarget(target);
		}
		
		// Data is paged separately with the same pageNo and rowsize. A user's data row can
		// therefore fall on another page than the user's target, and it is then dropped.
		for(TargetData targetData:targetDataList){
			String bigareaId = targetData.getUnionId() + targetData.getUserId();
			TargetWrap tw = map.get(bigareaId);
			if(tw != null){
				tw.addTargetData(targetData);
			}
		}
		
		List<TargetWrap> list = new ArrayList<TargetWrap>();
		list.addAll(map.values());
		
		targetPage.setList(list);
		return targetPage;
	}
	
	/**
	 *  根据指标分组查询目标数据
	 * @param condition
	 * @param emp
	 * @return
	 */
	public List<TargetWrap> queryByTarget(TargetCondition condition,Employee emp,String type,int pageNo, int rowsize){
		// type selects the grouping: '0' product sub-type and type, '1' customer, '2' area, '3'
		// big area, '4' channel, '5' union only, each prefixed with unionId. Any other value
		// leaves the key empty on both sides, so all targets and data share one group.
		Map<String,TargetWrap> map =new HashMap<String,TargetWrap>();
		List<Target> targetList = queryAllTargetByCustomer(condition,emp,pageNo,rowsize);
		List<TargetData> targetDataList = queryAllTargetDataByCustomer(condition, emp,pageNo,rowsize);
		// The helper methods return null for non-'客户' targets, but this query only yields '客户'
		// targets, so every key here is built from real fields.
		for(Target target:targetList){
			String customerId = "";
			if("0".equals(type)){
				customerId = getCus(target);
			}else if("1".equals(type)){
				customerId = getCustomerId(target);
			}else if("2".equals(type)){
				customerId = getAreaId(target);
			}else if("3".equals(type)){
				customerId = getBigareaId(target);
			}else if("4".equals(type)){
				customerId = getChannelId(target);
			}else if("5".equals(type)){
				customerId = target.getUnionId();
			}
			TargetWrap tw = map.get(customerId);
			if(tw == null){
				tw = new TargetWrap();
				map.put(customerId, tw);
			}
			tw.addTarget(target);
		}
		
		// Each branch mirrors the target key for the same type so data rows find their group. For
		// example, type '0' with unionId 'U', sub-type 'S' and product type 'P' gives 'US-P' on
		// both sides.
		for(TargetData targetData:targetDataList){
			String customerId = "";
			if("0".equals(type)){
				customerId = targetData.getUnionId()+targetData.getProductSubType()+"-"+targetData.getProductType();
			}else if("1".equals(type)){
				customerId = targetData.getUnionId()+targetData.getApplyerId();
			}else if("2".equals(type)){
				customerId = targetData.getUnionId()+targetData.getAreaId();
			}else if("3".equals(type)){
				customerId = targetData.getUnionId()+targetData.getBigareaId();
			}else if("4".equals(type)){
				customerId = targetData.getUnionId()+targetData.getChannelId();
			}else if("5".equals(type)){
				customerId = targetData.getUnionId();
			}
			TargetWrap tw = map.get(customerId);
			if(tw != null){
				tw.addTargetData(targetData);
			}
		}

		List<TargetWrap> list = new ArrayList<TargetWrap>();
		list.addAll(map.values());
		
		return list;
	}
	
	
	/**
	 * Returns unionId plus the partner channel type of the customer behind the target. A '客户'
	 * target reads it from its own customer. Any other target looks up customers whose city
	 * manager is the target's object and whose supplier is its partner, active now (start on or
	 * before now, end on or after now or open). It takes the first match, or returns null when
	 * none match.
	 */
	public String getChannelTypeId(Target target){
		if("客户".equals(target.getObjectType())){
			return target.getUnionId() +target.getCustomer().getPartnerChnlType();
		}else{
			List<Customer> customers = baseDao.findEntity(" from Customer c where c.cityManagerId = ? and c.supplierId = ? and startdate <= ? and (enddate >= ? or enddate is null )", new Object[]{target.getObjectId(),target.getPartnerId(),new Date(),new Date()}, Customer.class);
			if(customers.size()>0){
				Customer customer = customers.get(0);
				return target.getUnionId() +customer.getPartnerChnlType();
			}else{
				return null;
			}
		}
		
	}
	
	/**
	 * Same lookup as getChannelTypeId but yields the customer's big area code. It differs from
	 * getBigareaId, which uses the target's stored bigareaId and returns null for non-'客户'
	 * targets.
	 */
	public String getBigAreaId(Target target){
		if("客户".equals(target.getObjectType())){
			return target.getUnionId() +target.getCustomer().getBigAreaCode();
		}else{
			List<Customer> customers = baseDao.findEntity(" from Customer c where c.cityManagerId = ? and c.supplierId = ? and startdate <= ? and (enddate >= ? or enddate is null )", new Object[]{target.getObjectId(),target.getPartnerId(),new Date(),new Date()}, Customer.class);
			if(customers.size()>0){
				Customer customer = customers.get(0);
				return target.getUnionId() +customer.getBigAreaCode();
			}else{
				return null;
			}
		}
	}
	
	/**
	 * Same customer lookup as getChannelTypeId, yielding unionId plus the customer's area code, or
	 * null when no active customer matches.
	 */
	public String getAreaId(Target target){
		if("客户".equals(target.getObjectType())){
			return target.getUnionId() +target.getCustomer().getAreaCode();
		}else{
			List<Customer> customers = baseDao.findEntity(" from Customer c where c.cityManagerId = ? and c.supplierId = ? and startdate <= ? and (enddate >= ? or enddate is null )", new Object[]{target.getObjectId(),target.getPartnerId(),new Date(),new Date()}, Customer.class);
			if(customers.size()>0){
				Customer customer = customers.get(0);
				return target.getUnionId() +customer.getAreaCode();
			}else{
				return null;
			}
		}
	}
	
	/**
	 * A '客户' target maps to its customer's city manager id, and any other target to its own object
	 * id, both prefixed by unionId.
	 */
	public String getPersonId(Target target){
		if("客户".equals(target.getObjectType())){
			return target.getUnionId() +target.getCustomer().getCityManagerId();
		}else{
			return target.getUnionId() +target.getObjectId();
		}
	}
	
	/**
	 * Grouping key for type '0' in queryByTarget: unionId, product sub-type, '-', product type.
	 * Returns null for non-'客户' targets.
	 */
	public String getCus(Target target){
		if("客户".equals(target.getObjectType())){
			return target.getUnionId() +target.getProductSubType()+"-"+target.getProductType();
		}else{
			return null;
		}
	}
	
	/**
	 * Produces the same string as a data row's unionId plus applyerId. Returns null for non-'客户'
	 * targets.
	 */
	public String getCustomerId(Target target){
		if("客户".equals(target.getObjectType())){
			return target.getUnionId() +target.getObjectId();
		}else{
			return null;
		}
	}
	
	/**
	 * Uses the target's stored bigareaId with no customer lookup.
	 */
	public String getBigareaId(Target target){
		if("客户".equals(target.getObjectType())){
			return target.getUnionId() +target.getBigareaId();
		}else{
			return null;
		}
	}
	
	/**
	 * Uses the target's stored channelId with no customer lookup.
	 */
	public String getChannelId(Target target){
		if("客户".equals(target.getObjectType())){
			return target.getUnionId() +target.getChannelId();
		}else{
			return null;
		}
	}

	/**
	 * 根据用户查询目标表
	 * @param condition
	 * @param emp
	 * @return
	 */
	public List<Target> queryTargetByEmployee(TargetCondition condition,Employee emp){
		// Positional arguments are appended in the same order as the clauses that own them, which
		// keeps each ? bound to its value. Year is parsed to Long, so a non-numeric year throws
		// NumberFormatException.
		StringBuffer hql = new StringBuffer();
		hql.append("select t from Target t where t.partnerId = ? and t.objectId = ? and t.objectType = '人员'");
		List<Object> args = new ArrayList<Object>();
		args.add(emp.getCurrentPartner().getId());
		args.add(emp.getId());
		if(StringUtils.isNotEmpty(condition.getTargetType())){
			hql.append(" and t.type = ? ");
			args.add(condition.getTargetType());
		}
		if(StringUtils.isNotEmpty(condition.getYear())){
			hql.append(" and t.year = ? ");
			args.add(Long.valueOf(condition.getYear()));
		}
		List<Target> list = baseDao.findEntity(hql.toString(), args.toArray(), Target.class);
		return list;
	}
	
	/**
	 * 查询客户目标
	 * @param condition
	 * @param emp
	 * @param pageNo 
	 * @param rowsize 
	 * @return
	 */
	public Page queryTargetByCustomer(TargetCondition condition,Employee emp, int pageNo, int rowsize){
		StringBuffer hql = new StringBuffer();
		// The Customer join on supplier and applyer lets the channel type, area code and name
		// filters below apply to '客户' targets.
		hql.append("select t from Target t,Customer c where t.partnerId = ? and c.supplierId = t.partnerId and c.applyerId = t.objectId and t.objectType = '客户'");
		List<Object> args = new ArrayList<Object>();
		args.add(emp.getCurrentPartner().getId());
		// The region list is placed as text into both IN lists, so it has to arrive as a
		// comma-separated list the query can parse. A target matches when either its area or its
		// big area is among the user's regions.
		String regions=this.personnelService.getFRegionsByUserId(emp.getId());
		hql.append(" and ( t.areaId in  (");
		hql.append(regions);
		hql.append(" )");
		hql.append("or t.bigareaId in(");
		hql.append(regions);
		hql.append(") )");
		
		if(StringUtils.isNotEmpty(condition.getTargetType())){
			hql.append(" and t.type = ? ");
			args.add(condition.getTargetType());
		}
		if(StringUtils.isNotEmpty(condition.getYear())){
			hql.append(" and t.year = ? ");
			args.add(Long.valueOf(condition.getYear()));
		}
		if(StringUtils.isNotEmpty(condition.getObjectId())){
			hql.append(" and t.objectId = ? ");
			args.add(condition.getObjectId());
		}
		if(StringUtils.isNotEmpty(condition.getChannelType())){
			hql.append(" and c.partnerChnlType = ? ");
			args.add(condition.getChannelType());
		}
		if(StringUtils.isNotEmpty(condition.getBigAreaCode())){
			hql.append(" and c.bigAreaCode = ? ");
			args.add(condition.getBigAreaCode());
		}
		if(StringUtils.isNotEmpty(condition.getAreaCode())){
			hql.append(" and c.areaCode = ? ");
			args.add(condition.getAreaCode());
		}
		// The customer name is matched as a substring, with % on both sides.
		if(StringUtils.isNotEmpty(condition.getCustomerName())){
			hql.append(" and c.applyerName like ? ");
			args.add("%"+condition.getCustomerName()+"%");
		}
		// search takes rowsize before pageNo.
		Page page = baseDao.search(hql.toString(), args.toArray(), rowsize, pageNo);

		return page;
		
	}

	/**
	 * 查询员工目标数据
	 * @param condition
	 * @param emp
	 * @return
	 */
	public List<TargetData> queryTargetDataByEmployee(TargetCondition condition,Employee emp){
		StringBuffer hql = new StringBuffer();
		// Covers every data row of the supplier, user-level rows included, filtered only by type
		// and year.
		hql.append("select t from TargetData t where t.supplierId = ? ");
		List<Object> args = new ArrayList<Object>();
		args.add(emp.getCurrentPartner().getId());
		if(StringUtils.isNotEmpty(condition.getTargetType())){
			hql.append(" and t.type = ? ");
			args.add(condition.getTargetType());
		}
		if(StringUtils.isNotEmpty(condition.getYear())){
			hql.append(" and t.year = ? ");
			args.add(Long.valueOf(condition.getYear()));
		}
		List<TargetData> list = baseDao.findEntity(hql.toString(), args.toArray(), TargetData.class);
		return list;
	}
	
	public List<TargetData> queryTargetDataByCustomer(TargetCondition condition,Employee emp, int pageNo, int rowsize){
		StringBuffer hql = new StringBuffer();
		// t.userId is null keeps customer-level data rows only. The Partner and Customer joins
		// supply the channel, area and name filters.
		hql.append("select t from TargetData t,Partner p,Customer c where t.userId is null and p.id = t.supplierId and c.supplierId = t.supplierId and c.applyerId = t.applyerId ");
		List<Object> args = new ArrayList<Object>();
		String regions=this.personnelService.getFRegionsByUserId(emp.getId());
		hql.append(" and ( t.areaId in  (");
		hql.append(regions);
		hql.append(" )");
		hql.append("or t.bigareaId in(");
		hql.append(regions);
		hql.append(") )");
		
		// Both branches bind the same current-partner id below; only the compared column changes,
		// applyerId for partner queries and supplierId otherwise.
		if(condition.isPartner()){
			hql.append(" and t.applyerId = ? ");
		}else{
			hql.append(" and t.supplierId = ? ");
		}
		args.add(emp.getCurrentPartner().getId());
		if(StringUtils.isNotEmpty(condition.getTargetType())){
			hql.append(" and t.type = ? ");
			args.add(condition.getTargetType());
		}
		if(StringUtils.isNotEmpty(condition.getYear())){
			hql.append(" and t.year = ? ");
			args.add(Long.valueOf(condition.getYear()));
		}
		
		// Here the object filter compares t.userId, while the target queries compare t.objectId.
		if(StringUtils.isNotEmpty(condition.getObjectId())){
			hql.append(" and t.userId = ? ");
			args.add(condition.getObjectId());
		}
		if(StringUtils.isNotEmpty(condition.getChannelType())){
			hql.append(" and c.partnerChnlType = ? ");
			args.add(condition.getChannelType());
		}
		if(StringUtils.isNotEmpty(condition.getBigAreaCode())){
			hql.append(" and c.bigAreaCode = ? ");
			args.add(condition.getBigAreaCode());
		}
		if(StringUtils.isNotEmpty(condition.getAreaCode())){
			hql.append(" and c.areaCode = ? ");
			args.add(condition.getAreaCode());
		}
		if(StringUtils.isNotEmpty(condition.getCustomerName())){
			hql.append(" and c.applyerName like ? ");
			args.add("%"+condition.getCustomerName()+"%");
		}
		Page page = baseDao.search(hql.toString(), args.toArray(), rowsize, pageNo);
		return page.getList();
	}
	
	private Page queryTargetBySalesman(TargetCondition condition,Employee emp, int pageNo, int rowsize){
		StringBuffer hql = new StringBuffer();
		// Person targets of the current partner, paged and ordered by objectId so one employee's
		// targets are adjacent.
		hql.append("select t from Target t where t.partnerId = ? and t.objectType = '人员'");
		List<Object> args = new ArrayList<Object>();
		args.add(emp.getCurrentPartner().getId());

		if(StringUtils.isNotEmpty(condition.getYear())){
			hql.append(" and t.year = ? ");
			args.add(Long.valueOf(condition.getYear()));
		}
		if(StringUtils.isNotEmpty(condition.getObjectId())){
			hql.append(" and t.objectId = ? ");
			args.add(condition.getObjectId());
		}
		if(StringUtils.isNotEmpty(condition.getTargetType())){
			hql.append(" and t.type = ? ");
			args.add(condition.getTargetType());
		}
		hql.append(" order by t.objectId ");
		Page page = baseDao.search(hql.toString(), args.toArray(), rowsize, pageNo);
		return page;
	}
	
	private List<TargetData> queryTargetDataBySalesman(TargetCondition condition, Employee emp,int pageNo, int rowsize){
		StringBuffer hql = new StringBuffer();
		// Restricts to data rows carrying a user id, ordered by type.
		hql.append("select t from TargetData t where t.userId <> null and t.supplierId = ? ");
		List<Object> args = new ArrayList<Object>();
		args.add(emp.getCurrentPartner().getId());

		if(StringUtils.isNotEmpty(condition.getYear())){
			hql.append(" and t.year = ? ");
			args.add(Long.valueOf(condition.getYear()));
		}
		
		if(StringUtils.isNotEmpty(condition.getObjectId())){
			hql.append(" and t.userId = ? ");
			args.add(condition.getObjectId());
		}
		if(StringUtils.isNotEmpty(condition.getTargetType())){
			hql.append(" and t.type = ? ");
			args.add(condition.getTargetType());
		}
		hql.append(" order by t.type ");
		Page page = baseDao.search(hql.toString(), args.toArray(), rowsize, pageNo);
		return page.getList();
		
		
	}
	
	public Page getTargetPageByCustomer(TargetCondition condition,Employee emp) {
		StringBuffer hql = new StringBuffer();
		// Partner is joined as the customer's applyer, so the channel filter uses
		// p.saleChannelTypeCode rather than c.partnerChnlType as in queryTargetByCustomer. No
		// region restriction applies here.
		hql.append("select t from Target t,Partner p,Customer c where p.id = c.applyerId and t.partnerId = ? and c.supplierId = t.partnerId and c.applyerId = t.objectId and t.objectType = '客户'");
		List<Object> args = new ArrayList<Object>();
		args.add(emp.getCurrentPartner().getId());
		if (StringUtils.isNotEmpty(condition.getTargetType())) {
			hql.append(" and t.type = ? ");
			args.add(condition.getTargetType());
		}
		if (StringUtils.isNotEmpty(condition.getYear())) {
			hql.append(" and t.year = ? ");
			args.add(Long.valueOf(Long.parseLong(condition.getYear())));
		}
		if (StringUtils.isNotEmpty(condition.getObjectId())) {
			hql.append(" and t.objectId = ? ");
			args.add(condition.getObjectId());
		}
		if (StringUtils.isNotEmpty(condition.getChannelType())) {
			hql.append(" and p.saleChannelTypeCode = ? ");
			args.add(condition.getChannelType());
		}
		if (StringUtils.isNotEmpty(condition.getBigAreaCode())) {
			hql.append(" and c.bigAreaCode = ? ");
			args.add(condition.getBigAreaCode());
		}
		if (StringUtils.isNotEmpty(condition.getAreaCode())) {
			hql.append(" and c.areaCode = ? ");
			args.add(condition.getAreaCode());
		}
		if(StringUtils.isNotEmpty(condition.getCustomerName())){
			hql.append(" and c.applyerName like ? ");
			args.add("%"+condition.getCustomerName()+"%");
		}
		hql.append(" order by t.objectId ");
		// Paged by the condition's own pageno, with rowsize defaulting to Constant.DEFAULT_ROWS
		// when null.
		Page page = baseDao.search(hql.toString(), args.toArray(), condition.getRowsize() == null?Constant.DEFAULT_ROWS:condition.getRowsize(), condition.getPageno());
		return page;
	}		
	
	/**
	 * Unpaged twin of getTargetPageByCustomer, with the same clauses and argument order, returning
	 * every match in one list.
	 */
	public List<Target> getTargetListByCustomer(TargetCondition condition,Employee emp) {
		StringBuffer hql = new StringBuffer();
		hql.append("select t from Target t,Partner p,Customer c where p.id = c.applyerId and t.partnerId = ? and c.supplierId = t.partnerId and c.applyerId = t.objectId and t.objectType = '客户'");
		List<Object> args = new ArrayList<Object>();
		args.add(emp.getCurrentPartner().getId());
		if (StringUtils.isNotEmpty(condition.getTargetType())) {
			hql.append(" and t.type = ? ");
			args.add(condition.getTargetType());
		}
		if (StringUtils.isNotEmpty(condition.getYear())) {
			hql.append(" and t.year = ? ");
			args.add(Long.valueOf(Long.parseLong(condition.getYear())));
		}
		if (StringUtils.isNotEmpty(condition.getObjectId())) {
			hql.append(" and t.objectId = ? ");
			args.add(condition.getObjectId());
		}
		if (StringUtils.isNotEmpty(condition.getChannelType())) {
			hql.append(" and p.saleChannelTypeCode = ? ");
			args.add(condition.getChannelType());
		}
		if (StringUtils.isNotEmpty(condition.getBigAreaCode())) {
			hql.append(" and c.bigAreaCode = ? ");
			args.add(condition.getBigAreaCode());
		}
		if (StringUtils.isNotEmpty(condition.getAreaCode())) {
			hql.append(" and c.areaCode = ? ");
			args.add(condition.getAreaCode());
		}
		if(StringUtils.isNotEmpty(condition.getCustomerName())){
			hql.append(" and c.applyerName like ? ");
			args.add("%"+condition.getCustomerName()+"%");
		}
		List<Target> list = baseDao.findEntity(hql.toString(), args.toArray(), Target.class);
		return list;
	}		
	
	public Page getTargetPageByPerson(TargetCondition condition,Employee emp) {
		StringBuffer hql = new StringBuffer();
		// Person targets are joined to PartnerContact by object id, and distinct removes
		// duplicates from the join. The channel, big area and area filters use the target's own
		// columns, since no customer is joined.
		hql.append("select distinct t from Target t,PartnerContact e where t.objectId = e.id and t.partnerId = ? and t.objectType = '人员'");
		List<Object> args = new ArrayList<Object>();
		args.add(emp.getCurrentPartner().getId());
		if (StringUtils.isNotEmpty(condition.getTargetType())) {
			hql.append(" and t.type = ? ");
			args.add(condition.getTargetType());
		}
		if (StringUtils.isNotEmpty(condition.getYear())) {
			hql.append(" and t.year = ? ");
			args.add(Long.valueOf(Long.parseLong(condition.getYear())));
		}
		if (StringUtils.isNotEmpty(condition.getObjectId())) {
			hql.append(" and t.objectId = ? ");
			args.add(condition.getObjectId());
		}
		if (StringUtils.isNotEmpty(condition.getChannelType())) {
			hql.append(" and t.channelId = ? ");
			args.add(condition.getChannelType());
		}
		if (StringUtils.isNotEmpty(condition.getBigAreaCode())) {
			hql.append(" and t.bigareaId = ? ");
			args.add(condition.getBigAreaCode());
		}
		if (StringUtils.isNotEmpty(condition.getAreaCode())) {
			hql.append(" and t.areaId = ? ");
			args.add(condition.getAreaCode());
		}
		if(StringUtils.isNotEmpty(condition.getPersonName())){
			hql.append(" and e.name like ? ");
			args.add("%"+condition.getPersonName()+"%");
		}
		hql.append(" order by t.objectId ");
		// Uses searchForPager2 instead of search, with the same rowsize default as the customer
		// page.
		Page page = baseDao.searchForPager2(hql.toString(), args.toArray(), condition.getRowsize() == null?Constant.DEFAULT_ROWS:condition.getRowsize(), condition.getPageno());
		return page;
	}		
	
	/**
	 * Unpaged twin of getTargetPageByPerson, with the same clauses in the same order.
	 */
	public List<Target> getTargetListByPerson(TargetCondition condition,Employee emp) {
		StringBuffer hql = new StringBuffer();
		hql.append("select distinct t from Target t,PartnerContact e where t.objectId = e.id and t.partnerId = ? and t.objectType = '人员'");
		List<Object> args = new ArrayList<Object>();
		args.add(emp.getCurrentPartner().getId());
		if (StringUtils.isNotEmpty(condition.getTargetType())) {
			hql.append(" and t.type = ? ");
			args.add(condition.getTargetType());
		}
		if (StringUtils.isNotEmpty(condition.getYear())) {
			hql.append(" and t.year = ? ");
			args.add(Long.valueOf(Long.parseLong(condition.getYear())));
		}
		if (StringUtils.isNotEmpty(condition.getObjectId())) {
			hql.append(" and t.objectId = ? ");
			args.add(condition.getObjectId());
		}
		if (StringUtils.isNotEmpty(condition.getChannelType())) {
			hql.append(" and t.channelId = ? ");
			args.add(condition.getChannelType());
		}
		if (StringUtils.isNotEmpty(condition.getBigAreaCode())) {
			hql.append(" and t.bigareaId = ? ");
			args.add(condition.getBigAreaCode());
		}
		if (StringUtils.isNotEmpty(condition.getAreaCode())) {
			hql.append(" and t.areaId = ? ");
			args.add(condition.getAreaCode());
		}
		if(StringUtils.isNotEmpty(condition.getPersonName())){
			hql.append(" and e.name like ? ");
			args.add("%"+condition.getPersonName()+"%");
		}
		List<Target> list = baseDao.findEntity(hql.toString(), args.toArray(), Target.class);
		return list;
	}	
	
	/**
	 * Applies an edit batch. First each id in delIds is deleted, after its person shares are
	 * withdrawn. Then each target is saved when it has no id and rewritten in place otherwise,
	 * with person targets adjusted in the same call. delIds must be non-null, and empty segments
	 * such as the middle of 'a,,b' are skipped.
	 */
	public void update(List<Target> targetList, String delIds,Employee me) {
		Target oldTarget = null;
		String[] ids = delIds.split(",");
		for (String id : ids) {
			if(StringUtils.isEmpty(id)){
				continue;
			}
			Object[] args = { id };
			
			//连带一起更新人员的指标
			oldTarget = (Target)baseDao.get(Target.class, id);
			// The stored row is read before the delete so that deletePersonTarget can subtract its
			// monthly shares from the person targets.
			this.deletePersonTarget(oldTarget);
			
			baseDao.executeHQL("delete Target where id= ?", args);
		}
		
		for (Target target : targetList) {			
			target.fillInitData(me);
			// Partner is forced to the caller's current partner, whatever the incoming target
			// carried.
			target.setPartnerId(me.getCurrentPartner().getId());
			// Channel is derived as the parent region of the big area from Cache, replacing any
			// channel sent in.
			if(target.getBigareaId() != null){
				target.setChannelId(Cache.getRegions(target.getBigareaId()).getParentId());
			}
			if (StringUtils.isEmpty(target.getId())) {
				try{
					baseDao.save(target);
					// The row is saved before its shares are added to person targets. Any failure
					// is rethrown unchecked.
					this.addPersonTarget(target);
				}catch(Exception e){
					throw new RuntimeException(e);
				}
			}else{
				try{
					// Loads the stored version so that person targets can swap its share for the
					// new one before the row is overwritten.
					oldTarget = (Target)baseDao.get(Target.class, target.getId());
					this.updatePersonTarget(oldTarget,target);
					
					List<Object> args = new ArrayList<Object>();
					// Rewrites every column of the CX_TARGET row, keyed by ROW_ID, by native SQL.
					// Arguments are appended in column order, and null months are written as 0
					// through vaildataNull.
					String sql = " update CX_TARGET set PARTNER_ID = ? ,year = ?,type = ?,CHANNEL_ID = ?,BIGAREA_ID = ?,AREA_ID = ?,OBJECT_ID = ?,PRODUCT_TYPE = ?,PRODUCT_SUB_TYPE = ?,";
					args.add(target.getPartnerId());
					args.add(target.getYear());
					args.add(target.getType());
					args.add(target.getChannelId());
					args.add(target.getBigareaId());
					args.add(target.getAreaId());
					args.add(target.getObjectId());
					args.add(target.getProductType());
					args.add(target.getProductSubType());
					sql += "M1 = ?,";
					args.add(vaildataNull(target.getM1()));
					sql += "M2 = ?,";
					args.add(vaildataNull(target.getM2()));
					sql += "M3 = ?,";
					args.add(vaildataNull(target.getM3()));
					sql += "M4 = ?,";
					args.add(vaildataNull(target.getM4()));
					sql += "M5 = ?,";
					args.add(vaildataNull(target.getM5()));
					sql += "M6 = ?,";
					args.add(vaildataNull(target.getM6()));
					sql += "M7 = ?,";
					args.add(vaildataNull(target.getM7()));
					sql += "M8 = ?,";
					args.add(vaildataNull(target.getM8()));
					sql += "M9 = ?,";
					args.add(vaildataNull(target.getM9()));
					sql += "M10 = ?,";
					args.add(vaildataNull(target.getM10()));
					sql += "M11 = ?,";
					args.add(vaildataNull(target.getM11()));
					sql += "M12 = ?,";
					args.add(vaildataNull(target.getM12()));
					sql += " OBJECT_TYPE = ? where ROW_ID = ? ";
					args.add(target.getObjectType());
					args.add(target.getId());
					baseDao.executeSQL(sql,args.toArray());
				}catch(Exception e){
					throw new RuntimeException(e);
				}
			}
			
		}
	}
	
	/**
	 * 更新客户或渠道 删除人员指标
	 * @param oldTarget
	 */
	public void deletePersonTarget(Target oldTarget) {
		// Person targets are not split further, so a '人员' target returns at once.
		if("人员".equals(oldTarget.getObjectType()))
			return ;
		
		// Split rows are matched with the target's partner id as orgId and its object id as
		// partnerId, plus the year as text and the type. Each row carries a per-user percentage
		// for each month.
		List<TargetSplit> list = baseDao.findEntity("from TargetSplit t where t.orgId = ? and t.partnerId = ? and year = ? and type = ? ", new Object[]{oldTarget.getPartnerId(),oldTarget.getObjectId(),String.valueOf(oldTarget.getYear()),oldTarget.getType()}, TargetSplit.class);
		Target personTarget;
		for(TargetSplit ts:list){
			List<Object> args = new ArrayList<Object>();
			// The person target for a split user must match partner, year, type and user. Product
			// type and sub-type must either match exactly or both be empty, so each product line
			// keeps its own person target.
			String hql="from Target t where t.objectType = '人员' and t.partnerId = ? and t.year = ? and t.type = ? and t.objectId = ? ";
			args.add(oldTarget.getPartnerId());
			args.add(oldTarget.getYear());
			args.add(oldTarget.getType());
			args.add(ts.getUserId());
			
			if(StringUtils.isNotEmpty(oldTarget.getProductType())){
				hql += " and t.productType = ? ";
				args.add(oldTarget.getProductType());
			}else{
				hql += " and t.productType is null ";
			}
			if(StringUtils.isNotEmpty(oldTarget.getProductSubType())){
				hql += " and t.productSubType = ? ";
				args.add(oldTarget.getProductSubType());
			}else{
				hql += " and t.productSubType is null ";
			}
			
			// Only the first matching person target is adjusted.
			personTarget = baseDao.findFirstEntity(hql, args.toArray(), Target.class);
			if(personTarget != null){		
				// Each month loses the user's share of the old amount. With a split of 30 and an
				// old month of 1000, 1000*30/100 = 300 is subtracted, so 800 becomes 500.
				personTarget.setM1(personTarget.getM1()-(ts.getM1()*oldTarget.getM1())/100);
				personTarget.setM2(personTarget.getM2()-(ts.getM2()*oldTarget.getM2())/100);
				personTarget.setM3(personTarget.getM3()-(ts.getM3()*oldTarget.getM3())/100);
				personTarget.setM4(personTarget.getM4()-(ts.getM4()*oldTarget.getM4())/100);
				personTarget.setM5(personTarget.getM5()-(ts.getM5()*oldTarget.getM5())/100);
				personTarget.setM6(personTarget.getM6()-(ts.getM6()*oldTarget.getM6())/100);
				personTarget.setM7(personTarget.getM7()-(ts.getM7()*oldTarget.getM7())/100);
				personTarget.setM8(personTarget.getM8()-(ts.getM8()*oldTarget.getM8())/100);
				personTarget.setM9(personTarget.getM9()-(ts.getM9()*oldTarget.getM9())/100);
				personTarget.setM10(personTarget.getM10()-(ts.getM10()*oldTarget.getM10())/100);
				personTarget.setM11(personTarget.getM11()-(ts.getM11()*oldTarget.getM11())/100);
				personTarget.setM12(personTarget.getM12()-(ts.getM12()*oldTarget.getM12())/100);
				baseDao.update(personTarget);
			}
			
		}
		
	}
	
	
	/**
	 * 更新客户或渠道 人员指标
	 * @param oldTarget
	 * @param target
	 */
	public void updatePersonTarget(Target oldTarget,Target target) {
		// Split rows are looked up with the new target's keys, while the person target is looked
		// up with the old target's partner, year, type and product fields.
		if("人员".equals(oldTarget.getObjectType()))
			return ;
		
		List<TargetSplit> list = baseDao.findEntity("from TargetSplit t where t.orgId = ? and t.partnerId = ? and year = ? and type = ? ", new Object[]{target.getPartnerId(),target.getObjectId(),String.valueOf(target.getYear()),target.getType()}, TargetSplit.class);
		for(TargetSplit ts:list){
			List<Object> args = new ArrayList<Object>();
			args.add(oldTarget.getPartnerId());
			args.add(oldTarget.getYear());
			args.add(oldTarget.getType());
			args.add(ts.getUserId());
			String hql="from Target t where t.objectType = '人员' and t.partnerId = ? and t.year = ? and t.type = ? and t.objectId = ? ";
			
			if(StringUtils.isNotEmpty(oldTarget.getProductType())){
				hql += " and t.productType = ? ";
				args.add(oldTarget.getProductType());
			}else{
				hql += " and t.productType is null ";
			}
			if(StringUtils.isNotEmpty(oldTarget.getProductSubType())){
				hql += " and t.productSubType = ? ";
				args.add(oldTarget.getProductSubType());
			}else{
				hql += " and t.productSubType is null ";
			}
			
			Target personTarget = baseDao.findFirstEntity(hql, args.toArray(), Target.class);
			if(personTarget != null){		
				// Adds the new share and removes the old one, with a null new month counting as 0.
				// Split 30, new 1200, old 1000 and person 500 give 500 + 360 - 300 = 560.
				personTarget.setM1(personTarget.getM1()+(ts.getM1()*vaildataNull(target.getM1()))/100-(ts.getM1()*oldTarget.getM1())/100);
				personTarget.setM2(personTarget.getM2()+(ts.getM2()*vaildataNull(target.getM2()))/100-(ts.getM2()*oldTarget.getM2())/100);
				personTarget.setM3(personTarget.getM3()+(ts.getM3()*vaildataNull(target.getM3()))/100-(ts.getM3()*oldTarget.getM3())/100);
				personTarget.setM4(personTarget.getM4()+(ts.getM4()*vaildataNull(target.getM4()))/100-(ts.getM4()*oldTarget.getM4())/100);
				personTarget.setM5(personTarget.getM5()+(ts.getM5()*vaildataNull(target.getM5()))/100-(ts.getM5()*oldTarget.getM5())/100);
				personTarget.setM6(personTarget.getM6()+(ts.getM6()*vaildataNull(target.getM6()))/100-(ts.getM6()*oldTarget.getM6())/100);
				personTarget.setM7(personTarget.getM7()+(ts.getM7()*vaildataNull(target.getM7()))/100-(ts.getM7()*oldTarget.getM7())/100);
				personTarget.setM8(personTarget.getM8()+(ts.getM8()*vaildataNull(target.getM8()))/100-(ts.getM8()*oldTarget.getM8())/100);
				personTarget.setM9(personTarget.getM9()+(ts.getM9()*vaildataNull(target.getM9()))/100-(ts.getM9()*oldTarget.getM9())/100);
				personTarget.setM10(personTarget.getM10()+(ts.getM10()*vaildataNull(target.getM10()))/100-(ts.getM10()*oldTarget.getM10())/100);
				personTarget.setM11(personTarget.getM11()+(ts.getM11()*vaildataNull(target.getM11()))/100-(ts.getM11()*oldTarget.getM11())/100);
				personTarget.setM12(personTarget.getM12()+(ts.getM12()*vaildataNull(target.getM12()))/100-(ts.getM12()*oldTarget.getM12())/100);
				baseDao.update(personTarget);
			}else{
				// When the user has no person target yet, one is created for that user alone
				// through the private addPersonTarget.
				if(target != null)
					this.addPersonTarget(target, ts.getUserId());
			}
			
		}
		
	}
	
	/**
	 * 为客户或渠道分配人员指标
	 * @param newTarget
	 */
	public void addPersonTarget(Target newTarget) {
		// Public entry that shares the target out to every split user.
		this.addPersonTarget(newTarget, null);
	}

	/**
	 * When onlyUserId is set, only that split user is processed; otherwise every split row is. For
	 * each user the matching person target is raised by the share, or a new person row is
	 * inserted.
	 */
	private void addPersonTarget(Target newTarget, Object onlyUserId) {
		if("人员".equals(newTarget.getObjectType()))
			return ;
		
		List<TargetSplit> list = baseDao.findEntity("from TargetSplit t where t.orgId = ? and t.partnerId = ? and year = ? and type = ? ", new Object[]{newTarget.getPartnerId(),newTarget.getObjectId(),String.valueOf(newTarget.getYear()),newTarget.getType()}, TargetSplit.class);
		for(TargetSplit ts:list){
			if(onlyUserId != null && !onlyUserId.equals(ts.getUserId()))
				continue;
			// args2 drives the lookup and gains the product filters. args feeds the insert and
			// holds only partner, year, type and user, the first four insert columns.
			List<Object> args2 = new ArrayList<Object>();
			List<Object> args = new ArrayList<Object>();
			args2.add(newTarget.getPartnerId());
			args2.add(newTarget.getYear());
			args2.add(newTarget.getType());
			args2.add(ts.getUserId());
			args.add(newTarget.getPartnerId());
			args.add(newTarget.getYear());
			args.add(newTarget.getType());
			args.add(ts.getUserId());
			String hql="from Target t where t.objectType = '人员' and t.partnerId = ? and t.year = ? and t.type = ? and t.objectId = ? ";
			
			if(StringUtils.isNotEmpty(newTarget.getProductType())){
				hql += " and t.productType = ? ";
				args2.add(newTarget.getProductType());
			}else{
				hql += " and t.productType is null ";
			}
			if(StringUtils.isNotEmpty(newTarget.getProductSubType())){
				hql += " and t.productSubType = ? ";
				args2.add(newTarget.getProductSubType());
			}else{
				hql += " and t.productSubType is null ";
			}
			Target _target = baseDao.findFirstEntity(hql, args2.toArray(), Target.class);
			if(_target != null){
				List<Object> updateArgs = new ArrayList<Object>();
				// Each new month is the existing month plus the split share of the target, for
				// example 500 + 30*1200/100 = 860. The result is written by native SQL through
				// ROW_ID.
				updateArgs.add(_target.getM1()+(ts.getM1()*vaildataNull(newTarget.getM1()))/100);
				updateArgs.add(_target.getM2()+(ts.getM2()*vaildataNull(newTarget.getM2()))/100);
				updateArgs.add(_target.getM3()+(ts.getM3()*vaildataNull(newTarget.getM3()))/100);
				updateArgs.add(_target.getM4()+(ts.getM4()*vaildataNull(newTarget.getM4()))/100);
				updateArgs.add(_target.getM5()+(ts.getM5()*vaildataNull(newTarget.getM5()))/100);
				updateArgs.add(_target.getM6()+(ts.getM6()*vaildataNull(newTarget.getM6()))/100);
				updateArgs.add(_target.getM7()+(ts.getM7()*vaildataNull(newTarget.getM7()))/100);
				updateArgs.add(_target.getM8()+(ts.getM8()*vaildataNull(newTarget.getM8()))/100);
				updateArgs.add(_target.getM9()+(ts.getM9()*vaildataNull(newTarget.getM9()))/100);
				updateArgs.add(_target.getM10()+(ts.getM10()*vaildataNull(newTarget.getM10()))/100);
				updateArgs.add(_target.getM11()+(ts.getM11()*vaildataNull(newTarget.getM11()))/100);
				updateArgs.add(_target.getM12()+(ts.getM12()*vaildataNull(newTarget.getM12()))/100);
				
				updateArgs.add(_target.getId());
				baseDao.executeSQL(" update CX_TARGET set m1 = ? ,m2 = ? ,m3 = ? ,m4 = ? ,m5 = ? ,m6 = ? ,m7 = ? ,m8 = ? ,m9 = ? ,m10 = ?,m11 = ? ,m12 = ?  where ROW_ID = ? ",updateArgs.toArray());
			}else{
				// With no person row yet, each month is just the share, for example 30*1200/100 =
				// 360.
				List<Object> updateArgs = new ArrayList<Object>();
				updateArgs.add((ts.getM1()*vaildataNull(newTarget.getM1()))/100);
				updateArgs.add((ts.getM2()*vaildataNull(newTarget.getM2()))/100);
				updateArgs.add((ts.getM3()*vaildataNull(newTarget.getM3()))/100);
				updateArgs.add((ts.getM4()*vaildataNull(newTarget.getM4()))/100);
				updateArgs.add((ts.getM5()*vaildataNull(newTarget.getM5()))/100);
				updateArgs.add((ts.getM6()*vaildataNull(newTarget.getM6()))/100);
				updateArgs.add((ts.getM7()*vaildataNull(newTarget.getM7()))/100);
				updateArgs.add((ts.getM8()*vaildataNull(newTarget.getM8()))/100);
				updateArgs.add((ts.getM9()*vaildataNull(newTarget.getM9()))/100);
				updateArgs.add((ts.getM10()*vaildataNull(newTarget.getM10()))/100);
				updateArgs.add((ts.getM11()*vaildataNull(newTarget.getM11()))/100);
				updateArgs.add((ts.getM12()*vaildataNull(newTarget.getM12()))/100);
				// Then come object type '人员', a fresh UUID as ROW_ID, and the creator and updater
				// values, each with the current time.
				updateArgs.add("人员");
				updateArgs.add(UUIDUtils.getId());
				updateArgs.add("0-2");
				updateArgs.add(new Date());
				updateArgs.add("0-2");
				updateArgs.add(new Date());
				// Appended after the four key values so that the 25 arguments line up with the 25
				// insert columns.
				args.addAll(updateArgs);
				// A missing channel, big area or area id is stored as a single space rather than
				// null.
				args.add(newTarget.getChannelId()==null?" ":newTarget.getChannelId());
				args.add(newTarget.getBigareaId()==null?" ":newTarget.getBigareaId());
				args.add(newTarget.getAreaId()==null?" ":newTarget.getAreaId());
				System.out.println(args.toArray());
				baseDao.executeSQL(" insert into CX_TARGET (PARTNER_ID,year,type,OBJECT_ID,M1,M2,M3,M4,M5,M6,M7,M8,M9,M10,M11,M12,OBJECT_TYPE,ROW_ID,CREATED_BY,CREATED,LAST_UPD_BY,LAST_UPD,CHANNEL_ID,BIGAREA_ID,AREA_ID) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ",args.toArray());
			}
			
			
		
		}
		
	}


	/**
	 * Overload for person-level batches. It deletes and saves through the DAO directly, touches no
	 * TargetSplit shares, and replaces null months with 0 before each write.
	 */
	public void updatePersonTarget(List<Target> targetList, String delIds, Employee me) {
		// delIds must be non-null, and empty segments are skipped.
		String[] ids = delIds.split(",");
		for (String id : ids) {
			if(StringUtils.isEmpty(id)){
				continue;
			}
			Object[] args = { id };
			baseDao.executeHQL("delete Target where id= ?", args);
		}
		for (Target target : targetList) {			
			target.fillInitData(me);
			target.setPartnerId(me.getCurrentPartner().getId());
			// Channel is derived from the big area's parent region, as in update.
			if(target.getBigareaId() != null){
				target.setChannelId(Cache.getRegions(target.getBigareaId()).getParentId());
			}
			// Zeroes null months so that later share arithmetic, which unboxes the months of
			// person targets, reads 0.
			this.validataTarget(target);
			// A non-empty id means update; otherwise the target is inserted.
			if (StringUtils.isNotEmpty(target.getId())) {
				baseDao.update(target);
			}else{
				baseDao.save(target);
			}
		}
	}

	/**
	 * Replaces each null month with 0 on the entity itself.
	 */
	private void validataTarget(Target target) {
		target.setM1(vaildataNull(target.getM1()));
		target.setM2(vaildataNull(target.getM2()));
		target.setM3(vaildataNull(target.getM3()));
		target.setM4(vaildataNull(target.getM4()));
		target.setM5(vaildataNull(target.getM5()));
		target.setM6(vaildataNull(target.getM6()));
		target.setM7(vaildataNull(target.getM7()));
		target.setM8(vaildataNull(target.getM8()));
		target.setM9(vaildataNull(target.getM9()));
		target.setM10(vaildataNull(target.getM10()));
		target.setM11(vaildataNull(target.getM11()));
		target.setM12(vaildataNull(target.getM12()));
	}
	
	/********************************************************************************************************
	 * 导出excel
	 * 
	 * 
	 * * *****************************************************************************************************
	 */
	
	
	
	
	
	public static boolean excels(List<Target> list,String path,String name,HttpServletResponse response) {     
        // Builds a one-sheet workbook. Row 0 holds 16 titles, and from row 1 there is one row per
        // target: type name, applyer code and name, twelve months (null as 0) and unit.
        HSSFWorkbook wb = new HSSFWorkbook();     
         
        HSSFSheet sheet = wb.createSheet(name);   
        
         Row row = sheet.createRow((int)0);         
         String[] names={"目标类型","客户助记码","客户","一月","二月","三月","四月","五月","六月","七月","八月","九月","十月","十一月","十二月","单位"};
         for(int i=0;i<names.length;i++){
        	 row.createCell(i).setCellValue(names[i]);
         }
          for (int i = 0; i < list.size(); i++){   
        	  row = sheet.createRow((int)i+1);   
        	  
              Target stu = list.get((int)i);   
              row.createCell(0).setCellValue(stu.getTypeName());
              row.createCell(1).setCellValue(stu.getApplyerCode());
              row.createCell(2).setCellValue(stu.getApplyerName());
              
              row.createCell(3).setCellValue(vaildataNull(stu.getM1()));
              row.createCell(4).setCellValue(vaildataNull(stu.getM2()));
              row.createCell(5).setCellValue(vaildataNull(stu.getM3()));
              row.createCell(6).setCellValue(vaildataNull(stu.getM4()));
              row.createCell(7).setCellValue(vaildataNull(stu.getM5()));
              row.createCell(8).setCellValue(vaildataNull(stu.getM6()));
              row.createCell(9).setCellValue(vaildataNull(stu.getM7()));
              row.createCell(10).setCellValue(vaildataNull(stu.getM8()));
              row.createCell(11).setCellValue(vaildataNull(stu.getM9()));
              row.createCell(12).setCellValue(vaildataNull(stu.getM10()));
              row.createCell(13).setCellValue(vaildataNull(stu.getM11()));
              row.createCell(14).setCellValue(vaildataNull(stu.getM12()));
              row.createCell(15).setCellValue(stu.getUnit());
              
          }   
          try { 
              // The workbook is written to path + '\\' + name on disk and then passed to
              // ExcelUtil.download. Any exception is only printed, and true is returned in every
              // case.
              FileOutputStream fout = new FileOutputStream(path+"\\"+name);   
              wb.write(fout);   
              fout.close();
        	  ExcelUtil.download(path+"\\"+name, response);
          } catch (Exception e) {   
              e.printStackTrace();   
          }   
        return true;   
    } 
   
	
	
	
	public static boolean excelsPerson(List<Target> list,String path,String name,HttpServletResponse response) {     
        // Person variant of excels: the columns are type, year, employee name, twelve months and
        // unit, with every cell written as text.
        HSSFWorkbook wb = new HSSFWorkbook();     
         
        HSSFSheet sheet = wb.createSheet(name);   
        
         Row row = sheet.createRow(0);         
         String[] names={
        		 "目标类型",
        		 "年份",
        		 "人员",
        		 "一月",
        		 "二月",
        		 "三月","四月",
        		 "五月",
        		 "六月",
        		 "七月",
        		 "八月",
        		 "九月",
        		 "十月",
        		 "十一月",
        		 "十二月",
        		 "单位"};
         for(int i=0;i<names.length;i++){
        	 row.createCell(i).setCellValue(names[i]);
         }
          for (int i = 0; i < list.size(); i++){   
        	  row = sheet.createRow(i+1);   
        	  
              Target stu = list.get(i);   
              // Every value is turned into a string, so month cells hold text such as '0.0' for a
              // null month rather than numbers.
              String[] vals={
            		  stu.getTypeName(),
            		  String.valueOf(stu.getYear()),
            		  stu.getEmployeeName(),
            		  String.valueOf(vaildataNull(stu.getM1())),
            		  String.valueOf(vaildataNull(stu.getM2())),
            		  String.valueOf(vaildataNull(stu.getM3())),
            		  String.valueOf(vaildataNull(stu.getM4())),
            		  String.valueOf(vaildataNull(stu.getM5())),
           		      String.valueOf(vaildataNull(stu.getM6())),
           		      String.valueOf(vaildataNull(stu.getM7())),
           		      String.valueOf(vaildataNull(stu.getM8())),
           		      String.valueOf(vaildataNull(stu.getM9())),
           		      String.valueOf(vaildataNull(stu.getM10())),
           		      String.valueOf(vaildataNull(stu.getM11())),
           		      String.valueOf(vaildataNull(stu.getM12())),
           		      String.valueOf(stu.getUnit())
            		  };
              for(int j=0;j<vals.length;j++){
            	  row.createCell(j).setCellValue(vals[j]);
              }
              
          }   
          try { 
              FileOutputStream fout = new FileOutputStream(path+"\\"+name);   
              wb.write(fout);   
              fout.close();
        	  ExcelUtil.download(path+"\\"+name, response);
          } catch (Exception e) {   
              e.printStackTrace();   
          }   
        return true;   
    } 
	
	public static boolean exportCustomer(List<TargetWrap> list, String path, String name, HttpServletResponse response){
		 
		// Builds only the two header rows of a customer report, with seven fixed columns followed
		// by nineteen periods of three columns each.
		HSSFWorkbook wb = new HSSFWorkbook();
		// The sheet is named after today's date in yyyyMMdd plus '.xls', while the file on disk
		// uses the given name.
		HSSFSheet sheet = wb.createSheet(DateUtils.getCurrentDate("yyyyMMdd")+".xls");
		//style
		HSSFCellStyle style=wb.createCellStyle();
		style.setVerticalAlignment((short)1);// 垂直居中
		style.setAlignment((short)2);//1靠左，2居中，3靠右
		 
		Row row = sheet.createRow(0);  
		Row row2 = sheet.createRow(1);  
		String[] name1={"目标类型","单位","年份","渠道","大区","区域","客户"};
		String[] name2={"一月","二月","三月","第一季度","四月","五月","六月","第二季度","前半年","七月","八月","九月","第三季度","十月","十一月","十二月","第四季度","后半年","全年"};
		String[] name3={"目标","实际","完成率","目标","实际","完成率","目标","实际","完成率","目标","实际","完成率","目标","实际","完成率","目标","实际","完成率","目标","实际","完成率","目标","实际","完成率","去年完成率","今年完成率","增长率","目标","实际","完成率","目标","实际","完成率","目标","实际","完成率","目标","实际","完成率","目标","实际","完成率","目标","实际","完成率","目标","实际","完成率","目标","实际","完成率","去年完成率","今年完成率","增长率","目标","实际","完成率"};
		
		for(int i=0;i<name1.length;i++){
			 // Each of the seven leading titles spans rows 0 and 1 in its own column.
			 sheet.addMergedRegion(new CellRangeAddress(0,1,i,(short)i));
			 HSSFCell cell = (HSSFCell)row.createCell((short) i);
			 cell.setCellValue(name1[i]);
			 cell.setCellStyle(style);
		 }
		int ce=name1.length;
		// Each period title spans three columns after the seven fixed ones. Period i covers 7+3i
		// to 7+3i+2, so the ninth title, 前半年 (i = 8), takes columns 31 to 33.
		for(int i=0;i<name2.length;i++){
			sheet.addMergedRegion(new CellRangeAddress(0,0,ce+i*3,(short)ce+i*3+2));
			HSSFCell cell = (HSSFCell)row.createCell((short) (ce+i*3));
			cell.setCellValue(name2[i]);
			cell.setCellStyle(style);
		}
		// Row 1 holds 57 sub-titles, three per period, from column 7. The two half-year periods
		// carry 去年完成率, 今年完成率 and 增长率 instead of 目标, 实际 and 完成率.
		for(int i=0;i<name3.length;i++){
			HSSFCell s1 =(HSSFCell)row2.createCell((short) (ce+i));
			s1.setCellValue(name3[i]);
			s1.setCellStyle(style);
		}
		try {
			// Same write-then-download step as excels. Failures are printed, and true is returned
			// regardless.
			FileOutputStream fout = new FileOutputStream(path+"\\"+name);
			wb.write(fout);
			fout.close();
			ExcelUtil.download(path+"\\"+name, response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * Maps null to 0.0 and passes other values through. It is used wherever months feed
	 * arithmetic, SQL arguments or export cells.
	 */
	private static Double vaildataNull(Double db){
		 
		 if (null==db) {
			db=0d;
		}
		
		 return db;
	 }

	/**
	 * Same query as queryTargetByCustomer, returning just the list. It still passes rowsize and
	 * pageNo to search, so only one page comes back.
	 */
	public List<Target> queryAllTargetByCustomer(TargetCondition condition,Employee emp, int pageNo, int rowsize){
		StringBuffer hql = new StringBuffer();
		hql.append("select t from Target t,Customer c where t.partnerId = ? and c.supplierId = t.partnerId and c.applyerId = t.objectId and t.objectType = '客户'");
		List<Object> args = new ArrayList<Object>();
		args.add(emp.getCurrentPartner().getId());
		String regions=this.personnelService.getFRegionsByUserId(emp.getId());
		hql.append(" and ( t.areaId in  (");
		hql.append(regions);
		hql.append(" )");
		hql.append("or t.bigareaId in(");
		hql.append(regions);
		hql.append(") )");
		
		if(StringUtils.isNotEmpty(condition.getTargetType())){
			hql.append(" and t.type = ? ");
			args.add(condition.getTargetType());
		}
		if(StringUtils.isNotEmpty(condition.getYear())){
			hql.append(" and t.year = ? ");
			args.add(Long.valueOf(condition.getYear()));
		}
		if(StringUtils.isNotEmpty(condition.getObjectId())){
			hql.append(" and t.objectId = ? ");
			args.add(condition.getObjectId());
		}
		if(StringUtils.isNotEmpty(condition.getChannelType())){
			hql.append(" and c.partnerChnlType = ? ");
			args.add(condition.getChannelType());
		}
		if(StringUtils.isNotEmpty(condition.getBigAreaCode())){
			hql.append(" and c.bigAreaCode = ? ");
			args.add(condition.getBigAreaCode());
		}
		if(StringUtils.isNotEmpty(condition.getAreaCode())){
			hql.append(" and c.areaCode = ? ");
			args.add(condition.getAreaCode());
		}
		if(StringUtils.isNotEmpty(condition.getCustomerName())){
			hql.append(" and c.applyerName like ? ");
			args.add("%"+condition.getCustomerName()+"%");
		}
		Page page = baseDao.search(hql.toString(), args.toArray(), rowsize, pageNo);

		return page.getList();
		
	}
	
	/**
	 * Same query as queryTargetDataByCustomer, with the same region splice and partner flag
	 * handling, returning one page's list.
	 */
	public List<TargetData> queryAllTargetDataByCustomer(TargetCondition condition,Employee emp, int pageNo, int rowsize){
		StringBuffer hql = new StringBuffer();
		hql.append("select t from TargetData t,Partner p,Customer c where t.userId is null and p.id = t.supplierId and c.supplierId = t.supplierId and c.applyerId = t.applyerId ");
		List<Object> args = new ArrayList<Object>();
		String regions=this.personnelService.getFRegionsByUserId(emp.getId());
		hql.append(" and ( t.areaId in  (");
		hql.append(regions);
		hql.append(" )");
		hql.append("or t.bigareaId in(");
		hql.append(regions);
		hql.append(") )");
		
		if(condition.isPartner()){
			hql.append(" and t.applyerId = ? ");
		}else{
			hql.append(" and t.supplierId = ? ");
		}
		args.add(emp.getCurrentPartner().getId());
		if(StringUtils.isNotEmpty(condition.getTargetType())){
			hql.append(" and t.type = ? ");
			args.add(condition.getTargetType());
		}
		if(StringUtils.isNotEmpty(condition.getYear())){
			hql.append(" and t.year = ? ");
			args.add(Long.valueOf(condition.getYear()));
		}
		
		if(StringUtils.isNotEmpty(condition.getObjectId())){
			hql.append(" and t.userId = ? ");
			args.add(condition.getObjectId());
		}
		if(StringUtils.isNotEmpty(condition.getChannelType())){
			hql.append(" and c.partnerChnlType = ? ");
			args.add(condition.getChannelType());
		}
		if(StringUtils.isNotEmpty(condition.getBigAreaCode())){
			hql.append(" and c.bigAreaCode = ? ");
			args.add(condition.getBigAreaCode());
		}
		if(StringUtils.isNotEmpty(condition.getAreaCode())){
			hql.append(" and c.areaCode = ? ");
			args.add(condition.getAreaCode());
		}
		if(StringUtils.isNotEmpty(condition.getCustomerName())){
			hql.append(" and c.applyerName like ? ");
			args.add("%"+condition.getCustomerName()+"%");
		}
		Page page = baseDao.search(hql.toString(), args.toArray(), rowsize, pageNo);
		return page.getList();
	}
	
}
