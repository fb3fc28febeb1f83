/*
 * Handles yearly target uploads for the current employee's partner. GET requests return the upload
 * form templates. POST requests take the first uploaded file, read it as Excel rows and pass those
 * rows to the service. Both POST handlers render the same iframe result template, putting a JSON
 * string in the model attribute rtn that carries either the service's error list or the marker
 * true:.
 */
package com.garlalin.crm.targetx;

import com.alibaba.fastjson.JSON;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.upload.ExcelHandle;
import com.garlalin.crm.upload.IUploadFile;
import com.garlalin.crm.view.Employee;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping(value = "/targetx")
public class TargetXController extends BaseController {
	@Autowired
	TargetXService targetXService;

	@RequestMapping(value = "/uploadTarget.do", method = RequestMethod.POST)
	public String uploadTarget(String year, HttpServletRequest request,
			Model model) {

		// Only the first uploaded file is read; when no file is present the handler skips the
		// block and reports success.
		List<IUploadFile> list = uploadFile(request, "target");
		Employee emp = this.getCurrentEmployee();
		String rtn = null;

		if (list.size() > 0) {
			IUploadFile file = list.get(0);
			List<List<Object>> datas = ExcelHandle.readExcel(file.getRealPath());
			// The company-level save also receives the employee. Any strings it returns are
			// errors, and an empty list falls through to the success response below.
			List<String> errorList = targetXService.save(year, emp.getCurrentPartner().getId(),
					datas, emp);

			if (errorList.size() > 0) {
				// The error list is serialized to JSON and then wrapped in the success result, so
				// the errors reach the client as a nested JSON string inside a success-shaped
				// result.
				rtn = JSON.toJSONString(getSuccessResult(JSON
						.toJSONString(errorList)));
				model.addAttribute("rtn", rtn);
				return "common/iframeRtn.ftl";
			}
		}

		rtn = JSON.toJSONString(getSuccessResult("true:"));
		model.addAttribute("rtn", rtn);

		return "common/iframeRtn.ftl";
	}

	@RequestMapping(value = "/uploadTarget.do", method = RequestMethod.GET)
	public String uploadTarget() {
		return "targetx/uploadTarget.ftl";
	}

	@RequestMapping(value = "/uploadPersonTarget.do", method = RequestMethod.GET)
	public String uploadPersonTarget() {
		return "targetx/uploadPersonTarget.ftl";
	}

	@RequestMapping(value = "/uploadPersonTarget.do", method = RequestMethod.POST)
	public String uploadPersonTarget(String year, HttpServletRequest request,
			Model model) {

		List<IUploadFile> list = uploadFile(request, "target");
		Employee emp = this.getCurrentEmployee();
		String rtn = null;

		if (list.size() > 0) {
			IUploadFile file = list.get(0);
			List<List<Object>> datas = ExcelHandle.readExcel(file.getRealPath());
			// Unlike save, savePerson is given only the year, the partner id and the rows, not the
			// employee.
			List<String> errorList = targetXService.savePerson(year, emp.getCurrentPartner().getId(),
					datas);

			if (errorList.size() > 0) {
				rtn = JSON.toJSONString(getSuccessResult(JSON
						.toJSONString(errorList)));
				model.addAttribute("rtn", rtn);
				return "common/iframeRtn.ftl";
			}
		}

		rtn = JSON.toJSONString(getSuccessResult("true:"));
		model.addAttribute("rtn", rtn);
		
		
		return "common/iframeRtn.ftl";
	}

}
