/*
 * Provides the web endpoints for the failed-synchronisation queue. list.do shows pending error
 * records one page at a time. synchro.do, batchSynchro.do and del.do each hand their work to
 * DataSynchroErroeService and then redirect to list.do, so the refreshed list is shown.
 */
package com.garlalin.crm.dataSynchro;

import com.garlalin.crm.base.BaseController;
import com.garlalin.framework.util.Page;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
@RequestMapping("/dataSynchro")
public class DataSynchroController extends BaseController{
	@Autowired DataSynchroErroeService dataSynchroErroeService;
	
	/**
	 * 功 能： 同步错误列表
	 */
	@RequestMapping("/list.do")
	public String error_list(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,Model model) {
		Page page = dataSynchroErroeService.getPage(pageno);
		model.addAttribute("page", page);
		return "dataSynchro/synchro.ftl";
	}
	
	/**
	 * 功 能：任务调度-单次调度
	 */
	@RequestMapping("/synchro.do")
	public String updateSynchro(String id,Model model) {
		// handleThread waits for the resend to finish, so this redirect only happens after the
		// retry has completed.
		dataSynchroErroeService.saveSynchro(id, getCurrentEmployee());
		return "redirect:list.do";
	}
	
	/**
	 * 功 能：任务调度-批量调度
	 */
	@RequestMapping("/batchSynchro.do")
	public String updateBatchSynchro(Model model) {
		// Pending records are resent one after another inside this request, so a long queue delays
		// the redirect.
		dataSynchroErroeService.saveBatchSynchro(getCurrentEmployee());
		return "redirect:list.do";
	}
	
	/**
	 * 功 能：任务调度-删除失败任务
	 */
	@RequestMapping("/del.do")
	public String delSynchro(String id,Model model) {
		dataSynchroErroeService.delSynchro(id);
		return "redirect:list.do";
	}
}
