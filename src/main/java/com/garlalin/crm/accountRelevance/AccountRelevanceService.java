/*
 * Manages groups of linked login accounts, where BrandAccountRelevance rows sharing a
 * relevanceGroup form one group, using HQL and native SQL through BaseDao. Lookups return the
 * current contacts that have a login, the group a person belongs to, and a paged list of groups
 * whose display names come from a user view. saveOrUpdate replaces a whole group after checking
 * that none of its accounts is already linked. saveExcel checks spreadsheet rows against the
 * current organisation's contacts, gives each distinct group code a new UUID, and saves only when
 * no row produced an error.
 */
package com.garlalin.crm.accountRelevance;

import com.garlalin.crm.common.NewBaseDao;
import com.garlalin.crm.entity.BrandAccountRelevance;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.view.PartnerContact;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;
import com.garlalin.util.StringUtils;
import com.garlalin.util.UUIDUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AccountRelevanceService {
	@Autowired
	NewBaseDao newBaseDao;

	@Autowired
	BaseDao baseDao;

	// 查询当前有效且有登录账号的联系人
	public List<PartnerContact> findUserList(AccountRelevanceCondition con) {
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		// Keeps contacts whose start date has passed and whose end date is still ahead or unset;
		// the two Date values are created separately, a moment apart.
		hql.append("from PartnerContact "
				+ "where login is not null and startDate<? and (endDate>? or endDate is null)");
		args.add(new Date());
		args.add(new Date());
		// Optional filters are appended only when a value is given, and each placeholder's
		// argument is added right after it, so appends and args stay in the same order.
		if (StringUtils.isNotBlank(con.getOrgId())) {
			hql.append(" and pOrgId = ? ");
			args.add(con.getOrgId());
		}
		if (StringUtils.isNotBlank(con.getPartnerId())) {
			hql.append(" and partnerId = ? ");
			args.add(con.getPartnerId());
		}
		if (StringUtils.isNotEmpty(con.getRelevanceAccount())) {
			hql.append(" and login = ? ");
			args.add(con.getRelevanceAccount());
		}
		if (StringUtils.isNotEmpty(con.getRelevanceName())) {
			hql.append(" and contactName = ? ");
			args.add(con.getRelevanceName());
		}
		return baseDao.findEntity(hql.toString(), args.toArray(),
				PartnerContact.class);
	}

	/**
	 * 根据联系人id查询出关联帐号
	 */
	public List<BrandAccountRelevance> findBrandAccountRelevanceByPerson(String personId,String orgId) {
		String hql="from BrandAccountRelevance where personId = ? and orgId = ?";
		// Only the first match is used; its group then loads every member of that group within the
		// same org. Returns null, not an empty list, when the person has no link.
		BrandAccountRelevance brandAccountRelevance=baseDao.findFirstEntity(hql, new Object[]{personId,orgId}, BrandAccountRelevance.class);
		if(Beans.isEmpty(brandAccountRelevance)){
			return null;
		}
		List<BrandAccountRelevance> accountRelevances = baseDao.findEntity("from BrandAccountRelevance where relevanceGroup = ? and orgId = ?", new Object[]{brandAccountRelevance.getRelevanceGroup(),orgId},BrandAccountRelevance.class);
		for (BrandAccountRelevance accountRelevance : accountRelevances) {
			// Each member costs one extra lookup by personId; if no contact is found, the stored
			// relevanceName is left unchanged.
			PartnerContact partnerContact = baseDao.get(PartnerContact.class, accountRelevance.getPersonId());
			if(partnerContact != null){
				accountRelevance.setRelevanceName(partnerContact.getContactName());
			}
		}
		return accountRelevances;
	}
	/**
	 * The group is taken from the first element, so every element is expected to share it; an
	 * empty list returns before anything is deleted.
	 */
	public void saveOrUpdate(List<BrandAccountRelevance> list) {
		if(list.size()<1)
			return;
		// The group's old rows are deleted first, so re-saving a group does not find its own
		// previous rows in the duplicate check below.
		baseDao.executeHQL("delete from BrandAccountRelevance where relevanceGroup = ?", new Object[]{list.get(0).getRelevanceGroup()});
		String error = "";
		for (BrandAccountRelevance ar : list) {
			// Any other row holding the same account in the same org is a conflict; messages are
			// collected so that every conflicting account is reported in one exception.
			BrandAccountRelevance accountRelevance = baseDao.uniqueFindByHql("from BrandAccountRelevance where relevanceAccount = ? and orgId = ?", new Object[]{ar.getRelevanceAccount(),ar.getOrgId()}, BrandAccountRelevance.class);
			if(accountRelevance!=null){
				error += "关联账号" + accountRelevance.getRelevanceAccount() + "已有关联关系;<br/>";
			}

		}
		if(StringUtils.isNotBlank(error)){
			throw new AppException("0010", error);
		}
		baseDao.save(list);
	}

	public Page getPage(AccountRelevanceCondition con) {
		// GROUP BY returns one row per group, ordered by the newest CREATED in each group, so the
		// page size of Constant.DEFAULT_ROWS counts groups rather than rows.
		String sql = "SELECT RELEVANCE_GROUP FROM CX_BRAND_ACCOUNT_RELEVANCE where 1=1 ";
		List<Object> args = new ArrayList<Object>();
		if(StringUtils.isNotBlank(con.getRelevanceAccount())){
			sql = sql+" and RELEVANCE_ACCOUNT = ?";
			args.add(con.getRelevanceAccount());
		}
		if(StringUtils.isNotBlank(con.getPartnerId())){
			sql = sql+" and PARTNER_ID = ?";
			args.add(con.getPartnerId());
		}
		if(StringUtils.isNotBlank(con.getPersonId())){
			sql = sql+" and PERSON_ID = ?";
			args.add(con.getPersonId());
		}

		sql += " GROUP BY RELEVANCE_GROUP ORDER BY MAX(CREATED) DESC";

		Page page = baseDao.searchBySql(sql, args.toArray(), Constant.DEFAULT_ROWS, con.getPageno(), null);
		List<String> relevanceCodes = new ArrayList<String>();
		for(Object obj : page.getList()){
			String code ;
			// A row may come back as an Object[] or as a single value; the first column is taken
			// in both cases.
			if(obj instanceof Object[]){
				 code = String.valueOf(((Object[])obj)[0]);
			}else{
				code = String.valueOf(obj);
			}
			relevanceCodes.add(code);
		}
		List<AccountRelevanceCondition> list = new ArrayList<AccountRelevanceCondition>();
		for(String relevanceGroup : relevanceCodes){
			// Each group is reloaded in full, so the filters only decide which groups appear, not
			// which members are listed.
			List<BrandAccountRelevance> accountRelevances = baseDao.findEntity("from BrandAccountRelevance where relevanceGroup = ?", new Object[]{relevanceGroup},BrandAccountRelevance.class);
			for (BrandAccountRelevance accountRelevance : accountRelevances) {
				List relevanceName = baseDao.
						findBySql("select FullName from CX_AWK_USERLIST_VIEW_ALL where Login = ? and PartnerOrgId = ?",
								new Object[]{accountRelevance.getRelevanceAccount(),accountRelevance.getOrgId()});
				if(Beans.isNotEmpty(relevanceName)){
					// Only the first FullName is used; if the view has no row for that login and
					// org, the stored name is kept.
					accountRelevance.setRelevanceName(relevanceName.get(0).toString());
				}
			}
			AccountRelevanceCondition condition  = new AccountRelevanceCondition();
			condition.setAccountRelevances(accountRelevances);
			condition.setRelevanceCode(relevanceGroup);
			list.add(condition);
		}
		// The raw rows are replaced by one holder per group, in the same order and with the same
		// paging.
		page.setList(list);
		return page;
	}

	/**
	 * Loads the group without an org filter and fills names the same way getPage does.
	 */
	public List<BrandAccountRelevance> getByRelevanceCode(String relevanceCode) {
		String hql = "from BrandAccountRelevance where relevanceGroup = ?";
		List<BrandAccountRelevance> list = baseDao.findEntity(hql ,new Object[]{relevanceCode},BrandAccountRelevance.class);
		for (BrandAccountRelevance accountRelevance : list) {
			List relevanceName = baseDao.
					findBySql("select FullName from CX_AWK_USERLIST_VIEW_ALL where Login = ? and PartnerOrgId = ?",
							new Object[]{accountRelevance.getRelevanceAccount(),accountRelevance.getOrgId()});
			if(Beans.isNotEmpty(relevanceName)){
				accountRelevance.setRelevanceName(relevanceName.get(0).toString());
			}
		}
		return list;
	}

	public void del(String relevanceGroup) {
		baseDao.executeHQL("delete from BrandAccountRelevance where relevanceGroup = ?", new Object[]{relevanceGroup});
	}

	/**
	 * An empty condition adds no filters and returns every row, which is how saveExcel reads all
	 * existing links.
	 */
	public List<BrandAccountRelevance> findAccountRelevance(AccountRelevanceCondition con) {
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		hql.append("from BrandAccountRelevance "
				+ "where 1=1 ");
		if (StringUtils.isNotEmpty(con.getRelevanceAccount())) {
			hql.append(" and relevanceAccount = ? ");
			args.add(con.getRelevanceAccount());
		}
		if (StringUtils.isNotEmpty(con.getOrgId())) {
			hql.append(" and orgId = ? ");
			args.add(con.getOrgId());
		}
		if (StringUtils.isNotEmpty(con.getRelevanceCode())) {
			hql.append(" and relevanceGroup = ? ");
			args.add(con.getRelevanceCode());
		}

		return baseDao.findEntity(hql.toString(), args.toArray(),
				BrandAccountRelevance.class);
	}

	public List<String> saveExcel(List<List<Object>> datas) {
		//当前组织下的联系人
		AccountRelevanceCondition con = new AccountRelevanceCondition();
		con.setOrgId(StringUtils.getOrgId());
		List<PartnerContact> userList = findUserList(con);
		Map<String, PartnerContact> userMap = new HashMap<String, PartnerContact>();
		for (PartnerContact user : userList) {
			String account = user.getLogin();
			// Keyed by login; if two contacts share a login, the later one wins.
			userMap.put(account, user);
		}

		List<String> errorList = new ArrayList<String>();
		Map<String,List<BrandAccountRelevance>> accountRelevanceMap = new HashMap<String, List<BrandAccountRelevance>>();
		List<BrandAccountRelevance> accountRelevanceList = new ArrayList<BrandAccountRelevance>();
		int line = 1;
		for (List<Object> row : datas) {
			line++;
			int errorSize = errorList.size();
			BrandAccountRelevance accountRelevance = new BrandAccountRelevance();
			// The cast needs a String cell, and any other type throws ClassCastException.
			String relevanceCode = (String) row.get(0);
			validataIsEmpty("分组标识码", relevanceCode, line, errorList);
			// For now the group holds the row number, so the checks after the loop can name the
			// row; it is replaced with the group's UUID further down.
			accountRelevance.setRelevanceGroup(String.valueOf(line));
			String relevanceAccount = (String) row.get(1);
			if (validataIsEmpty("关联账号",relevanceAccount, line, errorList)) {
				// The login is trimmed and upper-cased before lookup, so " abc " matches the
				// contact whose login is "ABC".
				relevanceAccount = row.get(1).toString().trim().toUpperCase();
				PartnerContact partnerContact = userMap.get(relevanceAccount);
				if (Beans.isEmpty(partnerContact)) {
					errorList.add("第" + line + "行关联账号不正确！");
				} else {
					accountRelevance.setPersonId(partnerContact.getId());
					accountRelevance.setPartnerId(partnerContact.getPartnerId());
					accountRelevance.setOrgId(partnerContact.getpOrgId());
					accountRelevance.setRelevanceAccount(relevanceAccount);
				}
			}
			// A row is kept only if it added no new errors.
			if(errorList.size()==errorSize){
				List<BrandAccountRelevance> list = accountRelevanceMap.get(relevanceCode);
				if(Beans.isEmpty(list)){
					list = new ArrayList<BrandAccountRelevance>();
				}
				list.add(accountRelevance);
				accountRelevanceMap.put(relevanceCode,list);
				accountRelevanceList.add(accountRelevance);
			}
			errorSize = errorList.size();
		}
		// Validation errors are returned at once, before the checks against existing links.
		if (errorList.size() > 0) {
			return errorList;
		}
		//系统中已有的
		List<BrandAccountRelevance> arList = findAccountRelevance(new AccountRelevanceCondition());
		Map<String, BrandAccountRelevance> arMap = new HashMap<String, BrandAccountRelevance>();
		for(BrandAccountRelevance ar : arList){
			// Keyed by account only, so an account linked in any org counts as already linked.
			arMap.put(ar.getRelevanceAccount(),ar);
		}
		//以分组为标记处理添加操作
		Map<String,String> account_Map = new HashMap<String, String>();
		for(String relevanceCode : accountRelevanceMap.keySet()){
			List<BrandAccountRelevance> list = accountRelevanceMap.get(relevanceCode);
			// One UUID per distinct code: rows with codes A, A, B get two UUIDs, and the two A
			// rows share the first.
			String uuid = UUIDUtils.getId();//该组的分组标识码
			for(BrandAccountRelevance accountRelevance : list){
				String _line = accountRelevance.getRelevanceGroup();
				String relevanceAccount = accountRelevance.getRelevanceAccount();//获得账号
				if (Beans.isNotEmpty(account_Map.get(relevanceAccount))) {
					errorList.add("第" + _line + "行的" + accountRelevance.getRelevanceAccount() + "账号在其他组中已被配置");
					continue;
				}
				// The account is marked as seen before the existing-link check, so a later repeat
				// is still reported as a duplicate.
				account_Map.put(relevanceAccount, "true");
				if(Beans.isNotEmpty(arMap.get(relevanceAccount))){
					errorList.add("第" + _line + "行的"+accountRelevance.getRelevanceAccount()+"账号已有关联关系");
					continue;
				}
				accountRelevance.setRelevanceGroup(uuid);
			}
		}
		// Nothing is saved if any error occurred; erroneous rows are never saved with their
		// placeholder row number as group.
		if(errorList.size()==0){
			baseDao.save(accountRelevanceList);
		}
		return errorList;
	}

	/**
	 * Adds a "cannot be empty" message for the row and returns false when the value is empty.
	 */
	public boolean validataIsEmpty(String name, Object data, int line,
								   List<String> errorList) {
		if (Beans.isEmpty(data)) {
			errorList.add("第" + line + "行" + name + "不能为空！");
			return false;
		}
		return true;
	}
}
