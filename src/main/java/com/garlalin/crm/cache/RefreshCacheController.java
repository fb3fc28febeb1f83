/*
 * Offers one GET page and two POST endpoints for reloading in-memory caches by hand. The full
 * refresh rebuilds the whole Cache through init. The dictionary refresh rebuilds only the
 * descriptions and then the activity cache. Both POST endpoints answer with an empty success
 * Result.
 */
package com.garlalin.crm.cache;

import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.util.esb.ActivityCache;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/refreshCache")
public class RefreshCacheController extends BaseController {

	@Autowired
	Cache cache;

	@RequestMapping(value = "/refresh.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	public String refresh_view(Model model) {
		return "cache/refresh.ftl";
	}

	@RequestMapping(value = "/refresh.do", method = RequestMethod.POST, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public Result refresh_do(Model model) {
		// The full reload runs before the reply, so the client gets success only after init
		// returns.
		cache.init();
		return getSuccessResult(null);
	}

	@RequestMapping(value = "/dicRefresh.do", method = RequestMethod.POST, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public Result dicRefresh_do(Model model) {
		// Only descriptions are rebuilt here, followed by the separate ActivityCache, in that
		// order.
		cache.initDescription();
		ActivityCache.refresh();
		return getSuccessResult(null);
	}
}
