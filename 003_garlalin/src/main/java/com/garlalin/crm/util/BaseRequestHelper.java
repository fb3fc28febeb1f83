/*
 * Shared client logic for services that take an access token: each send method posts form fields
 * plus the current token through Https, parses the JSON reply and reads its errorCode. When that
 * code is TOKEN_EXPIRE or TOKEN_EXPIRE2, setToken fetches a new token through the subclass's
 * initToken and the same call is made again; otherwise the reply's returnObject, or the raw body,
 * is returned. Subclasses set the token field, and all three send methods share it.
 */
package com.garlalin.crm.util;

import com.garlalin.util.Beans;
import com.garlalin.util.Https;
import com.garlalin.util.Jsons;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseRequestHelper {
	protected String token ;
	protected static final String SUCCESS = "00";
	protected static final String TOKEN_EXPIRE = "99";
	protected static final String TOKEN_EXPIRE2 = "98";


	public abstract String initToken();
	public void setToken() {
		this.token = initToken();
	}
	
	
	/**
	 * The param map is serialized to JSON and sent as the single jsonStr field. An empty reply
	 * yields null, and a reply without errorCode makes the toString call throw.
	 */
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
				setToken();
				return sendRequest(url,param);
			} else {
				return (T)result.get("returnObject");
			}
		}
		return null;
	}
	
	/**
	 * Unlike sendRequest, this writes access_token into the caller's own map and returns the whole
	 * reply body rather than returnObject. The retry reuses that map, so its token entry is
	 * overwritten with the new one.
	 */
	public String sendBody(String url,Map<String,String> map){
		map.put("access_token", token);
		String body = Https.getInstance().post(url, map);
		if(Beans.isNotEmpty(body)){
			Map<String,Object> result = (Map<String,Object>)Jsons.toBean(body, Map.class);
			String code = result.get("errorCode").toString();
			if(TOKEN_EXPIRE.equals(code) || TOKEN_EXPIRE2.equals(code)){
				setToken();
				return sendBody(url,map);
			} else {
				return body;
			}
		}
		return null;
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
				setToken();
				return sendFile(url,param,fileMap);
			} else {
				return (T)result.get("returnObject");
			}
		}
		return null;
	}
}
