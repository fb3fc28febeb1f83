/*
 * Emits the JSON POST handler for /approve.do, which records an approval decision on a master
 * record.
 */
package com.garlalin.crm.tool2.action;

import com.garlalin.crm.tool.action.MethodBuilder;

import java.util.List;

public class ApprovePostMethodBuilder extends MethodBuilder {

	public ApprovePostMethodBuilder(Class<?> clazz,	List<Class<?>> slaveList) {
		super(clazz,slaveList); 
	}

	@Override
	public String getAnnotation() {
		return "@ResponseBody@RequestMapping(value=\"/approve.do\",method=RequestMethod.POST)";
	}

	@Override
	public String getMethodDefinition() {
		// The body is an AuditInfo rather than the entity. The decision therefore changes only the
		// record's state, through service.updateState, and the entity itself is never saved.
		return "public Result approve_do(@Valid @RequestBody AuditInfo auditInfo,BindingResult errors,HttpServletRequest request)";
	}

	@Override
	public String getMethodContent() {
		StringBuffer sb = new StringBuffer();
		sb.append("if(errors.hasErrors()){");
		sb.append("	throw new IllegalArgumentException(errors.getAllErrors().toString());");
		sb.append("}");
		sb.append("Employee me = getCurrentEmployee();");
		sb.append(getMinName()+" old"+getMinName()+" = service.getSimple"+getMinName()+"(auditInfo.getBusinessId());");
		// isAgreen picks the outcome: true sets approvePass and false sets approveNoPass on the
		// record named by businessId.
		sb.append("if(auditInfo.isAgreen()){");
		sb.append("	service.updateState(auditInfo.getBusinessId(), AuditState.approvePass.getValue());");
		sb.append("}else{");
		sb.append("	service.updateState(auditInfo.getBusinessId(), AuditState.approveNoPass.getValue());");
		sb.append("}");
		// The server fills in the time, the creator and the business type (the master's simple
		// name, such as "Order") before storing, so any values the client sent for these are
		// overwritten.
		sb.append("auditInfo.setCreateDt(DateUtils.now());");
		sb.append("auditInfo.setCreatorId(me.getId());");
		sb.append("auditInfo.setBusinessType(\""+getMinName()+"\");");
		sb.append("auditService.add(auditInfo);");
		sb.append("return getSuccessResult(null);");
		return sb.toString();
	}
	
	

}
