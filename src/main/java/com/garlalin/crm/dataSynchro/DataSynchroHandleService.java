/*
 * Sends data changes to a CSP endpoint and a Siebel endpoint, and records failures for later
 * retry. saveThread and sendThread each build the parameter map for their interface, and both end
 * in handleThread. When the dataSynchro setting is "1", handleThread runs a Task on a new thread
 * pool and blocks until it finishes. The Task calls interfaceName for the Siebel map and dataUpdat
 * for the CSP map. An error in the response, or a thrown exception, goes to saveDataSynchroError
 * with type "2" or "1"; DataSynchroErroeService later reads these records back to resend them.
 */
package com.garlalin.crm.dataSynchro;

import com.garlalin.crm.util.EasRequestHelper;
import com.garlalin.crm.util.esb.EsbAnalyUtil;
import com.garlalin.crm.view.Employee;
import com.garlalin.util.Beans;
import com.garlalin.util.Jsons;
import com.garlalin.util.StringUtils;
import com.garlalin.util.ThreadPools;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
  * Description:  同步数据操作
  */
@Service("dataSynchroHandle")
public class DataSynchroHandleService {
	@Autowired DataSynchroErroeService dataSynchroErroeService;
	
	//地市标识
	private String orgId = StringUtils.getPrefix();
	
	/**
	 * 组装CSP接口参数并执行同步
	 */
	public void saveThread(Object dataParam,String cspDataSynchro,Employee me){
		//1,CSP配置接口
		Map<String,Object> cspDataParam = new HashMap<>();
		// The caller's path is appended to the configured parent_url. dataUpdat posts this whole
		// map to the csp_data_synchro setting, so this url travels as data inside the body.
		cspDataParam.put("url", StringUtils.getConfigure("parent_url")+cspDataSynchro);
		cspDataParam.put("postParam", dataParam);
		Map<String, String> baseInfo = new HashMap<>();
		baseInfo.put("orgId", orgId);
		// The me argument and its current partner must be non-null here.
		baseInfo.put("currentPartner", me.getCurrentPartner().getId());
		baseInfo.put("userId", me.getId());
		cspDataParam.put("baseInfo", baseInfo);
		handleThread(cspDataParam, null, me);
	}
	
	/**
	 * 组装siebel接口参数并执行同步
	 */
	public void sendThread(String siebelId, String siebelDataSynchro, Employee me){
		//2,siebel接口
		Map<String,String> interfaceParam = new HashMap<>();
		interfaceParam.put("orgID", orgId);
		interfaceParam.put("identityType", "ROWID");
		interfaceParam.put("interfaceName",siebelDataSynchro);
		// The Siebel record is identified by the row id passed in, together with the identityType
		// "ROWID" set above; jsonStr is sent empty.
		interfaceParam.put("identityId",siebelId);
		interfaceParam.put("jsonStr","");
		handleThread(null, interfaceParam,me);
	}
	
	/**
	 * 开启同步时，在线程池中执行同步任务并等待其结束
	 */
	public void handleThread(Map<String, Object> cspDataParam,Map<String, String> interfaceParam,Employee me){
		String dataSynchro = StringUtils.getConfigure("dataSynchro");
		// For any other value, including a missing setting, nothing is sent and no error is
		// recorded.
		if("1".equals(dataSynchro)){
			// A new pool is built for each call and shut down right after its single task is
			// queued. shutdown still lets that task finish, and the loop polls every 2000 ms, so
			// the caller blocks until the task ends.
			ExecutorService executor = ThreadPools.newExecutorService(20, 30, 20, 10, "tg_cspDataBase");
			try {
				Task task = new Task(me,cspDataParam,interfaceParam);
				executor.execute(task);
				executor.shutdown();
				while (!executor.isTerminated()) {
					ThreadPools.sleep(2000L);
				}
			} finally {
				// This covers an exception thrown before shutdown, for example on execute, so the
				// pool is not left running.
				if (!executor.isShutdown())
					executor.shutdownNow();
			}
		}
	}
			
	class Task implements Runnable {
		private Employee me;
		private Map<String, Object> cspDataParam;
		private Map<String, String> interfaceParam;

		public Task(Employee me,Map<String, Object> cspDataParam,Map<String, String> interfaceParam) {
			this.me = me;
			this.cspDataParam = cspDataParam;
			this.interfaceParam = interfaceParam;
		}

		public void run() {
			// Either map may be null; each present one is sent independently, and exceptions are
			// printed and recorded as errors, so nothing reaches the caller.
			if(Beans.isNotEmpty(interfaceParam)){
				try {
					interfaceName(interfaceParam,me);
				} catch (Exception e) {
					e.printStackTrace();
					// The endpoint is added so the error record shows where the call went;
					// DataSynchroErroeService strips it again before resending.
					interfaceParam.put("url", StringUtils.getConfigure("siebel_data_synchro"));
					dataSynchroErroeService.saveDataSynchroError(new HashMap<>(interfaceParam), me, e.toString(), "2");
				}
			}
			
			if(Beans.isNotEmpty(cspDataParam)){
				try {
					dataUpdat(cspDataParam,me);
				} catch (Exception e) {
					e.printStackTrace();
					dataSynchroErroeService.saveDataSynchroError(cspDataParam, me, e.toString(), "1");
				} 
			}
		}
	}
	
	/** ----------------------------
	 *  内容： csp数据变更，失败时记录错误
	 *  -----------------------------*/
	private void dataUpdat(Map<String, Object> postParam,Employee me){
		String body = EasRequestHelper.getInstance().sendCspBody(StringUtils.getConfigure("csp_data_synchro"), postParam);
		Map<String, Object> result =EsbAnalyUtil.returnErrorCode(body, "returnObject");
		// The parsed result is read at its "success" and "error" keys.
		Object returnObject = result.get("success");
		Object error = result.get("error");
		if(Beans.isNotEmpty(returnObject)){
			Map<String,String> rMap = Jsons.toBean(returnObject.toString(), Map.class);
			// A success reply whose status is not "200" becomes an error that carries the reply's
			// data field, so it is recorded like any other failure. The status entry must be
			// present.
			if(!"200".equals(rMap.get("status").toString())){
				error = "接口中转请求异常："+rMap.get("data");
			}
		}
		if(Beans.isNotEmpty(error)){
			// A failure reported in the response is recorded here without throwing, so Task.run
			// only records exceptions, and each failure yields one record.
			dataSynchroErroeService.saveDataSynchroError(postParam, me, error.toString(), "1");
		}
	}
	
	/** ----------------------------
	 *  内容： siebel接口数据同步，失败时记录错误
	 *  -----------------------------*/
	private void interfaceName(Map<String, String> interfaceParam,Employee me){
		String url = StringUtils.getConfigure("siebel_data_synchro");
		String body = EasRequestHelper.getInstance().sendBody(url, interfaceParam);
		Map<String, Object> result =EsbAnalyUtil.returnErrorCode(body, "returnObject");
		Object error = result.get("error");
		// Only the "error" entry decides failure here; unlike dataUpdat, the success reply's
		// status is not checked.
		if(Beans.isNotEmpty(error)){
			interfaceParam.put("url", url);
			dataSynchroErroeService.saveDataSynchroError(new HashMap<>(interfaceParam), me, error.toString(), "2");
		}
	}
}
