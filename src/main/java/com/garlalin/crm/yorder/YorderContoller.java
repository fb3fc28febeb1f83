/*
 * Serves the exchange-order pages under /yorder: paged listing, detail, single and batch status
 * edits, Excel export, and Excel import of shipping data. Query handlers fill a
 * CxAwkOrderViewCondition, forcing orgId to the current partner where they set it, and pass it to
 * YorderService. Each update goes through two service calls: an update* method returns a string,
 * and updateOrderNew turns that string into a map whose "ErrCode" of "100" marks success. Created
 * and delivery times are shown eight hours later than stored, both on the list page and in the
 * export.
 */
package com.garlalin.crm.yorder;

import com.alibaba.fastjson.JSON;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.upload.ExcelHandle;
import com.garlalin.crm.upload.IUploadFile;
import com.garlalin.crm.view.CxAwkOrderView;
import com.garlalin.crm.view.CxAwkOrderXmView;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.EmployeePartner;
import com.garlalin.framework.util.Page;
import com.garlalin.util.DateUtils;
import com.garlalin.util.StringUtils;

import java.io.File;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/yorder")
public class YorderContoller extends BaseController{
    /**
     * Both services are field-injected by Spring. yorderCxyService is declared but no handler here
     * calls it.
     */
    @Autowired
    YorderService yorderService;
    @Autowired
    YorderCxyService yorderCxyService;

    /**
     * 分页查询当前渠道所有的兑换订单
     * @return
     */
    @RequestMapping(value = "/list.do", method = {RequestMethod.GET,RequestMethod.POST})
    public String list(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
                    CxAwkOrderViewCondition condition, Model model) {
        // The current partner decides which organisation's orders are visible.
        EmployeePartner em = getCurrentEmployee().getCurrentPartner();
        //判断是否是渠道，不是则不显示查询界面。
		if(!em.getId().equals(em.getOrganizationid()))
			throw new AppException("2020");
        // With no status supplied, the first load shows "Submitted" orders, and that status is
        // echoed back to the view through the "status" attribute.
        if(StringUtils.isEmpty(condition.getDelivery_status()))
        	condition.setDelivery_status("Submitted");
        condition.setOrgId(em.getId());
        Page page = yorderService.getOrderList(condition, pageno);

        /**
         * 加时差8小时。
         */
        List list = page.getList();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                // Date.setHours normalises overflow. A created time of 20:00 becomes 28, which is
                // stored as 04:00 the next day. The Date objects inside the page list are changed
                // in place, so the template sees the shifted values.
                CxAwkOrderView cxAwkOrderView = (CxAwkOrderView) list.get(i);
                if (cxAwkOrderView.getCreated() != null) {
                    cxAwkOrderView.getCreated().setHours(cxAwkOrderView.getCreated().getHours() + 8);
                }
            }
        }
        page.setList(list);

        model.addAttribute("page", page);
        model.addAttribute("status", condition.getDelivery_status());
        model.addAttribute("condition", condition);
        return "yorder/list.ftl";
    }

    /**
     * 查询兑换订单详情
     * @param pageno
     * @param condition
     * @param model
     * @return
     */
    @RequestMapping(value = "/detail.do",method=RequestMethod.GET)
    public String  detail(@RequestParam(value="pageno",required=false,defaultValue="1") int pageno,
    		CxAwkOrderViewCondition condition,Model model) {
        // The service returns a map. Its "page" and "cxAwkOrderView" entries go straight into the
        // model, and missing keys simply become null attributes.
        Map map= yorderService.getOrderDetail(condition,pageno);
        model.addAttribute("page",map.get("page") );
        model.addAttribute("cxAwkOrderView",map.get("cxAwkOrderView"));
        Employee e = getCurrentEmployee();
        model.addAttribute("employee",e);
        return "yorder/detail.ftl";
    }
    /**
     * 保存修改后的兑换订单
     * @param cxAwkOrderView
     * @param model
     * @return
     */
    @RequestMapping(value = "/edit.do",method= RequestMethod.POST)
    @ResponseBody
    public Result editPost(@Valid @RequestBody CxAwkOrderView cxAwkOrderView,BindingResult errors,Model model,HttpServletRequest request) {
		// The edited view is first turned into a string by updateOrder, then submitted by
		// updateOrderNew. The reply map carries ErrCode and ErrDesc.
		String  inXml=yorderService.updateOrder(cxAwkOrderView);
		 Map<String,String> map=yorderService.updateOrderNew(inXml);
	     String  errCode=map.get("ErrCode");
	     String  ErrDesc=map.get("ErrDesc");
		// Any code other than "100" aborts with AppException "8007" carrying the service's
		// ErrDesc. The success path returns a result with null data.
		if(!errCode.equals("100"))
			throw new AppException("8007",ErrDesc);  
			
        return getSuccessResult(null);
    }
    /**
     * 导出兑换订单excel
     * @param response
     * @param condition
     */
    @RequestMapping(value = "/exportExcel.do", method = { RequestMethod.GET,RequestMethod.POST } )
    public void exportExcel( CxAwkOrderViewCondition condition,HttpServletRequest request,HttpServletResponse response) {
		EmployeePartner em = getCurrentEmployee().getCurrentPartner();
        // "All" maps to an empty status here. Unlike list, an empty status is not defaulted to
        // "Submitted" and the partner check is not applied.
        String status= condition.getDelivery_status();
        if("All".equals(status))
        		condition.setDelivery_status("");
        condition.setOrgId(em.getId());
        List<CxAwkOrderView> orderLists =yorderService.getOrderListByArgs(condition);
		File dir = new File(request.getSession().getServletContext().getRealPath("/") + "exportexcel");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The timestamp makes each export name distinct per second, for example 会员兑换订单-2020-01-02
		// 10:11:12.xls.
		String fileName = "会员兑换订单-"+DateUtils.formartDate(new Date(), "yyyy-MM-dd HH:mm:ss")+".xls";
		
		exportExcel(response,orderLists,fileName);
    }
    /**
     * 导出excel
	 * @param response
	 * @param list 订单集合
	 * @param fileName 文件名
	 */
	private boolean exportExcel(HttpServletResponse response,List<CxAwkOrderView> list,String fileName) {

		try {
			// The stream is taken before reset. reset clears headers and buffered content, so the
			// headers set below are the only ones sent.
			OutputStream os = response.getOutputStream(); 
			response.reset(); 
	        fileName=URLDecoder.decode(fileName, "gbk");
	        // The name is turned into GBK bytes and those bytes are re-read as ISO-8859-1. The
	        // header then carries the raw GBK bytes, so a GBK-decoding client shows the Chinese
	        // name.
	        fileName = new String( fileName.getBytes("gbk"),"iso8859-1");
	        response.setHeader("Content-disposition", "attachment; filename=" + fileName);
			response.setContentType("application/vnd.ms-excel;charset=utf-8");
			WritableWorkbook wbook = Workbook.createWorkbook(os); 

			
			// The header row spans 24 columns, 0 to 23. Order-level fields come first, then item
			// fields, then order totals.
			String tmptitle = "兑换订单";// sheet名称
			/* 参数0表示这是第一页 */
			WritableSheet wsheet = wbook.createSheet(tmptitle, 0);

			 /* 第一行表头 */
			wsheet.addCell(new Label(0, 0, "订单编号"));
			wsheet.addCell(new Label(1, 0, "订单时间"));
			wsheet.addCell(new Label(2, 0, "订单状态"));
			wsheet.addCell(new Label(3, 0, "订单类型"));
			wsheet.addCell(new Label(4, 0, "订单来源"));
			wsheet.addCell(new Label(5, 0, "兑换方式"));
			wsheet.addCell(new Label(6, 0, "门店编号"));
			wsheet.addCell(new Label(7, 0, "门店名称"));
			wsheet.addCell(new Label(8, 0, "会员名称"));
			wsheet.addCell(new Label(9, 0, "会员手机号"));
			wsheet.addCell(new Label(10, 0, "收货人"));
			wsheet.addCell(new Label(11, 0, "收货联系电话"));
			wsheet.addCell(new Label(12, 0, "收货地址"));
			wsheet.addCell(new Label(13, 0, "订单备注"));
			wsheet.addCell(new Label(14, 0, "配送单编号"));
			wsheet.addCell(new Label(15, 0, "物流公司"));
			wsheet.addCell(new Label(16, 0, "发货日期"));
			wsheet.addCell(new Label(17, 0, "物流备注"));
			wsheet.addCell(new Label(18, 0, "礼品编号"));
			wsheet.addCell(new Label(19, 0, "礼品名称"));
			wsheet.addCell(new Label(20, 0, "兑换数量"));
			wsheet.addCell(new Label(21, 0, "兑换积分"));
			wsheet.addCell(new Label(22, 0, "兑换总数量"));
			wsheet.addCell(new Label(23, 0, "兑换总积分"));
			
			// j is the next free sheet row. It runs across all orders because each item gets its
			// own row.
			int j=1;
			// An empty list still writes one blank row, filling columns 0 to 21.
			if(list!=null && list.size()==0)
			{
				for(int k=0;k<=21;k++)
				 wsheet.addCell(new Label(k,1,""));
			}
            for(int i=0; i<list.size(); i++) {
            	// Items are fetched once per order by its row_id. An order with no items writes no
            	// row at all. For orders A with 2 items, B with 0 and C with 1, rows 1 and 2 hold
            	// A and row 3 holds C.
            	List<CxAwkOrderXmView> orderItems=yorderService.findOrderItemByPid(list.get(i).getRow_id());
            	if(orderItems.size()>0)
            	{
            		// One Calendar is reused for the rows. setTime overwrites it before each add,
            		// so earlier shifts do not accumulate.
            		Calendar cd = Calendar.getInstance();
            		for(CxAwkOrderXmView item:orderItems)
            		{
            			  wsheet.addCell(new Label(0,j, list.get(i).getOrder_no()));
			              if(list.get(i).getCreated()!=null && !"".equals(list.get(i).getCreated())){
			            	  cd.setTime(list.get(i).getCreated());
			            	  // Adds the same eight hours as the list page. Calendar rolls the
			            	  // day, so 2020-01-01 20:00 exports as 2020-01-02 04:00.
			            	  cd.add(Calendar.HOUR, 8);  
			            	  wsheet.addCell(new Label(1,j, DateUtils.formartDate(cd.getTime(), "yyyy-MM-dd HH:mm:ss")));
			              }else{
    	            	  wsheet.addCell(new Label(1,j, ""));  
			              }
			              wsheet.addCell(new Label(2,j, list.get(i).getDeliveryStatusName()));
			              wsheet.addCell(new Label(3,j, list.get(i).getMem_class_cd()));
			              wsheet.addCell(new Label(4,j, list.get(i).getRdm_chnl()));
			              wsheet.addCell(new Label(5,j, list.get(i).getExchangeMethodName()));
			              wsheet.addCell(new Label(6,j, list.get(i).getStore_code()));
			              wsheet.addCell(new Label(7,j, list.get(i).getStore_name()));
			              wsheet.addCell(new Label(8,j, list.get(i).getName()));
			              wsheet.addCell(new Label(9,j, list.get(i).getX_mob_pho_no()));
			              wsheet.addCell(new Label(10,j, list.get(i).getReceiver_name()));
			              wsheet.addCell(new Label(11,j, list.get(i).getReceiver_phone()));
			              wsheet.addCell(new Label(12,j, list.get(i).getReceiver_address()));
			              wsheet.addCell(new Label(13,j, list.get(i).getComments()));
			              wsheet.addCell(new Label(14,j, list.get(i).getDelivery_order_no()));
			              wsheet.addCell(new Label(15,j, list.get(i).getDelivery_company()));
			              if(list.get(i).getDelivery_date()!=null && !"".equals(list.get(i).getDelivery_date())){
			            	  cd.setTime(list.get(i).getDelivery_date());
			            	  cd.add(Calendar.HOUR, 8);  
			            	  wsheet.addCell(new Label(16,j, DateUtils.formartDate(cd.getTime(), "yyyy-MM-dd HH:mm:ss")));
			              }else{
    	            	  wsheet.addCell(new Label(16,j,""));  
			              }
			              wsheet.addCell(new Label(17,j, list.get(i).getDelivery_comments()));
			              wsheet.addCell(new Label(18,j, item.getPart_num()));
			              wsheet.addCell(new Label(19,j, item.getAlias_name()));
			              wsheet.addCell(new Label(20,j, item.getProduct_quantity().toString()));
			              wsheet.addCell(new Label(21,j, item.getPointsCount().toString()));
			              // The order totals are repeated on every item row of that order, so
			              // summing these columns over-counts multi-item orders.
			              wsheet.addCell(new Label(22,j, list.get(i).getCounts()));
			              wsheet.addCell(new Label(23,j, list.get(i).getPointsTotal()));
			              j++;
            		}
            	   
            	}
            	
	        }

			// The workbook is written to the response stream only here. close then finishes the
			// workbook before the stream itself is closed.
			wbook.write(); 
			wbook.close(); 
			
			os.close();

		} catch (Exception ex) {
			// On any failure the stack trace is printed and false is returned. Part of the file
			// may already have been sent to the client.
			ex.printStackTrace();
			return false;
		}

		return true;
	}
    /**
     * 批量审核兑换订单页面
     * @param model
     * @param type
     * @param ids
     * @return
     */
    @RequestMapping(value = "/batch.do", method = RequestMethod.GET)
    public String selectBatch(Model model,@RequestParam(value="type",required = false) String type,
            @RequestParam(value="ids",required = false) String ids) {
    	try {
    		// GET parameters reach here decoded as ISO-8859-1. Re-encoding to those bytes and
    		// decoding as GBK recovers Chinese text. If type is absent, getBytes throws, the catch
    		// prints it and type stays null.
    		type=new String(type.getBytes("iso8859-1"),"GBK");
		} catch (Exception e) { e.printStackTrace();}
        model.addAttribute("type", type);
        model.addAttribute("ids",ids);
        return "yorder/batch.ftl";
    }
    /**
     *  批量保存修改后的兑换订单
     * @param cxAwkOrderView
     * @param model
     */
    @RequestMapping(value = "/editBatch.do",method= RequestMethod.POST)
    @ResponseBody
    public Result editBatch(@Valid @RequestBody CxAwkOrderView cxAwkOrderView,BindingResult errors,Model model,HttpServletRequest request) {
        // row_id carries the selected order numbers joined by commas. Each one is copied into
        // order_no on the same view object before updating.
        String ids=cxAwkOrderView.getRow_id();
        List listId=new ArrayList();
        if(ids!=null)
        {
        	for(int i=0;i<ids.split(",").length;i++)
            {
            	cxAwkOrderView.setOrder_no( ids.split(",")[i]);
                String  inXml=yorderService.updateBatch(cxAwkOrderView);
    			 Map<String,String> map=yorderService.updateOrderNew(inXml);
    		     String  errCode=map.get("ErrCode");
    		     String  ErrDesc=map.get("ErrDesc");
                // A failure does not stop the loop. For "A,B" where B fails, the reply text is
                // 批量处理存在失败！[B:desc], and it is still a success result. A null row_id updates
                // nothing and reports success.
                if(!"100".equals(errCode))
	        			listId.add(ids.split(",")[i]+":"+ErrDesc);
            }
        }
        if(listId.size()>0)
        return getSuccessResult("批量处理存在失败！"+listId);
        return getSuccessResult("批量处理成功");
    }
    /**
     * 导入兑换商品物流信息页面
     * @return
     */
    @RequestMapping(value = "/importExcel.do", method = RequestMethod.GET)
    public String importExcel() {
        return "yorder/uploadOrder.ftl";
    }
    @RequestMapping(value = "/uploadOrder.do", method = RequestMethod.POST)
    public String uploadOrder(Model model,HttpServletRequest request) {
        // Only the first uploaded file is read. With no file, rtn stays null and the iframe view
        // gets a null "rtn".
        List<IUploadFile> list = uploadFile(request,"yorder");
        getCurrentEmployee();
        String rtn=null;
        if (list.size()>0) {
        	IUploadFile file = list.get(0);
            List<List<Object>> datas = ExcelHandle.readExcel(file.getRealPath());
            if (datas.isEmpty()) {
                rtn=JSON.toJSONString(getErrorResult("导入数据为空"));
                model.addAttribute("rtn",rtn);
                return "common/iframeRtn.ftl";
            }else{
            	String order_no;//订单编号
        	    String delivery_order_no;//配送单编号
        	    String delivery_company;//物流公司
        	    String delivery_comments;//物流备注
        	    // One condition object is reused for every row. orgId is set once so lookups stay
        	    // within the current partner, and order_no is overwritten per row.
        	    CxAwkOrderViewCondition condition=new CxAwkOrderViewCondition();
        	    condition.setOrgId(getCurrentEmployee().getCurrentPartner().getId());
        	    List listOrder=new ArrayList();
                for (List<Object> rows : datas) {
                	// Each row must have at least four cells holding Strings in columns 0 to 3. A
                	// shorter row or a non-String cell throws here and aborts the whole import.
                	order_no = (String) rows.get(0);
                	delivery_order_no = (String) rows.get(1);
                	delivery_company = (String) rows.get(2);
                	delivery_comments = (String) rows.get(3);
                	//根据订单编号查询是否存在
                	condition.setOrder_no(order_no);
            	 	// Only page 1 is fetched and only its first order is used if several match the
            	 	// number.
            	 	Page page = yorderService.getOrderList(condition, 1);
            	 	if(page.getList().size()==0)
            	    	listOrder.add("订单"+ order_no+":"+"不存在");
            	    else{
            	    	CxAwkOrderView cxAwkOrderView=(CxAwkOrderView) page.getList().get(0);
            	    	// Shipping data is written only to orders whose status is exactly
            	    	// "Sended". Others are reported and skipped.
            	    	if(!"Sended".equals(cxAwkOrderView.getDelivery_status()))
            	    		listOrder.add("订单"+ order_no+":"+"状态不是已发送");
            	    	else{
        	    	  cxAwkOrderView.setDelivery_order_no(delivery_order_no);
       	    	      cxAwkOrderView.setDelivery_company(delivery_company);
			    	  cxAwkOrderView.setDelivery_comments(delivery_comments);
            	      String  inXml=yorderService.importUpdateOrder(cxAwkOrderView);
          			  Map<String,String> map=yorderService.updateOrderNew(inXml);
          		      String  errCode=map.get("ErrCode");
          		      String  ErrDesc=map.get("ErrDesc");
          		      if(!"100".equals(errCode))
          		    	listOrder.add("订单"+ order_no+":"+ErrDesc);
            	    	}
            	    }
                }
                if(listOrder.size()>0)
                {
                	// Row failures are still wrapped in a success result. Its data is a JSON array
                	// string of the per-order messages, for the iframe page to display.
                	rtn=JSON.toJSONString(getSuccessResult(JSON.toJSONString(listOrder)));
                	model.addAttribute("rtn",rtn);
                	 return "common/iframeRtn.ftl";
                }
                rtn=JSON.toJSONString(getSuccessResult(null));
            }
        }
		model.addAttribute("rtn",rtn);
		return "common/iframeRtn.ftl";
    }
    

}
