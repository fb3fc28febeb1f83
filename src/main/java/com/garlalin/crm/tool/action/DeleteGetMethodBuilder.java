/*
 * Generates source for a GET /delete.do handler that deletes by the id request parameter through
 * the injected service and redirects to the module's list.do.
 */
package com.garlalin.crm.tool.action;

import java.util.List;

public class DeleteGetMethodBuilder extends MethodBuilder{

	public DeleteGetMethodBuilder(Class<?> master,List<Class<?>> slave) {
		super(master,slave);
	}

	@Override
	public String getAnnotation() {
		return "@RequestMapping(value=\"/delete.do\",method=RequestMethod.GET)";
	}

	@Override
	public String getMethodDefinition() {
		return "public String delete_get(String id,Model model,HttpServletRequest request)";
	}

	@Override
	public String getMethodContent() {
		StringBuffer sb = new StringBuffer();
		// Uses the service field declared by ActionClassBuilder.
		sb.append(getMinName().toLowerCase()+"service.delete(id);");
		sb.append("return \"redirect:/"+config.getPackageName()+"/"+"list.do\";");
		return sb.toString();
	}

}
