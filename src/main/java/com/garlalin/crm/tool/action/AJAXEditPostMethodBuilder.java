/*
 * Generates source for a JSON POST handler that updates instead of saving; its mapping is the
 * parent's annotation prefixed with @ResponseBody. Validation errors are reported the same way as
 * in the JSON add handler.
 */
package com.garlalin.crm.tool.action;

import java.util.List;

public class AJAXEditPostMethodBuilder extends EditPostMethodBuilder{

	public AJAXEditPostMethodBuilder(Class<?> master, List<Class<?>> slave) {
		super(master,slave);
	}

	@Override
	public String getAnnotation() {
		return " @ResponseBody "+super.getAnnotation()+" ";
	}

	@Override
	public String getMethodDefinition() {
		return "public Result edit_post(@Valid @RequestBody "+getMinName()+" "+getMinName().toLowerCase()+", BindingResult errors ,Model model,HttpServletRequest request)";
	}

	@Override
	public String getMethodContent() {
		StringBuffer sb = new StringBuffer();
		sb.append("if(errors.hasErrors()){");
		sb.append("model.addAttribute(\"errors\",errors.getFieldErrors());");
		sb.append("StringBuffer err = new StringBuffer(); ");
		sb.append("for(FieldError msg : errors.getFieldErrors()){");
		sb.append("err.append(msg.getDefaultMessage());}");
		sb.append("return getErrorResult(err.toString());}");
		
		sb.append("Employee e = getCurrentEmployee();");
		// Unlike add, the creation timestamps are filled only when the submitted object lacks
		// them, and no creator ids are set, so the existing creation data is kept.
		sb.append("if("+getMinName().toLowerCase()+".getCreated()==null)"+getMinName().toLowerCase()+".setCreated(DateUtils.now());");
		sb.append(getMinName().toLowerCase()+".setDbLastUpd(DateUtils.now());");
		sb.append(getMinName().toLowerCase()+".setLastUpdBy(e.getId());");
		sb.append(getMinName().toLowerCase()+".setLastUpd(DateUtils.now());");
		sb.append(getMinName().toLowerCase()+".setModificationNum((long) 922337203);");
		sb.append(getMinName().toLowerCase()+".setConflictId(\"11\");");
		sb.append(getMinName().toLowerCase()+".setOrganizationId(e.getCurrentPartner().getId());");
		sb.append("if("+getMinName().toLowerCase()+".getCreateDt()==null)"+getMinName().toLowerCase()+".setCreateDt(DateUtils.now());");
		sb.append(getMinName().toLowerCase()+".setLastupdateDt(DateUtils.now());");
		sb.append(getMinName().toLowerCase()+".setLastupdatorId(e.getId());");
		
		// Calls update on the same service field that ActionClassBuilder declares, then returns a
		// success result.
		sb.append(getMinName().toLowerCase()+"service.update("+getMinName().toLowerCase()+");");
		sb.append("return getSuccessResult(null);");
		return sb.toString();
	}

}
