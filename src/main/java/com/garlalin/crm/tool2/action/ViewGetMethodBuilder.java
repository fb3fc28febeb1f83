/*
 * Emits a GET handler mapped to "/view.do" that loads the master through the load helper from
 * LoadMasterMethodBuilder, adds audit records for the id, and returns a FreeMarker template path.
 * The id parameter is optional, and the returned string contains no line breaks.
 */
package com.garlalin.crm.tool2.action;

import com.garlalin.crm.tool.action.MethodBuilder;

import java.util.List;

public class ViewGetMethodBuilder extends MethodBuilder{

	public ViewGetMethodBuilder(Class<?> clazz, List<Class<?>> slaveList) {
		super(clazz, slaveList);
	}

	@Override
	public String getAnnotation() {
		return "@RequestMapping(value=\"/view.do\",method=RequestMethod.GET)";
	}

	@Override
	public String getMethodDefinition() {
		return "public String view(@RequestParam(value = \"id\", required = false) String id,Model model)";
	}

	@Override
	public String getMethodContent() {
		StringBuffer sb = new StringBuffer();
		// When id is missing, the load helper returns a new initialised object instead of a stored
		// one.
		sb.append(new StringBuilder(getMinName()).append(" ").append(firstToLowerCase(getMinName())).append(" = load")
			.append(getMinName()).append("(id,model);").toString());
		// auditService.find is called with the raw id even when it is absent, and the enclosing
		// class must provide an auditService field.
		sb.append("model.addAttribute(\"auditInfos\",auditService.find(id));");
		// The template path uses config.getPackageName(), so config must be set before
		// getMethodContent runs; package "order" gives "order/view.ftl".
		sb.append(new StringBuilder("return \"").append(config.getPackageName()).append("/view.ftl\";").toString());
		return sb.toString();
	}

}
