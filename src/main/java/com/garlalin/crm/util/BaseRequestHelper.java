/*
 * Holds one token per instance and sends requests that carry it. Subclasses supply initToken,
 * which their constructor or setToken calls. sendRequest, sendBody and sendFile each refresh
 * through setToken and resend when errorCode is "99" or "98". sendMap instead goes through
 * RequestHelper.getInstance().sendBody and turns any reply whose errorCode is not "00" into an
 * exception.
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
	
	protected String token;

	public abstract String initToken();
	
	/**
	 * If initToken throws, token keeps its old value.
	 */
	public void setToken(){
		token = initToken();
	}
	
	protected static final String SUCCESS = "00";
	protected static final String TOKEN_EXPIRE = "99";
	protected static final String TOKEN_EXPIRE2 = "98";

    /**
     * 接口参数放入map， 转换json字符串， 放入key为jsonStr的map
     * @param url
     * @param param 接口参数
     * @return returnObject的字符串
     */
	@SuppressWarnings("unchecked")
    public <T> T sendRequest(String url, Map<String, Object> param){
        // For example, param {"id": 1} is sent as form field jsonStr carrying that JSON text, plus
        // access_token.
        String json = Jsons.toJson(param);
        Map<String,String> map = new HashMap<>();
        map.put("jsonStr",json);
        map.put("access_token",token);
        String response = Https.getInstance().post(url,map);
        if(Beans.isNotEmpty(response)){
            Map<String,Object> result = Jsons.toBean(response,Map.class);
            String code = result.get("errorCode").toString();
            if(TOKEN_EXPIRE.equals(code)||TOKEN_EXPIRE2.equals(code)){
                setToken();
                return sendRequest(url, param);
            }
            // No check against SUCCESS: any code outside the expiry pair still returns
            // returnObject.
            return (T)result.get("returnObject");
        }
        return null;
    }
	
	/**
	 * @param url
	 * @param map 将map中的数据放入body中
	 * @return 原来的json字符串
	 */
	public String sendBody(String url, Map<String,String> map){
		// Mutates the caller's map; on retry the same map comes back and the fresh token
		// overwrites the old one.
		map.put("access_token",token);
	    String body = Https.getInstance().post(url, map);
        if(Beans.isNotEmpty(body)){
            Map<String,Object> result = Jsons.toBean(body,Map.class);
            String code = result.get("errorCode").toString();
            if(TOKEN_EXPIRE.equals(code)||TOKEN_EXPIRE2.equals(code)){
                setToken();
                return sendBody(url, map);
            }
            return body;
        }
		return null;
	}
	
	
	/**
	 * Throws when the body is empty and puts url and map in the message. A reply
	 * {"errorCode":"00",...} returns the parsed map, and any other code throws with its
	 * errorMessage.
	 */
	public Map<String,Object> sendMap(String url, Map<String,String> map) throws  RuntimeException{
		String body = RequestHelper.getInstance().sendBody(url, map);
		if(Beans.isEmpty(body)){
			throw new RuntimeException("oa接口url="+url+",参数map="+map+"请求失败");
		}
		Map<String,Object> result = Jsons.toBean(body,Map.class);
		if(SUCCESS.equals(result.get("errorCode"))){
			return result;
		}else{
			throw new RuntimeException(result.get("errorMessage").toString());
		}
	}
	
    /**
     * 接口参数放入map， 转换json字符串， 放入key为jsonStr的map
     * @param url
     * @param param 接口参数
     * @return returnObject的字符串
     */
    @SuppressWarnings("unchecked")
    public <T> T sendFile(String url, Map<String, Object> param, Map<String, List<File>> fileMap){
        // Same jsonStr plus access_token form as sendRequest, sent together with the files through
        // Https.postFile.
        String json = Jsons.toJson(param);
        Map<String,String> map = new HashMap<>();
        map.put("jsonStr",json);
        map.put("access_token",token);
        String response = Https.getInstance().postFile(url,map, fileMap);
        if(Beans.isNotEmpty(response)){
            Map<String,Object> result = Jsons.toBean(response,Map.class);
            String code = result.get("errorCode").toString();
            if(TOKEN_EXPIRE.equals(code)||TOKEN_EXPIRE2.equals(code)){
                setToken();
                return sendFile(url, param, fileMap);
            }else if(!SUCCESS.equals(code)){
                return null;
            }
            return (T)result.get("returnObject");
        }
        return null;
    }
    
    
}
