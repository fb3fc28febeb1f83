/*
 * Emits updateState(String id, String state), which sets the state column of one master row with a
 * single HQL update through baseDao.
 */
package com.garlalin.crm.tool2.service;

import com.garlalin.crm.tool.action.MethodBuilder;

import java.util.List;

public class UpdateObjectStateMethodBuilder extends MethodBuilder{

	public UpdateObjectStateMethodBuilder(Class<?> clazz, List<Class<?>> slaveList) {
		super(clazz, slaveList);
	}

	@Override
	public String getAnnotation() {
		return "";
	}

	@Override
	public String getMethodDefinition() {
		return "public void updateState(String id,String state)";
	}

	@Override
	public String getMethodContent() {
		StringBuffer sb = new StringBuffer();
		// The args order {state,id} matches the placeholder order "set state=? where id=?". The
		// state value is passed through without any check.
		sb.append(new StringBuilder("String hql = \"update ").append(getMinName()).append(" set state=? where id=?\";").toString());
		sb.append("Object[] args = {state,id};");
		sb.append("baseDao.executeHQL(hql,args);");
		return sb.toString();
	}

}
