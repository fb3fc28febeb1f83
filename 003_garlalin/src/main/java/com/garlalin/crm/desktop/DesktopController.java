/*
 * Builds the two desktop pages for the logged-in employee. index renders the desktop shell. work
 * gathers notice lists, uploaded documents, product, customer, partner and reply counts, and the
 * order list the user is allowed to see, then renders the work panel. Nearly every query is keyed
 * by the employee id and the employee's current partner. changePartner sets that current partner
 * on the employee returned by getCurrentEmployee, so it decides which partner's data work later
 * shows.
 */
package com.garlalin.crm.desktop;

import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.common.TCBJEnum;
import com.garlalin.crm.entity.DataUpload;
import com.garlalin.crm.entity.Notice;
import com.garlalin.crm.order.OrderApplyCondition;
import com.garlalin.crm.order.OrderApplyService;
import com.garlalin.crm.partner.PartnerService;
import com.garlalin.crm.product.HintNumber;
import com.garlalin.crm.product.ProductService;
import com.garlalin.crm.reply.ReplyService;
import com.garlalin.crm.right.RightService;
import com.garlalin.crm.shop.ShopService;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.EmployeePartner;
import com.garlalin.util.StringUtils;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping("/desktop")
public class DesktopController extends BaseController {

	@Autowired
	private DesktopService service;

	@Autowired
	private OrderApplyService orderService;
	
	@Autowired
	ProductService productService;

	@Autowired
	PartnerService partnerService;

    @Autowired
    private ShopService shopService;
    
    @Autowired
    private ReplyService replyService;
    
	@Autowired
	private RightService rightService;

	/**
	 * Adds only the current employee to the model; the desktop template gets no other data from
	 * this method.
	 */
	@RequestMapping(value = "/desktop.do", method = RequestMethod.GET)
	public String index(Model model) {
		Employee e = getCurrentEmployee();
		model.addAttribute("currentEmployee", e);
		return "desktop/desktop.ftl";
	}

	/**
	 * Expects the employee to have a current partner, because getCurrentPartner() is dereferenced
	 * with no null check before each query.
	 */
	@RequestMapping(value = "/work.do", method = RequestMethod.GET)
	public String work(Model model) {
		Employee me = getCurrentEmployee();
		// 生成订单统计图
		int[] stats = orderService.getOrderStats(me.getId(), me.getCurrentPartner().getId());
		model.addAttribute("stats", stats);
		 
		// 新闻 <新闻>
		List<Notice> newsNList = service.getNoticeByType(me, "NEWS", "2", null);

		// 公告
		List<Notice> sysNList = service.getNoticeByType(me, "NOTICE", "2", null);

		// 厂商信息
		List<Notice> proNList = service.getNoticeByType(me, "PRODUCT_INF", "2", null);

		// 产品更新
		List<Notice> proDataNList = service.getNoticeByType(me, "PRODUCT_DATA", "2", null);

		// 动态 PRODUCT_DYNAMIC
		List<Notice> dynList = service.getNoticeByType(me, "PRODUCT_DYNAMIC", "2", null);

		
		model.addAttribute("newsNList", newsNList);
		
		model.addAttribute("sysNList", sysNList);
		model.addAttribute("proNList", proNList);
		model.addAttribute("proDataNList", proDataNList);
		model.addAttribute("dynList", dynList);

		// 公有资料
		List<DataUpload> licenseList = service.getDataUploadByType(me, "license");
		// 企业资质
		List<DataUpload> criterionList = service.getDataUploadByType(me, "criterion");
		model.addAttribute("licenseList", licenseList);
		model.addAttribute("criterionList", criterionList);

		// 有效产品
		HintNumber hit = productService.getStatProduct(me.getCurrentPartner().getId());
		model.addAttribute("hit", hit);
		
		// 客户草稿数
		Long draftCount = shopService.getDraftShopList(me);
		model.addAttribute("drafCount", draftCount);
		
		// 客户待审核数
		Long auditCount = shopService.getAuditShopCount(me);
		model.addAttribute("auditCount", auditCount);
		
		// 伙伴草稿数
		int[] counts = partnerService.getSketchCount(me.getId(), me.getCurrentPartner().getId());
		model.addAttribute("counts", counts);
		
        // 未进行回复数
        Long[] replayCount = replyService.replayCount(me.getCurrentPartner().getId());
        model.addAttribute("replayCount", replayCount);
        
		// Organisation partners get the approved orders they supply, under approveOrders. Other
		// partners get their own applications, under applyOrders. Either list is added only when
		// the user has the right to the matching page, so the template can find neither attribute
		// present.
		if (me.getCurrentPartner().isOrg()) {
			if (rightService.hasRightByUser(me.getId(), "/orderapply/approves.do")) {
				OrderApplyCondition con = new OrderApplyCondition();
				con.setSupplierId(me.getCurrentPartner().getId());
				// Adds the approve state to the condition's state list, which limits the results
				// to orders in that state.
				con.getOrderStates().add(TCBJEnum.AuditState.approve.getValue());
				con.setEmployeeId(me.getId());
				con.setRegionFilter(true);
				con.setCurrentPartnerId(me.getCurrentPartner().getId());
				// The sort clause is passed as raw text, so each branch uses its own table alias
				// (T1 here, o below).
				List orderApplys = orderService.findOrderApplys(con, "order by T1.create_Dt desc").getList();
				model.addAttribute("approveOrders", orderApplys);
			}
		} else {
			if (rightService.hasRightByUser(me.getId(), "/orderapply/applys.do")) {
				OrderApplyCondition con = new OrderApplyCondition();
				con.setApplyerId(me.getCurrentPartner().getId());
				con.setEmployeeId(me.getId());
				List orderApplys = orderService.findOrderApplys(con, "order by o.createDt desc").getList();
				model.addAttribute("applyOrders", orderApplys);
			}
		}
		
		model.addAttribute("bottom", StringUtils.getBottom());
		model.addAttribute("phone", StringUtils.getPhone());
		
		return "desktop/work.ftl";
	}

	/**
	 * Any partner whose id equals the request id becomes current; if several match, the last one
	 * wins. With no match, or a null id, the current partner stays unchanged.
	 */
	@RequestMapping(value = "/changePartner.do", method = RequestMethod.GET)
	public String change(String id, Model model) {
		Employee me = getCurrentEmployee();
		for (EmployeePartner p : me.getPartners()) {
			if (p.getId().equals(id)) {
				me.setCurrentPartner(p);
			}
		}
		// Calls index directly rather than redirecting, so this request renders desktop.ftl with
		// the employee's new current partner.
		return index(model);
	}

}
