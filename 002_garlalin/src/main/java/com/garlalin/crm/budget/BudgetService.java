/*
 * Reads and writes budgets and their budget items through the injected BaseDao, building HQL text
 * with positional ? parameters whose values go into a parallel args list in the same order. Budget
 * queries are scoped to the employee's current partner. Paged lists go through baseDao.search with
 * Constant.DEFAULT_ROWS rows per page, while list and single-item getters use findEntity or
 * findFirstEntity. Budget items are split into levels by which of channelId, bigareaId, areaId,
 * customerId and sellerId are null, and each level has a paged query and a list query with the
 * same level filter. Deleting a budget either removes it or marks it with the del state, depending
 * on whether it has reached the pass state.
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
public class BudgetService {

	@Autowired
	private BaseDao baseDao;

	/**
	 * Builds a partner-scoped budget search whose extra filters are appended only for non-empty
	 * condition fields. Each '?' appended to hql is matched by one args.add in the same order, so
	 * adding a clause without its argument would shift every later parameter. Rows with state 9
	 * are always left out, and results come newest first by createDt.
	 */
	public Page findAllBudgets(BudgetCondition con, Employee e, int pageno) {
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		hql.append(" from Budget b where 1=1 and b.state <> 9 and b.partnerId=? ");
		args.add(e.getCurrentPartner().getId());
		// 目标类型
		if (StringUtils.isNotEmpty(con.getTarget())){
			hql.append(" and b.target =? ");
			args.add(con.getTarget());
		}
		// 年份
		if (StringUtils.isNotEmpty(con.getYear())){
			hql.append(" and b.year = ? ");
			// The year arrives as text and is converted with Long.valueOf, so non-numeric input
			// throws NumberFormatException before any query runs.
			args.add(Long.valueOf(con.getYear()));
		}
		// 预算状态
		if (StringUtils.isNotEmpty(con.getState())){
			hql.append(" and b.state = ? ");
			args.add(con.getState());
		}
		hql.append(" order by  b.createDt desc ");
		Page page = baseDao.search(hql.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno);
		return page;
	}

	public Budget getBudgetById(String id) {
		return (Budget) baseDao.get(Budget.class, id);
	}

	public void addBudget(Budget budget, Employee me) {
		baseDao.save(budget);
	}

	public void updateBudget(Budget budget, Employee me) {
		baseDao.update(budget);
	}

	/**
	 * A budget not in the pass state is deleted outright, while a budget in the pass state is kept
	 * and given the del state instead. The loaded budget and its state must be non-null, since
	 * getState().equals is called on them.
	 */
	public void del(String id) {
		Budget budget = (Budget) baseDao.get(Budget.class, id);
		if (!budget.getState().equals(ShopEnum.ApproveState.pass.getValue())) {
			baseDao.delete(budget);
		} else {
			budget.setState(ShopEnum.ApproveState.del.getValue());
			baseDao.update(budget);
		}

	}

	/**
	 * Lists budgets for audit. An auditType of "dealing" selects only the audit state, and any
	 * other value, including null, selects the notpass and pass states together. Calling equals on
	 * the "dealing" literal keeps a null auditType from throwing.
	 */
	public Page findBudgetAudits(BudgetCondition con, int pageno, Employee me) {
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		hql.append(" from Budget b where b.partnerId=?  ");
		args.add(me.getCurrentPartner().getId());
		if ("dealing".equals(con.getAuditType())) {
			hql.append(" and b.state = ? ");
			args.add(ShopEnum.ApproveState.audit.getValue());
		} else {
			hql.append(" and b.state in (?,?)");
			args.add(ShopEnum.ApproveState.notpass.getValue());
			args.add(ShopEnum.ApproveState.pass.getValue());
		}
		// 目标类型
		if (StringUtils.isNotEmpty(con.getTarget())) {
			hql.append(" and b.target =? ");
			args.add(con.getTarget());
		}
		// 年份
		if (StringUtils.isNotEmpty(con.getYear())) {
			hql.append(" and b.year = ? ");
			args.add(Long.valueOf(con.getYear()));
		}
		hql.append(" order by b.createDt desc ");
		return baseDao.search(hql.toString(), args.toArray(),
				Constant.DEFAULT_ROWS, pageno);
	}

	/**
	 * Records an audit decision on an existing budget: the state and remark come from the caller,
	 * and the auditor id and current time are stamped before a single update.
	 */
	public void saveAudit(String id, String state, Employee me, String remark) {
		Budget budget = getBudgetById(id);
		budget.setState(state);
		budget.setRemark(remark);
		budget.setAuditorId(me.getId());
		budget.setAuditDt(new Date());
		baseDao.update(budget);
	}

	public BudgetItem getItem(String id) {
		return (BudgetItem) baseDao.get(BudgetItem.class, id);
	}

	public void updateItem(BudgetItem item) {
		baseDao.update(item);
	}

	/**
	 * Pages the top-level items of one budget, meaning items with no channel, area, big area or
	 * seller; type narrows the list only when non-empty.
	 */
	public Page getOrgPage(BudgetItemCondition con, int pageno) {
		String hql = "from BudgetItem b where b.budgetId = ? and channelId is null and areaId is null and bigareaId is null and sellerId is null ";
		List<Object> args = new ArrayList<Object>();
		args.add(con.getBudgetId());
		if (StringUtils.isNotEmpty(con.getType())) {
			hql += "and b.type = ? ";
			args.add(con.getType());
		}
		return baseDao.search(hql.toString(), args.toArray(),
				Constant.DEFAULT_ROWS, pageno);
	}

	/**
	 * Returns the same top-level item set as getOrgPage, without paging or type filtering.
	 */
	public List<BudgetItem> getItems(BudgetItemCondition con) {
		String hql = "from BudgetItem b where b.budgetId = ? and channelId is null and areaId is null and bigareaId is null and sellerId is null ";
		List<Object> args = new ArrayList<Object>();
		args.add(con.getBudgetId());
		return baseDao.findEntity(hql, args.toArray(), BudgetItem.class);
	}

	/**
	 * Returns the first top-level item of the budget with the given subType; both budgetId and
	 * subType are always bound, even when empty.
	 */
	public BudgetItem getBudgetItem(BudgetItemCondition con) {
		String hql = "from BudgetItem b where b.budgetId = ? and b.subType =? and channelId is null and areaId is null and bigareaId is null and sellerId is null ";
		List<Object> args = new ArrayList<Object>();
		args.add(con.getBudgetId());
		args.add(con.getSubType());
		return (BudgetItem) baseDao.findFirstEntity(hql, args.toArray(),
				BudgetItem.class);
	}

	/**
	 * Walks the items attached to the budget. Items that have an id are updated as they stand, and
	 * new items are filled in and then saved. New items take budget.getId() as their budgetId, so
	 * the budget must already carry its id when this runs.
	 */
	public void addAndupdate(Budget budget, Employee me) {
		List<BudgetItem> list = budget.getList();
		for (BudgetItem bd : list) {
			if (StringUtils.isNotEmpty(bd.getId())) {
				baseDao.update(bd);
			} else {
				bd.setPartnerId(me.getCurrentPartner().getId());
				bd.fillInitData(me);
				bd.setBudgetId(budget.getId());
				// New items start in state "0", which the level queries below require. amountUpt
				// is copied from amount, and the used, temp and using totals start at zero.
				bd.setState("0");
				bd.setAmountUpt(bd.getAmount());
				bd.setUsedAmount(0.0);
				bd.setTempAmount(0.0);
				bd.setUsingAmount(0.0);
				baseDao.save(bd);
			}
		}
	}

	/**
	 * Removes a budget item by id directly, with no state check as in del.
	 */
	public void delete(String id) {
		baseDao.deleteById(BudgetItem.class, id);
	}

	/**
	 * Reports whether any item in state '0' matches every non-empty field of the condition. A
	 * non-empty id is excluded from the match, so an item being edited is not counted against
	 * itself. When every field is empty, any item in state '0' makes this true.
	 */
	public boolean isExist(BudgetItemCondition con) {
		boolean isExist = false;
		String hql = "from BudgetItem b where b.state = '0'";
		List<Object> args = new ArrayList<Object>();
		if (StringUtils.isNotEmpty(con.getBudgetId())) {
			hql += " and b.budgetId = ?";
			args.add(con.getBudgetId());
		}
		if (StringUtils.isNotEmpty(con.getType())) {
			hql += " and b.type = ?";
			args.add(con.getType());
		}
		if (StringUtils.isNotEmpty(con.getSubType())) {
			hql += "and b.subType = ? ";
			args.add(con.getSubType());
		}
		if (StringUtils.isNotEmpty(con.getId())) {
			hql += " and b.id != ? ";
			args.add(con.getId());
		}
		if (StringUtils.isNotEmpty(con.getChannelId())) {
			hql += " and b.channelId = ? ";
			args.add(con.getChannelId());
		}
		List<BudgetItem> items = baseDao.findEntity(hql.toString(),
				args.toArray(), BudgetItem.class);
		if (items.size() > 0) {
			isExist = true;
		}
		return isExist;
	}

	/**
	 * Returns true only when the current partner has no other budget for the same year outside
	 * state 9. The budget's own id is excluded when set. Example: partner P already has budget A
	 * for year Y; validating a new budget for Y gives false, while validating A itself gives true.
	 */
	public boolean validateBudget(Budget budget, Employee me) {
		StringBuffer hql = new StringBuffer();
		hql.append(" from Budget where partnerId=? and year=? and state <> 9");
		List<Object> args = new ArrayList<Object>();
		args.add(me.getCurrentPartner().getId());
		args.add(budget.getYear());
		if (StringUtils.isNotEmpty(budget.getId())) {
			hql.append(" and id <> ? ");
			args.add(budget.getId());
		}
		List<Budget> list = baseDao.findEntity(hql.toString(), args.toArray(),
				Budget.class);
		if (list.size() == 0)
			return true;
		return false;
	}

	/**
	 * Pages channel-level items in state '0': channelId is set while area, big area and seller are
	 * null.
	 */
	public Page getChannelPage(BudgetItemCondition con, int pageno) {
		String hql = "from BudgetItem b where b.budgetId = ? and b.state = '0' and b.channelId is not null and areaId is null and bigareaId is null and sellerId is null ";
		List<Object> args = new ArrayList<Object>();
		args.add(con.getBudgetId());
		if (StringUtils.isNotEmpty(con.getBudgetId())) {
			hql += " and b.budgetId = ?";
			args.add(con.getBudgetId());
		}
		if (StringUtils.isNotEmpty(con.getType())) {
			hql += "and b.type = ? ";
			args.add(con.getType());
		}
		return baseDao.search(hql.toString(), args.toArray(),
				Constant.DEFAULT_ROWS, pageno);
	}

	public List<BudgetItem> getChannels(BudgetItemCondition con) {
		String hql = "from BudgetItem b where b.budgetId = ? and state='0' and b.channelId is not null and areaId is null and bigareaId is null and sellerId is null ";
		List<Object> args = new ArrayList<Object>();
		args.add(con.getBudgetId());
		return baseDao.findEntity(hql, args.toArray(), BudgetItem.class);
	}

	/**
	 * Big-area items have bigareaId set with area and seller empty; channelId is not constrained
	 * at this level.
	 */
	public Page getBigAreaPage(BudgetItemCondition con, int pageno) {
		String hql = "from BudgetItem b where b.budgetId = ? and b.state = '0' and b.bigareaId is not null and areaId is null and sellerId is null ";
		List<Object> args = new ArrayList<Object>();
		args.add(con.getBudgetId());
		if (StringUtils.isNotEmpty(con.getBudgetId())) {
			hql += " and b.budgetId = ?";
			args.add(con.getBudgetId());
		}
		if (StringUtils.isNotEmpty(con.getType())) {
			hql += "and b.type = ? ";
			args.add(con.getType());
		}
		return baseDao.search(hql.toString(), args.toArray(),
				Constant.DEFAULT_ROWS, pageno);
	}

	public List<BudgetItem> getBigAreas(BudgetItemCondition con) {
		String hql = "from BudgetItem b where b.budgetId = ? and state='0' and b.bigareaId is not null and areaId is null and sellerId is null ";
		List<Object> args = new ArrayList<Object>();
		args.add(con.getBudgetId());
		return baseDao.findEntity(hql, args.toArray(), BudgetItem.class);
	}

	/**
	 * Area-level items have areaId set, with customerId and sellerId both empty.
	 */
	public Page getAreaPage(BudgetItemCondition con, int pageno) {
		String hql = "from BudgetItem b where b.budgetId = ? and b.state = '0' and b.areaId is not null and customerId is null and sellerId is null ";
		List<Object> args = new ArrayList<Object>();
		args.add(con.getBudgetId());
		if (StringUtils.isNotEmpty(con.getBudgetId())) {
			hql += " and b.budgetId = ?";
			args.add(con.getBudgetId());
		}
		if (StringUtils.isNotEmpty(con.getType())) {
			hql += "and b.type = ? ";
			args.add(con.getType());
		}
		return baseDao.search(hql.toString(), args.toArray(),
				Constant.DEFAULT_ROWS, pageno);
	}

	public List<BudgetItem> getAreas(BudgetItemCondition con) {
		String hql = "from BudgetItem b where b.budgetId = ? and state='0' and b.areaId is not null and customerId is null and sellerId is null ";
		List<Object> args = new ArrayList<Object>();
		args.add(con.getBudgetId());
		return baseDao.findEntity(hql, args.toArray(), BudgetItem.class);
	}

	/**
	 * Customer-level items are the state '0' items with a customerId set, whatever the other level
	 * columns hold.
	 */
	public Page getCustomerPage(BudgetItemCondition con, int pageno) {
		String hql = "from BudgetItem b where b.budgetId = ? and b.state = '0' and b.customerId is not null ";
		List<Object> args = new ArrayList<Object>();
		args.add(con.getBudgetId());
		if (StringUtils.isNotEmpty(con.getBudgetId())) {
			hql += " and b.budgetId = ?";
			args.add(con.getBudgetId());
		}
		if (StringUtils.isNotEmpty(con.getType())) {
			hql += "and b.type = ? ";
			args.add(con.getType());
		}
		return baseDao.search(hql.toString(), args.toArray(),
				Constant.DEFAULT_ROWS, pageno);
	}

	public List<BudgetItem> getCustomers(BudgetItemCondition con) {
		String hql = "from BudgetItem b where b.budgetId = ? and state='0' and b.customerId is not null ";
		List<Object> args = new ArrayList<Object>();
		args.add(con.getBudgetId());
		return baseDao.findEntity(hql, args.toArray(), BudgetItem.class);
	}

	/**
	 * Seller-level items are the state '0' items with a sellerId set.
	 */
	public Page getEmployeePage(BudgetItemCondition con, int pageno) {
		String hql = "from BudgetItem b where b.budgetId = ? and b.state = '0' and b.sellerId is not null";
		List<Object> args = new ArrayList<Object>();
		args.add(con.getBudgetId());
		if (StringUtils.isNotEmpty(con.getBudgetId())) {
			hql += " and b.budgetId = ?";
			args.add(con.getBudgetId());
		}
		if (StringUtils.isNotEmpty(con.getType())) {
			hql += "and b.type = ? ";
			args.add(con.getType());
		}
		return baseDao.search(hql.toString(), args.toArray(),
				Constant.DEFAULT_ROWS, pageno);
	}

	public List<BudgetItem> getEmployees(BudgetItemCondition con) {
		String hql = "from BudgetItem b where b.budgetId = ? and state='0' and b.sellerId is not null ";
		List<Object> args = new ArrayList<Object>();
		args.add(con.getBudgetId());
		return baseDao.findEntity(hql, args.toArray(), BudgetItem.class);
	}

	/**
	 * Returns the first budget in state '2' for the given year, with supplierId matched against
	 * partnerId.
	 */
	public Budget getBudget(Long year, String supplierId) {
		String hql = "from Budget where year = ? and partnerId = ? and state = '2'";
		List<Object> args = new ArrayList<Object>();
		args.add(year);
		args.add(supplierId);
		return (Budget) baseDao.findFirstEntity(hql, args.toArray(),
				Budget.class);
	}
	
	/**
	 * Pages every item of the budget regardless of level or state, at 500 rows per page instead of
	 * the default, ordered by type and then subType, both descending.
	 */
	public Page getAllPage(BudgetItemCondition con,int pageno){
		String hql = "from BudgetItem b where b.budgetId = ? ";
		List<Object> args = new ArrayList<Object>();
		args.add(con.getBudgetId());
		if (StringUtils.isNotEmpty(con.getType())) {
			hql += "and b.type = ? ";
			args.add(con.getType());
		}
		hql += " order by b.type desc,b.subType desc";
		return baseDao.search(hql.toString(), args.toArray(),
				500, pageno);
	}
}
