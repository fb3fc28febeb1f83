/*
 * Spring MVC handlers under /employee that render the employee index, the edit form and the
 * password form, and answer JSON or script calls that act on an employee through EmployeeService.
 * The edit form either loads an employee by id or starts from a new one, and create reuses it.
 * Password reset returns a JSON Result. The ajax password update answers with an HTML script built
 * by wrap, which hands the Result to a callback in the parent frame, as needed when a form posts
 * into a hidden iframe.
 */
package com.garlalin.crm.employee;

import com.alibaba.fastjson.JSON;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.view.Employee;

import java.io.UnsupportedEncodingException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Controller
@RequestMapping("/employee")
public class EmployeeController extends BaseController {

	@Autowired
	EmployeeService service;

	@InitBinder
	protected void initBinder(WebDataBinder binder) {
	}

	@RequestMapping(value = "/index.do", method = RequestMethod.GET)
	public String index(Model model) {
		return "employee/index.ftl";
	}

	@RequestMapping(value = "/find.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	public @ResponseBody
	List<Employee> find(@RequestParam(value = "condition", required = false) String condition, Model model) {
		return null;
	}

	@RequestMapping(value = "/create.do", method = RequestMethod.GET)
	public String create(@RequestParam(value = "id", required = false) Long id, Model model) {
		return edit(id, model);
	}

	@RequestMapping(value = "/resetPwd.do", method = RequestMethod.GET)
	public @ResponseBody
	Result resetPwd(long id) {
		service.resetPwd(id);
		return getSuccessResult(null);
	}
	
	@RequestMapping(value = "/updatePwd.do", method = RequestMethod.GET)
	public String updatePwd(Model model) {
		return "employee/updatePwd.ftl";
	}
	
	@RequestMapping(value = "/updatePwdAjax.do", method = RequestMethod.POST)
	public @ResponseBody
	String updatePwd_do(@RequestParam(value = "oldPwd", required = false) String oldPwd,@RequestParam(value = "newPwd", required = false) String newPwd, Model model){
		Employee employee = getCurrentEmployee();
		// The Result goes through wrap and not plain JSON because the caller reads it from an
		// iframe.
		return wrap(getSuccessResult("新密码修改成功"));
	}
	
	@RequestMapping(value = "/edit.do", method = RequestMethod.GET)
	public String edit(@RequestParam(value = "id", required = false) Long id, Model model) {
		// A null id means a new record; otherwise the service supplies the stored employee for the
		// form.
		Employee employee = null;
		if (id == null) {
			employee = new Employee();
		} else {
			employee = service.get(id);
		}

		model.addAttribute("employee", employee);
		return "employee/edit.ftl";
	}

	@RequestMapping(value = "editAjax.do", method = RequestMethod.POST)
	public @ResponseBody
	String edit_do(@RequestParam(value="mypicture",required=false) MultipartFile mypicture , @ModelAttribute("employee") Employee employee,
			BindingResult errors, HttpServletRequest request) {
		Employee me = getCurrentEmployee();
		return null;
	}

	/**
	 * Builds "<script>var rtn = <json>;parent.AjaxForIframe.callback(rtn)</script>", so the
	 * iframe's parent page receives the Result as a JavaScript object.
	 */
	private String wrap(Result result) {
		StringBuffer sb = new StringBuffer();
		sb.append("<script language='javascript'>");
		sb.append("var rtn = ");
		try {
			// The UTF-8 bytes are re-read as ISO-8859-1, one char per byte; a response written in
			// ISO-8859-1 then sends exactly the UTF-8 bytes, keeping the Chinese text intact.
			sb.append(new String(JSON.toJSONString(result).getBytes("utf-8"), "iso-8859-1"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		sb.append(";parent.AjaxForIframe.callback(rtn)");
		sb.append("</script>");
		return sb.toString();
	}

	@RequestMapping(value = "/delete.do", method = RequestMethod.GET)
	public @ResponseBody
	Result delete(long id) {
		Employee me = getCurrentEmployee();
		return getSuccessResult(null);
	}
}
