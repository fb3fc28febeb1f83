/*
 * Serves the page shells for the order screens under /ordernew. Each GET handler maps one .do path
 * to a FreeMarker template name and returns that name for Spring's view resolver to render. The
 * handlers share no state and may be called in any order.
 */
package com.garlalin.crm.ordernew;

import com.garlalin.crm.order.base.BaseApplyController;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * The class-level mapping prefixes every handler path, so myscore below answers at
 * /ordernew/myscore.do.
 */
@Controller
@RequestMapping("/ordernew")
public class OrderController extends BaseApplyController {
	/**
	 * id is optional, so a request without it still reaches the handler with id bound to null
	 * rather than failing with a 400.
	 */
	@RequestMapping(value = "/myscore.do", method = RequestMethod.GET)
	public String myscore(
			@RequestParam(value = "id", required = false) String id, Model model) {
		// The returned view names include the ordernew/ folder and the .ftl suffix.
		return "ordernew/myscore.ftl";
	}

	@RequestMapping(value = "/view.do", method = RequestMethod.GET)
	public String view(@RequestParam(value = "id", required = false) String id,
			Model model) {
		return "ordernew/view.ftl";
	}

	@RequestMapping(value = "/applys.do", method = RequestMethod.GET)
	public String applys(@RequestParam(value = "id", required = false) String id,
			Model model) {
		return "ordernew/applys.ftl";
	}

	@RequestMapping(value = "/applyByScore.do", method = RequestMethod.GET)
	public String applyByScore(
			@RequestParam(value = "id", required = false) String id, Model model) {

		return "ordernew/applyByScore.ftl";
	}

	// 兑换礼品选择页面
	@RequestMapping(value = "/selectGifts.do", method = RequestMethod.GET)
	public String selectGifts(
			@RequestParam(value = "id", required = false) String id, Model model) {

		return "ordernew/selectGifts.ftl";
	}

	/**
	 * The three approves handlers differ only in path and template; for example, /approves2.do
	 * renders ordernew/approves2.ftl.
	 */
	@RequestMapping(value = "/approves.do", method = RequestMethod.GET)
	public String approves(@RequestParam(value = "id", required = false) String id,
			Model model) {

		return "ordernew/approves.ftl";
	}

	@RequestMapping(value = "/approves2.do", method = RequestMethod.GET)
	public String approves2(@RequestParam(value = "id", required = false) String id,
			Model model) {

		return "ordernew/approves2.ftl";
	}

	@RequestMapping(value = "/approves3.do", method = RequestMethod.GET)
	public String approves3(@RequestParam(value = "id", required = false) String id,
			Model model) {

		return "ordernew/approves3.ftl";
	}

	// 积分订单审核页面
	@RequestMapping(value = "/approveByScore.do", method = RequestMethod.GET)
	public String approveByScore(
			@RequestParam(value = "id", required = false) String id, Model model) {

		return "ordernew/approveByScore.ftl";
	}

	/**
	 * Only GET is mapped here, as for every handler in this controller, so a POST to
	 * /ordernew/protocol.do finds no match in this class.
	 */
	@RequestMapping(value = "/protocol.do", method = RequestMethod.GET)
	public String protocol(@RequestParam(value = "id", required = false) String id,
			Model model) {

		return "ordernew/protocol.ftl";
	}

}
