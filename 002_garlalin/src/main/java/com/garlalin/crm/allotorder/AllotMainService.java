/*
 * Stores allot orders (AllotMain) with their detail lines (AllotDetails, linked by allotMainId),
 * and lists them by order number and state. saveOrUpdate saves a new order and its details, or for
 * an existing order compares incoming details with stored ones by id to add, merge or delete them.
 * Deletion removes details before the order. Storage and shop lookups serve the order screens for
 * a given partner.
 */
package com.garlalin.crm.allotorder;

import com.garlalin.crm.entity.AllotDetails;
import com.garlalin.crm.entity.AllotMain;
import com.garlalin.crm.entity.Storage;
import com.garlalin.crm.view.EmployeePartner;
import com.garlalin.crm.view.ShopView;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Constant;
import com.garlalin.util.StringUtils;
import com.garlalin.util.UUIDUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("allotmainService")
public class AllotMainService {
	@Autowired
	BaseDao baseDao;
	
	/**
	 * Details go first with the same id argument, so no detail is left pointing at a removed
	 * order.
	 */
	public void del(String id){
		Object[] args={id};
		String hql="delete AllotDetails where allotMainId=?";
		baseDao.executeHQL(hql, args);
		
		hql="delete AllotMain where id=?";
		baseDao.executeHQL(hql, args);
	}
	
	public Page findAllotMains(AllotMainCondition condition) {
		StringBuffer HQL=new StringBuffer();
		HQL.append(" from AllotMain o where 1=1 ");
		List<Object> args=new ArrayList<Object>();
		if(StringUtils.isNotEmpty(condition.getAllotOrderId()))
		{
			HQL.append(" and o.allotOrderId = ? ");
			args.add(condition.getAllotOrderId());
		}
		
		// States are joined with OR, e.g. two states give "( state = ? or  state = ?)"; an empty
		// list adds no state filter.
		if(condition.getStates().size()>0)
		{
			int i=0;
			HQL.append(" and ( ");
			for (String state : condition.getStates()) {
				HQL.append(" state = ?");
				i++;
				if(i<condition.getStates().size()){
					HQL.append(" or ");
				}	
				args.add(state);
			}
			HQL.append(" ) ");
		}
		return baseDao.search(HQL.toString(), args.toArray(), Constant.DEFAULT_ROWS, condition.getPageno());
	}
	
	public List<AllotDetails> getAllotDetailss(String id){
		String hql="from AllotDetails where allotMainId=?";
		Object[] args={id};
		return baseDao.findEntity(hql, args, AllotDetails.class);
	}
	
	public AllotMain get(String id){
		AllotMain obj=(AllotMain) baseDao.get(AllotMain.class, id);
		obj.setAllotDetailss(getAllotDetailss(id));
		return obj;
	}
	
	
	
	public AllotMain getSimpleAllotMain(String id) {		
		return (AllotMain) baseDao.get(AllotMain.class, id);
	}

	/**
	 * A blank id means a new order: it is saved first so its id can be set on each detail.
	 */
	public void saveOrUpdate(AllotMain allotMain) {
		if(StringUtils.isEmpty(allotMain.getId()))
		{
			baseDao.save(allotMain);
			for(AllotDetails allotDetails:allotMain.getAllotDetailss()){
				allotDetails.setAllotMainId(allotMain.getId());			
			}
			baseDao.save(allotMain.getAllotDetailss());
		}else{
			baseDao.update(allotMain);
			List<AllotDetails> newItemsAllotDetails=allotMain.getAllotDetailss();
			List<AllotDetails> itemsAllotDetails=getAllotDetailss(allotMain.getId());
			List<AllotDetails> updateItemsAllotDetails=new ArrayList<AllotDetails>();
			List<AllotDetails> appendItemsAllotDetails=new ArrayList<AllotDetails>();
			List<AllotDetails> delItemsAllotDetails=new ArrayList<AllotDetails>();
			
			//判断新条目是新条目还是已经删除和更新的条目
			for(AllotDetails ni:newItemsAllotDetails){
				boolean isnew=true;
				for(AllotDetails i:itemsAllotDetails){
					if(i.getId().equals(ni.getId())){
						isnew=false;
						break;
					}
				}
				if(isnew){
					ni.setId(UUIDUtils.getId());
					ni.setAllotMainId(allotMain.getId());
					appendItemsAllotDetails.add(ni);
				}else{
					ni.setAllotMainId(allotMain.getId());
					updateItemsAllotDetails.add(ni);
				}
			}
			
			//找出已被删除的旧条目
			for(AllotDetails i:itemsAllotDetails){
				boolean isdel=true;
				for(AllotDetails ni:newItemsAllotDetails){
					if(ni.getId().equals(i.getId())){
						isdel=false;
						break;
					}
				}
				if(isdel){
					delItemsAllotDetails.add(i);
				}
			}
			if(appendItemsAllotDetails.size()>0){
				baseDao.save(appendItemsAllotDetails);
			}
			
			// Kept details are merged back with their incoming values, as the stored ones are
			// already loaded in this session.
			for(AllotDetails ud : updateItemsAllotDetails){
				baseDao.merge(ud);
			}
			
			if(delItemsAllotDetails.size()>0){
				baseDao.deleteAll(delItemsAllotDetails);
			}			
		}
		
	}

	public void updateState(String id, String state) {
		String hql="update AllotMain set state=? where id=?";
		Object[] args={state,id};
		baseDao.executeHQL(hql, args);	
	}

	public List<Storage> getAllotStorage(String partnerId) {
		String hql=" from Storage where dealerId =?";
		List<Storage> list = baseDao.findEntity(hql,new Object[]{partnerId}, Storage.class);
		if(list!=null){
			return list;
		}
		return null;
		
	}
	
	/**
	 * Type 1 limits the list to shops whose orgtype is Store; any other type returns every shop
	 * under the partner.
	 */
	public List<ShopView> getShopList(EmployeePartner partner, int type) {
		StringBuilder hql=new StringBuilder();
		hql.append(" from ShopView where  parentDealerId=?");
		if(type==1){
			hql.append(" and orgtype='Store' ");
		}
		Object[] args={partner.getId()};
		return baseDao.findEntity(hql.toString(), args, ShopView.class);
	}


}
