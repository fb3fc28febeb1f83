/*
 * Generates source for a JSON POST /add.do handler that returns a Result. The generated method
 * joins all field-error default messages, with no separator, into one error result. Otherwise it
 * stamps the audit fields from the current employee and the current time, saves through the
 * injected service and returns a success result.
 */
package com.garlalin.crm.tool.action;

import java.util.List;

public class AJAXAddPostMethodBuilder extends MethodBuilder{

	public AJAXAddPostMethodBuilder(Class<?> master, List<Class<?>> slave) {
		super(master,slave);
	}

	@Override
	public String getAnnotation() {
		return " @ResponseBody"+"@RequestMapping(value=\"/add.do\",method=RequestMethod.POST) ";
	}

	@Override
	public String getMethodDefinition() {
		// The parameter name is the whole simple name in lowercase, so CustomerInfo gives
		// customerinfo, not the customerInfo that firstToLowerCase would give.
		return "public Result add_post(@Valid @RequestBody "+getMinName()+" "+getMinName().toLowerCase()+", BindingResult errors ,Model model,HttpServletRequest request)";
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
		sb.append(getMinName().toLowerCase()+".setCreated(DateUtils.now());");
		sb.append(getMinName().toLowerCase()+".setCreatedBy(e.getId());");
		sb.append(getMinName().toLowerCase()+".setDbLastUpd(DateUtils.now());");
		sb.append(getMinName().toLowerCase()+".setLastUpdBy(e.getId());");
		sb.append(getMinName().toLowerCase()+".setLastUpd(DateUtils.now());");
		sb.append(getMinName().toLowerCase()+".setModificationNum((long) 922337203);");
		sb.append(getMinName().toLowerCase()+".setConflictId(\"11\");");
		sb.append(getMinName().toLowerCase()+".setOrganizationId(e.getCurrentPartner().getId());");
		sb.append(getMinName().toLowerCase()+".setCreateDt(DateUtils.now());");
		sb.append(getMinName().toLowerCase()+".setCreatorId(e.getId());");
		sb.append(getMinName().toLowerCase()+".setLastupdateDt(DateUtils.now());");
		sb.append(getMinName().toLowerCase()+".setLastupdatorId(e.getId());");
		
		// The service field name, the lowercase simple name plus service, must match the field
		// that ActionClassBuilder.getClassContent declares.
		sb.append(getMinName().toLowerCase()+"service.save("+getMinName().toLowerCase()+");");
		sb.append("return getSuccessResult(null);");
		return sb.toString();
	}

}
