/*
 * Provides the query and persistence operations for budgets and their line items, all passed
 * through the shared BaseDao. Queries are built by appending HQL fragments and positional
 * arguments in lockstep, so the nth ? binds the nth list entry and both must change together.
 * Budget queries are scoped to the partner id taken from the calling Employee's current partner.
 * Line items fall into dimensions by which of channelId, bigareaId, areaId, customerId and
 * sellerId are null or set, and most dimensions have a paged query plus an unpaged list query.
 * Deleting and auditing a budget may change its state string instead of removing the row.
 */
package com.garlalin.crm.budget;

import com.garlalin.crm.entity.Budget;
import com.garlalin.crm.entity.BudgetItem;
import com.garlalin.crm.shop.ShopEnum;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Constant;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BudgetService  {

    /**
     * The only field; the service keeps no other state between calls.
     */
    @Autowired
	private BaseDao baseDao;

	/**
     * 获取Budget的page对象
     * @param con
     * @param e
     * @param pageno
     * @return
     */
	public Page findAllBudgets(BudgetCondition con,Employee e, int pageno){
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		// The "1=1" lets every optional condition start with "and". The partner placeholder comes
		// first, so its argument must be added first.
		hql.append(" from Budget b where 1=1 and b.state <> 9 and b.partnerId=? ");
		
		// A Employee without a current partner fails here with a NullPointerException before any
		// query runs.
		args.add(e.getCurrentPartner().getId());
		
		//查询条件
		if(StringUtils.isNotEmpty(con.getTarget())){
    		hql.append(" and b.target =? ");
    		args.add(con.getTarget());
    	}
    	if(StringUtils.isNotEmpty(con.getYear())){
    		hql.append(" and b.year = ? ");
    		// The year text is bound as a Long, so non-numeric input such as "20x" throws
    		// NumberFormatException instead of matching nothing.
    		args.add(Long.valueOf(con.getYear()));
    	}
    	if(StringUtils.isNotEmpty(con.getState())){
    		hql.append(" and b.state = ? ");
    		args.add(con.getState());
    	}
    	hql.append(" order by  b.createDt desc ");
		// Returns pages of Constant.DEFAULT_ROWS rows, newest createDt first. pageno is handed to
		// the DAO unchanged.
		Page page = baseDao.search(hql.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno);
		return page;
	}

	/**
	 * 根据budgetid获取budget对象
	 * @param id
	 * @return
	 */
	public Budget getBudgetById(String id) {
		return baseDao.get(Budget.class, id);
	}

	/**
	 * 添加Budget
	 * @param budget
	 * @param me
	 */
	public void addBudget(Budget budget, Employee me) {
		baseDao.save(budget);
	}

	/**
	 * 更新Budget
	 * @param budget
	 * @param me
	 */
	public void updateBudget(Budget budget, Employee me) {
		baseDao.update(budget);
	}

	/**
	 * 根据id删除Budget
	 * @param id
	 */
	public void del(String id) {
		// The id must exist, because getState is called on the loaded budget with no null check.
		Budget budget = baseDao.get(Budget.class,id);
		// Budgets whose state is not the pass value are removed outright. A passed budget is kept
		// and only its state is set to the del value, so the row stays in the table.
		if(!budget.getState().equals(ShopEnum.ApproveState.pass.getValue())){
			baseDao.delete(budget);
		}else{
			budget.setState(ShopEnum.ApproveState.del.getValue());
			baseDao.update(budget);
		}
	}

	/**
	 * 根据审批类型状态获取page对象
	 * @param con
	 * @param pageno
	 * @param me
	 * @return
	 */
	public Page findBudgetAudits(BudgetCondition con, int pageno, Employee me) {
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		// This query has no "state <> 9" filter. The states shown are chosen only by the audit
		// type below.
		hql.append(" from Budget b where b.partnerId=?  ");
		
		args.add(me.getCurrentPartner().getId());
		
	    // "dealing" lists budgets awaiting audit. Any other value, including null, lists budgets
	    // already decided (notpass or pass). Calling equals on the literal keeps a null audit type
	    // from throwing.
	    if("dealing".equals(con.getAuditType())){//待审状态
	    	hql.append(" and b.state = ? ");
			args.add(ShopEnum.ApproveState.audit.getValue());
	    }else{
	    	hql.append(" and b.state in (?,?)");
	    	args.add(ShopEnum.ApproveState.notpass.getValue());
			args.add(ShopEnum.ApproveState.pass.getValue());
		}
		//查询条件
		if(StringUtils.isNotEmpty(con.getTarget())){
    		hql.append(" and b.target =? ");
    		args.add(con.getTarget());
    	}
    	if(StringUtils.isNotEmpty(con.getYear())){
    		hql.append(" and b.year = ? ");
    		args.add(Long.valueOf(con.getYear()));
    	}
    	hql.append(" order by b.createDt desc ");
    	return baseDao.search(hql.toString(), args.toArray(), Constant.DEFAULT_ROWS,pageno);
	}

	/**
	 * 根据id更新budget的状态以及审批人等状况
	 * @param id
	 * @param state
	 * @param me
	 * @param remark
	 */
	public void saveAudit(String id,String state, Employee me,String remark) {
		// The state string is stored as given, without checking it against ApproveState. The
		// auditor id comes from me and the audit date from the current clock.
		Budget budget = getBudgetById(id);
		budget.setState(state);
		budget.setRemark(remark);
		budget.setAuditorId(me.getId());
		budget.setAuditDt(new Date());
		baseDao.update(budget);
	}

	/**
	 * 根据子项的id获取item对象
	 * @param id
	 * @return
	 */
	public BudgetItem getItem(String id) {
		return baseDao.get(BudgetItem.class, id);
	}
	/**
	 * 更新子项数据
	 * @param item
	 */
	public void updateItem(BudgetItem item) {
		baseDao.update(item);
	}

	/**
	 * 获取公司维度子项分页数据
	 * @param con
	 * @param pageno
	 * @return
	 */
	public Page getOrgPage(BudgetItemCondition con, int pageno) {
		// Company-level items have channelId, areaId, bigareaId and sellerId all null. No state
		// filter or ordering is applied here, unlike the other dimension queries.
		String hql = "from BudgetItem b where "+
					"b.budgetId = ? and channelId is null and areaId is null and bigareaId is null and sellerId is null ";
		List<Object> args = new ArrayList<Object>();
		args.add(con.getBudgetId());
		if(StringUtils.isNotEmpty(con.getType())){
			hql += "and b.type = ? ";
			args.add(con.getType());
		}
		return baseDao.search(hql.toString(),args.toArray(),Constant.DEFAULT_ROWS, pageno);
	}
	/**
	 * 获取公司维度子项数据
	 * @param con
	 * @return
	 */
	public List<BudgetItem> getItems(BudgetItemCondition con) {
		String hql = "from BudgetItem b where "+
					"b.budgetId = ? and channelId is null and areaId is null and bigareaId is null and sellerId is null ";
		List<Object> args = new ArrayList<Object>();
		args.add(con.getBudgetId());
		// Uses the same company-level filter with no type condition and no paging, so every
		// matching item comes back in one list.
		return baseDao.findEntity(hql, args.toArray(), BudgetItem.class);
	}
	
	/**
	 * Returns the first company-level item of the budget with the given subType, or whatever
	 * findFirstEntity yields when none matches.
	 */
	public BudgetItem getBudgetItem(BudgetItemCondition con){
		String hql = "from BudgetItem b where "+
		"b.budgetId = ? and b.subType =? and channelId is null and areaId is null and bigareaId is null and sellerId is null ";
                List<Object> args = new ArrayList<Object>();
                args.add(con.getBudgetId());
                args.add(con.getSubType());
		return baseDao.findFirstEntity(hql, args.toArray(), BudgetItem.class);
	}
	/**
	 * 保存子项对象
	 * @param budget
	 * @param me 
	 */
	public void addAndupdate(Budget budget, Employee me) {
		// The budget's list must be non-null. An item that has an id is updated as it stands, and
		// an item without an id is initialised and inserted.
		List<BudgetItem> list = budget.getList();
		for (BudgetItem bd : list) {
			if(StringUtils.isNotEmpty(bd.getId())){
				baseDao.update(bd);
			}else{
				// New items take the parent budget's id, so a newly created budget must already
				// have been saved and given an id before this runs.
				bd.setPartnerId(me.getCurrentPartner().getId());
	   		 	bd.fillInitData(me);
	   		 	bd.setBudgetId(budget.getId());
	   		 	// State "0" is the value that isExist and the dimension queries filter on, so new
	   		 	// items become visible to them.
	   		 	bd.setState("0");
	   		 	// The starting balances come from the entered amount. For example, amount 1000.0
	   		 	// gives amountUpt 1000.0, while the used, temp and using amounts all start at 0.0.
	   		 	bd.setAmountUpt(bd.getAmount());
	   		 	bd.setUsedAmount(0.0);
	   		 	bd.setTempAmount(0.0);
	                        bd.setUsingAmount(0.0);
	   		 	baseDao.save(bd);
			}
		}
	}
	/**
	 * 根据id删除子项对象
	 * @param id
	 */
	public void delete(String id) {
		baseDao.deleteById(BudgetItem.class, id);
	}
	/**
	 * 查询是否存在相同的数据
	 * @param con
	 * @return
	 */
	public boolean isExist(BudgetItemCondition con) {
		// Only non-empty fields of con add conditions. If every field is empty, any item in state
		// '0' counts as a match.
		boolean isExist = false;
		String hql = "from BudgetItem b where b.state = '0'";
		List<Object> args =new ArrayList<Object>();
		if(StringUtils.isNotEmpty(con.getBudgetId())){
			hql += " and b.budgetId = ?";
			args.add(con.getBudgetId());
		}
		if(StringUtils.isNotEmpty(con.getType())){
			hql += " and b.type = ?";
			args.add(con.getType());
		}
		if(StringUtils.isNotEmpty(con.getSubType())){
			hql += "and b.subType = ? ";
			args.add(con.getSubType());
		}
		// Excluding the item's own id lets an edit that keeps the same type and subType pass
		// without matching itself.
		if(StringUtils.isNotEmpty(con.getId())){
			hql += " and b.id != ? ";
			args.add(con.getId());
		}
		if(StringUtils.isNotEmpty(con.getChannelId())){
			hql += " and b.channelId = ? ";
			args.add(con.getChannelId());
		}
		List<BudgetItem> items = baseDao.findEntity(hql.toString(), args.toArray(), BudgetItem.class);
		if(items.size() > 0){
			isExist = true;
		}
		return isExist;
	}
	/**
	 * 年度品牌验证
	 * @param budget
	 * @param me
	 * @return
	 */
	public boolean validateBudget(Budget budget, Employee me) {
		StringBuffer hql = new StringBuffer();
		// The lookup matches on partner, year and brand among budgets whose state is not 9. The
		// method returns true only when no other such budget exists.
		hql.append(" from Budget where partnerId=? and year=? and state <> 9 and brand = ?");
		
		List<Object> args = new ArrayList<Object>();
		args.add(me.getCurrentPartner().getId());
		args.add(budget.getYear());
		args.add(budget.getBrand());
		// When editing, the budget itself is left out. For example, re-saving budget A with an
		// unchanged year and brand still returns true.
		if(StringUtils.isNotEmpty(budget.getId())){
			hql.append(" and id <> ? ");
			args.add(budget.getId());
		}
		List<Budget> list = baseDao.findEntity(hql.toString(), args.toArray(), Budget.class);
		if(list.size() == 0){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 获取渠道维度分页数据
	 * @param con
	 * @param pageno
	 * @return
	 */
	public Page getChannelPage(BudgetItemCondition con, int pageno) {
		// Channel-level items have a channelId and null areaId, bigareaId and sellerId, and only
		// items in state '0' are counted.
		String hql = "from BudgetItem b where "+
						"b.budgetId = ? and b.state = '0' and b.channelId is not null and areaId is null and bigareaId is null and sellerId is null ";
		List<Object> args = new ArrayList<Object>();
		args.add(con.getBudgetId());
		if(StringUtils.isNotEmpty(con.getBudgetId())){
			hql += " and b.budgetId = ?";
			args.add(con.getBudgetId());
		}
		if(StringUtils.isNotEmpty(con.getType())){
			hql += "and b.type = ? ";
			args.add(con.getType());
		}
		return baseDao.search(hql.toString(),args.toArray(),Constant.DEFAULT_ROWS, pageno);
	}
	/**
	 * 获取渠道维度数据
	 * @param con
	 * @return
	 */
	public List<BudgetItem> getChannels(BudgetItemCondition con) {
		// This is the unpaged form of the channel query, with no type condition.
		String hql = "from BudgetItem b where "+
					"b.budgetId = ? and state='0' and b.channelId is not null and areaId is null and bigareaId is null and sellerId is null ";
		List<Object> args = new ArrayList<Object>();
		args.add(con.getBudgetId());
		return baseDao.findEntity(hql, args.toArray(), BudgetItem.class);
	}
	/**
	 * 获取大区维度分页数据
	 * @param con
	 * @param pageno
	 * @return
	 */
	public Page getBigAreaPage(BudgetItemCondition con, int pageno) {
		// Big-area items have a bigareaId and null areaId and sellerId. channelId is not
		// constrained here.
		String hql = "from BudgetItem b where "+
				"b.budgetId = ? and b.state = '0' and b.bigareaId is not null and areaId is null and sellerId is null ";
		List<Object> args = new ArrayList<Object>();
		args.add(con.getBudgetId());
		if(StringUtils.isNotEmpty(con.getBudgetId())){
			hql += " and b.budgetId = ?";
			args.add(con.getBudgetId());
		}
		if(StringUtils.isNotEmpty(con.getType())){
			hql += "and b.type = ? ";
			args.add(con.getType());
		}
		return baseDao.search(hql.toString(),args.toArray(),Constant.DEFAULT_ROWS, pageno);
	}
	/**
	 * 获取大区维度数据
	 * @param con
	 * @return
	 */
	public List<BudgetItem> getBigAreas(BudgetItemCondition con) {
		// This is the unpaged form of the big-area query, with no type condition.
		String hql = "from BudgetItem b where "+
					"b.budgetId = ? and state='0' and b.bigareaId is not null and areaId is null and sellerId is null ";
		List<Object> args = new ArrayList<Object>();
		args.add(con.getBudgetId());
		return baseDao.findEntity(hql, args.toArray(), BudgetItem.class);
	}
	/**
	 * 获取区域维度分页数据
	 * @param con
	 * @param pageno
	 * @return
	 */
	public Page getAreaPage(BudgetItemCondition con, int pageno) {
		// Area items have an areaId and null customerId and sellerId. The channel and big-area ids
		// are left unconstrained.
		String hql = "from BudgetItem b where "+
					"b.budgetId = ? and b.state = '0' and b.areaId is not null and customerId is null and sellerId is null ";
		List<Object> args = new ArrayList<Object>();
		args.add(con.getBudgetId());
		if(StringUtils.isNotEmpty(con.getBudgetId())){
			hql += " and b.budgetId = ?";
			args.add(con.getBudgetId());
		}
		if(StringUtils.isNotEmpty(con.getType())){
			hql += "and b.type = ? ";
			args.add(con.getType());
		}
		return baseDao.search(hql.toString(),args.toArray(),Constant.DEFAULT_ROWS, pageno);
	}
	/**
	 * 获取区域维度数据
	 * @param con
	 * @return
	 */
	public List<BudgetItem> getAreas(BudgetItemCondition con) {
		// This is the unpaged form of the area query, with no type condition.
		String hql = "from BudgetItem b where "+
					"b.budgetId = ? and state='0' and b.areaId is not null and customerId is null and sellerId is null ";
		List<Object> args = new ArrayList<Object>();
		args.add(con.getBudgetId());
		return baseDao.findEntity(hql, args.toArray(), BudgetItem.class);
	}
	/**
	 * 获取客户维度分页数据
	 * @param con
	 * @param pageno
	 * @return
	 */
	public Page getCustomerPage(BudgetItemCondition con, int pageno) {
		// Customer items need only a non-null customerId. The other dimension ids may be set or
		// null.
		String hql = "from BudgetItem b where "+
				"b.budgetId = ? and b.state = '0' and b.customerId is not null ";
		List<Object> args = new ArrayList<Object>();
		args.add(con.getBudgetId());
		if(StringUtils.isNotEmpty(con.getBudgetId())){
			hql += " and b.budgetId = ?";
			args.add(con.getBudgetId());
		}
		if(StringUtils.isNotEmpty(con.getType())){
			hql += "and b.type = ? ";
			args.add(con.getType());
		}
		return baseDao.search(hql.toString(),args.toArray(),Constant.DEFAULT_ROWS, pageno);
	}
	/**
	 * 获取客户维度数据
	 * @param con
	 * @return
	 */
	public List<BudgetItem> getCustomers(BudgetItemCondition con) {
		// This is the unpaged form of the customer query, with no type condition.
		String hql = "from BudgetItem b where "+
					"b.budgetId = ? and state='0' and b.customerId is not null ";
		List<Object> args = new ArrayList<Object>();
		args.add(con.getBudgetId());
		return baseDao.findEntity(hql, args.toArray(), BudgetItem.class);
	}
	/**
	 * 获取员工维度分页数据
	 * @param con
	 * @param pageno
	 * @return
	 */
	public Page getEmployeePage(BudgetItemCondition con, int pageno) {
		// Employee items need only a non-null sellerId. The other dimension ids are not checked.
		String hql = "from BudgetItem b where "+
					"b.budgetId = ? and b.state = '0' and b.sellerId is not null";
		List<Object> args = new ArrayList<Object>();
		args.add(con.getBudgetId());
		if(StringUtils.isNotEmpty(con.getBudgetId())){
			hql += " and b.budgetId = ?";
			args.add(con.getBudgetId());
		}
		if(StringUtils.isNotEmpty(con.getType())){
			hql += "and b.type = ? ";
			args.add(con.getType());
		}
		return baseDao.search(hql.toString(),args.toArray(),Constant.DEFAULT_ROWS, pageno);
	}
	/**
	 * 获取员工维度数据
	 * @param con
	 * @return
	 */
	public List<BudgetItem> getEmployees(BudgetItemCondition con) {
		// This is the unpaged form of the employee query, with no type condition.
		String hql = "from BudgetItem b where "+
					"b.budgetId = ? and state='0' and b.sellerId is not null ";
		List<Object> args = new ArrayList<Object>();
		args.add(con.getBudgetId());
		return baseDao.findEntity(hql, args.toArray(), BudgetItem.class);
	}
	/**
	 * 通过年份和供应商id 获取总预算对象
	 * @param year
	 * @param supplierId
	 * @return
	 */
	public Budget getBudget(Long year, String supplierId) {
		// supplierId is matched against partnerId. Only a budget in state '2' for that year
		// qualifies, and the first one found is returned.
		String hql = "from Budget where year = ? and partnerId = ? and state = '2'";
		List<Object> args = new ArrayList<Object>();
		args.add(year);
		args.add(supplierId);
		return baseDao.findFirstEntity(hql, args.toArray(), Budget.class);
	}
	
	/**
	 * 获取分页数据
	 * @param con
	 * @param pageno
	 * @return
	 */
	public Page getAllPage(BudgetItemCondition con, int pageno) {
		// Lists every item of the budget regardless of dimension or state.
		String hql = "from BudgetItem b where "+
					"b.budgetId = ? ";
		List<Object> args = new ArrayList<Object>();
		args.add(con.getBudgetId());
		if(StringUtils.isNotEmpty(con.getType())){
			hql += "and b.type = ? ";
			args.add(con.getType());
		}
		// Items are ordered by type and then subType, both descending, so items of the same type
		// stay together.
		hql += " order by b.type desc,b.subType desc";
		// The page size is a fixed 500 rather than Constant.DEFAULT_ROWS, so a single page
		// normally holds the whole budget.
		return baseDao.search(hql.toString(),args.toArray(),500, pageno);
	}
}
