/*
 * Emits getSimple<Master>(String id), which loads only the master row through baseDao.get and,
 * unlike get, attaches no slave lists.
 */
package com.garlalin.crm.tool2.service;

import com.garlalin.crm.tool.action.MethodBuilder;

import java.util.List;

public class GetSimpleObjectMethodBuilder extends MethodBuilder {

	public GetSimpleObjectMethodBuilder(Class<?> clazz, List<Class<?>> slaveList) {
		super(clazz, slaveList);
	}

	@Override
	public String getAnnotation() {
		return "";
	}

	@Override
	public String getMethodDefinition() {
		return new StringBuilder("public ").append(getMinName()).append(
				" getSimple").append(getMinName()).append("(String id)")
				.toString();
	}

	@Override
	public String getMethodContent() {
		// The whole body is one return statement.
		return new StringBuilder("return baseDao.get(").append(getMinName())
				.append(".class, id);").toString();
	}

}
