/*
 * Reads and writes IntRule records through BaseDao. getList limits rules to customers in the
 * acting employee's regions, adds optional filters, pages the result and keeps only the IntRule
 * from each joined row. delete sets the end date instead of removing the row. The batch update
 * first deletes the listed ids for the current partner, then saves or updates each submitted rule
 * after filling defaults.
 */
package com.garlalin.crm.intRule;

import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.IntRule;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("intruleService")
public class IntRuleService {
	
	@Autowired
	BaseDao baseDao;
	
	@Autowired
	PersonnelService personnelService;
	public IntRule get(String id){
		return baseDao.get(IntRule.class, id);
	}
	public void save(IntRule obj){
		baseDao.save(obj);
	}
	
	
	public Page getList(String orgid, int pageno, IntRuleCondition condition){
		
		// condition.getEm() must be set before calling. The region string is pasted as text into
		// both in(...) clauses, so it must already be a list HQL accepts.
		String regions = personnelService.getFRegionsByUserId(condition.getEm().getId());
		StringBuffer hql = new StringBuffer() ;
			
		
			// Rules join customers on applyerId and supplierId. A rule therefore appears once for
			// each matching customer, and supplierId's "?" is the first placeholder, which is why
			// orgid is the first arg.
			hql.append(" from IntRule o,Customer a where ( a.areaCode in ("+regions+") or a.bigAreaCode in ("+regions+") ) and o.applyerId=a.applyerId and o.supplierId=a.supplierId and o.supplierId = ?");
		List<Object> args = new ArrayList<Object>();
		args.add(orgid);
		if(StringUtils.isNotEmpty(condition.getLocusOfControl())){
			hql.append(" and o.locusOfControl like ? ");
			// locusOfControl is a substring match; the other filters are exact.
			args.add("%"+ condition.getLocusOfControl()+"%");
		}
		if(StringUtils.isNotEmpty(condition.getApplyerId())){
			hql.append(" and o.applyerId = ? ");
			args.add(condition.getApplyerId());
		}
		
		if(StringUtils.isNotEmpty(condition.getControlContent())){
			hql.append(" and o.controlContent = ? ");
			args.add(condition.getControlContent());
		}
		
		if(StringUtils.isNotEmpty(condition.getProductid()))
		{
			hql.append(" and o.productId = ? ");
			args.add(condition.getProductid());
		}
		
		hql.append(" order by o.createDt desc "); 
		
		// A null rowsize falls back to Constant.DEFAULT_ROWS.
		Page page = baseDao.search(hql.toString(),args.toArray(), condition.getRowsize()==null? Constant.DEFAULT_ROWS: condition.getRowsize(),pageno);
		//根据page进行循环处理。
		List<Object[]> list =page.getList(); 
		List<IntRule> intRules= new ArrayList<IntRule>();
		for(Object[] obj:list)
		{
			// Rows are Object[]{IntRule, Customer}; index 0 is kept and the page list is replaced,
			// so callers get IntRule objects only.
			intRules.add((IntRule)obj[0]);
		}
		page.setList(intRules);
		return page;
	} 
	
	public void update(IntRule obj){
			baseDao.update(obj);
	}
	// 设置结束日期，做逻辑删除
	@SuppressWarnings("deprecation")
	public void delete(String id){
		IntRule intRule =baseDao.get(IntRule.class,id);
		// The row stays in the table; only its endDate is set to now.
		intRule.setEndDate(DateUtils.now());
		baseDao.update(intRule);
	}
	public void update(List<IntRule> intRules, String delIds,
			Employee me) {
		try {
			// A null delIds deletes nothing, and empty pieces such as the middle of "a,,b" are
			// skipped.
			String[] ids = delIds == null ? new String[0] : delIds.split(",");
			 for(String id :ids){
				 if(StringUtils.isEmpty(id)){
						continue;
					}
					Object[] args ={id, me.getCurrentPartner().getId()}; 
					// The supplierId condition limits deletion to the current partner's rules; an
					// id owned by another supplier deletes nothing.
					baseDao.executeHQL("delete IntRule where id= ? and supplierId = ?", args);
			}
			 
			 for(IntRule intRule:intRules){
					//都给附上默认值
					intRule.fillInitData(me);
					// supplierId is set after fillInitData, so it overrides any value fillInitData
					// may assign.
					intRule.setSupplierId(me.getCurrentPartner().getId());
					// An empty id means a new rule to insert; otherwise the existing row is
					// updated.
					if(StringUtils.isEmpty(intRule.getId())){
						baseDao.save(intRule);
						
					}else{
						
						baseDao.update(intRule);
					}
					
				}
		} catch (Exception e) {
			// Any exception, checked ones included, is rethrown unchecked with the original as its
			// cause.
			throw new RuntimeException(e);
		}
	}
	
}
