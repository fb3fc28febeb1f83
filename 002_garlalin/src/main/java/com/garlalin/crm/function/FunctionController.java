/*
 * Spring MVC controller under /function that lists, adds, edits and deletes function records,
 * turning requests into FunctionService calls and returning template names, JSON results or
 * redirects to the list. Saving takes a JSON body, runs the code check in storageCode, then stamps
 * creation data from the logged-in employee. Updates stamp last-update fields. Deletion goes
 * through the isDel check first.
 */
package com.garlalin.crm.function;

import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.employee.EmployeeService;
import com.garlalin.crm.entity.Function;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.view.Employee;
import com.garlalin.util.DateUtils;

import java.io.IOException;
import java.util.List;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/function")
public class FunctionController extends BaseController {

	@Autowired
	EmployeeService service;
	@Autowired
	FunctionService functionService;

	@RequestMapping(value = "/list.do", method = {RequestMethod.GET,RequestMethod.POST})
	public String list(String name,Model model) {
		
		// Passes null to getRootList, so the service gets no filter value, and the root list
		// reaches the template under the key function.
		List<Function> list = functionService.getRootList(null);
		model.addAttribute("function", list);
		return "function/list.ftl";
	}
	
	@RequestMapping(value="/add.do",method=RequestMethod.GET)
	public String add(Function role,Model model){
		return "function/add.ftl";
	}
	
	@RequestMapping(value="/add.do",method=RequestMethod.POST)
	@ResponseBody
	public Result save(@Valid @RequestBody Function function,Model model){
		 
		Employee e=getCurrentEmployee();
		// The code check runs before fillInitData and save, so a rejected code throws AppException
		// and nothing is stored.
		storageCode(function.getFunctionCode());
		function.fillInitData(e);
		functionService.save(function);
		return getSuccessResult(null);
	}

	@RequestMapping(value="/addChild.do",method=RequestMethod.GET)
	public String addChild(String id,Model model){
		
		// Loads the record whose id is given so the child form template can show it as the parent.
		model.addAttribute("function", functionService.findById(id));
		return "function/addChild.ftl";
		
	}
	
	@RequestMapping(value="/edit.do",method=RequestMethod.GET)
	public String edit(String id,Model model){
		
		Function function=functionService.findById(id);
		
		model.addAttribute("function", function);
		
		return "function/update.ftl";
		
	}
	
	@RequestMapping(value="/update.do",method={RequestMethod.GET,RequestMethod.POST})
	public String update(Function form,Model model) throws IOException{
	        
		Employee e=getCurrentEmployee();
		// Audit fields come from the current employee and the current time, set on the form before
		// it reaches the service.
		form.setLastUpdBy(e.getId());
		form.setLastUpd(DateUtils.now());
		
		functionService.update(form);
		return redirect("/function/list.do");
	}
	
	@RequestMapping("/delete.do")
	public String delete(String id,Model model) throws IOException{
	
		// When isDel is true the delete stops with an error saying the function has sub-functions,
		// and delete is never called.
		if (functionService.isDel(id)) {
			throw new AppException("0010", "该功能存在子功能,不能删除");
		}
		functionService.delete(id);
		return redirect("/function/list.do");
	}
	
	public void storageCode(String functionCode){
		String vaildate = functionService.findCode(functionCode);
		if (vaildate=="false") {
			throw new AppException("5104");
		}
	}
	public String validateDel(String id,Model model){
		// Gives the isDel result back as the text "true" or "false".
		boolean isExist = functionService.isDel(id);	
		return String.valueOf(isExist);
	}
}
