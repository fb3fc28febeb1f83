/*
 * Holds a lazily created singleton that fetches an access token once, in its constructor, by
 * posting the configured appId and appSecret to token_url_post and reading
 * returnObject.access_token from the JSON reply. getToken returns that stored value without
 * refreshing it.
 */
package com.garlalin.crm.util;

import com.garlalin.common.config.ConfigFactory;
import com.garlalin.util.Beans;
import com.garlalin.util.Https;
import com.garlalin.util.Jsons;

import java.util.HashMap;
import java.util.Map;

public class RequestHelper extends BaseRequestHelper{

    public static final Integer GET = 1;
    public static final Integer POST = 2;
    private static RequestHelper helper;


    private RequestHelper(){
        this.token = initToken();
    }

    /**
     * The first call performs the network request, so a failed token fetch surfaces here as a
     * RuntimeException and no instance is kept.
     */
    public static RequestHelper getInstance(){
        if(helper == null){
            synchronized(RequestHelper.class){
                    helper = new RequestHelper();
               }
        }
        return helper;
    }

    public String getToken(){
        return token;
    }

    @Override
    public String initToken() {
         Map<String, String> param = new HashMap<String, String>();
        String url = ConfigFactory.get().get("token_url_post");
        String appId = ConfigFactory.get().get("appId");
        String appSecret = ConfigFactory.get().get("appSecret");
        param.put("appId",appId);
        param.put("appSecret",appSecret);
        String response = Https.getInstance().post(url,param);
        // An empty reply aborts construction; a reply without returnObject fails on the
        // access_token lookup below.
        if(Beans.isEmpty(response) ){
            throw new RuntimeException("get token error");
        }
        Map<String ,Object> result = Jsons.toBean(response, Map.class);
        Map<String,String> rtn = (Map<String,String>) result.get("returnObject");
        String token = rtn.get("access_token");
        return token;
    }

}
