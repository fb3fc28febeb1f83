/*
 * Copies each current-year sales control value for the current month onto the active rules it
 * matches, then saves those rules in one batch update. A rule matches when its control scope and
 * control content equal the control's and its applyerId equals the control's customerId.
 * updateControlValue calls the two query methods, pairs their results in memory and reads the
 * month value by reflection. Its finally block always saves a JobLog with outcome, elapsed time,
 * run type and organization id.
 */
package com.garlalin.crm.intRuleControl;

import com.garlalin.crm.entity.IntRule;
import com.garlalin.crm.entity.IntRuleControl;
import com.garlalin.crm.entity.JobLog;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.util.DateUtils;
import com.garlalin.util.StringUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

/**
 * 更新当前月订单规则控制值的Job
 */
@Component("intRuleControlJob")
public class IntRuleControlJob {
	@Autowired
	BaseDao baseDao;
	
	/**
	 * Only the controls are filtered by organization, not the rules. Every matching pair adds the
	 * rule again, so a rule matched by two controls is listed twice and keeps the later value.
	 */
	public void updateControlValue() 
	{
		JobLog log = new JobLog(null, DateUtils.now(), null, "updateControlValue");
		long startDate = System.currentTimeMillis();
		try{
			//当前年份有效的控销规则
			List<IntRuleControl> ircList = getValidIntRuleControlList();
			
			List<IntRule> irList = getValidIntRuleList();
			ArrayList<IntRule> updateList = new ArrayList<IntRule>();
			for( IntRuleControl intRuleControl :  ircList)
			{
				for( IntRule intRule : irList )
				{
					//如果规则和控制值满足：控销范围，控销标准和经销商一致时。
					if( intRuleControl.getLocusOfControl().equals(intRule.getLocusOfControl()) 
							&& intRuleControl.getControlContent().equals(intRule.getControlContent())
							&&  intRuleControl.getCustomerId().equals(intRule.getApplyerId()) )
					{
						String controllingValue = getCurrentMonthControllingValue(intRuleControl);
						intRule.setControllingValue(controllingValue);
						updateList.add(intRule);
					}
				}
			}
			//批量更新
			baseDao.update(updateList);
			// State 1 means success, and the count includes repeated rules. Any exception, such as
			// a null field reached by equals, leads to state 9 with its message.
			log.setState(1);
			log.setRemark(new StringBuilder("更新当前月订单规则控制值,成功").append(updateList.size()).append("条.").toString());
		}catch(Exception e){
			log.setState(9);
			log.setRemark(new StringBuilder("更新当前月订单规则控制值失败,原因为:").append(e.getMessage()).toString());
		}finally{
			long endDate = System.currentTimeMillis();
			log.setUseTime(endDate - startDate);
			log.setRunType(2);
			//没有请求上下文时视为定时执行
			try{
				// With no bound request this returns null, so getClass throws and run type 2
				// becomes 1.
				RequestAttributes ra =RequestContextHolder.getRequestAttributes();
				ra.getClass();
			}catch(Exception e){
				log.setRunType(1);
			}
			log.setOrgId(StringUtils.getOrgId());
			baseDao.save(log);
		}
	}
	
	/**
	 * 查询当前年份有效的控销规则
	 * @return
	 */
	public List<IntRuleControl> getValidIntRuleControlList()
	{
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		hql.append(" from IntRuleControl where state = ? ");
		args.add("0");

		hql.append(" and year = ?");
		args.add(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
		hql.append(" and organizationId = ? ");
		args.add( StringUtils.getOrgId() );
		return baseDao.findEntity(hql.toString(),args.toArray(),IntRuleControl.class);
	}
	
	/**
	 * 查询有效的规则
	 * 1.结束日期为空或在当前时间之后
	 * @return
	 */
	public List<IntRule> getValidIntRuleList()
	{
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		hql.append("select o from IntRule o, Customer a ");
		hql.append(" where o.applyerId = a.applyerId and o.supplierId = a.supplierId");
		// A rule stays in the list when its end date is null, empty or later than now. The join on
		// applyerId and supplierId drops rules that have no matching Customer row.
		hql.append(" and (o.endDate is null or o.endDate = ''  or o.endDate > ?)");
		args.add(new Date());
		return baseDao.findEntity(hql.toString(), args.toArray(), IntRule.class);
	}
	/**
	 * 获取当前月份的控制值
	 * @param intRuleControl
	 * @return
	 */
	public String getCurrentMonthControllingValue(IntRuleControl intRuleControl)
	{
		try {
			// Calendar.MONTH counts from zero, so March gives 2, which becomes 3 and reads field
			// m3. A missing field or a non-string value returns "0", and a null field returns
			// null.
			int i = Calendar.getInstance().get( Calendar.MONTH );
			++i;
			String fieldName = new StringBuilder("m").append(i).toString();
			Field field = intRuleControl.getClass().getDeclaredField(fieldName);
			field.setAccessible(true);
			String controllingValue = (String) field.get(intRuleControl);
			return controllingValue;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "0";
	}
}
