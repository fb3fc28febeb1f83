/*
 * Keeps the queue of failed synchronisation calls. saveDataSynchroError stores a failed request
 * with its parameters and error text. getPage lists records in state "0". saveSynchro and
 * saveBatchSynchro mark records "1" and pass their stored parameters back to
 * DataSynchroHandleService.handleThread for another try. delSynchro marks a record "2". A retry
 * that fails again goes through saveDataSynchroError, so it becomes a new record rather than
 * reopening the old one.
 */
package com.garlalin.crm.dataSynchro;

import com.garlalin.crm.entity.DataSynchroError;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.ClobUtil;
import com.garlalin.util.Constant;
import com.garlalin.util.Jsons;
import com.garlalin.util.StringUtils;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
  * Description:  失败记录操作
  */
@Service("dataSynchroErroeService")
@Transactional
public class DataSynchroErroeService {
	
	@Autowired BaseDao baseDao;
	/**
	 * DataSynchroHandleService also injects this service, so the two call each other: this one to
	 * resend, that one to record failures.
	 */
	@Autowired DataSynchroHandleService dataSynchroHandle;
	
	/** ----------------------------
	 *  内容： 数据保存
	 *  -----------------------------*/
	public void saveDataSynchroError(Map<String, Object> postParam,Employee me, String message, String type){
		DataSynchroError dataSynchroError = new DataSynchroError();
		dataSynchroError.fillInitData(me);
		dataSynchroError.setOrgId(StringUtils.getOrgId());
		// postParam must contain a "url" entry; a missing one throws a NullPointerException on
		// toString.
		dataSynchroError.setUrlParent(postParam.get("url").toString());// url地址
		dataSynchroError.setUrlType(type);// 类型：1,CSP接口/2,中间层接口
		dataSynchroError.setUrlError(ClobUtil.StringToClob(message));// 错误集合
		// The whole map is stored as JSON, url included, so a retry can rebuild the same request
		// from it.
		dataSynchroError.setUrlParam(ClobUtil.StringToClob(Jsons.toJson(postParam)));// 接口参数
		baseDao.save(dataSynchroError);
	}
	
	/**
	 * 功 能：待执行的同步错误分页列表
	 * @return Page
	 */
	public Page getPage(int pageno) {
		StringBuffer HQL = new StringBuffer();
		HQL.append(" from DataSynchroError d where d.state = ? order by d.createDt desc ");
		// Returns Constant.DEFAULT_ROWS records per page, newest first.
		return baseDao.search(HQL.toString(), new Object[] { "0" }, Constant.DEFAULT_ROWS, pageno);
	}
	
	/**
	 * 功 能：任务调度-任务调度
	 * 参 数: id，当前登录用户
	 */
	public void saveSynchro(String id,Employee me) {
		DataSynchroError dataSynchroError = baseDao.get(DataSynchroError.class, id);
		// The state is saved before the resend, so the record leaves the pending list whatever the
		// outcome.
		dataSynchroError.setState("1");//0/1/2-待执行/执行中/已删除
		baseDao.save(dataSynchroError);
		//urlType:1,CSP接口/2,中间层接口
		if("1".equals(dataSynchroError.getUrlType())){
			// Type "1" parameters go back in as the CSP map; type "2" go in as the Siebel map. Any
			// other type is marked but not resent.
			Map<String,Object> cspDataParam = Jsons.toBean(dataSynchroError.getParams(), Map.class);
			dataSynchroHandle.handleThread(cspDataParam, null, me);
		}
		
		if("2".equals(dataSynchroError.getUrlType())){
			Map<String,String> interfaceParam = Jsons.toBean(dataSynchroError.getParams(), Map.class);
			// The handler adds "url" only to record where a Siebel call went, so it is removed
			// here to keep it out of the resent parameters.
			interfaceParam.remove("url");
			dataSynchroHandle.handleThread(null, interfaceParam,me);
		}
	}
	
	/**
	 * 功 能：任务调度-批量调度
	 * 参 数: 当前登录用户
	 */
	public void saveBatchSynchro(Employee me) {
		StringBuffer CHQL = new StringBuffer();
		// Sorted oldest first, so retries run in the order the failures happened.
		CHQL.append(" from DataSynchroError d where d.state = ? order by d.createDt ");
		List<DataSynchroError> cList = baseDao.findEntity(CHQL.toString(), new Object[]{"0"}, DataSynchroError.class);
		for (DataSynchroError dataSynchroError : cList) {
			dataSynchroError.setState("1");//0/1/2-待执行/执行中/已删除
			if("1".equals(dataSynchroError.getUrlType())){
				Map<String,Object> cspDataParam = Jsons.toBean(dataSynchroError.getParams(), Map.class);
				dataSynchroHandle.handleThread(cspDataParam, null, me);
			}
			
			if("2".equals(dataSynchroError.getUrlType())){
				Map<String,String> interfaceParam = Jsons.toBean(dataSynchroError.getParams(), Map.class);
				interfaceParam.remove("url");
				dataSynchroHandle.handleThread(null, interfaceParam,me);
			}
		}
		// States are changed in memory inside the loop and written together here. Each resend
		// waits for the previous one to finish, because handleThread blocks.
		baseDao.save(cList);
	}
	
	/**
	 * 功 能： 任务调度-删除失败任务
	 * 参 数: id
	 */
	public void delSynchro(String id) {
		DataSynchroError dataSynchroError = baseDao.get(DataSynchroError.class, id);
		// Deletion is only a state change, so the row stays in the table but drops out of getPage,
		// which lists state "0" only.
		dataSynchroError.setState("2");//0/1/2-待执行/执行中/已删除
	}
	
}
