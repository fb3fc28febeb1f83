/*
 * Reads and maintains Function records through BaseDao with HQL. It offers paged and unpaged name
 * searches and a per-user list built from a role join and deduplicated. It turns a flat list into
 * a tree whose roots have parentId "0", and it collects a node with all its descendants
 * depth-first. The remaining methods are plain CRUD and existence checks: one reports whether a
 * node has children, one whether a function code is already taken.
 */
package com.garlalin.crm.function;

import com.garlalin.crm.entity.Function;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("functionService")
public class FunctionService
{

	@Autowired
	private BaseDao baseDao;


	public Page getList(String name, int pageNo)
	{
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();

		// "1=1" lets the optional name filter always be appended with " and ". A name "menu"
		// becomes the LIKE argument "%menu%", which matches it anywhere in functionName.
		hql.append(
		    "from Function where 1=1 ");
		if (StringUtils.isNotEmpty(name))
		{
			hql.append(" and ");
			hql.append(" ( ");
			hql.append(" functionName like ? ");
			hql.append(" ) ");
			args.add(new StringBuilder("%").append(name).append("%")
			    .toString());
		}
		hql.append(" order by createDt asc ");

		Page page = baseDao.search(hql.toString(),
		    args.toArray(), 2, pageNo);
		return page;
	}
	
	public  List<Function> getList(String name){
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();

		hql.append(
		    "from Function where 1=1 ");
		if (StringUtils.isNotEmpty(name))
		{
			hql.append(" and ");
			hql.append(" ( ");
			hql.append(" functionName like ? ");
			hql.append(" ) ");
			args.add(new StringBuilder("%").append(name).append("%")
			    .toString());
		}
		hql.append(" order by createDt asc ");
		return baseDao.findEntity(hql.toString(),args.toArray(),Function.class);
	}
	
	/**
	 * A non-empty userId limits the tree to that user's functions; otherwise it covers all
	 * functions.
	 */
	public List<Function> getRootList(String userId){
		List<Function> list  = null;    	
		if (StringUtils.isNotEmpty(userId))
		{
			list = getUserList(userId);
		}else{
			list = getAllList();
		}
		List<Function> result = new ArrayList <Function>();
		Map<String,Function> map = new HashMap<String,Function>();
		// The first pass indexes every function by id and collects roots (parentId "0") in
		// createDt order. The second pass attaches each function with a non-null, non-"0" parent
		// to that parent. For example, A(parent "0") and B(parent A) yield [A] with B as A's
		// child. A function whose parentId is null appears nowhere in the result.
		for (Function fun : list ) {
			map.put(fun.getId(), fun);
			if("0".equals(fun.getParentId()) ){
				result.add(fun);
			}
		}
		for (Function fun : list ) {
			if(!"0".equals(fun.getParentId()) && fun.getParentId()!=null ){
				Function parentFunction = map.get(fun.getParentId());
				// Also thrown when the parent exists but is not in the list, which can happen for
				// a user list that holds a child without its parent.
				if(parentFunction ==null)
				    throw  new NullPointerException("权限数据有问题，请检查");
				parentFunction.addChild(fun);
			}
		}
		return result;
	}
	
	public List<Function> getAllList(){
		StringBuffer hql = new StringBuffer();
		hql.append("from Function ");
		hql.append(" order by createDt asc ");
		return baseDao.findEntity(hql.toString(),Function.class);		
	}
	
	public List<Function> getUserList(String userId){
		StringBuffer hql = new StringBuffer();
		hql.append("from RoleF r,Function f,RoleC c where c.userId = ? and c.roleId = r.roleId and r.functionId = f.id ");		
		hql.append(" order by f.createDt asc ");
		// Each row is [RoleF, Function, RoleC] in from-clause order, so index 1 is the Function.
		List<Object[]> list =  baseDao.findEntity(hql.toString(),new Object[]{userId},Object[].class);
		List<Function> result = new ArrayList <Function>();
		for (Object[] objs:  list) {
			result.add((Function) objs[1]);
		}
		// A function reached through several roles appears once; the HashSet relies on Function's
		// equals/hashCode and keeps the first occurrence, so createDt order is preserved.
		Set set = new HashSet<Function>();
		List<Function> newList = new ArrayList<Function>();
		for (Iterator<Function> iter = result.iterator(); iter.hasNext();) {
			Function element = iter.next();
			if (set.add(element))
				newList.add(element);
		}
		return newList;	
	}
	
    
    public void save(Function role) {
    	baseDao.save(role);
    }

	public Function findById(String id)
	{
		return baseDao.get(Function.class, id);
	}

	public void update(Function form)
	{
		// Only the fields copied below change; the stored parentId and creation data stay as
		// loaded.
		Function function  = baseDao.get(Function.class, form.getId() );
		function.setLastUpd(form.getLastUpd());
		function.setLastUpdBy(form.getLastUpdBy());
		function.setFunctionCode(form.getFunctionCode());
		function.setFunctionName(form.getFunctionName());
		function.setFutureType(form.getFutureType());
		function.setFutureDescription(form.getFutureDescription());
		function.setFutureParameter(form.getFutureParameter());
		function.setFutureUrlInvoking(form.getFutureUrlInvoking());
		baseDao.update(function);
		
	}

	public void delete(String id)
	{
	     baseDao.deleteById(Function.class, id);
		
	}

	public boolean isDel(String id)
	{
		boolean isExist = false;
		// True when at least one function names this id as its parent.
		List<Object> list = baseDao.findEntity("from Function where parentId = ?", new Object[] {id});
		if (list.size() > 0)
		{
			isExist = true;
		}
		return isExist;
	}

	public String findCode(String functionCode)
	{
		// Returns the strings "true" when the code is unused and "false" when any function already
		// has it.
		List<Function>  list = baseDao.findEntity("from Function where functionCode = ?", new Object[] {functionCode}, Function.class);
		if (list.size() > 0) 
		{
			return "false";
		}
		return "true";
	}

	public List<Function> findChilds(String id,List<Function> functions)
	{
		// An empty list is first seeded with the node itself. Each child is then added and
		// recursed into before its next sibling. For example, R with children C1 (child G) and C2
		// yields [R, C1, G, C2].
		if (functions.size() == 0 )
		{
			functions.add(findById(id));
		}
		List<Function> childs = baseDao.findEntity("from Function where parentId = ?", new Object[] {id},Function.class);
		if (functions.size() > 0)
		{
			for (Function function:  childs)//构造频发调用
			{
				functions.add(function);
				findChilds(function.getId(), functions);
			}
			return functions;
		}
		return functions;
	}

	public void deleteAll(List<Function> ids)
	{
		  // Deletes the given entities themselves; callers pass Function objects, such as the list
		  // findChilds builds.
		  baseDao.deleteAll(ids);
	}

}
