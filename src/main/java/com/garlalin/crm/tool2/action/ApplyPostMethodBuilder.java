/*
 * Emits the JSON POST handler for /apply.do that saves a submitted master record. The generated
 * body rejects invalid input and stamps the record and each slave item with the current employee's
 * data. It then settles the state and saves. When the record is submitted to audit or approval, it
 * also writes an AuditInfo entry through auditService.
 */
package com.garlalin.crm.tool2.action;

import com.garlalin.crm.tool.action.MethodBuilder;

import java.util.List;

public class ApplyPostMethodBuilder extends MethodBuilder{ 
	public ApplyPostMethodBuilder(Class<?> clazz,	List<Class<?>> slaveList) {
		super(clazz,slaveList);
	}

	@Override
	public String getAnnotation() {
		return "@ResponseBody@RequestMapping(value=\"/apply.do\",method=RequestMethod.POST)";
	}

	@Override
	public String getMethodDefinition() {
		return "public Result apply_do(@Valid @RequestBody "+getMinName()+" "+firstToLowerCase(getMinName())+",BindingResult errors,HttpServletRequest request)";
	}

	@Override
	public String getMethodContent() {
		StringBuffer sb = new StringBuffer();
		// Any bean validation error becomes an IllegalArgumentException carrying all the error
		// messages, before anything is read or saved.
		sb.append("if(errors.hasErrors()){throw new IllegalArgumentException(errors.getAllErrors().toString());}");
		// 从用户对象赋值
		sb.append("Employee me = getCurrentEmployee();");
		sb.append(firstToLowerCase(getMinName()) + ".fillInitData(me);");
		// An existing record is looked up only when the id is non-empty. Once the stored state has
		// left draft, the stored state replaces whatever state the request carried.
		sb.append("if(StringUtils.isNotEmpty("+firstToLowerCase(getMinName()) +".getId())){");
		sb.append(getMinName()+" old"+getMinName()+" = service.getSimple"+getMinName()+"("+firstToLowerCase(getMinName())+ ".getId());");
		sb.append("if(!old"+getMinName()+".getState().equals(AuditState.draft.getValue()))");
		sb.append("\t"+ firstToLowerCase(getMinName()) +".setState(old"+getMinName()+".getState());");
		sb.append("}");
		sb.append("/* 根据用户的操作修改订单的状态*/");
		// These flags are checked after the stored-state copy and override it. isToAudit is
		// checked first, so if both flags are true the state becomes audit.
		sb.append("if("+firstToLowerCase(getMinName())+".isToAudit()){");
		sb.append("\t"+firstToLowerCase(getMinName())+".setState(AuditState.audit.getValue());");
		sb.append("}else if("+firstToLowerCase(getMinName())+".isToApprove()){");
		sb.append("\t"+firstToLowerCase(getMinName())+".setState(AuditState.approve.getValue());");
		sb.append("}");
		sb.append("/*为从表绑定初始化数据*/");
		for(Class<?> cls:slaveList){
			String name = cls.getName();
			// The simple class name is the text after the last dot. For example,
			// com.garlalin.crm.entity.OrderItem gives OrderItem, and the generated loop calls
			// getOrderItems(). The master must therefore have a getter named after the slave plus
			// "s".
			name = name.substring(name.lastIndexOf(".")+1);			
			sb.append("for("+name+" item:"+firstToLowerCase(getMinName())+".get"+name+"s()){");
			sb.append("\titem.fillInitData(me);");
			sb.append("}");
		}
		sb.append("service.saveOrUpdate("+firstToLowerCase(getMinName())+");");
		sb.append("/*如果是提交操作保存提交记录*/");
		// The audit record is created after saveOrUpdate, so it takes the id and state the entity
		// holds after saving. Its fourth argument is null.
		sb.append("if("+firstToLowerCase(getMinName())+".isToAudit()||"+firstToLowerCase(getMinName())+".isToApprove()){");
		sb.append("\tAuditInfo auditInfo = new AuditInfo("+firstToLowerCase(getMinName())+".getId(), \""+getMinName()+"\",");
		sb.append(" "+firstToLowerCase(getMinName())+".getState(), null, me.getId(), DateUtils.now());");
		sb.append("\tauditService.add(auditInfo);");
		sb.append("}");
		sb.append("return getSuccessResult(null);");
		return sb.toString();
	}

}
