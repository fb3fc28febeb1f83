/*
 * Renders the target-versus-achievement chart page report/reportTg.ftl, handing the template
 * quoted, comma-separated series strings: planned targets (target), achieved values (targetd),
 * achievement percentages (targetp) and axis labels (salesmanX). targetByMonth.do builds a
 * full-year view of 16 columns, each quarter's subtotal following its three months, from the lists
 * in a Pandect. salLists.do drills down one level per request, from channels to big areas to areas
 * to clients, and sums each item for a single month or quarter through getTargetAndDataByMonth.
 * Each drill step advances TargetCondition.step before rendering, so the request posted back from
 * the page handles the next level down.
 */
package com.garlalin.crm.report;

import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.channelType.ChannelTypeService;
import com.garlalin.crm.client.ClientService;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.ChannelType;
import com.garlalin.crm.entity.PactMbo;
import com.garlalin.crm.entity.Position;
import com.garlalin.crm.entity.Region;
import com.garlalin.crm.entity.Target;
import com.garlalin.crm.entity.TargetData;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.post.PostService;
import com.garlalin.crm.region.RegionService;
import com.garlalin.crm.target.TargetCondition;
import com.garlalin.crm.target.TargetService;
import com.garlalin.crm.target.TargetWrap;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.Employee;
import com.garlalin.util.DateUtils;
import com.garlalin.util.StringUtils;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * Keeps no per-request state in fields; handlers and helpers pass the request-bound
 * TargetCondition along and mutate it (step, byLogin, channel type, region codes, objectId) while
 * building each series.
 */
@Controller
@RequestMapping("/reportTg")
public class TargetMonthController extends BaseController {

	/**
	 * Supplies the TargetWrap rows that getTargetAndDataByMonth sums for every drill-down item.
	 */
	@Autowired
	private TargetMonthService targetMonthService;
	@Autowired
	private TargetService targetService;
	@Autowired
	private ChannelTypeService channelTypeService;
	@Autowired
	private RegionService regionService;
	@Autowired
	private ClientService clientService;
	@Autowired
	private PostService postService;
	@Autowired
	private PersonnelService personnelService;
	/**
	 * Supplies the Pandect whose target, pact and target-data lists feed the full-year view in
	 * list().
	 */
	@Autowired
	private PandectReportService pandectReportService;
	
	/**
	 * Sums twelve monthly targets and twelve monthly achievements, derives quarter subtotals and
	 * percentages, and emits them as 16 quoted values in the order of the salesmanX labels.
	 */
	@RequestMapping(value = "/targetByMonth.do", method = { RequestMethod.GET,
			RequestMethod.POST })
	public String list(Model model, TargetCondition condition) {
		Employee em = getCurrentEmployee();
		// A missing year defaults to the current one; it is set before setTitle so the title
		// includes it.
		if (StringUtils.isEmpty(condition.getYear())) {
			condition.setYear(String.valueOf(DateUtils.getYear()));
		}
		// setTitle runs before step is reassigned below, so on a first visit (step null) the title
		// comes from the login role.
		setTitle(model, condition);
		Position position = getCurrentLoginRole();
		// One accumulator per month for targets (tm) and per month for achievements (tdm); all
		// start at zero, so empty lists produce zero series.
		double tm1 = 0.0, tm2 = 0.0, tm3 = 0.0, tm4 = 0.0, tm5 = 0.0, tm6 = 0.0, tm7 = 0.0, tm8 = 0.0, tm9 = 0.0, tm10 = 0.0, tm11 = 0.0, tm12 = 0.0;
		double tdm1 = 0.0, tdm2 = 0.0, tdm3 = 0.0, tdm4 = 0.0, tdm5 = 0.0, tdm6 = 0.0, tdm7 = 0.0, tdm8 = 0.0, tdm9 = 0.0, tdm10 = 0.0, tdm11 = 0.0, tdm12 = 0.0;
		Pandect pandect = new Pandect();
		// A partner whose id equals its organization id is treated as headquarters; any other
		// partner takes the dealer branch.
		if (!em.getCurrentPartner().getId()
				.equals(em.getCurrentPartner().getOrganizationid())) {//非总部使用
			condition.setpType("经销商");
			pandect = pandectReportService.queryByPartner(condition, em);
			// Every PactMbo row is summed here whatever its type, whereas the achievement rows
			// further down are filtered by condition.getTargetType().
			for (PactMbo partnerTarget : pandect.getPactMboList()) {
				tm1 += partnerTarget.getMonth1();
				tm2 += partnerTarget.getMonth2();
				tm3 += partnerTarget.getMonth3();
				tm4 += partnerTarget.getMonth4();
				tm5 += partnerTarget.getMonth5();
				tm6 += partnerTarget.getMonth6();
				tm7 += partnerTarget.getMonth7();
				tm8 += partnerTarget.getMonth8();
				tm9 += partnerTarget.getMonth9();
				tm10 += partnerTarget.getMonth10();
				tm11 += partnerTarget.getMonth11();
				tm12 += partnerTarget.getMonth12();
			}
			// Step -1 matches none of the step branches in areaAndTypeSalByMonth, so that handler
			// adds no drill-down series for this condition.
			condition.setStep("-1");
		} else {
			// Headquarters users whose role is the city role get personnel figures; every other
			// headquarters role gets client figures with step 1, which starts the drill-down.
			if (Pandect.city.equals(position.getRoletype())) {//人员
				condition.setpType("人员");
				condition.setStep("-1");
			} else {
				condition.setpType("客户");
				condition.setStep("1");
			}
			pandect = pandectReportService.queryByPartner(condition, em);
			if (pandect != null) {
				List<Target> targets = pandect.getTargetList();
				for (Target target : targets) {
					// Only targets of the requested target type are added; rows of other types
					// leave the sums unchanged.
					if (target.getType().equals(condition.getTargetType())) {
						tm1 += target.getM1();
						tm2 += target.getM2();
						tm3 += target.getM3();
						tm4 += target.getM4();
						tm5 += target.getM5();
						tm6 += target.getM6();
						tm7 += target.getM7();
						tm8 += target.getM8();
						tm9 += target.getM9();
						tm10 += target.getM10();
						tm11 += target.getM11();
						tm12 += target.getM12();
					}
				}
			}
		}
		// If queryByPartner returned null on the headquarters path, pandect is null here and the
		// history list is taken as empty.
		List<TargetData> targetDatas = pandect != null ? pandect.getTargetDataList() : new ArrayList<TargetData>();
		// Achievement rows are filtered by the same target type as the targets so the two series
		// stay comparable.
		for (TargetData tw : targetDatas) {
			if (tw.getType().equals(condition.getTargetType())) {
				tdm1 += tw.getM1();
				tdm2 += tw.getM2();
				tdm3 += tw.getM3();
				tdm4 += tw.getM4();
				tdm5 += tw.getM5();
				tdm6 += tw.getM6();
				tdm7 += tw.getM7();
				tdm8 += tw.getM8();
				tdm9 += tw.getM9();
				tdm10 += tw.getM10();
				tdm11 += tw.getM11();
				tdm12 += tw.getM12();
			}
		}
		// Quarter subtotals are plain sums of their three months, e.g. months 10, 20, 30 give a
		// first quarter of 60.
		double tms1 = tm1 + tm2 + tm3;
		double tms2 = tm4 + tm5 + tm6;
		double tms3 = tm7 + tm8 + tm9;
		double tms4 = tm10 + tm11 + tm12;
		double tdms1 = tdm1 + tdm2 + tdm3;
		double tdms2 = tdm4 + tdm5 + tdm6;
		double tdms3 = tdm7 + tdm8 + tdm9;
		double tdms4 = tdm10 + tdm11 + tdm12;
		// 目标计划
		String target = new StringBuilder().append("\"").append(DTOS(tm1))
				.append("\"").append(",\"").append(DTOS(tm2)).append("\",")
				.append("\"").append(DTOS(tm3)).append("\",").append("\"")
				.append(DTOS(tms1)).append("\",").append("\"")
				.append(DTOS(tm4)).append("\",").append("\"")
				.append(DTOS(tm5)).append("\",").append("\"")
				.append(DTOS(tm6)).append("\",").append("\"")
				.append(DTOS(tms2)).append("\",").append("\"")
				.append(DTOS(tm7)).append("\",").append("\"")
				.append(DTOS(tm8)).append("\",").append("\"")
				.append(DTOS(tm9)).append("\",").append("\"")
				.append(DTOS(tms3)).append("\",").append("\"")
				.append(DTOS(tm10)).append("\",").append("\"")
				.append(DTOS(tm11)).append("\",").append("\"")
				.append(DTOS(tm12)).append("\",").append("\"")
				.append(DTOS(tms4)).append("\"").toString();
		// 目标达成情况
		String targetd = new StringBuilder().append("\"").append(DTOS(tdm1))
				.append("\"").append(",\"").append(DTOS(tdm2)).append("\",")
				.append("\"").append(DTOS(tdm3)).append("\",").append("\"")
				.append(DTOS(tdms1)).append("\",").append("\"")
				.append(DTOS(tdm4)).append("\",").append("\"")
				.append(DTOS(tdm5)).append("\",").append("\"")
				.append(DTOS(tdm6)).append("\",").append("\"")
				.append(DTOS(tdms2)).append("\",").append("\"")
				.append(DTOS(tdm7)).append("\",").append("\"")
				.append(DTOS(tdm8)).append("\",").append("\"")
				.append(DTOS(tdm9)).append("\",").append("\"")
				.append(DTOS(tdms3)).append("\",").append("\"")
				.append(DTOS(tdm10)).append("\",").append("\"")
				.append(DTOS(tdm11)).append("\",").append("\"")
				.append(DTOS(tdm12)).append("\",").append("\"")
				.append(DTOS(tdms4)).append("\"").toString();
		// 达成百分比
		String tpm1 = TMP(tdm1, tm1);
		// Each month's percentage comes from that month's own achievement and target through TMP,
		// so it is capped at 100.00 and is 0.00 when either value is zero.
		String tpm2 = TMP(tdm2, tm2);
		String tpm3 = TMP(tdm3, tm3);
		String tpm4 = TMP(tdm4, tm4);
		String tpm5 = TMP(tdm5, tm5);
		String tpm6 = TMP(tdm6, tm6);
		String tpm7 = TMP(tdm7, tm7);
		String tpm8 = TMP(tdm8, tm8);
		String tpm9 = TMP(tdm9, tm9);
		String tpm10 = TMP(tdm10, tm10);
		String tpm11 = TMP(tdm11, tm11);
		String tpm12 = TMP(tdm12, tm12);
		// Quarter percentages use the quarter sums rather than averaging the months: targets 10,
		// 10, 10 with achievements 5, 10, 15 give 30/30 = 100.00, although the three months read
		// 50.00, 100.00 and 100.00.
		String tpms1 = TMP(tdms1, tms1);
		String tpms2 = TMP(tdms2, tms2);
		String tpms3 = TMP(tdms3, tms3);
		String tpms4 = TMP(tdms4, tms4);
		// 比较
		String targetp = new StringBuilder().append("\"").append(tpm1)
				.append("\"").append(",\"").append(tpm2).append("\",")
				.append("\"").append(tpm3).append("\",").append("\"")
				.append(tpms1).append("\",").append("\"").append(tpm4)
				.append("\",").append("\"").append(tpm5).append("\",")
				.append("\"").append(tpm6).append("\",").append("\"")
				.append(tpms2).append("\",").append("\"").append(tpm7)
				.append("\",").append("\"").append(tpm8).append("\",")
				.append("\"").append(tpm9).append("\",").append("\"")
				.append(tpms3).append("\",").append("\"").append(tpm10)
				.append("\",").append("\"").append(tpm11).append("\",")
				.append("\"").append(tpm12).append("\",").append("\"")
				.append(tpms4).append("\"").toString();
		// The three series line up position by position with the 16 labels in salesmanX.
		model.addAttribute("target", target);
		model.addAttribute("targetd", targetd);
		model.addAttribute("targetp", targetp);
		model.addAttribute("condition", condition);
		// Labels put each quarter after its three months, matching the order in which the series
		// strings were built.
		model.addAttribute("salesmanX",
				"\"一月\",\"二月\",\"三月\",\"第一季度\",\"四月\",\"五月\",\"六月\",\"第二季度\","
						+ "\"七月\",\"八月\",\"九月\",\"第三季度\",\"十月\",\"十一月\",\"十二月\",\"第四季度\"");
		model.addAttribute("bottom", StringUtils.getBottom());
		model.addAttribute("phone", StringUtils.getPhone());
		return "report/reportTg.ftl";
	}

	/**
	 * Handles one drill-down level per request: the incoming step picks which level is listed, and
	 * the step stored back into the condition tells the next request which level follows.
	 */
	@RequestMapping(value = "/salLists.do", method = { RequestMethod.GET,
			RequestMethod.POST })
	private String areaAndTypeSalByMonth(TargetCondition con, Model model) {
		// A missing year defaults to the current one, as in list().
		if (StringUtils.isEmpty(con.getYear())) {
			con.setYear(String.valueOf(DateUtils.getYear()));
		}
		// The title is built from the incoming step and codes, so it names the parent item whose
		// children are listed below.
		setTitle(model, con);
		// Only at step 1 is the start level re-chosen from the login role; the if-chain below then
		// sees the possibly changed step.
		if ("1".equals(con.getStep()))
			judgeLoginPerson(con, model);// 判断登录人
		//渠道
		if ("1".equals(con.getStep())) {
			// Step 1 lists channel types, then moves the condition to step 2 so the next request
			// lists big areas.
			getChannel(model, con);
			con.setStep("2");
		}
		//大区域
		else if ("2".equals(con.getStep())) {
			// Step 2 lists big areas under the chosen channel, or those the user manages, and
			// moves on to step 3.
			getRefions(model, con);
			con.setStep("3");
		}//区域
		else if("3".equals(con.getStep())){
			// Step 3 lists areas under the chosen big area, or those the user manages, and moves
			// on to step 4.
			getRefions(model, con);
			con.setStep("4");
		}else if("4".equals(con.getStep())){
			// Step 4 lists clients and sets step 5, which no branch here handles, so clients are
			// the last level.
			getClients(model, con);
			con.setStep("5");
		}
		model.addAttribute("condition", con);
		model.addAttribute("bottom", StringUtils.getBottom());
		model.addAttribute("phone", StringUtils.getPhone());
		return "report/reportTg.ftl";
	}

	/**
	 * Maps the login role to a start level: CEO starts at channels (1), the sale role at big areas
	 * (2), the distict role at areas (3) and the region role at clients (4). Any other role leaves
	 * step at 1 without byLogin.
	 */
	private void judgeLoginPerson(TargetCondition con, Model model) {
		Position position = getCurrentLoginRole();
		if (Pandect.ceo.equals(position.getRoletype())) {
			con.setStep("1");
		} else if (Pandect.sale.equals(position.getRoletype())) {
			con.setStep("2");
			// byLogin "Y" makes the helpers list only the regions or clients tied to the current
			// employee instead of the children of a chosen parent.
			con.setByLogin("Y");
		} else if(Pandect.distict.equals(position.getRoletype())){
			con.setStep("3");
			con.setByLogin("Y");
		}else if(Pandect.region.equals(position.getRoletype())){
			con.setStep("4");
			con.setByLogin("Y");
		}
	}

	/**
	 * Builds one bar per client: the client's applyer id becomes the condition's objectId before
	 * each query, so each total covers that client alone.
	 */
	private void getClients(Model model, TargetCondition con) {
		String clientsTarget = "";
		String clientsTargetData = "";
		String targetp = "";
		String bigAreasName = "";
		String channelIds = "";
		List<Customer> customers = new ArrayList<Customer>();
		// With byLogin the clients come from the current employee's regions; otherwise they come
		// from the area chosen at step 3 (con.getAreaCode()).
		if ("Y".equals(con.getByLogin())) {
			customers = clientService.findRegionApplys(getCurrentEmployee()
					.getCurrentPartner().getId(), getCurrentEmployee().getId());
		} else {
			customers = clientService.findPartnerApplys(getCurrentEmployee()
					.getCurrentPartner().getId(), null, con.getAreaCode());
		}
		for (Customer customer : customers) {
			con.setObjectId(customer.getApplyerId());
			Map<String, Double> map = getTargetAndDataByMonth(con);
			double target = map.get("target");
			double targetData = map.get("targetData");
			clientsTarget += "\"" + (DTOS(target)) + "\"" + (",");
			clientsTargetData += "\"" + (DTOS(targetData)) + "\"" + (",");
			targetp += "\"" + (TMP(targetData, target)) + "\"" + (",");
			bigAreasName += "\"" + (customer.getApplyerName()) + "\"" + (",");
			// objectIds holds the customer ids, not the applyer ids used as objectId above.
			channelIds += (customer.getId()) + (",");
		}
		// Each accumulated string ends with a comma; splitLastChar drops it, and an empty client
		// list yields empty strings.
		model.addAttribute("salesmanX", splitLastChar(bigAreasName));
		model.addAttribute("target", splitLastChar(clientsTarget));
		model.addAttribute("targetd", splitLastChar(clientsTargetData));
		model.addAttribute("targetp", splitLastChar(targetp));
		model.addAttribute("objectIds", splitLastChar(channelIds));
	}

	/**
	 * Shared by steps 2 and 3: the step decides whether each region is written to bigAreaCode or
	 * areaCode before its totals are summed.
	 */
	private void getRefions(Model model,TargetCondition con) {
		String areasTarget = "";
		String areasTargetData = "";
		String channelTargetP = "";
		String bigAreasName = "";
		String channelIds = "";
		String parentId = "";
		// The parent is the chosen channel at step 2 or the chosen big area at step 3; if the
		// matching code is empty, parentId stays "".
		if("2".equals(con.getStep())&& StringUtils.isNotEmpty(con.getChannelId())){
			parentId = con.getChannelId();
		}else if("3".equals(con.getStep()) && StringUtils.isNotEmpty(con.getBigAreaCode())){
			parentId = con.getBigAreaCode();
		}
		List<Region> regions = new ArrayList<Region>();
		// With byLogin the region list depends only on the current employee and the step, and
		// parentId is not used.
		if ("Y".equals(con.getByLogin())) {//按登录人员所管辖的范围查询
			if("2".equals(con.getStep())){
				regions = personnelService.getBigareasByList(getCurrentEmployee()
						.getId());
			}else if("3".equals(con.getStep())){
				regions = personnelService.getAreasByList(getCurrentEmployee()
						.getId());
			}
		} else {
			regions = regionService.getParentAreas(parentId, getCurrentEmployee()
					.getCurrentPartner().getId());
		}
		for (Region region : regions) {
			// The code is left on the condition after the loop, so after it ends the condition
			// holds the last region's code.
			if("2".equals(con.getStep()))
				con.setBigAreaCode(region.getId());
			else if("3".equals(con.getStep()))
				con.setAreaCode(region.getId());
			Map<String, Double> map = getTargetAndDataByMonth(con);
			double bigAreaTarget = map.get("target");
			double bigAreaTargetData = map.get("targetData");
			areasTarget += "\"" + (DTOS(bigAreaTarget)) + "\"" + (",");
			areasTargetData += "\"" + (DTOS(bigAreaTargetData)) + "\""
					+ (",");
			channelTargetP += "\"" + (TMP(bigAreaTargetData, bigAreaTarget))
					+ "\"" + (",");
			bigAreasName += "\"" + (region.getRegionName()) + "\"" + (",");
			// objectIds holds region ids in the same order as the labels and values.
			channelIds += (region.getId()) + (",");
		}
		model.addAttribute("salesmanX", splitLastChar(bigAreasName));
		model.addAttribute("target", splitLastChar(areasTarget));
		model.addAttribute("targetd", splitLastChar(areasTargetData));
		model.addAttribute("targetp", splitLastChar(channelTargetP));
		model.addAttribute("objectIds", splitLastChar(channelIds));
	}

	/**
	 * Builds one bar per channel type of the current partner, setting channelType on the condition
	 * before each query so every total covers only that channel.
	 */
	private void getChannel(Model model, TargetCondition con) {
		List<ChannelType> channelTypeList = channelTypeService
				.getChannelTypes(getCurrentEmployee().getCurrentPartner()
						.getId());
		String channelNames = "";
		String channelTarget = "";
		String channelTargetData = "";
		String channelTargetP = "";
		String objectIds = "";
		for (ChannelType channelType : channelTypeList) {
			con.setChannelType(channelType.getId());
			Map<String, Double> map = getTargetAndDataByMonth(con);
			double curChannelTarget = map.get("target");
			double curChannelTargetData = map.get("targetData");

			channelNames += "\"" + (channelType.getName()) + "\"" + (",");
			// String concatenation of a double gives the same text as DTOS, e.g. 1500.0 becomes
			// "1500.0".
			channelTarget += "\"" + (curChannelTarget) + "\"" + (",");
			channelTargetData += "\"" + (curChannelTargetData) + "\""
					+ (",");
			objectIds += (channelType.getId()) + (",");
			channelTargetP += "\""
					+ (TMP(curChannelTargetData, curChannelTarget)) + "\""
					+ (",");
		}
		// The trailing comma is dropped from each series; no channel types gives empty strings.
		model.addAttribute("target", splitLastChar(channelTarget));
		model.addAttribute("salesmanX", splitLastChar(channelNames));
		model.addAttribute("targetd", splitLastChar(channelTargetData));
		model.addAttribute("targetp", splitLastChar(channelTargetP));
		model.addAttribute("objectIds", splitLastChar(objectIds));
	}
	
	/**
	 * Sets the model's title and, for known target types, its unit. The object-name part depends
	 * on the step and on which code is present; the target-type part depends on
	 * condition.getTargetType().
	 */
	private void setTitle(Model model, TargetCondition con) {
		String targetTypeName = "";
		String objectName = "";
		// A null step (first visit) and step 1 both name the object after the login role and year.
		if (con.getStep() == null) {
			objectName = getObjectNameByLoginRole(getCurrentLoginRole()
					.getRoletype(), con.getYear());
		} else if ("1".equals(con.getStep())) {
			objectName = getObjectNameByLoginRole(getCurrentLoginRole()
					.getRoletype(), con.getYear());
		} else if ("2".equals(con.getStep()) && StringUtils.isNotEmpty(con.getChannelId())) {
			ChannelType channel = channelTypeService.getById(con.getChannelId());
			objectName = "示例企业--" + channel.getName();
		} else if ("3".equals(con.getStep()) && StringUtils.isNotEmpty(con.getBigAreaCode())) {
			Region region = regionService.get(con.getBigAreaCode());
			ChannelType channel = channelTypeService.getById(region.getChannelCode());
			objectName = "示例企业--" + channel.getName() + "--"
					+ region.getRegionName();
		} else if ("4".equals(con.getStep()) && StringUtils.isNotEmpty(con.getAreaCode())) {
			Region region = regionService.get(con.getAreaCode());
			// The area's parent is looked up to put the big-area name between the channel and the
			// area in the title.
			Region bigArea = regionService.get(region.getParentId());
			ChannelType channel = channelTypeService.getById(region.getChannelCode());
			
			objectName = "示例企业--" + channel.getName() + "--"
					+ bigArea.getRegionName() + "--" + region.getRegionName();
		}
		// Network-point targets are counted in 个; the other known types use 万元. An unknown type
		// adds no unit and leaves the type name empty.
		if ("WEB_TARGET".equals(con.getTargetType())) {
			targetTypeName = "网点";
			model.addAttribute("unit", "个");
		} else if ("SAL_TARGET".equals(con.getTargetType())) {
			targetTypeName = "销售";
			model.addAttribute("unit", "万元");
		} else if ("POINTS_TARGET".equals(con.getTargetType())) {
			targetTypeName = "积分";
			model.addAttribute("unit", "万元");
		} else if ("SCAN_TARGET".equals(con.getTargetType())) {
			targetTypeName = "扫描";
			model.addAttribute("unit", "万元");
		} 
		else if ("COL_TARGET".equals(con.getTargetType())) {
			targetTypeName = "回款";
			model.addAttribute("unit", "万元");
		}else if ("PGOODS_TARGET".equals(con.getTargetType())) {
			targetTypeName = "重点商品";
			model.addAttribute("unit", "万元");
		}else if ("TPACK_TARGET".equals(con.getTargetType())) {
			targetTypeName = "终端包装";
			model.addAttribute("unit", "万元");
		}else if ("CODE_TARGET".equals(con.getTargetType())) {
			targetTypeName = "条码分销";
			model.addAttribute("unit", "万元");
		}
		// Without a month the title is object name plus type; otherwise month values up to 12 read
		// as that month and larger values as a quarter.
		if (con.getMonth() == null) {
			model.addAttribute("title", objectName + targetTypeName);
		} else {
			// A non-numeric month makes parseInt throw NumberFormatException, which is not caught
			// here.
			int curMonth = Integer.parseInt(con.getMonth());
			// Example: month "15" gives 15 - 12 = 3, i.e. "3季度"; month "7" gives "7月".
			if (curMonth <= 12) {
				model.addAttribute("title", objectName + con.getMonth() + "月"
						+ targetTypeName);
			} else {
				model.addAttribute("title", objectName
						+ String.valueOf(curMonth - 12) + "季度" + targetTypeName);
			}
		}

	}

	/**
	 * Builds the object-name prefix of the title: headquarters users get a name per role, and
	 * every other partner gets the employee name plus year.
	 */
	private String getObjectNameByLoginRole(String roleType, String year) {
		String objectName = "";
		Employee em = getCurrentEmployee();
		// A headquarters user with an empty or unrecognised role gets an empty name.
		if (em.getCurrentPartner().getId()
				.equals(em.getCurrentPartner().getOrganizationid())) {
			if (StringUtils.isNotEmpty(roleType)) {
				if (Pandect.ceo.equals(roleType)) {
					objectName = "示例企业" + year + "年度";
				} else if (Pandect.sale.equals(roleType)) {
					objectName = "示例企业" + year + "年度您所管辖的渠道";
				} else if(Pandect.distict.equals(roleType)){
					objectName = "示例企业" + year + "年度您所管辖的大区";
				} else if(Pandect.region.equals(roleType)){
					objectName = "示例企业" + year + "年度您所管辖的区域";
				}else if(Pandect.city.equals(roleType)){
					objectName = getCurrentEmployee().getName()+" " + year + "年度";
				}
			}
		} else {//不用根据不同的角色取不同的名称
			// Outside headquarters the role does not matter.
			objectName = getCurrentEmployee().getName()+" "+ year + "年度";
		}
		return objectName;
	}

	/**
	 * 按指定的月份来查询
	 * @param con
	 * @return
	 */
	private Map<String, Double> getTargetAndDataByMonth( TargetCondition con) {
		// Returns the sums for key "target" and key "targetData" across all rows matched by the
		// condition. Months up to 12 are read through getters found by reflection; larger values
		// are quarters. No rows give 0.0 for both.
		Map<String, Double> targetAndData = new HashMap<String, Double>();
		// 目标合计
		double t = 0.0;
		// 实际完成合计
		double td = 0.0;
		try {
			List<TargetWrap> areaTargets = targetMonthService
					.queryTargetAndTargetDataByArgs(con, getCurrentEmployee());
			for (TargetWrap targetWrap : areaTargets) {
				// The month is parsed only inside the loop, so a null or non-numeric month fails
				// only when at least one row exists.
				int currMonth = Integer.parseInt(con.getMonth());
				Target target = targetWrap.getTarget();
				if (currMonth <= 12) {
					// 目标操作
					Method targetM = target.getClass().getDeclaredMethod(
							"getM" + String.valueOf(con.getMonth()));
					// getDeclaredMethod finds only methods declared on the runtime class itself,
					// so month "3" needs getM3; any month with no such getter throws, and the
					// catch below wraps it.
					t += (Double) targetM.invoke(target);
					// 目标达成操作
					Method targetDataM = targetWrap.getClass()
							.getDeclaredMethod(
									"getM" + String.valueOf(con.getMonth())
											+ "Data");
					// Achievement values come from the wrapper's getM<n>Data getters, e.g. month
					// "3" invokes getM3Data.
					td += (Double) targetDataM.invoke(targetWrap);
				} else {
					//季度
					double targetSeason = getSeasonTargetOrData(con.getMonth(),
							target);
					// Example: month "14" adds M4 + M5 + M6 of the target and M4Data + M5Data +
					// M6Data of the wrapper.
					t += targetSeason;
					double targetDataSeason = getSeasonTargetOrData(
							con.getMonth(), targetWrap);
					td += targetDataSeason;
				}
			}
		} catch (Exception e) {
			// Any reflection, parse or unboxing failure surfaces as a single AppException that
			// keeps the cause.
			throw new AppException("按月份获取目标或者实际完成情况出错！", e);
		}
		targetAndData.put("target", t);
		targetAndData.put("targetData", td);

		return targetAndData;
	}

	/**
	 * Sums three consecutive months for a quarter code, reading M getters from a Target and MData
	 * getters from a TargetWrap. Codes other than 13 to 16, and objects of any other type, give
	 * 0.0.
	 */
	private double getSeasonTargetOrData(String month, Object targetObj) {
		double targetSeason = 0.0;
		if (targetObj instanceof Target) {
			Target target = (Target) targetObj;
			// Code 13 is months 1 to 3, 14 is 4 to 6, 15 is 7 to 9 and 16 is 10 to 12.
			if ("13".equals(month)) {
				targetSeason += (target.getM1() + target.getM2() + target
						.getM3());
			} else if ("14".equals(month)) {
				targetSeason += (target.getM4() + target.getM5() + target
						.getM6());
			} else if ("15".equals(month)) {
				targetSeason += (target.getM7() + target.getM8() + target
						.getM9());
			} else if ("16".equals(month)) {
				targetSeason += (target.getM10() + target.getM11() + target
						.getM12());
			}
		} else if (targetObj instanceof TargetWrap) {
			TargetWrap tw = (TargetWrap) targetObj;
			if ("13".equals(month)) {
				targetSeason += (tw.getM1Data() + tw.getM2Data() + tw
						.getM3Data());
			} else if ("14".equals(month)) {
				targetSeason += (tw.getM4Data() + tw.getM5Data() + tw
						.getM6Data());
			} else if ("15".equals(month)) {
				targetSeason += (tw.getM7Data() + tw.getM8Data() + tw
						.getM9Data());
			} else if ("16".equals(month)) {
				targetSeason += (tw.getM10Data() + tw.getM11Data() + tw
						.getM12Data());
			}
		}
		return targetSeason;

	}

	// 普通数字转字符串
	private String DTOS(double d) {
		// Uses Double.toString formatting, so 1500 becomes "1500.0" and values of 10 million or
		// more switch to exponent form such as "1.0E7".
		return String.valueOf(d);
	}
	
	// 百分比表示
	private String TMP(double tdm, double tm) {
		// A zero on either side gives "0.00", which also avoids dividing by a zero target.
		if (tdm == 0 || tm == 0) {
			return "0.00";
		} else if (tdm > tm) {
			// Achievement above target is capped at "100.00" rather than showing the real ratio.
			return "100.00";
		} else {
			// Otherwise the ratio is rounded half-up to two places, e.g. 2 of 3 gives 66.666...
			// and becomes "66.67".
			double p = (tdm / tm) * 100;
			BigDecimal big = BigDecimal.valueOf(p);
			BigDecimal result = big.setScale(2, BigDecimal.ROUND_HALF_UP);
			return result.toString();
		}
	}
	
	private String splitLastChar(String str) {
		// Each series item is written with a trailing comma, so cutting at the last comma removes
		// only that final separator; a string with no comma, such as "", comes back unchanged.
		int lastComma = str.lastIndexOf(",");
		if (lastComma < 0) {
			return str;
		}
		return str.substring(0, lastComma);
	}
	
	private Position getCurrentLoginRole() {
		// Only the first position returned for the employee counts; with none, an empty Position
		// is returned, and the role checks elsewhere compare their constant against its roletype.
		List<Position> poList = postService.getRoletype(getCurrentEmployee()
				.getId());
		if (poList.size() > 0) {
			return poList.get(0);
		}
		return new Position();
	}
}
