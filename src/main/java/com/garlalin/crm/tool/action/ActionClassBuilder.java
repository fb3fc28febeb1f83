/*
 * Assembles a controller class's source from method builders. The constructor picks the form-post
 * or the JSON post builders, then adds the add, list, edit and delete GET builders.
 * getClassContent declares the injected service field and appends each builder's output, built
 * with the same configuration. getPackage and getClassDefinition read the configuration, so it
 * must be supplied before they run.
 */
package com.garlalin.crm.tool.action;

import java.util.List;

public class ActionClassBuilder extends ClassBuilder{

	public ActionClassBuilder(Class<?> master, List<Class<?>> slave) {
		super(master,slave);
		// Tests the parameter itself, so an empty slave list still selects the JSON variants, even
		// though Builder treats null as an empty list.
		if(slave==null){
			methodList.add(new AddPostMethodBuilder(master,slave));
			methodList.add(new EditPostMethodBuilder(master,slave));
		}else{
			methodList.add(new AJAXAddPostMethodBuilder(master,slave));
			methodList.add(new AJAXEditPostMethodBuilder(master,slave));
		}
		methodList.add(new AddGetMethodBuilder(master,slave));
		methodList.add(new ListGetMethodBuilder(master,slave));
		methodList.add(new EditGetMethodBuilder(master,slave));
		methodList.add(new DeleteGetMethodBuilder(master,slave));
	}

	@Override
	public String getPackage() {
		// With package name customer this yields package com.garlalin.crm.customer;.
		String packageName = "com.garlalin.crm."+config.getPackageName();
		return "package "+packageName+";";
	}

	@Override
	public String getImport() {
		StringBuffer sb = new StringBuffer();
		sb.append("import org.springframework.stereotype.Controller;");
		sb.append("import org.springframework.ui.Model;");
		sb.append("import org.springframework.web.bind.annotation.RequestMapping;");
		sb.append("import org.springframework.web.bind.annotation.RequestMethod;");
		sb.append("import com.garlalin.crm.base.BaseController;");
		sb.append("import javax.servlet.http.HttpServletRequest;");
		sb.append("import org.springframework.beans.factory.annotation.Autowired;");
		sb.append("import org.springframework.validation.BindingResult;");
		sb.append("import org.springframework.web.bind.annotation.RequestBody;");
		sb.append("import org.springframework.web.bind.annotation.RequestParam;");
		sb.append("import org.springframework.web.bind.annotation.ResponseBody;");
		sb.append("import org.springframework.validation.FieldError;");
		sb.append("import javax.validation.Valid;");
		sb.append("import com.garlalin.crm.view.Employee;");
		sb.append("import com.garlalin.util.DateUtils;");
		sb.append("import com.garlalin.crm.base.Result;");
		sb.append("import "+masterClazz.getName()+";");
		return sb.toString();
	}

	@Override
	public String getClassContent() {
		StringBuffer sb = new StringBuffer();
		sb.append("@Autowired ");
		// Declares, for example, CustomerService customerservice; the post and delete builders
		// call methods on this exact name.
		sb.append(getMinName()+"Service"+" "+getMinName().toLowerCase()+"service;");
		for(MethodBuilder mb : methodList){
			sb.append(mb.build(config));
		}
		return sb.toString();
	}

	@Override
	public String getClassDefinition() {
		StringBuffer sb = new StringBuffer();
		sb.append("@Controller");
		sb.append("@RequestMapping(\"/"+config.getPackageName()+"\")");
		// The class is mapped under /<package name>, so the methods' relative paths such as
		// /add.do resolve beneath it.
		sb.append("public class "+getMinName()+"Controller extends BaseController");
		return sb.toString();
	}

}
