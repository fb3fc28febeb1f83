/*
 * Stores account bindings, which tie several login accounts into a group identified by
 * relevanceGroup within an organization. Reads combine HQL on AccountBinding and PartnerContact
 * with native SQL on CX_ACCOUNT_BINDING and the CX_AWK_USERLIST_VIEW_ALL view. Each binding's
 * display name is filled from that view or from PartnerContact. Writes come in two forms:
 * saveOrUpdate replaces a whole group submitted from the edit page, and saveExcel checks imported
 * rows against active contacts and existing bindings before saving them together.
 */
package com.garlalin.crm.accountBinding;

import com.garlalin.crm.common.NewBaseDao;
import com.garlalin.crm.entity.AccountBinding;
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

/**
 *  账户关联实体service类
 */
@Service("accountBinding")
public class AccountBindingService {
	@Autowired
	NewBaseDao newBaseDao;

	@Autowired
	BaseDao baseDao;

	/**
	 * 查询用户集合数据
	 * @param con 账户关联实体查询条件
	 * @return 用户集合数据
	 */
	public List<PartnerContact> findUserList(AccountBindingCondition con){
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		// Keeps only contacts that have a login, whose start date has passed and whose end date is
		// in the future or unset, so only accounts active at call time are returned.
		hql.append("select pc from PartnerContact pc, Partner p where p.id = pc.partnerId and pc.login is not null and pc.startDate<? and (pc.endDate>? or pc.endDate is null)");
		args.add(new Date());
		args.add(new Date());
		// Each optional filter appends its clause and its argument together, keeping placeholders
		// and args in the same order.
		if(StringUtils.isNotEmpty(con.getOrgId())){
			hql.append(" and p.masterOuId = ? ");
			args.add(con.getOrgId());
		}
		if(StringUtils.isNotEmpty(con.getPartnerId())){
			hql.append(" and pc.partnerId = ? ");
			args.add(con.getPartnerId());
		}
		if(StringUtils.isNotEmpty(con.getRelevanceAccount())){
			hql.append(" and pc.login = ? ");
			args.add(con.getRelevanceAccount());
		}
		if(StringUtils.isNotEmpty(con.getRelevanceName())){
			hql.append(" and pc.contactName = ? ");
			args.add(con.getRelevanceName());
		}

		return baseDao.findEntity(hql.toString(), args.toArray(), PartnerContact.class);
	}

	/**
	 * 根据业务员ID和组织ID查询关联集合数据
	 * @param personId 业务员ID
	 * @param orgId 组织ID
	 * @return 关联集合数据
	 */
	public List<AccountBinding> findAccountBindingByPerson(String personId,String orgId){
		String hql = "from AccountBinding where personId = ? and orgId = ?";
		// The first binding found for the person only locates the group; the method returns null,
		// not an empty list, when the person has none in that organization.
		AccountBinding accountBinding = baseDao.findFirstEntity(hql,new Object[]{personId,orgId},AccountBinding.class);
		if(Beans.isEmpty(accountBinding)){
			return null;
		}
		List<AccountBinding> accountBindings = baseDao.findEntity("from AccountBinding where relevanceGroup = ? and orgId = ?", new Object[]{accountBinding.getRelevanceGroup(),orgId}, AccountBinding.class);
		for(AccountBinding binding : accountBindings){
			// Names here come from PartnerContact by person id, unlike getPage and
			// getByRelevanceCode, which read the user view by login.
			PartnerContact partnerContact = baseDao.get(PartnerContact.class, binding.getPersonId());
			if(partnerContact!=null){
				binding.setRelevanceName(partnerContact.getContactName());
			}
		}
		return accountBindings;
	}

	/**
	 * 保存/更新账户关联信息
	 * @param list 关联集合数据
	 */
	public void saveOrUpdate(List<AccountBinding> list){
		// An empty list returns without deleting anything.
		if(list.size()<1){
			return;
		}
		// The group's old members, found through the first element's group, are deleted before the
		// conflict check, so accounts the group already had do not count as conflicts when
		// resubmitted.
		baseDao.executeHQL("delete from AccountBinding where relevanceGroup = ?", new Object[]{list.get(0).getRelevanceGroup()});
		String error = "";
		for(AccountBinding ar : list){
			AccountBinding accountBinding = baseDao.uniqueFindByHql("from AccountBinding where relevanceAccount = ? and orgId = ?", new Object[]{ar.getRelevanceAccount(),ar.getOrgId()}, AccountBinding.class);
			if(accountBinding != null){
				error += "关联账号"+accountBinding.getRelevanceAccount()+"已有关联关系;<br/>";
			}
		}
		// All conflicting accounts are reported in one message, joined with HTML line breaks, and
		// the list is not saved.
		if(StringUtils.isNotEmpty(error)){
			throw new AppException("0010", error);
		}
		baseDao.save(list);
	}

	/**
	 * 获取分页账户关联实体数据
	 * @param con 账户关联实体查询条件
	 * @return 分页账户关联实体数据
	 */
	public Page getPage(AccountBindingCondition con){
		// Pages over group keys rather than rows: each filter selects groups that have at least
		// one matching row, and groups are ordered by their newest CREATED value.
		String sql = "SELECT RELEVANCE_GROUP FROM CX_ACCOUNT_BINDING where 1=1 ";
		List<Object> args = new ArrayList<Object>();
		if(StringUtils.isNotEmpty(con.getRelevanceAccount())){
			sql += " and RELEVANCE_ACCOUNT = ?";
			args.add(con.getRelevanceAccount());
		}
		if(StringUtils.isNotEmpty(con.getPartnerId())){
			sql += " and PARTNER_ID = ?";
			args.add(con.getPartnerId());
		}
		if(StringUtils.isNotEmpty(con.getPersonId())){
			sql += " and PERSON_ID = ?";
			args.add(con.getPersonId());
		}
		sql +=" GROUP BY RELEVANCE_GROUP ORDER BY MAX(CREATED) DESC";
		Page page = baseDao.searchBySql(sql, args.toArray(), Constant.DEFAULT_ROWS, con.getPageno(), null);
		List<String> relevanceCodes = new ArrayList<String>();
		for(Object obj : page.getList()){
			String code = null;
			// Single-column rows are handled whether they arrive as an Object array or as the bare
			// value.
			if(obj instanceof Object[]){
				code = String.valueOf(((Object[]) obj)[0]);
			}else{
				code = String.valueOf(obj);
			}
			relevanceCodes.add(code);
		}
		List<AccountBindingCondition> l = new ArrayList<AccountBindingCondition>();
		for(String code : relevanceCodes){
			// The whole group is loaded, so members that do not match the filters still appear
			// alongside those that did.
			List<AccountBinding> accountBindings = baseDao.findEntity("from AccountBinding where relevanceGroup = ?", new Object[]{code}, AccountBinding.class);
			for(AccountBinding a : accountBindings){
				List relevanceName = baseDao.findBySql("select FullName from CX_AWK_USERLIST_VIEW_ALL where Login = ? and PartnerOrgId = ?",
						new Object[]{a.getRelevanceAccount(),a.getOrgId()});
				if(Beans.isNotEmpty(relevanceName)){
					a.setRelevanceName(relevanceName.get(0).toString());
				}
			}
			AccountBindingCondition condition = new AccountBindingCondition();
			condition.setAccountBindings(accountBindings);
			condition.setRelevanceCode(code);
			l.add(condition);
		}
		// The page's raw keys are replaced by one AccountBindingCondition per group, in the same
		// order.
		page.setList(l);
		return page;
	}

	/**
	 *根据关联标识码查询关联实体集合
	 * @param relevanceCode 关联标识码
	 * @return 关联集合数据
	 */
	public List<AccountBinding> getByRelevanceCode(String relevanceCode){
		String hql = "from AccountBinding where relevanceGroup = ?";
		List<AccountBinding> list = baseDao.findEntity(hql, new Object[] {relevanceCode}, AccountBinding.class);
		// A binding whose login and organization have no row in the user view keeps whatever
		// relevanceName it already had.
		for(AccountBinding a : list){
			List relevanceName = baseDao.findBySql("select FullName from CX_AWK_USERLIST_VIEW_ALL where Login = ? and PartnerOrgId = ?",
					new Object[]{a.getRelevanceAccount(),a.getOrgId()});
			if(Beans.isNotEmpty(relevanceName)){
				a.setRelevanceName(relevanceName.get(0).toString());
			}
		}
		return list;
	}

	/**
	 * 根据关联标识码删除关联信息
	 * @param relevanceGroup 关联标识码
	 */
	public void del(String relevanceGroup){
		baseDao.executeHQL("delete from AccountBinding where relevanceGroup = ?", new Object[]{relevanceGroup});
	}

	/**
	 * 查询用户之间的关联关系
	 * @param con 账户关联实体查询条件
	 * @return 关联对象集合
	 */
	public List<AccountBinding> findAccountRelevance(AccountBindingCondition con){
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		// The "1=1" base lets every optional clause start with "and"; with no filters set, every
		// binding in every organization is returned.
		hql.append("from AccountBinding where 1=1 ");
		if(StringUtils.isNotEmpty(con.getRelevanceAccount())){
			hql.append(" and relevanceAccount = ? ");
			args.add(con.getRelevanceAccount());
		}
		if(StringUtils.isNotEmpty(con.getOrgId())){
			hql.append(" and orgId = ? ");
			args.add(con.getOrgId());
		}
		if(StringUtils.isNotEmpty(con.getRelevanceCode())){
			hql.append(" and relevanceGroup = ? ");
			args.add(con.getRelevanceCode());
		}

		return baseDao.findEntity(hql.toString(), args.toArray(), AccountBinding.class);
	}

	/**
	 * 批量导入保存关联信息
	 * @param datas excle源数据
	 * @param orgId 业务组织ID
	 * @return 错误信息提示集合
	 */
	public List<String> saveExcel(List<List<Object>> datas,String orgId) {

		// 查询用户关系集合数据
		AccountBindingCondition con = new AccountBindingCondition();
		con.setOrgId(orgId);
		List<PartnerContact> userList = findUserList(con);


		// 将查询出来的用户数据存放到map中（以登录账号作为key）
		Map<String, PartnerContact> userMap = new HashMap<String, PartnerContact>();
		// Keyed by login as stored; a later contact with the same login replaces an earlier one.
		for(PartnerContact user : userList){
			String account = user.getLogin();
			userMap.put(account, user);
		}
		List<String> errorList = new ArrayList<String>();
		/** 关联对应表*/
		Map<String, List<AccountBinding>> accountBindingMap = new HashMap<String, List<AccountBinding>>();
		/** 保存内容 */
		List<AccountBinding> accountBindingList = new ArrayList<AccountBinding>();
		int line = 1;
		for(List<Object> row : datas){
			line++;
			int errorSize = errorList.size();
			AccountBinding accountBinding = new AccountBinding();
			/** 第一列：分组编码*/
			String relevanceCode = (String) row.get(0);
			validataIsEmpty("分组标识码", relevanceCode, line, errorList);
			// 暂存行号，分组确定后再替换为分组ID
			accountBinding.setRelevanceGroup(String.valueOf(line));
			/** 第二列：关联账号*/
			String relevanceAccount = (String) row.get(1);
			if(validataIsEmpty("关联账号", relevanceAccount, line, errorList)){
				// The account is trimmed and upper-cased before the lookup, so it matches only
				// logins stored in exactly that form.
				relevanceAccount = row.get(1).toString().trim().toUpperCase();		// 去空格
				PartnerContact partnerContact = userMap.get(relevanceAccount);
				if(Beans.isEmpty(partnerContact)){
					errorList.add("第"+line+"行关联账号不正确！");
				}else{
					accountBinding.setPersonId(partnerContact.getId());
					accountBinding.setPartnerId(partnerContact.getPartnerId());
					accountBinding.setOrgId(orgId);
					accountBinding.setRelevanceAccount(relevanceAccount);
				}
			}

			// A row is kept only if it added no error; rows with the same first-column code
			// collect into one list.
			if(errorList.size() == errorSize){
				List<AccountBinding> list = accountBindingMap.get(relevanceCode);
				if(Beans.isEmpty(list)){
					list = new ArrayList<AccountBinding>();
				}
				list.add(accountBinding);
				accountBindingMap.put(relevanceCode, list);
				accountBindingList.add(accountBinding);
			}
			errorSize = errorList.size();

		}
		// Any row-level error stops the import here, before the duplicate checks run.
		if(errorList.size() > 0){
			return errorList;
		}
		/** 业务异常判断*/

		// 查询所有关联数据
		List<AccountBinding> arList = findAccountRelevance(new AccountBindingCondition());
		// Built from every existing binding regardless of organization, keyed by account.
		Map<String, AccountBinding> arMap = new HashMap<String, AccountBinding>();
		for(AccountBinding ar : arList){
			arMap.put(ar.getRelevanceAccount(), ar);
		}

		/** 用于账户的重复问题*/
		Map<String, String> account_Map = new HashMap<String, String>();

		// Each distinct code gets one fresh group id; relevanceGroup still holds the row number
		// until a binding passes both checks below.
		for(String relevanceCode : accountBindingMap.keySet()){
			List<AccountBinding> list =  accountBindingMap.get(relevanceCode);
			String uuid = UUIDUtils.getId();
			for(AccountBinding accountBinding : list){
				String _line = accountBinding.getRelevanceGroup();
				String relevanceAccount = accountBinding.getRelevanceAccount();
				// An account is claimed by its first occurrence in the map's iteration order; any
				// later row with that account, in the same group or another, is reported.
				if(Beans.isNotEmpty(account_Map.get(relevanceAccount))){
					errorList.add("第"+_line+"行的"+accountBinding.getRelevanceAccount()+"账号在其他组中已被配置");
					continue;
				}
				account_Map.put(relevanceAccount, "true");
				// An account already bound anywhere in the table is rejected.
				if(Beans.isNotEmpty(arMap.get(relevanceAccount))){
					errorList.add("第"+_line+"行的"+accountBinding.getRelevanceAccount()+"账号已有关联关系");
					continue;
				}
				accountBinding.setRelevanceGroup(uuid);
			}
		}

		// Saving only when there are no errors makes the import all or nothing; rows that failed
		// here still hold their row number as their group.
		if(errorList.size() == 0){
			baseDao.save(accountBindingList);
		}
		return errorList;
	}

	/**
	 * 判断传入数据是否为空
	 * @param name 错误信息提示内容
	 * @param data 判断的内容
	 * @param line excle行数
	 * @param errorList 包含错误信息的集合
	 * @return 布尔值 true 内容不为空  false 内容为空
	 */
	public boolean validataIsEmpty(String name , Object data, int line, List<String> errorList){
		// Adds the message and returns false when Beans.isEmpty judges the data empty; callers use
		// the boolean to skip further checks on that cell.
		if(Beans.isEmpty(data)){
			errorList.add("第"+line+"行"+name+"不能为空！");
			return false;
		}
		return true;
	}
}
