/*
 * Builds the target-versus-achievement chart data for the report page through two endpoints that
 * both render report/reportTg.ftl. The summary endpoint totals a partner's monthly targets and
 * achieved values, folds each three months into a quarter and hands the view three quoted,
 * comma-joined series plus axis labels. The drill-down endpoint moves a step number from channel
 * to big area to area to client. At each level it loops over the objects, writes each id into the
 * one shared TargetCondition and queries a single month or quarter through
 * getTargetAndDataByMonth. DTOS, TMP and splitLastChar format every series before it reaches the
 * model.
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

@Controller
@RequestMapping(value = "/reportTg")
public class TargetMonthController extends BaseController {

	/**
	 * Services are injected by Spring. targetMonthService and pandectReportService supply the
	 * figures, and the others supply the channels, regions, customers and roles that are iterated
	 * over or shown in titles.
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
	@Autowired
	private PandectReportService pandectReportService;

	/**
	 * Serves the yearly summary. It chooses the target source by whether the current partner's id
	 * equals its organization id. A matching partner sums the Target rows of the requested type.
	 * Any other partner sums every PactMbo month value with no type filter. In both cases achieved
	 * values come from the Pandect's TargetData list, filtered by type.
	 */
	@RequestMapping(value={"/targetByMonth.do"}, method = { RequestMethod.GET ,RequestMethod.POST})
	public String list(Model model, TargetCondition condition) {
		Employee em=getCurrentEmployee();
		// The year default is set before setTitle, so both the title and the service query see the
		// same year.
		if (StringUtils.isEmpty(condition.getYear())) {
			condition.setYear(String.valueOf(DateUtils.getYear()));
		}
		setTitle(model, condition);
		Position position=getCurrentLoginRole();
		// Twelve target and twelve achieved accumulators, one per month. Each stays 0 when nothing
		// matches, and TMP turns that into 0.00.
		double tm1=0,tm2=0,tm3=0,tm4=0,tm5=0,tm6=0,tm7=0,tm8=0,tm9=0,tm10=0,tm11=0,tm12=0;
		double tdm1=0,tdm2=0,tdm3=0,tdm4=0,tdm5=0,tdm6=0,tdm7=0,tdm8=0,tdm9=0,tdm10=0,tdm11=0,tdm12=0;
		Pandect pandect=new Pandect();
		if(em.getCurrentPartner().getId().equals(em.getCurrentPartner().getOrganizationid())){
			// The city role takes the personnel grouping with step -1. Every other role, including
			// the empty Position returned when no role exists, takes the client grouping with step
			// 1; the condition then goes to queryByPartner.
			if(Pandect.city.equals(position.getRoletype())){
				condition.setpType("人员");
				condition.setStep("-1");
			}else{
				condition.setpType("客户");
				condition.setStep("1");
			}
			pandect=pandectReportService.queryByPartner(condition, em);
			// Pandect may be null here and is skipped for the target sums. The targetDataList read
			// below is then taken as empty.
			if(pandect!=null){
				List<Target> targets=pandect.getTargetList();
				for(Target target:targets){
					// Only targets whose type equals the requested target type are added, and the
					// rest are skipped.
					if(target.getType().equals(condition.getTargetType())){
						tm1+=target.getM1();
						tm2+=target.getM2();
						tm3+=target.getM3();
						tm4+=target.getM4();
						tm5+=target.getM5();
						tm6+=target.getM6();
						tm7+=target.getM7();
						tm8+=target.getM8();
						tm9+=target.getM9();
						tm10+=target.getM10();
						tm11+=target.getM11();
						tm12+=target.getM12();
					}
				}
			}
		}else{
			// Other partners are queried with the dealer grouping. Step -1 is set only after the
			// query, so the query sees whatever step the request carried, while the view receives
			// -1.
			condition.setpType("经销商");
			pandect=pandectReportService.queryByPartner(condition, em);
			for(PactMbo partnerTarget:pandect.getPactMboList()){
				tm1+=partnerTarget.getMonth1();
				tm2+=partnerTarget.getMonth2();
				tm3+=partnerTarget.getMonth3();
				tm4+=partnerTarget.getMonth4();
				tm5+=partnerTarget.getMonth5();
				tm6+=partnerTarget.getMonth6();
				tm7+=partnerTarget.getMonth7();
				tm8+=partnerTarget.getMonth8();
				tm9+=partnerTarget.getMonth9();
				tm10+=partnerTarget.getMonth10();
				tm11+=partnerTarget.getMonth11();
				tm12+=partnerTarget.getMonth12();
			}
			condition.setStep("-1");
		}
		List<TargetData> targetDatas = pandect!=null ? pandect.getTargetDataList() : new ArrayList<TargetData>();
		for (TargetData tw : targetDatas) {
			if (tw.getType().equals(condition.getTargetType())) {
				tdm1+=tw.getM1();
				tdm2+=tw.getM2();
				tdm3+=tw.getM3();
				tdm4+=tw.getM4();
				tdm5+=tw.getM5();
				tdm6+=tw.getM6();
				tdm7+=tw.getM7();
				tdm8+=tw.getM8();
				tdm9+=tw.getM9();
				tdm10+=tw.getM10();
				tdm11+=tw.getM11();
				tdm12+=tw.getM12();
			}
		}
		 // Quarter totals add three consecutive months. For example, targets of 10, 20 and 30 for
		 // the first three months give 60.0 for the first quarter.
		 double tms1=tm1+tm2+tm3; 
		 double tms2=tm4+tm5+tm6; 
		 double tms3=tm7+tm8+tm9; 
		 double tms4=tm10+tm11+tm12; 
		 double tdms1=tdm1+tdm2+tdm3; 
		 double tdms2=tdm4+tdm5+tdm6; 
		 double tdms3=tdm7+tdm8+tdm9; 
		 double tdms4=tdm10+tdm11+tdm12; 
		  // The 16 values run month, month, month, quarter, repeated four times, the same order as
		  // the salesmanX labels, so each chart value lines up with its label.
		  String target="\""+DTOS(tm1)+"\"" +
		  		","+"\""+DTOS(tm2)+"\","+"\""+DTOS(tm3)+"\","+"\""+DTOS(tms1)+"\","+
		 "\""+DTOS(tm4)+"\","+"\""+DTOS(tm5)+"\","+"\""+DTOS(tm6)+"\","+"\""+DTOS(tms2)+"\","+
		 "\""+DTOS(tm7)+"\","+"\""+DTOS(tm8)+"\","+"\""+DTOS(tm9)+"\","+"\""+DTOS(tms3)+"\","+
		  "\""+DTOS(tm10)+"\","+"\""+DTOS(tm11)+"\","+"\""+DTOS(tm12)+"\","+"\""+DTOS(tms4)+"\"";
		  String targetd="\""+DTOS(tdm1)+"\""+",\""+DTOS(tdm2)+"\","+"\""+DTOS(tdm3)+"\","+"\""+DTOS(tdms1)+"\","
		 +"\""+DTOS(tdm4)+"\"," +"\""+DTOS(tdm5)+"\","+"\""+DTOS(tdm6)+"\","+"\""+DTOS(tdms2)+"\","
		 +"\""+DTOS(tdm7)+"\","+"\""+DTOS(tdm8)+"\","+"\""+DTOS(tdm9)+"\","+"\""+DTOS(tdms3)+"\","
		 +"\""+DTOS(tdm10)+"\","+"\""+DTOS(tdm11)+"\","+"\""+DTOS(tdm12)+"\","+"\""+DTOS(tdms4)+"\"" ;
		 // Quarter percentages come from the quarter sums, not from averaging monthly percentages.
		 // Achieved 30 of 60 in one month and 0 of 40 in the next give 30 of 100 over those two
		 // months, not the mean of 50.00 and 0.00.
		 String tpm1=TMP(tdm1, tm1);
		 String tpm2=TMP(tdm2, tm2);
		 String tpm3=TMP(tdm3, tm3);
		 String tpm4=TMP(tdm4, tm4);
		 String tpm5=TMP(tdm5, tm5);
		 String tpm6=TMP(tdm6, tm6);
		 String tpm7=TMP(tdm7, tm7);
		 String tpm8=TMP(tdm8, tm8);
		 String tpm9=TMP(tdm9, tm9);
		 String tpm10=TMP(tdm10, tm10);
		 String tpm11=TMP(tdm11, tm11);
		 String tpm12=TMP(tdm12, tm12);
		 String tpms1=TMP(tdms1, tms1);
		 String tpms2=TMP(tdms2, tms2);
		 String tpms3=TMP(tdms3, tms3);
		 String tpms4=TMP(tdms4, tms4);
		String targetp="\""+tpm1+"\""+",\""+tpm2+"\","+"\""+tpm3+"\","+"\""+tpms1+"\","
		+"\""+tpm4+"\","+"\""+tpm5+"\","+"\""+tpm6+"\","+"\""+tpms2+"\","+"\""+tpm7+"\","+"\""+tpm8+"\","
		+"\""+tpm9+"\","+"\""+tpms3+"\","+"\""+tpm10+"\","+"\""+tpm11+"\","+"\""+tpm12+"\","+"\""+tpms4+"\"" ;
		
		model.addAttribute("target",target);
		model.addAttribute("targetd",targetd);
		model.addAttribute("targetp",targetp);
		model.addAttribute("condition", condition);
		// Axis labels are three month names followed by a quarter name, repeated for four
		// quarters: 16 entries in the same order as the series.
		model.addAttribute("salesmanX", "\"一月\",\"二月\",\"三月\",\"第一季度\",\"四月\",\"五月\",\"六月\",\"第二季度\","
				+ "\"七月\",\"八月\",\"九月\",\"第三季度\",\"十月\",\"十一月\",\"十二月\",\"第四季度\"");
		return "report/reportTg.ftl";
	}
	
	/**
	 * 将指标，指标完成情况按月份显示
	 */
	@RequestMapping(value={"/salLists.do"}, method = { RequestMethod.GET ,RequestMethod.POST})
	private String areaAndTypeSalByMonth(TargetCondition con,Model model){
		
		if (StringUtils.isEmpty(con.getYear())) {
			con.setYear(String.valueOf(DateUtils.getYear()));
		}
		setTitle(model, con);	
		// Step 1 means the top level. judgeLoginPerson may replace it with 2, 3 or 4 according to
		// role, so a manager starts at their own level instead of at channels.
		if("1".equals(con.getStep())){
			judgeLoginPerson(con,model);
		}
		//渠道
		if("1".equals(con.getStep())){
			// Each branch fills the series for the current level and then advances the step by
			// one, so the condition returned to the view names the next level. Any step outside 1
			// to 4 sets only the title and condition, with no series attributes.
			getChannel(model,con);
			con.setStep("2");
		//大区	
		}else if("2".equals(con.getStep())){	
			getRefions(model,con);
			con.setStep("3");
		//区域	
		}else if("3".equals(con.getStep())){
			getRefions(model,con);
			con.setStep("4");
		//客户	
		}else if("4".equals(con.getStep())){
			getClients(model,con);
			con.setStep("5");
		}
		model.addAttribute("condition", con);
		return "report/reportTg.ftl";
	}

	/**
	 * 判断当前登录的人员的身份
	 */
	private void judgeLoginPerson(TargetCondition con,Model model) {
		// Role types other than these four leave the step at 1 and byLogin unset, so those users
		// see the channel level.
		Position position=getCurrentLoginRole();
		if(Pandect.ceo.equals(position.getRoletype())){//总经理
			con.setStep("1");
		}else if(Pandect.sale.equals(position.getRoletype())){//销售经理
			con.setStep("2");
			// byLogin Y makes getRefions and getClients list only the objects assigned to the
			// current employee instead of the children of a chosen parent.
			con.setByLogin("Y");
		}else if(Pandect.distict.equals(position.getRoletype())){//大区经理
			con.setStep("3");
			con.setByLogin("Y");
		}else if(Pandect.region.equals(position.getRoletype())){//区域经理：
			con.setStep("4");
			con.setByLogin("Y");
		}
	}
	
	/**
	 * 获取客户的指标与指标完成情况
	 */
	private void getClients(Model model,TargetCondition con){
		String clientsTarget = "";
		String clientsTargetData = "";
		String targetp = "";
		String bigAreasName = "";
		String channelIds="";
		
		List<Customer> customers=new ArrayList<Customer>();
		// With byLogin Y the customers come from the employee's own assignments. Otherwise they
		// come from the area code chosen at the previous level.
		if("Y".equals(con.getByLogin())){
			customers=clientService.findRegionApplys(getCurrentEmployee().getCurrentPartner().getId(), getCurrentEmployee().getId());
		}else{
			customers=clientService.findPartnerApplys(getCurrentEmployee().getCurrentPartner().getId(), null, con.getAreaCode());
		}
		
		for(Customer customer:customers){
			// The same condition is reused for every customer, so objectId is overwritten on each
			// pass and keeps the last customer's id after the loop.
			con.setObjectId(customer.getApplyerId());
			Map<String, Double> map = getTargetAndDataByMonth(con);
			double target=map.get("target");
			double targetData=map.get("targetData");
			clientsTarget+="\""+DTOS(target)+"\""+",";
			clientsTargetData+="\""+DTOS(targetData)+"\""+",";
			targetp+="\""+TMP(targetData, target)+"\""+",";
			bigAreasName+="\""+customer.getApplyerName()+"\""+",";
			// objectIds collects customer ids, while the queries use applyer ids and the labels
			// use applyer names.
			channelIds+=customer.getId()+",";
		}
		
		model.addAttribute("salesmanX",splitLastChar(bigAreasName));
		model.addAttribute("target",splitLastChar(clientsTarget));
		model.addAttribute("targetd",splitLastChar(clientsTargetData));
		model.addAttribute("targetp",splitLastChar(targetp));
		model.addAttribute("objectIds", splitLastChar(channelIds));
	}
	
	/**
	 * 获取大区或区域的指标与指标完成情况
	 */
	private void getRefions(Model model,TargetCondition con){
		String areasTarget = "";
		String areasTargetData = "";
		String channelTargetP = "";
		String bigAreasName = "";
		String channelIds="";
		String parentId="";
		// The parent is the chosen channel at step 2 or the chosen big area at step 3. If nothing
		// was chosen, it stays the empty string.
		if("2".equals(con.getStep())&&StringUtils.isNotEmpty(con.getChannelId())){
			parentId=con.getChannelId();
		}else if("3".equals(con.getStep())&&StringUtils.isNotEmpty(con.getBigAreaCode())){
			parentId=con.getBigAreaCode();
		}
		List<Region> regions=new ArrayList<Region>();
		if("Y".equals(con.getByLogin())){
			// Logged-in managers get their own big areas at step 2 and their own areas at step 3.
			// Any other step with byLogin Y leaves the list empty.
			if("2".equals(con.getStep())){
				regions=personnelService.getBigareasByList(getCurrentEmployee().getId());
			}else if("3".equals(con.getStep())){
				regions=personnelService.getAreasByList(getCurrentEmployee().getId());
			}
		}else{
			regions=regionService.getParentAreas(parentId,getCurrentEmployee().getCurrentPartner().getId());
		}
		for(Region region:regions){
			// Writing the region id into bigAreaCode or areaCode narrows the next query to that
			// region. The field keeps the last region's id after the loop.
			if("2".equals(con.getStep())){//判断是哪种步骤
				con.setBigAreaCode(region.getId());
			}else if("3".equals(con.getStep())){
				con.setAreaCode(region.getId());
			}
			Map<String, Double> map = getTargetAndDataByMonth(con);
			double bigAreaTarget=map.get("target");
			double bigAreaTargetData=map.get("targetData");
			areasTarget+="\""+DTOS(bigAreaTarget)+"\""+",";
			areasTargetData+="\""+DTOS(bigAreaTargetData)+"\""+",";
			channelTargetP+="\""+TMP(bigAreaTargetData, bigAreaTarget)+"\""+",";
			bigAreasName+="\""+region.getRegionName()+"\""+",";
			channelIds+=region.getId()+",";
		}
		
		model.addAttribute("salesmanX",splitLastChar(bigAreasName));
		model.addAttribute("target",splitLastChar(areasTarget));
		model.addAttribute("targetd",splitLastChar(areasTargetData));
		model.addAttribute("targetp",splitLastChar(channelTargetP));
		model.addAttribute("objectIds", splitLastChar(channelIds));
	}
	
	/**
	 * 获取每个渠道一个月的指标与指标完成情况
	 */
	private void getChannel(Model model,TargetCondition con){
		// Lists the partner's channel types and queries each one as a separate bar, keyed by
		// channel type id.
		List<ChannelType> channelTypeList = channelTypeService.getChannelTypes(getCurrentEmployee().getCurrentPartner().getId());
		String channelNames = "";
		String channelTarget = "";
		String channelTargetData = "";
		String channelTargetP = "";
		String objectIds="";
		for (ChannelType channelType : channelTypeList) {
			// channelType is overwritten before each query, so each result covers one channel
			// only.
			con.setChannelType(channelType.getId());
			Map<String, Double> map = getTargetAndDataByMonth(con);
			double curChannelTarget=map.get("target");
			double curChannelTargetData=map.get("targetData");
			
			channelNames += "\"" + channelType.getName() + "\"" + ",";
			// These values are concatenated directly instead of through DTOS. String concatenation
			// of a double gives the same text as String.valueOf.
			channelTarget += "\"" + curChannelTarget + "\"" + ",";
			channelTargetData += "\"" + curChannelTargetData + "\"" + ",";     
			objectIds+=channelType.getId()+",";
			//完成百分比,四舍五入保留小数点后2位
			channelTargetP += "\"" + TMP(curChannelTargetData, curChannelTarget) + "\"" + ",";     
		}
		model.addAttribute("target", splitLastChar(channelTarget));
		model.addAttribute("salesmanX",splitLastChar(channelNames));
		model.addAttribute("targetd",splitLastChar(channelTargetData));
		model.addAttribute("targetp", splitLastChar(channelTargetP));
		model.addAttribute("objectIds", splitLastChar(objectIds));
	}
	
	/**
	 * 图标题
	 */
	private void setTitle(Model model, TargetCondition con) {
		String targetTypeName = "";
		String objectName = "";
		// A missing step and step 1 both take the name from the login role. Steps 2 to 4 build a
		// name path from the ids chosen so far, reloading each channel and region from the
		// services.
		if(con.getStep()==null){
			objectName=getObjectNameByLoginRole(getCurrentLoginRole().getRoletype(),con.getYear());
		}else if("1".equals(con.getStep())){
			objectName=getObjectNameByLoginRole(getCurrentLoginRole().getRoletype(),con.getYear());
		}else if("2".equals(con.getStep())&&StringUtils.isNotEmpty(con.getChannelId())){
			ChannelType channel=channelTypeService.getById(con.getChannelId());
			objectName="示例公司--"+channel.getName();
		}else if("3".equals(con.getStep())&&StringUtils.isNotEmpty(con.getBigAreaCode())){
			Region region=regionService.get(con.getBigAreaCode());
			ChannelType channel=channelTypeService.getById(region.getChannelCode());
			objectName="示例公司--"+channel.getName()+"--"+region.getRegionName();
		}else if("4".equals(con.getStep())&&StringUtils.isNotEmpty(con.getAreaCode())){
			Region region=regionService.get(con.getAreaCode());
			// The big area is the area's parent region, while the channel comes from the area's
			// own channel code.
			Region bigArea=regionService.get(region.getParentId());
			ChannelType channel=channelTypeService.getById(region.getChannelCode());
			objectName="示例公司--"+channel.getName()+"--"+bigArea.getRegionName()+"--"+region.getRegionName();
		}
		// Web-point targets are counted in items, and the other listed types in ten-thousands of
		// yuan. An unrecognised type leaves the type name empty and sets no unit.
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
		} else if ("COL_TARGET".equals(con.getTargetType())) {
			targetTypeName = "回款";
			model.addAttribute("unit", "万元");
		} else if ("PGOODS_TARGET".equals(con.getTargetType())) {
			targetTypeName = "重点商品";
			model.addAttribute("unit", "万元");
		} else if ("TPACK_TARGET".equals(con.getTargetType())) {
			targetTypeName = "终端包装";
			model.addAttribute("unit", "万元");
		} else if ("CODE_TARGET".equals(con.getTargetType())) {
			targetTypeName = "条码分销";
			model.addAttribute("unit", "万元");
		}
		
		if (con.getMonth()==null){
			model.addAttribute("title", objectName+targetTypeName);
		}else{
			// Months above 12 denote quarters. For example, 15 gives 15 - 12 = 3, so the title
			// names the third quarter.
			int curMonth=Integer.parseInt(con.getMonth());
			if(curMonth<=12){
				model.addAttribute("title", objectName+con.getMonth()+"月"+targetTypeName);
			}else{
				model.addAttribute("title", objectName+String.valueOf(curMonth-12)+"季度"+targetTypeName);
			}
		}
		
	}
	
	/**
	 * Uses the same partner-versus-organization test as list. The organization gets a
	 * company-and-year name that varies by role, and the city role or any other partner gets the
	 * employee's name and year. An empty or unrecognised role at the organization yields an empty
	 * string.
	 */
	private String getObjectNameByLoginRole(String roleType,String year){
		String objectName="";
		Employee em=getCurrentEmployee();
		if(em.getCurrentPartner().getId().equals(em.getCurrentPartner().getOrganizationid())){
			if(StringUtils.isNotEmpty(roleType)){
				if(Pandect.ceo.equals(roleType)){
					objectName="示例公司" + year + "年度";
				}else if(Pandect.sale.equals(roleType)){
					objectName="示例公司" + year + "年度您所管辖的渠道";
				}else if(Pandect.distict.equals(roleType)){
					objectName="示例公司" + year + "年度您所管辖的大区";
				}else if(Pandect.region.equals(roleType)){
					objectName="示例公司" + year + "年度您所管辖的区域";
				}else if(Pandect.city.equals(roleType)){
					objectName=getCurrentEmployee().getName()+" " + year + "年度";
				}
			}
		}else{
			objectName=getCurrentEmployee().getName()+" " + year + "年度";
		}
		return objectName;
	}
	
	
	/**
	 * 根据月份或者季度  获取对象的指标与指标完成情况
	 * @return   Map中取值用Double类型
	 */
	private Map<String, Double> getTargetAndDataByMonth (TargetCondition con) {
		// Sums target and achieved values over every TargetWrap returned for the condition. For
		// months 1 to 12 the getters are found by name: month 5 calls getM5 on the Target and
		// getM5Data on the wrapper, and each result is cast to Double and unboxed.
		Map<String, Double> targetAndData=new HashMap<String, Double>();
		double t=0d;
		double td=0d;
		try {
			//如果是到月份则查询月份的指标及完成情况；如果到季度则要在Month基础上加12；例如查询第一季度，则Month=13
			//选择时间时候，要判断是在多少月份 多少季度内 
			List<TargetWrap> areaTargets = targetMonthService.queryTargetAndTargetDataByArgs(con, getCurrentEmployee());
			for (TargetWrap targetWrap : areaTargets) {
				int currMonth=Integer.parseInt(con.getMonth());
				Target target=targetWrap.getTarget();
				if(currMonth<=12){
					// getDeclaredMethod searches only the methods declared by the object's own
					// runtime class.
					Method targetM = target.getClass().getDeclaredMethod("getM" + String.valueOf(con.getMonth()));
					t+=(Double) targetM.invoke(target);
					Method targetDataM = targetWrap.getClass().getDeclaredMethod("getM" + String.valueOf(con.getMonth()) + "Data");
					td+=(Double) targetDataM.invoke(targetWrap);
				}else{
						// Quarter codes 13 to 16 are summed with direct getters instead of
						// reflection, and the same helper serves both the plan and the achieved
						// side.
						double targetSeason=getSeasonTargetOrData(con.getMonth(), target);
						t+=targetSeason;
						
						double targetDataSeason=getSeasonTargetOrData(con.getMonth(), targetWrap);
						td+=targetDataSeason;
					}
				}
		} catch (Exception e) {
			// Any query or reflection failure is wrapped in AppException, so the caller never
			// receives a partially filled map.
			throw new AppException("按月份获取目标或者实际完成情况出错！", e);
		}
		// Both keys are always present, so callers can unbox them directly. With no wraps both
		// values are 0.0.
		targetAndData.put("target",t);
		targetAndData.put("targetData",td);
		return targetAndData;
	}
	
	/**
	 * 根据季度获取指标或者指标完成情况
	 * @param month Month=13为第一季度；14为第二季度以此类推
	 */
	private double getSeasonTargetOrData(String month,Object targetObj){
		// The object's type selects plan values for a Target or achieved values for a TargetWrap.
		// A month string outside 13 to 16, or any other object type, returns 0.
		double targetSeason=0;
		if(targetObj instanceof Target){
			Target target=(Target) targetObj;
			if("13".equals(month)){
				targetSeason+=target.getM1()+target.getM2()+target.getM3();
			}else if("14".equals(month)){
				targetSeason+=target.getM4()+target.getM5()+target.getM6();
			}else if("15".equals(month)){
				targetSeason+=target.getM7()+target.getM8()+target.getM9();
			}else if("16".equals(month)){
				targetSeason+=target.getM10()+target.getM11()+target.getM12();
			}
		}else if(targetObj instanceof TargetWrap){
			TargetWrap tw=(TargetWrap) targetObj;
			if("13".equals(month)){
				targetSeason+=tw.getM1Data()+tw.getM2Data()+tw.getM3Data();
			}else if("14".equals(month)){
				targetSeason+=tw.getM4Data()+tw.getM5Data()+tw.getM6Data();
			}else if("15".equals(month)){
				targetSeason+=tw.getM7Data()+tw.getM8Data()+tw.getM9Data();
			}else if("16".equals(month)){
				targetSeason+=tw.getM10Data()+tw.getM11Data()+tw.getM12Data();
			}
		}
		return targetSeason;
	}
   
	/**
	 * double转String
	 */
	private String DTOS(double d){
		// String.valueOf keeps the full double text, so 12.5 becomes 12.5 and 3 becomes 3.0, with
		// no rounding.
		return String.valueOf(d);	
	}
	
	//tm target tdm targetData
	private String TMP(double tdm,double tm){
		// A zero on either side returns 0.00, which also avoids dividing by zero. Achievement
		// above target is capped at 100.00. Otherwise 45 of 60 gives 75.00, and 1 of 3 gives
		// 33.333… rounded half up to 33.33.
		if(tdm==0||tm==0){
			return "0.00";
		}else if(tdm>tm){
			return "100.00";
		}else{
			double p=(tdm/tm)*100;
			BigDecimal big=BigDecimal.valueOf(p).setScale(2, BigDecimal.ROUND_HALF_UP);
			return big.toString();
		}
	}
	
	/**
	 * 去除字符串中最后一个","
	 */
	private String splitLastChar(String str){
		// Removes only the trailing separator, so a,b, becomes a,b. An empty string, as produced
		// when a loop has no items, comes back unchanged.
		int index=str.lastIndexOf(",");
		if(index<0){
			return str;
		}
		return str.substring(0,index);
	}

	
	/**
	 * 获取当前登录用户的角色类型
	 */
	private Position getCurrentLoginRole(){
		// The first position returned is taken as the login role. An empty list yields a newly
		// constructed Position instead.
		List<Position> poList = postService.getRoletype(getCurrentEmployee().getId());
		if (poList.size() > 0) {
		    return poList.get(0);
		}else{
			return new Position();
		}
	}
	
}
