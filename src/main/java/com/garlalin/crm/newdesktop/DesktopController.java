/*
 * Spring MVC controller behind the desktop shell pages: the frame index, the top bar, the side
 * menu, the work dashboard, and a partner switch. Each handler reads the logged-in employee
 * through BaseController's getCurrentEmployee, queries services keyed by the employee and their
 * current partner, fills the Model and returns a FreeMarker template path. The private chart
 * helpers turn yearly sales targets and actuals into comma-separated, quoted strings or a JSON
 * list that the templates embed as chart data. The current partner is the shared state throughout:
 * changePartner.do swaps it on the employee object and then renders the index, so later handlers
 * query the newly chosen partner.
 */
package com.garlalin.crm.newdesktop;

import com.alibaba.fastjson.JSON;
import com.garlalin.crm.accountRelevance.AccountRelevanceService;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.common.SystemOrgService;
import com.garlalin.crm.common.TCBJEnum;
import com.garlalin.crm.desktop.DesktopService;
import com.garlalin.crm.entity.BrandAccountRelevance;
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
 * No class-level mapping is declared, so each handler path below is mapped exactly as written.
 */
@Controller("newdesktop")
public class DesktopController  extends BaseController{
	/**
	 * Services are injected by Spring and only read by the handlers, so the controller keeps no
	 * per-request data in fields.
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
	@Autowired
	private SystemOrgService systemOrgService;
	@Autowired
    AccountRelevanceService accountRelevanceService;
	
	@RequestMapping(value="/index.do",method=RequestMethod.GET)
	public String index(Model model){
		model.addAttribute("currentEmployee",getCurrentEmployee());
		// The page title comes from the configuration key "title" rather than from the employee,
		// so every user sees the same value.
		String title = StringUtils.getConfigure("title");
		model.addAttribute("title", title);
		return "newdesktop/index.ftl";
	}
	
	@RequestMapping(value="/top.do",method=RequestMethod.GET)
	public String top(Model model){
		Employee e = getCurrentEmployee(); 
		model.addAttribute("prefix", StringUtils.getPrefix());
		model.addAttribute("currentEmployee",e);
		// Requires the employee to have a current partner; the relevance lookup pairs the person
		// id with that partner's organization id, not the partner id.
		List <BrandAccountRelevance> accountRelevances = accountRelevanceService.findBrandAccountRelevanceByPerson(e.getId(),e.getCurrentPartner().getOrganizationid());
        model.addAttribute("accountRelevances", accountRelevances);
		return "newdesktop/top.ftl";
	}
	
	@RequestMapping(value="/menu.do",method=RequestMethod.GET)
	public String menu(Model model){
		Employee me = getCurrentEmployee();
		model.addAttribute("superMan",systemOrgService.isSuperMan(me));
		model.addAttribute("currentEmployee",me);
		String type = loginInfo();
		model.addAttribute("type",type);
		return "newdesktop/menu.ftl";
	}
	
	@RequestMapping(value="/work.do",method=RequestMethod.GET)
	public String work(Model model,HttpServletRequest request,HttpServletResponse response){
		Employee me = getCurrentEmployee();
		
		// The stats array goes to the view whole; what each index means is decided by
		// OrderApplyService and read by position in the template.
		int[] stats = orderService.getOrderStats(me.getId(),me.getCurrentPartner().getId());
		model.addAttribute("stats",stats);
		
		// Six notice categories are fetched with the same two trailing arguments, and each list
		// goes to the view under its own key.
		List<Notice> newsNList=service.getNoticeByType(me, "NEWS", "2", null);
		List<Notice> sysNList=service.getNoticeByType(me, "NOTICE", "2", null);
		List<Notice> proNList=service.getNoticeByType(me, "PRODUCT_INF", "2", null);
		List<Notice> proDataNList=service.getNoticeByType(me, "PRODUCT_DATA", "2", null);
		List<Notice> dynList=service.getNoticeByType(me, "PRODUCT_DYNAMIC", "2", null);
		List<Notice> advertList=service.getNoticeByType(me, "AD", "2", null);
		model.addAttribute("newsNList",newsNList);
		model.addAttribute("sysNList",sysNList);
		model.addAttribute("proNList",proNList);
		model.addAttribute("proDataNList",proDataNList);
		model.addAttribute("dynList",dynList);
		model.addAttribute("advertList",advertList);
		
		// Uploaded files are split into two lists by the type strings "license" and "criterion".
		List<DataUpload> licenseList = service.getDataUploadByType(me,"license");  
		List<DataUpload> criterionList = service.getDataUploadByType(me,"criterion"); 
				
		model.addAttribute("licenseList",licenseList);  
		model.addAttribute("criterionList",criterionList);
		
		HintNumber hit = productService.getStatProduct(me.getCurrentPartner().getId());
		model.addAttribute("hit",hit);
		
		int score=scoreService.getExchangeOrdersNumber(me.getCurrentPartner().getId(),"Submitted");
		model.addAttribute("score",score);
		
		Long draftCount = shopService.getDraftShopList(me);
		// The view reads this count under the key "drafCount" as written here; renaming either
		// side breaks the page.
		model.addAttribute("drafCount",draftCount);
		
		Long auditCount = shopService.getAuditShopCount(me);
		model.addAttribute("auditCount",auditCount);
		// Like stats, counts is a positional array whose slots are interpreted by the template.
		int [] counts = partnerService.getSketchCount(me.getId(),me.getCurrentPartner().getId());
		model.addAttribute("counts",counts);
		// 未评论
		Long[] replayCount = replyService.replayCount(me.getCurrentPartner().getId());
		model.addAttribute("replayCount",replayCount);
		
		// Organization partners see orders waiting for their approval, and other partners see the
		// orders they applied for; each list is loaded only when the user holds the right for the
		// matching page URL, otherwise neither key is set.
		if(me.getCurrentPartner().isOrg()){
			if(rightService.hasRightByUser(me.getId(), "/orderapply/approves.do")){
				OrderApplyCondition con = new OrderApplyCondition();
				con.setSupplierId(me.getCurrentPartner().getId());
				// Only orders in the approve audit state are listed, filtered to the user's
				// regions, with the current partner acting as supplier.
				con.getOrderStates().add(TCBJEnum.AuditState.approve.getValue());
				con.setEmployeeId(me.getId());
				con.setRegionFilter(true);
				con.setCurrentPartnerId(me.getCurrentPartner().getId());
				// The service takes the sort clause as a raw string; newest orders come first.
				List orderApplys = 	orderService.findOrderApplys(con, "order by o.createDt desc").getList();
				model.addAttribute("approveOrders",orderApplys);
			}
		}else{
			if(rightService.hasRightByUser(me.getId(), "/orderapply/applys.do")){
				OrderApplyCondition con = new OrderApplyCondition();
				// Here the current partner is the applicant, and no state or region filter is
				// applied.
				con.setApplyerId(me.getCurrentPartner().getId());
				con.setEmployeeId(me.getId());
				List orderApplys = orderService.findOrderApplys(con,"order by o.createDt desc").getList();
				model.addAttribute("applyOrders",orderApplys);
			}
		}
		
		model.addAttribute("userName",me.getName());
		model.addAttribute("userId",me.getId());
		model.addAttribute("partnerName",me.getCurrentPartner().getName());
		model.addAttribute("bottom",StringUtils.getBottom());
		model.addAttribute("phone",StringUtils.getPhone());
		return "newdesktop/work.ftl";
	}
	
	private void chart4Partner(Model model, Employee me){
		// Targets are looked up for the current calendar year, type SAL_TARGET, with the employee
		// id as the target's object.
		TargetCondition condition = new TargetCondition();
		condition.setYear(String.valueOf(DateUtils.getYear()));
		condition.setTargetType("SAL_TARGET");
		condition.setObjectId(me.getId());
		// One page of up to 1000 rows is requested, but only the first wrap is charted.
		List<TargetWrap>list = targetService.queryBySalesman(condition,me,0,1000).getList();
		if(list != null && list.size() > 0){
			TargetWrap tw = list.get(0);
			model.addAttribute("condition",condition);
			// Twelve month labels, already quoted and comma-separated, so the template can place
			// them straight inside a JavaScript array literal.
			model.addAttribute("salesmanX", "\"一月\",\"二月\",\"三月\",\"四月\",\"五月\",\"六月\",\"七月\",\"八月\",\"九月\",\"十月\",\"十一月\",\"十二月\"");
			// Builds the monthly target series in the same quoted form; for example, monthly
			// targets of 10, 20, … give "10","20",… and a null month value is appended as the text
			// null inside quotes.
			String target = new StringBuilder("")
					.append("\"").append(tw.getTarget().getM1()).append("\",")
					.append("\"").append(tw.getTarget().getM2()).append("\",")
					.append("\"").append(tw.getTarget().getM3()).append("\",")
					.append("\"").append(tw.getTarget().getM4()).append("\",")
					.append("\"").append(tw.getTarget().getM5()).append("\",")
					.append("\"").append(tw.getTarget().getM6()).append("\",")
					.append("\"").append(tw.getTarget().getM7()).append("\",")
					.append("\"").append(tw.getTarget().getM8()).append("\",")
					.append("\"").append(tw.getTarget().getM9()).append("\",")
					.append("\"").append(tw.getTarget().getM10()).append("\",")
					.append("\"").append(tw.getTarget().getM11()).append("\",")
					.append("\"").append(tw.getTarget().getM12()).append("\"")
					.toString();
			// Actual monthly figures, in the same shape and order as the target series.
			String data =  new StringBuilder("")
					.append("\"").append(tw.getM1Data()).append("\",")
					.append("\"").append(tw.getM2Data()).append("\",")
					.append("\"").append(tw.getM3Data()).append("\",")
					.append("\"").append(tw.getM4Data()).append("\",")
					.append("\"").append(tw.getM5Data()).append("\",")
					.append("\"").append(tw.getM6Data()).append("\",")
					.append("\"").append(tw.getM7Data()).append("\",")
					.append("\"").append(tw.getM8Data()).append("\",")
					.append("\"").append(tw.getM9Data()).append("\",")
					.append("\"").append(tw.getM10Data()).append("\",")
					.append("\"").append(tw.getM11Data()).append("\",")
					.append("\"").append(tw.getM12Data()).append("\"")
					.toString();
			
			// Monthly progress values, aligned month for month with the two series above.
			String p = new StringBuilder("")
					.append("\"").append(tw.getM1ProgressNum()).append("\",")
					.append("\"").append(tw.getM2ProgressNum()).append("\",")
					.append("\"").append(tw.getM3ProgressNum()).append("\",")
					.append("\"").append(tw.getM4ProgressNum()).append("\",")
					.append("\"").append(tw.getM5ProgressNum()).append("\",")
					.append("\"").append(tw.getM6ProgressNum()).append("\",")
					.append("\"").append(tw.getM7ProgressNum()).append("\",")
					.append("\"").append(tw.getM8ProgressNum()).append("\",")
					.append("\"").append(tw.getM9ProgressNum()).append("\",")
					.append("\"").append(tw.getM10ProgressNum()).append("\",")
					.append("\"").append(tw.getM11ProgressNum()).append("\",")
					.append("\"").append(tw.getM12ProgressNum()).append("\"")
					.toString();
			model.addAttribute("salesmanCount1", target);
			model.addAttribute("salesmanCount2", data);
			model.addAttribute("salesmanCount3", p);
		}else{
			// With no target row, the same keys are filled with twelve zeros so the template
			// renders the same chart shape.
			model.addAttribute("condition",condition);
			model.addAttribute("salesmanX", "\"一月\",\"二月\",\"三月\",\"四月\",\"五月\",\"六月\",\"七月\",\"八月\",\"九月\",\"十月\",\"十一月\",\"十二月\"");
			String target = new StringBuilder("")
					.append("\"").append("0").append("\",")
					.append("\"").append("0").append("\",")
					.append("\"").append("0").append("\",")
					.append("\"").append("0").append("\",")
					.append("\"").append("0").append("\",")
					.append("\"").append("0").append("\",")
					.append("\"").append("0").append("\",")
					.append("\"").append("0").append("\",")
					.append("\"").append("0").append("\",")
					.append("\"").append("0").append("\",")
					.append("\"").append("0").append("\",")
					.append("\"").append("0").append("\"")
					.toString();
			String data =  new StringBuilder("")
					.append("\"").append("0").append("\",")
					.append("\"").append("0").append("\",")
					.append("\"").append("0").append("\",")
					.append("\"").append("0").append("\",")
					.append("\"").append("0").append("\",")
					.append("\"").append("0").append("\",")
					.append("\"").append("0").append("\",")
					.append("\"").append("0").append("\",")
					.append("\"").append("0").append("\",")
					.append("\"").append("0").append("\",")
					.append("\"").append("0").append("\",")
					.append("\"").append("0").append("\"")
					.toString();
			
			String p = new StringBuilder("")
					.append("\"").append("0").append("\",")
					.append("\"").append("0").append("\",")
					.append("\"").append("0").append("\",")
					.append("\"").append("0").append("\",")
					.append("\"").append("0").append("\",")
					.append("\"").append("0").append("\",")
					.append("\"").append("0").append("\",")
					.append("\"").append("0").append("\",")
					.append("\"").append("0").append("\",")
					.append("\"").append("0").append("\",")
					.append("\"").append("0").append("\",")
					.append("\"").append("0").append("\"")
					.toString();
			model.addAttribute("salesmanCount1", target);
			model.addAttribute("salesmanCount2", data);
			model.addAttribute("salesmanCount3", p);
		}
	}
	/**
	 * Produces the same model keys from the same query as chart4Partner; if both were applied to
	 * one model, the later call's values would remain.
	 */
	private void chart4Employee(Model model, Employee me){
		TargetCondition condition = new TargetCondition();
		condition.setYear(String.valueOf(DateUtils.getYear()));
		condition.setTargetType("SAL_TARGET");
		condition.setObjectId(me.getId());
		List<TargetWrap>list = targetService.queryBySalesman(condition,me,0,1000).getList();
		if(list != null && list.size() > 0){
			TargetWrap tw = list.get(0);
			model.addAttribute("condition",condition);
			model.addAttribute("salesmanX", "\"一月\",\"二月\",\"三月\",\"四月\",\"五月\",\"六月\",\"七月\",\"八月\",\"九月\",\"十月\",\"十一月\",\"十二月\"");
			String target = new StringBuilder("")
					.append("\"").append(tw.getTarget().getM1()).append("\",")
					.append("\"").append(tw.getTarget().getM2()).append("\",")
					.append("\"").append(tw.getTarget().getM3()).append("\",")
					.append("\"").append(tw.getTarget().getM4()).append("\",")
					.append("\"").append(tw.getTarget().getM5()).append("\",")
					.append("\"").append(tw.getTarget().getM6()).append("\",")
					.append("\"").append(tw.getTarget().getM7()).append("\",")
					.append("\"").append(tw.getTarget().getM8()).append("\",")
					.append("\"").append(tw.getTarget().getM9()).append("\",")
					.append("\"").append(tw.getTarget().getM10()).append("\",")
					.append("\"").append(tw.getTarget().getM11()).append("\",")
					.append("\"").append(tw.getTarget().getM12()).append("\"")
					.toString();
			String data =  new StringBuilder("")
					.append("\"").append(tw.getM1Data()).append("\",")
					.append("\"").append(tw.getM2Data()).append("\",")
					.append("\"").append(tw.getM3Data()).append("\",")
					.append("\"").append(tw.getM4Data()).append("\",")
					.append("\"").append(tw.getM5Data()).append("\",")
					.append("\"").append(tw.getM6Data()).append("\",")
					.append("\"").append(tw.getM7Data()).append("\",")
					.append("\"").append(tw.getM8Data()).append("\",")
					.append("\"").append(tw.getM9Data()).append("\",")
					.append("\"").append(tw.getM10Data()).append("\",")
					.append("\"").append(tw.getM11Data()).append("\",")
					.append("\"").append(tw.getM12Data()).append("\"")
					.toString();
			
			String p = new StringBuilder("")
					.append("\"").append(tw.getM1ProgressNum()).append("\",")
					.append("\"").append(tw.getM2ProgressNum()).append("\",")
					.append("\"").append(tw.getM3ProgressNum()).append("\",")
					.append("\"").append(tw.getM4ProgressNum()).append("\",")
					.append("\"").append(tw.getM5ProgressNum()).append("\",")
					.append("\"").append(tw.getM6ProgressNum()).append("\",")
					.append("\"").append(tw.getM7ProgressNum()).append("\",")
					.append("\"").append(tw.getM8ProgressNum()).append("\",")
					.append("\"").append(tw.getM9ProgressNum()).append("\",")
					.append("\"").append(tw.getM10ProgressNum()).append("\",")
					.append("\"").append(tw.getM11ProgressNum()).append("\",")
					.append("\"").append(tw.getM12ProgressNum()).append("\"")
					.toString();
			model.addAttribute("salesmanCount1", target);
			model.addAttribute("salesmanCount2", data);
			model.addAttribute("salesmanCount3", p);
		}else{
			model.addAttribute("condition",condition);
			model.addAttribute("salesmanX", "\"一月\",\"二月\",\"三月\",\"四月\",\"五月\",\"六月\",\"七月\",\"八月\",\"九月\",\"十月\",\"十一月\",\"十二月\"");
			String target = new StringBuilder("")
					.append("\"").append("0").append("\",")
					.append("\"").append("0").append("\",")
					.append("\"").append("0").append("\",")
					.append("\"").append("0").append("\",")
					.append("\"").append("0").append("\",")
					.append("\"").append("0").append("\",")
					.append("\"").append("0").append("\",")
					.append("\"").append("0").append("\",")
					.append("\"").append("0").append("\",")
					.append("\"").append("0").append("\",")
					.append("\"").append("0").append("\",")
					.append("\"").append("0").append("\"")
					.toString();
			String data =  new StringBuilder("")
					.append("\"").append("0").append("\",")
					.append("\"").append("0").append("\",")
					.append("\"").append("0").append("\",")
					.append("\"").append("0").append("\",")
					.append("\"").append("0").append("\",")
					.append("\"").append("0").append("\",")
					.append("\"").append("0").append("\",")
					.append("\"").append("0").append("\",")
					.append("\"").append("0").append("\",")
					.append("\"").append("0").append("\",")
					.append("\"").append("0").append("\",")
					.append("\"").append("0").append("\"")
					.toString();
			
			String p = new StringBuilder("")
					.append("\"").append("0").append("\",")
					.append("\"").append("0").append("\",")
					.append("\"").append("0").append("\",")
					.append("\"").append("0").append("\",")
					.append("\"").append("0").append("\",")
					.append("\"").append("0").append("\",")
					.append("\"").append("0").append("\",")
					.append("\"").append("0").append("\",")
					.append("\"").append("0").append("\",")
					.append("\"").append("0").append("\",")
					.append("\"").append("0").append("\",")
					.append("\"").append("0").append("\"")
					.toString();
			model.addAttribute("salesmanCount1", target);
			model.addAttribute("salesmanCount2", data);
			model.addAttribute("salesmanCount3", p);
		}
	}
	private void chart4BigArea(Model model, Employee me){
		//大区
		List<Region> 	bagAreasList= regionService.getBigAreas(me.getCurrentPartner().getOrganizationid());
		TargetCondition condition = new TargetCondition();
		condition.setYear(String.valueOf(DateUtils.getYear()));
		condition.setTargetType("SAL_TARGET");
		List<TargetWrap>list = targetService.queryByBigarea(condition,me,0,1000).getList();
		// Wraps are indexed by big-area id so each region can find its target; if two wraps share
		// an id, the later one wins.
		Map<String, TargetWrap> map =new HashMap<String, TargetWrap>();
		String bigAreaName = "",count1 = "",count2 = "",count5 = "",count6 = "",count7 = "";
		for (int j = 0; j < list.size(); j++) {
			map.put(list.get(j).getTarget().getBigareaId(), list.get(j));
		}
		for (int i = 0; i < bagAreasList.size(); i++) {
			bigAreaName  +="\""+bagAreasList.get(i).getRegionName()+"\",";
			// A region with no wrap still gets zero entries, keeping every series the same length
			// as the label list.
			if(map.get(bagAreasList.get(i).getId()) == null){
				count1 +="\""+ 0+"\","; 
				count2 +="\""+ 0+"\",";
				// count5 and count6 are object-literal fragments for value/name chart data, for
				// example {value:0, name:'North'},.
				count5 +="{value:"+0+", name:'"+bagAreasList.get(i).getRegionName() +"'},";
				count6 +="{value:"+0+", name:'"+bagAreasList.get(i).getRegionName() +"'},";
				// Progress placeholders are written as "0.0", unlike the "0" used in count1 and
				// count2.
				count7 += "\""+0.0+"\"," ; 
			}else{
				// count1 holds the yearly target, count2 the yearly actual, and count7 the yearly
				// progress for the region.
				count1 +="\""+ map.get(bagAreasList.get(i).getId()).getTarget().getY()+"\",";
				count2 +="\""+ map.get(bagAreasList.get(i).getId()).getYearData()+"\",";
				count5 +="{value:"+map.get(bagAreasList.get(i).getId()).getTarget().getY()+", name:'"+bagAreasList.get(i).getRegionName() +"'},";
				count6 +="{value:"+map.get(bagAreasList.get(i).getId()).getYearData()+", name:'"+bagAreasList.get(i).getRegionName() +"'},";
				count7 += "\""+map.get(bagAreasList.get(i).getId()).getYearProgressNum()+"\",";
			}
		}
		// Drops the trailing comma from each string when at least one region was added; with no
		// regions every string stays empty. For two regions A and B, bigAreaName becomes "A","B".
		if(bigAreaName.length()>1){
			bigAreaName = bigAreaName.substring(0,bigAreaName.length()-1);
			count1 = count1.substring(0,count1.length()-1);
			count2 = count2.substring(0,count2.length()-1);
			count5 = count5.substring(0,count5.length()-1);
			count6 = count6.substring(0,count6.length()-1);
			count7 = count7.substring(0,count7.length()-1);
		}
		model.addAttribute("condition", condition);
		model.addAttribute("bigAreaName", bigAreaName);
		model.addAttribute("count1", count1);
		model.addAttribute("count2", count2);
		model.addAttribute("count5", count5);
		model.addAttribute("count6", count6);
		model.addAttribute("count7", count7);
		
	}
	private void chart4Pandect(Model model, Employee me){
			// Each dictionary item is one target type; it gets one label in sale and one Pandect
			// slot that the totals below are added to.
			List<DictionaryItem> targetTypes = pandectReportService.tragetList("TCBJ_PACT_TARGET_TYPE","Y");
			String sale = null;
			List<Pandect> pandectList= new ArrayList<Pandect>();
			for(int i = 0; i < targetTypes.size(); i++){
				DictionaryItem targetType = targetTypes.get(i);
				// sale starts as the first type's value in quotes, and each later type is appended
				// after a comma.
				if(i == 0){
					sale = new StringBuilder().append("\"").append(targetType.getVal()).append("\"").toString();
				}else{
					sale = new StringBuilder(sale).append(",\"").append(targetType.getVal()).append("\"").toString();
				}
				// On the last type, sale is padded with empty labels up to five entries; this
				// reuses the loop index i, which is safe only because it is the last pass. With
				// three types: "a","b","c","","". With no types at all, sale stays null.
				if(i == targetTypes.size() -1 && i<5){
					for(;i<4;i++){
						sale = new StringBuilder(sale).append(",\"\"").toString();
					}
				}
				
				// The slot starts at zero target and zero actual; its type is the dictionary
				// item's name, which is what targets are matched against later.
				Pandect target = new Pandect();
				target.setName(targetType.getVal());
				target.setType(targetType.getName());
				target.setYear(String.valueOf(DateUtils.getYear()));
				target.setTarget_all(0.0);
				target.setTarget_now(0.0);
				target.setUnit(targetType.getDescText());
				pandectList.add(target);
			}
			TargetCondition condition = new TargetCondition();
			condition.setYear(String.valueOf(DateUtils.getYear()));
			// Only the first position's role type is used; with no positions it stays null, and
			// setsName then leaves sName empty.
			List<Position> poList = postService.getRoletype(me.getId());
			String roletype = null;
			if(poList.size()>0){
			 roletype = poList.get(0).getRoletype();
			}
			Map<String, String> map = new HashMap<String,String>();  
			String sName = "";
			
			sName = setsName(roletype,sName,me.getName());
			
			String pType="";
			// Reads the current employee again instead of using me; the branch depends on whether
			// the current partner's id equals its organization id.
			String tId = getCurrentEmployee().getCurrentPartner().getId();
			String oId = getCurrentEmployee().getCurrentPartner().getOrganizationid();
			
			// The partner-is-organization case splits on the city role: "人员" for that role, "客户"
			// for any other, and "经销商" when the partner differs from its organization.
			if(tId.equals(oId)){  //org 人员
				if(Pandect.city.equals(roletype)){  
					pType = "人员";
				}else{
					pType = "客户"; //org 客户
				}
			}else{
				pType = "经销商";//个人
			}
			condition.setpType(pType);
			// The report returns three lists: planned targets, contract targets and actual data.
			// The first two feed target_all, the last feeds target_now.
			Pandect pandect= pandectReportService.queryByPartner(condition,me);
			List<Target> targetList = pandect.getTargetList();
			for (int i = 0; i < targetList.size(); i++) {
				Target target = targetList.get(i);
				// Records year plus type as seen, so actual data for that year and type is counted
				// later.
				setInfo(map,roletype,target.getYear() + target.getType());
				Double count = 0.0;
				// setM maps null months to 0.0, so a year with some blank months still sums; for
				// example 5 and 7 with ten nulls gives 12.0.
				count += setM(target.getM1())+setM(target.getM2())+setM(target.getM3())+ setM(target.getM4());
				count += setM(target.getM5())+setM(target.getM6())+setM(target.getM7())+ setM(target.getM8());
				count += setM(target.getM9())+setM(target.getM10())+setM(target.getM11())+setM(target.getM12());
				// The sum is added to every slot whose type matches, so two dictionary items with
				// the same name would both receive it.
				for (Pandect pandects : pandectList) {
					if(pandects.getType().equals(target.getType())){
						Double target_all = pandects.getTarget_all() + count;
						pandects.setTarget_all(target_all);
					}
				}
			}
			List<PactMbo> pactMboList = pandect.getPactMboList();
			for (int i = 0; i < pactMboList.size(); i++) {
				PactMbo pactMbo = pactMboList.get(i);
				// Contract targets register their year and type just like planned targets and add
				// to the same target_all.
				setInfo(map,roletype,pactMbo.getYear() + pactMbo.getTargetType());
				Double count = 0.0;
				count += setM(pactMbo.getMonth1())+setM(pactMbo.getMonth2())+setM(pactMbo.getMonth3())+ setM(pactMbo.getMonth4());
				count += setM(pactMbo.getMonth5())+setM(pactMbo.getMonth6())+setM(pactMbo.getMonth7())+ setM(pactMbo.getMonth8());
				count += setM(pactMbo.getMonth9())+setM(pactMbo.getMonth10())+setM(pactMbo.getMonth11())+setM(pactMbo.getMonth12());
				for (Pandect pandects : pandectList) {
					if(pandects.getType().equals(pactMbo.getTargetType())){
						Double target_all = pandects.getTarget_all() + count;
						pandects.setTarget_all(target_all);
					}
				}
			}
			List<TargetData> targetDataList = pandect.getTargetDataList();
			for (int i = 0; i < targetDataList.size(); i++) {
				TargetData targetData = targetDataList.get(i);
				// Actual data counts only when a target or contract row of the same year and type
				// was registered above; other rows are skipped.
				if(boolInfo(map,roletype,targetData)){
					Double count = 0.0;
					count += targetData.getM1()+targetData.getM2()+targetData.getM3()+targetData.getM4();
					count += targetData.getM5()+targetData.getM6()+targetData.getM7()+targetData.getM8();
					count += targetData.getM9()+targetData.getM10()+targetData.getM11()+targetData.getM12();
					for (Pandect pandects : pandectList) {
						if(pandects.getType().equals(targetData.getType())){
							Double target_now = pandects.getTarget_now() + count;
							pandects.setTarget_now(target_now);
						}
					}
				}
			}
			for (Pandect pandects : pandectList) {
				// Slots with a null or empty type get no percent and no rounding.
				if(pandects.getType()!=null&&!"".equals(pandects.getType())){
					Double target_all = pandects.getTarget_all();
					Double target_now = pandects.getTarget_now();
					// With no target, the percent is the text "0.0"; with a target but no actual
					// it is "0"; otherwise Percent gives a two-decimal value, for example 30 of
					// 120 gives 25.0.
					if(target_all==0){
						pandects.setPercent(target_all+"");
					}else if(target_now==0){
						pandects.setPercent("0");
					}else{
						pandects.setPercent(Percent(target_now,target_all)+"");
					}
					// Amounts in the "万元" unit are rounded half-up to four decimals after the
					// percent is computed, so the percent uses the unrounded totals.
					if("万元".equals(pandects.getUnit())){
						BigDecimal all = BigDecimal.valueOf(target_all).setScale(4, BigDecimal.ROUND_HALF_UP);
						pandects.setTarget_all(all.doubleValue());
						BigDecimal now = BigDecimal.valueOf(target_now).setScale(4, BigDecimal.ROUND_HALF_UP);
						pandects.setTarget_now(now.doubleValue());
					}
				}
			}
			// The whole slot list is serialized with fastjson and handed to the view as a JSON
			// string.
			String items = JSON.toJSONString(pandectList);
			//下方柱状图
			model.addAttribute("condition", condition);
			model.addAttribute("sName", sName);
			model.addAttribute("sale", sale);
			model.addAttribute("targetList", items);
	}
	
	/**
	 * Formats one value as a quoted chart cell with a trailing comma, for example 12.5 gives
	 * "12.5",; when StringUtils.isNull reports the value as null, the cell is "0".
	 */
	public String toString (Double m){
		if(StringUtils.isNull(m)){
			return "\"0\","; 
		}
		return new StringBuilder().append("\"").append(String.valueOf(m)).append("\",").toString();
	
	}
	@RequestMapping(value="/changePartner.do",method=RequestMethod.GET)
	public String change(String id,Model model){
		Employee me = getCurrentEmployee();
		for(EmployeePartner p:me.getPartners()){
			// A null or unknown id matches nothing and leaves the current partner unchanged; if
			// ids repeated, the last match would win.
			if(p.getId().equals(id)){
				me.setCurrentPartner(p);
			}
		}
		// Renders the index template directly rather than redirecting, so the browser address
		// stays on changePartner.do.
		return index(model);
	}
	/**
	 * 当前登录经销商属性
	 */
	public String loginInfo(){
		Employee e = getCurrentEmployee(); 
		// The flag is read from a fresh partner record fetched by the current partner's id, not
		// from the employee's partner object; menu.do exposes it to the view as type.
		String logId = e.getCurrentPartner().getId();
		Partner partner = partnerService.getSimplePartner(logId);
		String type= partner.getPartnerShipFlag();
		return type;
	}
	
	
	/**
	 * Returns tdm as a percentage of tm, truncated to two decimals: 1 of 3 gives 33.333…, then
	 * 3333 after scaling, then 33.33. Callers must make sure tm is not zero.
	 */
	private double Percent (double tdm, double tm){
		int k=100;
		double p = tdm/tm*k;
		int i=(int)(p * k);
		return (double) i/k;
	}
	
	/**
	 * Truncates tdm toward zero to a multiple of 1/t; for example 3.14159 with t = 100 gives 314,
	 * then 3.14.
	 */
	private double Percent2 (double tdm, int t){
		int i=(int)(tdm * t);
		return (double) i/t;
	}
	
	
	/**
	 * Picks the chart heading from the role type, with the current year in it; the city role gets
	 * the employee's own name, and an unmatched or null role returns the sName passed in.
	 */
	public String setsName(String roletype,String sName,String roleName){
		String year= String.valueOf(DateUtils.getYear());
		if(Pandect.ceo.equals(roletype)){  // CEO
			sName =  "示例公司"+year+"年度目标完成情况";
		}else if(Pandect.sale.equals(roletype)){  //销售副总
			sName =  "示例公司"+year+"年度您所管辖的渠道目标完成情况";
		}else if(Pandect.distict.equals(roletype)){  //大区经理
			sName =  "示例公司"+year+"年度您所管辖的大区目标完成情况";
		}else if(Pandect.region.equals(roletype)){  //办事处总经
			sName =  "示例公司"+year+"年度您所管辖的区域目标完成情况";
		}else if(Pandect.city.equals(roletype)){	//经理
			sName =  roleName +" "+year+"年度目标完成情况";
		}
		return sName;
	}
	/**
	 * Marks the year-plus-type key as present with "1"; an existing non-empty mark is left alone,
	 * so repeated keys are harmless. The role type does not change the result.
	 */
	public void setInfo(Map<String, String> map , String roletype,String customerId){
		String tw = map.get(customerId);
		if(tw == null || "".equals(tw)){
			map.put(customerId,"1");
		}
	}
	/**
	 * True only when setInfo has already marked the data row's year plus type; rows for a year or
	 * type without a target or contract are not counted.
	 */
	public boolean boolInfo(Map<String, String> map , String roletype,TargetData targetData){
		boolean bool = false;
		String customerId = targetData.getYear()+targetData.getType();
		String tw = map.get(customerId);
		if(tw == null || "".equals(tw)){
			bool = false;
		}else{
			bool = true;
		}
		return bool;
	}
	/**
	 * Null-safe read of one month's value, used by the sums so blank months count as zero.
	 */
	public Double setM(Double M){
		if(M == null){
			M = 0.0;
		}
		return M;
	}
}
