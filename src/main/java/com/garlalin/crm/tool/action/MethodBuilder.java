/*
 * Builds a method's source text from pieces that subclasses supply: its annotation, signature and
 * body.
 */
package com.garlalin.crm.tool.action;

import java.util.List;

/**
 * 方法代码构造器
 * 
 */
public abstract class MethodBuilder extends Builder {
	public MethodBuilder(Class<?> clazz, List<Class<?>> slaveList) {
		super(clazz, slaveList);
	}

	/**
	 * 获取注解内容
	 * 
	 * @return
	 */
	public abstract String getAnnotation();

	/**
	 * 获取方法定义内容，例：public String add()
	 * 
	 * @return
	 */
	public abstract String getMethodDefinition();

	/**
	 * 获取方法里面的代码
	 * 
	 * @return
	 */
	public abstract String getMethodContent();

	/**
	 * Final, so subclasses cannot change the order: annotation, definition, getStart(), content,
	 * getEnd(); nothing is inserted between them, so each piece must carry its own spacing.
	 */
	@Override
	public final String create() {
		StringBuffer sb = new StringBuffer();
		sb.append(getAnnotation());
		sb.append(getMethodDefinition());
		sb.append(getStart());
		sb.append(getMethodContent());
		sb.append(getEnd());
		return sb.toString();
	}
}
