/*
 * Manages order-side intervention rules (IntRule) and their per-year monthly control values
 * (IntRuleControl) for a supplier organization. The query methods build HQL with positional
 * parameters and run it through BaseDao. IntRule queries are restricted to customers in the
 * employee's regions and to rules whose locus of control contains "ORDER". The two import methods
 * walk spreadsheet-like rows, collect numbered error messages and build new or updated entities.
 * saveOrUpdate expects list2 in the shape returned by getList, so it can match existing rules to
 * customers, and it copies the current month's value into rules by reflection on fields m1 to m12.
 */
package com.garlalin.crm.intRuleControl;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.IntRule;
import com.garlalin.crm.entity.IntRuleControl;
import com.garlalin.crm.intRule.IntRuleCondition;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Partner;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;
import com.garlalin.util.StringUtils;
import com.garlalin.util.UUIDUtils;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring singleton; it holds no state of its own besides the injected DAO and personnel service,
 * so each call works only on its arguments.
 */
@Service("intRuleControlService")
public class IntRuleControlService {
	@Autowired
    BaseDao baseDao;
	@Autowired
    PersonnelService personnelService;
	
	/**
	 * Selects IntRule and Customer together, so each raw result row is a pair; only the rule half
	 * is kept and swapped into the returned page.
	 */
	public Page getPage(String orgid,int pageno, IntRuleCondition condition){
		/** 家谱级联关注点-----------------------------*/
		String regions = personnelService.getFRegionsByUserId(condition.getEm().getId());	
		StringBuffer hql = new StringBuffer();
		hql.append(" from IntRule o,Customer a where ");
		hql.append(" ( a.areaCode in ("+regions+") or a.bigAreaCode in ("+regions+") ) "); // 征订区域关注
		// Parameters are bound by position, so args must be added in the same order as the ?
		// marks: supplier, locus pattern, control content, then the optional applyer.
		hql.append("and o.applyerId=a.applyerId and o.supplierId=a.supplierId and o.supplierId = ?");
		List<Object> args = new ArrayList<Object>();
		args.add(orgid);
		hql.append(" and o.locusOfControl like ? ");
		args.add("%ORDER%");
		hql.append(" and o.controlContent = ? ");
		args.add(condition.getControlContent());
		if(StringUtils.isNotEmpty(condition.getApplyerId())){
			hql.append(" and o.applyerId = ? ");
			args.add(condition.getApplyerId());
		}
		hql.append(" order by o.createDt desc ");
		// A null row size in the condition falls back to Constant.DEFAULT_ROWS.
		Page page= baseDao.search(hql.toString(),args.toArray(),condition.getRowsize() == null ? Constant.DEFAULT_ROWS : condition.getRowsize(), pageno);
		List<Object[]> list = page.getList();
		List<IntRule> intRules = new ArrayList<IntRule>();
		// Index 0 is the IntRule and index 1 the Customer, following the order of entities in the
		// from clause.
		for (Object[] obj : list) {
			intRules.add((IntRule)obj[0]);
		}
		page.setList(intRules);
		return page;
	}
	
	/**
	 * Same region-filtered join as getPage, fixed to the current partner and MON_AMT_HIGH, keeping
	 * rules that have no end date or end after now. The raw pairs are returned so saveOrUpdate can
	 * use both halves as list2.
	 */
	public List<Object[]> getList(Employee employee){
		/** 家谱级联关注点-----------------------------*/
		String regions = personnelService.getFRegionsByUserId(employee.getId());	
		StringBuffer hql = new StringBuffer();
		hql.append(" from IntRule o,Customer a where ");
		hql.append(" ( a.areaCode in ("+regions+") or a.bigAreaCode in ("+regions+") ) "); // 征订区域关注
		hql.append("and o.applyerId=a.applyerId and o.supplierId=a.supplierId and o.supplierId = ?");
		List<Object> args = new ArrayList<Object>();
		args.add(employee.getCurrentPartner().getId());
		hql.append(" and o.locusOfControl like ? ");
		args.add("%ORDER%");
		hql.append(" and o.controlContent = ? ");
		args.add("MON_AMT_HIGH");
		// The empty-string test lets rows whose end date column is blank pass like nulls.
		hql.append(" and (o.endDate is null or o.endDate = ''  or o.endDate > ?)");
		args.add(new Date());
		List<Object> list = baseDao.findEntity(hql.toString(),args.toArray());
		List<Object[]> objList = new ArrayList<Object[]>();
		for (Object object : list) {
			Object[] objArr = (Object[])object;
			objList.add(objArr);
		}
		return objList;
	}
	
	/**
	 * Loads every active (state "0") monthly-amount control of the employee's organization across
	 * all years; saveOrUpdate narrows by customer and year in memory.
	 */
	public List<IntRuleControl> getIntRuleControlList(IntRuleControlCondition condition){
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		hql.append(" from IntRuleControl where organizationId = ? ");
		args.add(condition.getEm().getCurrentPartner().getOrganizationid());
		hql.append(" and locusOfControl like ? ");
		args.add("%ORDER%");
		hql.append(" and controlContent = ? ");
		args.add("MON_AMT_HIGH");
		hql.append(" and state = ?");
		args.add("0");
		List<IntRuleControl> list = baseDao.findEntity(hql.toString(),args.toArray(),IntRuleControl.class);
		return list;
	}
	
	/**
	 * Imports one IntRule per row from columns 0 to 6: customer code, two control dates kept as
	 * text, a numeric value, a comma-separated product-type scope, a start date and an optional
	 * end date. The import is all-or-nothing: nothing is saved if any row produced a message.
	 */
	public List<String> saveOrUpdate2(List<List<Object>> datas,IntRuleControlCondition condition,List<Object[]> list2){
		List<String> messages = new ArrayList<String>();
		List<IntRule> intRuleList = new ArrayList<IntRule>();
		List<Customer> customerList = new ArrayList<Customer>();
		getIntRuleControlList(condition);
		for (Object[] objects : list2) {
			IntRule intRule = (IntRule)objects[0];
			intRuleList.add(intRule);
			Customer customer = (Customer)objects[1];
			customerList.add(customer);
		}
		int line = 1;
		// Snapshot of the message count; a row is accepted only if it adds nothing, and the else
		// branch re-snapshots after a failing row.
		int messagesCount=messages.size();
		List<IntRule> saveIntRuleList = new ArrayList<IntRule>();
		for (List<Object> rows : datas) {
			IntRule intRule = new IntRule();
			Partner partner = null;
			Customer customer = null;
			/**1.0数据格式验证 开始。。。。*/
			/** 1.1 客户验证*/
			String applyerCode = String.valueOf(rows.get(0));
			if(StringUtils.isEmpty(applyerCode)){
				messages.add("第"+line+"行数据中,客户助记码不能为空!");
			}else{
				partner = Cache.getPartnerByNo(applyerCode);
				if(partner == null){
					messages.add("第"+line+"行数据客户助记码不正确，没有找到该客户!");
				}else{//判断客户是不是这个组织的历史客户
					// Customers are cached under "<currentPartnerId>-<partnerId>", so a partner id
					// of C9 under partner P1 looks up "P1-C9".
					customer = Cache.getCustomer(condition.getEm().getCurrentPartner().getId()+"-"+partner.getId());
					if(customer == null){
						messages.add("第"+line+"行数据中填写的客户不属于该组织的客户!");
					}
				}
			}
			/** 1.2 开始时间 验证*/
			String startValue = (String)rows.get(1);
			if(StringUtils.isEmpty(startValue)){
				messages.add("第"+line+"行数据中控制开始时间不能为空!");
			}else{
				if(DateUtils.formDate(String.valueOf(startValue), "yyyy-MM-dd") == null){
					messages.add("第"+line+"行数据中控制开始时间格式有错误!");
				}
			}
			/** 1.3 结束时间 验证*/
			String endValue = (String)rows.get(2);
			if(StringUtils.isEmpty(endValue)){
				messages.add("第"+line+"行数据中控制结束时间不能为空!");
			}else{
				if(DateUtils.formDate(String.valueOf(endValue), "yyyy-MM-dd") == null){
					messages.add("第"+line+"行数据中控制结束时间格式有错误!");
				}
			}
			/** 1.4 控制值 验证--控制内容为征订额时拼写值*/
			String controlContent="";
			try {
				// disposeMoth throws on null, empty or non-numeric text; the exception becomes
				// this row's format message.
				controlContent = disposeMoth((String)rows.get(3));
			} catch (Exception e) {
				messages.add("第"+line+"行数据中控制值数据格式有错误!");
			}
			/** 1.5 控制范围 验证--控制范围拼写值 **/
			String controllingScope = (String)rows.get(4);
			if(!StringUtils.isEmpty(controllingScope)){
				// Each token must equal the value of some OrderProductType; the constant's
				// upper-cased name is collected in its place.
				String css [] = controllingScope.split(",");
				String msg = "";
				String controllingScopes = "";
				for (String srt : css) {
					Constant.OrderProductType[] values = Constant.OrderProductType.values();
					String cs = "";
					for (Constant.OrderProductType orderProductType : values){
						if(orderProductType.value.equals(srt)){
							cs = orderProductType.name();
						}
					}
					if(StringUtils.isEmpty(cs)){
						// msg only serves as a flag that at least one token matched no product
						// type.
						msg = msg + controllingScope + ",";
					}else{
						controllingScopes = controllingScopes+cs.toUpperCase()+",";
					}
				}
				if(StringUtils.isEmpty(msg)){
					// Drops the trailing comma, so two matching tokens become their two constant
					// names joined by one comma.
					controllingScope=controllingScopes.substring(0, controllingScopes.length()-1);
				}else{
					messages.add("第"+line+"行数据中控制范围不正确!");
				}
				
			}else{
				messages.add("第"+line+"行数据中控制范围不能为空!");
			}
			/** 1.6 开始时间的格式验证*/
			Date startDate=null;
			if(StringUtils.isEmpty((String)rows.get(5))){
				messages.add("第"+line+"行数据中开始时间不能为空!");
			}else{
				startDate=DateUtils.formDate(String.valueOf(rows.get(5)), "yyyy-MM-dd");
				if(startDate == null){
					messages.add("第"+line+"行数据中开始时间格式有错误!");
				}
			}
			
			/** 1.7 *结束时间的格式验证*/
			Date endDate=null;
			if(!StringUtils.isEmpty((String)rows.get(6))){
				endDate=DateUtils.formDate(String.valueOf(rows.get(6)), "yyyy-MM-dd");
				if(endDate == null){
					messages.add("第"+line+"行数据中开始时间格式有错误!");
				}
			}
			
			/**1.0数据格式验证 结束。。。。*/
			/** 2.0 验证通过的数据进行保存或更新 开始。。。。*/
			if(messagesCount == messages.size()){
				if(intRule!=null){
					intRule.setId(UUIDUtils.getId());
					intRule.setLocusOfControl(condition.getLocusOfControl());
					intRule.setControlContent(condition.getControlContent());
					intRule.setApplyerId(partner.getId());
					intRule.setStartDate(startDate);
					intRule.setEndDate(endDate);
					intRule.fillInitData(condition.getEm());
					intRule.setSupplierId(condition.getEm().getCurrentPartner().getId());
					// Stored as start text, end text and normalized value joined by commas, for
					// example a value of "1.50" ends the string with ",1.50".
					intRule.setControllingValue(startValue+","+endValue+","+controlContent);
					intRule.setControllingScope(controllingScope);
					saveIntRuleList.add(intRule);
				}
			}else{
				messagesCount=messages.size();
			}
			/** 2.0 验证通过的数据进行保存或更新 结束。。。。*/
			line++;//循环加一
		}
		// Any message from any row blocks the whole batch.
		if(messages.size()==0){
			baseDao.save(saveIntRuleList);
		}
		return messages;
	}
	
	/**
	 * Imports yearly monthly controls from columns 0 to 14: customer code, twelve month values, a
	 * start date and an optional end date. Each valid row reuses the customer's control for the
	 * condition's year or creates one. A new IntRule is created only for customers absent from
	 * list2. Accepted rows are persisted even if other rows failed.
	 */
	public List<String> saveOrUpdate(List<List<Object>> datas,IntRuleControlCondition condition,List<Object[]> list2){
		List<String> messages = new ArrayList<String>();
		List<IntRule> intRuleList = new ArrayList<IntRule>();
		List<Customer> customerList = new ArrayList<Customer>();
		List<IntRuleControl> intRuleControlList = getIntRuleControlList(condition);
		for (Object[] objects : list2) {
			IntRule intRule = (IntRule)objects[0];
			intRuleList.add(intRule);
			Customer customer = (Customer)objects[1];
			customerList.add(customer);
		}
		int line = 1;
		int messagesCount=messages.size();
		List<IntRuleControl> saveList = new ArrayList<IntRuleControl>();
		List<IntRuleControl> updateList = new ArrayList<IntRuleControl>();
		List<IntRule> updateIntRuleList = new ArrayList<IntRule>();
		List<IntRule> saveIntRuleList = new ArrayList<IntRule>();
		for (List<Object> rows : datas) {
			IntRuleControl irc = null;
			IntRule intRule = null;
			Partner partner = null;
			Customer customer = null;
			/**1.0数据格式验证 开始。。。。*/
			/** 1.1 客户验证*/
			String applyerCode = String.valueOf(rows.get(0));
			if(StringUtils.isEmpty(applyerCode)){
				messages.add("第"+line+"行数据中,客户助记码不能为空!");
			}else{
				partner = Cache.getPartnerByNo(applyerCode);
				if(partner == null){
					messages.add("第"+line+"行数据客户助记码不正确，没有找到该客户!");
				}else{//判断客户是不是这个组织的历史客户
					customer = Cache.getCustomer(condition.getEm().getCurrentPartner().getId()+"-"+partner.getId());
					if(customer == null){
						messages.add("第"+line+"行数据中填写的客户不属于该组织的客户!");
					}else{
						boolean exists = false;
						// Matches by applyer code against the customers paired with existing rules
						// in list2.
						for (int i = 0; i < customerList.size(); i++) {
							if(customerList.get(i).getApplyerCode().equals(applyerCode)){
								exists = true;
								break;
							}
						}
						for (IntRuleControl intRuleControl : intRuleControlList) {
							// If several controls match the customer and year, the last one in the
							// list wins.
							if(partner.getId().equals(intRuleControl.getCustomerId())&& condition.getYear().equals(intRuleControl.getYear())){
								irc = intRuleControl;
							}
						}
						if(irc == null){
							irc = new IntRuleControl();
							irc.setCustomerId(partner.getId());
						}
						if(!exists){//不属于已经做好征订额关注点的客户
							intRule = new IntRule();
						}
					}
				}
			}
			// irc stays null when the customer check failed; that error is already recorded.
			// Months are set in order, so a failure at month k leaves months before k already
			// changed on the control object.
			if(irc!=null){
				/** 1.2 控制值 验证--控制内容为征订额时拼写值*/
				try {
					irc.setM1(disposeMoth((String)rows.get(1)));
					irc.setM2(disposeMoth((String)rows.get(2)));
					irc.setM3(disposeMoth((String)rows.get(3)));
					irc.setM4(disposeMoth((String)rows.get(4)));
					irc.setM5(disposeMoth((String)rows.get(5)));
					irc.setM6(disposeMoth((String)rows.get(6)));
					irc.setM7(disposeMoth((String)rows.get(7)));
					irc.setM8(disposeMoth((String)rows.get(8)));
					irc.setM9(disposeMoth((String)rows.get(9)));
					irc.setM10(disposeMoth((String)rows.get(10)));
					irc.setM11(disposeMoth((String)rows.get(11)));
					irc.setM12(disposeMoth((String)rows.get(12)));
				} catch (Exception e) {
					messages.add("第"+line+"行数据中月份控制值数据格式有错误!");
				}
			}
			/** 1.6 开始时间的格式验证*/
			Date startDate=null;
			if(StringUtils.isEmpty((String)rows.get(13))){
				messages.add("第"+line+"行数据中开始时间不能为空!");
			}else{
				try {
					// Tries yyyy-MM-dd first; when DateUtils returns null, a yyyy/MM/dd parse
					// follows, and its ParseException becomes the message.
					startDate=DateUtils.formDate(String.valueOf(rows.get(13)), "yyyy-MM-dd");
					if(startDate == null){
						startDate = new SimpleDateFormat("yyyy/MM/dd").parse(String.valueOf(rows.get(13)));
					}
				} catch (Exception e) {
					messages.add("第"+line+"行数据中开始时间格式有错误!");
				}
			}
			/** 1.7 **结束时间的格式验证*/
			Date endDate=null;
			if(!StringUtils.isEmpty((String)rows.get(14))){
				try {
					endDate=DateUtils.formDate(String.valueOf(rows.get(14)), "yyyy-MM-dd");
					if(endDate == null){
						endDate = new SimpleDateFormat("yyyy/MM/dd").parse(String.valueOf(rows.get(14)));
					}
				} catch (Exception e) {
					messages.add("第"+line+"行数据中开始时间格式有错误!");
				}
			}
			
			/**1.0数据格式验证 结束。。。。*/
			/** 2.0 验证通过的数据进行保存或更新 开始。。。。*/
			if(messagesCount == messages.size()){
				// An empty id marks a newly built control. Adding it to intRuleControlList lets a
				// later row for the same customer and year find this same object.
				if(StringUtils.isEmpty(irc.getId())){
					irc.setId(UUIDUtils.getId());
					irc.setControlContent(condition.getControlContent());
					irc.setLocusOfControl(condition.getLocusOfControl());
					irc.setOrganizationId(condition.getEm().getCurrentPartner().getOrganizationid());
					irc.setYear(condition.getYear());
					irc.setCreatorId(condition.getEm().getId());
					irc.setState("0");
					intRuleControlList.add(irc);
					saveList.add(irc);
				}else{
					updateList.add(irc);
				}
				// Every existing rule for this customer takes the row's dates. For a control of
				// the current calendar year, it also takes the current month's value, for example
				// field m3 in March.
				for (IntRule ir : intRuleList) {
					if(irc.getCustomerId().equals(ir.getApplyerId())){
						ir.setStartDate(startDate);
						ir.setEndDate(endDate);
						if(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)).equals(irc.getYear())){
							try {
								int i = Calendar.getInstance().get(Calendar.MONTH)+1;
								String fieldName = "m"+i;
								// Relies on IntRuleControl declaring String fields named m1 to
								// m12; any reflection failure is only printed and leaves the old
								// value.
								Field field = irc.getClass().getDeclaredField(fieldName);
								field.setAccessible(true);
								String  controllingValue = (String) field.get(irc);
								ir.setControllingValue(controllingValue);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						updateIntRuleList.add(ir);
					}
				}
				// A new rule defaults to "0". It takes the current month's value only when the
				// current year equals both the start date's year and the control's year.
				if(intRule!=null){
					intRule.setId(UUIDUtils.getId());
					intRule.setLocusOfControl(condition.getLocusOfControl());
					intRule.setControlContent(condition.getControlContent());
					intRule.setApplyerId(irc.getCustomerId());
					intRule.setStartDate(startDate);
					intRule.setEndDate(endDate);
					intRule.fillInitData(condition.getEm());
					intRule.setSupplierId(condition.getEm().getCurrentPartner().getId());
					intRule.setControllingValue("0");
					try {
						Calendar calendar = Calendar.getInstance();
						int nowYear = calendar.get(Calendar.YEAR);
						calendar.setTime(startDate);
						int startYear = calendar.get(Calendar.YEAR);
						// A non-numeric control year makes Integer.valueOf throw; the empty catch
						// keeps the "0" default.
						if(nowYear==startYear&&nowYear==Integer.valueOf(irc.getYear())){
							int i = Calendar.getInstance().get(Calendar.MONTH)+1;
							Field field = irc.getClass().getDeclaredField("m"+i);
							field.setAccessible(true);
							String  controllingValue = (String) field.get(irc);
							intRule.setControllingValue(controllingValue);
						}
					} catch (Exception e) {
					}
					// The new rule is queued for both save and update.
					saveIntRuleList.add(intRule);
					updateIntRuleList.add(intRule);
				}
			}else{
				messagesCount=messages.size();
			}
			/** 2.0 验证通过的数据进行保存或更新 结束。。。。*/
			line++;//循环加一
		}
		// Controls are written before rules, new ones before updated ones.
		baseDao.save(saveList);
		baseDao.update(updateList);
		baseDao.save(saveIntRuleList);
		baseDao.update(updateIntRuleList);
		return messages;
	}
	
	/**
	 * Maps null or empty text to "0" and returns anything else unchanged.
	 */
	private String vaildata(String data){
		if(StringUtils.isEmpty(data)){
			return "0";
		}
		return data;
	}
	/**格式话月份数据*/
	private String disposeMoth(String moth){
		// Normalizes through BigDecimal's string form: "1.50" stays "1.50", while "1e3" becomes
		// "1E+3".
		return String.valueOf(new BigDecimal(moth));
	}
	
	/**
	 * Returns the organization's controls for the rule's customer with exactly the rule's content
	 * and locus, most recent year first.
	 */
	public List<IntRuleControl> getListByIntRule(IntRule intRule,String organizationId) {
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		hql.append("from IntRuleControl where organizationId = ? ");
		args.add(organizationId);
		hql.append(" and controlContent = ? ");
		args.add(intRule.getControlContent());
		hql.append(" and locusOfControl = ? ");
		args.add(intRule.getLocusOfControl());
		hql.append(" and customerId = ? ");
		args.add(intRule.getApplyerId());
		hql.append(" order by year desc ");
		return baseDao.findEntity(hql.toString(), args.toArray(), IntRuleControl.class);
	}

}
