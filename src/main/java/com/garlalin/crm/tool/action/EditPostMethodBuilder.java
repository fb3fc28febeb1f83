/*
 * Generates a POST handler for /edit.do that validates the bound master object, fills its audit
 * fields from the current employee, updates it through the service and redirects to the list page.
 * Each appended string is one statement of the generated body, and the statements are joined
 * without line breaks.
 */
package com.garlalin.crm.tool.action;

import java.util.List;

public class EditPostMethodBuilder extends MethodBuilder {

	public EditPostMethodBuilder(Class<?> clazz, List<Class<?>> slaveList) {
		super(clazz, slaveList);
	}

	@Override
	public String getAnnotation() {
		return "@RequestMapping(value=\"/edit.do\",method=RequestMethod.POST)";
	}

	@Override
	public String getMethodDefinition() {
		return "public String edit_post(@Valid "+getMinName()+" "+getMinName().toLowerCase()+", BindingResult errors ,Model model,HttpServletRequest request)";
	}
	
	@Override
	public String getMethodContent() {
		StringBuffer sb = new StringBuffer();
		// On validation failure the handler returns the error page with the field errors in the
		// model, so no audit field is touched and no update runs.
		sb.append("if(errors.hasErrors()){");
		sb.append("model.addAttribute(\"errors\",errors.getFieldErrors());");
		sb.append("return \""+config.getErrorPage()+"\";}");
		
		sb.append("Employee e = getCurrentEmployee();");
		// Creation times are set only when they are still null, so a value the form already
		// carries is kept, while the last-update fields are always overwritten.
		sb.append("if(").append(getMinName().toLowerCase()).append(".getCreated()==null)").append(getMinName().toLowerCase()).append(".setCreated(DateUtils.now());");
		sb.append(getMinName().toLowerCase()).append(".setDbLastUpd(DateUtils.now());");
		sb.append(getMinName().toLowerCase()).append(".setLastUpdBy(e.getId());");
		
		sb.append(getMinName().toLowerCase()).append(".setLastUpd(DateUtils.now());");
		sb.append(getMinName().toLowerCase()).append(".setModificationNum((long) 922337203);");
		sb.append(getMinName().toLowerCase()).append(".setConflictId(\"11\");");
		
		sb.append(getMinName().toLowerCase()).append(".setOrganizationId(e.getCurrentPartner().getId());");
		sb.append("if(").append(getMinName().toLowerCase()).append(".getCreateDt()==null)").append(getMinName().toLowerCase()).append(".setCreateDt(DateUtils.now());");
		sb.append(getMinName().toLowerCase()).append(".setLastupdateDt(DateUtils.now());");
		sb.append(getMinName().toLowerCase()).append(".setLastupdatorId(e.getId());");
		
		sb.append(getMinName().toLowerCase()).append("service.update(").append(getMinName().toLowerCase()).append(");");
		sb.append("return \"redirect:/"+config.getPackageName()+"/"+"list.do\";");
		return sb.toString();
	}
}
