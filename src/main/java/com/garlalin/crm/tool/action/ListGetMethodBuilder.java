/*
 * Generates a GET handler for /list.do that passes the page number and a bound condition object to
 * the service's getList and renders list.ftl with both in the model.
 */
package com.garlalin.crm.tool.action;

import java.util.List;

public class ListGetMethodBuilder extends MethodBuilder {

	public ListGetMethodBuilder(Class<?> clazz, List<Class<?>> slaveList) {
		super(clazz, slaveList);
	}

	@Override
	public String getAnnotation() {
		return "@RequestMapping(value=\"/list.do\",method=RequestMethod.GET)";
	}

	@Override
	public String getMethodDefinition() {
		// A missing pageno parameter binds as 1, so a request without it gets the first page.
		return "public String list(@RequestParam(value = \"pageno\", required = false, defaultValue = \"1\") int pageno,"
				+ getMinName() + "Condition condition,Model model,HttpServletRequest request)";
	}
	
	@Override
	public String getMethodContent() {
		StringBuffer sb = new StringBuffer();
		sb.append("model.addAttribute(\"page\","+getMinName().toLowerCase()+"service.getList(pageno,condition));");
		sb.append("model.addAttribute(\"condition\",condition);");
		sb.append("return \""+config.getPackageName()+"/"+"list.ftl\";");
		return sb.toString();
	}

}
