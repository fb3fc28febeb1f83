/*
 * Serves expense-balance records and budget-usage reports from the database through the injected
 * BaseDao. Plain ExpBalance and ExpApply methods run parameterized HQL. Each budget level
 * (org/subtype, channel, big area, area, customer) has two report forms. The first form builds one
 * native SQL over budget items with getHql or getHqlCustomer and maps rows with wrap. The
 * "_custom" form runs two getHql_custom queries, one on the apply table and one on the balance
 * table, merges them by key, sorts the result and pages it in memory with pageOf_custom. Each
 * query builder appends a "?" and adds its value to the caller's args list in the same step, so
 * bind order always matches placeholder order.
 */
package com.garlalin.crm.expbalance;

import com.garlalin.crm.entity.BudgetItem;
import com.garlalin.crm.entity.ExpApply;
import com.garlalin.crm.entity.ExpBalance;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.expbalance.excel.AreaExc;
import com.garlalin.crm.expbalance.excel.BigAreaExc;
import com.garlalin.crm.expbalance.excel.ChannelExc;
import com.garlalin.crm.expbalance.excel.CustomerExc;
import com.garlalin.crm.expbalance.excel.DetailCostExc;
import com.garlalin.crm.expbalance.excel.SubTypeExc;
import com.garlalin.crm.view.CostV;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Constant;
import com.garlalin.util.MathUtils;
import com.garlalin.util.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("expBalanceService")
public class ExpBalanceService{

	@Autowired
	private BaseDao baseDao;
	
	/**
	 * Returns exactly what getExpBalance returns for the same id.
	 */
	public ExpBalance get(String id)
	{
		ExpBalance expApply = getExpBalance(id);
		return expApply;
	}
	
	/**
	 * 查询
	 * 
	 * @param id编码
	 * @return expApply
	 */
	public ExpBalance getExpBalance(String id) {
		return baseDao.get(ExpBalance.class, id);
	}

	/**
	 * 删除
	 * 
	 * @param id
	 */
	public void del(String id) {
		baseDao.deleteById(ExpBalance.class, id);
	}
	
	/**
	 * Loads the record by id and passes that same loaded instance to baseDao.update, so it writes
	 * back the stored state without taking any values from a caller.
	 */
	public void update(String id) {
		ExpBalance expApply = getExpBalance(id);
		baseDao.update(expApply);
	}

	/**
	 * The operatorId condition and its argument are always added; the year condition is added only
	 * when a year is set. The i-th "?" binds the i-th entry of args, which is why each append is
	 * paired with its add.
	 */
	public Page getPage(ExpBalanceCondition con, int pageno)
	{
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<>();
		hql.append(" from ExpBalance where operatorId = ? ");
		args.add(con.getOperatorId());
		if(StringUtils.isNotNull(con.getYear()))
		{
			hql.append(" and year = ? ");
			args.add(con.getYear());
		}
		return baseDao.search(hql.toString(), args.toArray(), Constant.DEFAULT_ROWS, pageno);
	}

	public void save(ExpBalance expApply)
	{
		baseDao.save(expApply);
	}

	/**
	 * Copies seven fields onto the loaded record: year, supplier, item code, amount, activity,
	 * apply id and applyer id. Every other stored field keeps its value, and the update writes the
	 * loaded instance, not the one passed in.
	 */
	public void update(ExpBalance expApply)
	{
		ExpBalance ex = baseDao.get(ExpBalance.class, expApply.getId());
		ex.setYear(expApply.getYear());
		ex.setSupplierId(expApply.getSupplierId());
		ex.setExpensesItemCode(expApply.getExpensesItemCode());
		ex.setAmount(expApply.getAmount());
		ex.setActivityId(expApply.getActivityId());
		ex.setApplyId(expApply.getApplyId());
		ex.setApplyerId(expApply.getApplyerId());
		baseDao.update(ex);
		
	}
	
	/**
	 * All three keys must match exactly, and each is bound as given.
	 */
	public List<ExpBalance> getList(Long year, String supplierId, String expensesItemCode)
	{
		return baseDao.findEntity(" from ExpBalance where year = ? and supplierId = ? and expensesItemCode = ? ", new Object[]{year,supplierId,expensesItemCode}, ExpBalance.class);
	}
	
	/**
	 * 金额累加结余金额
	 * @param year
	 * @param supplierId
	 * @param expensesItemCode
	 * @param amount
	 * @return
	 */
	public Double getAmount(Long year, String supplierId, String expensesItemCode, Double amount)
	{
		// Starts from the passed amount and adds the amount of each matching balance through
		// MathUtils.add. Example: amount 100 with balances 20 and 30 gives 150. If no balance
		// matches, the amount comes back unchanged.
		List<ExpBalance> list = getList(year, supplierId, expensesItemCode);
		for (int i = 0; i < list.size(); i++)
		{
			amount = MathUtils.add(amount, list.get(i).getAmount());
		}
		return amount;
	}
	

	/**
	 * Selects apply rows that have no balanceId yet. With an empty operatorId, no operator filter
	 * is added, so every such row is returned.
	 */
	public List<ExpApply> getList(String operatorId)
	{
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<>();
		hql.append(" from ExpApply where balanceId is null ");
		if(StringUtils.isNotEmpty(operatorId))
		{
			hql.append(" and operatorId = ? ");
			args.add(operatorId);
		}
		return baseDao.findEntity(hql.toString(),args.toArray(),ExpApply.class);
	}
	
	/**
	 * The counterpart of the one-argument getList: it selects apply rows that already have a
	 * balanceId. The operator and applyer filters are independent and optional; with both empty,
	 * every linked row is returned.
	 */
	public List<ExpApply> getList(String applyerId,String operatorId)
	{
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<>();
		hql.append(" from ExpApply where balanceId is not null ");
		if(StringUtils.isNotEmpty(operatorId))
		{
			hql.append(" and operatorId = ? ");
			args.add(operatorId);
		}
		if(StringUtils.isNotEmpty(applyerId))
		{
			hql.append(" and applyerId = ? ");
			args.add(applyerId);
		}
		return baseDao.findEntity(hql.toString(),args.toArray(),ExpApply.class);
	}

	/**
	 * Builds native SQL at customer level over two views joined on PARTNERID = CUSTOMER_ID. The
	 * three sums always come first and the caller's select columns follow, which gives wrap the
	 * sums at indexes 0-2, type and subtype at 3-4, and the customer id at 5. The where text is
	 * appended after the built conditions, so it must begin with " and ". Group must not be empty,
	 * because " group by " is always appended.
	 */
	private String getHqlCustomer(ExpBalanceCondition con, List<Object> args, String select, String where, String group) {
		StringBuffer hql = new StringBuffer();
		hql.append("select sum(bi.AMOUNT) amount,sum(bi.USING_AMOUNT) usingAmount,sum(bi.USED_AMOUNT) usedAmount, ");
		hql.append(select);
		hql.append(" from cx_awk_budget_view bi,CX_AWK_PRTNR_ACCOUNTLIST_VIEW c where c.PARTNERID = bi.CUSTOMER_ID ");
		if(StringUtils.isNotNull(con.getPartnerId()))
		{
			hql.append(" and bi.PARTNER_ID = ? ");
			args.add(con.getPartnerId());
		}
		if(StringUtils.isNotNull(con.getYear()))
		{
			hql.append(" and bi.YEAR = ? ");
			args.add(con.getYear());
		}
		if(StringUtils.isNotEmpty(con.getName())){
			// Substring match: a name of "abc" is bound as "%abc%".
			hql.append(" and c.PARTNERNAME like ? ");
			args.add("%"+con.getName()+"%");
		}
		if(StringUtils.isNotEmpty(con.getBigareaId())){
			// At this level the big-area filter compares against the account view's DISTRICTID,
			// not a budget column.
			hql.append(" and c.DISTRICTID = ? ");
			args.add(con.getBigareaId());
		}
		if(StringUtils.isNotEmpty(con.getSubType())){
			hql.append(" and bi.SUB_TYPE = ? ");
			args.add(con.getSubType());
		}
		if(StringUtils.isNotEmpty(con.getType()))
		{
			hql.append(" and bi.TYPE = ? ");
			args.add(con.getType());
		}
		hql.append(where);
		hql.append(" group by ");
		hql.append(group);
		return hql.toString();
	}
	
	
	// isBalance 为 "1" 时查申请表，否则查核销表
private String getHql_custom(String type,List<Object> args, String isBalance,ExpBalanceCondition con){
		
		// Non-org levels add budget_target_id as a fourth column, and the merge methods read it as
		// objs[3]. Org rows have only three columns.
		StringBuilder sql=new StringBuilder();
	    if(StringUtils.isNotEmpty(type)){
	    	if(!"org".equalsIgnoreCase(type)){
	    		sql.append("  select t.expenses_type_code fylx,t.expenses_item_code fyxm,sum(t.amount) fy,t.budget_target_id type ");
	    	}else{
	    		sql.append("  select t.expenses_type_code fylx,t.expenses_item_code fyxm,sum(t.amount) fy ");
	    	}
	    	if("1".equalsIgnoreCase(isBalance)){
				sql.append("  from cx_exp_apply_custom t ");		
			}
			else{
				sql.append("  from cx_exp_balance_custom t ");		
			}
			sql.append("  where 1=1 ");
	    	// The type value is written into the SQL text, so unlike the filters below it adds no
	    	// entry to args.
	    	sql.append("  and t.BUDGET_TARGET_TYPE='"+type+"'");
			if(StringUtils.isNotNull(con.getYear()))
			{
				sql.append(" and t.YEAR = ? ");
				args.add(con.getYear());
			}
			
			if(StringUtils.isNotEmpty(con.getType()))
			{
				sql.append(" and t.expenses_type_code = ? ");
				args.add(con.getType());
			}
			if(StringUtils.isNotEmpty(con.getSubType())){
				sql.append(" and  t.expenses_item_code = ? ");
				args.add(con.getSubType());
			}
			
			// The channel, big-area and area filters all compare budget_target_id. If two of them
			// are set to different ids, no row can satisfy both.
			if(StringUtils.isNotEmpty(con.getChannelId())){
				sql.append(" and t.budget_target_id = ? ");
				args.add(con.getChannelId());
			}
			if(StringUtils.isNotEmpty(con.getBigareaId())){
				sql.append(" and t.budget_target_id = ? ");
				args.add(con.getBigareaId());
			}
			if(StringUtils.isNotEmpty(con.getAreaId())){
				sql.append(" and t.budget_target_id = ? ");
				args.add(con.getAreaId());
			}
			
			// The group-by follows the select: a four-column row sums one target per type and
			// item, and an org row sums across all targets.
			if(!"org".equalsIgnoreCase(type)){
				sql.append("  group by  t.budget_target_id,t.expenses_type_code,t.expenses_item_code ");
			}
			else
			{
				sql.append("  group by  t.expenses_type_code,t.expenses_item_code ");
			}
			
			return sql.toString();
	}
		// Reached only when type is empty. Every caller in this class passes a fixed non-empty
		// literal.
		throw new AppException("参数传递异常!");
}
	/**
	 * Builds native SQL over budget headers joined to their items, keeping items with STATE '0'
	 * under headers with STATE '2'. Partner and year filter the header; channel, big area, subtype
	 * and type filter the item. The column layout and the where/group rules are the same as in
	 * getHqlCustomer.
	 */
	private String getHql(ExpBalanceCondition con, List<Object> args, String select, String where, String group) {
		StringBuffer hql = new StringBuffer();
		hql.append("select sum(bi.AMOUNT) amount,sum(bi.USING_AMOUNT) usingAmount,sum(bi.USED_AMOUNT) usedAmount, ");
		hql.append(select);
		hql.append(" from CX_BUDGET bt,CX_BUDGET_ITEM bi where bt.ROW_ID = bi.BUDGET_ID and bi.STATE = '0' and bt.STATE ='2' ");
		if(StringUtils.isNotNull(con.getPartnerId()))
		{
			hql.append(" and bt.PARTNER_ID = ? ");
			args.add(con.getPartnerId());
		}
		if(StringUtils.isNotNull(con.getYear()))
		{
			hql.append(" and bt.YEAR = ? ");
			args.add(con.getYear());
		}
		if(StringUtils.isNotEmpty(con.getChannelId())){
			hql.append(" and bi.CHANNEL_ID = ? ");
			args.add(con.getChannelId());
		}
		if(StringUtils.isNotEmpty(con.getBigareaId())){
			hql.append(" and bi.BIGAREA_ID = ? ");
			args.add(con.getBigareaId());
		}
		if(StringUtils.isNotEmpty(con.getSubType())){
			hql.append(" and bi.SUB_TYPE = ? ");
			args.add(con.getSubType());
		}
		if(StringUtils.isNotEmpty(con.getType()))
		{
			hql.append(" and bi.TYPE = ? ");
			args.add(con.getType());
		}
		hql.append(where);
		hql.append(" group by ");
		hql.append(group);
		return hql.toString();
	}

	/**
	 * Org level: the where text keeps only items with no channel, area, big area or seller, and
	 * the sums are grouped by type and subtype.
	 */
	public List<BudgetItem> subTypeQueryList(ExpBalanceCondition con) {
		List<Object> args = new ArrayList<>();
		String select = " bi.TYPE as type,bi.SUB_TYPE as subType ";
		String group = " bi.TYPE,bi.SUB_TYPE ";
		String where = " and bi.CHANNEL_ID is null and bi.AREA_ID is null and bi.BIGAREA_ID is null and bi.SELLER_ID is null  ";
		String sql = getHql(con, args, select, where, group);
		List<Object[]> subTypes = baseDao.findBySql(sql, args.toArray());
		// The rows hold only the five org-level columns, so wrap is given the fixed "subType"
		// level and reads no columns past index 4.
		return wrap(subTypes, "subType");
	}
	
	/**
	 * searchBySql pages in the database, so wrap converts only the rows of the requested page.
	 */
	public Page subTypeQuery(ExpBalanceCondition con,int pageno) {
		List<Object> args = new ArrayList<>();
		String select = " bi.TYPE as type,bi.SUB_TYPE as subType ";
		String group = " bi.TYPE,bi.SUB_TYPE ";
		String where = " and bi.CHANNEL_ID is null and bi.AREA_ID is null and bi.BIGAREA_ID is null and bi.SELLER_ID is null  ";
		String sql = getHql(con, args, select, where, group);
		return wrap(baseDao.searchBySql(sql, args.toArray(), Constant.DEFAULT_ROWS, pageno, null),"subType");
	}
	
	/**
	 * One page of the org merge.
	 */
	public Page subTypeQuery_custom(ExpBalanceCondition con,int pageno){
		return pageOf_custom(subTypeQuery_custom(con), pageno);
	}
	
	/**
	 * Merges two org-level results per expense type and item. Apply sums become usedAmount and
	 * balance sums usingAmount.
	 */
	public List<BudgetItem> subTypeQuery_custom(ExpBalanceCondition con){
		List args_sq=new ArrayList();
		List args_hx=new ArrayList();
		// Each query gets its own args list because each builder call adds its own values. One
		// shared list would carry both sets, and the second query's placeholders would bind the
		// first query's values.
		String sql_sq=getHql_custom("org", args_sq, "1", con);
		String sql_hx=getHql_custom("org", args_hx, "0", con);
		
		List list = baseDao.findBySql(sql_sq, args_sq.toArray());
		
        // Neither query is paged: the rows are merged in full.
        List<Object[]> balance_objs=baseDao.findBySql(sql_hx, args_hx.toArray());
		
		List<BudgetItem> items = new ArrayList<>();
		BudgetItem item = null;
		
		// Each apply row seeds one item with the apply sum as usedAmount and a usingAmount of 0
		// until a balance row matches.
		for(int i=0;i<list.size();i++)
		{
			item = new BudgetItem();
			Object[] objs=(Object[]) list.get(i);
			item.setType(objs[0].toString());
			item.setSubType(objs[1].toString());
			// Column 2 is the sum and must be a non-null BigDecimal for this cast and the
			// doubleValue call.
			item.setUsedAmount(((BigDecimal)objs[2]).doubleValue());
			item.setUsingAmount(0.0);
			
			items.add(item);
		}
		
		for (int j = 0;j<balance_objs.size();j++) {
			
			Object[] objs=balance_objs.get(j);

			String type=objs[0].toString();
			String subType=objs[1].toString();
			Double value=((BigDecimal)objs[2]).doubleValue();
			
			boolean flag = true;
			for (BudgetItem val : items) {
				// Matching ignores case, and the first match takes the balance sum and ends the
				// search. Example: apply row ("A","X",500) and balance row ("a","x",200) become
				// one item with usedAmount 500 and usingAmount 200.
				if(type.equalsIgnoreCase(val.getType()) && subType.equalsIgnoreCase(val.getSubType())){
					flag = false;
					val.setUsingAmount(value);
					break;
				}
			}
			
			// Balance rows with no apply row become new items with usedAmount 0. For example, 10
			// apply rows plus 3 unmatched balance rows give 13 items, of which a page shows 10.
			if(flag){
				BudgetItem val = new BudgetItem();
				val.setType(type);
				val.setSubType(subType);
				val.setUsedAmount(0.0);
				val.setUsingAmount(value);
				items.add(val);
			}
		}		
		// Sorting uses BudgetItem's natural ordering, and pageOf_custom slices this sorted list,
		// so page n is the n-th slice of it.
		Collections.sort(items);
		return items;
	}
	
	/**
	 * One page of the merged rows, counted over all of them.
	 */
	private Page pageOf_custom(List<BudgetItem> items, int pageno){
		// A page number below 1 is treated as page 1. Example with 10 rows per page and 13 items:
		// page 2 gives from 10 and end min(20,13)=13, so 3 items. Page 5 gives from min(40,13)=13,
		// which is an empty sublist instead of an exception.
		int current = pageno < 1 ? 1 : pageno;
		int from = Math.min((current - 1) * Constant.DEFAULT_ROWS, items.size());
		// The Page gets the list slice, the page number, the row size and the full item count, so
		// the total covers every merged row.
		return new Page(items.subList(from, Math.min(from + Constant.DEFAULT_ROWS, items.size())), current, Constant.DEFAULT_ROWS, items.size());
	}
	
	private Page wrap_custom(String lx,Page page,List<Object[]> balance_objs){
		List list =page.getList();
		System.out.println(list.size());
		System.out.println(balance_objs.size());
		
		List<BudgetItem> items = new ArrayList<>();
		BudgetItem item = null;
		
		for(int i=0;i<list.size();i++)
		{
			item = new BudgetItem();
			Object[] objs=(Object[]) list.get(i);
			item.setType(objs[0].toString());
			item.setSubType(objs[1].toString());
			item.setUsedAmount(((BigDecimal)objs[2]).doubleValue());
			item.setUsingAmount(0.0);
			
			if("channel".equalsIgnoreCase(lx)){
				item.setChannelId(objs[3].toString());
            }
			else if("bigarea".equalsIgnoreCase(lx)){
				item.setBigareaId(objs[3].toString());
			}
			else if("area".equalsIgnoreCase(lx)){
				item.setAreaId(objs[3].toString());
			}
			else if("customer".equalsIgnoreCase(lx))
			{
				item.setCustomerId(objs[3].toString());
			}	
			items.add(item);
		}
		
		for (int j = 0;j<balance_objs.size();j++) {
			
			Object[] objs=balance_objs.get(j);

			String type=objs[0].toString();
			String subType=objs[1].toString();
			Double amount=((BigDecimal)objs[2]).doubleValue();
			
			if("org".equalsIgnoreCase(lx)){
				addBalanceValue_custom(lx,"",type, subType, amount, items);
			}else if("channel".equalsIgnoreCase(lx))
			{
				addBalanceValue_custom(lx,item.getChannelId(), type, subType, amount, items);
			}else if("bigarea".equalsIgnoreCase(lx))
			{
				addBalanceValue_custom(lx,item.getBigareaId(), type, subType, amount, items);
			}else if("area".equalsIgnoreCase(lx))
			{
				addBalanceValue_custom(lx,item.getAreaId(), type, subType, amount, items);
			}else if("custom".equalsIgnoreCase(lx))
			{
				addBalanceValue_custom(lx,item.getCustomerId(), type, subType, amount, items);
			}
			
		}
		Collections.sort(items);
		page.setList(items);
		return page;
	}
	
	/**
	 * Runs only the block whose level name equals lx, ignoring case. Each block looks for an item
	 * with the same id at that level and the same type and subtype (compared case-sensitively
	 * here). A match gets usingAmount; otherwise a new item is appended with usedAmount 0, that id
	 * and the amount as usingAmount.
	 */
	private void addBalanceValue_custom(String lx,String item_id,String type,String subType,Double amount,List<BudgetItem> items){
		boolean flag = true;
		if("org".equalsIgnoreCase(lx)){
			
			for (BudgetItem item : items) {
				if(type.equals(item.getType()) && subType.equals(item.getSubType())){
					flag = false;
					item.setUsingAmount(amount);
					break;
				}
			}
			if(flag){
				BudgetItem item = new BudgetItem();
				item.setType(type);
				item.setSubType(subType);
				item.setUsedAmount(0.0);
				item.setUsingAmount(amount);
				items.add(item);
			}
		}
		
		if("channel".equalsIgnoreCase(lx)){
			for (BudgetItem item : items) {
				if(item_id.equals(item.getChannelId()) && type.equals(item.getType()) && subType.equals(item.getSubType())){
					flag = false;
					item.setUsingAmount(amount);
					break;
				}
			}
			if(flag){
				BudgetItem item = new BudgetItem();
				System.out.println(amount);
				item.setChannelId(item_id);
				item.setType(type);
				item.setSubType(subType);
				item.setUsedAmount(0.0);
				item.setUsingAmount(amount);
				items.add(item);
			}
		}
		
		if("bigarea".equalsIgnoreCase(lx)){
			for (BudgetItem item : items) {
				if(item_id.equals(item.getBigareaId()) && type.equals(item.getType()) && subType.equals(item.getSubType())){
					flag = false;
					item.setUsingAmount(amount);
					break;
				}
			}
			if(flag){
				BudgetItem item = new BudgetItem();
				item.setBigareaId(item_id);
				item.setType(type);
				item.setSubType(subType);
				item.setUsedAmount(0.0);
				item.setUsingAmount(amount);
				items.add(item);
			}
		}
		
		if("area".equalsIgnoreCase(lx)){
			for (BudgetItem item : items) {
				if(item_id.equals(item.getAreaId()) && type.equals(item.getType()) && subType.equals(item.getSubType())){
					flag = false;
					item.setUsingAmount(amount);
					break;
				}
			}
			if(flag){
				BudgetItem item = new BudgetItem();
				item.setAreaId(item_id);
				item.setType(type);
				item.setSubType(subType);
				item.setUsedAmount(0.0);
				item.setUsingAmount(amount);
				items.add(item);
			}
		}
		
		if("customer".equalsIgnoreCase(lx)){
			for (BudgetItem item : items) {
				if(item_id.equals(item.getCustomerId()) && type.equals(item.getType()) && subType.equals(item.getSubType())){
					flag = false;
					item.setUsingAmount(amount);
					break;
				}
			}
			if(flag){
				BudgetItem item = new BudgetItem();
				item.setCustomerId(item_id);
				item.setType(type);
				item.setSubType(subType);
				item.setUsedAmount(0.0);
				item.setUsingAmount(amount);
				items.add(item);
			}
		}
		
		
		
	}

	/**
	 * Channel level: items with a channel and no big area, area or seller. The channel id is
	 * column 5 of each row.
	 */
	public List<BudgetItem> channelQueryList(ExpBalanceCondition con) {
		List<Object> args = new ArrayList<>();
		String select = " bi.TYPE as type,bi.SUB_TYPE as subType,bi.CHANNEL_ID as channelId ";
		String group = " bi.TYPE,bi.SUB_TYPE,bi.CHANNEL_ID";
		String where = " and bi.channel_id is not null and bi.BIGAREA_ID is null and bi.AREA_ID is null and bi.SELLER_ID is null ";
		String sql = getHql(con, args, select, where, group);
		List<Object[]> channelList = baseDao.findBySql(sql, args.toArray());
		return wrap(channelList, "channel");
	}
	
	/**
	 * Paged form of channelQueryList. Only the rows of the page are converted.
	 */
	public Page channelQuery(ExpBalanceCondition con,int pageno) {
		List<Object> args = new ArrayList<>();
		String select = " bi.TYPE as type,bi.SUB_TYPE as subType,bi.CHANNEL_ID as channelId ";
		String group = " bi.TYPE,bi.SUB_TYPE,bi.CHANNEL_ID";
		String where = " and bi.channel_id is not null and bi.BIGAREA_ID is null and bi.AREA_ID is null and bi.SELLER_ID is null ";
		String hql = getHql(con, args, select, where, group);
		return wrap(baseDao.searchBySql(hql, args.toArray(), Constant.DEFAULT_ROWS, pageno, null),"channel");
	}

	/**
	 * One page of the channel merge.
	 */
	public Page channelQuery_custom(ExpBalanceCondition con, int pageno) {
		return pageOf_custom(channelQuery_custom(con), pageno);
	}
	
	/**
	 * Same merge as subTypeQuery_custom, but keyed by channel id as well. Column 3 of both queries
	 * is budget_target_id, read as the channel id. Also used for the channel Excel export.
	 */
	public List<BudgetItem> channelQuery_custom(ExpBalanceCondition con) {
		List args_sq=new ArrayList();
		List args_hx=new ArrayList();
		// Same two-query merge as subTypeQuery_custom, with separate args lists for the same
		// reason.
		String sql_sq=getHql_custom("channel", args_sq, "1", con);
		String sql_hx=getHql_custom("channel", args_hx, "0", con);
		
		List list = baseDao.findBySql(sql_sq, args_sq.toArray());
		List<Object[]> balance_objs=baseDao.findBySql(sql_hx, args_hx.toArray());
		
		List<BudgetItem> items = new ArrayList<>();
		BudgetItem item = null;
		for(int i=0;i<list.size();i++)
		{
			item = new BudgetItem();
			Object[] objs=(Object[]) list.get(i);
			item.setType(objs[0].toString());
			item.setSubType(objs[1].toString());
			item.setUsedAmount(((BigDecimal)objs[2]).doubleValue());
			item.setUsingAmount(0.0);
			item.setChannelId(objs[3].toString());
			
			items.add(item);
		}
		
		for (int j = 0;j<balance_objs.size();j++) {
			
			Object[] objs=balance_objs.get(j);

			String type=objs[0].toString();
			String subType=objs[1].toString();
			Double value=((BigDecimal)objs[2]).doubleValue();
			String channelId=objs[3].toString();
			boolean flag = true;
			for (BudgetItem val : items) {
				// The channel id is part of the key, so the same type and item under two channels
				// stay two items.
				if(channelId.equalsIgnoreCase(val.getChannelId()) && type.equalsIgnoreCase(val.getType()) && subType.equalsIgnoreCase(val.getSubType())){
					flag = false;
					val.setUsingAmount(value);
					break;
				}
			}
			
			if(flag){
				BudgetItem val = new BudgetItem();
				val.setType(type);
				val.setSubType(subType);
				val.setUsedAmount(0.0);
				val.setUsingAmount(value);
				val.setChannelId(channelId);
				items.add(val);
			}
		}		
		Collections.sort(items);
		return items;
	}

	/**
	 * Big-area level: the big area is set and area and seller are not. The channel is selected and
	 * grouped as well, so one big area can yield several rows per type and item. wrap reads the
	 * channel at 5 and the big area at 6.
	 */
	public List<BudgetItem> bigareaQueryList(ExpBalanceCondition con) {
		List<Object> args = new ArrayList<>();
		String select = " bi.TYPE as type,bi.SUB_TYPE as subType,bi.CHANNEL_ID as channelId, bi.BIGAREA_ID as bigareaId ";
		String group = " bi.TYPE,bi.SUB_TYPE,bi.CHANNEL_ID,bi.BIGAREA_ID ";
		String where = " and bi.BIGAREA_ID is not null and bi.AREA_ID is null and bi.SELLER_ID is null ";
		String sql = getHql(con, args, select, where, group);
		List<Object[]> bigAreaList = baseDao.findBySql(sql, args.toArray());
		return wrap(bigAreaList, "bigarea");
	}
	/**
	 * Paged form of bigareaQueryList.
	 */
	public Page bigareaQuery(ExpBalanceCondition con,int pageno) {
		List<Object> args = new ArrayList<>();
		String select = " bi.TYPE as type,bi.SUB_TYPE as subType,bi.CHANNEL_ID as channelId, bi.BIGAREA_ID as bigareaId ";
		String group = " bi.TYPE,bi.SUB_TYPE,bi.CHANNEL_ID,bi.BIGAREA_ID ";
		String where = " and bi.BIGAREA_ID is not null and bi.AREA_ID is null and bi.SELLER_ID is null ";
		String hql = getHql(con, args, select, where, group);
		return wrap(baseDao.searchBySql(hql, args.toArray(), Constant.DEFAULT_ROWS, pageno, null),"bigarea");
	}

	/**
	 * One page of the big-area merge.
	 */
	public Page bigareaQuery_custom(ExpBalanceCondition con, int pageno) {
		return pageOf_custom(bigareaQuery_custom(con), pageno);
	}

	/**
	 * Big-area merge, also used by getBigAreaExcel. objs[3] is budget_target_id, stored as the big
	 * area id.
	 */
	public List<BudgetItem> bigareaQuery_custom(ExpBalanceCondition con) {
		List args_sq=new ArrayList();
		List args_hx=new ArrayList();
		String sql_sq=getHql_custom("bigarea", args_sq, "1", con);
		String sql_hx=getHql_custom("bigarea", args_hx, "0", con);
		
		List list = baseDao.findBySql(sql_sq, args_sq.toArray());
		List<Object[]> balance_objs=baseDao.findBySql(sql_hx, args_hx.toArray());
		
		List<BudgetItem> items = new ArrayList<>();
		BudgetItem item = null;
		for(int i=0;i<list.size();i++)
		{
			item = new BudgetItem();
			Object[] objs=(Object[]) list.get(i);
			item.setType(objs[0].toString());
			item.setSubType(objs[1].toString());
			item.setUsedAmount(((BigDecimal)objs[2]).doubleValue());
			item.setUsingAmount(0.0);
			item.setBigareaId(objs[3].toString());
			
			items.add(item);
		}
		
		for (int j = 0;j<balance_objs.size();j++) {
			
			Object[] objs=balance_objs.get(j);

			String type=objs[0].toString();
			String subType=objs[1].toString();
			Double value=((BigDecimal)objs[2]).doubleValue();
			String bigAreaId=objs[3].toString();
			boolean flag = true;
			for (BudgetItem val : items) {
				// The key is the big-area id plus type and item, all compared ignoring case. A
				// balance row without a match becomes its own item.
				if(bigAreaId.equalsIgnoreCase(val.getBigareaId()) && type.equalsIgnoreCase(val.getType()) && subType.equalsIgnoreCase(val.getSubType())){
					flag = false;
					val.setUsingAmount(value);
					break;
				}
			}
			
			if(flag){
				BudgetItem val = new BudgetItem();
				val.setType(type);
				val.setSubType(subType);
				val.setUsedAmount(0.0);
				val.setUsingAmount(value);
				val.setBigareaId(bigAreaId);
				items.add(val);
			}
		}		
		Collections.sort(items);
		return items;
		
	}
	
	/**
	 * Area level: the area is set and the seller is not. Rows are also grouped by channel and big
	 * area, and wrap reads those at 5 and 6 and the area at 7.
	 */
	public List<BudgetItem> areaQueryList(ExpBalanceCondition con) {
		List<Object> args = new ArrayList<>();
		String select = " bi.TYPE as type,bi.SUB_TYPE as subType,bi.CHANNEL_ID as channelId,bi.bigarea_id as bigareaId, bi.area_id as areaId ";
		String group = " bi.TYPE,bi.SUB_TYPE,bi.CHANNEL_ID,bi.BIGAREA_ID,bi.AREA_ID ";
		String where = " and bi.AREA_ID is not null and bi.SELLER_ID is null ";
		String sql = getHql(con, args, select, where, group);
		List<Object[]> bigAreaList = baseDao.findBySql(sql, args.toArray());
		return wrap(bigAreaList, "area");
	}
	/**
	 * Paged form of areaQueryList.
	 */
	public Page areaQuery(ExpBalanceCondition con,int pageno) {
		List<Object> args = new ArrayList<>();
		String select = " bi.TYPE as type,bi.SUB_TYPE as subType,bi.CHANNEL_ID as channelId,bi.bigarea_id as bigareaId, bi.area_id as areaId ";
		String group = " bi.TYPE,bi.SUB_TYPE,bi.CHANNEL_ID,bi.BIGAREA_ID,bi.AREA_ID ";
		String where = " and bi.AREA_ID is not null and bi.SELLER_ID is null ";
		String hql = getHql(con, args, select, where, group);
		return wrap(baseDao.searchBySql(hql, args.toArray(), Constant.DEFAULT_ROWS, pageno, null),"area");
	}
	
	/**
	 * One page of the area merge.
	 */
	public Page areaQuery_custom(ExpBalanceCondition con, int pageno) {
		return pageOf_custom(areaQuery_custom(con), pageno);
	}
	
	/**
	 * Area merge, also used by getAreaExcel. objs[3] is budget_target_id, stored as the area id.
	 */
	public List<BudgetItem> areaQuery_custom(ExpBalanceCondition con) {
		List args_sq=new ArrayList();
		List args_hx=new ArrayList();
		String sql_sq=getHql_custom("area", args_sq, "1", con);
		String sql_hx=getHql_custom("area", args_hx, "0", con);
		
		List list = baseDao.findBySql(sql_sq, args_sq.toArray());
		List<Object[]> balance_objs=baseDao.findBySql(sql_hx, args_hx.toArray());
		
		List<BudgetItem> items = new ArrayList<>();
		BudgetItem item = null;
		for(int i=0;i<list.size();i++)
		{
			item = new BudgetItem();
			Object[] objs=(Object[]) list.get(i);
			item.setType(objs[0].toString());
			item.setSubType(objs[1].toString());
			item.setUsedAmount(((BigDecimal)objs[2]).doubleValue());
			item.setUsingAmount(0.0);
			item.setAreaId(objs[3].toString());
			
			items.add(item);
		}
		
		for (int j = 0;j<balance_objs.size();j++) {
			
			Object[] objs=balance_objs.get(j);

			String type=objs[0].toString();
			String subType=objs[1].toString();
			Double value=((BigDecimal)objs[2]).doubleValue();
			String areaId=objs[3].toString();
			boolean flag = true;
			for (BudgetItem val : items) {
				// The key is the area id plus type and item. Balance rows without a match are
				// appended with usedAmount 0.
				if(areaId.equalsIgnoreCase(val.getAreaId()) && type.equalsIgnoreCase(val.getType()) && subType.equalsIgnoreCase(val.getSubType())){
					flag = false;
					val.setUsingAmount(value);
					break;
				}
			}
			
			if(flag){
				BudgetItem val = new BudgetItem();
				val.setType(type);
				val.setSubType(subType);
				val.setUsedAmount(0.0);
				val.setUsingAmount(value);
				val.setAreaId(areaId);
				items.add(val);
			}
		}		
		Collections.sort(items);
		return items;
		
	}
	
	/**
	 * Customer level, built with getHqlCustomer: any item that has a customer id, with sums
	 * grouped by type, subtype and customer.
	 */
	public List<BudgetItem> customerQueryList(ExpBalanceCondition con) {
		List<Object> args = new ArrayList<>();
		String select = " bi.TYPE as type,bi.SUB_TYPE as subType,bi.CUSTOMER_ID as customerId ";
		String group = " bi.TYPE,bi.SUB_TYPE,bi.CUSTOMER_ID ";
		String where = " and bi.CUSTOMER_ID is not null ";
		String sql = getHqlCustomer(con, args, select, where, group);
		List<Object[]> bigAreaList = baseDao.findBySql(sql, args.toArray());
		return wrap(bigAreaList, "customer");
	}
	/**
	 * Paged form of customerQueryList.
	 */
	public Page customerQuery(ExpBalanceCondition con,int pageno) {
		List<Object> args = new ArrayList<>();
		String select = " bi.TYPE as type,bi.SUB_TYPE as subType,bi.CUSTOMER_ID as customerId ";
		String group = " bi.TYPE,bi.SUB_TYPE,bi.CUSTOMER_ID ";
		String where = " and bi.CUSTOMER_ID is not null ";
		String hql = getHqlCustomer(con, args, select, where, group);
		return wrap(baseDao.searchBySql(hql, args.toArray(), Constant.DEFAULT_ROWS, pageno, null),"customer");
	}
	
	/**
	 * One page of the customer merge.
	 */
	public Page customerQuery_custom(ExpBalanceCondition con,int pageno) {
		return pageOf_custom(customerQuery_custom(con), pageno);
	}
	
	/**
	 * Customer merge, also used by getCustomerExcel. getHql_custom is called with "customer", so
	 * BUDGET_TARGET_TYPE is compared with that literal, and objs[3] becomes the customer id.
	 */
	public List<BudgetItem> customerQuery_custom(ExpBalanceCondition con) {
		System.out.println(12345);
		List args_sq=new ArrayList();
		List args_hx=new ArrayList();
		String sql_sq=getHql_custom("customer", args_sq, "1", con);
		String sql_hx=getHql_custom("customer", args_hx, "0", con);
		
		List list = baseDao.findBySql(sql_sq, args_sq.toArray());
		List<Object[]> balance_objs=baseDao.findBySql(sql_hx, args_hx.toArray());
		
		List<BudgetItem> items = new ArrayList<>();
		BudgetItem item = null;
		
		for(int i=0;i<list.size();i++)
		{
			item = new BudgetItem();
			Object[] objs=(Object[]) list.get(i);
			item.setType(objs[0].toString());
			item.setSubType(objs[1].toString());
			item.setUsedAmount(((BigDecimal)objs[2]).doubleValue());
			item.setUsingAmount(0.0);
			item.setCustomerId(objs[3].toString());
			
			items.add(item);
		}
		
		for (int j = 0;j<balance_objs.size();j++) {
			
			Object[] objs=balance_objs.get(j);

			String type=objs[0].toString();
			String subType=objs[1].toString();
			Double value=((BigDecimal)objs[2]).doubleValue();
			String customerId=objs[3].toString();
			boolean flag = true;
			for (BudgetItem val : items) {
				// The key is the customer id plus type and item, compared ignoring case.
				if(customerId.equalsIgnoreCase(val.getCustomerId()) && type.equalsIgnoreCase(val.getType()) && subType.equalsIgnoreCase(val.getSubType())){
					flag = false;
					val.setUsingAmount(value);
					break;
				}
			}
			
			if(flag){
				BudgetItem val = new BudgetItem();
				val.setType(type);
				val.setSubType(subType);
				val.setUsedAmount(0.0);
				val.setUsingAmount(value);
				val.setCustomerId(customerId);
				items.add(val);
			}
		}
		
		Collections.sort(items);
		return items;	
	
	}

	/**
	 * Replaces the page's raw Object[] rows with BudgetItems and keeps the page's own paging
	 * values. A null column leaves its field unset. The type string must name the select that
	 * produced the rows: "subType" reads columns 0-4, "channel" and "customer" read up to 5,
	 * "bigarea" up to 6, and "area" up to 7.
	 */
	private Page wrap(Page page, String type) {
		List<Object> list = page.getList();
		
		List<BudgetItem> items = new ArrayList<>();
		BudgetItem item = null;
		Object[] obj = null;
		for (Object tmp : list)
		{
			obj = (Object[]) tmp;
			item = new BudgetItem();
			if(obj[0] != null)
			{
				item.setAmount(((BigDecimal) obj[0]).doubleValue());
			}
			if(obj[1] != null)
			{
				item.setUsedAmount(((BigDecimal) obj[1]).doubleValue());
			}
			if(obj[2] != null)
			{
				item.setUsingAmount(((BigDecimal) obj[2]).doubleValue());
			}
			if(obj[3] != null)
			{
				item.setType((String) obj[3]);
			}
			if(obj[4] != null)
			{
				item.setSubType((String) obj[4]);
			}
			// The "area" check is a separate if. The else-if chain after it matches none of its
			// branches for "area", so area rows get only columns 5-7.
			if("area".equals(type))
			{
				if(obj[5] != null)
				{
					item.setChannelId((String) obj[5]);
				}
				if(obj[6] != null)
				{
					item.setBigareaId((String) obj[6]);
				}
				if(obj[7] != null)
				{
					item.setAreaId((String) obj[7]);
				}
			}
			if("channel".equals(type))
			{
				if(obj[5] != null)
				{
					item.setChannelId((String) obj[5]);
				}
			}else if("customer".equals(type)){
				if(obj[5] != null)
				{
					item.setCustomerId((String) obj[5]);
				}
			}
			else if("bigarea".equals(type))
			{
				if(obj[5] != null)
				{
					item.setChannelId((String) obj[5]);
				}
				if(obj[6] != null)
				{
					item.setBigareaId((String) obj[6]);
				}
			}
			
			items.add(item);
		}
		page.setList(items);
		return page;
	}
	
	/**
	 * Applies the same column mapping as the Page form to an unpaged list and returns a new list.
	 */
	private List<BudgetItem> wrap(List<Object[]> objArr, String type) {
		
		List<BudgetItem> items = new ArrayList<>();
		BudgetItem item = null;
		for (Object[] obj : objArr)
		{
			item = new BudgetItem();
			if(obj[0] != null)
			{
				item.setAmount(((BigDecimal) obj[0]).doubleValue());
			}
			if(obj[1] != null)
			{
				item.setUsedAmount(((BigDecimal) obj[1]).doubleValue());
			}
			if(obj[2] != null)
			{
				item.setUsingAmount(((BigDecimal) obj[2]).doubleValue());
			}
			if(obj[3] != null)
			{
				item.setType((String) obj[3]);
			}
			if(obj[4] != null)
			{
				item.setSubType((String) obj[4]);
			}
			if("area".equals(type))
			{
				if(obj[5] != null)
				{
					item.setChannelId((String) obj[5]);
				}
				if(obj[6] != null)
				{
					item.setBigareaId((String) obj[6]);
				}
				if(obj[7] != null)
				{
					item.setAreaId((String) obj[7]);
				}
			}
			if("channel".equals(type))
			{
				if(obj[5] != null)
				{
					item.setChannelId((String) obj[5]);
				}
			}else if("customer".equals(type)){
				if(obj[5] != null)
				{
					item.setCustomerId((String) obj[5]);
				}
			}
			else if("bigarea".equals(type))
			{
				if(obj[5] != null)
				{
					item.setChannelId((String) obj[5]);
				}
				if(obj[6] != null)
				{
					item.setBigareaId((String) obj[6]);
				}
			}
			
			items.add(item);
		}
		return items;
	}

	/**
	 * Detail rows from CostV. The condition's subtype is compared with itemCode. The year, item
	 * and applyer filters are each optional, and with none set every row is returned.
	 */
	public List<CostV> getDetailedList(ExpBalanceCondition con)
	{
		List<Object> args = new ArrayList<>();
		StringBuffer sb = new StringBuffer();
		sb.append(" from CostV where 1=1 ");
		if(StringUtils.isNotNull(con.getYear()))
		{
			sb.append(" and year = ? ");
			args.add(con.getYear());
		}
		if(StringUtils.isNotEmpty(con.getSubType()))
		{
			sb.append(" and itemCode = ? ");
			args.add(con.getSubType());
		}
		if(StringUtils.isNotEmpty(con.getApplyerId()))
		{
			sb.append(" and applyerId = ? ");
			args.add(con.getApplyerId());
		}
		return baseDao.findEntity(sb.toString(),args.toArray(),CostV.class);
	}
	
	
	/**
	 * Same filters as getDetailedList, paged through the HQL search with the default row count.
	 */
	public Page getDetailed(ExpBalanceCondition con,int pageno)
	{
		List<Object> args = new ArrayList<>();
		StringBuffer sb = new StringBuffer();
		sb.append(" from CostV where 1=1 ");
		if(StringUtils.isNotNull(con.getYear()))
		{
			sb.append(" and year = ? ");
			args.add(con.getYear());
		}
		if(StringUtils.isNotEmpty(con.getSubType()))
		{
			sb.append(" and itemCode = ? ");
			args.add(con.getSubType());
		}
		if(StringUtils.isNotEmpty(con.getApplyerId()))
		{
			sb.append(" and applyerId = ? ");
			args.add(con.getApplyerId());
		}
		return baseDao.search(sb.toString(),args.toArray(),Constant.DEFAULT_ROWS,pageno);
	}

	/**
	 * Pages apply records. Each of the four filters is added only when its value is given, so with
	 * none given every record is returned.
	 */
	public Page getExpApply(String type,String budgetTargetType,String expensesItemCode, String supplierId,int pageno)
	{
		List<Object> args = new ArrayList<>();
		StringBuffer sb = new StringBuffer();
		sb.append(" from ExpApply where 1=1 ");
		if(StringUtils.isNotNull(type))
		{
			sb.append(" and expensesTypeCode = ? ");
			args.add(type);
		}
		if(StringUtils.isNotNull(expensesItemCode))
		{
			sb.append(" and expensesItemCode = ? ");
			args.add(expensesItemCode);
		}
		if(StringUtils.isNotEmpty(budgetTargetType))
		{
			sb.append(" and budgetTargetType = ? ");
			args.add(budgetTargetType);
		}
		if(StringUtils.isNotEmpty(supplierId))
		{
			sb.append(" and supplierId = ? ");
			args.add(supplierId);
		}
		return baseDao.search(sb.toString(),args.toArray(),Constant.DEFAULT_ROWS,pageno);
	}
	
	
	
	/**
	 * Exports the whole org merge.
	 */
	public List<SubTypeExc> getSubTypeExcel(ExpBalanceCondition con)
	{
		// Uses the full merged org list, not one page, so the export holds every row. usingAmount
		// comes from balance sums and usedAmount from apply sums.
		List<BudgetItem> subTypes = subTypeQuery_custom(con);
		List<SubTypeExc> excels = new ArrayList<>();
		for (BudgetItem item : subTypes)
		{
			SubTypeExc exc = new SubTypeExc();
			exc.setTypeName(item.getTypeName());
			exc.setSubTypeName(item.getSubTypeName());
			exc.setUsingAmount(item.getUsingAmount());
			exc.setUsedAmount(item.getUsedAmount());
			excels.add(exc);
		}
		
		return excels;
	}
	
	/**
	 * Exports every channel-level merged item: one row per channel, type and item, with names read
	 * from BudgetItem.
	 */
	public List<ChannelExc> getChannelExcel(ExpBalanceCondition con)
	{
		List<BudgetItem> channelList = channelQuery_custom(con);
		List<ChannelExc> excels = new ArrayList<>();
		for (BudgetItem item : channelList)
		{
			ChannelExc exc = new ChannelExc();
			exc.setChannelName(item.getChannelName());
			exc.setTypeName(item.getTypeName());
			exc.setSubTypeName(item.getSubTypeName());
			exc.setUsingAmount(item.getUsingAmount());
			exc.setUsedAmount(item.getUsedAmount());
			excels.add(exc);
		}
		
		return excels;
	}
	
	/**
	 * Exports every big-area merged item in the sorted order of bigareaQuery_custom.
	 */
	public List<BigAreaExc> getBigAreaExcel(ExpBalanceCondition con)
	{
		List<BudgetItem> bigareaList = bigareaQuery_custom(con);
		List<BigAreaExc> excels = new ArrayList<>();
		for (BudgetItem item : bigareaList)
		{
			BigAreaExc exc = new BigAreaExc();
			exc.setBigAreaName(item.getBigAreaName());
			exc.setTypeName(item.getTypeName());
			exc.setSubTypeName(item.getSubTypeName());
			exc.setUsingAmount(item.getUsingAmount());
			exc.setUsedAmount(item.getUsedAmount());
			excels.add(exc);
		}
		
		return excels;
	}
	
	/**
	 * Exports every area merged item in the sorted order of areaQuery_custom.
	 */
	public List<AreaExc> getAreaExcel(ExpBalanceCondition con)
	{
		List<BudgetItem> areaList = areaQuery_custom(con);
		List<AreaExc> excels = new ArrayList<>();
		for (BudgetItem item : areaList)
		{
			AreaExc exc = new AreaExc();
			exc.setAreaName(item.getAreaName());
			exc.setTypeName(item.getTypeName());
			exc.setSubTypeName(item.getSubTypeName());
			exc.setUsingAmount(item.getUsingAmount());
			exc.setUsedAmount(item.getUsedAmount());
			excels.add(exc);
		}
		
		return excels;
	}
	
	/**
	 * Exports every customer merged item, with usingAmount and usedAmount copied as merged.
	 */
	public List<CustomerExc> getCustomerExcel(ExpBalanceCondition con)
	{
		List<BudgetItem> customer = customerQuery_custom(con);
		List<CustomerExc> excels = new ArrayList<>();
		for (BudgetItem item : customer)
		{
			CustomerExc exc = new CustomerExc();
			exc.setCustomerName(item.getCustomerName());
			exc.setTypeName(item.getTypeName());
			exc.setSubTypeName(item.getSubTypeName());
			exc.setUsingAmount(item.getUsingAmount());
			exc.setUsedAmount(item.getUsedAmount());
			excels.add(exc);
		}
		
		return excels;
		
	}
	
	/**
	 * Exports each CostV row from getDetailedList with its applied and balanced amounts side by
	 * side, using the same optional filters.
	 */
	public List<DetailCostExc> getDetailExcel(ExpBalanceCondition con)
	{
		List<CostV> costList = getDetailedList(con);
		List<DetailCostExc> excels = new ArrayList<>();
		for (CostV item : costList)
		{
			DetailCostExc exc = new DetailCostExc();
			exc.setTypeName(item.getItemTypeName());
			exc.setSubTypeName(item.getItemCodeName());
			exc.setApplyerName(item.getApplyerName());
			exc.setSupplierName(item.getSupplierName());
			exc.setAppAmount(item.getAppAmount());
			exc.setBalAmount(item.getBalAmount());
			exc.setYear(item.getYear());
			excels.add(exc);
		}
		
		return excels;
	}
	
}
