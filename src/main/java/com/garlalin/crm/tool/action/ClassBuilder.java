/*
 * Subclasses supply the package, import, declaration and body strings, and create() joins them in
 * one fixed order with the inherited getStart() and getEnd() around the body.
 */
package com.garlalin.crm.tool.action;

import java.util.ArrayList;
import java.util.List;

public abstract class ClassBuilder  extends Builder{
	protected  List<MethodBuilder> methodList = new ArrayList();
	public ClassBuilder(Class<?> clazz,List<Class<?>> slaveList){
		super(clazz,slaveList);
	}
	
	public abstract String getPackage();
	public abstract String getImport(); 
	public abstract String getClassDefinition();
	public abstract String getClassContent();
	
	@Override
	public final String create() {
		StringBuffer sb = new StringBuffer();
		sb.append(getPackage());
		sb.append(getImport());
		sb.append(getClassDefinition());
		sb.append(getStart());
		sb.append(getClassContent());
		sb.append(getEnd());
		return sb.toString();
	}

}
