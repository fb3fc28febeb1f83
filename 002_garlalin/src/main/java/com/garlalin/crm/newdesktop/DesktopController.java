/*
 * Serves the new desktop pages: index, top and menu render FreeMarker views with the current
 * employee, and work assembles the dashboard from many services. work collects to-do counts,
 * notice and upload lists, and order lists gated by rights, then calls four private chart builders
 * that write into the same Model. The builders emit JavaScript-ready text (quoted, comma-separated
 * values or object literals) rather than lists, so templates can paste them into chart options.
 * Several builders reuse the same model keys, so the order in which work calls them decides what
 * the view sees. change switches the employee's current partner, which every other method reads.
 */
package com.garlalin.crm.newdesktop;

import com.alibaba.fastjson.JSON;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.common.TCBJEnum;
import com.garlalin.crm.desktop.DesktopService;
import com.garlalin.crm.entity.DataUpload;
import com.garlalin.crm.entity.Notice;
import com.garlalin.crm.entity.PactMbo;
import com.garlalin.crm.entity.Position;
import com.garlalin.crm.entity.Region;
import com.garlalin.crm.entity.Target;
import com.garlalin.crm.entity.TargetData;
import com.garlalin.crm.notice.NoticeService;
import com.garlalin.crm.order.OrderApplyCondition;
import com.garlalin.crm.order.OrderApplyService;
import com.garlalin.crm.partner.PartnerService;
import com.garlalin.crm.post.PostService;
import com.garlalin.crm.product.HintNumber;
import com.garlalin.crm.product.ProductService;
import com.garlalin.crm.region.RegionService;
import com.garlalin.crm.reply.ReplyService;
import com.garlalin.crm.report.Pandect;
import com.garlalin.crm.report.PandectReportService;
import com.garlalin.crm.right.RightService;
import com.garlalin.crm.score.ScoreService;
import com.garlalin.crm.shop.ShopService;
import com.garlalin.crm.target.TargetCondition;
import com.garlalin.crm.target.TargetService;
import com.garlalin.crm.target.TargetWrap;
import com.garlalin.crm.view.DictionaryItem;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.EmployeePartner;
import com.garlalin.crm.view.Partner;
import com.garlalin.util.DateUtils;
import com.garlalin.util.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * Registered under the bean name "newdesktop"; getCurrentEmployee and the other helpers used below
 * come from BaseController.
 */
@Controller("newdesktop")
public class DesktopController extends BaseController {

	/**
	 * Supplies the notice and upload lists for the dashboard; each other service feeds one panel
	 * of the work page.
	 */
	@Autowired
	private DesktopService service;

	@Autowired
	private OrderApplyService orderService;
	@Autowired
	private ProductService productService;
	@Autowired
	private PartnerService partnerService;
	@Autowired
	private ShopService shopService;
	@Autowired
	private ReplyService replyService;
	@Autowired
	private RightService rightService;
	@Autowired
	private RegionService regionService;
	@Autowired
	private TargetService targetService;
	@Autowired
	private NoticeService noticeService;
	@Autowired
	private ScoreService scoreService;
	@Autowired
	private PandectReportService pandectReportService;
	@Autowired
	private PostService postService;

	/**
	 * Frame page; only the current employee is passed to the view.
	 */
	@RequestMapping(value = "/index.do", method = RequestMethod.GET)
	public String index(Model model) {
		model.addAttribute("currentEmployee", getCurrentEmployee());
		return "newdesktop/index.ftl";
	}

	@RequestMapping(value = "/top.do", method = RequestMethod.GET)
	public String top(Model model) {

		model.addAttribute("currentEmployee", getCurrentEmployee());
		return "newdesktop/top.ftl";
	}

	@RequestMapping(value = "/menu.do", method = RequestMethod.GET)
	public String menu(Model model) {

		model.addAttribute("currentEmployee", getCurrentEmployee());
		// 登录用户的企业类型
		String type = loginInfo();
		model.addAttribute("type", type);

		return "newdesktop/menu.ftl";
	}

	@RequestMapping(value = "/work.do", method = RequestMethod.GET)
	public String work(Model model, HttpServletRequest request,
			HttpServletResponse response) {

		// Precondition: the employee must have a current partner, because most calls below
		// dereference getCurrentPartner() directly.
		Employee me = getCurrentEmployee();
		// 获取 个人最新待办事项
		int[] stats = orderService.getOrderStats(me.getId(), me
				.getCurrentPartner().getId());
		// An int array from getOrderStats; the template reads its slots by index.
		model.addAttribute("stats", stats);

		// 获取 动态信息
		// 新闻动态信息
		List<Notice> newsNList = service.getNoticeByType(me,
				"NEWS",
				"2", null);
		// 系统通知
		List<Notice> sysNList = service.getNoticeByType(me,
				"NOTICE",
				"2", null);
		// 产品信息
		List<Notice> proNList = service.getNoticeByType(me,
				"PRODUCT_INF",
				"2", null);
		// 产品资料
		List<Notice> proDataNList = service.getNoticeByType(me,
				"PRODUCT_DATA",
				"2", null);
		// 产品动态
		List<Notice> dynList = service.getNoticeByType(me,
				"PRODUCT_DYNAMIC",
				"2", null);
		// 广告
		List<Notice> advertList = service.getNoticeByType(me,
				"AD",
				"2", null);
		// All six notice lists come from one method with the same "2" and null arguments; only the
		// type code differs.
		model.addAttribute("newsNList", newsNList);
		model.addAttribute("sysNList", sysNList);
		model.addAttribute("proNList", proNList);
		model.addAttribute("proDataNList", proDataNList);
		model.addAttribute("dynList", dynList);
		model.addAttribute("advertList", advertList);
		// 经销商证书
		List<DataUpload> licenseList = service.getDataUploadByType(me,
				"license");
		// 标准资料
		List<DataUpload> criterionList = service.getDataUploadByType(me,
				"criterion");
		model.addAttribute("licenseList", licenseList);
		model.addAttribute("criterionList", criterionList);

		// 获取信息维护情况统计
		HintNumber hit = productService.getStatProduct(me.getCurrentPartner()
				.getId());
		// Product maintenance counts for the current partner, shown as hint numbers.
		model.addAttribute("hit", hit);
		// 积分兑换单待处理数统计
		int score = scoreService.getExchangeOrdersNumber(me.getCurrentPartner()
				.getId(), "Submitted");
		// Counts only exchange orders in the "Submitted" state for the current partner.
		model.addAttribute("score", score);
		// 终端草稿待处数统计
		Long draftCount = shopService.getDraftShopList(me);
		// The model key is spelled "drafCount", and templates must use that spelling.
		model.addAttribute("drafCount", draftCount);
		// 终端待审核数统计
		Long auditCount = shopService.getAuditShopCount(me);
		model.addAttribute("auditCount", auditCount);
		// 客户评估报告和与跟进记录草稿数统计
		int[] counts = partnerService.getSketchCount(me.getId(), me
				.getCurrentPartner().getId());
		model.addAttribute("counts", counts);
		// 疑似真伪码回复提示
		Long[] replayCount = replyService.replayCount(me.getCurrentPartner()
				.getId());
		// A Long array from replyService; the template indexes into it.
		model.addAttribute("replayCount", replayCount);

		// 查询待审批货单需要有审核权限及以上
		if (me.getCurrentPartner().isOrg()) {
			// 判断权限
			if (rightService.hasRightByUser(me.getId(),
					"/orderapply/approves.do")) {
				// Supplier side: orders where this partner is supplier, in the approve state,
				// narrowed by the employee's regions. "approveOrders" is only set when the
				// employee holds the approves.do right, so the template must handle its absence.
				OrderApplyCondition con = new OrderApplyCondition();
				con.setSupplierId(me.getCurrentPartner().getId());
				con.getOrderStates().add(
						TCBJEnum.AuditState.approve.getValue());
				con.setEmployeeId(me.getId());
				con.setRegionFilter(true);

				// findOrderApplys returns a paged result; only its item list is passed on, newest
				// first by the order clause.
				List orderApplys = orderService.findOrderApplys(con,
						"order by o.createDt desc").getList();
				model.addAttribute("approveOrders", orderApplys);
			}
		} else {
			// 判断权限
			if (rightService.hasRightByUser(me.getId(),
					"/orderapply/applys.do")) {
				// Applicant side: orders this partner applied for, with no state filter;
				// "applyOrders" is set only with the applys.do right.
				OrderApplyCondition con = new OrderApplyCondition();
				con.setApplyerId(me.getCurrentPartner().getId());
				con.setEmployeeId(me.getId());
				List orderApplys = orderService.findOrderApplys(con,
						"order by o.createDt desc").getList();
				model.addAttribute("applyOrders", orderApplys);
			}
		}
		// 统计客户，大区，经销商目标完成情况；

		chart4Partner(model, me); // 客户目标完成情况图
		// chart4Partner and chart4Employee write the same keys (salesmanX, salesmanCount1 to 3)
		// from the same query, so the values of chart4Employee, called later, reach the view;
		// "condition" is overwritten by each builder and ends as chart4Pandect's.
		chart4BigArea(model, me); // 大区目标完成情况图
		chart4Employee(model, me); // 经销商目标完成情况图
		chart4Pandect(model, me);
		// 增加 用户姓名，id ,partnerName经销商，客户名字
		model.addAttribute("userName", me.getName());
		model.addAttribute("userId", me.getId());
		model.addAttribute("partnerName", me.getCurrentPartner().getName());
		return "newdesktop/work.ftl";
	}

	/**
	 * Builds three 12-month series for the employee's own sales target this year: monthly target,
	 * monthly actual and monthly progress. The query uses objectId equal to the employee id with
	 * arguments 0 and 1000, and only the first TargetWrap is used. Each series is text such as
	 * "10","20",... with twelve quoted entries; a null month value becomes "null" through string
	 * concatenation.
	 */
	private void chart4Partner(Model model, Employee me) {
		TargetCondition condition = new TargetCondition();
		condition.setYear(String.valueOf(DateUtils.getYear()));
		condition.setTargetType("SAL_TARGET");
		condition.setObjectId(me.getId());
		List<TargetWrap> list = targetService.queryBySalesman(condition, me, 0,
				1000);
		// A null or empty result falls to the else branch.
		if (list != null && list.size() > 0) {
			TargetWrap tw = list.get(0);
			model.addAttribute("condition", condition);
			// Twelve month labels, matching the twelve entries of each series.
			model.addAttribute("salesmanX",
					"\"一月\",\"二月\",\"三月\",\"四月\",\"五月\",\"六月\",\"七月\",\"八月\",\"九月\",\"十月\",\"十一月\",\"十二月\"");
			String target = "\"" + tw.getTarget().getM1() + "\",\""
					+ tw.getTarget().getM2() + "\",\"" + tw.getTarget().getM3()
					+ "\",\"" + tw.getTarget().getM4() + "\",\""
					+ tw.getTarget().getM5() + "\",\"" + tw.getTarget().getM6()
					+ "\",\"" + tw.getTarget().getM7() + "\",\""
					+ tw.getTarget().getM8() + "\",\"" + tw.getTarget().getM9()
					+ "\",\"" + tw.getTarget().getM10() + "\",\""
					+ tw.getTarget().getM11() + "\",\""
					+ tw.getTarget().getM12() + "\"";
			String data = "\"" + tw.getM1Data() + "\",\"" + tw.getM2Data()
					+ "\",\"" + tw.getM3Data() + "\",\"" + tw.getM4Data()
					+ "\",\"" + tw.getM5Data() + "\",\"" + tw.getM6Data()
					+ "\",\"" + tw.getM7Data() + "\",\"" + tw.getM8Data()
					+ "\",\"" + tw.getM9Data() + "\",\"" + tw.getM10Data()
					+ "\",\"" + tw.getM11Data() + "\",\"" + tw.getM12Data()
					+ "\"";

			String p = "\"" + tw.getM1ProgressNum() + "\",\""
					+ tw.getM2ProgressNum() + "\",\"" + tw.getM3ProgressNum()
					+ "\",\"" + tw.getM4ProgressNum() + "\",\""
					+ tw.getM5ProgressNum() + "\",\"" + tw.getM6ProgressNum()
					+ "\",\"" + tw.getM7ProgressNum() + "\",\""
					+ tw.getM8ProgressNum() + "\",\"" + tw.getM9ProgressNum()
					+ "\",\"" + tw.getM10ProgressNum() + "\",\""
					+ tw.getM11ProgressNum() + "\",\""
					+ tw.getM12ProgressNum() + "\"";

			model.addAttribute("salesmanCount1", target);
			model.addAttribute("salesmanCount2", data);
			model.addAttribute("salesmanCount3", p);
		} else {
			// With no target, every series becomes twelve "0" entries so the chart still has
			// twelve points.
			model.addAttribute("condition", condition);
			model.addAttribute("salesmanX",
					"\"一月\",\"二月\",\"三月\",\"四月\",\"五月\",\"六月\",\"七月\",\"八月\",\"九月\",\"十月\",\"十一月\",\"十二月\"");
			String target = "\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\"";
			String data = "\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\"";
			String p = "\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\"";
			model.addAttribute("salesmanCount1", target);
			model.addAttribute("salesmanCount2", data);
			model.addAttribute("salesmanCount3", p);
		}
	}

	/**
	 * Step for step the same query and output keys as chart4Partner; its values replace those
	 * chart4Partner wrote.
	 */
	private void chart4Employee(Model model, Employee me) {
		TargetCondition condition = new TargetCondition();
		condition.setYear(String.valueOf(DateUtils.getYear()));
		condition.setTargetType("SAL_TARGET");
		condition.setObjectId(me.getId());
		List<TargetWrap> list = targetService.queryBySalesman(condition, me, 0,
				1000);
		if (list != null && list.size() > 0) {
			TargetWrap tw = list.get(0);
			model.addAttribute("condition", condition);
			model.addAttribute("salesmanX",
					"\"一月\",\"二月\",\"三月\",\"四月\",\"五月\",\"六月\",\"七月\",\"八月\",\"九月\",\"十月\",\"十一月\",\"十二月\"");

			String target = "\"" + tw.getTarget().getM1() + "\",\""
					+ tw.getTarget().getM2() + "\",\"" + tw.getTarget().getM3()
					+ "\",\"" + tw.getTarget().getM4() + "\",\""
					+ tw.getTarget().getM5() + "\",\"" + tw.getTarget().getM6()
					+ "\",\"" + tw.getTarget().getM7() + "\",\""
					+ tw.getTarget().getM8() + "\",\"" + tw.getTarget().getM9()
					+ "\",\"" + tw.getTarget().getM10() + "\",\""
					+ tw.getTarget().getM11() + "\",\""
					+ tw.getTarget().getM12() + "\"";
			String data = "\"" + tw.getM1Data() + "\",\"" + tw.getM2Data()
					+ "\",\"" + tw.getM3Data() + "\",\"" + tw.getM4Data()
					+ "\",\"" + tw.getM5Data() + "\",\"" + tw.getM6Data()
					+ "\",\"" + tw.getM7Data() + "\",\"" + tw.getM8Data()
					+ "\",\"" + tw.getM9Data() + "\",\"" + tw.getM10Data()
					+ "\",\"" + tw.getM11Data() + "\",\"" + tw.getM12Data()
					+ "\"";

			String p = "\"" + tw.getM1ProgressNum() + "\",\""
					+ tw.getM2ProgressNum() + "\",\"" + tw.getM3ProgressNum()
					+ "\",\"" + tw.getM4ProgressNum() + "\",\""
					+ tw.getM5ProgressNum() + "\",\"" + tw.getM6ProgressNum()
					+ "\",\"" + tw.getM7ProgressNum() + "\",\""
					+ tw.getM8ProgressNum() + "\",\"" + tw.getM9ProgressNum()
					+ "\",\"" + tw.getM10ProgressNum() + "\",\""
					+ tw.getM11ProgressNum() + "\",\""
					+ tw.getM12ProgressNum() + "\"";

			model.addAttribute("salesmanCount1", target);
			model.addAttribute("salesmanCount2", data);
			model.addAttribute("salesmanCount3", p);
		} else {
			model.addAttribute("condition", condition);
			model.addAttribute("salesmanX",
					"\"一月\",\"二月\",\"三月\",\"四月\",\"五月\",\"六月\",\"七月\",\"八月\",\"九月\",\"十月\",\"十一月\",\"十二月\"");
			String target = "\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\"";
			String data = "\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\"";
			String p = "\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\"";

			model.addAttribute("salesmanCount1", target);
			model.addAttribute("salesmanCount2", data);
			model.addAttribute("salesmanCount3", p);
		}
	}

	/**
	 * Builds yearly target against actual for each big area of the current partner's organization.
	 * Example: regions A and B, only A has a wrap with target Y 100, year data 40 and progress
	 * 40.0; then bigAreaName is "A","B", count1 is "100","0", count2 is "40","0", count7 is
	 * "40.0","0.0", and count5 is {value:100, name:'A'},{value:0, name:'B'}.
	 */
	private void chart4BigArea(Model model, Employee me) {
		List<Region> bagAreasList = regionService.getBigAreas(me
				.getCurrentPartner().getOrganizationid());
		TargetCondition condition = new TargetCondition();
		condition.setYear(String.valueOf(DateUtils.getYear()));
		condition.setTargetType("SAL_TARGET");
		// Precondition: list must be non-null, since the loop below calls size() without a check.
		List<TargetWrap> list = targetService.queryByBigarea(condition, me, 0,
				1000);
		// Keyed by big-area id; if two wraps share a big area, the later one replaces the earlier.
		Map<String, TargetWrap> map = new HashMap<String, TargetWrap>();
		String bigAreaName = "";
		String count1 = "";
		String count2 = "";
		String count5 = "";
		String count6 = "";
		String count7 = "";

		for (int j = 0; j < list.size(); j++) {
			map.put(list.get(j).getTarget().getBigareaId(), list.get(j));
		}
		// Walks the regions rather than the targets, so every big area gets a slot in every series
		// in region order; wraps for areas not in bagAreasList are left out.
		for (int i = 0; i < bagAreasList.size(); i++) {
			bigAreaName += "\"" + bagAreasList.get(i).getRegionName() + "\",";
			if (map.get(bagAreasList.get(i).getId()) == null) {
				count1 += "\"0\",";
				count2 += "\"0\",";
				// count5 and count6 hold object literals for series that need a name per value;
				// the region name is placed between single quotes as is.
				count5 += "{value:0, name:'"
						+ bagAreasList.get(i).getRegionName() + "'},";
				count6 += "{value:0, name:'"
						+ bagAreasList.get(i).getRegionName() + "'},";
				// Missing areas get "0.0" progress, while count1 and count2 get "0".
				count7 += "\"0.0\",";

			} else {
				count1 += "\""
						+ map.get(bagAreasList.get(i).getId()).getTarget()
								.getY() + "\",";
				count2 += "\""
						+ map.get(bagAreasList.get(i).getId()).getYearData()
						+ "\",";
				count5 += "{value:"
						+ map.get(bagAreasList.get(i).getId()).getTarget()
								.getY() + ", name:'"
						+ bagAreasList.get(i).getRegionName() + "'},";
				count6 += "{value:"
						+ map.get(bagAreasList.get(i).getId()).getYearData()
						+ ", name:'" + bagAreasList.get(i).getRegionName()
						+ "'},";
				count7 += "\""
						+ map.get(bagAreasList.get(i).getId())
								.getYearProgressNum() + "\",";
			}
		}
		// Every append leaves a trailing comma, so one character is cut from all six strings
		// together. With no regions bigAreaName stays empty, the guard fails, and all strings go
		// out empty.
		if (bigAreaName.length() > 1) {
			bigAreaName = bigAreaName.substring(0, bigAreaName.length() - 1);
			count1 = count1.substring(0, count1.length() - 1);
			count2 = count2.substring(0, count2.length() - 1);
			count5 = count5.substring(0, count5.length() - 1);
			count6 = count6.substring(0, count6.length() - 1);
			count7 = count7.substring(0, count7.length() - 1);
		}
		model.addAttribute("condition", condition);
		model.addAttribute("bigAreaName", bigAreaName);
		model.addAttribute("count1", count1);
		model.addAttribute("count2", count2);
		model.addAttribute("count5", count5);
		model.addAttribute("count6", count6);
		model.addAttribute("count7", count7);
	}

	/**
	 * Builds the overall yearly summary: one Pandect per target type from the dictionary, with
	 * total target (target_all) from targets and pact MBOs, achieved value (target_now) from
	 * target data, and a percent. The list is sent to the view as JSON, with the role-based title
	 * and the header labels in sale.
	 */
	private void chart4Pandect(Model model, Employee me) {

		// Each dictionary item becomes one Pandect starting at zero; its name is the item's val,
		// its type the item's name and its unit the item's description.
		List<DictionaryItem> targetTypes = pandectReportService.tragetList(
				"TCBJ_PACT_TARGET_TYPE", "Y");
		String sale = null;
		List<Pandect> pandectList = new ArrayList<Pandect>();

		for (int i = 0; i < targetTypes.size(); i++) {
			DictionaryItem targetType = targetTypes.get(i);
			if (i == 0) {
				sale = "\"" + targetType.getVal() + "\"";
			} else {
				sale += ",\"" + targetType.getVal() + "\"";
			}
			// 不足五项时补空占位
			if (i == targetTypes.size() - 1 && i < 5) {
				for (; i < 4; i++) {
					sale += ",\"\"";
				}
			}
			Pandect target = new Pandect();
			target.setName(targetType.getVal());
			target.setType(targetType.getName());
			target.setYear(String.valueOf(DateUtils.getYear()));
			target.setTarget_all(0D);
			target.setTarget_now(0D);
			target.setUnit(targetType.getDescText());
			pandectList.add(target);
		}
		// 统计客户，出货量，回款量完成情况；
		TargetCondition condition = new TargetCondition();
		condition.setYear(String.valueOf(DateUtils.getYear()));
		// Role type of the employee's first position, or null when there is none.
		List<Position> poList = postService.getRoletype(me.getId());
		String roletype = null;
		if (poList.size() > 0) {
			roletype = poList.get(0).getRoletype();
		}

		Map<String, String> map = new HashMap<String, String>();
		String sName = "";
		sName = setsName(roletype, sName, me.getName());
		String tId = this.getCurrentEmployee().getCurrentPartner().getId();
		String oId = this.getCurrentEmployee().getCurrentPartner()
				.getOrganizationid();
		// When the current partner is its own organization, the report type is "人员" for the city
		// role and "客户" otherwise; any other partner is reported as "经销商".
		if (tId.equals(oId)) {
			if (Pandect.city.equals(roletype)) {
				condition.setpType("人员");
			} else {
				condition.setpType("客户");
			}
		} else {
			condition.setpType("经销商");
		}
		Pandect pandect = pandectReportService.queryByPartner(condition, me);
		List<Target> targetList = pandect.getTargetList();
		for (int i = 0; i < targetList.size(); i++) {
			Target target = targetList.get(i);
			// Records each year-plus-type key that has a target, so only matching target data is
			// counted below.
			setInfo(map, roletype, target.getYear() + target.getType());
			Double count = 0D;
			// setM turns null months into 0, so a target with gaps still sums; e.g. months 10,
			// null, 5 and nine nulls give 15.
			count += setM(target.getM1()) + setM(target.getM2())
					+ setM(target.getM3()) + setM(target.getM4());
			count += setM(target.getM5()) + setM(target.getM6())
					+ setM(target.getM7()) + setM(target.getM8());
			count += setM(target.getM9()) + setM(target.getM10())
					+ setM(target.getM11()) + setM(target.getM12());
			// Adds to every Pandect whose type matches; types with no dictionary item are not
			// counted.
			for (Pandect pandects : pandectList) {
				if (pandects.getType().equals(target.getType())) {
					Double target_all = pandects.getTarget_all() + count;
					pandects.setTarget_all(target_all);
				}
			}
		}
		List<PactMbo> pactMboList = pandect.getPactMboList();
		for (int i = 0; i < pactMboList.size(); i++) {
			PactMbo pactMbo = pactMboList.get(i);
			// Pact MBO entries mark keys and add to target_all in the same way as targets.
			setInfo(map, roletype, pactMbo.getYear() + pactMbo.getTargetType());
			Double count = 0D;
			count += setM(pactMbo.getMonth1()) + setM(pactMbo.getMonth2())
					+ setM(pactMbo.getMonth3()) + setM(pactMbo.getMonth4());
			count += setM(pactMbo.getMonth5()) + setM(pactMbo.getMonth6())
					+ setM(pactMbo.getMonth7()) + setM(pactMbo.getMonth8());
			count += setM(pactMbo.getMonth9()) + setM(pactMbo.getMonth10())
					+ setM(pactMbo.getMonth11()) + setM(pactMbo.getMonth12());
			for (Pandect pandects : pandectList) {
				if (pandects.getType().equals(pactMbo.getTargetType())) {
					Double target_all = pandects.getTarget_all() + count;
					pandects.setTarget_all(target_all);
				}
			}
		}
		List<TargetData> targetDataList = pandect.getTargetDataList();
		for (int i = 0; i < targetDataList.size(); i++) {
			TargetData targetData = targetDataList.get(i);
			// Actual data counts only when a target or pact MBO with the same year and type was
			// seen above.
			boolean bool = boolInfo(map, roletype, targetData);
			if (bool) {
				Double count = 0D;
				count += targetData.getM1() + targetData.getM2()
						+ targetData.getM3() + targetData.getM4();
				count += targetData.getM5() + targetData.getM6()
						+ targetData.getM7() + targetData.getM8();
				count += targetData.getM9() + targetData.getM10()
						+ targetData.getM11() + targetData.getM12();
				for (Pandect pandects : pandectList) {
					if (pandects.getType().equals(targetData.getType())) {
						Double target_now = pandects.getTarget_now() + count;
						pandects.setTarget_now(target_now);
					}
				}
			}
		}
		for (Pandect pandects : pandectList) {
			// Skips entries with a null or empty type.
			if (pandects.getType() != null && !"".equals(pandects.getType())) {
				Double target_all = pandects.getTarget_all();
				Double target_now = pandects.getTarget_now();
				// Percent rules: no target gives "0.0" (the text form of 0.0); a target with no
				// actual gives "0"; otherwise Percent, e.g. 45 of 120 gives 37.5.
				if (target_all == 0.0) {
					pandects.setPercent(target_all + "");
				} else {
					if (target_now == 0.0) {
						pandects.setPercent("0");
					} else {
						pandects.setPercent(Percent(target_now, target_all)
								+ "");
					}
				}
				// For the 万元 unit both totals are rounded to four decimals with rounding mode 4
				// (half up), e.g. 1.23456 becomes 1.2346; the percent above was already computed
				// from the unrounded values.
				if ("万元".equals(pandects.getUnit())) {
					BigDecimal all = BigDecimal.valueOf(target_all)
							.setScale(4, 4);
					pandects.setTarget_all(all.doubleValue());

					BigDecimal now = BigDecimal.valueOf(target_now).setScale(4,
							4);
					pandects.setTarget_now(now.doubleValue());

				}

			}
		}
		// fastjson turns the list into a JSON string, which the template reads as "targetList".
		String items = JSON.toJSONString(pandectList);
		model.addAttribute("condition", condition);
		model.addAttribute("sName", sName);
		model.addAttribute("sale", sale);
		model.addAttribute("targetList", items);
	}

	/**
	 * Formats one value as a quoted entry with a trailing comma, for example 3.5 gives "3.5", and
	 * falls back to "0" when StringUtils.isNull(m) holds.
	 */
	public String toString(Double m) {
		if (StringUtils.isNull(m)) {
			return "\"0\",";
		}
		return "\"" + String.valueOf(m) + "\",";
	}

	/**
	 * Sets the current partner to the employee's partner with the given id; if none matches it
	 * stays unchanged, and if several match the last wins. The index view is then rendered
	 * directly, without a redirect.
	 */
	@RequestMapping(value = "/changePartner.do", method = RequestMethod.GET)
	public String change(String id, Model model) {
		Employee me = getCurrentEmployee();
		for (EmployeePartner p : me.getPartners()) {
			if (p.getId().equals(id)) {
				me.setCurrentPartner(p);
			}
		}
		return index(model);
	}

	/**
	 * Looks up the current partner by id and returns its partnership flag, which menu passes on as
	 * "type".
	 */
	public String loginInfo() {
		Employee e = this.getCurrentEmployee();
		String logId = e.getCurrentPartner().getId();
		Partner partner = partnerService.getSimplePartner(logId);
		String type = partner.getPartnerShipFlag();
		return type;
	}

	/**
	 * Percentage of tdm over tm, cut (not rounded) to two decimals: 1 over 3 gives 33.333...,
	 * times 100 is 3333.33, cast to 3333, result 33.33. Callers must keep tm non-zero.
	 */
	private double Percent(double tdm, double tm) {
		int k = 100;
		double p = tdm / tm * k;
		int i = (int) (p * k);
		return (double) i / k;
	}

	/**
	 * Cuts tdm to steps of 1/t toward zero; e.g. 2.567 with t = 100 gives 256, then 2.56.
	 */
	private double Percent2(double tdm, int t) {
		int i = (int) (tdm * t);
		return (double) i / t;
	}

	/**
	 * Picks the summary title by role type; any other role type, including null, returns sName as
	 * passed in. Only the city role uses the employee's own name.
	 */
	public String setsName(String roletype, String sName, String roleName) {
		String year = String.valueOf(DateUtils.getYear());
		if (Pandect.ceo.equals(roletype)) {
			sName = "示例公司" + year + "年度目标完成情况";
		} else if (Pandect.sale.equals(roletype)) {
			sName = "示例公司" + year + "年度您所管辖的渠道目标完成情况";
		} else if (Pandect.distict.equals(roletype)) {
			sName = "示例公司" + year + "年度您所管辖的大区目标完成情况";
		} else if (Pandect.region.equals(roletype)) {
			sName = "示例公司" + year + "年度您所管辖的区域目标完成情况";
		} else if (Pandect.city.equals(roletype)) {
			sName = roleName + " " + year + "年度目标完成情况";
		}
		return sName;
	}

	/**
	 * Marks the key with "1" when it is absent or empty; a key already marked is left alone, so
	 * duplicates are harmless.
	 */
	public void setInfo(Map<String, String> map, String roletype,
			String customerId) {
		String tw = map.get(customerId);
		if (tw == null || "".equals(tw)) {
			map.put(customerId, "1");
		}
	}

	/**
	 * True only when the year-plus-type key of targetData was marked by setInfo with a non-empty
	 * value.
	 */
	public boolean boolInfo(Map<String, String> map, String roletype,
			TargetData targetData) {
		boolean bool = false;
		String customerId = targetData.getYear() + targetData.getType();
		String tw = map.get(customerId);
		if (tw != null && !"".equals(tw)) {
			bool = true;
		}
		return bool;
	}

	/**
	 * Returns 0 for null and the value itself otherwise, so the month sums above never unbox null.
	 */
	public Double setM(Double M) {
		if (M == null) {
			M = 0D;
		}
		return M;
	}

}
