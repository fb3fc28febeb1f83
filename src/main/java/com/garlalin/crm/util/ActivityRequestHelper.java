/*
 * Supplies the token for the activity API: initToken posts the act_ config keys and returns
 * returnObject.access_token. BaseRequestHelper adds that token to requests and, when a reply says
 * it expired, calls setToken, which calls this initToken.
 */
package com.garlalin.crm.util;

import com.garlalin.common.config.ConfigFactory;
import com.garlalin.util.Beans;
import com.garlalin.util.Https;
import com.garlalin.util.Jsons;

import java.util.HashMap;
import java.util.Map;

public class ActivityRequestHelper extends BaseRequestHelper {
	
    private static ActivityRequestHelper helper;
	
	/**
	 * The single instance fetches its token once here; later refreshes come only through setToken.
	 */
	private ActivityRequestHelper(){
		token = initToken();
	}
	
    public static ActivityRequestHelper getInstance() {
        if (helper == null) {
            synchronized (ActivityRequestHelper.class) {
                helper = new ActivityRequestHelper();
            }
        }
        return helper;
	}

	/**
	 * Returns the token instead of storing it; an empty reply throws RuntimeException.
	 */
	@Override
	public String initToken() {
		String url = ConfigFactory.get().get("act_token_url");
		String appId = ConfigFactory.get().get("act_appId");
		String appSecret = ConfigFactory.get().get("act_appSecret");
		Map<String, String> param = new HashMap<>();
        param.put("appId",appId);
        param.put("appSecret",appSecret);

        String response = Https.getInstance().post(url, param);
		if (Beans.isEmpty(response)) {
            throw new RuntimeException("get token error");
        }
		Map<String,Object> result = Jsons.toBean(response,Map.class);
		Map<String, String> rtn = (Map)result.get("returnObject");
		return rtn.get("access_token");
	}
}
