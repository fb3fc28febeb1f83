/*
 * Generates the source text of a GET handler for /edit.do that loads one master object by id and
 * renders it for editing; the superclass combines the annotation, signature and body strings
 * returned here.
 */
package com.garlalin.crm.tool.action;

import java.util.List;

public class EditGetMethodBuilder extends MethodBuilder {

	public EditGetMethodBuilder(Class<?> clazz, List<Class<?>> slaveList) {
		super(clazz, slaveList);
	}

	@Override
	public String getAnnotation() {
		return "@RequestMapping(value=\"/edit.do\",method=RequestMethod.GET)";
	}

	@Override
	public String getMethodDefinition() {
		return "public String edit_get(String id,Model model,HttpServletRequest request)";
	}

	@Override
	public String getMethodContent() {
		StringBuffer sb = new StringBuffer();
		// A null or empty id returns the configured error page before any service call.
		sb.append("if(id==null || \"\".equals(id)){return \""+config.getErrorPage()+"\";}");
		sb.append(getMinName()).append(" ").append(getMinName().toLowerCase()).append(" = ").append(getMinName().toLowerCase()).append("service.get(id);");
		sb.append("model.addAttribute(\"master\","+getMinName().toLowerCase()+");");
		sb.append("return \""+config.getPackageName()+"/"+"add.ftl\";");
		return sb.toString();
	}

}
