/*
 * Holds one access token in a static field shared by every caller, and uses it to post requests to
 * a remote service. The token is fetched by posting app credentials to the URL in the property
 * eas_token_url_post and reading returnObject.access_token from the JSON reply. getInstance builds
 * the single helper and fetches again whenever the token is empty. sendRequest and sendBody attach
 * the token, and when a reply's errorCode is "99" they fetch a new token and repeat the same call.
 */
package com.garlalin.crm.util;

import com.garlalin.util.Beans;
import com.garlalin.util.Https;
import com.garlalin.util.Jsons;

import java.util.HashMap;
import java.util.Map;

public class EasRequestHelper {
	 /**
	  * Written only by initToken; the send methods read it on each call, so a refresh takes effect
	  * for every later request.
	  */
	 private static String token;
	 private static final String SUCCESS = "00";
	 private static final String TOKEN_EXPIRE = "99";
	 private static EasRequestHelper helper ;
	 private EasRequestHelper(){
		 initToken();
	 }
	 /**
	  * The first call builds the helper, whose constructor fetches a token; any call that finds
	  * the token empty fetches it again.
	  */
	 public static EasRequestHelper getInstance(){
		 if(helper == null){
			 synchronized(EasRequestHelper.class){
				 helper = new EasRequestHelper();
			 }
		 }
		 if(Beans.isEmpty(token)){
			 initToken();
		 }
		 return helper;		 
	 }
	 
	 
	 /**
	  * Static and synchronized, so concurrent refreshes run one at a time; an empty reply throws
	  * RuntimeException rather than leaving a null token unnoticed.
	  */
	 private synchronized static void initToken(){
		 String url =  PropertyManager.getProperty("eas_token_url_post");
		 Map<String,String> param = new HashMap<String,String>();
		 param.put("appId", "YOUR_APP_ID");
		 param.put("appSecret", "YOUR_APP_SECRET");
		 String response  = Https.getInstance().post(url, param);
		 if(Beans.isEmpty(response)){
			throw new RuntimeException("get token error");
		 }
		 Map<String,Object> result  = Jsons.toBean(response, Map.class);
		 @SuppressWarnings("unchecked")
		Map<String,String> rtn = (Map<String,String>)result.get("returnObject");
		 
		 token = rtn.get("access_token");		 
	 }
	 
	 public String getToken(){
		 return token;
	 }
	 /**
	  * The param map is sent as JSON in the jsonStr field beside the token; the result is the
	  * reply's returnObject cast to the caller's type, or null when the reply is empty.
	  */
	 public <T> T sendRequest(String url,Map<String,Object> param){
		 String json = Jsons.toJson(param);
		 Map<String,String> map = new HashMap<String,String>();
		 map.put("jsonStr",json);
		 map.put("access_token", token);
		 String response  = Https.getInstance().post(url, map);
		 if(Beans.isNotEmpty(response)){
			 Map<String,Object> result  = Jsons.toBean(response, Map.class);
			 String code =  result.get("errorCode").toString();
			 if(TOKEN_EXPIRE.equals(code)){
				 initToken();
				 return sendRequest(url,param);
			 }
			 return (T)result.get("returnObject");
		 }
		 return null;
	 }
	 
	 /**
	  * Puts the token into the caller's own map, so that map is changed, and returns the whole
	  * reply body rather than returnObject.
	  */
	 public String sendBody(String url,Map<String,String> map){
		 map.put("access_token", token);
		 String body  = Https.getInstance().post(url, map);
		 if(Beans.isNotEmpty(body)){
			 Map<String,Object> result  = Jsons.toBean(body, Map.class);
			 String code =  result.get("errorCode").toString();
			 if(TOKEN_EXPIRE.equals(code)){
				 initToken();
				 return sendBody(url,map);
			 }
			 return body;
		 }
		 return null;
	 }
}
