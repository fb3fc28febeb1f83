/*
 * Gets an access token for a remote API and adds it to outgoing POST requests. The token lives in
 * one static field that initToken writes, getInstance refetches when it is empty, and each request
 * method reads. sendRequest, sendBody and postJson each post, read the reply's errorCode, and on
 * "99" or "98" call initToken and repeat the same call. Otherwise sendRequest yields returnObject
 * and the other two yield the raw reply text.
 */
package com.garlalin.crm.util;

import com.garlalin.common.config.ConfigFactory;
import com.garlalin.util.Beans;
import com.garlalin.util.Https;
import com.garlalin.util.Jsons;

import java.util.HashMap;
import java.util.Map;

public class EasRequestHelper {
    private static String token;
    private static final String SUCCESS = "00";
    /**
     * Either of these two codes makes a request method fetch a new token and resend.
     */
    private static final String TOKEN_EXPIRE = "99";
    private static final String TOKEN_EXPIRE2 = "98";
    private static EasRequestHelper helper;

    private EasRequestHelper() {
        initToken();
    }

    public static EasRequestHelper getInstance() {
        if (helper == null) {
            synchronized (EasRequestHelper.class) {
                helper = new EasRequestHelper();
            }
        }
        // A reply without access_token leaves the token null, so each getInstance call tries the
        // fetch again while it stays empty.
        if (Beans.isEmpty(token)){
            initToken();
        }
        return helper;
    }

    /**
     * Posts the configured appId and appSecret and stores returnObject.access_token from the JSON
     * reply. An empty reply throws RuntimeException, and a reply without returnObject fails with
     * NullPointerException.
     */
    private static synchronized void initToken() {
        String url = ConfigFactory.get().get("eas_token_url_post");
        String appId = ConfigFactory.get().get("eas_appId");
        String appSecret = ConfigFactory.get().get("eas_appSecret");
        Map<String, String> param = new HashMap<>();
        param.put("appId",appId);
        param.put("appSecret",appSecret);

        String response = Https.getInstance().post(url, param);
        if (Beans.isEmpty(response)) {
            throw new RuntimeException("get token error");
        }

        Map<String,Object> result = (Map)Jsons.toBean(response,Map.class);
        Map<String, String> rtn = (Map)result.get("returnObject");
        token = rtn.get("access_token");
    }

    public String getToken(){
        return token;
    }

    /**
     * 接口参数放入map， 转换json字符串， 放入key为jsonStr的map
     * @param url
     * @param param 接口参数
     * @return returnObject的字符串
     */
    @SuppressWarnings("unchecked")
    public <T> T sendRequest(String url, Map<String, Object> param){
        // param becomes a single form field: for example {"id": 1} is sent as jsonStr holding that
        // JSON text, next to access_token.
        String json = Jsons.toJson(param);
        Map<String,String> map = new HashMap<>();
        map.put("jsonStr",json);
        map.put("access_token",token);
        String response = Https.getInstance().post(url,map);
        if(Beans.isNotEmpty(response)){
            Map<String,Object> result = (Map)Jsons.toBean(response,Map.class);
            String code = result.get("errorCode").toString();
            if(TOKEN_EXPIRE.equals(code)||TOKEN_EXPIRE2.equals(code)){
                initToken();
                // The resend builds the form again, so it carries the token just fetched.
                return sendRequest(url, param);
            }
            // Codes other than the expiry pair, failures included, still return returnObject, cast
            // unchecked to the caller's T.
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
        // Writes the token into the caller's map; the retry passes the same map, and this line
        // overwrites the stale token.
        map.put("access_token",token);
        String body = Https.getInstance().post(url, map);
        if(Beans.isNotEmpty(body)){
            Map<String,Object> result = (Map)Jsons.toBean(body,Map.class);
            String code = result.get("errorCode").toString();
            if(TOKEN_EXPIRE.equals(code)||TOKEN_EXPIRE2.equals(code)){
                initToken();//token过期重试
                return sendBody(url, map);
            }
            return body;
        }
        return null;
    }
    
    public String postJson(String url, Map<String,Object> map){
    	map.put("access_token",token);
	    // Unlike sendBody, the whole map, token included, goes out as one JSON body.
	    String body = Https.getInstance().postJson(url, Jsons.toJson(map));
	    if(Beans.isNotEmpty(body)){
	        Map<String,Object> result = (Map)Jsons.toBean(body,Map.class);
	        String code = result.get("errorCode").toString();
	        if(TOKEN_EXPIRE.equals(code)||TOKEN_EXPIRE2.equals(code)){
	            initToken();//token过期重试
	            return postJson(url, map);
	        }
	        return body;
	    }
	    return null;
    }


}
