/*
 * Maintains configuration data of three kinds: Parameter headers with their ParameterItem child
 * rows, and ParamsOaCsp mapping rows stored in Cx_Oa_Csp_Params. Each query method appends clauses
 * to a buffer and adds the bound values to an argument list in the same order, so each "?" lines
 * up with its value before the DAO runs the paged search. Saves choose insert or update by whether
 * the id is empty. Mapping updates load the existing rows of a type through get, and call
 * updatePararmXml before overwriting old fields, because that update matches ParamsOaXml rows on
 * the old values.
 */
package com.garlalin.crm.parameter;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.common.NewBaseDao;
import com.garlalin.crm.entity.Parameter;
import com.garlalin.crm.entity.ParameterItem;
import com.garlalin.crm.entity.ParamsOaCsp;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("parameterService")
public class ParameterService {
	@Autowired
	BaseDao         baseDao;
	
	@Autowired
	NewBaseDao         newBaseDao;

	/**
	 * A type or comments filter matches substrings through surrounding "%" wildcards, a flag of
	 * "-1" means no flag filter, and the page size is always Constant.DEFAULT_ROWS. The page
	 * number is unboxed, so it must not be null.
	 */
	public Page getPage(ParameterCondition con) {
		List<Object> args = new ArrayList<Object>();
		StringBuffer hql = new StringBuffer();
		// The "1=1" lets every optional clause start with " and " whichever filters are present.
		hql.append(" from Parameter where 1=1 ");
		if (StringUtils.isNotEmpty(con.getType())) {
			hql.append(" and type like ? ");
			args.add(new StringBuilder("%").append(con.getType()).append("%").toString());
		}
		if (StringUtils.isNotEmpty(con.getFlag()) && !"-1".equals(con.getFlag())) {
			hql.append(" and flag=? ");
			args.add(con.getFlag());
		}
		if (StringUtils.isNotEmpty(con.getComments())) {
			hql.append(" and comments like ? ");
			args.add(new StringBuilder("%").append(con.getComments()).append("%").toString());
		}
		hql.append(" order by lastUpdateDt desc ");
		return baseDao.search(hql.toString(), args.toArray(), Constant.DEFAULT_ROWS, con.getPageno().intValue());
	}

	/**
	 * An existing parameter is reloaded, and only comments, flag and type are copied onto it, so
	 * any other field on the incoming object is ignored on update.
	 */
	public void saveParameter(Parameter parameter, Employee em) {
		if (Beans.isEmpty(parameter.getId())) {
			parameter.fillInitData(em);
			baseDao.save(parameter);
		} else {
			Parameter p = getParameter(parameter.getId());
			p.updateLastData(em);
			p.setComments(parameter.getComments());
			p.setFlag(parameter.getFlag());
			p.setType(parameter.getType());
			baseDao.update(p);
		}
	}

	/**
	 * 判断新建保存的参数类型是否已经存在
	 * 
	 * @param parameter
	 * @return
	 */
	public Parameter checkParameter(Parameter parameter) {
		// Excluding the parameter's own id stops an edited row from matching itself. If the type
		// is empty, no type clause is added, so any other parameter is returned as a conflict.
		List<Object> args = new ArrayList<Object>();
		StringBuffer hql = new StringBuffer();
		hql.append(" from Parameter where 1=1 ");
		if (StringUtils.isNotEmpty(parameter.getId())) {
			hql.append(" and id != ? ");
			args.add(parameter.getId());
		}
		if (StringUtils.isNotEmpty(parameter.getType())) {
			hql.append(" and type=? ");
			args.add(parameter.getType());
		}
		return baseDao.findFirstEntity(hql.toString(), args.toArray(), Parameter.class);
	}

	public Parameter getParameter(String id) {
		return baseDao.get(Parameter.class, id);
	}

	/**
	 * Child items are removed by parentId before the header, so no item is left pointing at a
	 * deleted parent.
	 */
	public void delete(String id) {
		baseDao.executeHQL("delete ParameterItem where parentId = ?", new Object[] { id });
		baseDao.deleteById(Parameter.class, id);
	}

	public Page getItemList(String orgid, int pageno, ParameterCondition condition) {
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		// The parent id is always bound, so the page lists only the children of condition.getId().
		hql.append(" from ParameterItem where parentId=? ");
		args.add(condition.getId());
		if (Beans.isNotEmpty(condition.getComments())) {
			hql.append(" and comments like ? ");
			args.add(new StringBuilder("%").append(condition.getComments()).append("%").toString());
		}
		if (Beans.isNotEmpty(condition.getDescription())) {
			hql.append(" and description like ? ");
			args.add(new StringBuilder("%").append(condition.getDescription()).append("%").toString());
		}
		if (Beans.isNotEmpty(condition.getVal())) {
			hql.append(" and val like ? ");
			args.add(new StringBuilder("%").append(condition.getVal()).append("%").toString());
		}
		if (Beans.isNotEmpty(condition.getFlag()) && !"-1".equals(condition.getFlag())) {
			hql.append(" and flag=? ");
			args.add(condition.getFlag());
		}
		hql.append(" order by lastUpdateDt desc ");
		// For example, a null row size gives 50 rows per page, and pageno is passed on unchanged.
		int rowsize = condition.getRowsize() == null ? 50 : condition.getRowsize();
		return baseDao.search(hql.toString(), args.toArray(), rowsize, pageno);
	}

	public void updateItem(List<ParameterItem> listParams, String delIds, Employee me) {
		// The expired-product parent id is taken from the first cached item. If the cache list is
		// empty, pid stays "", and the checks below apply only to items whose parentId is also "".
		List<ParameterItem> dispositionList = Cache.getParameterList("expiredProduct");
		String pid = "";
		if (dispositionList.size() > 0) {
			pid = dispositionList.get(0).getParentId();
		}
		List<ParameterItem> listParamsTest = new ArrayList<ParameterItem>();
		// delIds must not be null. Empty segments are skipped, so "a,,b" deletes only a and b, and
		// these deletes run before any item is validated.
		String[] ids = delIds.split(",");
		for (String id : ids) {
			if (!StringUtils.isEmpty(id)) {
				Object[] args = new Object[] { id };
				baseDao.executeHQL("delete ParameterItem where id= ?", args);
			}
		}
		List<ParameterItem> listParamsAdd = new ArrayList<ParameterItem>();
		List<ParameterItem> listParamsUpd = new ArrayList<ParameterItem>();

		for (ParameterItem param : listParams) {
			// items of the expired-product parameter need a numeric day count and a unique batch number
			if (pid.equals(param.getParentId())) {
				if (Beans.isEmpty(param.getVal())) {
					throw new AppException("0010", new StringBuilder("批次号(").append(param.getDescription()).append("),的天数配置不能为空").toString());
				} else {
					try {
						// The day count must parse as an int: "30" passes, while "3.5" or "30d"
						// raises the "配置有误" error.
						Integer.parseInt(param.getVal());
					} catch (Exception e) {
						throw new AppException("0010", new StringBuilder("批次号(").append(param.getDescription()).append("),的天数配置有误").toString());
					}
				}
				// Trimming before the case-insensitive comparison makes " B1" and "b1" count as
				// duplicates.
				param.setDescription(param.getDescription().trim());
				boolean tag = false;
				// Duplicates are looked for among all rows already checked, new or existing.
				for (ParameterItem p : listParamsTest) {
					if (param.getDescription().equalsIgnoreCase(p.getDescription())) {
						tag = true;
					}
				}
				if (tag) {
					throw new AppException("0010", new StringBuilder("批次号存在重复（").append(param.getDescription()).append("）").toString());
				}
			}
			// Items of every parent are added here, so an expired-product batch number is also
			// compared with descriptions of items from other parents that appear earlier in the
			// list.
			listParamsTest.add(param);
			// An empty id marks a new item that gets initial audit data and is inserted; otherwise
			// only the last-update data is refreshed.
			if (Beans.isEmpty(param.getId())) {
				param.fillInitData(me);
				listParamsAdd.add(param);
			} else {
				param.updateLastData(me);
				listParamsUpd.add(param);
			}
		}
		// Updates go before inserts, and an exception is printed and passed on to the caller.
		try {
			if (listParamsUpd.size() > 0) {
				baseDao.update(listParamsUpd);
			}
			if (listParamsAdd.size() > 0) {
				baseDao.save(listParamsAdd);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Native SQL whose quoted aliases name the result properties, and condition.getId() is bound
	 * as the type. flagName is '否' only for flag '0' and '是' otherwise, including a null flag;
	 * parentName is the parent row's comments, or its csp_params when those comments are null.
	 * Rows are ordered by create_dt ascending.
	 */
	public Page getList(String orgid, int pageno, ParamOaCspCondition condition) {
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		hql.append(" select distinct row_id \"id\",oa_params \"oaParams\",csp_params \"cspParams\",create_dt,");
		hql.append(" level_params \"levelParams\",comments \"comments\",type \"type\",parent_id \"parentId\",");
		hql.append(" (case when flag='0' then '否' else '是' end) \"flagName\",flag \"flag\",orderBy \"orderBy\",");
		hql.append(" (case when parent_id is not null then (select case when comments is null then csp_params else comments end from Cx_Oa_Csp_Params where c.parent_id=row_id) end) \"parentName\"");
		hql.append(" from Cx_Oa_Csp_Params c where type=?  ");
		
		args.add(condition.getId());
		if (Beans.isNotEmpty(condition.getComments())) {
			hql.append(" and comments like ? ");
			args.add(new StringBuilder("%").append(condition.getComments()).append("%").toString());
		}
		if (Beans.isNotEmpty(condition.getCspParams())) {
			hql.append(" and csp_params like ? ");
			args.add(new StringBuilder("%").append(condition.getCspParams()).append("%").toString());
		}
		if (Beans.isNotEmpty(condition.getOaParams())) {
			hql.append(" and oa_params like ? ");
			args.add(new StringBuilder("%").append(condition.getOaParams()).append("%").toString());
		}
		if (Beans.isNotEmpty(condition.getFlag()) && !"-1".equals(condition.getFlag())) {
			hql.append(" and flag=? ");
			args.add(condition.getFlag());
		}
		hql.append(" order by create_dt ");
		int rowsize = condition.getRowsize() == null ? 50 : condition.getRowsize();
		return newBaseDao.findPageBySql(hql.toString(), args, pageno, rowsize);
	}

	/**
	 * Only incoming rows whose id is found among the loaded rows of con.getId() are changed, so a
	 * row with a new or unknown id is skipped and nothing is inserted. Fields are set on the
	 * loaded entities, and no save call is made here.
	 */
	public void update(ParamOaCspCondition con,String delIds,Employee me) {
		List<ParamsOaCsp> listParams= con.getParams();
		// Any exception is printed and passed on to the caller.
		try{
		String[] ids = delIds.split(",");
		for (String id : ids) {
			if (!StringUtils.isEmpty(id)) {
				Object[] args = new Object[] { id };
				baseDao.executeHQL("delete ParamsOaCsp where id= ?", args);
			}
		}
		Map<String,ParamsOaCsp> mapOld = get(con.getId());
		for(ParamsOaCsp paramNew : listParams){
			ParamsOaCsp paramsOld = mapOld.get(paramNew.getId());
			if(Beans.isNotEmpty(paramsOld)){
				// Without a related parameter, a changed CSP value is pushed to the XML mappings.
				// For example, old "A" and new "B" turn matching oaToCsp "A" rows into "B". With a
				// related parameter, the related value is used instead whenever it changed.
				if((Beans.isEmpty(paramNew.getRelateParam())) && !paramNew.getCspParams().equals(paramsOld.getCspParams())){
					updatePararmXml(paramNew.getCspParams(),paramsOld);
				}
				if((Beans.isNotEmpty(paramNew.getRelateParam())) && !paramNew.getRelateParam().equals(paramsOld.getRelateParam())){
					updatePararmXml(paramNew.getRelateParam(),paramsOld);
				}
				// These setters must come after updatePararmXml, which reads paramsOld's type, CSP
				// value and parent id to find the rows to change.
				paramsOld.setCspParams(paramNew.getCspParams());
				paramsOld.setRelateParam(paramNew.getRelateParam());
				paramsOld.setComments(paramNew.getComments());
				paramsOld.setFlag(paramNew.getFlag());
				paramsOld.setOrderBy(paramNew.getOrderBy());
			}
		}
		}catch(Exception e){
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Builds an id-to-entity map for one type, and if an id appears twice the first entity is
	 * kept.
	 */
	public Map<String, ParamsOaCsp> get(String type) {
		Map<String,ParamsOaCsp> map = new HashMap<String,ParamsOaCsp>();
		List<ParamsOaCsp> listParams = baseDao.findEntity(" from ParamsOaCsp p where type=? ", new Object[] { type }, ParamsOaCsp.class);
		for(ParamsOaCsp paramsOaCsp : listParams){
			if(Beans.isEmpty(map.get(paramsOaCsp.getId()))){
				map.put(paramsOaCsp.getId(), paramsOaCsp);
			}
		}
		return map;
	}
	
	/**
	 * Rows are matched on the old template type, the old CSP value and the same parent. A null
	 * parent needs "is null" because in SQL "= ?" with a null never matches.
	 */
	public void updatePararmXml(String params, ParamsOaCsp paramsOld){
		StringBuffer hql = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		hql.append(" update ParamsOaXml set oaToCsp = ?  where oaTemplate = ? and oaToCsp = ? ");
		args.add(params);
		args.add(paramsOld.getType());
		args.add(paramsOld.getCspParams());
		if(Beans.isEmpty(paramsOld.getParentId())){
			hql.append(" and cspParentId is null ");
		}else{
			hql.append(" and cspParentId = ? ");
			args.add(paramsOld.getParentId());
		}
		baseDao.executeHQL(hql.toString(), args.toArray());
	}
}
