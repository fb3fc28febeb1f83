/*
 * Emits the JSON POST handler for /audit.do, where an auditor passes or rejects a record. The
 * generated body validates the input and stamps the record and its slave items with the current
 * employee's data. It then sets the state, saves and always writes an AuditInfo entry.
 */
package com.garlalin.crm.tool2.action;

import com.garlalin.crm.tool.action.MethodBuilder;

import java.util.List;

public class AuditPostMethodBuilder extends MethodBuilder {

	public AuditPostMethodBuilder(Class<?> clazz,	List<Class<?>> slaveList) {
		super(clazz,slaveList);
	}

	@Override
	public String getAnnotation() {
		return "@ResponseBody@RequestMapping(value=\"/audit.do\",method=RequestMethod.POST)";
	}

	@Override
	public String getMethodDefinition() {
		return "public Result audit_do(@Valid @RequestBody "+getMinName()+" "+firstToLowerCase(getMinName())+",BindingResult errors,HttpServletRequest request)";
	}

	@Override
	public String getMethodContent() {
		StringBuffer sb = new StringBuffer();
		sb.append("if(errors.hasErrors()){throw new IllegalArgumentException(errors.getAllErrors().toString());}");
		sb.append("Employee me = getCurrentEmployee();");
		sb.append( firstToLowerCase(getMinName()) + ".fillInitData(me);");
		sb.append(getMinName()+" old"+getMinName()+" = service.getSimple"+getMinName()+"("+firstToLowerCase(getMinName())+".getId());");
		// There is no draft check here, and the state is always overwritten. It becomes approve
		// when isToApprove is set and auditNoPass otherwise, so a submission without that flag is
		// recorded as a rejection.
		sb.append("if("+firstToLowerCase(getMinName())+".isToApprove()){");
		sb.append("	"+firstToLowerCase(getMinName())+".setState(AuditState.approve.getValue());");
		sb.append("}else{");
		sb.append("	"+firstToLowerCase(getMinName())+".setState(AuditState.auditNoPass.getValue());");
		sb.append("}");
		// Uses the same slave loop as apply: each slave's simple name picks the master getter, so
		// OrderItem gives getOrderItems().
		for(Class<?> cls:slaveList){
			String name = cls.getName();
			name = name.substring(name.lastIndexOf(".")+1);			
			sb.append("for("+name+" item:"+firstToLowerCase(getMinName())+".get"+name+"s()){");
			sb.append("\titem.fillInitData(me);");
			sb.append("}");
		}
		sb.append("service.saveOrUpdate("+firstToLowerCase(getMinName())+");");
		// Unlike apply, the audit record is written on every call. It is written after the save,
		// with the resulting state and a null fourth argument.
		sb.append("AuditInfo auditInfo = new AuditInfo("+firstToLowerCase(getMinName())+".getId(), \""+getMinName()+"\","+firstToLowerCase(getMinName())+".getState(), null, me.getId(), DateUtils.now());");
		sb.append("auditService.add(auditInfo);");
		sb.append("return getSuccessResult(null);");
		return sb.toString();
	}
	
	

}
