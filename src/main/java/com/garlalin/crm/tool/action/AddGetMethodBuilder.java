/*
 * Generates source for a GET /add.do handler that only returns the view path; with package name
 * customer it returns customer/add.ftl.
 */
package com.garlalin.crm.tool.action;

import java.util.List;

public class AddGetMethodBuilder extends MethodBuilder{

	public AddGetMethodBuilder(Class<?> master,List<Class<?>> slave) {
		super(master,slave);
	}

	@Override
	public String getAnnotation() {
		return "@RequestMapping(value=\"/add.do\",method=RequestMethod.GET)";
	}

	@Override
	public String getMethodDefinition() {
		return "public String add_get(Model model,HttpServletRequest request)";
	}

	@Override
	public String getMethodContent() {
		return "return \""+config.getPackageName()+"/"+"add.ftl\";";
	}

}
