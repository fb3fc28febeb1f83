/*
 * Generates a service method delete(String id) with an empty annotation; its body hands the master
 * class and the id to baseDao.deleteById, using the field the service class builder declares.
 */
package com.garlalin.crm.tool.service;

import com.garlalin.crm.tool.action.MethodBuilder;

import java.util.List;

public class DeleteMasterObjectMethodBuilder extends MethodBuilder {

	public DeleteMasterObjectMethodBuilder(Class<?> clazz, List<Class<?>> slaveList) {
		super(clazz, slaveList);
	}

	@Override
	public String getAnnotation() {
		return "";
	}

	@Override
	public String getMethodDefinition() {
		return "public void delete(String id)";
	}

	@Override
	public String getMethodContent() {
		StringBuffer sb = new StringBuffer();
		sb.append(" baseDao.deleteById(").append(getMinName()).append(".class,id);");
		return sb.toString();
	}

}
