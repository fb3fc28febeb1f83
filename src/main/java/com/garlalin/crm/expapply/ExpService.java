/*
 * Manages expense applications and expense balances (write-offs), and keeps budget figures in step
 * with them. Saving, editing or deleting an application calls updateUsingAmount, which adds a
 * signed amount to usingAmount and tempAmount on the target's budget item and on each higher
 * level. Saving or deleting a balance calls updateUsedAmount, which adds to usedAmount and, when
 * applications are linked, takes the same amount back off tempAmount. Both first check the cached
 * dictionary entry for the expense item, and when its high flag is "1" they change contract
 * expense figures instead. A balance links to applications through ExpBalanceApply rows or through
 * a single applyId, and linked applications carry balanceId and a state code.
 */
package com.garlalin.crm.expapply;

import com.alibaba.fastjson.JSON;
import com.garlalin.common.config.ConfigFactory;
import com.garlalin.crm.budget.BudgetService;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.common.NewBaseDao;
import com.garlalin.crm.employee.PersonOrgService;
import com.garlalin.crm.entity.BudgetItem;
import com.garlalin.crm.entity.ExpApply;
import com.garlalin.crm.entity.ExpBalance;
import com.garlalin.crm.entity.ExpBalanceApply;
import com.garlalin.crm.entity.PactExpense;
import com.garlalin.crm.entity.UpdateRecord;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.updaterecord.UpdateRecordService;
import com.garlalin.crm.util.RequestHelper;
import com.garlalin.crm.view.ChannelRegionV;
import com.garlalin.crm.view.DictionaryItem;
import com.garlalin.crm.view.ExpApplyView;
import com.garlalin.crm.view.ExpBalanceView;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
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
	 * baseDao handles every entity get, save, update, delete and HQL query here; newBaseDao is
	 * used only for the two native SQL paging queries.
	 */
	@Autowired
	private BaseDao baseDao;
	
	@Autowired
	NewBaseDao newBaseDao;
	
	/**
	 * budgetService.updateItem persists each budget item changed by _updateUsingAmount and
	 * _updateUsedAmount.
	 */
	@Autowired
	private BudgetService budgetService ;
	
	/**
	 * Stores the change records built in saveUpdateRecord.
	 */
	@Autowired
	UpdateRecordService updateRecordService;
	
	/**
	 * Supplies SQL text for id subqueries that limit paging results to what an employee may see.
	 */
	@Autowired
	PersonOrgService personOrgService;
	
	public ExpApply get(String id){
		return this.getExpApply(id);
	}
	
	/**
	 * Returns the stored application or null; saveBalanceByJob, saveOaBalance and delBalance treat
	 * null as no linked application.
	 */
	public ExpApply getExpApply(String id){
		return baseDao.get(ExpApply.class, id);
	}

	public ExpBalance getExpBalance(String id){
		return baseDao.get(ExpBalance.class, id);
	}
	
	public void delApply(String id){
		// The negated amount makes updateUsingAmount subtract from usingAmount and tempAmount on
		// the target item and each higher level; an application of 500 runs it with -500. The
		// budget is released before the row is deleted because the amounts are read from this
		// entity.
		ExpApply expApply = getExpApply(id);
		
		//释放预算
		updateUsingAmount( expApply.getSupplierId(),  expApply.getYear(), expApply.getBudgetTargetType() , 
				expApply.getBudgetTargetId(),  expApply.getExpensesItemCode(), 0- expApply.getAmount() );
		baseDao.delete(expApply);
	}
	
	/**
	 * Voids the application with state "0" and the remark; no budget call is made, so its
	 * reservation stays as it is.
	 */
	public void updateCrippledApply(String id,String remark) {
		ExpApply expApply = getExpApply(id);
		
		expApply.setState("0");  
		expApply.setRemark(remark);
		baseDao.update(expApply);
	}
	
	/**
	 * Reverses the used amount; when an application is linked, the amount also goes back to
	 * tempAmount on every affected level. It then unlinks the applications linked through
	 * ExpBalanceApply, which go back to state "1", and the one recorded in applyId.
	 */
	public void delBalance(String id){
		ExpBalance expBalance = getExpBalance( id );
		// The link rows are read before anything is deleted, because their applyIds are needed
		// below to reset the applications.
		List<ExpBalanceApply> balanceApplys = getBalanceExpApplyByBalanceId(expBalance.getId());
		
		// withApply is true when either form of link exists, so the negated amount also restores
		// tempAmount. Example: a balance of 300 gives usedAmount -300 and tempAmount +300 on each
		// level.
		updateUsedAmount( expBalance.getSupplierId(),  expBalance.getYear(), expBalance.getBudgetTargetType() , 
				expBalance.getBudgetTargetId(),  expBalance.getExpensesItemCode(), 0- expBalance.getAmount() , StringUtils.isNotEmpty( expBalance.getApplyId() ) || !balanceApplys.isEmpty() );
		
		baseDao.delete(expBalance);
		
		List<String> applyIds = new ArrayList<String>();
		for(ExpBalanceApply balanceApply : balanceApplys){
			applyIds.add(balanceApply.getApplyId());
			baseDao.delete(balanceApply);
		}
		// With a null condition, applications are loaded in any state; with no link rows the list
		// is empty and no query runs.
		List<ExpApply> applys = getApplyByIds(applyIds,null);
		for(ExpApply linked : applys){
			linked.setBalanceId(null);
			linked.setState("1");
		}
		baseDao.update(applys);
		
		// The application linked through applyId only loses its balanceId; its state is kept.
		if( StringUtils.isNotEmpty( expBalance.getApplyId() )){
			ExpApply apply = getExpApply( expBalance.getApplyId() );
			if( apply != null ){
				apply.setBalanceId(null);
				baseDao.update(apply);
			}
		}
	}
	
	
	/**
	 * Voids the balance with state "0" and sets each application linked through ExpBalanceApply to
	 * the disable status. The link rows and the budget's usedAmount are not changed.
	 */
	public void updateCrippledBalance(String id,String remark){
		ExpBalance expBalance = getExpBalance( id );
		expBalance.setState("0");  
		expBalance.setRemark(remark);
		baseDao.update(expBalance);
		List<ExpBalanceApply> balanceApplys = getBalanceExpApplyByBalanceId(expBalance.getId());
		List<String> applyIds = new ArrayList<String>();
		for(ExpBalanceApply balanceApply : balanceApplys){
			applyIds.add(balanceApply.getApplyId());
		}
		List<ExpApply> applys = getApplyByIds(applyIds,null);
		for(ExpApply expApply : applys){
			expApply.setState(Constant.ExpBaseStatus.disable.key);
		}
		baseDao.update(applys);
		
	}
	
	public ExpApplyView getExpApplyView(String id) {
		return baseDao.get(ExpApplyView.class, id);
	}
	
	/**
	 * Loads the view and attaches the applications linked through ExpBalanceApply rows; the single
	 * applyId link is not added.
	 */
	public ExpBalanceView getExpBalanceView(String id) {
		ExpBalanceView expBalanceView = baseDao.get(ExpBalanceView.class, id);
		List<ExpBalanceApply> balanceApplys = getBalanceExpApplyByBalanceId(expBalanceView.getId());
		List<String> applyIds = new ArrayList<String>();
		for(ExpBalanceApply balanceApply : balanceApplys){
			applyIds.add(balanceApply.getApplyId());
		}
		List<ExpApply> applys = getApplyByIds(applyIds,null);
		expBalanceView.setApplys(applys);
		return expBalanceView;
	}
	
	/**
	 * A balance with no link rows gives an empty list.
	 */
	public List<ExpBalanceApply> getBalanceExpApplyByBalanceId(String balanceId){
		return baseDao.findEntity("from ExpBalanceApply where balanceId = ? ", new String[]{balanceId}, ExpBalanceApply.class);
	}
	
	/**
	 * Joins through the link table and returns the first matching balance; a balance linked only
	 * through its applyId field is not found here.
	 */
	public ExpBalance getBalanceByApply( String applyId ){
		return baseDao.findFirstEntity("select b from ExpBalance b, ExpBalanceApply ba where ba.balanceId = b.id and ba.applyId = ? ",
				new String[]{applyId}, ExpBalance.class);
	}
	
	/**
	 * Same as getExpBalanceView but on the entity. saveExpBalanceUpdateRecord uses it, so the
	 * snapshot includes the linked applications.
	 */
	public ExpBalance getBalance(String id) {
		ExpBalance expBalance = this.getExpBalance(id);
		List<ExpBalanceApply> balanceApplys = getBalanceExpApplyByBalanceId(expBalance.getId());
		List<String> applyIds = new ArrayList<String>();
		for(ExpBalanceApply balanceApply : balanceApplys){
			applyIds.add(balanceApply.getApplyId());
		}
		List<ExpApply> applys = getApplyByIds(applyIds,null);
		expBalance.setApplys(applys);
		return expBalance;
	}
	
	/**
	 * A null pageSize falls back to Constant.DEFAULT_ROWS before delegating.
	 */
	public Page getApplyPage(ExpCondition con , int pageno ,  Integer pageSize){
		if( pageSize == null )
			pageSize = Constant.DEFAULT_ROWS ;
		
		return this.getApplyPageNew(con, pageno, pageSize);
	}
	
	/**
	 * The view query is wrapped in an outer SELECT so that the filters below apply to its columns.
	 * Each bound filter appends a "?" and adds its value to args in the same order, so placeholder
	 * positions match.
	 */
	public Page getApplyPageNew(ExpCondition con , int pageno ,  Integer pageSize) {
		StringBuffer sql = new StringBuffer(); 
		List<Object> args = new ArrayList<Object>();
		sql.append("SELECT * FROM ( ");
		sql.append("SELECT AC.* FROM  CX_EXP_APPLY_CUSTOM AC  WHERE 1 = 1 ");
		// With an employee set, the id lists come back from personOrgService.getQueryIdsSql as SQL
		// text and are inlined into the inner query, not bound.
		if( Beans.isNotEmpty( con.getEmployee() ))
		{
			sql.append("  AND AC.BUDGET_TARGET_TYPE IN( 'org' , 'seller') OR ( ") ;
			sql.append(" ( AC.budget_target_type IN ('channel' , 'bigarea', 'area')  ");
			sql.append(" AND AC.BUDGET_TARGET_ID IN ( " + personOrgService.getQueryIdsSql(  con.getEmployee().getId() , (ChannelRegionV)null ) + ")" );
			sql.append(" ) OR ( ");
			sql.append(" AC.BUDGET_TARGET_TYPE = 'customer' ");
			sql.append(" AND AC.BUDGET_TARGET_ID IN ( SELECT P.ROW_ID FROM CX_AWK_PARTNERLIST_VIEW P WHERE P.REGIONID IN( ");
			sql.append( personOrgService.getQueryIdsSql(  con.getEmployee().getId(), "3" ) + "))" );
			sql.append(" )");
			sql.append( " )") ;
		}
		sql.append(" ) WHERE 1=1 ");
		if (StringUtils.isNotEmpty(con.getOperatorId())) {
			sql.append(" and OPERATOR_ID = ? ");
			args.add(con.getOperatorId());
		}
		
		if (con.getYear() != null) {
			sql.append(" AND YEAR = ? ");
			args.add( con.getYear() );
		}
		
		if (con.getStartDt() != null) {
			sql.append (" AND OPERATE_DT >= ? ");
			args.add( con.getStartDt() ) ;
		}
		
		if (con.getEndDt() != null) {
			sql.append(" AND OPERATE_DT <= ? ");
			args.add( con.getEndDt() );
		}
		
		if (StringUtils.isNotEmpty(con.getNo())) {
			sql.append(" AND NO like ? ");
			// NO is matched as a substring; a search for "A12" binds "%A12%".
			args.add("%" + con.getNo() + "%");
		}
		
		if (StringUtils.isNotEmpty(con.getExpensesTypeCode())) {
			sql.append(" AND EXPENSES_TYPE_CODE = ? ");
			args.add(con.getExpensesTypeCode());
		}
		
		if (StringUtils.isNotEmpty(con.getExpensesItemCode())) {
			sql.append(" AND EXPENSES_ITEM_CODE = ? ");
			args.add(con.getExpensesItemCode());
		}
		if (StringUtils.isNotEmpty(con.getApplyerId())) {
			sql.append(" AND APPLYER_ID = ? ");
			args.add(con.getApplyerId());
		}
		//未核销的申请单
		if (StringUtils.isNotEmpty(con.getIsBalanceSel()) && "Y".equals(con.getIsBalanceSel()) ) {
			sql.append(" AND BALANCE_ID IS NULL ");
			sql.append(" AND SOURCE = 'csp' ");
		}
		if (StringUtils.isNotEmpty(con.getState())) {
			sql.append(" AND STATE = ? ");
			args.add(con.getState());
		}
		if (StringUtils.isNotEmpty(con.getBrand())) {
			sql.append(" AND BRAND = ? ");
			args.add(con.getBrand());
		}
		// Any non-empty extenalFrom only requires EXTENAL_FROM to be present; its value is not
		// bound.
		if( StringUtils.isNotEmpty(con.getExtenalFrom()) ){
			sql.append(" AND EXTENAL_FROM IS NOT NULL ");
		}
		// Rows are mapped to ExpApply and returned with paging applied by newBaseDao.
		Page page = newBaseDao.findPageBySql( sql.toString() , args, pageno, pageSize, ExpApply.class );
		
		return page;
		
	}
	
	/**
	 * A null pageSize falls back to Constant.DEFAULT_ROWS before delegating.
	 */
	public Page getBalancePage(ExpCondition con , int pageno ,  Integer pageSize){
		if( pageSize == null )
			pageSize = Constant.DEFAULT_ROWS ;
			
		return this.getBalancePageNew(con, pageno, pageSize);
	}

	/**
	 * Balance paging follows the same shape as application paging. Here the employee scope is
	 * appended after the bound filters as one bracketed condition.
	 */
	public Page getBalancePageNew(ExpCondition con, int pageno, Integer pageSize){
		// Only operatorId and year are bound; the other ExpCondition filters used for applications
		// are not read here.
		StringBuffer sql = new StringBuffer(); 
		List<Object> args = new ArrayList<Object>();
		sql.append( "SELECT BC.* FROM CX_EXP_BALANCE_CUSTOM BC WHERE 1=1 " );
		if( StringUtils.isNotEmpty( con.getOperatorId() )){
			sql.append(" AND OPERATOR_ID = ? ");
			args.add( con.getOperatorId() );
		}
		if( StringUtils.isNotNull( con.getYear() )){
			sql.append(" AND YEAR = ? ");
			args.add( con.getYear() );
		}
		if( StringUtils.isNotEmpty( con.getExtenalFrom() )){
			sql.append(" AND EXTENAL_FROM IS NOT NULL ");
		}
		if( Beans.isNotEmpty( con.getEmployee() ))
		{
			sql.append("  AND ( BC.BUDGET_TARGET_TYPE IN( 'org' , 'seller') OR (") ;
			sql.append(" BC.budget_target_type IN ('channel' , 'bigarea', 'area') ");
			sql.append( " AND BC.BUDGET_TARGET_ID IN ( " + personOrgService.getQueryIdsSql(  con.getEmployee().getId() , (ChannelRegionV)null ) + ")" );
			sql.append( " ) OR ( ");
			sql.append(" BC.BUDGET_TARGET_TYPE = 'customer' ");
			// The customer branch takes PARTNERID from the account list view, where application
			// paging takes ROW_ID from the partner list view.
			sql.append( " AND BC.BUDGET_TARGET_ID IN ( select pav.PARTNERID from CX_AWK_PRTNR_ACCOUNTLIST_VIEW pav  ");
			sql.append( " where pav.REGIONID IN ("+ personOrgService.getQueryIdsSql( con.getEmployee().getId(), "3") + "))" );
			sql.append( " ) ) ");
		}
		Page page = newBaseDao.findPageBySql( sql.toString() , args, pageno, pageSize, ExpBalance.class );
		return page;
	}
	
	/**
	 * The row is saved first, then reserved on the budget with orgId as the supplier for the item
	 * lookup. The amount is not validated here; an amount of zero changes nothing, because
	 * _updateUsingAmount returns on zero.
	 */
	public void saveApply(String orgId , ExpApply expApply ){
		baseDao.save(expApply);
		updateUsingAmount( orgId , expApply.getYear(),
				expApply.getBudgetTargetType() , expApply.getBudgetTargetId(),
				expApply.getExpensesItemCode(), expApply.getAmount() );
		
	}
	/**
	 * Rejects a null or non-positive amount. The stored application's reservation is released and
	 * the edited one is reserved, as saveApply does.
	 */
	public void updateApply(String orgId , ExpApply expApply ){
		if( expApply.getAmount() == null || expApply.getAmount() <= 0 )
			throw new AppException("0010", "申请金额必须大于0");
		// The stored row supplies the old year, target, item code and amount before the edited
		// object overwrites them.
		ExpApply stored = getExpApply(expApply.getId());
		// Release and reserve are two separate calls, so a change of target or item code moves the
		// reservation. Example: an amount edited from 400 to 600 on the same target gives -400
		// then +600, a net +200 on each level.
		updateUsingAmount( orgId , stored.getYear(), stored.getBudgetTargetType() , stored.getBudgetTargetId(),
				stored.getExpensesItemCode(), 0 - stored.getAmount() );
		// stored is evicted before the edited object with the same id is passed to update.
		baseDao.evict(stored);
		baseDao.update(expApply);
		updateUsingAmount( orgId , expApply.getYear(), expApply.getBudgetTargetType() , expApply.getBudgetTargetId(),
				expApply.getExpensesItemCode(), expApply.getAmount() );
	}

	
	/**
	 * 核销Job
	 */
	public void saveBalanceByJob(String orgId , ExpBalance expBalance){
		// A null or non-positive amount makes the job return silently, where saveBalance throws.
		if( expBalance.getAmount() == null || expBalance.getAmount() <= 0 )
			return;
		boolean withApply = false ;
		
		ExpApply apply = null ;
		// With an applyId, the application must exist and the balance must not exceed it; a
		// balance of 600 against an application of 500 returns before anything is saved.
		if( StringUtils.isNotEmpty( expBalance.getApplyId() ) )
		{
			apply = getExpApply( expBalance.getApplyId() );
			if( apply == null )
				return ;
			if( expBalance.getAmount() > apply.getAmount())
				return ;
			withApply = true; 
		}
		
		// The balance is saved before the link, so the application takes expBalance.getId() from
		// the saved object.
		baseDao.save(expBalance);
		
		if( apply != null )
		{
			apply.setBalanceId( expBalance.getId());
			baseDao.update(apply);
		}
		//释放原预算操作
		//设置预算金额: 暂定用 预算的临时金额和使用金额计算
		updateUsedAmount( orgId , expBalance.getYear(),
				expBalance.getBudgetTargetType() , expBalance.getBudgetTargetId(),
				expBalance.getExpensesItemCode(), expBalance.getAmount(),  withApply );
		
	}
		
	/**
	 * Saves a balance and links it to the listed applications, then charges the used amount with
	 * withApply set when applications are listed. A null amount throws a NullPointerException on
	 * unboxing before anything is saved.
	 */
	public void saveBalance(String orgId , ExpBalance expBalance){
		// Unboxes the amount; zero or negative throws error "0010".
		if( expBalance.getAmount() <= 0 )
			throw new AppException("0010", "核销金额必须大于0");
		
		baseDao.save(expBalance);
		
		if( Beans.isNotEmpty(expBalance.getApplys()))
		{
			List<String> applyIds = new ArrayList<String>();
			for(ExpApply apply:expBalance.getApplys()){
				applyIds.add(apply.getId());
			}
			
			// Unless the source is "OA", only applications in state "1" are found.
			ExpApply condition = new ExpApply();
			//如果来自OA系统,则不需要判断条件
			if( !"OA".equals( expBalance.getSource() )){
				condition.setState("1");
			}
			
			List<ExpApply> applys = getApplyByIds(applyIds, condition );
			//如果来自OA系统,则不需要判断条件
			if( !"OA".equals( expBalance.getSource() ) ){
				//如果传递的单号与申请单的单号出现无法匹配的情况,则返回无效单号
				if(expBalance.getApplys().size() != applys.size()) {
					for(ExpApply ea : expBalance.getApplys()){
						int count = 0;
						for (ExpApply apply : applys) {
							if(ea.getNo().equals(apply.getNo())){
								count++;
							}
						}
						if(count == 0) throw new AppException("0010", "无效申请单,单号："+ea.getNo());
					}
				}
			}
			
			// Type and item codes are joined with "|", so "T1" and "I1" give "T1|I1", and each
			// found application must give the same string unless the source is "OA".
			String  typeAndItem = expBalance.getExpensesTypeCode() + "|" + expBalance.getExpensesItemCode();
			
			for(ExpApply apply : applys){
				//如果来自OA系统,则不需要判断条件
				if( !"OA".equals( expBalance.getSource() )){
					if( !typeAndItem.equals( apply.getExpensesTypeCode() + "|" + apply.getExpensesItemCode() ) ){
						throw new AppException("0010", "申请单费用项目类型与费用项目与核销单不一致,单号为:" + apply.getNo());
					}
				}
				apply.setBalanceId( expBalance.getId());
				// Linked applications move to state "2"; delBalance returns them to "1".
				apply.setState("2");
			}
			baseDao.update(applys);
			
			// One ExpBalanceApply row is saved for each application found, not for each one
			// requested.
			List<ExpBalanceApply> balanceApplys = new ArrayList<ExpBalanceApply>();
			for(ExpApply apply : applys){
				ExpBalanceApply balanceApply  = new ExpBalanceApply(expBalance.getId(),apply.getId());
				balanceApplys.add(balanceApply);
			}
			// withApply for the charge below depends on the requested list being non-empty, not on
			// how many applications were found.
			baseDao.save(balanceApplys);
		}
		//释放原预算操作
		//设置预算金额: 暂定用 预算的临时金额和使用金额计算
		updateUsedAmount( orgId , expBalance.getYear(),
				expBalance.getBudgetTargetType() , expBalance.getBudgetTargetId(),
				expBalance.getExpensesItemCode(), expBalance.getAmount(),  Beans.isNotEmpty(expBalance.getApplys()) );
	}
	
	/**
	 * Checks the amount and the type/item codes of the attached applications, then updates the
	 * balance row only; links and budget figures are left unchanged. Expects a non-null applys
	 * list.
	 */
	public void updateBalance(String orgId , ExpBalance expBalance){
		if( expBalance.getAmount() <= 0 )
			throw new AppException("0010", "核销金额必须大于0");
		String  typeAndItem = expBalance.getExpensesTypeCode() + "|" + expBalance.getExpensesItemCode();
		for(ExpApply apply : expBalance.getApplys()){
			if( !typeAndItem.equals( apply.getExpensesTypeCode() + "|" + apply.getExpensesItemCode() )){
				throw new AppException("0010", "申请单费用项目类型与费用项目与核销单不一致,单号为:" + apply.getNo());
			}
		}
		
		baseDao.update(expBalance);

	}
	
	/**
	 * Finds a budget item for the year and supplier; an empty target type returns null.
	 */
	public BudgetItem getBudgetItem( String supplierId,Long year, String budgetTargetType,String budgetTargetId, String expensesItemCode) {
		if( StringUtils.isEmpty( budgetTargetType ))
			return null;
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		hql.append("select item from BudgetItem item,Budget budget where item.budgetId=budget.id and budget.year=? ");
		args.add(year);
		hql.append(" and budget.partnerId=? ");
		args.add(supplierId);
		// Each type matches its own level id and requires every lower level id to be null, which
		// selects that level's own row. Example: "area" requires areaId to match and sellerId and
		// customerId to be null, with the channel and bigarea ids unconstrained.
		if( budgetTargetType.equals("org") ){
			hql.append("and item.partnerId=? and item.channelId is null and item.bigareaId is null " +
					"and item.areaId is null and item.sellerId is null and item.customerId is null ");
			args.add(budgetTargetId );
		}else if( budgetTargetType.equals("channel") ){
			hql.append("and item.channelId=? and item.bigareaId is null and item.areaId is null " +
					"and item.sellerId is null and item.customerId is null ");
			args.add(budgetTargetId );
		}else if( budgetTargetType.equals("bigarea") ){
			hql.append("and item.bigareaId=? and item.areaId is null and item.sellerId is null and item.customerId is null ");
			args.add(budgetTargetId );
		}else if( budgetTargetType.equals("area") ){
			hql.append("and item.areaId=? and item.sellerId is null and item.customerId is null ");
			args.add(budgetTargetId );
		}else if( budgetTargetType.equals("seller") ){
			hql.append("and item.sellerId=? and item.customerId is null ");
			args.add(budgetTargetId );
		}else if( budgetTargetType.equals("customer") ){
			// Customer items match customerId with sellerId null; the other level ids are not
			// constrained.
			hql.append("and item.customerId=? and item.sellerId is null");
			args.add(budgetTargetId );
		}
		// The item code filters on subType when given; an unrecognised target type leaves only the
		// year and supplier filters, so the first row matched is returned.
		if( StringUtils.isNotEmpty(expensesItemCode) ){
			hql.append(" and item.subType=? ");
			args.add(expensesItemCode );
		}
		return  baseDao.findFirstEntity( hql.toString() , args.toArray() , BudgetItem.class );
	}
	
	/**
	 * Adds the amount to tempMoney and occupyMoney of the first contract expense row for supplier,
	 * applicant, year and expense code; nothing happens when no row matches.
	 */
	public void updateContactUsingAmount(String supplierId, String applyerId,Long year,String expensesItemCode , Double amount ) {
		// year is bound as a double for the comparison with e.year.
		Object[] args = new Object[]{supplierId,applyerId,(double)year,expensesItemCode};
		PactExpense expense = baseDao.findFirstEntity("from PactExpense e,PactMain p where p.id=e.pactId and p.supplierId=? and p.applyerId=? and e.year=? and e.expenseCode=? ",args, PactExpense.class);
		if( expense != null ){
			expense.setTempMoney( MathUtils.add( expense.getTempMoney(), amount) );
			//占有金额 
			expense.setOccupyMoney( MathUtils.add( expense.getOccupyMoney(), amount ) );			
			baseDao.update(expense);
		}
	}
	
	/**
	 * Contract-side counterpart of _updateUsedAmount. withApply takes amount off tempMoney, and
	 * employMoney grows by amount.
	 */
	public void  updateContactUsedAmount(String supplierId, String applyerId,Long year,String expensesItemCode , Double amount,boolean  withApply ) {
		// Same lookup as updateContactUsingAmount; the year is also bound as a double.
		Object[] args = new Object[]{supplierId,applyerId,(double)year,expensesItemCode};
		PactExpense expense = baseDao.findFirstEntity("from PactExpense e,PactMain p where p.id=e.pactId and p.supplierId=? and p.applyerId=? and e.year=? and e.expenseCode=? ",args, PactExpense.class);
		if( expense != null ){
			if( withApply )
				expense.setTempMoney( MathUtils.add( expense.getTempMoney(), 0.0 - amount ) );
			expense.setEmployMoney( MathUtils.add( expense.getEmployMoney(), amount ));
			baseDao.update(expense);
		}
	}
	
	/**
	 * 更新预算使用金额
	 * @param budgetTargetType		预算对象
	 * @param budgetTargetId
	 * @param amount  		正数为加,负数为减
	 */
	public void updateUsingAmount(String supplierId, Long year, String budgetTargetType,String budgetTargetId,String expensesItemCode , Double amount ) {
		//如果有高阶，则源头为  合同
		DictionaryItem di = Cache.getItem("TCBJ_PACT_EXPENSE_TYPE" , expensesItemCode);
		// When the cached dictionary entry for the item code has high equal to "1" after trimming,
		// the contract expense is changed instead, with budgetTargetId passed as the applicant; no
		// budget item is touched.
		if( di != null && StringUtils.isNotEmpty( di.getHigh() )  && di.getHigh().trim().equals("1"))	
		{
			this.updateContactUsingAmount(supplierId, budgetTargetId , year,  expensesItemCode ,amount );
			return ;
		}
		
		BudgetItem item = this.getBudgetItem( supplierId ,year, budgetTargetType, budgetTargetId , expensesItemCode);
		// With no item for the target itself, nothing changes, and the higher levels are skipped
		// too.
		if( item == null )
			return;
		_updateUsingAmount( item , amount);
		
		// Walks upward using the parent ids stored on the target's item. An "area" target changes
		// four items: area, bigarea, channel and org. An "org" target changes only its own item. A
		// parent with no item is skipped by the null check in _updateUsingAmount.
		if( budgetTargetType.equals("seller") || budgetTargetType.equals("customer") ){
			_updateUsingAmount( this.getBudgetItem( supplierId ,year, "area", item.getAreaId(), expensesItemCode) , amount);
			_updateUsingAmount( this.getBudgetItem( supplierId ,year, "bigarea", item.getBigareaId(), expensesItemCode) , amount);
			_updateUsingAmount( this.getBudgetItem( supplierId ,year, "channel", item.getChannelId(), expensesItemCode) , amount);
			_updateUsingAmount( this.getBudgetItem( supplierId ,year, "org", item.getPartnerId(), expensesItemCode) , amount);
		}else if( budgetTargetType.equals("area") ){
			_updateUsingAmount( this.getBudgetItem( supplierId ,year, "bigarea", item.getBigareaId(), expensesItemCode) , amount);
			_updateUsingAmount( this.getBudgetItem( supplierId ,year, "channel", item.getChannelId(), expensesItemCode) , amount);
			_updateUsingAmount( this.getBudgetItem( supplierId ,year, "org", item.getPartnerId(), expensesItemCode) , amount);
		}
		else if( budgetTargetType.equals("bigarea") ){
			_updateUsingAmount( this.getBudgetItem( supplierId ,year, "channel", item.getChannelId(), expensesItemCode) , amount);
			_updateUsingAmount( this.getBudgetItem( supplierId , year, "org", item.getPartnerId(), expensesItemCode) , amount);
		}else if( budgetTargetType.equals("channel") ){
			_updateUsingAmount( this.getBudgetItem( supplierId ,year, "org", item.getPartnerId(), expensesItemCode) , amount);
		}
	}
	
	
	/**
	 * Adds the same signed amount to usingAmount and tempAmount and saves the item. Example: using
	 * 1000 and temp 200 with +300 give 1300 and 500. A zero amount returns without saving; amount
	 * must not be null, since it is unboxed.
	 */
	private void _updateUsingAmount( BudgetItem budgetItem , Double amount )
	{
		if( budgetItem == null )
			return;
		if( amount == 0 )
			return;
		
		
		budgetItem.setUsingAmount( MathUtils.add(budgetItem.getUsingAmount(), amount) );
		//占有金额
		budgetItem.setTempAmount( MathUtils.add(budgetItem.getTempAmount(), amount) );
		budgetService.updateItem(budgetItem);
	}
	
	
	private String getBudgetTargetName( String type , String id )
	{
		String name = "未知预算对象";
		if("org".equals(type) || "customer".equals(type))
		{
			name = Cache.getPartnerName(id);
		}else if("channel".equals(type)){
			name = Cache.getChannelTypeName(id);
		}else if("bigarea".equals(type) || "area".equals(type))
		{
			name = Cache.getRegionsName(id);
		}else if("seller".equals(type))
		{
			name = Cache.getEmployeeName(id);
		}
		return name;
	}

	public void updateUsedAmount( String supplierId, Long year, String budgetTargetType,String budgetTargetId,String expensesItemCode , 
			Double amount, boolean withApply ){
		//如果有高阶，则源头为  合同
		DictionaryItem di = Cache.getItem("TCBJ_PACT_EXPENSE_TYPE" , expensesItemCode);
		// Same contract dispatch as updateUsingAmount, passing withApply through.
		if( di != null && StringUtils.isNotEmpty( di.getHigh() )  && di.getHigh().trim().equals("1"))	
		{
			this.updateContactUsedAmount( supplierId , budgetTargetId , year,  expensesItemCode ,amount, withApply );
			return ;
		}
		
		
		// Same upward walk as updateUsingAmount: the target's own item first, then each parent
		// item found from its ids.
		BudgetItem item = this.getBudgetItem( supplierId ,year, budgetTargetType, budgetTargetId , expensesItemCode );
		if( item == null )
			return;
		_updateUsedAmount(item , amount, withApply ) ;
		if( budgetTargetType.equals("seller") || budgetTargetType.equals("customer") ){
			_updateUsedAmount(this.getBudgetItem( supplierId ,year, "area", item.getAreaId(), expensesItemCode) , amount, withApply) ;
			_updateUsedAmount(this.getBudgetItem( supplierId, year, "bigarea", item.getBigareaId(), expensesItemCode) , amount, withApply);
			_updateUsedAmount(this.getBudgetItem( supplierId ,year, "channel", item.getChannelId(), expensesItemCode) , amount, withApply);
			_updateUsedAmount(this.getBudgetItem( supplierId ,year, "org", item.getPartnerId(), expensesItemCode) , amount, withApply);
		}else if( budgetTargetType.equals("area") ){
			_updateUsedAmount(this.getBudgetItem( supplierId ,year, "bigarea", item.getBigareaId(), expensesItemCode) , amount, withApply);
			_updateUsedAmount(this.getBudgetItem( supplierId ,year, "channel", item.getChannelId(), expensesItemCode) , amount, withApply);
			_updateUsedAmount(this.getBudgetItem( supplierId ,year, "org", item.getPartnerId(), expensesItemCode) , amount, withApply);
		}
		else if( budgetTargetType.equals("bigarea") ){
			_updateUsedAmount(this.getBudgetItem( supplierId ,year, "channel", item.getChannelId(), expensesItemCode) , amount, withApply);
			_updateUsedAmount(this.getBudgetItem( supplierId ,year, "org", item.getPartnerId(), expensesItemCode) , amount, withApply);
		}else if( budgetTargetType.equals("channel") ){
			_updateUsedAmount(this.getBudgetItem( supplierId ,year, "org", item.getPartnerId(), expensesItemCode) , amount, withApply);
		}
	}



	/**
	 * With withApply set, tempAmount is reduced by the amount, so the reservations of other
	 * applications stay. usedAmount always grows by amount, and a negative amount reduces it.
	 */
	private void _updateUsedAmount( BudgetItem budgetItem , Double amount, boolean withApply){
		// Example: temp 500 and used 200 with amount 300 give temp 200 and used 500 when withApply
		// is set, and temp 500 and used 500 when it is not. A zero amount saves nothing.
		if( budgetItem == null )
			return;
		if( amount == 0 )
			return;
		if( withApply )
			budgetItem.setTempAmount( MathUtils.add(budgetItem.getTempAmount(), 0.0 - amount) );
		//累计已使用金额
		budgetItem.setUsedAmount( MathUtils.add(budgetItem.getUsedAmount(), amount) );
		budgetService.updateItem(budgetItem);
	}
	
	/**
	 * Maps each application id to the id of a balance view row whose applyId is that id. Only the
	 * single applyId link is read, not ExpBalanceApply rows. An empty list returns an empty map
	 * without a query, and when two balances share an applyId the last one read wins.
	 */
	public Map<String,String> getApplyByBalance(List<ExpApply> list) {
		String sb = "";
		List<Object> args = new ArrayList<Object>();
		Map<String,String> map = new HashMap<String, String>();
		for (ExpApply expApplyView : list) {
			sb += "?,";
			args.add(expApplyView.getId());
		}
		if (sb.length() > 0) {
			List<ExpBalanceView> blist =baseDao.findEntity("from ExpBalanceView where applyId in ("+sb.substring(0, sb.length() -1)+")", args.toArray(), ExpBalanceView.class);
			for (ExpBalanceView expBalanceView : blist) {
				map.put(expBalanceView.getApplyId(), expBalanceView.getId());
			}
			return map;
		}
		return map;
	}

	/**
	 * The balance is saved before any check, so a non-positive amount, a missing application or an
	 * amount above the application's amount still leaves the balance stored, with no link and no
	 * budget change.
	 */
	public void saveOaBalance( String orgId , ExpBalance expBalance ) {
		
		baseDao.save(expBalance);
		if(expBalance.getAmount() <= 0 )
			return ;
		boolean withApply = false ;
		
		ExpApply apply = null ;
		if( StringUtils.isNotEmpty( expBalance.getApplyId() ) )
		{
			apply = getExpApply( expBalance.getApplyId() );
			if( apply == null )
				return ;
			if( expBalance.getAmount() > apply.getAmount())
				return ;
			withApply = true; 
		}
		
		
		
		if( apply != null )
		{
			apply.setBalanceId( expBalance.getId());
			baseDao.update(apply);
		}
		//释放原预算操作
		//设置预算金额: 暂定用 预算的临时金额和使用金额计算
		updateUsedAmount( orgId , expBalance.getYear(),
				expBalance.getBudgetTargetType() , expBalance.getBudgetTargetId(),
				expBalance.getExpensesItemCode(), expBalance.getAmount(),  withApply );
	
	}

	/**
	 * Saved before the amount check, so a non-positive application is stored with no budget
	 * reservation.
	 */
	public void saveOaApply( String orgId , ExpApply expApply ) {
		baseDao.save(expApply);
		if(expApply.getAmount() <= 0 )
			return ;
		updateUsingAmount( orgId , expApply.getYear(),
				expApply.getBudgetTargetType() , expApply.getBudgetTargetId(),
				expApply.getExpensesItemCode(), expApply.getAmount() );
		
	}
	
	/**
	 * Builds one placeholder per id and strips the trailing comma. Ids [a, b] with state "1" give
	 * "from ExpApply where id in (?,?) and state = ?" with args [a, b, "1"]. An empty id list
	 * returns an empty list without a query.
	 */
	public List<ExpApply> getApplyByIds(List<String> ids,ExpApply expApply) {
		List<ExpApply> applys = new ArrayList<ExpApply>();
		if(Beans.isEmpty(ids)) return applys;
		StringBuffer sb = new StringBuffer();
		sb.append("from ExpApply where id in (");
		List<Object> args = new ArrayList<Object>();
		for (String id : ids) {
			sb.append("?").append(",");
			args.add(id);
		}
		sb = sb.delete(sb.length()-1, sb.length());
		sb.append(") ");
		if (expApply != null && Beans.isNotEmpty(expApply.getState())) {
			sb.append("and state = ?");
			args.add(expApply.getState());
		}
		applys = baseDao.findEntity(sb.toString(), args.toArray(), ExpApply.class);
		return applys;
	}
	
	/**
	 * Same as getApplyByIds but matches on the application number.
	 */
	public List<ExpApply> getApplyByNos(List<String> nos,ExpApply expApply) {
		List<ExpApply> applys = new ArrayList<ExpApply>();
		if(Beans.isEmpty(nos)) return applys;
		StringBuffer sb = new StringBuffer();
		sb.append("from ExpApply where no in (");
		List<Object> args = new ArrayList<Object>();
		for (String no : nos) {
			sb.append("?").append(",");
			args.add(no);
		}
		sb = sb.delete(sb.length()-1, sb.length());
		sb.append(") ");
		if (expApply != null && Beans.isNotEmpty(expApply.getState())) {
			sb.append("and state = ?");
			args.add(expApply.getState());
		}
		applys = baseDao.findEntity(sb.toString(), args.toArray(), ExpApply.class);
		return applys;
	}
	
	/**
	 * The snapshot is the view serialised to JSON with fastjson, stored under code "expApply".
	 */
	public void saveExpApplyUpdateRecord(String id ,String type, String userId, String orgId, String remark) {
		ExpApplyView expApply = getExpApplyView( id );
		saveUpdateRecord(id, type, "expApply", JSON.toJSONString( expApply ), userId, orgId, remark);
	}
	
	/**
	 * Uses getBalance, so the JSON also carries the applications linked through ExpBalanceApply.
	 */
	public void saveExpBalanceUpdateRecord(String id ,String type, String userId, String orgId, String remark) {
		ExpBalance expBalance = getBalance( id );
		saveUpdateRecord(id, type, "expBalance", JSON.toJSONString( expBalance ), userId, orgId, remark);
	}

	private void saveUpdateRecord(String id ,String type, String code, String data, String handlers, String orgId, String remark) {
		UpdateRecord updateRecord = new UpdateRecord();
		// fillInitData receives the user and org before the operation fields are set.
		updateRecord.fillInitData(handlers, orgId);
		updateRecord.setOperationCode(code);
		updateRecord.setDataMainId(id);
		updateRecord.setOperationType(type);
		updateRecord.setOperationData(data);
		updateRecord.setRemark(remark);
		updateRecordService.save(updateRecord);
	}


	/**
	 * Saves the new application under the org id from config key "auto_orgId" and asks the OA
	 * service for related documents. Every stored application whose extenalFromId is among the
	 * returned relevanceIds then gets the new application's id as applyId and the OA closure
	 * state.
	 */
	public void saveOaSellCompeteAffirm(ExpApply expApply,String extenalFromId) {
		this.saveApply( ConfigFactory.get().get("auto_orgId") , expApply );
		List<Map<String,String>>  returnObject = this.queryRelevanceSynergy( extenalFromId , "","");
		List<String> fromIds = new ArrayList<String>();
		for(Map<String,String> map : returnObject ){
			fromIds.add( map.get("relevanceId") );
		}
		// With no related documents, no application is changed.
		if( Beans.isNotEmpty( fromIds) ){
			List<ExpApply> expApplys = queryExpApplyByextenalFromIds(fromIds);
			outter: for(String fromId : fromIds ){
				boolean exists = false;
				for( ExpApply apply : expApplys ){
					if( Constant.ExpBaseStatus.submit.key.equals(apply.getState()) && fromId.equals(apply.getExtenalFromId())){
						exists = true;
						break;
					}
				}
				if(!exists) {
					continue outter;
				}
			}
			// Every application returned by the query is linked and closed, whatever its current
			// state.
			for( ExpApply apply : expApplys ){
				apply.setApplyId( expApply.getId() );
				apply.setState(Constant.ExpBaseStatus.OA_CLOSURE.key);
			}
			baseDao.update(expApplys);
		}
	}

	/**
	 * Builds one placeholder per id and strips the trailing comma; the caller in this class checks
	 * that fromIds is non-empty first.
	 */
	public List<ExpApply> queryExpApplyByextenalFromIds(List<String> fromIds) {
		String extenalFromIds = "";
		List<Object> args = new ArrayList<Object>();
		for(String fromId : fromIds ){
			extenalFromIds += "?,";
			args.add(fromId);
		}
		if( StringUtils.isNotEmpty( extenalFromIds )){
			extenalFromIds = extenalFromIds.substring( 0, extenalFromIds.length()-1);
		}
		String hql = " from ExpApply where extenalFromId in ( "+extenalFromIds+" ) ";
		List<ExpApply> expApplys = this.baseDao.findEntity( hql, args.toArray(), ExpApply.class);
		return expApplys;
	}
	
	/**
	 * Sends doc_rel_id, orderBy and sqlWhere to the URL under config key "oa_getWorkflowReviewRel"
	 * and returns the "returnObject" entry of the reply, cast to a list of string maps; the caller
	 * reads "relevanceId" from each map.
	 */
	public List<Map<String, String>> queryRelevanceSynergy(String fromId, String orderBy,String sqlWhere) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("doc_rel_id", fromId);
		param.put("orderBy",orderBy);
		param.put("sqlWhere",sqlWhere);
		String url = ConfigFactory.get().get("oa_getWorkflowReviewRel");
		Map<String, Object> result = RequestHelper.getInstance().sendMap(url, param);
		@SuppressWarnings("unchecked")
		List<Map<String,String>> returnObject = ( List<Map<String, String>> )result.get("returnObject");
		return returnObject;
	}
	
	/**
	 * Returns the applications whose applyId points at the given application, as
	 * saveOaSellCompeteAffirm sets them.
	 */
	public List<ExpApply> getExpApplyByApplyId(String applyId) {
		StringBuffer sb =new StringBuffer();
		List<String> args = new ArrayList<String>();
		sb.append(" from ExpApply where applyId = ? ");
		args.add(applyId);
		return baseDao.findEntity(sb.toString(), args.toArray(), ExpApply.class );
	}
}
