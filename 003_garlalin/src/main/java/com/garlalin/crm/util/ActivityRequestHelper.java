/*
 * Lazily creates one activity-service request helper whose constructor fetches an access token
 * once. The inherited send methods from BaseRequestHelper attach that token to each post and call
 * initToken again when the server reports it expired.
 */
package com.garlalin.crm.util;

import com.garlalin.util.Beans;
import com.garlalin.util.Https;
import com.garlalin.util.Jsons;
import com.garlalin.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class ActivityRequestHelper extends BaseRequestHelper {
	private static ActivityRequestHelper helper;
	private ActivityRequestHelper() {
		this.token = initToken();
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
	 * Posts appId and appSecret read from configuration to act_token_url and returns
	 * returnObject.access_token from the JSON reply. An empty reply throws RuntimeException
	 * instead.
	 */
	@Override
	public String initToken() {
		String url = StringUtils.getConfigure("act_token_url");
		String appId = StringUtils.getConfigure("act_appId");
		String appSecret = StringUtils.getConfigure("act_appSecret");
		Map<String, String> param = new HashMap<String, String>();
		param.put("appId", appId);
		param.put("appSecret", appSecret);
		String response = Https.getInstance().post(url, param);
		if(Beans.isEmpty(response))
			throw new RuntimeException("get token error");
		Map<String,Object> result = (Map<String,Object>)Jsons.toBean(response, Map.class);
		Map<String,String> rtn = (Map<String,String>)result.get("returnObject");
		return rtn.get("access_token");
	}

}
