/*
 * Serves the desktop pages for the logged-in employee: index renders the desktop shell, work
 * gathers dashboard figures from the injected services into the model for the work page, and
 * change picks a new current partner before rendering the shell again. Almost every work-page
 * query is scoped by the employee id and the current partner's id, so the employee must have a
 * current partner before work runs. change sets that partner on the Employee object returned by
 * getCurrentEmployee.
 */
package com.garlalin.crm.desktop;

import com.garlalin.common.config.ConfigFactory;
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

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping(value = "/desktop")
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
	
	@RequestMapping(value = "/desktop.do", method = RequestMethod.GET)
	public String index(Model model) {
		// The shell template only needs the employee; the dashboard data is loaded separately by
		// work.
		Employee e = this.getCurrentEmployee();
		model.addAttribute("currentEmployee", e);
		return "desktop/desktop.ftl";
	}
	@RequestMapping(value = "/work.do", method = RequestMethod.GET)
	public String work(Model model) {
		Employee me = this.getCurrentEmployee();
		// 1.订货申请的统计
		int[] stats = orderService.getOrderStats(me.getId(),
				me.getCurrentPartner().getId());
		// The stats array comes from the order service, keyed by employee id and current partner
		// id, and is passed to the view unchanged.
		model.addAttribute("stats", stats);
		// 2.取CX_AWK_NOTICE的最新消息(按ORDER_ID、publish_date排序)
		List<Notice> newsNList = service.getNoticeByType(me, "NEWS", "2", null);
		List<Notice> sysNList = service.getNoticeByType(me, "NOTICE", "2", null);
		List<Notice> proNList = service.getNoticeByType(me, "PRODUCT_INF", "2",null);
		List<Notice> proDataNList = service.getNoticeByType(me, "PRODUCT_DATA","2", null);
		List<Notice> dynList = service.getNoticeByType(me,"PRODUCT_DYNAMIC", "2", null);
		model.addAttribute("newsNList", newsNList);
		model.addAttribute("sysNList", sysNList);
		model.addAttribute("proNList", proNList);
		model.addAttribute("proDataNList", proDataNList);
		model.addAttribute("dynList", dynList);
		// 3.取DataUpload的最新记录(按createDt、lastUpdateDt排序)
		List<DataUpload> licenseList = service.getDataUploadByType(me, "license");
		List<DataUpload> criterionList = service.getDataUploadByType(me,"criterion");
		model.addAttribute("licenseList", licenseList);
		model.addAttribute("criterionList", criterionList);
		// 4.查询产品更新汇总
		HintNumber hit = productService.getStatProduct(me.getCurrentPartner().getId());
		model.addAttribute("hit", hit);
		// 5.查询门店草稿和待审核数量
		Long draftCount = shopService.getDraftShopList(me);
		// The count is stored under the key drafCount, so the view must read that exact key.
		model.addAttribute("drafCount", draftCount);
		Long auditCount = shopService.getAuditShopCount(me);
		model.addAttribute("auditCount", auditCount);
		// 6.计数
		int[] counts = partnerService.getSketchCount(me.getId(), me.getCurrentPartner().getId());
		model.addAttribute("counts", counts);
		//7.待回复单据数量
		Long[] replayCount = replyService.replayCount(me.getCurrentPartner().getId());
		model.addAttribute("replayCount", replayCount);
		
		// Organization partners see orders waiting for their approval as supplier, and other
		// partners see their own applications. Each branch runs only when the employee holds the
		// right to the matching page, so otherwise approveOrders or applyOrders is absent from the
		// model.
		if(me.getCurrentPartner().isOrg()) { // 待审批的订单
		    //判断该用户是否有权限访问订货审批页面
            if(rightService.hasRightByUser(me.getId(), "/orderapply/approves.do")) {
    		    OrderApplyCondition con = new OrderApplyCondition();
    		    con.setSupplierId(me.getCurrentPartner().getId());
    		    // Only orders in the approve audit state are listed for approval.
    		    con.getOrderStates().add(TCBJEnum.AuditState.approve.getValue());
    		    con.setEmployeeId(me.getId());
    		    con.setRegionFilter(true);
    		    con.setCurrentPartnerId(me.getCurrentPartner().getId());
    		    // The query returns a page, and getList takes its rows in order of createDt,
    		    // newest first.
    		    List orderApplys = orderService.findOrderApplys(con, "order by o.createDt desc").getList();
    		    model.addAttribute("approveOrders", orderApplys);
            }
		} else {
		    //判断该用户是否有权限访问订货申请页面
            if(rightService.hasRightByUser(me.getId(), "/orderapply/applys.do")) {
    		    OrderApplyCondition con = new OrderApplyCondition();
    		    con.setApplyerId(me.getCurrentPartner().getId());
    		    con.setEmployeeId(me.getId());
    		    List orderApplys = orderService.findOrderApplys(con, "order by o.createDt desc").getList();
    		    model.addAttribute("applyOrders", orderApplys);
            }
		}
		// Footer and phone text are read from the global configuration on every request.
		model.addAttribute("bottom", ConfigFactory.get().get("bottom"));
		model.addAttribute("phone", ConfigFactory.get().get("phone"));
		return "desktop/work.ftl";
	}
	
	@RequestMapping(value = "/changePartner.do", method = RequestMethod.GET)
	public String change(String id, Model model) {
		Employee me = this.getCurrentEmployee();
		// The loop does not stop at a match, so with duplicate ids the last match wins. An id that
		// matches no partner, including null, leaves the current partner unchanged.
		for (EmployeePartner p : me.getPartners()) {
			if (p.getId().equals(id)) {
				me.setCurrentPartner(p);
			}
		}
		// This calls index directly instead of redirecting, so the browser URL stays on
		// changePartner.do.
		return index(model);
	}
}
