/*
 * Reads, edits and exports yearly targets for the current partner. Each target holds twelve
 * monthly values (M1 to M12), and its object is either a customer ('客户') or a person ('人员'). Query
 * helpers build HQL text from the optional filters of a TargetCondition, mostly limited to the
 * region list that personnelService returns for the user. The queryBy methods then group Target
 * and TargetData rows into wrappers keyed by union id plus a grouping id. Saving customer targets
 * keeps personnel targets in step through TargetSplit percentages, and the static exports fill an
 * HSSF workbook, write it under a path and pass it to ExcelUtil.download.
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

@Service
public class TargetService {
	/**
	 * Data access used here for HQL lookups, paged searches, entity save and update, and native
	 * SQL statements.
	 */
	@Autowired
	BaseDao baseDao;
	
	/**
	 * Source of the contract MBO rows that queryByPartner groups into TargetPartnerWrap objects.
	 */
	@Autowired
	private PactMainService pactMainService;
	/**
	 * Supplies, per user id, the region list string that the customer queries splice into their IN
	 * clauses.
	 */
	@Autowired
	private PersonnelService personnelService;
	
	/**
	 * Builds one wrapper from the employee's personnel targets and the partner's unpaged
	 * TargetData rows. The two lists are loaded independently and are not matched to each other
	 * here.
	 */
	public TargetWrap queryByEmployee(TargetCondition condition,Employee emp) {
		List<Target> targetList = queryTargetByEmployee(condition, emp);		
		List<TargetData> targetDataList = queryTargetDataByEmployee(condition, emp);
		
		TargetWrap tw = new TargetWrap();
		tw.addTargetList(targetList);
		tw.addTargetDataList(targetDataList);
		return tw;
	}

	/**
	 * Groups this year's and last year's customer targets and actual data by customer. Targets of
	 * the condition year create one TargetWrap per key unionId+objectId. Data rows, last year's
	 * targets and last year's data are attached only when their key already exists. Targets and
	 * data are paged separately with the same pageNo and rowsize, so only data on this page that
	 * meets a target on this page is kept.
	 */
	public List<TargetWrap> queryByCustomer(TargetCondition condition,Employee emp,int pageNo,int rowsize) {
		Map<String,TargetWrap> map = new HashMap<String, TargetWrap>();
		List<Target> targetList = queryTargetByCustomer(condition, emp,pageNo,rowsize);		
		List<TargetData> targetDataList = queryTargetDataByCustomer(condition, emp,pageNo,rowsize);
		// same queries for the previous year
		condition.setYear(String.valueOf(Integer.valueOf(condition.getYear())-1));
		List<Target> targetList2 = queryTargetByCustomer(condition, emp,pageNo,rowsize);		
		List<TargetData> targetDataList2 = queryTargetDataByCustomer(condition, emp,pageNo,rowsize);
		
		for(Target target:targetList){
			// Target and data keys meet because queryTargetByCustomer joins c.applyerId =
			// t.objectId and the data key uses applyerId. For example, union U1 and customer C9
			// give key U1C9 on both sides.
			String customerId = getCustomerId(target);
			TargetWrap tw = map.get(customerId);
			if(tw==null){
				tw = new TargetWrap();
				map.put(customerId, tw);
			}
			tw.addTarget(target);
		}
		
		for(TargetData targetData:targetDataList){
			String customerId = targetData.getUnionId()+targetData.getApplyerId();
			TargetWrap tw = map.get(customerId);
			if(tw!=null){
				tw.addTargetData(targetData);
			}
		}
		
		// Previous-year rows only add to existing wrappers, so a customer with a target last year
		// but none this year produces no entry.
		for(Target target:targetList2){
			String customerId = getCustomerId(target);
			TargetWrap tw = map.get(customerId);
			if(tw!=null){
				tw.addTarget2(target);
			}
		}
		
		for(TargetData targetData:targetDataList2){
			String customerId = targetData.getUnionId()+targetData.getApplyerId();
			TargetWrap tw = map.get(customerId);
			if(tw!=null){
				tw.addTargetData2(targetData);
			}
		}
		
		// Wrappers come out in HashMap order, not in query order.
		List<TargetWrap> list = new ArrayList<TargetWrap>();
		list.addAll(map.values());
		return list;
	}
	
	/**
	 * Groups the partner's contract MBO rows by year plus target type, then attaches the
	 * TargetData rows in which the current partner is the applyer rather than the supplier.
	 */
	public List<TargetPartnerWrap> queryByPartner(TargetCondition condition,Employee emp,int pageNo,int rowsize) {
		List<PactMbo> pactMboList = pactMainService.getPactMbos(condition, emp,pageNo, rowsize);	
		// Set on the caller's condition after the MBO query, so queryTargetDataByCustomer filters
		// on t.applyerId instead of t.supplierId. The flag stays set on the condition afterwards.
		condition.setPartner(true);
		List<TargetData> targetDataList = queryTargetDataByCustomer(condition, emp,pageNo,rowsize);
		
		Map<String,TargetPartnerWrap> map = new HashMap<String, TargetPartnerWrap>();
		for(PactMbo pactMbo:pactMboList){
			// The key is the year and target type joined as text. Data rows are matched by their
			// year and type joined the same way, and data without a matching MBO group is dropped.
			String customerId = pactMbo.getYear() + pactMbo.getTargetType();
			TargetPartnerWrap tw = map.get(customerId);
			if(tw==null){
				tw = new TargetPartnerWrap();
				map.put(customerId, tw);
			}
			tw.addTarget(pactMbo);
		}
		
		for(TargetData targetData:targetDataList){
			String customerId = targetData.getYear() + targetData.getType();
			TargetPartnerWrap tw = map.get(customerId);
			if(tw!=null){
				tw.addTargetData(targetData);
			}
		}

		List<TargetPartnerWrap> list = new ArrayList<TargetPartnerWrap>();
		list.addAll(map.values());
		return list;
	}
	
	/**
	 * Groups customer targets and actual data by union id plus big-area id. Targets create the
	 * groups, and data rows without a matching group are dropped.
	 */
	public List<TargetWrap> queryByBigarea(TargetCondition condition,Employee emp,int pageNo,int rowsize) {
		List<Target> targetList = queryTargetByCustomer(condition, emp,pageNo,rowsize);		
		List<TargetData> targetDataList = queryTargetDataByCustomer(condition, emp,pageNo,rowsize);
		Map<String,TargetWrap> map = new HashMap<String, TargetWrap>();
		for(Target target:targetList){
			String bigareaId = getBigareaId(target);
			TargetWrap tw = map.get(bigareaId);
			if(tw==null){
				tw = new TargetWrap();
				map.put(bigareaId, tw);
			}
			tw.addTarget(target);
		}
		
		for(TargetData targetData:targetDataList){
			String bigareaId = targetData.getUnionId()+targetData.getBigareaId();
			TargetWrap tw = map.get(bigareaId);
			if(tw!=null){
				tw.addTargetData(targetData);
			}
		}

		List<TargetWrap> list = new ArrayList<TargetWrap>();
		list.addAll(map.values());
		return list;
	}
	
	/**
	 * Groups the partner's personnel targets and the TargetData rows that carry a user id by union
	 * id plus person. The person is objectId for targets and userId for data.
	 */
	public List<TargetWrap> queryBySalesman(TargetCondition condition,Employee emp,int pageNo,int rowsize) {
		List<Target> targetList = queryTargetBySalesman(condition, emp,pageNo,rowsize);		
		List<TargetData> targetDataList = queryTargetDataBySalesman(condition, emp,pageNo,rowsize);
		Map<String,TargetWrap> map = new HashMap<String, TargetWrap>();
		for(Target target:targetList){
			String bigareaId = target.getUnionId()+target.getObjectId();
			TargetWrap tw = map.get(bigareaId);
			if(tw==null){
				tw = new TargetWrap();
				map.put(bigareaId, tw);
			}
			tw.addTarget(target);
		}
		
		for(TargetData targetData:targetDataList){
			String bigareaId = targetData.getUnionId()+targetData.getUserId();
			TargetWrap tw = map.get(bigareaId);
			if(tw!=null){
				tw.addTargetData(targetData);
			}
		}

		List<TargetWrap> list = new ArrayList<TargetWrap>();
		list.addAll(map.values());
		return list;
	}
	
	/**
	 * Groups customer targets and their data by a level chosen with type: "0" product sub-type and
	 * type, "1" customer, "2" area, "3" big area, "4" channel, "5" union only. Every key begins
	 * with the union id, so the same area under two unions forms two groups.
	 */
	public List<TargetWrap> queryByTarget(TargetCondition condition,Employee emp,String type,int pageNo,int rowsize) {
		Map<String,TargetWrap> map = new HashMap<String, TargetWrap>();
		List<Target> targetList = queryAllTargetByCustomer(condition, emp,pageNo,rowsize);		
		List<TargetData> targetDataList = queryAllTargetDataByCustomer(condition, emp,pageNo,rowsize);
		
		for(Target target:targetList){
			String customerId = "";
			// "0" is tested in its own if, outside the else-if chain. None of the later tests
			// match "0", so the product key is kept. Any unlisted type value leaves the key as the
			// empty string, which puts all rows in one group.
			if("0".equals(type)){
				customerId = getCus(target);
			}
			if("1".equals(type)){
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
			// The key can be null when a getter returns null for a non-customer target. HashMap
			// accepts a null key, but the query that feeds this loop returns only customer
			// targets.
			TargetWrap tw = map.get(customerId);
			if(tw==null){
				tw = new TargetWrap();
				map.put(customerId, tw);
			}
			tw.addTarget(target);
		}
		
		for(TargetData targetData:targetDataList){
			String customerId = "";
			if("0".equals(type)){
				// Same format as getCus: union, sub-type, "-", type. For example, U1, S2 and P1
				// give "U1S2-P1".
				customerId = targetData.getUnionId()+targetData.getProductSubType()+"-"+targetData.getProductType();
			}
			if("1".equals(type)){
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
			if(tw!=null){
				tw.addTargetData(targetData);
			}
		}

		List<TargetWrap> list = new ArrayList<TargetWrap>();
		list.addAll(map.values());
		return list;
	}
	
	/**
	 * Returns the union id plus the customer's partner channel type. Customer targets read it from
	 * their linked Customer, which must be present. Other targets look up a customer whose city
	 * manager is the target's object and whose supplier is the target's partner.
	 */
	public String  getChannelTypeId(Target target){
		if("客户".equals(target.getObjectType())){
			return target.getUnionId()+target.getCustomer().getPartnerChnlType();
		}else{
			// Only customers valid now count: start date on or before now, and end date on or
			// after now or unset. If several match, the first row returned is used; if none match,
			// the method returns null.
			List<Customer> customers = baseDao.findEntity(" from Customer c where c.cityManagerId = ? and c.supplierId = ? and startdate <= ? and (enddate >= ? or enddate is null )", 
					new Object[]{target.getObjectId(),target.getPartnerId(),new Date(),new Date()},Customer.class);
			if(customers.size()>0){
				Customer customer = customers.get(0);
				return target.getUnionId()+customer.getPartnerChnlType();
			}else{
				return null;
			}
		}
	}
	
	/**
	 * Same lookup as getChannelTypeId, but yields the union id plus the big-area code. It differs
	 * from getBigareaId below, which reads the target's own field.
	 */
	public String  getBigAreaId(Target target){
		if("客户".equals(target.getObjectType())){
			return target.getUnionId()+target.getCustomer().getBigAreaCode();
		}else{
			List<Customer> customers = baseDao.findEntity(" from Customer c where c.cityManagerId = ? and c.supplierId = ? and startdate <= ? and (enddate >= ? or enddate is null )", 
					new Object[]{target.getObjectId(),target.getPartnerId(),new Date(),new Date()},Customer.class);
			if(customers.size()>0){
				Customer customer = customers.get(0);
				return target.getUnionId()+customer.getBigAreaCode();
			}else{
				return null;
			}
		}
	}
	
	/**
	 * Same lookup pattern, yielding the union id plus the area code. It returns null when a
	 * non-customer target has no active customer.
	 */
	public String getAreaId(Target target) {
		if("客户".equals(target.getObjectType())){
			return target.getUnionId()+target.getCustomer().getAreaCode();
		}else{
			List<Customer> customers = baseDao.findEntity(" from Customer c where c.cityManagerId = ? and c.supplierId = ? and startdate <= ? and (enddate >= ? or enddate is null )", 
					new Object[]{target.getObjectId(),target.getPartnerId(),new Date(),new Date()},Customer.class);
			if(customers.size()>0){
				Customer customer = customers.get(0);
				return target.getUnionId()+customer.getAreaCode();
			}else{
				return null;
			}
		}
	}
	
	/**
	 * For customer targets the person is the customer's city manager; for other targets the person
	 * is the target's object id. Either way the union id is prefixed.
	 */
	public String getPersonId(Target target) {
		if("客户".equals(target.getObjectType())){
			return target.getUnionId()+target.getCustomer().getCityManagerId();
		}else{
			return target.getUnionId()+target.getObjectId();
		}
	}
	
	/**
	 * Product grouping key for customer targets, in the same format queryByTarget builds for data
	 * rows with type "0". Returns null for other object types.
	 */
	public String getCus(Target target) {
		if("客户".equals(target.getObjectType())){
			return target.getUnionId()+target.getProductSubType()+"-"+target.getProductType();
		}else{
			return null;
		}
	}

	/**
	 * Customer key used by queryByCustomer and by queryByTarget with type "1". For example, union
	 * U1 with object C9 gives "U1C9". Returns null for personnel targets.
	 */
	public String  getCustomerId(Target target){
		if("客户".equals(target.getObjectType())){
			return target.getUnionId()+target.getObjectId();
		}else{
			return null;
		}
	}
	
	/**
	 * Reads the big-area id stored on the target itself, with no customer lookup. Returns null for
	 * personnel targets.
	 */
	public String  getBigareaId(Target target){
		if("客户".equals(target.getObjectType())){
			return target.getUnionId()+target.getBigareaId();
		}else{
			return null;
		}
	}
	
	/**
	 * Builds the channel key from the target's own channel id, which update fills from the parent
	 * of the big-area region. Returns null for personnel targets.
	 */
	public String  getChannelId(Target target){
		if("客户".equals(target.getObjectType())){
			return target.getUnionId()+target.getChannelId();
		}else{
			return null;
		}
	}
	
	/**
	 * Loads the employee's own personnel targets under the current partner, unpaged, optionally
	 * narrowed by target type and year.
	 */
	public List<Target> queryTargetByEmployee(TargetCondition condition,Employee emp){
		
		StringBuffer hql = new StringBuffer();
		hql.append("select t from Target t where t.partnerId = ? and t.objectId = ? and t.objectType = '人员'");;
		List<Object> args = new ArrayList<Object>();
		args.add(emp.getCurrentPartner().getId());
		args.add(emp.getId());
		
		if(StringUtils.isNotEmpty(condition.getTargetType())){
			hql.append(" and t.type = ? ");
			args.add(condition.getTargetType());
		}
		if(StringUtils.isNotEmpty(condition.getYear())){
			hql.append(" and t.year = ? ");
			// The year is bound as a Long, so non-numeric year text throws NumberFormatException
			// before the query runs.
			args.add(Long.valueOf(condition.getYear()));
		}

		List<Target> list = baseDao.findEntity(hql.toString(),args.toArray(), Target.class);		
		return list;
	}
	
	/**
	 * Loads one page of the current partner's customer targets. Each is joined to the customer row
	 * of the same supplier and limited to the user's regions and the optional condition filters.
	 */
	public List<Target> queryTargetByCustomer(TargetCondition condition,Employee emp,int pageNo,int rowsize){
		
		StringBuffer hql = new StringBuffer();
		hql.append("select t from Target t,Customer c where t.partnerId = ? and c.supplierId = t.partnerId and c.applyerId = t.objectId and t.objectType = '客户'");;
		List<Object> args = new ArrayList<Object>();
		args.add(emp.getCurrentPartner().getId());
		
		// The returned region string is appended as query text, not bound as a parameter. It must
		// already be a list that the IN clause accepts.
		String regions = personnelService.getFRegionsByUserId(emp.getId());
		hql.append(" and ( t.areaId in  ("); 
		hql.append(regions);
		hql.append(" )");
		
        // The same regions are tested against both area and big area. The outer parentheses keep
        // the OR from escaping the AND filters around it.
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
			// The name is wrapped in % on both sides for a contains match; for example, "abc"
			// becomes "%abc%".
			args.add("%" + condition.getCustomerName() + "%");
		}
		// baseDao.search takes rowsize before pageNo, and the list returned holds only the
		// requested page.
		Page page = baseDao.search(hql.toString(),args.toArray(),rowsize, pageNo);
		return page.getList(); 
	}
	
	/**
	 * Loads the partner's TargetData as supplier, unpaged. The employee is used only for its
	 * current partner id, not as a row filter.
	 */
	public List<TargetData> queryTargetDataByEmployee(TargetCondition condition,Employee emp){
		
		StringBuffer hql = new StringBuffer();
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

		List<TargetData> list = baseDao.findEntity(hql.toString(),args.toArray(), TargetData.class);		
		return list;
	}
	
	/**
	 * Loads a page of customer-level TargetData, meaning rows with no user id. Rows are joined to
	 * the supplying Partner and the matching Customer, then limited to the user's regions and the
	 * condition filters.
	 */
	public List<TargetData> queryTargetDataByCustomer(TargetCondition condition,Employee emp,int pageNo,int rowsize){
		
		StringBuffer hql = new StringBuffer();
		hql.append("select t from TargetData t,Partner p,Customer c where t.userId is null and p.id = t.supplierId and c.supplierId = t.supplierId and c.applyerId = t.applyerId ");
		List<Object> args = new ArrayList<Object>();
		
		String regions = personnelService.getFRegionsByUserId(emp.getId());
		hql.append(" and ( t.areaId in  ("); 
		hql.append(regions);
		hql.append(" )");
		
        hql.append("or t.bigareaId in(");
        hql.append(regions);
        hql.append(") )");
		
		// The partner flag decides which side of the data row must be the current partner: the
		// applyer when set, the supplier otherwise.
		if(condition.isPartner()){
			hql.append(" and t.applyerId = ? ");
		}else{
			hql.append(" and t.supplierId = ? ");
		}
		// Added after the region text because that text has no placeholders, so this is still the
		// first bound value.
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
			args.add("%" + condition.getCustomerName() + "%");
		}
		Page page = baseDao.search(hql.toString(),args.toArray(), rowsize, pageNo);
		return page.getList();
	}
	
	/**
	 * Loads a page of the partner's personnel targets sorted by object id, optionally narrowed by
	 * year, person and target type.
	 */
	private List<Target> queryTargetBySalesman(TargetCondition condition,Employee emp,int pageNo,int rowsize){
		
		StringBuffer hql = new StringBuffer();
		hql.append("select t from Target t where t.partnerId = ? and t.objectType = '人员'");;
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
		Page page = baseDao.search(hql.toString(),args.toArray(),rowsize, pageNo);
		return page.getList();
	}
	
	/**
	 * Loads a page of person-level TargetData (user id present) where the partner is the supplier,
	 * sorted by type. The filters mirror queryTargetBySalesman, with userId in place of objectId.
	 */
	private List<TargetData> queryTargetDataBySalesman(TargetCondition condition,Employee emp,int pageNo,int rowsize){
		
		StringBuffer hql = new StringBuffer();
		hql.append("select t from TargetData t where t.userId is not null and t.supplierId = ? ");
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
		Page page = baseDao.search(hql.toString(),args.toArray(),rowsize, pageNo);
		return page.getList();
	}
	
	/**
	 * Returns the Page object itself, not just its list, of customer targets sorted by object id.
	 * Unlike the query helpers above, no region limit applies.
	 */
	public Page getTargetPageByCustomer(TargetCondition condition,Employee emp){
		StringBuffer hql = new StringBuffer();
		// Partner p is joined as the customer's applyer. The channel filter here therefore tests
		// p.saleChannelTypeCode, while the region-limited queries test c.partnerChnlType.
		hql.append("select t from Target t,Partner p,Customer c where p.id = c.applyerId and t.partnerId = ? and c.supplierId = t.partnerId and c.applyerId = t.objectId and t.objectType = '客户'");;
		List<Object> args = new ArrayList<Object>();
		args.add(emp.getCurrentPartner().getId());
		if(StringUtils.isNotEmpty(condition.getTargetType())){
			hql.append(" and t.type = ? ");
			args.add(condition.getTargetType());
		}
		if(StringUtils.isNotEmpty(condition.getYear())){
			hql.append(" and t.year = ? ");
			args.add(Long.valueOf(Long.parseLong(condition.getYear())));
		}
		if(StringUtils.isNotEmpty(condition.getObjectId())){
			hql.append(" and t.objectId = ? ");
			args.add(condition.getObjectId());
		}
		if(StringUtils.isNotEmpty(condition.getChannelType())){
			hql.append(" and p.saleChannelTypeCode = ? ");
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
			args.add("%" + condition.getCustomerName() + "%");
		}
		hql.append(" order by t.objectId ");
		// Page size falls back to Constant.DEFAULT_ROWS when the condition has none. The page
		// number comes from the condition, not from a parameter.
		Page page = baseDao.search(hql.toString(),args.toArray(),condition.getRowsize() == null ? Constant.DEFAULT_ROWS : condition.getRowsize(), condition.getPageno());
		return page;
	}
	
	/**
	 * Unpaged form of getTargetPageByCustomer, with the same joins and filters but no ordering
	 * clause.
	 */
	public List<Target> getTargetListByCustomer(TargetCondition condition,Employee emp){
		StringBuffer hql = new StringBuffer();
		hql.append("select t from Target t,Partner p,Customer c where p.id = c.applyerId and t.partnerId = ? and c.supplierId = t.partnerId and c.applyerId = t.objectId and t.objectType = '客户'");;
		List<Object> args = new ArrayList<Object>();
		args.add(emp.getCurrentPartner().getId());
		if(StringUtils.isNotEmpty(condition.getTargetType())){
			hql.append(" and t.type = ? ");
			args.add(condition.getTargetType());
		}
		if(StringUtils.isNotEmpty(condition.getYear())){
			hql.append(" and t.year = ? ");
			args.add(Long.valueOf(Long.parseLong(condition.getYear())));
		}
		if(StringUtils.isNotEmpty(condition.getObjectId())){
			hql.append(" and t.objectId = ? ");
			args.add(condition.getObjectId());
		}
		if(StringUtils.isNotEmpty(condition.getChannelType())){
			hql.append(" and p.saleChannelTypeCode = ? ");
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
			args.add("%" + condition.getCustomerName() + "%");
		}
		
		List<Target> list = baseDao.findEntity(hql.toString(),args.toArray(), Target.class);		
		return list;
	}
	
	/**
	 * Returns a page of personnel targets joined to PartnerContact, so they can be filtered by
	 * contact name.
	 */
	public Page getTargetPageByPerson(TargetCondition condition,Employee emp){
		StringBuffer hql = new StringBuffer();
		hql.append("select distinct t from Target t,PartnerContact e where t.objectId = e.id and t.partnerId = ? and t.objectType = '人员'");;
		List<Object> args = new ArrayList<Object>();
		args.add(emp.getCurrentPartner().getId());
		if(StringUtils.isNotEmpty(condition.getTargetType())){
			hql.append(" and t.type = ? ");
			args.add(condition.getTargetType());
		}
		if(StringUtils.isNotEmpty(condition.getYear())){
			hql.append(" and t.year = ? ");
			args.add(Long.valueOf(Long.parseLong(condition.getYear())));
		}
		if(StringUtils.isNotEmpty(condition.getObjectId())){
			hql.append(" and t.objectId = ? ");
			args.add(condition.getObjectId());
		}
		// Channel, big-area and area filters here test the target's own columns, not a customer's.
		if(StringUtils.isNotEmpty(condition.getChannelType())){
			hql.append(" and t.channelId = ? ");
			args.add(condition.getChannelType());
		}
		if(StringUtils.isNotEmpty(condition.getBigAreaCode())){
			hql.append(" and t.bigareaId = ? ");
			args.add(condition.getBigAreaCode());
		}
		if(StringUtils.isNotEmpty(condition.getAreaCode())){
			hql.append(" and t.areaId = ? ");
			args.add(condition.getAreaCode());
		}
		if(StringUtils.isNotEmpty(condition.getPersonName())){
			hql.append(" and e.name like ? ");
			args.add("%" + condition.getPersonName() + "%");
		}
		hql.append(" order by t.objectId ");
		// Pages with searchForPager2 rather than search; page size defaults to
		// Constant.DEFAULT_ROWS.
		Page page = baseDao.searchForPager2(hql.toString(),args.toArray(), 
				condition.getRowsize()==null?Constant.DEFAULT_ROWS:condition.getRowsize(),condition.getPageno());
		return page;
	}
	
	/**
	 * Unpaged form of getTargetPageByPerson, with the same filters and no ordering.
	 */
	public List<Target> getTargetListByPerson(TargetCondition condition,Employee emp){
		StringBuffer hql = new StringBuffer();
		hql.append("select distinct t from Target t,PartnerContact e where t.objectId = e.id and t.partnerId = ? and t.objectType = '人员'");
		List<Object> args = new ArrayList<Object>();
		args.add(emp.getCurrentPartner().getId());
		if(StringUtils.isNotEmpty(condition.getTargetType())){
			hql.append(" and t.type = ? ");
			args.add(condition.getTargetType());
		}
		if(StringUtils.isNotEmpty(condition.getYear())){
			hql.append(" and t.year = ? ");
			args.add(Long.valueOf(Long.parseLong(condition.getYear())));
		}
		if(StringUtils.isNotEmpty(condition.getObjectId())){
			hql.append(" and t.objectId = ? ");
			args.add(condition.getObjectId());
		}
		if(StringUtils.isNotEmpty(condition.getChannelType())){
			hql.append(" and t.channelId = ? ");
			args.add(condition.getChannelType());
		}
		if(StringUtils.isNotEmpty(condition.getBigAreaCode())){
			hql.append(" and t.bigareaId = ? ");
			args.add(condition.getBigAreaCode());
		}
		if(StringUtils.isNotEmpty(condition.getAreaCode())){
			hql.append(" and t.areaId = ? ");
			args.add(condition.getAreaCode());
		}
		if(StringUtils.isNotEmpty(condition.getPersonName())){
			hql.append(" and e.name like ? ");
			args.add("%" + condition.getPersonName() + "%");
		}
		
		List<Target> list = baseDao.findEntity(hql.toString(),args.toArray(), Target.class);		
		return list;
	}
	
	/**
	 * Saves a batch of targets for the current partner and keeps the derived personnel targets in
	 * step. Deletions in delIds run first; then each target is inserted if it has no id, or
	 * rewritten if it has one. Ids that do not belong to the current partner are skipped without
	 * error, for deletes and updates alike.
	 */
	public void update(List<Target> targetList,String delIds,Employee me) {
		Target oldTarget = null;
		// delIds is a comma-separated id list. Empty pieces, as in "a,,b", are ignored, and a null
		// delIds throws NullPointerException.
		String[] ids = delIds.split(",");
		for(String id :ids){
			if(!StringUtils.isEmpty(id)){
				if(!isPartnerTarget(id, me)){
					continue;
				}
				Object[] args = new Object[]{id, me.getCurrentPartner().getId()};
				oldTarget = (Target)baseDao.get(Target.class, id);
				// Shares must be subtracted before the delete, because deletePersonTarget needs
				// the stored months, year and type of the row being removed.
				deletePersonTarget(oldTarget);
				baseDao.executeHQL("delete Target where id= ? and partnerId = ?",args);
			}
		}
		for(Target target : targetList){
			target.fillInitData(me);
			// Any partner id sent with the target is replaced, so each target is saved under the
			// caller's current partner.
			target.setPartnerId(me.getCurrentPartner().getId());
			if(target.getBigareaId()!=null){
				// The channel id is derived, not taken from input: it is the parent of the
				// big-area region held in Cache. It is left as given when the big area is null.
				target.setChannelId(Cache.getRegions(target.getBigareaId()).getParentId());
			}
			if(StringUtils.isEmpty(target.getId())){
				try {
					// Null months become 0.0 before the save, so the share arithmetic in
					// addPersonTarget works on numbers.
					validataTarget(target);
					baseDao.save(target);
					// Personnel shares are added only after the save succeeds. If the save throws,
					// no share is added and the exception is passed on.
					addPersonTarget(target);
				}catch (Exception e) {
					// Any failure is rethrown unchecked, and the remaining targets of the batch
					// are not processed.
					throw new RuntimeException(e);
				}
			}else{
				try {
					// Inside the try, continue moves on to the next target.
					if(!isPartnerTarget(target.getId(), me)){
						continue;
					}
					oldTarget = (Target)baseDao.get(Target.class, target.getId());
					// Shares are adjusted from the stored old row before the SQL update overwrites
					// it.
					updatePersonTarget(oldTarget,target);

					List<Object> args = new ArrayList<Object>();
					// Native SQL on CX_TARGET resets each listed column from the incoming target.
					// Null months are stored as 0.
					String sql = " update CX_TARGET set PARTNER_ID = ? ,year = ?,type = ?,CHANNEL_ID = ?,BIGAREA_ID = ?,AREA_ID = ?,OBJECT_ID = ?,PRODUCT_TYPE = ?,PRODUCT_SUB_TYPE = ?," ;
					args.add(target.getPartnerId());
					args.add(target.getYear());
					args.add(target.getType());
					args.add(target.getChannelId());
					args.add(target.getBigareaId());
					args.add(target.getAreaId());
					args.add(target.getObjectId());
					args.add(target.getProductType());
					args.add(target.getProductSubType());
					sql +="M1 = ?,";
					args.add(vaildataNull(target.getM1()));
					sql +="M2 = ?,";
					args.add(vaildataNull(target.getM2()));
					sql +="M3 = ?,";
					args.add(vaildataNull(target.getM3()));
					sql +="M4 = ?,";
					args.add(vaildataNull(target.getM4()));
					sql +="M5 = ?,";
					args.add(vaildataNull(target.getM5()));
					sql +="M6 = ?,";
					args.add(vaildataNull(target.getM6()));
					sql +="M7 = ?,";
					args.add(vaildataNull(target.getM7()));
					sql +="M8 = ?,";
					args.add(vaildataNull(target.getM8()));
					sql +="M9 = ?,";
					args.add(vaildataNull(target.getM9()));
					sql +="M10 = ?,";
					args.add(vaildataNull(target.getM10()));
					sql +="M11 = ?,";
					args.add(vaildataNull(target.getM11()));
					sql +="M12 = ?,";
					args.add(vaildataNull(target.getM12()));
					// The WHERE clause repeats the partner id, so the row changes only while it
					// belongs to the current partner.
					sql +=" OBJECT_TYPE = ? where ROW_ID = ? and PARTNER_ID = ? ";
					args.add(target.getObjectType());
					args.add(target.getId());
					args.add(target.getPartnerId());
					baseDao.executeSQL(sql, args.toArray());
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}
	}
	
	/**
	 * Removes the shares a customer target gave to personnel targets. For each TargetSplit of that
	 * customer, year and type, it finds the person's target with the same partner, year, type and
	 * product fields. It then subtracts split percent times the old monthly value.
	 */
	public void deletePersonTarget(Target oldTarget) {
		// Personnel targets have no splits of their own, so nothing is adjusted for them.
		if("人员".equals(oldTarget.getObjectType())){ return; }

		List<TargetSplit> list = baseDao.findEntity("from TargetSplit t where t.orgId = ? and t.partnerId = ? and year = ? and type = ? ", 
				new Object[]{oldTarget.getPartnerId(),oldTarget.getObjectId(),String.valueOf(oldTarget.getYear()),oldTarget.getType()}, TargetSplit.class);

		for(TargetSplit ts : list){
			List<Object> args = new ArrayList<Object>();
			String hql = "from Target t where t.objectType = '人员' and t.partnerId = ? and t.year = ? and t.type = ? and t.objectId = ? ";
			args.add(oldTarget.getPartnerId());
			args.add(oldTarget.getYear());
			args.add(oldTarget.getType());
			args.add(ts.getUserId());
			// An empty product type is matched with IS NULL, so a customer target without a
			// product only touches personnel targets without one. The sub-type below works the
			// same way.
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
			// Only the first matching personnel target is adjusted; if none exists, that split is
			// skipped.
			Target personTarget = (Target)baseDao.findFirstEntity(hql, args.toArray(), Target.class);
			if(personTarget!=null){
				// Example: split M1 = 30, old customer M1 = 1000 and person M1 = 800 give 800 -
				// 30*1000/100 = 500. The values are unboxed, so the person's months and the old
				// target's months must not be null.
				personTarget.setM1(personTarget.getM1()-ts.getM1()*oldTarget.getM1()/100);
				personTarget.setM2(personTarget.getM2()-ts.getM2()*oldTarget.getM2()/100);
				personTarget.setM3(personTarget.getM3()-ts.getM3()*oldTarget.getM3()/100);
				personTarget.setM4(personTarget.getM4()-ts.getM4()*oldTarget.getM4()/100);
				personTarget.setM5(personTarget.getM5()-ts.getM5()*oldTarget.getM5()/100);
				personTarget.setM6(personTarget.getM6()-ts.getM6()*oldTarget.getM6()/100);
				personTarget.setM7(personTarget.getM7()-ts.getM7()*oldTarget.getM7()/100);
				personTarget.setM8(personTarget.getM8()-ts.getM8()*oldTarget.getM8()/100);
				personTarget.setM9(personTarget.getM9()-ts.getM9()*oldTarget.getM9()/100);
				personTarget.setM10(personTarget.getM10()-ts.getM10()*oldTarget.getM10()/100);
				personTarget.setM11(personTarget.getM11()-ts.getM11()*oldTarget.getM11()/100);
				personTarget.setM12(personTarget.getM12()-ts.getM12()*oldTarget.getM12()/100);
				baseDao.update(personTarget);
			}
		}		
	}
	
	/**
	 * Shifts personnel shares by the change in a customer target: each split adds its share of the
	 * new monthly value and removes its share of the old one. Splits are found with the new
	 * target's keys. The personnel row is looked up with the old target's partner, year, type and
	 * product fields.
	 */
	public void updatePersonTarget(Target oldTarget,Target target) {
		if("人员".equals(oldTarget.getObjectType())){ return; }
		List<TargetSplit> list = baseDao.findEntity("from TargetSplit t where t.orgId = ? and t.partnerId = ? and year = ? and type = ? ", 
				new Object[]{target.getPartnerId(),target.getObjectId(),String.valueOf(target.getYear()),target.getType()}, TargetSplit.class);
		
		for(TargetSplit ts : list){
			List<Object> args = new ArrayList<Object>();
			args.add(oldTarget.getPartnerId());
			args.add(oldTarget.getYear());
			args.add(oldTarget.getType());
			args.add(ts.getUserId());
			String hql = "from Target t where t.objectType = '人员' and t.partnerId = ? and t.year = ? and t.type = ? and t.objectId = ? ";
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
			Target personTarget = (Target)baseDao.findFirstEntity(hql, args.toArray(), Target.class);
			if(personTarget != null){
				// Example: split 30, old 1000, new 1200 and person 800 give 800 + 360 - 300 = 860.
				// New months pass through vaildataNull, while old months are unboxed directly.
				personTarget.setM1(personTarget.getM1()+ts.getM1()*vaildataNull(target.getM1())/100-ts.getM1()*oldTarget.getM1()/100);
				personTarget.setM2(personTarget.getM2()+ts.getM2()*vaildataNull(target.getM2())/100-ts.getM2()*oldTarget.getM2()/100);
				personTarget.setM3(personTarget.getM3()+ts.getM3()*vaildataNull(target.getM3())/100-ts.getM3()*oldTarget.getM3()/100);
				personTarget.setM4(personTarget.getM4()+ts.getM4()*vaildataNull(target.getM4())/100-ts.getM4()*oldTarget.getM4()/100);
				personTarget.setM5(personTarget.getM5()+ts.getM5()*vaildataNull(target.getM5())/100-ts.getM5()*oldTarget.getM5()/100);
				personTarget.setM6(personTarget.getM6()+ts.getM6()*vaildataNull(target.getM6())/100-ts.getM6()*oldTarget.getM6()/100);
				personTarget.setM7(personTarget.getM7()+ts.getM7()*vaildataNull(target.getM7())/100-ts.getM7()*oldTarget.getM7()/100);
				personTarget.setM8(personTarget.getM8()+ts.getM8()*vaildataNull(target.getM8())/100-ts.getM8()*oldTarget.getM8()/100);
				personTarget.setM9(personTarget.getM9()+ts.getM9()*vaildataNull(target.getM9())/100-ts.getM9()*oldTarget.getM9()/100);
				personTarget.setM10(personTarget.getM10()+ts.getM10()*vaildataNull(target.getM10())/100-ts.getM10()*oldTarget.getM10()/100);
				personTarget.setM11(personTarget.getM11()+ts.getM11()*vaildataNull(target.getM11())/100-ts.getM11()*oldTarget.getM11()/100);
				personTarget.setM12(personTarget.getM12()+ts.getM12()*vaildataNull(target.getM12())/100-ts.getM12()*oldTarget.getM12()/100);
				baseDao.update(personTarget);
			}else if(target!=null){
				addPersonTarget(target, ts.getUserId());
			}
		}		
	}
	
	/**
	 * Adds every split's share of a newly saved customer target to the personnel targets, creating
	 * rows where missing.
	 */
	public void addPersonTarget(Target newTarget) {
		addPersonTarget(newTarget, null);
	}

	/**
	 * Same as addPersonTarget(Target), limited to the split of one user when userId is given.
	 */
	private void addPersonTarget(Target newTarget, Object userId) {
		// The userId filter below lets updatePersonTarget create a missing row for one person
		// without adding shares again for the others.
		if("人员".equals(newTarget.getObjectType())){ return; }
		// Splits are keyed by the customer (object id), the partner, the year as text and the
		// target type.
		List<TargetSplit> list = baseDao.findEntity("from TargetSplit t where t.orgId = ? and t.partnerId = ? and year = ? and type = ? ", 
				new Object[]{newTarget.getPartnerId(),newTarget.getObjectId(),String.valueOf(newTarget.getYear()),newTarget.getType()}, TargetSplit.class);
		
		for(TargetSplit ts : list){
			if(userId != null && !userId.equals(ts.getUserId())){
				continue;
			}
			List<Object> args2 = new ArrayList<Object>();
			// There are two argument lists. args2 includes the product filters for the lookup.
			// args holds only partner, year, type and user, because the UPDATE WHERE clause and
			// the leading INSERT columns start with exactly those four.
			List<Object> args = new ArrayList<Object>();
			args2.add(newTarget.getPartnerId());
			args2.add(newTarget.getYear());
			args2.add(newTarget.getType());
			args2.add(ts.getUserId());
			
			args.add(newTarget.getPartnerId());
			args.add(newTarget.getYear());
			args.add(newTarget.getType());
			args.add(ts.getUserId());
			
			String hql = "from Target t where t.objectType = '人员' and t.partnerId = ? and t.year = ? and t.type = ? and t.objectId = ? ";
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
			// The person's target is matched on partner, year, type, user and product fields, with
			// an empty product matched as NULL.
			Target _target = (Target)baseDao.findFirstEntity(hql, args2.toArray(),Target.class);
			if(_target!= null){
				List<Object> updateArgs = new ArrayList<Object>();
				// Example: person M1 = 500, split 30 and customer M1 = 1000 give 500 + 300 = 800.
				// The twelve values are followed by the four keys and the row id, in the
				// statement's placeholder order.
				updateArgs.add((_target.getM1()+ts.getM1()*vaildataNull(newTarget.getM1())/100));
				updateArgs.add((_target.getM2()+ts.getM2()*vaildataNull(newTarget.getM2())/100));
				updateArgs.add((_target.getM3()+ts.getM3()*vaildataNull(newTarget.getM3())/100));
				updateArgs.add((_target.getM4()+ts.getM4()*vaildataNull(newTarget.getM4())/100));
				updateArgs.add((_target.getM5()+ts.getM5()*vaildataNull(newTarget.getM5())/100));
				updateArgs.add((_target.getM6()+ts.getM6()*vaildataNull(newTarget.getM6())/100));
				updateArgs.add((_target.getM7()+ts.getM7()*vaildataNull(newTarget.getM7())/100));
				updateArgs.add((_target.getM8()+ts.getM8()*vaildataNull(newTarget.getM8())/100));
				updateArgs.add((_target.getM9()+ts.getM9()*vaildataNull(newTarget.getM9())/100));
				updateArgs.add((_target.getM10()+ts.getM10()*vaildataNull(newTarget.getM10())/100));
				updateArgs.add((_target.getM11()+ts.getM11()*vaildataNull(newTarget.getM11())/100));
				updateArgs.add((_target.getM12()+ts.getM12()*vaildataNull(newTarget.getM12())/100));
				updateArgs.addAll(args);
				updateArgs.add(_target.getId());
				// This UPDATE is limited by ROW_ID to the personnel row found above.
				baseDao.executeSQL(
					" update CX_TARGET set m1 = ? ,m2 = ? ,m3 = ? ,m4 = ? ,m5 = ? ,m6 = ? ,m7 = ? ,m8 = ? ,m9 = ? ,m10 = ?,m11 = ? ,m12 = ? "
					+" where OBJECT_TYPE = '人员' and PARTNER_ID = ? and YEAR = ? and TYPE = ? and OBJECT_ID = ? and ROW_ID = ? ", updateArgs.toArray());
			}else{
				// With no personnel target yet, the new row's months are just the share; for
				// example, split 30 of 1000 gives 300.
				List<Object> updateArgs = new ArrayList<Object>();
				updateArgs.add((ts.getM1()*vaildataNull(newTarget.getM1())/100));
				updateArgs.add((ts.getM2()*vaildataNull(newTarget.getM2())/100));
				updateArgs.add((ts.getM3()*vaildataNull(newTarget.getM3())/100));
				updateArgs.add((ts.getM4()*vaildataNull(newTarget.getM4())/100));
				updateArgs.add((ts.getM5()*vaildataNull(newTarget.getM5())/100));
				updateArgs.add((ts.getM6()*vaildataNull(newTarget.getM6())/100));
				updateArgs.add((ts.getM7()*vaildataNull(newTarget.getM7())/100));
				updateArgs.add((ts.getM8()*vaildataNull(newTarget.getM8())/100));
				updateArgs.add((ts.getM9()*vaildataNull(newTarget.getM9())/100));
				updateArgs.add((ts.getM10()*vaildataNull(newTarget.getM10())/100));
				updateArgs.add((ts.getM11()*vaildataNull(newTarget.getM11())/100));
				updateArgs.add((ts.getM12()*vaildataNull(newTarget.getM12())/100));
				// Fixed person object type, a fresh UUID row id, and "0-2" as both creator and
				// last updater, each stamped with the current time.
				updateArgs.add("人员");
				updateArgs.add(UUIDUtils.getId());
				updateArgs.add("0-2");
				updateArgs.add(new Date());
				updateArgs.add("0-2");
				updateArgs.add(new Date());
				
				// The values are added in INSERT column order: 4 keys, 12 months, object type, new
				// id, created by/at, updated by/at, then channel, big area, area, product type and
				// product sub-type, 27 in total to match the 27 "?".
				args.addAll(updateArgs);
				// Missing channel, big area or area are stored as a single space instead of NULL.
				// Empty product fields are stored as NULL, so the IS NULL lookups above find this
				// row on later calls.
				args.add(newTarget.getChannelId()==null?" ":newTarget.getChannelId());
				args.add(newTarget.getBigareaId()==null?" ":newTarget.getBigareaId());
				args.add(newTarget.getAreaId()==null?" ":newTarget.getAreaId());
				args.add(StringUtils.isNotEmpty(newTarget.getProductType())?newTarget.getProductType():null);
				args.add(StringUtils.isNotEmpty(newTarget.getProductSubType())?newTarget.getProductSubType():null);
				System.out.println(args.toArray());
				baseDao.executeSQL(
						" insert into CX_TARGET "
						+" (PARTNER_ID,year,type,OBJECT_ID,M1,M2,M3,M4,M5,M6,M7,M8,M9,M10,M11,M12,OBJECT_TYPE,ROW_ID,CREATED_BY,CREATED,LAST_UPD_BY,LAST_UPD,CHANNEL_ID,BIGAREA_ID,AREA_ID,PRODUCT_TYPE,PRODUCT_SUB_TYPE) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ", args.toArray());
			}
		}		
	}
		
		
	/**
	 * Saves a batch of personnel targets. Ids in delIds are deleted under the current partner with
	 * no share adjustment. Null months are zeroed on each target, then new targets are saved and
	 * existing ones are updated only if they belong to the partner.
	 */
	public void updatePersonTarget(List<Target> targetList,String delIds,Employee me) {
		String[] ids = delIds.split(",");
		for(String id :ids){
			if(!StringUtils.isEmpty(id)){
				Object[] args = new Object[]{id, me.getCurrentPartner().getId()};
				baseDao.executeHQL("delete Target where id= ? and partnerId = ?",args);
			}
		}
		for(Target target:targetList){
			target.fillInitData(me);
			target.setPartnerId(me.getCurrentPartner().getId());
			if(target.getBigareaId()!=null){
				target.setChannelId(Cache.getRegions(target.getBigareaId()).getParentId());
			}
			validataTarget(target);
			if(StringUtils.isNotEmpty(target.getId())){
				if(isPartnerTarget(target.getId(), me)){
					baseDao.update(target);
				}
			}else{
				baseDao.save(target);
			}
		}
	}
	
	/**
	 * Checks ownership by counting rows with this id under the current partner.
	 */
	private boolean isPartnerTarget(String id, Employee me){
		List<Long> counts = baseDao.findEntity("select count(t.id) from Target t where t.id = ? and t.partnerId = ?",
				new Object[]{id, me.getCurrentPartner().getId()}, Long.class);
		// An empty result or a null count means not owned. A count of 1 returns true, and 0
		// returns false.
		return !counts.isEmpty() && counts.get(0) != null && counts.get(0).longValue() > 0;
	}
	
	/**
	 * Replaces each null month on the target with 0.0, in place.
	 */
	private void validataTarget(Target target){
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
	
	/**
	 * Writes customer targets to an .xls file named name in the directory path, then sends it
	 * through ExcelUtil.download. Errors while writing or sending are printed and swallowed, so
	 * the method returns true even when the file was not produced.
	 */
	public static boolean excels(List<Target> list,String path, String name, HttpServletResponse response) {  
        HSSFWorkbook wb = new HSSFWorkbook();  
        HSSFSheet sheet = wb.createSheet(name);  
        Row row = sheet.createRow(0);  

        // Seventeen header columns: five descriptive columns, then the twelve months in order,
        // matching cell indexes 0 to 16 below.
        String[] names = {"目标类型","客户助记码","客户","产品类型","产品子类型","一月","二月","三月","四月","五月",
        		"六月","七月","八月","九月","十月","十一月","十二月"};
          
        for(int i=0 ; i<names.length ;i++){
        	row.createCell(i).setCellValue(names[i]);  
        }  
          
        for (int i = 0; i < list.size(); i++) {  
        	// Data rows start at row 1, below header row 0.
        	row = sheet.createRow(i + 1);  
        	Target stu = list.get(i);  
        	row.createCell(0).setCellValue(stu.getTypeName());  
        	row.createCell(1).setCellValue(stu.getApplyerCode());  
        	row.createCell(2).setCellValue(stu.getApplyerName());  
        	row.createCell(3).setCellValue(stu.getProductTypeName());  
        	row.createCell(4).setCellValue(stu.getProductSubTypeName());  
        	// Months are written as numeric cells, with null shown as 0.
        	row.createCell(5).setCellValue(vaildataNull(stu.getM1()));  
        	row.createCell(6).setCellValue(vaildataNull(stu.getM2()));  
        	row.createCell(7).setCellValue(vaildataNull(stu.getM3()));  
        	row.createCell(8).setCellValue(vaildataNull(stu.getM4()));  
        	row.createCell(9).setCellValue(vaildataNull(stu.getM5()));  
        	row.createCell(10).setCellValue(vaildataNull(stu.getM6()));  
        	row.createCell(11).setCellValue(vaildataNull(stu.getM7()));  
        	row.createCell(12).setCellValue(vaildataNull(stu.getM8()));  
        	row.createCell(13).setCellValue(vaildataNull(stu.getM9()));  
        	row.createCell(14).setCellValue(vaildataNull(stu.getM10()));  
        	row.createCell(15).setCellValue(vaildataNull(stu.getM11()));  
        	row.createCell(16).setCellValue(vaildataNull(stu.getM12()));  
        }  
        try {  
        	// The directory and file name are joined with a backslash separator.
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
	 * Same export flow as excels, for personnel targets. Year and employee-name columns take the
	 * place of the customer code and name.
	 */
	public static boolean excelsPerson(List<Target> list,String path, String name,HttpServletResponse response) { 
        HSSFWorkbook wb = new HSSFWorkbook();  
        HSSFSheet sheet = wb.createSheet(name);  
        Row row = sheet.createRow(0);  

        String[] names = {"目标类型","年份","人员","产品类别","产品子类别","一月","二月","三月","四月","五月",
        		"六月","七月","八月","九月","十月","十一月","十二月"};
          
        for(int i=0 ; i<names.length ;i++){
        	row.createCell(i).setCellValue(names[i]);  
        }  
          
        String[] vals;
        for (int i = 0; i < list.size(); i++) {  
        	row = sheet.createRow(i + 1);  
        	Target stu = list.get(i);  
        	// Unlike excels, every cell here is text: year and months go through String.valueOf,
        	// so for example 1000.0 is written as the text "1000.0".
        	vals = new String[]{
        			stu.getTypeName(),String.valueOf(stu.getYear()),stu.getEmployeeName(),stu.getProductTypeName(),stu.getProductSubTypeName(),
        			String.valueOf(vaildataNull(stu.getM1())),String.valueOf(vaildataNull(stu.getM2())),
        			String.valueOf(vaildataNull(stu.getM3())),String.valueOf(vaildataNull(stu.getM4())),
        			String.valueOf(vaildataNull(stu.getM5())),String.valueOf(vaildataNull(stu.getM6())),
        			String.valueOf(vaildataNull(stu.getM7())),String.valueOf(vaildataNull(stu.getM8())),
        			String.valueOf(vaildataNull(stu.getM9())),String.valueOf(vaildataNull(stu.getM10())),
        			String.valueOf(vaildataNull(stu.getM11())),String.valueOf(vaildataNull(stu.getM12())),
        	};
        	for(int j=0; j<vals.length;j++){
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
	
	/**
	 * Writes only the two header rows of the customer completion report, then sends the file as
	 * excels does, again swallowing errors and returning true.
	 */
	public static boolean exportCustomer(List<TargetWrap> list,String path, String name, HttpServletResponse response) {
		HSSFWorkbook wb = new HSSFWorkbook();  
		// The sheet is named after the current date in yyyyMMdd form plus ".xls", while the file
		// name comes from name.
		HSSFSheet sheet = wb.createSheet(DateUtils.getCurrentDate("yyyyMMdd")+".xls");
		HSSFCellStyle style=wb.createCellStyle();  
		style.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);  
		style.setAlignment(HSSFCellStyle.ALIGN_CENTER);  
		Row row = sheet.createRow(0);
		Row row2 = sheet.createRow(1);  
	
		// Layout: seven fixed columns (0 to 6), then 19 period groups of three columns each, 57
		// columns in all, covering columns 7 to 63.
		String[] name1 = {"目标类型","单位","年份","渠道","大区","区域","客户"};
		String[] name2 = {"一月","二月","三月","第一季度","四月","五月","六月","第二季度","前半年","七月","八月","九月","第三季度",
				"十月","十一月","十二月","第四季度","后半年","全年"};
		// 57 second-row labels, one per column under the period headers. Most groups are target,
		// actual and rate triples, but the two half-year groups instead carry last year's rate,
		// this year's rate and growth.
		String[] name3 = {"目标","实际","完成率",
				"目标","实际","完成率",
				"目标","实际","完成率",
				"目标","实际","完成率",
				"目标","实际","完成率",
				"目标","实际","完成率",
				"目标","实际","完成率",
				"目标","实际","完成率",
				"去年完成率",
				"今年完成率",
				"增长率",
				"目标","实际","完成率",
				"目标","实际","完成率",
				"目标","实际","完成率",
				"目标","实际","完成率",
				"目标","实际","完成率",
				"目标","实际","完成率",
				"目标","实际","完成率",
				"目标","实际","完成率",
				"去年完成率",
				"今年完成率",
				"增长率",
				"目标","实际","完成率"};
		// the fixed columns span both header rows
		for(int i=0; i<name1.length;i++){
			// Each fixed column is merged over rows 0 and 1, so its label covers both header rows.
			sheet.addMergedRegion(new CellRangeAddress(0, 1, i, (short)i));
			HSSFCell cell = (HSSFCell) row.createCell((short)i);
			cell.setCellValue(name1[i]);  
			cell.setCellStyle(style);  
		}
		int ce = name1.length;
		// each period header spans three columns
		for(int i=0; i<name2.length;i++){
			// Period i covers columns 7+3i to 9+3i. For example, the fourth label (i = 3) spans
			// columns 16 to 18.
			sheet.addMergedRegion(new CellRangeAddress(0, 0, ce+i*3, (short)ce+i*3+2));
			HSSFCell cell = (HSSFCell) row.createCell((short)ce+i*3);
			cell.setCellValue(name2[i]);  
			cell.setCellStyle(style);  
		}
		// Second-row labels go one per column starting at column 7, so label k lands in column
		// 7+k.
		for(int i=0; i<name3.length;i++){
			HSSFCell s1 = (HSSFCell) row2.createCell((short)ce+i);
			s1.setCellValue(name3[i]);  
			s1.setCellStyle(style);  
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
	
	
	/**
	 * Null-to-zero helper shared by the exports and the share arithmetic, so a missing month
	 * counts as 0.0.
	 */
	private static Double vaildataNull(Double db){
		if(db == null){
			db = 0.0;
		}
		return db;
	}
	
	/**
	 * Builds the same region-limited customer target query as queryTargetByCustomer; queryByTarget
	 * calls this copy.
	 */
	public List<Target> queryAllTargetByCustomer(TargetCondition condition,Employee emp,int pageNo,int rowsize){
		
		StringBuffer hql = new StringBuffer();
		hql.append("select t from Target t,Customer c where t.partnerId = ? and c.supplierId = t.partnerId and c.applyerId = t.objectId and t.objectType = '客户'");;
		List<Object> args = new ArrayList<Object>();
		args.add(emp.getCurrentPartner().getId());
		
		String regions = personnelService.getFRegionsByUserId(emp.getId());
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
			args.add("%" + condition.getCustomerName() + "%");
		}
		Page page = baseDao.search(hql.toString(),args.toArray(),rowsize, pageNo);
		return page.getList(); 
	}
	
	/**
	 * Builds the same query as queryTargetDataByCustomer, including the switch on the partner
	 * flag; queryByTarget calls this copy.
	 */
	public List<TargetData> queryAllTargetDataByCustomer(TargetCondition condition,Employee emp,int pageNo,int rowsize){
		
		StringBuffer hql = new StringBuffer();
		hql.append("select t from TargetData t,Partner p,Customer c where t.userId is null and p.id = t.supplierId and c.supplierId = t.supplierId and c.applyerId = t.applyerId ");
		List<Object> args = new ArrayList<Object>();
		
		String regions = personnelService.getFRegionsByUserId(emp.getId());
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
			args.add("%" + condition.getCustomerName() + "%");
		}
		Page page = baseDao.search(hql.toString(),args.toArray(), rowsize, pageNo);
		return page.getList();
	}
}
