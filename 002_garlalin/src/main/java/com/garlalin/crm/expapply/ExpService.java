/*
 * Keeps expense applications and their balance records in step with budget amounts. Saving or
 * deleting an application adds or subtracts its amount on the using and temporary amounts. Saving
 * or deleting a balance adds or subtracts its amount on the used amount, and when the balance is
 * linked to an application it also moves that amount out of the temporary amount.
 * updateUsingAmount and updateUsedAmount send each change either to a contract expense row or to
 * the matching budget item and each higher budget level. The paging queries build HQL with
 * positional arguments.
 */
package com.garlalin.crm.expapply;

import com.garlalin.crm.budget.BudgetService;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.BudgetItem;
import com.garlalin.crm.entity.ExpApply;
import com.garlalin.crm.entity.ExpBalance;
import com.garlalin.crm.entity.PactExpense;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.view.DictionaryItem;
import com.garlalin.crm.view.ExpApplyView;
import com.garlalin.crm.view.ExpBalanceView;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Constant;
import com.garlalin.util.MathUtils;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("expapplyService")
public class ExpService {


	/**
	 * Every entity read, save, update, delete and query in this class goes through this DAO.
	 */
	@Autowired
	private BaseDao baseDao;
	
	/**
	 * Used only by the two private budget item helpers, to persist the changed item.
	 */
	@Autowired
	private BudgetService budgetService;
	
	public ExpApply get(String id) {
		return  getExpApply(id);
	}
	
	public ExpApply getExpApply(String id) {
		return baseDao.get(ExpApply.class, id);
	}
	
	public ExpBalance getExpBalance(String id) {
		return baseDao.get(ExpBalance.class, id);
	}
	
	/**
	 * 删除申请表
	 * @param id 申请表id
	 */
	public void delApply(String id) {
		// Passes the negated amount, so an application of 500 subtracts 500 from the using and
		// temporary amounts at each level. The supplier comes from the stored application, while
		// saveApply takes orgId from its caller.
		ExpApply expApply = getExpApply(id);
		updateUsingAmount(expApply.getSupplierId(),expApply.getYear(), expApply.getBudgetTargetType(), expApply.getBudgetTargetId(), expApply.getExpensesItemCode(), 0.0 - expApply.getAmount());
		baseDao.delete(expApply);
	}
	
	/**
	 * 删除核销表，预算已用金额减去删除的数据，如果申请表存在，则清空申请表的核销id
	 * @param id  核销表id
	 */
	public void delBalance(String id) {
		ExpBalance expBalance = getExpBalance(id);
		
		// The negative amount takes the balance back out of the used amount.
		// When an application is linked, it also gives the amount back to the temporary amount.
		updateUsedAmount(expBalance.getSupplierId(),expBalance.getYear(), expBalance.getBudgetTargetType(), expBalance.getBudgetTargetId(), expBalance.getExpensesItemCode(), 0.0 - expBalance.getAmount(),StringUtils.isNotEmpty(expBalance.getApplyId()));
		
		// The application link is still read afterwards from the in-memory balance object.
		baseDao.delete(expBalance);
		
		if (StringUtils.isNotEmpty(expBalance.getApplyId())) {
			ExpApply apply = this.getExpApply(expBalance.getApplyId());
			if (apply!=null){
				// With balanceId cleared, the application matches the "balanceId is null" filter
				// in getApplyPage again and can be picked for a new balance.
				apply.setBalanceId(null);
				baseDao.update(apply);
			}
		}
	}
	
	public ExpApplyView getExpApplyView(String id) {
		return baseDao.get(ExpApplyView.class, id);
	}
	
	public ExpBalanceView getExpBalanceView(String id) {
		return baseDao.get(ExpBalanceView.class, id);
	}
	
	/**
	 * Each non-empty condition appends its clause and its argument together, so placeholders and
	 * args stay in the same order. The "1=1" lets every clause start with "and".
	 */
	public Page getApplyPage(ExpCondition con, int pageno) {
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		hql.append(" from ExpApplyView where 1=1 ");		
		
		if (StringUtils.isNotEmpty(con.getOperatorId())) {
			hql.append(" and operatorId = ? ");	
			args.add(con.getOperatorId());
		}
        if (con.getYear()!=null) {
			hql.append(" and year = ? ");	
			args.add(con.getYear());
		}
		if (con.getStartDt()!=null) {
			hql.append(" and operateDt >= ? ");
			args.add(con.getStartDt());
		}
		if (con.getEndDt()!=null) {
			hql.append(" and operateDt <= ? ");
			args.add(con.getEndDt());
		}
		if (StringUtils.isNotEmpty(con.getNo())) {
			hql.append(" and no like ? ");
			// Matches the number as a substring: "123" becomes "%123%".
			args.add("%"+con.getNo()+"%");
		}
		if (StringUtils.isNotEmpty(con.getExpensesTypeCode())) {
			hql.append(" and expensesTypeCode = ? ");
			args.add(con.getExpensesTypeCode());
		}
		if (StringUtils.isNotEmpty(con.getExpensesItemCode())) {
			hql.append(" and expensesItemCode = ? ");
			args.add(con.getExpensesItemCode());
		}
		if (StringUtils.isNotEmpty(con.getApplyerId())) {
			hql.append(" and applyerId = ? ");
			args.add(con.getApplyerId());
		}

		// 核销选择时只查未生成核销单且来源为csp的申请单
		if (StringUtils.isNotEmpty(con.getIsBalanceSel()) && "Y".equals(con.getIsBalanceSel())){
			hql.append(" and balanceId is null ");
			hql.append(" and source = 'csp' ");
		}

		hql.append("order by operateDt desc");
		// Returns page pageno with Constant.DEFAULT_ROWS rows per page.
		return baseDao.search(hql.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno);
	}	
	
	/**
	 * Unlike getApplyPage, this filters only on operator and year.
	 */
	public Page getBalancePage(ExpCondition con, int pageno) {
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		hql.append(" from ExpBalanceView where 1=1 ");
		if (StringUtils.isNotEmpty(con.getOperatorId())) {
			hql.append(" and operatorId = ? ");
			args.add(con.getOperatorId());
		}
		if (StringUtils.isNotNull(con.getYear())) {
			hql.append(" and year = ? ");
			args.add(con.getYear());
		}
		hql.append(" order by operateDt desc");
	
		return baseDao.search(hql.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno);
	}	
	
	public void saveApply(String orgId,ExpApply expApply) {
		
		// Zero or negative amounts are rejected before anything is saved or counted.
		if (expApply.getAmount() <= 0) {
			throw new AppException("0010", "申请金额必须大于0");
		}	
		baseDao.save(expApply);
		// The application is saved first, and then its full amount is added to the using and
		// temporary amounts.
		updateUsingAmount(orgId,expApply.getYear(),expApply.getBudgetTargetType(), expApply.getBudgetTargetId(), expApply.getExpensesItemCode(), expApply.getAmount());
	}
	
	/**
	 * Applies the same checks as saveBalance, but returns without saving instead of throwing. A
	 * non-positive amount, a missing application or an amount above the application's amount
	 * leaves every row unchanged.
	 */
	public void saveBalanceByJob(String orgId,ExpBalance expBalance) {
		if (expBalance.getAmount() <= 0) {
			return;
		}
		boolean withApply = false;
		ExpApply apply = null;
		if (StringUtils.isNotEmpty(expBalance.getApplyId())) {
			apply = this.getExpApply(expBalance.getApplyId());
			if (apply == null) {
				return;
			} else {
				// An application of 1000 allows a balance of 1000 but skips one of 1200, because
				// only a strictly greater amount is refused.
				if (expBalance.getAmount() > apply.getAmount()) {
					//核销金额不能大于申请金额
					return;
				}
			}
			withApply = true;
		}
		
		baseDao.save(expBalance);
		
		if (apply != null) {
			// The application records the balance's id as read after save, linking the two rows.
			apply.setBalanceId(expBalance.getId());
			baseDao.update(apply);
		}
		
		// withApply is true only when a linked application exists. In that case the temporary
		// amount is reduced by the balance amount.
		updateUsedAmount(orgId,expBalance.getYear(), expBalance.getBudgetTargetType(), expBalance.getBudgetTargetId(), expBalance.getExpensesItemCode(), expBalance.getAmount(),withApply);
	}
	
	/**
	 * Applies the same flow as saveBalanceByJob, but each failed check throws AppException with
	 * code "0010" before any row is written.
	 */
	public void saveBalance(String orgId,ExpBalance expBalance) {
		
		if (expBalance.getAmount() <= 0) {
			throw new AppException("0010", "核销金额必须大于0");
		}
		boolean withApply = false;
		ExpApply apply = null;
		if (StringUtils.isNotEmpty(expBalance.getApplyId())) {
			apply = this.getExpApply(expBalance.getApplyId());
			if (apply == null) {
				throw new AppException("0010", "申请单不存在");
			} else {
				if (expBalance.getAmount() > apply.getAmount()) {
					throw new AppException("0010", "核销金额不能大于申请金额");
				}
			}
			withApply = true;
		}
		
		baseDao.save(expBalance);
		
		if (apply != null) {
			apply.setBalanceId(expBalance.getId());
			baseDao.update(apply);
		}
		
		updateUsedAmount(orgId,expBalance.getYear(), expBalance.getBudgetTargetType(), expBalance.getBudgetTargetId(), expBalance.getExpensesItemCode(), expBalance.getAmount(),withApply);
	}
	
	/**
	 * Returns the budget item at exactly the requested level. It requires the target id column to
	 * match and the lower level columns to be null. For "area", sellerId and customerId must be
	 * null, so a seller item in that area is not picked. The year and partner are checked on the
	 * budget header. An empty type returns null. A type not listed here adds no level condition.
	 */
	public BudgetItem getBudgetItem(String supplierId,Long year,String budgetTargetType,String budgetTargetId,String expensesItemCode)
	{
		if(StringUtils.isEmpty(budgetTargetType)) {
			return null;
		}
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		hql.append("select item from BudgetItem item,Budget budget where item.budgetId=budget.id and budget.year=? ");
		args.add(year);
		hql.append(" and budget.partnerId=? ");
		args.add(supplierId);
		if(budgetTargetType.equals("org")) {
			hql.append("and item.partnerId=? and item.channelId is null and item.bigareaId is null and item.areaId is null and item.sellerId is null and item.customerId is null ");
			args.add(budgetTargetId);
		}
		else if(budgetTargetType.equals("channel")) {
			hql.append("and item.channelId=? and item.bigareaId is null and item.areaId is null and item.sellerId is null and item.customerId is null ");
			args.add(budgetTargetId);
		}
		else if(budgetTargetType.equals("bigarea")) {
			hql.append("and item.bigareaId=? and item.areaId is null and item.sellerId is null and item.customerId is null ");
			args.add(budgetTargetId);
		}
		else if(budgetTargetType.equals("area")) {
			hql.append("and item.areaId=? and item.sellerId is null and item.customerId is null ");
			args.add(budgetTargetId);
		}
		else if(budgetTargetType.equals("seller")) {
			hql.append("and item.sellerId=? and item.customerId is null ");
			args.add(budgetTargetId);
		}
		else if(budgetTargetType.equals("customer")) {
			// At customer level only sellerId is required to be null. The area and channel columns
			// are left unconstrained.
			hql.append("and item.customerId=? and item.sellerId is null");
			args.add(budgetTargetId);
		}
		// With no expense item code, items of any subType can match.
		if (StringUtils.isNotEmpty(expensesItemCode)) {
			hql.append(" and item.subType=? ");
			args.add(expensesItemCode);
		}
	
		// If several items match, only the first one found is returned.
		return (BudgetItem)baseDao.findFirstEntity(hql.toString(), args.toArray(),BudgetItem.class);
	}
	
	/**
	 * 根据供应商id、联系人id、年份和费用类别查找合同费用，并累加暂占金额和占用金额
	 * @param supplierId 供应商id
	 * @param applyerId 联系人id
	 * @param year 年份
	 * @param expensesItemCode 费用类别
	 * @param amount 金额
	 */
	public void updateContactUsingAmount(String supplierId, String applyerId,Long year, String expensesItemCode,
			Double amount) {
		// The year is passed as a Double. Contract expenses are matched on supplier, applyer, year
		// and expense code through their contract.
		Object[] args = {supplierId,applyerId,new Double(year),expensesItemCode};
		PactExpense pe = (PactExpense) baseDao
				.findFirstEntity(
						"from PactExpense e,PactMain p where p.id=e.pactId and p.supplierId=? and p.applyerId=? and e.year=? and e.expenseCode=? ",
						args, PactExpense.class);
		// 如果为空不做操作
		if (pe != null) {
			// The temporary and occupied amounts move by the same amount. The negated amount from
			// delApply lowers both.
			pe.setTempMoney(MathUtils.add(pe.getTempMoney(), amount));
			pe.setOccupyMoney(MathUtils.add(pe.getOccupyMoney(), amount));
			baseDao.update(pe);
		}
	}
		
	/**
	 * 根据供应商id、联系人id、年份和费用类别查找合同费用，并累加已用金额
	 * @param supplierId 供应商id
	 * @param applyerId 联系人id
	 * @param year 年份
	 * @param expensesItemCode 费用类别
	 * @param amount 金额
	 * @param withApply 为true时从暂占金额中扣减该金额
	 */
	public void updateContactUsedAmount(String supplierId, String applyerId,Long year, String expensesItemCode,
			Double amount, boolean withApply) {
		Object[] args = {supplierId,applyerId,new Double(year),expensesItemCode};
		PactExpense pe = (PactExpense) baseDao
				.findFirstEntity(
						"from PactExpense e,PactMain p where p.id=e.pactId and p.supplierId=? and p.applyerId=? and e.year=? and e.expenseCode=? ",
						args, PactExpense.class);
		// 如果为空不做操作
		if (pe != null) {
			// When an application is linked, this amount is subtracted from the temporary amount.
			if (withApply) {
				// withApply moves the amount from temporary to employed. With temp 800, employ 0
				// and amount 300, the result is temp 500 and employ 300.
				pe.setTempMoney(MathUtils.add(pe.getTempMoney(), 0.0 - amount));
			}
			pe.setEmployMoney(MathUtils.add(pe.getEmployMoney(), amount));
			baseDao.update(pe);
		}
	}
	
	/**
	 * When the dictionary entry for this expense code has high "1", the change goes to the
	 * contract expense, with budgetTargetId used as the applyer id, and stops there. Otherwise the
	 * item at the target level is updated first, then each level above it. If no item exists at
	 * the target level, no level is touched, not even the parents.
	 */
	public void updateUsingAmount(String supplierId, Long year,String budgetTargetType,String budgetTargetId,String expensesItemCode, Double amount) {
		DictionaryItem di = Cache.getItem("TCBJ_PACT_EXPENSE_TYPE", expensesItemCode);
		//如果条款扩展属性是1，则特殊处理
		if (di!=null && StringUtils.isNotEmpty(di.getHigh()) && di.getHigh().trim().equals("1")) {
			updateContactUsingAmount(supplierId,budgetTargetId,year,expensesItemCode,amount);
			return;
		}
		BudgetItem item = getBudgetItem(supplierId,year,budgetTargetType,budgetTargetId,expensesItemCode);
		if(item == null) {
			return;
		}
		_updateUsingAmount(item,amount);

		// 逐级向上更新上级预算对象
		if(budgetTargetType.equals("seller")
		   || budgetTargetType.equals("customer")
		   ) {
			_updateUsingAmount(getBudgetItem(supplierId,year,"area",item.getAreaId(),expensesItemCode),amount);
			
			_updateUsingAmount(getBudgetItem(supplierId,year,"bigarea",item.getBigareaId(),expensesItemCode),amount);
			
			_updateUsingAmount(getBudgetItem(supplierId,year,"channel",item.getChannelId(),expensesItemCode),amount);
			
			_updateUsingAmount(getBudgetItem(supplierId,year,"org",item.getPartnerId(),expensesItemCode),amount);
		}
		else if(budgetTargetType.equals("area")) {
			_updateUsingAmount(getBudgetItem(supplierId,year,"bigarea",item.getBigareaId(),expensesItemCode),amount);
			
			_updateUsingAmount(getBudgetItem(supplierId,year,"channel",item.getChannelId(),expensesItemCode),amount);
			
			_updateUsingAmount(getBudgetItem(supplierId,year,"org",item.getPartnerId(),expensesItemCode),amount);
		}
		else if(budgetTargetType.equals("bigarea")) {
			_updateUsingAmount(getBudgetItem(supplierId,year,"channel",item.getChannelId(),expensesItemCode),amount);
			
			_updateUsingAmount(getBudgetItem(supplierId,year,"org",item.getPartnerId(),expensesItemCode),amount);
		}
		else if(budgetTargetType.equals("channel")) {
			_updateUsingAmount(getBudgetItem(supplierId,year,"org",item.getPartnerId(),expensesItemCode),amount);
		}
		
	}
	
	/**
	 * 累加费用预算明细的占用金额和暂占金额
	 * @param budgetItem  费用预算表对象
	 * @param amount   金额
	 */
	private void _updateUsingAmount(BudgetItem budgetItem,Double amount) {
		// A missing item or a zero amount means there is nothing to change, so nothing is
		// persisted.
		if(budgetItem==null || amount==0) {
			return;
		}
		// The using and temporary amounts always move together here, by the same signed amount.
		budgetItem.setUsingAmount(MathUtils.add(budgetItem.getUsingAmount(), amount));
		budgetItem.setTempAmount(MathUtils.add(budgetItem.getTempAmount(), amount));
		budgetService.updateItem(budgetItem);
	}
	
	/**
	 * Maps each budget level type to its cache lookup. An unknown type keeps the default "未知预算对象"
	 * label.
	 */
	private String getBudgetTargetName(String type,String id) {
		
		String name = "未知预算对象";
		if("org".equals(type) || "customer".equals(type) ) {
			name = Cache.getPartnerName(id);
		}
		else if("channel".equals(type)) {
			name = Cache.getChannelTypeName(id);
		}
		else if("bigarea".equals(type) || "area".equals(type)) {
			name = Cache.getRegionsName(id);
		}
		else if("seller".equals(type)) {
			name = Cache.getEmployeeName(id);
		}
		
		return name;
	}
	
	/**
	 * Uses the same routing and ancestor walk as updateUsingAmount, but changes the used amount,
	 * and the temporary amount when withApply is true. A negative amount from delBalance reverses
	 * an earlier save.
	 */
	public void updateUsedAmount(String supplierId, Long year,String budgetTargetType,String budgetTargetId, String expensesItemCode,Double amount, boolean withApply)
	{
		DictionaryItem di = Cache.getItem("TCBJ_PACT_EXPENSE_TYPE", expensesItemCode);
		//如果条款扩展属性是1，则特殊处理
		if (di!=null && StringUtils.isNotEmpty(di.getHigh()) && di.getHigh().trim().equals("1")) {
			updateContactUsedAmount(supplierId,budgetTargetId,year,expensesItemCode,amount,withApply);
			return;
		}
		BudgetItem item = getBudgetItem(supplierId,year,budgetTargetType,budgetTargetId,expensesItemCode);
		if(item == null) {
			return;
		}
		
		_updateUsedAmount(item,amount,withApply);

		// 逐级向上更新上级预算对象
		if(budgetTargetType.equals("seller")
		   || budgetTargetType.equals("customer")
		   ) {
			_updateUsedAmount(getBudgetItem(supplierId,year,"area",item.getAreaId(),expensesItemCode),amount,withApply);
			
			_updateUsedAmount(getBudgetItem(supplierId,year,"bigarea",item.getBigareaId(),expensesItemCode),amount,withApply);
			
			_updateUsedAmount(getBudgetItem(supplierId,year,"channel",item.getChannelId(),expensesItemCode),amount,withApply);
			
			_updateUsedAmount(getBudgetItem(supplierId,year,"org",item.getPartnerId(),expensesItemCode),amount,withApply);
		}
		else if(budgetTargetType.equals("area")) {
			_updateUsedAmount(getBudgetItem(supplierId,year,"bigarea",item.getBigareaId(),expensesItemCode),amount,withApply);
			
			_updateUsedAmount(getBudgetItem(supplierId,year,"channel",item.getChannelId(),expensesItemCode),amount,withApply);
			
			_updateUsedAmount(getBudgetItem(supplierId,year,"org",item.getPartnerId(),expensesItemCode),amount,withApply);
		}
		else if(budgetTargetType.equals("bigarea")) {
			_updateUsedAmount(getBudgetItem(supplierId,year,"channel",item.getChannelId(),expensesItemCode),amount,withApply);
			
			_updateUsedAmount(getBudgetItem(supplierId,year,"org",item.getPartnerId(),expensesItemCode),amount,withApply);
		}
		else if(budgetTargetType.equals("channel")) {
			_updateUsedAmount(getBudgetItem(supplierId,year,"org",item.getPartnerId(),expensesItemCode),amount,withApply);
		}
		
	}
	
	/**
	 * 更新费用预算详情的已用金额
	 * @param budgetItem 费用预算详情表
	 * @param amount 金额
	 * @param withApply 为true时从暂占金额中扣减该金额
	 */
	private void _updateUsedAmount(BudgetItem budgetItem,Double amount, boolean withApply) {
		if(budgetItem==null || amount==0) {
			return;
		}
		
		// Only this amount is taken off the temporary amount of the item.
		if (withApply) {
			budgetItem.setTempAmount(MathUtils.add(budgetItem.getTempAmount(), 0.0 - amount));
		}
		// With temp 1000, used 200 and amount 300 linked to an application, the item ends at temp
		// 700 and used 500. Without an application, temp stays at 1000.
		budgetItem.setUsedAmount(MathUtils.add(budgetItem.getUsedAmount(), amount));
		budgetService.updateItem(budgetItem);
	}
	//获取申请单对应的核销单，键为申请单id，值为核销单id
	public Map<String,String> getApplyByBalance(List<ExpApplyView> list){
		// Builds a quoted, comma-separated id list such as "'a','b'," and drops the trailing comma
		// before querying. An empty list skips the query and returns an empty map. If several
		// balances share one applyId, the one put last stays in the map.
		String ids="";
		Map<String,String> map=new HashMap<String,String>();
		for(ExpApplyView expApplyView:list){
			ids+="'"+expApplyView.getId()+"'"+",";
		}
		if(ids.length()>0){
			String hql="from ExpBalanceView where applyId in ("+ids.substring(0,ids.length()-1)+")";
			List<ExpBalanceView> blist= baseDao.findEntity(hql,ExpBalanceView.class);
			for(ExpBalanceView expBalanceView:blist){
				map.put(expBalanceView.getApplyId(), expBalanceView.getId());
			}
			return map;
		}
		return map;
	}
	 
}
