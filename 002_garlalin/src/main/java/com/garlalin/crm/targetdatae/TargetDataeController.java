/*
 * Handles web requests for yearly target data that belongs to the logged-in employee's current
 * partner. It covers a list page, a paged JSON grid for batch editing, single-record edit and
 * delete, Excel import and Excel export. Before a query, each handler copies the current partner
 * id from getCurrentEmployee into the condition. Before an edit or delete, it instead compares
 * that id with the stored record's supplierId. An import saves the upload, reads its rows through
 * ExcelHandle and lets the service validate them into TargetData objects plus messages. It saves
 * only when there are no messages, and returns a JSON string rendered into an iframe page.
 */
package com.garlalin.crm.targetdatae;

import com.alibaba.fastjson.JSON;
import com.garlalin.crm.adjuststock.AdjustStockUtil;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.entity.TargetData;
import com.garlalin.crm.upload.ExcelHandle;
import com.garlalin.crm.upload.IUploadFile;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.util.Page;
import com.garlalin.util.DateUtils;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 经销商目标数据Controller
 */
@Controller
@RequestMapping("/targetdatae")
public class TargetDataeController extends BaseController {
	
	@Autowired
	TargetDataeService service;
	
	@RequestMapping(value = "/list.do", method = { RequestMethod.GET, RequestMethod.POST })
	public String list(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno, TargetDataeCondition condition, Model model, HttpServletRequest request) throws Exception {
        Employee e = getCurrentEmployee();
        // A request without a year falls back to the current year, cast to long because the
        // condition stores a Long.
        if(condition.getYear() == null){
        	condition.setYear((long)DateUtils.getYear());
        }
        // The partner id is always replaced from the session, so the list is limited to the
        // current partner whatever the request sent.
        condition.setPartnerId(e.getCurrentPartner().getId());
		model.addAttribute("list", service.getList(condition));
		model.addAttribute("condition", condition);
		model.addAttribute("date", new Timestamp(new Date().getTime()));
		return "targetdatae/list.ftl";
	}
	
	@RequestMapping(value = "batchedit.do",method = RequestMethod.GET)
	public String editsGet() {
		return "targetdatae/batchedit.ftl";
	}
	
	/**
	 * Feeds the batch-edit grid as JSON; the headers clause restricts this GET to clients that
	 * accept JSON or XML.
	 */
	@RequestMapping(value="/editTarget.do",method=RequestMethod.GET,headers="Accept=application/json,application/xml")
	@ResponseBody
	public Page editGifts(TargetDataeCondition condition,int pageno){
		Employee e = getCurrentEmployee();
		condition.setPartnerId(e.getCurrentPartner().getId());
		return service.getPage(e.getCurrentPartner().getId(), pageno, condition);
	}
	
	/**
	 * The JSON body carries both the edited rows and delIds, and service.update handles saving and
	 * deleting together with the current employee.
	 */
	@RequestMapping(value= "/editTarget.do",method=RequestMethod.POST)
	@ResponseBody
	public Result editPostGrd(@Valid @RequestBody TargetDataeCondition wrap) throws Exception{
		Employee me = this.getCurrentEmployee();
		String delIds = wrap.getDelIds();
		List<TargetData> targetData = wrap.getTargetDatae();
		service.update(targetData, delIds, me);
		return getSuccessResult(null);
	}
    @RequestMapping(value="/add.do",method=RequestMethod.GET)
    public String addGet(Model model, HttpServletRequest request) throws Exception{
        model.addAttribute("date", DateUtils.formartDate(new Date(), "yyyy"));
        return "targetdatae/add.ftl";
    }

    /**
     * Only the first uploaded file is read, and the year from the form is passed to both
     * validation and saving.
     */
    @RequestMapping(value="/add.do",method=RequestMethod.POST)
    public String addPost(Long year,Model model,HttpServletRequest request){
       String url="";
       String rtn = null;
       List<IUploadFile> filelist = uploadFile(request, "targetdatae");
       if (filelist.size()>0) {
           url = filelist.get(0).getRealPath();
       }
       List<TargetData> list = new ArrayList<TargetData>();
       // The empty list is an output parameter: validation fills it with the parsed rows while the
       // return value carries the messages.
       List<AdjustStockUtil> msglist= getFileReadyExcel(year,list,url);
       // No rows and no messages means the sheet was empty, reported as an error that names the
       // file.
       if(list.size()<=0 && msglist.size()<=0){
    	   rtn = JSON.toJSONString(getErrorResult(filelist.get(0).getName()+" 该文件没有数据，请检查文件"));
   		   model.addAttribute("rtn", rtn);
   		   return "common/iframeRtn.ftl";
       }else if(msglist.size()>0){
    	   rtn = JSON.toJSONString(getSuccessResult(JSON.toJSONString(msglist)));
    	   model.addAttribute("rtn", rtn);
    	   return "common/iframeRtn.ftl";
       }else{
    	   // Saving happens only when every row passed validation; the client sees "true:" as the
    	   // payload.
    	   service.saveOrUpdate(list, getCurrentEmployee().getCurrentPartner().getId(),year);
    	   rtn = JSON.toJSONString(getSuccessResult("true:"));
    	   model.addAttribute("rtn", rtn);
    	   return "common/iframeRtn.ftl";
       }
    }
	
	@RequestMapping(value = "/edit.do", method = RequestMethod.GET)
	public String editGet(String id, Model model, HttpServletRequest request) throws Exception {
		if(id == null || "".equals(id)) return "common/error.ftl";
		TargetData targetData = service.get(id);
		// Both ids go through String.valueOf so values of different types compare by text. A
		// record owned by another partner raises SecurityException, while a missing record passes
		// through as a null master.
		if (targetData != null && !String.valueOf(this.getCurrentEmployee().getCurrentPartner().getId()).equals(String.valueOf(targetData.getSupplierId()))) {
			throw new SecurityException();
		}
		model.addAttribute("master", targetData);
		return "targetdatae/edit.ftl";
	}
	
	@RequestMapping(value = "/edit.do", method = RequestMethod.POST)
	public @ResponseBody Result editPost(@Valid @RequestBody TargetData targetData, Model model, HttpServletRequest request){
		Employee e = this.getCurrentEmployee();
		TargetData old = service.get(targetData.getId());
		// The ownership check uses the stored record, not the submitted body, so a body cannot
		// claim a different supplierId to pass.
		if (old != null && !String.valueOf(e.getCurrentPartner().getId()).equals(String.valueOf(old.getSupplierId()))) {
			throw new SecurityException();
		}
		// fillInitData receives the current employee before the update.
		targetData.fillInitData(e);
		service.update(targetData);
		return getSuccessResult(null);
	}
	
	@RequestMapping(value = "/delete.do", method = RequestMethod.GET)
    public String deleteGet(String id, Model model, HttpServletRequest request){
    	TargetData old = service.get(id);
    	// Same ownership rule as editing: the stored record's supplierId must equal the current
    	// partner id before service.delete runs, after which the browser is redirected to the
    	// list.
    	if (old != null && !String.valueOf(this.getCurrentEmployee().getCurrentPartner().getId()).equals(String.valueOf(old.getSupplierId()))) {
    		throw new SecurityException();
    	}
    	service.delete(id);
    	return "redirect:/targetdatae/list.do";
    }
    /**
     * Reads every row of the workbook at url and hands them to service.validate with the year and
     * employee. It has no request mapping and serves addPost.
     */
    public List<AdjustStockUtil> getFileReadyExcel(Long year,List<TargetData> list,String url){
        Employee emp = this.getCurrentEmployee();
        List<List<Object>> readExcelList = new LinkedList<List<Object>>();
        readExcelList = ExcelHandle.readExcel(url);
        List<AdjustStockUtil> msglist = service.validate(year,readExcelList, emp,list);
        return msglist;
    }
    @RequestMapping(value="/listExcel.do",method={RequestMethod.GET,RequestMethod.POST})
    public void excel(TargetDataeCondition condition,HttpServletRequest request, HttpServletResponse response){
        Employee e = getCurrentEmployee();
        if(condition.getYear() == null){
            condition.setYear((long)DateUtils.getYear());
        }
        condition.setPartnerId(e.getCurrentPartner().getId());
        List<TargetData> list = service.getList(condition);
        // Exports are written under a "target" folder at the web application's root, created on
        // first use.
        File dir = new File(request.getSession().getServletContext().getRealPath("/")+"target");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The file name is the partner number, a dash and today's date, such as
        // "partnerNo-yyyyMMdd.xls"; the service writes the workbook and sends it through the
        // response.
        service.excel(list,dir.getPath(),e.getCurrentPartner().getNo()+"-"+DateUtils.getCurrentDate("yyyyMMdd")+".xls",response);
    }
}
