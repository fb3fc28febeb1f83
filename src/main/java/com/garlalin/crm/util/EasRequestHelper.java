/*
 * Client for calls that need an access token from the eas_* configured endpoint, kept in a static
 * field shared by every caller. getInstance creates the single helper on first use and fetches the
 * token again whenever it is empty, and the token-based send methods retry after refetching when
 * errorCode is TOKEN_EXPIRE or TOKEN_EXPIRE2. sendRequestData skips the token and sends account
 * credentials parsed from a JSON string instead. sendBodyToESB and sendBodyToESBResult add a
 * SUCCESS check on top of sendBody.
 */
package com.garlalin.crm.util;

import com.garlalin.crm.exception.AppException;
import com.garlalin.util.Beans;
import com.garlalin.util.Https;
import com.garlalin.util.Jsons;
import com.garlalin.util.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 调用EAS接口工具类
 */
public class EasRequestHelper {
	/**
	 * Static, so one token serves all callers; initToken replaces it while holding the class lock.
	 */
	private static String token;
	private static final String SUCCESS = "00";
	private static final String ESBSUCCESS = "0000";
	private static final String TOKEN_EXPIRE = "99";
	private static final String TOKEN_EXPIRE2 = "98";
	private static EasRequestHelper helper ;

	private EasRequestHelper() {
		initToken();
	}
	public void setToken() {
		initToken();
	}

	public static  EasRequestHelper getInstance() {
		if (helper == null) {
			synchronized (EasRequestHelper.class) {
				helper = new EasRequestHelper();
			}
		} 
		// Even when the instance already exists, an empty token triggers a new fetch before the
		// helper is handed out.
		if(Beans.isEmpty(token))
				initToken();
		return helper;
	}

	/**
	 * Posts eas_appId and eas_appSecret to eas_token_url_post and stores
	 * returnObject.access_token. An empty reply throws RuntimeException and leaves the previous
	 * token in place.
	 */
	private static synchronized void initToken() {
		String url = StringUtils.getConfigure("eas_token_url_post");

		String appId = StringUtils.getConfigure("eas_appId");
		String appSecret = StringUtils.getConfigure("eas_appSecret");
		Map<String, String> param = new HashMap<String, String>();
		param.put("appId", appId);
		param.put("appSecret", appSecret);
		String response = Https.getInstance().post(url, param);
		if(Beans.isEmpty(response))
			throw new RuntimeException("get token error");
		Map<String,Object> result = (Map<String,Object>)Jsons.toBean(response, Map.class);
		Map<String,String> rtn = (Map<String,String>)result.get("returnObject");
		token = rtn.get("access_token");
	}
	
	public String getToken() {
		return token;
	}

	public <T> T sendRequest(String url,Map<String,Object> param){
		// 获取token 获取信息
		String json = Jsons.toJson(param);
		Map<String,String> map = new HashMap<String,String>();
		map.put("jsonStr", json);
		map.put("access_token", token);
		
		String response = Https.getInstance().post(url, map);
		if(Beans.isNotEmpty(response)){
			Map<String,Object> result = (Map<String,Object>)Jsons.toBean(response, Map.class);
			String code = result.get("errorCode").toString();
			if(TOKEN_EXPIRE.equals(code) || TOKEN_EXPIRE2.equals(code)){
				initToken();
				return sendRequest(url,param);
			} else {
				return (T)result.get("returnObject");
			}
		}
		return null;
	}

	/**
	 * acctId is a JSON string whose acctID, username, password and lcid values become form fields
	 * next to data. No access token is sent and expiry is not retried. Any code other than
	 * ESBSUCCESS throws AppException 2022 with the server's errorMessage.
	 */
	public <T> T sendRequestData(String url,Map<String,Object> param,String acctId){
		String data = Jsons.toJson(param);
		Map<String,String> map = new HashMap<String,String>();
		map.put("data", data);
		Map<String,String> acctIdMap = (Map<String, String>) Jsons.toBean(acctId, Map.class);
		map.put("acctID", acctIdMap.get("acctID"));
		map.put("username", acctIdMap.get("username"));
		map.put("password", acctIdMap.get("password"));
		map.put("lcid", acctIdMap.get("lcid"));

		String response = Https.getInstance().post(url, map);
		if(Beans.isNotEmpty(response)){
			Map<String,Object> result = (Map<String,Object>)Jsons.toBean(response, Map.class);
			String code = result.get("errorCode").toString();
			if(!ESBSUCCESS.equals(code)){
				throw new AppException("2022",result.get("errorMessage").toString());
			} else {
				return (T)result.get("returnObject");
			}
		}
		return null;
	}
	
	
	/**
	 * Copies param so the caller's map is not modified, then adds the token. The retry passes the
	 * original param and builds a fresh copy.
	 */
	public <T> T sendNormalRequest(String url,Map<String,String> param){
		// 获取token 获取信息
		Map<String,String> map = new HashMap<String,String>();
		map.putAll(param);
		map.put("access_token", token);
		
		String response = Https.getInstance().post(url, map);
		if(Beans.isNotEmpty(response)){
			Map<String,Object> result = (Map<String,Object>)Jsons.toBean(response, Map.class);
			String code = result.get("errorCode").toString();
			if(TOKEN_EXPIRE.equals(code) || TOKEN_EXPIRE2.equals(code)){
				initToken();
				return sendNormalRequest(url,param);
			} else {
				return (T)result.get("returnObject");
			}
		}
		return null;
	}
	
	/**
	 * Wraps param as jsonStr and delegates to sendBody, which sets access_token again and returns
	 * the raw body.
	 */
	public String sendCspBody(String url,Map<String,Object> param){
		String json = Jsons.toJson(param);
		Map<String,String> map = new HashMap<String,String>();
		map.put("jsonStr", json);
		map.put("access_token", token);
		return sendBody(url,map);
	} 
	
	public String sendBody(String url,Map<String,String> map){
		map.put("access_token", token);
		String body = Https.getInstance().post(url, map);
		if(Beans.isNotEmpty(body)){
			Map<String,Object> result = (Map<String,Object>)Jsons.toBean(body, Map.class);
			String code = result.get("errorCode").toString();
			if(TOKEN_EXPIRE.equals(code) || TOKEN_EXPIRE2.equals(code)){
				initToken();
				return sendBody(url,map);
			} else {
				return body;
			}
		}
		return null;
	}

	/**
	 * sendBody may already have retried once the token expired. The AppException 2022 thrown below
	 * is caught by the same catch block, so every failure, including an empty body through the
	 * plain Exception, reaches callers as AppException 2021 with the cause only printed.
	 */
	public Map<String,Object> sendBodyToESB(String url,Map<String,String> map){
		HashMap<String,Object> result = new HashMap<>();
		try{
			String body = sendBody(url,map);
			if(Beans.isNotEmpty(body)){
				result = (HashMap<String,Object>)Jsons.toBean(body, Map.class);
				String code = result.get("errorCode").toString();
				if(!SUCCESS.equals(code)){
					throw new AppException("2022",result.get("errorMessage").toString());
				} else {
					return result;
				}
			}
			throw new Exception();
		}catch(Exception e){
			e.printStackTrace();
			throw new AppException("2021");
		}
	}

	/**
	 * Returns only the returnObject of a reply that sendBodyToESB has already checked; failures
	 * surface as its AppException.
	 */
	public <T> T sendBodyToESBResult(String url,Map<String,String> map){
		Map<String,Object> resultMap = this.sendBodyToESB(url,map);
		return (T) resultMap.get("returnObject");
	}


	public <T> T sendFile(String url, Map<String,Object> param, Map<String,List<File>> fileMap) {
		// 获取token 获取信息
		String json = Jsons.toJson(param);
		Map<String,String> map = new HashMap<String,String>();
		map.put("jsonStr", json);
		map.put("access_token", token);
		
		String response = Https.getInstance().postFile(url, map, fileMap);
		if(Beans.isNotEmpty(response)){
			Map<String,Object> result = (Map<String,Object>)Jsons.toBean(response, Map.class);
			String code = result.get("errorCode").toString();
			if(TOKEN_EXPIRE.equals(code) || TOKEN_EXPIRE2.equals(code)){
				// Unlike the other send methods, this refreshes through setToken, which calls the
				// same initToken.
				setToken();
				return sendFile(url,param,fileMap);
			} else {
				return (T)result.get("returnObject");
			}
		}
		return null;
	}
}
