/*
 * Manages groups of linked login accounts, where every AccountRelevance record in a group shares
 * one relevance code. saveOrUpdate replaces a group whole, and getPage lists groups page by page
 * as a code plus its members. Groups can also be looked up by code or by any member account, and
 * removed by code. Display names and passwords are not stored in these records; they are read on
 * demand from the CX_AWK_USERLIST_VIEW_ALL user view, matched by login and partner org id.
 */
package com.garlalin.crm.accountRelevance;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.common.NewBaseDao;
import com.garlalin.crm.entity.AccountRelevance;
import com.garlalin.crm.entity.Disposition;
import com.garlalin.crm.exception.AppException;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AccountRelevanceService {
	
	@Autowired
	NewBaseDao newBaseDao;
	@Autowired
	BaseDao baseDao;
	
	/**
	 * Searches the user view for accounts active at this moment: each start date must be before
	 * now, and each end date must be after now or null. A filter is added as an exact match only
	 * when its value is non-empty, and the org id must also be non-blank, so an empty condition
	 * returns every active user.
	 */
	public List<Map<String,Object>> findUserList(AccountRelevanceCondition con) {
		StringBuffer sql  = new StringBuffer() ;
		List<Object> args  = new ArrayList<Object>() ;
		sql.append("select u.* from CX_AWK_USERLIST_VIEW_ALL u ");
		sql.append(" where u.STARTEDATE<? and (u.ENDDATE>? or u.ENDDATE is null) ");
		args.add(new Date());
		args.add(new Date());
		
		if(StringUtils.isNotBlank(con.getOrgId())){
			sql.append(" and u.PartnerOrgId = ? ");
			args.add(con.getOrgId());
		}
		if(StringUtils.isNotEmpty(con.getRelevanceAccount())){
			sql.append(" and u.Login = ? ");
			args.add(con.getRelevanceAccount());
		}
		if(StringUtils.isNotEmpty(con.getPassword())){
			sql.append(" and u.Password = ? ");
			args.add(con.getPassword());
		}
		if(StringUtils.isNotEmpty(con.getRelevanceName())){
			sql.append(" and u.FullName = ? ");
			args.add(con.getRelevanceName());
		}
		return newBaseDao.findBySql(sql.toString(), args);
	}


	/**
	 * Treats the list as one group carrying the relevance code of its first element; an empty list
	 * does nothing.
	 */
	public void saveOrUpdate(List<AccountRelevance> list) {
		if(list.size()<1){
			return ;
		}
		// Deletes the group's old members first, so that re-saving the same accounts does not
		// report them as already linked in the check below.
		baseDao.executeHQL("delete from AccountRelevance where relevanceCode = ?", new Object[]{list.get(0).getRelevanceCode()});
		
		String error = "";
		// Each account already linked under the same org adds one line ending in <br/>. All
		// conflicts are reported together in one AppException with code 0010, and the list is not
		// saved.
		for (AccountRelevance ar : list) {
			AccountRelevance accountRelevance = (AccountRelevance) baseDao.uniqueFindByHql("from AccountRelevance where relevanceAccount = ? and orgId = ?", new Object[]{ar.getRelevanceAccount(),ar.getOrgId()}, AccountRelevance.class);
			if(accountRelevance!=null){
				error+=accountRelevance.getOrgName()+"下的关联账号"+accountRelevance.getRelevanceAccount()+"已有关联关系;<br/>";
			}
		}
		if(StringUtils.isNotBlank(error)){
			throw new AppException("0010", error);
		}
		baseDao.save(list);
	}

	@SuppressWarnings("unchecked")
	public Page getPage(AccountRelevanceCondition con) {
		String sql = "SELECT RELEVANCE_CODE FROM CX_ACCOUNT_RELEVANCE ";
		List<Object> args  = new ArrayList<Object>() ;
		if(StringUtils.isNotBlank(con.getRelevanceAccount())){
			sql+=" where RELEVANCE_ACCOUNT = ?";
			args.add(con.getRelevanceAccount());
		}
		sql+=" GROUP BY RELEVANCE_CODE ORDER BY MAX(CREATED) DESC";
		Page page = baseDao.searchBySql(sql,args.toArray(),	Constant.DEFAULT_ROWS, con.getPageno(),	null);
		List<String> relevanceCodes = page.getList();
		
		List<AccountRelevanceCondition> list = new ArrayList<AccountRelevanceCondition>();
		for (String relevanceCode : relevanceCodes) {
			List<AccountRelevance> accountRelevances = baseDao.findEntity("from AccountRelevance where relevanceCode = ?", new Object[]{relevanceCode}, AccountRelevance.class);
			AccountRelevanceCondition condition = new AccountRelevanceCondition();
			condition.setAccountRelevances(accountRelevances);
			condition.setRelevanceCode(relevanceCode);
			list.add(condition);
		}
		
		page.setList(list);
		return page;
	}


	/**
	 * Loads a group's members and sets each display name from the FullName of the first matching
	 * user-view row; when no row matches, the name stays as loaded.
	 */
	public List<AccountRelevance> getByRelevanceCode(String relevanceCode) {
		String hql = "from AccountRelevance where relevanceCode = ?";
		List<AccountRelevance> list =  baseDao.findEntity(hql, new Object[]{relevanceCode}, AccountRelevance.class);
		for (AccountRelevance accountRelevance : list) {
			@SuppressWarnings("rawtypes")
			List relevanceName = baseDao.findBySql("select FullName from CX_AWK_USERLIST_VIEW_ALL where Login = ? and PartnerOrgId = ?", new Object[]{accountRelevance.getRelevanceAccount(),accountRelevance.getOrgId()});
			if(Beans.isNotEmpty(relevanceName)){
				accountRelevance.setRelevanceName(relevanceName.get(0).toString());
			}
		}
		return list;
	}


	public void del(String relevanceCode) {
		baseDao.executeHQL("delete from AccountRelevance where relevanceCode = ?",new Object[]{relevanceCode});
	}


	@SuppressWarnings({ "unchecked", "rawtypes" })
	public List<AccountRelevance> findRelevanceAccount(String account,String orgId) {
		String hql = "from AccountRelevance where relevanceAccount = ? and orgId = ?";
		List<AccountRelevance> list =  baseDao.findEntity(hql, new Object[]{account,orgId}, AccountRelevance.class);
		if(Beans.isEmpty(list)){
			return list;
		}
		list = baseDao.findEntity("from AccountRelevance where relevanceCode = ?", new Object[]{list.get(0).getRelevanceCode()},AccountRelevance.class);
		for (AccountRelevance accountRelevance : list) {
			// Sets each member's sysUrl to the comment of the first valid organizationType
			// disposition whose value equals the member's org id.
			List<Disposition> disposition = Cache.getDispositionValid("organizationType");
			for (Disposition dis : disposition) {
				if(accountRelevance.getOrgId().equals(dis.getVal())){
					accountRelevance.setSysUrl(dis.getComment());
					break;
				}
			}
			List<Object[]> relevanceName = baseDao.findBySql("select FullName,PASSWORD from CX_AWK_USERLIST_VIEW_ALL where Login = ? and PartnerOrgId = ?", new Object[]{accountRelevance.getRelevanceAccount(),accountRelevance.getOrgId()});
			if(Beans.isNotEmpty(relevanceName)){
				accountRelevance.setRelevanceName(relevanceName.get(0)[0].toString());
				accountRelevance.setPassword(relevanceName.get(0)[1].toString());
			}
		}
		return list;
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public List<AccountRelevance> findAccountRelevance(AccountRelevanceCondition con) {
		StringBuffer hql = new StringBuffer() ;
		List<Object> args  = new ArrayList<Object>() ;
		// The 1=1 lets every optional filter start with "and"; empty values are skipped, so an
		// empty condition returns every record.
		hql.append("from AccountRelevance where 1=1 ");
		if(StringUtils.isNotEmpty(con.getRelevanceAccount())){
			hql.append(" and relevanceAccount = ? ");
			args.add(con.getRelevanceAccount());
		}
		if(StringUtils.isNotEmpty(con.getOrgId())){
			hql.append(" and orgId = ? ");
			args.add(con.getOrgId());
		}
		if(StringUtils.isNotEmpty(con.getRelevanceCode())){
			hql.append(" and relevanceCode = ? ");
			args.add(con.getRelevanceCode());
		}
		if(StringUtils.isNotEmpty(con.getMainAccount())){
			hql.append(" and mainAccount = ? ");
			args.add(con.getMainAccount());
		}
		return baseDao.findEntity(hql.toString(),args.toArray(),	AccountRelevance.class);
	}

	
	
}
