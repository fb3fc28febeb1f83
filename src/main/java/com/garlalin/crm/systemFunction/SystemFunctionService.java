/*
 * Runs the HQL queries and writes for SystemFunction entities through BaseDao. The list queries
 * start from "where 1=1" so that each optional filter can be appended with " and ", and they sort
 * by creation time. Update, deleteAll and updateChilds refresh Cache after writing, while save and
 * delete leave Cache to the caller.
 */
package com.garlalin.crm.systemFunction;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.SystemFunction;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("systemFunctionService")
public class SystemFunctionService {
	@Autowired
	private BaseDao baseDao;

	public List<SystemFunction> getRootList(String name) {
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		hql.append("from SystemFunction where 1=1 ");
		hql.append(" and parentId is null");
		if(StringUtils.isNotEmpty(name)){
			hql.append(" and ");
			hql.append(" ( ");
			hql.append(" functionName like ? ");
			hql.append(" ) ");
			// A name such as "user" becomes "%user%" and matches anywhere in functionName.
			args.add("%" + name + "%");
		}
		hql.append(" order by created asc ");
		return baseDao.findEntity(hql.toString(), args.toArray(),SystemFunction.class);
	}

	public SystemFunction findById(String id) {
		return baseDao.get(SystemFunction.class, id);
	}

	public List<SystemFunction> getChildList(String parentId,String name) {
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		hql.append("from SystemFunction where 1=1 ");
		// With an empty parentId no parent filter is added, so every function matches, roots
		// included.
		if(StringUtils.isNotEmpty(parentId)){
			hql.append(" and parentId = ?");
			args.add(parentId);
		}
		if(StringUtils.isNotEmpty(name)){
			hql.append(" and ");
			hql.append(" ( ");
			hql.append(" functionName like ? ");
			hql.append(" ) ");
			args.add("%" + name + "%");
		}
		hql.append(" order by created asc ");
		return baseDao.findEntity(hql.toString(), args.toArray(),SystemFunction.class);
	}

	public void save(SystemFunction function) {
		baseDao.save(function);
	}

	public void delete(String id) {
		baseDao.deleteById(SystemFunction.class, id);
	}

	public void update(SystemFunction function) {
		baseDao.update(function);
		Cache.updateSystemFunction(function);
	}
	/**
	 * 是否存在子功能
	 * @param id
	 * @return
	 */
	public boolean haveChild(String id) {
		boolean isExist = false;
		// Only direct children are looked for.
		List<Object> list = baseDao.findEntity("from SystemFunction where parentId = ?", new Object[]{id});
		if(list.size()>0){
			isExist = true;
		}
		return isExist;
	}

	public void deleteAll(SystemFunction function){
		List<SystemFunction> list = new ArrayList<SystemFunction>();
		// The list holds the direct children found by this query, and the function itself is added
		// to it; both are deleted from the database and then from Cache.
		list = baseDao.findEntity("from SystemFunction where parentId = ?", new Object[]{function.getRowId()},SystemFunction.class);
		list.add(function);
		baseDao.deleteAll(list);
		Cache.deleteSystemFunction(list);
	}

	/**
	 * 校验URL，同一URL相同方法，只能存在于一条记录
	 * @param id 当前功能id，新增时为空
	 * @param url
	 * @param futureType
	 * @return true不存在重复，false已存在重复
	 */
	public boolean validata(String id ,String url, String futureType) {
		boolean result = true;
		StringBuffer sb = new StringBuffer();
		ArrayList<Object> args = new ArrayList<Object>();
		sb.append(" from SystemFunction where 1=1");
		//相同的功能地址
		sb.append(" and functionInvoking = ? ");
		args.add(url);
		//相同的请求类型
		sb.append(" and futureType in ( ");
		sb.append("?");
		args.add(futureType);
		//或一方为post/get
		if(!"GET_POST".equals(futureType)) {
			sb.append(", ? ");
			args.add("GET_POST");
		}
		else{//或双方为post/get
			sb.append(" , ? , ?");
			args.add("GET");
			args.add("POST");
		}
		sb.append(")");
		List<SystemFunction> list = baseDao.findEntity(sb.toString(), args.toArray(), SystemFunction.class);
		// Only the first match is compared with id. A new function (id null) fails on any match,
		// while an edited one passes when the first match is itself.
		if(list != null && list.size()>0){
			if(!list.get(0).getRowId().equals(id)) //不是同一条记录（针对功能修改功能来说）
				result = false;
		}
		return result;
	}

	public void updateChilds(String parentId, String futureState) {
		// Only direct children get the new state. They are updated in one batch, and then each one
		// is refreshed in Cache.
		List<SystemFunction> list = baseDao.findEntity("from SystemFunction where parentId = ?",new Object[]{parentId},SystemFunction.class);
		if(list!=null && list.size() >0){
			ArrayList<SystemFunction> temp = new ArrayList<SystemFunction>();
			for(SystemFunction systemFunction:list){
				systemFunction.setFutureState(futureState);
				temp.add(systemFunction);
			}
			baseDao.update(temp);
			for(SystemFunction systemFunction:temp){
				Cache.updateSystemFunction(systemFunction);
			}
		}
	}

}
