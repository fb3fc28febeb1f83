/*
 * Spring MVC controller under /org that serves the organization tree and the lists and detail
 * pages reached from it, scoped to the current employee's current partner. The tree page renders
 * the whole tree, while the ajax endpoint writes one node's children straight into the response
 * body. The list page shows either shops or partner applications, depending on whether a level is
 * given. The view page renders a customer only after checking that the customer's supplier belongs
 * to the caller's organization.
 */
package com.garlalin.crm.org;

import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.client.ClientCondition;
import com.garlalin.crm.client.ClientService;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.shop.ShopCondition;
import com.garlalin.crm.shop.ShopService;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Partner;
import com.garlalin.framework.util.Page;

import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
@RequestMapping("/org")
public class OrgController extends BaseController {

	@Autowired
	OrgService orgService;

	@Autowired
	ShopService shopService;

	@Autowired
	ClientService clientService;

	@Autowired
	PersonnelService personnelservice;

	@RequestMapping("/ajaxGetChildNode.do")
	public void ajaxGetChildNode(String id, HttpServletResponse response) throws JSONException,
			UnsupportedEncodingException {
		Employee em = getCurrentEmployee();
		String result;
		try {
			// Builds the child subtree of node id, limited to the current partner. On any
			// exception the body stays empty and status 500 is set instead.
			result = orgService.getChildNodeTree(id, em.getCurrentPartner().getId());
			response.getWriter().write(result);
		} catch (Exception e) {
			e.printStackTrace();
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

	// 架构树
	@RequestMapping(value = "orgTree.do", method = { RequestMethod.GET })
	public String tree(Model model) throws Exception {
		Employee e = this.getCurrentEmployee();
		// Reloads the partner by id so the tree is built from the stored partner record.
		Partner pt = this.personnelservice.getById(e.getCurrentPartner().getId());
		String tree = orgService.getOrgTree(pt);
		String orgId = e.getCurrentPartner().getId();
		model.addAttribute("orgId", orgId);
		model.addAttribute("tree", tree);
		return "org/orgTree.ftl";
	}

	@RequestMapping("list.do")
	public String getList(String orgId, ClientCondition con, ShopCondition shopCon, String code, String name,
			@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
			@RequestParam(value = "level", required = false) String level, Model model) throws Exception {
		// Clears any partnerId bound from request parameters, so only a value set below is used.
		con.setPartnerId("");
		Employee e = this.getCurrentEmployee();
		// Without a level a shop page is listed, with orgId used as the shop type filter.
		if (level == null) {
			shopCon.setName(name);
			shopCon.setShopNumber(code);
			shopCon.setShopType(orgId);
			shopCon.setParentDealerId(e.getCurrentPartner().getId());
			Page shpPage = shopService.getShops(shopCon, pageno);
			model.addAttribute("shpPage", shpPage);
		} else {
			// A missing orgId, or the caller's own partner id, lists the caller's own
			// applications.
			if (orgId == null || orgId.equals(e.getCurrentPartner().getId())) {
				con.setPartnerId(e.getCurrentPartner().getId());
			} else {

				// Level 2 filters by big area code and level 3 by area id, both within the current
				// partner.
				if (level.equals("2")) {
					con.setBigAreaCode(orgId);
					con.setPartnerId(e.getCurrentPartner().getId());
				} else if (level.equals("3")) {
					con.setAreaId(orgId);
					con.setPartnerId(e.getCurrentPartner().getId());
				} else {
					// Any other level treats orgId as a partner id and raises SecurityException
					// under this combined condition.
					if (!orgService.belongsToOrg(orgId, e.getCurrentPartner().getId()) && personnelservice.getById(orgId) != null) {
						throw new SecurityException();
					}
					con.setPartnerId(orgId);
				}
			}
			con.setApplyerCode(code);
			con.setName(name);
			con.setArea(false);
			Page page = clientService.findPartnerApplys(con, pageno);
			model.addAttribute("page", page);
		}
		model.addAttribute("name", name);
		model.addAttribute("code", code);
		return "org/list.ftl";
	}

	@RequestMapping("view.do")
	public String getView(@RequestParam(value = "orgId", required = false) String orgId, String id, Model model) {
		Customer cm = clientService.getCustomer(id);
		// Rejects customers whose supplier is outside the current partner's organization.
		if (!orgService.belongsToOrg(cm.getSupplierId(), getCurrentEmployee().getCurrentPartner().getId())) {
			throw new SecurityException();
		}
		model.addAttribute("cm", cm);
		return "org/view.ftl";
	}
}
