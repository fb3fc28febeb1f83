/*
 * A Spring MVC controller under /predictConfig that manages forecast configurations for the
 * logged-in employee. Every handler first fetches the current employee and passes it on to
 * PredictConfigService or PredictPartnerService. A configuration moves through states: a new one
 * starts as ready, publish sets it to going, and cancel sets it to stop unless it still has
 * pending or approved additions. Product and partner selections arrive through picker dialogs or
 * Excel imports. The import handlers and the cancel refusal answer through the
 * common/iframeRtn.ftl template with a JSON or script payload rather than a redirect.
 */
package com.garlalin.crm.predictConfig;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.common.OrderNoService;
import com.garlalin.crm.common.TCBJEnum;
import com.garlalin.crm.entity.PredictConfig;
import com.garlalin.crm.entity.PredictConfigCustomerRegion;
import com.garlalin.crm.entity.PredictConfigProduct;
import com.garlalin.crm.partner.PartnerCondition;
import com.garlalin.crm.product.ProductCondition;
import com.garlalin.crm.upload.IUploadFile;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/predictConfig")
public class PredictConfigController extends BaseController {
	
	@Autowired
	PredictConfigService predictConfigService;
	
	@Autowired
	PredictPartnerService predictPartnerService;
	
	@Autowired
	OrderNoService orderNoService;
	
	@RequestMapping("/list.do")
	public String list(@ModelAttribute("condition")PredictConfigCondition con,Model model) {
		Employee em = this.getCurrentEmployee();
		con.setOrgId( em.getCurrentPartner().getOrganizationid());
		Page page = predictConfigService.list(con);
		model.addAttribute("condition", con);
		model.addAttribute("page", page);
		return "predictConfig/list.ftl";
	}
	
	//页面初次加载
	@RequestMapping("/add.do")
	public String add(@RequestParam(value = "id", required = false) String id,Model model) {
		Employee em = this.getCurrentEmployee();
		PredictConfig pc = null;
		
		//新增
		if(Beans.isEmpty(id)) {
			pc = new PredictConfig();
			pc.setState(TCBJEnum.ConfigTpye.ready.getValue());
			
			model.addAttribute("predictType", "true");
			model.addAttribute("hidden", "false"); 
		}
		//修改
		else {
			pc = predictConfigService.getPredictConfigById(id, em);
			model.addAttribute("productData",  JSON.toJSONStringWithDateFormat(pc.getProductList(), "yyyy-MM-dd", new SerializerFeature[0]));	
			model.addAttribute("partnerData",  JSON.toJSONStringWithDateFormat(pc.getPartnerList(), "yyyy-MM-dd", new SerializerFeature[0]));	
			model.addAttribute("hidden", "false"); 
		} 
			
		model.addAttribute("em", em);  //当前登录人
		model.addAttribute("predictConfig", pc);
			
		model.addAttribute("canEdit", "true");
		return "predictConfig/add.ftl";
	}
	
	@RequestMapping(value = "/add.do", method = RequestMethod.POST)
	@ResponseBody
	public Result addPost(@Valid @RequestBody PredictConfig pc) {
		Employee em = this.getCurrentEmployee();
	
		predictConfigService.setProducts(pc, em);
		predictConfigService.setPartners(pc, em);
		
		if (Beans.isEmpty(pc.getId())) {
			fillInitData(pc, em);
			predictConfigService.add(pc);
		} else {
			predictConfigService.update(pc, em);
		}
		return getSuccessResult(null);
	}
	
	
	/**
	 * 初始化数据
	 * 
	 * @param pc
	 * @param em
	 */
	public void fillInitData(PredictConfig pc, Employee em) {
		// Start and end dates are widened to the start and end of their days, so the range covers
		// both whole days. Only type "A" has its predict date truncated the same way.
		pc.fillInitData(em);
		pc.setState(TCBJEnum.ConfigTpye.ready.getValue());

	    if ("A".equals(pc.getPredictType())) {
	        pc.setPredictDate(DateUtils.getStartTime(pc.getPredictDate()));
	    }
	    
		pc.setStartDate(DateUtils.getStartTime(pc.getStartDate()));
		pc.setEndDate(DateUtils.getEndTime(pc.getEndDate()));

		// Each new configuration gets a fresh number from the order-number service with the prefix
		// "SOP".
		String configNo = this.orderNoService.maxNoPredictConfig("SOP");
		pc.setConfigNo(configNo);
		
		// Type "B" configurations keep no adjust flag, roll month or predict date, even if the
		// form sent them.
		if(pc.getPredictType().equals("B")) {
			pc.setAllowAdjust( null);
			pc.setRollMonth( null);
			pc.setPredictDate( null);
		}
	}
	
	@RequestMapping("/del.do")
	public String del(@RequestParam(value="id", required=true)String id) {
		Employee em = this.getCurrentEmployee();
		
		predictConfigService.del(id, em);
		
		return "redirect:/predictConfig/list.do";
	}
	
	@RequestMapping("/cancel.do")
	public String cancel(@RequestParam(value="id", required=true)String id, Model model) {
		
		Employee em = this.getCurrentEmployee();
		
		// If additions exist, the state is left unchanged and the browser gets an alert script
		// that returns to the list. The message says these are additions awaiting or having passed
		// OA approval.
		if (predictConfigService.haveAdditionByConfigId(id, em)) {
			model.addAttribute("rtn",
					"<script language=\"javascript\">alert('该配置有待OA审批或OA审批通过的追加单，您无法停用该配置！');window.location.href=base+'/predictConfig/list.do'</script>");
			return "common/iframeRtn.ftl";
		} else {
			predictConfigService.updateState(id, TCBJEnum.ConfigTpye.stop.getValue(), em);
		}
		return "redirect:/predictConfig/list.do";
	}
	
	@RequestMapping(value="/view.do", method = RequestMethod.GET)
	public String view(@RequestParam(value="id", required=true)String id,
					   @RequestParam(value="type", required=false)String type, Model model) {
		Employee em = this.getCurrentEmployee();
		
		PredictConfig pc =  predictConfigService.getPredictConfigById(id, em);
	    // A "publish" type adds a flag for the template; the page is otherwise read-only, with
	    // canEdit false and hidden true.
	    if (Beans.isNotEmpty(type) && "publish".equals(type)) {
	        model.addAttribute("type", "publish");
	      }
		
		model.addAttribute("em", em);
		model.addAttribute("predictConfig", pc);
		model.addAttribute("productData",  JSON.toJSONStringWithDateFormat(pc.getProductList(), "yyyy-MM-dd", new SerializerFeature[0]));	
		model.addAttribute("partnerData",  JSON.toJSONStringWithDateFormat(pc.getPartnerList(), "yyyy-MM-dd", new SerializerFeature[0]));	

		model.addAttribute("canEdit", "false");
		model.addAttribute("hidden", "true");
		return "predictConfig/view.ftl";
	}

	
	@RequestMapping("/publish.do")
	public String publish(@RequestParam(value="id", required=true)String id){
		Employee em = this.getCurrentEmployee();
		
		// Publishing moves the configuration to the going state.
		predictConfigService.updateState(id, TCBJEnum.ConfigTpye.going.getValue(), em);
		
		return "redirect:/predictConfig/list.do";
	}
	
	
	@RequestMapping("/partnerTree.do")
	public String tree(HttpServletRequest request, String ids, String type, Model model) throws Exception {

		Employee e = this.getCurrentEmployee();

		// The tree is rooted at the current employee's partner; ids and type are passed through
		// unchanged to build it.
		String tree = predictPartnerService.getOrgTree(e.getCurrentPartner().getId(), ids, type);
		model.addAttribute("tree", tree);
		
		return "predictConfig/partnerTree.ftl";
	}
	
	@RequestMapping("/ajaxGetChildNode.do")
	public void ajaxGetChildNode(String parentId, String level, String check, HttpServletResponse response) {
		
	    Employee em = getCurrentEmployee();
	    try {
	    	// The service's string is written as the raw response body. If an exception occurs it
	    	// is only printed, and the client receives an empty body.
	    	String result =  predictPartnerService.getChildNodeTree(parentId, level, check, em);
	    	
	    	response.getWriter().write(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	// 选择产品弹层
	@RequestMapping("/getProducts.do")
	public String getProducts() {
		return "predictConfig/selectProduct.ftl";
	}

	@RequestMapping(value = "/selectProduct.do", method = RequestMethod.GET, headers = { "Accept=application/json,application/xml" })
	@ResponseBody
	public Page selectProduct(ProductCondition con) {
		try {
			if (Beans.isNotEmpty(con.getProdname())) {
				// The name is re-read as UTF-8 from its ISO-8859-1 bytes, which repairs query text
				// that the container decoded as Latin-1. If this throws, the name keeps its
				// original value and the search still runs.
				con.setProdname(new String(con.getProdname().getBytes("iso8859-1"), "UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		 Employee em = this.getCurrentEmployee();
		
		Page products = predictConfigService.getProducts(con, em);

		return products;
	}
		
		//选择客户弹层
		@RequestMapping("/getPartners.do")
		public String getPartners() {
			return "predictConfig/selectPartner.ftl";
		}
		
		@RequestMapping(value="/selectPartner.do",method=RequestMethod.GET,headers={"Accept=application/json,application/xml"})
		@ResponseBody
		public Page get_page(PartnerCondition con){
			try {
				if(Beans.isNotEmpty(con.getName())) {
				 // Same Latin-1 to UTF-8 re-decoding as the product search, applied here to the
				 // partner name filter.
				 con.setName(new String(con.getName().getBytes("iso8859-1"),"UTF-8"));	
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	
		 	 Employee me = this.getCurrentEmployee();
			 Page partners = predictConfigService.findPartners(con, me);
			
			return partners;
		} 
		

		@RequestMapping(value = "/productImport.do", method = RequestMethod.POST)
		public String productImport(Model model, HttpServletRequest request) {

			this.getCurrentEmployee();
			
			List<IUploadFile> filelist = uploadFile(request, "productImport");
			
			String url = "";
			// With no uploaded file, the handler returns an error asking for an Excel file.
			if (filelist.size() > 0) {
				for (IUploadFile file : filelist) {

					// Only the field uploadfile_1 supplies the path, and if several match, the
					// last one wins. If none matches, the empty url is still handed to the reader.
					if (file.getFieldName().equals("uploadfile_1")) {
						url = file.getRealPath();
					}
				}

				List<PredictConfigProduct> products = new ArrayList<>();
				List<String> errorMsgs = predictConfigService.readProductsByExcel(url, products);
				
				// Validation errors come back inside a success result with code "-1", so the page
				// must check the code and not the result status. Code "200" carries the parsed
				// products instead.
				if (errorMsgs.size() > 0) {
					Map<String, Object> rtn = new HashMap<>();
					rtn.put("code", "-1");
					rtn.put("data", errorMsgs);
					model.addAttribute("rtn", JSON.toJSONString(this.getSuccessResult(rtn)));
					return "common/iframeRtn.ftl";
				}
			
				Map<String, Object> rtn = new HashMap<>();
				rtn.put("code", "200");
				rtn.put("data", products);
				model.addAttribute("rtn", JSON.toJSONString(this.getSuccessResult(rtn)));
				return "common/iframeRtn.ftl";
			}
			
			model.addAttribute("rtn", JSON.toJSONString(this.getErrorResult("请上传Excel文件")));
			return "common/iframeRtn.ftl";
		}
		
		
		@RequestMapping(value = "/partnerImport.do", method = RequestMethod.POST)
		public String partnerImport( Model model, HttpServletRequest request) {

			this.getCurrentEmployee();
			
			List<IUploadFile> filelist = uploadFile(request, "partnerImport");
			
			String url = "";
			if (filelist.size() > 0) {
				for (IUploadFile file : filelist) {

					// Mirrors the product import, but reads the field uploadfile_2 and fills
					// partner region rows; code "-1" carries the messages and "200" carries the
					// rows.
					if (file.getFieldName().equals("uploadfile_2")) {
						url = file.getRealPath();
					}
				}

				List<PredictConfigCustomerRegion> partners = new ArrayList<>();
				List<String> errorMsgs = predictConfigService.readPartnersByExcel(url, partners);
				
				if (errorMsgs.size() > 0) {
					Map<String, Object> rtn = new HashMap<>();
					rtn.put("code", "-1");
					rtn.put("data", errorMsgs);
					model.addAttribute("rtn", JSON.toJSONString(this.getSuccessResult(rtn)));
					return "common/iframeRtn.ftl";
				}
			
				Map<String, Object> rtn = new HashMap<>();
				rtn.put("code", "200");
				rtn.put("data", partners);
				model.addAttribute("rtn", JSON.toJSONString(this.getSuccessResult(rtn)));
				return "common/iframeRtn.ftl";
			}
			
			model.addAttribute("rtn", JSON.toJSONString(this.getErrorResult("请上传Excel文件")));
			return "common/iframeRtn.ftl";
		}
		
	
}
