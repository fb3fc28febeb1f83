/*
 * Serves the partner-facing pages and endpoints for applying to create or edit terminal shops and
 * sub-partners. Each GET page first calls login, which resolves the encrypted partner number,
 * stores that partner in the session and exposes it to the template. The matching POST endpoints
 * read that session partner back through getCurrentPartner, so a GET page must be opened in the
 * same session before a save will pass validatePartner. Saves run duplicate checks through the
 * private validate helpers and then hand the record to ShopService or PartnerService with the
 * "DSS" tag.
 */
package com.garlalin.crm.partnershop;

import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.channelType.ChannelTypeService;
import com.garlalin.crm.client.ClientService;
import com.garlalin.crm.common.OrderNoService;
import com.garlalin.crm.common.TCBJEnum;
import com.garlalin.crm.entity.ChannelType;
import com.garlalin.crm.entity.PartnerRecord;
import com.garlalin.crm.entity.Region;
import com.garlalin.crm.entity.Shop;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.partner.PartnerService;
import com.garlalin.crm.region.RegionService;
import com.garlalin.crm.shop.ShopEnum;
import com.garlalin.crm.shop.ShopService;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.EmployeePartner;
import com.garlalin.crm.view.Partner;
import com.garlalin.crm.view.ShopView;
import com.garlalin.util.CyptoUtils;
import com.garlalin.util.DateUtils;
import com.garlalin.util.SessionUtils;
import com.garlalin.util.StringUtils;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Controller
@RequestMapping("/_dsstocspshop")
public class PartnerShopController extends BaseController {

     @Autowired
	 PartnerService partnerService;
	 @Autowired
	 OrderNoService orderNoService;

	 @Autowired
	 Cache cache;
	 @Autowired
	 ChannelTypeService channelTypeService;
	 @Autowired
	 RegionService regionService;
	 @Autowired
	 ShopService shopService;
	 @Autowired
	 ClientService clientService;


	   //申请终端经销商页面
       @RequestMapping(value = "/shopApply.do", method = RequestMethod.GET)
       public String shopApply(
    		   @RequestParam(value = "partnerNo", required = true) String partnerNo,
    		   @RequestParam(value = "shopNo", required = false) String shopNo  ,
    		   HttpServletRequest request,
    		   Model model){
    	   
    	   // Throws through login unless partnerNo decodes to a known partner; the partner's id
    	   // then scopes every lookup below.
    	   Partner partner= this.login(partnerNo, model, request);
    	   if(StringUtils.isNotEmpty(shopNo)){//修改终端经销商
    		   // The shop number is decoded with the same "Tcbj_Dss" key as the partner number,
    		   // and the lookup is limited to shops of this partner.
    		   ShopView shopView=this.shopService.getCodeByShop(CyptoUtils.decode("Tcbj_Dss",shopNo).trim(),partner.getId());
    		   if(shopView==null){
    			   throw new AppException("8007");//该终端经销商不存在或不是审批通过状态！不能修改!
    		   }
    		   //校验最新记录是否为审批通过状态
    		   Shop firstShop = this.shopService.getFirstShopByShopNo(CyptoUtils.decode("Tcbj_Dss",shopNo).trim(),partner.getId());
    		   // With no record found, this check is skipped and the view from getCodeByShop is
    		   // still edited.
    		   if(null!=firstShop) {
    			   if(!ShopEnum.ApproveState.pass.getValue().equals(firstShop.getApproveState())) throw new AppException("8007"); 
    		   }   		   
    		   shopView.setApplyType(TCBJEnum.ApplyType.edit.getValue());//修改状态
    		   // The form is pre-marked as an edit awaiting audit, so the POST handler takes its
    		   // edit branch when the form is submitted back.
    		   shopView.setApproveState(ShopEnum.ApproveState.audit.getValue());
    		   model.addAttribute("shop",shopView);
    	   }else{
    		    Shop shop = new Shop();
    		    shop.initialize();
    		    shop.setApplyType(TCBJEnum.ApplyType.add.getValue());  //新增状态
    		    // A shop number is reserved when the form opens; apply_do only generates another
    		    // if the submitted shop has none.
    		    shop.setShopNumber(orderNoService.saveBalanceShopNo("200001", true));//生成终端经销商编号
    		    Employee employee  = new Employee();
    		    // The partner's id stands in as the employee id, so fillInitData records the
    		    // partner as the acting user.
    		    employee.setId(partner.getId());
    		    shop.fillInitData(null,employee);
    	    	model.addAttribute("shop",shop);
    	   }
	   	   model.addAttribute("currentPartner", partner);
		   model.addAttribute("date", DateUtils.now());
           return "partnershop/shopAdd.ftl";
       }
         
       //申请终端经销商保存
       @RequestMapping(value = "/shopApply.do", method = RequestMethod.POST)
       @ResponseBody
       public Result apply_do(@Valid @RequestBody Shop shop, BindingResult errors,
        		 HttpServletRequest request) {

    	   // Relies on the session partner set by login on the GET page; a request without it
    	   // throws 8001.
    	   this.validatePartner();//判断用户是否登陆
    	   Partner currentPatner = this.getCurrentPartner();//获取当前用户的信息
    	   String orgId = currentPatner.getMasterOuId();//获取用户组织id 
    	   // The services expect an Employee, so one is built whose id and current partner both
    	   // carry the partner's id.
    	   Employee me = new Employee();
    	   EmployeePartner employeePartner = new EmployeePartner();
    	   employeePartner.setId(currentPatner.getId());
    	   me.setId(currentPatner.getId());
    	   me.setCurrentPartner(employeePartner);
    	   boolean clientNoValid = this.shopService.validateCilentNo(me,shop);
    	   if(!clientNoValid){
    		   throw new AppException("8006",shop.getOuterClientNo()); //外部客户编号重复
    	   }
    	   shop.fillInitData(null, me);
    		// These three values are fixed for every shop saved here, whatever the client sent.
    		shop.setIsMenberShop("N");
			shop.setIsReceiveAllot("Y");
			shop.setTerminalLevel("level1");
    	   if(TCBJEnum.ApplyType.edit.getValue().equals(shop.getApplyType())){//编辑终端经销商
    		   boolean flag = this.shopService.validateShopName(me,shop);
        	   if(!flag) throw new AppException("8005",shop.getShopName()); //终端经销商名称重复 
    		   shop.setApplyType(TCBJEnum.ApplyType.edit.getValue()); 
    		   // On edit, the shop's own id is copied into siebelShopId before saving.
    		   shop.setSiebelShopId(shop.getId());
    	   }else{
			   // 新建终端经销商时自动关联大区和区域
			   Customer customer = clientService.getCustomer(orgId,currentPatner.getId());
			   if(customer == null || !StringUtils.isNotEmpty(customer.getBigAreaCode())) throw new AppException("0010", "[" + currentPatner.getName() + "]大区不存在，请联系管理人员");
			   shop.setBigAreaId(customer.getBigAreaCode());
			   if(!StringUtils.isNotEmpty(customer.getAreaCode())) throw new AppException("0010", "[" + currentPatner.getName() + "]区域不存在，请联系管理人员");
			   shop.setAreaId(customer.getAreaCode());
    		   boolean flag = this.shopService.validateShopName(me,shop);
        	   if(!flag) throw new AppException("8005",shop.getShopName()); //终端经销商名称重复 
        	   // Normally already filled by the number reserved on the GET page.
        	   if(shop.getShopNumber()==null){
        		   shop.setShopNumber(orderNoService.saveBalanceShopNo("200001", true));
        	   }
        	   shop.setApplyType(TCBJEnum.ApplyType.add.getValue());  //新增状态
    	   }
    	   // Both branches reach the same add call; the apply type set above tells the service
    	   // whether this is a new shop or an edit.
    	   this.shopService.add(shop,me,"DSS");
    	   return getSuccessResult(null);
       }

    /**
	 * 校验名称
	 */
	private void validateName(String partnerId, String name, String id) {
		// Throws 2006 only when both the record check and the partner check return true; a hit in
		// just one of them lets the save continue.
		boolean isPartnerRecordName = partnerService
				.isPartnerRecordName(partnerId, name, id);
		boolean isPartnerName = partnerService.isPartnerName(partnerId, name,
				id);
		if (isPartnerRecordName && isPartnerName) {
			throw new AppException("2006");
		}
	}

	/**
	 * 校验编号
	 */
	private void validateNo(String no, String id) {
		// Same rule as validateName: both lookups must return true before 2003 is thrown.
		boolean isPartnerRecord = partnerService.isPartnerRecord(no,
				id);
		boolean isPartner = partnerService.isPartnerNo(no,
				id);
		if (isPartnerRecord && isPartner) {
			throw new AppException("2003");
		}
	}
	 
	/**
	 * 获取当前用户信息
	 */
	private Partner getCurrentPartner(){
		// Fetches the request from Spring's thread-bound holder, so this only works while a
		// servlet request is being handled on the current thread.
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes())
				.getRequest();
		return SessionUtils.getPartner(request);
	}
	
	/**
	 * Used by the POST handlers as the login gate; the session partner is the one set by login.
	 */
	private void validatePartner(){
		if(getCurrentPartner()==null){
			throw new AppException("8001");
		}
	}

	//申请经销商页面
    @RequestMapping(value = "/partnerApply.do", method = RequestMethod.GET)
    public String partnerApply(
    		@RequestParam(value = "partnerNo", required = true) String partnerNo,
    		@RequestParam(value = "no", required = false) String no,
    		HttpServletRequest request,	Model model) throws IOException, Exception {
    	// Establishes the session partner that the apply.do POST later relies on.
    	Partner currentPartner= this.login(partnerNo, model, request);
		if (StringUtils.isEmpty(no)) {//new
			PartnerRecord partner=new PartnerRecord();
			partner.setApplyType(TCBJEnum.ApplyType.add.getValue());
			List<ChannelType> channelTypes=this.channelTypeService.getChannelTypes(currentPartner.getId());
			// Only the first channel type is used; an empty or null list stops the page with 0010.
			if (channelTypes != null && channelTypes.size() > 0) {
			    partner.setSaleChannelTypeCode(channelTypes.get(0).getId());
			} else {
				throw new AppException("0010", "[" + currentPartner.getName() + "]销售渠道不存在，请联系管理人员");
			}
			// Walks down the region tree: the first child region of the channel type becomes the
			// big area, and the first child of that big area becomes the area, each failing with
			// 0010 if none exists.
			List<Region> bigRegions=this.regionService.getParentAreas(channelTypes.get(0).getId(), null);
			if (bigRegions != null && bigRegions.size() > 0) {
				partner.setBigAreaCode(bigRegions.get(0).getId());
            } else {
				throw new AppException("0010", "[" + currentPartner.getName() + "]大区不存在，请联系管理人员");
            }

			List<Region> areas = this.regionService.getParentAreas(bigRegions.get(0).getId(), null);
			if (areas != null && areas.size() > 0) {
				partner.setAreaCode(areas.get(0).getId());
			} else {
				throw new AppException("0010", "[" + currentPartner.getName() + "]区域不存在，请联系管理人员");
			}
			model.addAttribute("partner", partner);
		} else {//edit
			// Decodes the partner number with the same key as login and looks it up only among
			// partners under the current one.
			Partner partnerV=this.partnerService.getPartnerByPartnerNo(CyptoUtils.decode("Tcbj_Dss",no).trim(),currentPartner.getId());
    		if(partnerV==null){
    			throw new AppException("0010","该经销商不存在!");//该经销商不存在!
    		}
    		PartnerRecord partnerRecord = this.partnerService.getFirstPartnerByNo(CyptoUtils.decode("Tcbj_Dss",no).trim());
            // If no record is found, the approval check is skipped and editing is allowed.
            if(partnerRecord!=null){
    			if(!TCBJEnum.ApplyState.pass.getValue().equals(partnerRecord.getApplyState())){
    				throw new AppException("0010","该经销商不是审批通过状态，不能修改！");//该经销商不是审批通过状态，不能修改！
    			}
    		}
                partnerV.setApplyType(TCBJEnum.ApplyType.edit.getValue());
    		model.addAttribute("partner",partnerV); 		
        }
		return "partnershop/partnerAdd.ftl";
    }
    
    //申请经销商
	 @RequestMapping(value = "/apply.do", method = RequestMethod.POST)
	 @ResponseBody
	 public Result partnerApply(@Valid @RequestBody PartnerRecord partner, BindingResult errors,
	 		 HttpServletRequest request) {
		 
		  this.validatePartner();
		  
		  Partner currentPatner = this.getCurrentPartner();//获取当前用户的信息
		  String orgId = currentPatner.getMasterOuId();//获取用户组织id 

		  // The number is trimmed before the add/edit decision, so both branches validate the
		  // trimmed value.
		  partner.setNo(partner.getNo().trim());
		 // An empty id means a new application; otherwise the id marks the record being edited and
		 // is passed to the checks.
		 if (StringUtils.isEmpty(partner.getId())) { // add
			 this.validateName(orgId, partner.getName(),null);
			 partner.initialize();
			 // A new number is generated from the partner type, replacing whatever number the
			 // client sent.
			 partner.setNo(orderNoService.updatePartnerNo(partner.getPartnerType(), true));
			 this.validateClientAppNo(partner.getClientAppNo(), partner.getPartnerLevelCode(),null);
			 // Any state other than audit, including null, is saved as draft; only an explicit
			 // audit state is kept.
			 if(!TCBJEnum.ApplyState.audit.getValue().equals(partner.getApplyState())){//提交时直接提交为审核状态，否则为草稿
				 partner.setApplyState(TCBJEnum.ApplyState.draft.getValue());
			 }
		 } else { //edit
			 this.validateName(orgId, partner.getName(), partner.getId());
			 this.validateNo(partner.getNo(),partner.getId());
			 this.validateClientAppNo(partner.getClientAppNo(), partner.getPartnerLevelCode(),partner.getId());
		 }		 
		 // Set on both branches, so an edit also writes the current time and partner into the
		 // creation fields.
		 partner.setCreateDt(DateUtils.now());
		 partner.setCreatorId(currentPatner.getId());
		 partner.setLastUpdateDt(DateUtils.now());
		 partner.setLastUpdatorId(currentPatner.getId());
		 // The logged-in partner becomes the parent of the partner being applied for.
		 partner.setParentPartnerId(currentPatner.getId());

		 this.partnerService.add(partner,"DSS");
		 return this.getSuccessResult(null);
	 }
	 
	 /**
	  * Empty, undecodable-to-known or unmatched partner numbers all throw the same 8001 error.
	  */
	 private Partner  login(String partnerNo,Model model,HttpServletRequest request){
		 Partner partner=null; 
		 if(StringUtils.isEmpty(partnerNo)){
			 throw new AppException("8001");
		 }else{
		    // The decoded value is trimmed and matched against the partner's EAS number.
		    partner = this.partnerService.getPartnerByEasNo(CyptoUtils.decode("Tcbj_Dss",partnerNo).trim());
		 }
		 if(partner == null) throw new AppException("8001");
		 // Storing the partner in the session is what lets getCurrentPartner find it on later POST
		 // requests.
		 SessionUtils.setPartner(request, partner);
		 model.addAttribute("currentPartner",partner);
		 return partner;  
	 }
	 
	 private void validateClientAppNo(String clientAppNo, String partnerLevelCode, String id){
		 boolean isPartnerRecordClientAppNo = partnerService.isPartnerRecordClientAppNo(
	                clientAppNo, partnerLevelCode, id, null);//草稿，未审批
	        boolean isPartnerClientAppNo = partnerService.isPartnerClientAppNo(
	                clientAppNo, partnerLevelCode, id, null);//审批通过
	        // As with the name and number checks, 2007 is thrown only when both lookups report a
	        // match.
	        if (isPartnerRecordClientAppNo && isPartnerClientAppNo) {
	            throw new AppException("2007");
	        }
	 }


}
