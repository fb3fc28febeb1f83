/*
 * Serves the pages and form posts that manage the two-level tree of system functions: root lists,
 * child lists, add, edit, update and delete, rendered with .ftl templates. Before a save or an
 * update, storageCode asks the service whether the URL and request type pair is already taken and
 * throws AppException if it is. New functions get a generated id and are pushed into Cache by the
 * controller itself. After an update or a delete, the user is sent back to the parent's child list
 * or, for a root function, to the root list.
 */
package com.garlalin.crm.systemFunction;

import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.employee.EmployeeService;
import com.garlalin.crm.entity.SystemFunction;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.function.FunctionService;
import com.garlalin.util.StringUtils;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 *系统功能控制器
 */
@Controller
@RequestMapping("/systemFunction")
public class SystemFunctionController extends BaseController {
	@Autowired
	EmployeeService service;
	@Autowired
	SystemFunctionService systemFunctionService;

	@Autowired
	private FunctionService functionService;


	@RequestMapping(value="/rootList.do",method = {RequestMethod.GET,RequestMethod.POST})
	public String rootList(String name, Model model){
		List<SystemFunction> list = systemFunctionService.getRootList(name);
		model.addAttribute("function", list);
		return "systemFunction/rootList.ftl";
	}
	@RequestMapping(value="/childList.do",method = {RequestMethod.GET,RequestMethod.POST})
	public String childList(String parentId,String name, Model model){
		// A child list without a parent is refused with error code 0010.
		if(StringUtils.isEmpty(parentId)){
			throw new AppException("0010", "必须指定父功能！");
		}
		List<SystemFunction> list = systemFunctionService.getChildList(parentId,name);
		model.addAttribute("parentId", parentId);
		model.addAttribute("function", list);
		return "systemFunction/childList.ftl";
	}
	//跳转到新增根功能
	@RequestMapping(value="/add.do",method = RequestMethod.GET)
	public String add(){
		return "systemFunction/add.ftl";

	}
	//跳转到新增子功能
	@RequestMapping(value="/addChild.do",method = RequestMethod.GET)
	public String add(String parentId,Model model) throws Exception{
		if(StringUtils.isNotEmpty(parentId)){
			model.addAttribute("parentId", parentId);
			// The parent's name is looked up so the add-child form can show it.
			model.addAttribute("parentName", systemFunctionService.findById(parentId).getFunctionName());
		} else{
			throw new AppException("0010", "父功能ID不能为空");
		}
		return "systemFunction/addChild.ftl";
	}
	/**
	 * 添加功能时生成ID
	 * @param function
	 * @param model
	 * @return
	 */
	@RequestMapping(value="/add.do",method = RequestMethod.POST)
	@ResponseBody
	public Result save(@Valid @RequestBody SystemFunction function, Model model){
		// A null id means that any existing function with the same URL and request type counts as
		// a duplicate.
		storageCode(null,function.getFunctionInvoking(),function.getFutureType());
		// A UUID has 36 characters; removing its four dashes leaves a 32-character hex id.
		function.setRowId(UUID.randomUUID().toString().replace("-", ""));
		function.setCreated(new Date());
		systemFunctionService.save(function);
		// The service's save does not touch Cache, so the new function is added to it here.
		Cache.addSystemFunction(function);
		return getSuccessResult(null);
	}
	/**
	 * 修改功能
	 * @param id
	 * @param model
	 * @return
	 */
	@RequestMapping(value="/edit.do",method = RequestMethod.GET)
	public String edit(String id,Model model){
		if(StringUtils.isNotNull(id)){
			SystemFunction function = systemFunctionService.findById(id);
			model.addAttribute("function", function);
		}
		return "systemFunction/update.ftl";
	}
	/**
	 * 更新功能
	 * @param function
	 * @param involve
	 * @param model
	 * @return
	 * @throws IOException
	 */

	@RequestMapping(value="/update.do",method = {RequestMethod.GET,RequestMethod.POST})
	public String update(SystemFunction function,String involve,Model model) throws IOException{
		// The function's own rowId is passed so that its stored copy is not counted as a duplicate
		// of itself.
		storageCode(function.getRowId(),function.getFunctionInvoking(),function.getFutureType());
		systemFunctionService.update(function);
		// Only the exact text "true" copies the function's futureState to its direct children.
		if(StringUtils.isNotEmpty(involve) && "true".equals(involve))
		{//判断用户是否选择连带更新

			systemFunctionService.updateChilds(function.getRowId(),function.getFutureState());
		}
		if(StringUtils.isEmpty(function.getParentId())){
			return redirect("/systemFunction/rootList.do");
		}else{
			return redirect("/systemFunction/childList.do?parentId="+function.getParentId());
		}
	}

	/**
	 * 判断是否可删除
	 * @param id
	 * @param model
	 * @return
	 */
	@RequestMapping(value="/validateDel.do",method = RequestMethod.POST)
	@ResponseBody
	public String validateDel(String id,Model model){
		// The reply is the text "true" when the function has children and "false" otherwise.
		boolean isExist = systemFunctionService.haveChild(id);
		return String.valueOf(isExist);
	}
	/**
	 * 删除功能及其子功能
	 * @param id
	 * @param model
	 * @return
	 */
	@RequestMapping("/deleteFunctions.do")
	public String deleteFunctions(String id,Model model){
		SystemFunction function = systemFunctionService.findById(id);
		if(function==null){
			throw new AppException("0010", "该数据已被删除！");
		}
		// This removes the function and its direct children from both the database and Cache.
		systemFunctionService.deleteAll(function);
		if(StringUtils.isEmpty(function.getParentId())){
			return redirect("/systemFunction/rootList.do");
		}else{
			return redirect("/systemFunction/childList.do?parentId="+function.getParentId());
		}
	}
	/**
	 * The check throws AppException with code 0010 when validata reports a clash, and returns
	 * normally otherwise.
	 */
	public void storageCode(String id,String url,String futureType)
	{
		//判断功能URL与请求类型是否重复
		boolean vaildate = systemFunctionService.validata(id,url,futureType);
		if(!vaildate)
			throw new AppException("0010", "已存在相同功能URL和相同请求类型的功能！");
	}
}
