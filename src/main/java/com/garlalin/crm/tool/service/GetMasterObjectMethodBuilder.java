/*
 * Generates a service method get(String id) that returns the master object from baseDao.get, typed
 * as the master class; its annotation is an empty string.
 */
package com.garlalin.crm.tool.service;

import com.garlalin.crm.tool.action.MethodBuilder;

import java.util.List;

public class GetMasterObjectMethodBuilder extends MethodBuilder {

	public GetMasterObjectMethodBuilder(Class<?> clazz, List<Class<?>> slaveList) {
		super(clazz, slaveList);
	}

	@Override
	public String getAnnotation() {
		return "";
	}

	@Override
	public String getMethodDefinition() {
		return "public "+getMinName()+" get(String id)";
	}

	@Override
	public String getMethodContent() {
		StringBuffer sb = new StringBuffer();
		sb.append("return baseDao.get(").append(getMinName()).append(".class, id);");
		return sb.toString();
	}

}
