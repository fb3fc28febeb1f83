/*
 * Manages check vouchers and their item rows through BaseDao, covering paged searching, loading a
 * voucher with or without items, deleting, changing state and saving. Saving keeps the stored item
 * rows in step with the list held on the voucher by inserting, updating and deleting items by id.
 * Deletion removes the items before the header.
 */
package com.garlalin.crm.check;

import com.garlalin.crm.entity.CheckVouch;
import com.garlalin.crm.entity.CheckVouchItem;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Constant;
import com.garlalin.util.StringUtils;
import com.garlalin.util.UUIDUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("checkvouchService")
public class CheckVouchService {
	@Autowired
	BaseDao baseDao;

	
	public void del(String id) throws Exception {
		
		CheckVouch cv = baseDao.get(CheckVouch.class, id);
		// Deletion is allowed only when the flag is "1"; any other value throws and nothing is
		// removed.
		if (!cv.getCheckvouchFlag().equals("1"))
			throw new Exception("不能删除该数据");

		Object[] args = { id };
		// Items are deleted first, then the header, both using the same id argument.
		String hql = "delete CheckVouchItem where checkVouchId=?";
		baseDao.executeHQL(hql, args);

		hql = "delete CheckVouch where id=?";
		baseDao.executeHQL(hql, args);
	}
	
	/**
	 * 上报单据查询
	 * 
	 * @param condition
	 * @return
	 */
	public Page findCheckVouchs(CheckVouchCondition condition) {
		StringBuffer HQL = new StringBuffer();
		// Joining items and products lets the product number filter apply; distinct collapses the
		// repeated header rows that one voucher yields for each of its items.
		HQL.append("select distinct o from CheckVouch o ,CheckVouchItem c,Product p where c.productId = p.id and o.id = c.checkVouchId ");
		List<Object> args = new ArrayList<Object>();
		if (StringUtils.isNotEmpty(condition.getCheckvouchFlag())) {
			HQL.append(" and o.checkvouchFlag = ? ");
			args.add(condition.getCheckvouchFlag());
		}

		if (StringUtils.isNotEmpty(condition.getPartnerId())) {
			HQL.append(" and o.orgId = ? ");
			args.add(condition.getPartnerId());
		}
		if (StringUtils.isNotEmpty(condition.getCheckvouchId())) {
			HQL.append(" and o.checkvouchId like ? ");
			args.add("%" + condition.getCheckvouchId() + "%");
		}
		if (condition.startDate != null) {
			HQL.append(" and o.createDt >= ? ");
			args.add(condition.getStartDate());
		}
		if (condition.endDate != null) {
			HQL.append(" and o.createDt <= ? ");
			args.add(condition.getEndDate());
		}
		if (StringUtils.isNotEmpty(condition.getProductNo())) {
			HQL.append(" and p.no = ? ");
			args.add(condition.getProductNo());
		}
		// The states form one OR group, e.g. states A and B append " and ( state = ? or  state = ?
		// ) " with A and B added to args in that order.
		if (condition.getStates().size() > 0) {
			int i = 0;
			HQL.append(" and ( ");
			for (String state : condition.getStates()) {
				HQL.append(" state = ?");
				i++;
				if (i < condition.getStates().size())
					HQL.append(" or ");
				args.add(state);
			}
			HQL.append(" ) ");
		}
		HQL.append(" order by o.createDt desc ");
		return baseDao.searchForPager2(HQL.toString(), args.toArray(), Constant.DEFAULT_ROWS, condition.getPageno());
	}

	public List<CheckVouchItem> getCheckVouchItems(String id) {
		String hql = "from CheckVouchItem where checkVouchId=?";
		Object[] args = { id };
		return baseDao.findEntity(hql, args, CheckVouchItem.class);
	}

	public CheckVouch get(String id){
		CheckVouch obj=baseDao.get(CheckVouch.class, id);
		// Unlike getSimpleCheckVouch, this attaches the item list loaded by voucher id.
		obj.setCheckVouchItems(getCheckVouchItems(id));
		return obj;
	}
	
	public CheckVouch getSimpleCheckVouch(String id){
		return baseDao.get(CheckVouch.class, id);
	}
	
	// 保存或更新单据及其明细对象
	public void saveOrUpdate(CheckVouch checkVouch) {
		if (StringUtils.isEmpty(checkVouch.getId())) {
			// The header is saved first so its id can be copied onto each item before the items
			// are saved.
			baseDao.save(checkVouch);
			for (CheckVouchItem checkVouchItem : checkVouch.getCheckVouchItems()) {
				checkVouchItem.setCheckVouchId(checkVouch.getId());;
			}
			baseDao.save(checkVouch.getCheckVouchItems());
		} else {
			baseDao.update(checkVouch);
			List<CheckVouchItem> newItemsCheckVouchItem = checkVouch.getCheckVouchItems();
			List<CheckVouchItem> itemsCheckVouchItem = getCheckVouchItems(checkVouch.getId());

			List<CheckVouchItem> updateItemsCheckVouchItem = new ArrayList<CheckVouchItem>();
			List<CheckVouchItem> appendItemsCheckVouchItem = new ArrayList<CheckVouchItem>();
			List<CheckVouchItem> delItemsCheckVouchItem = new ArrayList<CheckVouchItem>();
			// Items are matched by id: a stored item that matches an incoming one is updated from
			// it, and an incoming item with no match gets a fresh UUID and this voucher's id.
			for (CheckVouchItem ni : newItemsCheckVouchItem) {
				boolean isnew = true;
				for (CheckVouchItem i : itemsCheckVouchItem) {
					if (i.getId().equals(ni.getId())) {
						i.update(ni);
						isnew = false;
						updateItemsCheckVouchItem.add(i);
						break;
					}
				}
				if (isnew) {
					ni.setId(UUIDUtils.getId());
					ni.setCheckVouchId(checkVouch.getId());
					appendItemsCheckVouchItem.add(ni);
				}
			}
			// Stored items missing from the incoming list are deleted; e.g. stored a and b with
			// incoming b and x updates b, appends x under a new id and deletes a.
			for (CheckVouchItem i : itemsCheckVouchItem) {
				boolean isdel = true;
				for (CheckVouchItem ni : newItemsCheckVouchItem) {
					if (i.getId().equals(ni.getId())) {
						isdel = false;
						break;
					}
				}
				if (isdel) {
					delItemsCheckVouchItem.add(i);
				}
			}
			if (appendItemsCheckVouchItem.size() > 0)
				baseDao.save(appendItemsCheckVouchItem);
			if (updateItemsCheckVouchItem.size() > 0)
				baseDao.update(updateItemsCheckVouchItem);
			if (delItemsCheckVouchItem.size() > 0)
				baseDao.deleteAll(delItemsCheckVouchItem);
		}

	}
	// 更新单据状态
	public void updateState(String id,String state){
		// Writes the state column directly with HQL, leaving every other field of the voucher
		// untouched.
		String hql = "update CheckVouch set state=? where id=?";
		Object[] args={state,id};
		baseDao.executeHQL(hql, args);
	}
}
