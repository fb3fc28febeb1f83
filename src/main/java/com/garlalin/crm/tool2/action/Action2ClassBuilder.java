/*
 * Generates the source text of a Spring MVC controller for one master entity class and its slave
 * entity classes, with endpoints for the apply, audit and approve steps plus list and view pages.
 * The constructor fills the inherited methodList with one builder per generated method. The four
 * overrides supply the package line, the imports, the class header and the body. The body loops
 * over the builders and passes each one the same config, so every generated method is rendered
 * against the same package name and entity names.
 */
package com.garlalin.crm.tool2.action;

import com.garlalin.crm.tool.action.ClassBuilder;
import com.garlalin.crm.tool.action.MethodBuilder;

import java.util.List;

public class Action2ClassBuilder extends ClassBuilder {

	/**
	 * The order of these additions is the order of the methods in the generated body, because
	 * getClassContent appends each builder's output in list order. All thirteen builders get the
	 * same master class and slave list.
	 */
	public Action2ClassBuilder(Class<?> clazz,	List<Class<?>> slaveList) { 
		super(clazz,slaveList);
		methodList.add(new ApplyGetMethodBuilder(clazz, slaveList));
		methodList.add(new ApplyPostMethodBuilder(clazz, slaveList)); 
		methodList.add(new ApplysGetMethodBuilder(clazz, slaveList)); 
		methodList.add(new ApproveGetMethodBuilder(clazz, slaveList)); 
		methodList.add(new ApprovePostMethodBuilder(clazz, slaveList)); 
		methodList.add(new ApprovesGetMethodBuilder(clazz, slaveList)); 
		methodList.add(new AuditGetMethodBuilder(clazz, slaveList));   
		methodList.add(new AuditPostMethodBuilder(clazz, slaveList)); 
		methodList.add(new AuditsGetMethodBuilder(clazz, slaveList)); 
		methodList.add(new DeleteGetMethodBuilder(clazz, slaveList)); 
		methodList.add(new FindMastersMethodBuilder(clazz, slaveList)); 
		methodList.add(new LoadMasterMethodBuilder(clazz, slaveList));  
		methodList.add(new ViewGetMethodBuilder(clazz, slaveList)); 
	}
	
	@Override
	public String getPackage() {
		// The configured package name is appended to a fixed root, so "order" gives "package
		// com.garlalin.crm.order;". The same name also becomes the URL prefix below and the
		// template folder in the method builders.
		String packageName = "com.garlalin.crm."+this.config.getPackageName();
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
		sb.append("import com.garlalin.util.StringUtils;");
		sb.append("import com.garlalin.crm.common.AuditService;"); 
		sb.append("import com.garlalin.crm.common.TCBJEnum.AuditState;");
		sb.append("import com.garlalin.crm.entity.*;");
		sb.append("import org.springframework.web.bind.annotation.ModelAttribute;");
		sb.append("import com.garlalin.framework.util.Page;");
		sb.append("import com.alibaba.fastjson.JSON;");
		// The master class is imported by its fully qualified name, so the generated code can
		// refer to it by simple name wherever it lives.
		sb.append("import "+masterClazz.getName()+";");

		return sb.toString();
	}

	@Override
	public String getClassContent() {
		StringBuffer sb = new StringBuffer();
		sb.append("@Autowired ");
		// The generated method bodies call service and auditService by these exact field names, so
		// renaming either field here breaks every method. With "Order" this line emits
		// "OrderService service;".
		sb.append(getMinName()+"Service").append(" service;");
		sb.append("@Autowired ");
		sb.append("AuditService auditService;");
		
		for(MethodBuilder mb:methodList){
			sb.append(mb.build(config));
		}
		return sb.toString();
	}

	@Override
	public String getClassDefinition() {
		StringBuffer sb = new StringBuffer();
		sb.append("@Controller");
		sb.append("@RequestMapping(\"/"+config.getPackageName()+"\")");
		// With "Order" and package name "order", the header reads
		// "@Controller@RequestMapping("/order")public class OrderController extends
		// BaseController". Each path the builders map, such as "/apply.do", sits under that
		// prefix.
		sb.append("public class "+getMinName()+"Controller extends BaseController");
		return sb.toString();
	}

}
