/*
 * Lets a supplier record delivery details for orders in billing state. list and exportExcel both
 * build the same condition from the session: partner, employee, billing state and region filter.
 * apply saves delivery rows posted as JSON. exportExcel writes a workbook that contains one row
 * per order number and streams it back. The batch import reads an uploaded sheet in the same
 * column layout and checks every row into either an OrderDeliveryInformation or an error message.
 * It saves the rows only when no row failed.
 */
package com.garlalin.crm.sendAdmin;

import com.alibaba.fastjson.JSON;
import com.garlalin.common.config.ConfigFactory;
import com.garlalin.crm.adjuststock.AdjustStockUtil;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.common.TCBJEnum;
import com.garlalin.crm.entity.OrderApply;
import com.garlalin.crm.entity.OrderDeliveryInformation;
import com.garlalin.crm.order.OrderApplyCondition;
import com.garlalin.crm.upload.ExcelHandle;
import com.garlalin.crm.upload.IUploadFile;
import com.garlalin.crm.view.Employee;
import com.garlalin.util.Beans;
import com.garlalin.util.DateUtils;
import com.garlalin.util.ExcelUtil;
import com.garlalin.util.Jsons;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/sendAdmin")
public class SendAdminControll extends BaseController {
	@Autowired
	SendAdminService sendAdminService;
	
	@RequestMapping("/list.do")
	public String list(OrderApplyCondition con,Model model) {
		Employee em = super.getCurrentEmployee();
		// These condition fields are overwritten from the session, so the request cannot choose
		// another supplier, partner, employee or state.
		con.setSupplierId(em.getCurrentPartner().getId());
		con.setCurrentPartnerId(em.getCurrentPartner().getId());
		con.setState(TCBJEnum.AuditState.billing.getValue());
		con.setEmployeeId(em.getId());
		
		con.setRegionFilter(true);
		List<OrderApply> orderApplys = sendAdminService.findOrderApplys(con);
		model.addAttribute("orderApplys", JSON.toJSONString(orderApplys));
		model.addAttribute("con", con);
		return "sendAdmin/list.ftl";
	}
	
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@RequestMapping(value = "apply.do", method = RequestMethod.POST)
	@ResponseBody
	public Result apply(@Validated @RequestBody String data) {
		Employee em = super.getCurrentEmployee();
		// The body is a JSON array of delivery records. The whole list is saved together with the
		// current employee.
		List<OrderDeliveryInformation> orders = (List) Jsons.toListBean(data, OrderDeliveryInformation.class);
		sendAdminService.save(orders,em);
		return super.getSuccessResult(null);
	}
	

	@SuppressWarnings("resource")
	@RequestMapping(value = "/exportExcel.do", method = { RequestMethod.GET,RequestMethod.POST })
	public void exportExcel(OrderApplyCondition con,HttpServletResponse response ) {
		Employee em = super.getCurrentEmployee();
		con.setSupplierId(em.getCurrentPartner().getId());
		con.setCurrentPartnerId(em.getCurrentPartner().getId());
		con.setState(TCBJEnum.AuditState.billing.getValue());
		con.setEmployeeId(em.getId());
		con.setRegionFilter(true);
		List<OrderApply> orderApplys = sendAdminService.findOrderApplys(con);
		
		
		// The upload_base_path value and "sendAdmin_excel" are joined with no separator, so the
		// configured path must end with one.
		File dir = new File(ConfigFactory.get().get("upload_base_path")+"sendAdmin_excel");
		if(!dir.mkdirs()){
			dir.mkdirs();
		}
		// The file and sheet name is the partner number, a hyphen, the date as yyyyMMdd and
		// ".xls". Exports made by the same partner on the same day reuse one file name.
		this.excels(orderApplys, dir.getPath(), super.getCurrentEmployee().getCurrentPartner().getNo()+"-"+ DateUtils.getCurrentDate("yyyyMMdd")+".xls",response);
	}
	
	/**
	 * Writes seven header titles: order number, carrier, carrier phone, waybill number, total
	 * quantity, total boxes and unpacked count. Only the order number is filled in for each order;
	 * the other six cells are blank so the user can complete them and re-import the sheet. The
	 * file is saved under path with a backslash separator and then sent through
	 * ExcelUtil.download. Any exception is printed and swallowed, and the method returns true
	 * whatever happens.
	 */
	public boolean excels(List<OrderApply> orderApplys,String path,String name,HttpServletResponse response) {
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet(name);
		Row row = sheet.createRow(0);
		String[] names = {"订单编号","承运商","承运商电话","运单号","总数量","总箱数","拆箱数"};
		for(int i=0;i<names.length;i++){
			row.createCell(i).setCellValue(names[i]);
		}
		for(int i=0;i<orderApplys.size();i++){
			// Data rows start at index 1 because row 0 holds the headers.
			row = sheet.createRow(i+1);
			OrderApply apply = orderApplys.get(i);
			String[] vals = {apply.getNo(),"","","","","",""};
			for(int j=0;j<vals.length;j++){
				row.createCell(j).setCellValue(vals[j]);
			}
		}
		try {
			FileOutputStream file = new FileOutputStream(path+"\\"+name);
			try {
				wb.write(file);
			} finally {
				file.close();
			}
			ExcelUtil.download(path+"\\"+name, response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	
	
	
	@RequestMapping(value = "/batchImport.do", method =  RequestMethod.GET)
	public String batchImport() {
		return "sendAdmin/batchImport.ftl";
	}
	
	@RequestMapping(value = "/batchImport.do", method = RequestMethod.POST)
	public String btach(Model model,HttpServletRequest request,HttpServletResponse response) {
		Employee em = getCurrentEmployee();
		
		//获取excel解析表格对象
		String rtn = null;
		List<OrderDeliveryInformation> list = new ArrayList<OrderDeliveryInformation>();
		List<AdjustStockUtil> msglist =getReadExcel(list,request);

		if(list.size()<=0 && msglist.size()<=0){
			rtn = JSON.toJSONString(super.getErrorResult("该文件没有数据，请检查文件！"));
			model.addAttribute("rtn", rtn);
			return "common/iframeRtn.ftl";
		}
		//有错误信息返回数据，弹框显示错误信息
		if(msglist.size()>0){
			rtn = JSON.toJSONString(super.getSuccessResult(JSON.toJSON(msglist)));
			model.addAttribute("rtn", rtn);
			return "common/iframeRtn.ftl";
		}else if(msglist.size()<=0 && list.size()>0){
			sendAdminService.save(list,em);
			rtn = JSON.toJSONString(super.getSuccessResult(null));
		}
		model.addAttribute("rtn", rtn);
		return "common/iframeRtn.ftl";
	}
	
	/**
	 * Fills the caller's list as a side effect and returns the error messages. Only the first file
	 * uploaded under "batchImport" is read. With no file, the empty row list leads to the "no
	 * data" answer.
	 */
	public List<AdjustStockUtil> getReadExcel(List<OrderDeliveryInformation> list,HttpServletRequest request){
		List<IUploadFile> file = uploadFile(request, "batchImport");
        //解析excel文件
		List<List<Object>> readExcelList = new LinkedList<List<Object>>();
		String fileUrl="";
		if(file.size()>0){
			fileUrl = file.get(0).getRealPath();
			readExcelList = ExcelHandle.readExcel(fileUrl);
		}
		
		List<AdjustStockUtil> msglist = new ArrayList<AdjustStockUtil>();
		validateExcel(list,readExcelList,msglist);
		
		return msglist;
	}
	
	public void validateExcel(List<OrderDeliveryInformation> list,List<List<Object>> readExcelList,List<AdjustStockUtil> msglist){
		Employee em = super.getCurrentEmployee();
	    
		//Excel行号计数
		int j=1;
		//验证订单编号是否有重复的
		Map<String, Integer> orderAndNum = new HashMap<String,Integer>();
		// j starts at 1 and is raised before each row, so the first entry read is reported as row
		// 2.
		for (List<Object> objlist : readExcelList) {
			j++;
			OrderDeliveryInformation order = new OrderDeliveryInformation();
			//行信息
			String msg = "在第"+j+"行，";
			boolean is =false;
			
			//订单编号不允许为空
			if (!"".equals(objlist.get(0).toString()) && objlist.get(0).toString()!=null) {
				//先查询该编码是否有订单，没有订单，给出提示
				boolean flag  = this.findOrderApplyByNo(objlist.get(0).toString());
				if(!flag){
					msg =msg + "订单编号不存在;";
					is =true;
				}else{
					OrderApply apply = sendAdminService.findOrderApplyByNo(em,objlist.get(0).toString());
					//判断该订单是否是开单状态
					if("4-1".equals(apply.getState())){
						order.setOrderId(apply.getId());
					}else{
						msg =msg + "订单编号"+apply.getNo()+"不是已开单状态的订单;";
						is =true;
					}
					//验证编号是否重复
					Integer num = orderAndNum.get(apply.getId());
					if(Beans.isEmpty(num)){
						orderAndNum.put(apply.getId(), j);
					}else{
						msg =msg + "订单编号"+apply.getNo()+"与第"+num+"行订单编号重复;";
						is =true;
					}
				}
			}else{
				msg =msg + "订单编号不能为空;";
				is =true;
			}

			if (!"".equals(objlist.get(1).toString()) && objlist.get(1).toString()!=null) {
				order.setExpressCompany(objlist.get(1).toString());
			}else{
				msg =msg + "承运商不能为空;";
				is =true;
			}
			if (!"".equals(objlist.get(2).toString()) && objlist.get(2).toString()!=null) {
				order.setExpressPhone(objlist.get(2).toString());
			}else{
				msg =msg + "承运商电话不能为空;";
				is =true;
			}
			if (!"".equals(objlist.get(3).toString()) && objlist.get(3).toString()!=null) {
				order.setCourierNumber(objlist.get(3).toString());
			}else{
				msg =msg + "运单号不能为空;";
				is =true;
			}
			// Total quantity must pass validNumber, so "12" is accepted while "0", "012" and "1.5"
			// are rejected.
			if (!"".equals(objlist.get(4).toString()) && objlist.get(4).toString()!=null) {
				boolean flag = validNumber(objlist.get(4).toString());
				if(!flag){
					msg =msg + "总数量必须为整数;";
					is =true;
				}else{
					order.setTotalQuantity(Integer.valueOf(objlist.get(4).toString()));
				}
				
			}else{
				msg =msg + "总数量不能为空;";
				is =true;
			}
			if (!"".equals(objlist.get(5).toString()) && objlist.get(5).toString()!=null) {
				
				boolean flag = validNumber(objlist.get(5).toString());
				if(!flag){
					msg =msg + "总箱数必须为整数;";
					is =true;
				}else{
					order.setTotalPackages(Integer.valueOf(objlist.get(5).toString()));
				}
			}else{
				msg =msg + "总箱数不能为空;";
				is =true;
			}
			if (!"".equals(objlist.get(6).toString()) && objlist.get(6).toString()!=null) {
				// The unpacked count also accepts "0", which validNumber alone would reject.
				boolean flag = "0".equals(objlist.get(6).toString()) || validNumber(objlist.get(6).toString());
				if(!flag){
					msg =msg + "拆箱数必须为整数;";
					is =true;
				}else{
					order.setPingPackages(Integer.valueOf(objlist.get(6).toString()));
				}
			}else{
				msg =msg + "拆箱数不能为空;";
				is =true;
			}
			
			//错误信息存入表格
		if(is){
			AdjustStockUtil asu = new AdjustStockUtil();
			asu.setMessage(msg);
			msglist.add(asu);
		}
			
		//没有错误信息时，list不为空返回
		if(!is){
			list.add(order);
		}
	 }
	}

	/**
	 * 根据订单编号查看订单是否存在
	 */
	private boolean findOrderApplyByNo(String no) {
		Employee em = getCurrentEmployee();
		OrderApply order = sendAdminService.findOrderApplyByNo(em,no);
		if(Beans.isNotEmpty(order)){
			return true;
		}
		return false;
	}
	
	/**
	 * 验证数量（正整数）
	 * @return true or false
	 */
	public boolean validNumber(String num){
		boolean flag = false;
		try {
			String regex = "^[1-9]+[0-9]*$";  
			Pattern p = Pattern.compile(regex);  
			Matcher m = p.matcher(num); 
			if(!m.find()){
				return flag;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return flag;
		}
		
	}
	
	
}
