/*
 * Serves the partner activity screens: paged lists, detail and product views, manual changes to a
 * partner's accumulated amount (one at a time or by Excel import), and two Excel exports. Most
 * handlers take the current employee from BaseController, fill a PartnerActInfoCondition, let
 * PartnerActInfoService run the queries and put the results in the model for a FreeMarker view.
 * list.do also adds an accumulation flag to each row, read from the activity platform. The product
 * export builds its workbook here with POI, writes it under upload_base_path, then sends it to the
 * client through ExcelUtil.download.
 */
package com.garlalin.crm.partneractivityInfo;

import com.alibaba.fastjson.JSON;
import com.garlalin.common.config.ConfigFactory;
import com.garlalin.crm.activityPlat.Activity;
import com.garlalin.crm.activityPlat.ActivityPlatService;
import com.garlalin.crm.adjuststock.AdjustStockUtil;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.ManualAddHistoryTrack;
import com.garlalin.crm.entity.OrderActivityInfo;
import com.garlalin.crm.entity.OrderActivityProduct;
import com.garlalin.crm.entity.OrderApply;
import com.garlalin.crm.entity.PartnerActivityTrack;
import com.garlalin.crm.order.ActivityPlatformHelper;
import com.garlalin.crm.upload.IUploadFile;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.DateUtils;
import com.garlalin.util.ExcelUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
@RequestMapping("/partnerActInfo")
public class PartnerActInfoController extends BaseController{
	/**
	 * Runs every query, grouping, save and import for this controller.
	 */
	@Autowired
	PartnerActInfoService partnerActInfoService;// 经销商预支基础数据综合查询

	/**
	 * Used only by view.do, to load the activity entity shown next to the detail page.
	 */
	@Autowired
	ActivityPlatService activityService; // 市场活动平台

	@RequestMapping(value = "/list.do", method = { RequestMethod.GET, RequestMethod.POST })
	public String partactlist(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
			@RequestParam(value = "all", required = false, defaultValue = "1") int all, HttpServletRequest request,
			PartnerActInfoCondition con, Model model) {
		// Here "all" defaults to 1, while applylist.do and the exports default it to 0. The region
		// filter flag is switched on for the employee's own id.
		Employee me = this.getCurrentEmployee();
		con.setEmployeeId(me.getId());
		con.setRegionFilter(true);
		Page page = partnerActInfoService.getPartActInfoPage(con, "order by o.ModifyDate desc", pageno, request, all);
		// 查询活动积累额开关
		List<Map<String,Object>> list=page.getList();
		List<String> activityIds = new ArrayList<>();
		for (Map<String, Object> map : list) {
			// Each row needs a non-null activityId, or toString throws a NullPointerException.
			String activityId = map.get("activityId").toString();
			map.get("partnerId").toString();
			System.out.println(activityId);
			activityIds.add(activityId);
			
		}
		// A given activityId is added once per row, so the list can repeat an id.
		List<com.garlalin.crm.activityPlat.Activity> activitys = ActivityPlatformHelper.getActivity(activityIds);
		// Keyed by activity code and looked up by the row's activityId, so a flag is found only
		// where the code equals the activityId.
		Map<String,String> accumulateMap = new HashMap<>();
		if(Beans.isNotEmpty(activitys)){
			for (com.garlalin.crm.activityPlat.Activity activity : activitys) {
				accumulateMap.put(activity.getCode(), activity.getExt1());
			}
			// Runs only when the platform returned activities. If it returned none, no row gets an
			// accumulativeFlag key. If an id is missing from the map, that row's flag is null; for
			// example, a row with activityId A2 and only A1 returned gets null.
			for (Map<String, Object> map : list) {
				String activityId = map.get("activityId").toString();
				map.put("accumulativeFlag", accumulateMap.get(activityId));
			}
		}
		
		model.addAttribute("partneractInfos", page);// 综合查询基础数据.
		model.addAttribute("con", con);
		return "partneractivityInfo/listPartnerActInfo.ftl";
	}//基础数据综合查询

	@RequestMapping(value = "/applylist.do", method = { RequestMethod.GET, RequestMethod.POST })
	public String applylist(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
			@RequestParam(value = "all", required = false, defaultValue = "0") int all, HttpServletRequest request,
			PartnerActInfoCondition con, Model model) {
		Employee me = this.getCurrentEmployee();
		// Limits the list to the current partner, by its number, and sorts by activityId instead
		// of ModifyDate.
		con.setPartner_id(me.getCurrentPartner().getNo()); 
		con.setEmployeeId(me.getId());
		Page page = partnerActInfoService.getPartActInfoPage(con, "order by o.activityId desc", pageno, request, all);
		model.addAttribute("partneractInfos", page);
		model.addAttribute("con", con);
		return "partneractivityInfo/applylist.ftl";
	}//经销商信息列表

	@RequestMapping(value = "/view.do", method = { RequestMethod.GET, RequestMethod.POST })
	public String actinfoview(@RequestParam(value = "id", required = false) String id,
			@RequestParam(value = "actid", required = false) String actid,
			@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno, Model model,
			PartnerActInfoCondition con, HttpServletRequest request) {
		// actid goes to Cache.getPartnerByNo, and that partner's id is passed to the service as
		// the applicant id.
		String applyeId = Cache.getPartnerByNo(actid).getId();
		
		Page activityInfo = partnerActInfoService.getActivityInfo(id, applyeId, pageno, con, request);
		// 从市场活动数据平台中获取 市场活动实体
		Activity activity = activityService.actView(id,request);
		model.addAttribute("activityInfos", activityInfo);
		model.addAttribute("actInfoEntity", activity);
		return "partneractivityInfo/view.ftl";
	}//查看经销商参与活动详情

	@RequestMapping(value = "/productview.do", method = { RequestMethod.GET, RequestMethod.POST })
	public String productview(@RequestParam(value = "id", required = false) String id,
			@RequestParam(value = "actid", required = false) String actid, Model model) {
		// The export below calls the same method with an order apply id and an activity id.
		Page activityProduct = partnerActInfoService.getActivityProduct(id, actid);
		model.addAttribute("activityProducts", activityProduct);
		return "partneractivityInfo/productview.ftl";
	}//经销商参与活动购买产品

	/**
	 * 手动增加积累额
	 */
	@RequestMapping(value = "/manualAddHistory.do", method = {RequestMethod.GET})
	public String manualAddHistory(@RequestParam(value = "activityId", required = true) String activityId,
			@RequestParam(value = "partnerId", required = true) String partnerId,Model model) {
		  //经销商编号
		model.addAttribute("partnerId", partnerId);
		// Only fills the form; the POST handler below does the saving.
		model.addAttribute("activityId", activityId);
		return "partneractivityInfo/manualAddHistory.ftl";
	}
	
	@RequestMapping(value = "/manualAddHistory.do", method = {RequestMethod.POST})
	public String manualAddHistory_post(@RequestParam(value = "activityId", required = true) String activityId,
			@RequestParam(value = "partnerId", required = true) String partnerId,
			@RequestParam(value = "changeValue", required = true) String changeValue,
			Model model) {
		Employee e =  this.getCurrentEmployee();
		
		ManualAddHistoryTrack track = new ManualAddHistoryTrack();
		track.setActivityId(activityId);
		// A changeValue that is empty or not numeric throws NumberFormatException before any track
		// is built or saved.
		track.setChangeValue(Double.valueOf(changeValue));
		track.setPartnerId(partnerId);
		// The operator stored is the current partner's id, not the employee's id.
		track.setOperator(e.getCurrentPartner().getId());
		partnerActInfoService.saveManualAddHistoryTrack(track);
		
		// A server-side forward, so the list page is rendered inside the same POST request.
		return "forward:/partnerActInfo/listManualAdd.do";
	}
	
	/**
	 * 查询经销商手动增加积累额
	 */
	@RequestMapping(value = "/listManualAdd.do", method = {RequestMethod.GET,RequestMethod.POST})
	public String listManualAdd(
			HttpServletRequest request,
			PartnerActInfoCondition con,
			Model model) {
		this.getCurrentEmployee();
		Page page = partnerActInfoService.listManualAdd(con);
		model.addAttribute("partneractInfos", page);
		model.addAttribute("con", con);
		return "partneractivityInfo/listManualAdd.ftl";
	}
	
	@RequestMapping(value = "/listExcel.do", method = { RequestMethod.GET, RequestMethod.POST })
	public void listExcel(@RequestParam(value = "all", required = false, defaultValue = "0") int all,
			HttpServletResponse response, PartnerActInfoCondition con,String activityId,String partnerId, Model model) {
		Employee me = this.getCurrentEmployee();
		con.setEmployeeId(me.getId());
		con.setRegionFilter(true);
		// Uses the same region filtering as list.do, but with ascending parameters: all defaults
		// to 0 and rows are sorted by activityId.
		List<Map<String, Object>> partActInfoList = partnerActInfoService.getPartActInfoList(con, "order by o.activityId desc", all);
		// Groups rows under keys of the form activityId_applicantId; the product export looks them
		// up this way.
		Map<String, List<Map<String, Object>>> activityInfos = partnerActInfoService.getActivityInfos(partActInfoList);
		// The folder is created when absent, and the result of mkdirs is not checked.
		File dir = new File(ConfigFactory.get().get("upload_base_path") + "partnerActInfo");// 生成文件路径
		if (!dir.exists())
			dir.mkdirs();
		partnerActInfoService.excels(activityInfos,dir.getPath(),response,this.getCurrentEmployee());
	}//导出经销商参与活动数据

	@RequestMapping(value = "/exportProductView.do", method = { RequestMethod.GET, RequestMethod.POST })
	public void exportProductView(@RequestParam(value = "all", required = false, defaultValue = "0") int all,
			PartnerActInfoCondition con, @RequestParam(value = "id", required = false) String id,
			@RequestParam(value = "actid", required = false) String actid, Model model,HttpServletResponse response) {
		Employee e = this.getCurrentEmployee();
		
		// Resolves actid the same way as view.do.
		String applyeId = Cache.getPartnerByNo(actid).getId();
		// Each element is an Object[] with an OrderActivityInfo first and an OrderApply second, as
		// excels casts it.
		List<Object> priceAdjustList = partnerActInfoService.findActAndOrder(id, applyeId);
		 
		File dir = new File(ConfigFactory.get().get("upload_base_path") + "partnerexcel");// 生成文件路径
		if (!dir.exists())
			dir.mkdirs();
		// The grouped map must hold the key id_applicantId, since excels takes get(0) from it.
		List<Map<String, Object>> partActInfoList = partnerActInfoService.getPartActInfoList(con, "order by o.activityId desc", all);
		Map<String, List<Map<String, Object>>> activityInfos = partnerActInfoService.getActivityInfos(partActInfoList);
		// The file name is the current partner's number, a dash and today's yyyyMMdd, so exports
		// made on the same day share a name.
		excels(
				priceAdjustList,
				dir.getPath(),
				e.getCurrentPartner().getNo() + "-" + DateUtils.getCurrentDate("yyyyMMdd") + ".xls",response,actid,id,activityInfos);
	}//导出经销商参与活动订货产品信息数据
	
	/**
	 * Builds one sheet with 24 header columns: 10 of activity summary, 5 of order data and 9 of
	 * product data. It writes the file to disk and streams it, and returns true whether or not
	 * writing succeeded.
	 */
	private boolean excels(List<Object> priceAdjustList, String path, String name,HttpServletResponse response,
			String actid,String id,Map<String, List<Map<String, Object>>> activityInfos) {
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet(name);
		Row row = sheet.createRow(0);
		
		String[] names = new String[] {"活动编号","经销商编号","经销商名称","创建时间","预支活动余额","预支活动配额","活动配赠使用量","活动配赠量","活动配赠余量","是否已归还预支值","活动编号","订单编号","是否有勾选此活动","本单活动配额","创建人"
				,"产品名称","产品编码","规格","供货价","包装数","单位","统一价格","订购数量","金额"};
		for (int i = 0; i < names.length; i++) {
			row.createCell(i).setCellValue(names[i]);
		}
		// With no orders, row 1 gets only the 10 summary cells of the activity's first grouped
		// record.
		if(priceAdjustList.size()<1){
			row = sheet.createRow(1);
			String applyeId = id +"_"+ Cache.getPartnerByNo(actid).getId();
			List<Map<String,Object>> listMap = activityInfos.get(applyeId);
			Map<String,Object> map = listMap.get(0);
			String[] vals = new String[]{  (String)map.get("activityId"),(String)map.get("partnerId"), (String)map.get("partnerName"),
					DateUtils.formartDate((Date)map.get("createDate"), "yyyy-MM-dd"), map.get("prePayLeft").toString(), map.get("initValue").toString(), 
					map.get("totalUse").toString(), map.get("totalGain").toString(), map.get("totalCount").toString(), map.get("returnFlag").toString()
					};
			for (int j = 0; j < vals.length; j++) {
				row.createCell(j).setCellValue(vals[j]);
			}
			
		}
		// Rows are placed at i + line. Each extra product row of an order raises line, so the next
		// order starts below them. Example: order 0 with 3 products fills rows 1, 2 and 3 and
		// leaves line at 3, so order 1 starts at row 1 + 3 = 4.
		int line = 1;
		for (int i = 0; i < priceAdjustList.size(); i++) {
			row = sheet.createRow(i + line);
			Object[] obj = (Object[])priceAdjustList.get(i);
			OrderActivityInfo c = (OrderActivityInfo)obj[0];
			OrderApply p = (OrderApply)obj[1];
			String preActivityId = c.getActivityId()+"_"+p.getApplyerId();
			// The summary row for this order comes from the group for its activity and applicant;
			// a missing key makes listMap null.
			List<Map<String,Object>> listMap = activityInfos.get(preActivityId);
			Map<String,Object> map = listMap.get(0);
			Page page = partnerActInfoService.getActivityProduct(c.getOrderApplyId(), c.getActivityId());
			
			List<OrderActivityProduct> list = page.getList();
			String[] vals =null;
			// The for loop is the whole body of this if, and the else further down belongs to the
			// if. Orders with products get 24 cells per row; orders without products get one row
			// of 15.
			if(list.size()>0)
			for (int k= 0;k < list.size(); k++) {
				OrderActivityProduct product = list.get(k);
				vals = new String[] { 
						(String)map.get("activityId"),
				(String)map.get("partnerId"), 
				(String)map.get("partnerName"),
				DateUtils.formartDate((Date)map.get("createDate"), "yyyy-MM-dd"), 
				map.get("prePayLeft").toString(), 
				map.get("initValue").toString(), 
				map.get("totalUse").toString(), 
				map.get("totalGain").toString(), 
				map.get("totalCount").toString(), 
				map.get("returnFlag").toString(),
				
				c.getActivityId(), 
				p.getNo(), 
				"1".equals(c.getChooseFlag()) ? "是" : "否",
				String.valueOf(c.getCurrentCount()),
				p.getCreatorName(), 
				
				product.getProductName(),
				product.getProductNum(), 
				product.getSpecification(),
				String.valueOf(product.getPrice()),
				String.valueOf(product.getMinCount()),
				product.getUnit(), 
				String.valueOf(product.getBasePrice()), 
				String.valueOf(product.getQuantity()), 
				String.valueOf(product.getMoney()) }; 
				for (int j = 0; j < vals.length; j++) {
					row.createCell(j).setCellValue(vals[j]);
				}
				// A new row is opened only while products remain, so the last product leaves no
				// empty row behind.
				if((list.size()-(k+1))>0){
					row = sheet.createRow(i + line+1);
					line++;
				}
			}else{
				 vals = new String[] { 
				(String)map.get("activityId"),
				(String)map.get("partnerId"), 
				(String)map.get("partnerName"),
				DateUtils.formartDate((Date)map.get("createDate"), "yyyy-MM-dd"), 
				map.get("prePayLeft").toString(), 
				map.get("initValue").toString(), 
				map.get("totalUse").toString(), 
				map.get("totalGain").toString(), 
				map.get("totalCount").toString(), 
				map.get("returnFlag").toString(),
				
				c.getActivityId(), 
				p.getNo(), 
				"1".equals(c.getChooseFlag()) ? "是" : "否",
				String.valueOf(c.getCurrentCount()),
				p.getCreatorName()
				};
				for (int j = 0; j < vals.length; j++) {
					row.createCell(j).setCellValue(vals[j]);
				}
			}
		}
		try {
			// The workbook is saved to disk first, because ExcelUtil.download streams it from that
			// path.
			FileOutputStream fout = new FileOutputStream(path + "\\" + name);
			wb.write(fout);
			fout.close();
			ExcelUtil.download(path+"\\"+name, response);
		} catch (Exception e) {
			// The failure is only printed; the method still returns true and the caller ignores
			// the result.
			e.printStackTrace();
			return true;
		}
 		
		return true;
	}

	/**
	 * 上传页面导入
	 * 
	 * @throws Exception
	 */
	@RequestMapping(value = "/manualAddExcel.do", method = RequestMethod.GET)
	public String manualAddExcel(ManualAddHistoryTrack con, Model model,HttpServletRequest request) throws Exception {
		// Echoes the bound ManualAddHistoryTrack back to the upload form.
		model.addAttribute("con", con);
		return "partneractivityInfo/manualExcel.ftl";
	}

	/**
	 * 导入excel数据
	 * 
	 * @throws Exception
	 */
	@RequestMapping(value = "/manualAddExcel.do", method = RequestMethod.POST)
	public String manualAddExcel(Model model,HttpServletRequest request) throws Exception {
		Employee em = this.getCurrentEmployee();
		// Only the first uploaded file is read. With no file, url stays an empty string and is
		// still passed to importExcel.
		List<IUploadFile> filelist = this.uploadFile(request, "manualActivity");// 上载文件
		String url="";
		if(filelist.size()>0){
			url = filelist.get(0).getRealPath();
		}
		List<ManualAddHistoryTrack> listManual = new ArrayList<ManualAddHistoryTrack>();
		List<PartnerActivityTrack> listTrack = new ArrayList<PartnerActivityTrack>();
		List<AdjustStockUtil> msglist = new ArrayList<AdjustStockUtil>();
		// importExcel fills listManual and listTrack as out-parameters and returns the messages,
		// which replace the empty list made just above.
		msglist = partnerActInfoService.importExcel(url,em,listManual,listTrack);
		return excelReturn(listManual,listTrack,msglist,filelist,model);
	}//导入经销商手动增加的积累额信息

	/**
	 * Checks run in a fixed order, and every outcome renders iframeRtn.ftl with a JSON rtn. Any
	 * message stops the save, and the messages are still wrapped in a success result. An empty
	 * listManual gives an error naming the first uploaded file. Only after both checks are the
	 * records saved.
	 */
	public String excelReturn(List<ManualAddHistoryTrack> listManual,List<PartnerActivityTrack> listTrack,List<AdjustStockUtil> msglist,List<IUploadFile> filelist,Model model){
		String rtn = null;
		if(msglist.size()>0){
			rtn = JSON.toJSONString(getSuccessResult(JSON.toJSONString(msglist)));
			model.addAttribute("rtn", rtn);
			return "common/iframeRtn.ftl";
		}
		if(listManual.size()<1){
			// filelist.get(0) throws when no file was uploaded, so this branch needs at least one
			// file.
			rtn = JSON.toJSONString(getErrorResult(filelist.get(0).getName() + " 该文件没有数据，请检查文件"));
			model.addAttribute("rtn", rtn);
			return "common/iframeRtn.ftl";
		}
		// Saves the manual records and their tracks together, only after both checks above have
		// passed.
		partnerActInfoService.saveImportManual(listManual,listTrack);
		
		rtn = JSON.toJSONString(getSuccessResult(null));
		model.addAttribute("rtn", rtn);
		return "common/iframeRtn.ftl";
	}
}
