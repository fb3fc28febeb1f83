/*
 * Generates a condition class that extends BaseCondition and has one field, getter and setter for
 * each master field flagged as a condition. While building that content, getClassContent also
 * records the non-primitive types outside java.lang, and getImport writes them out. As a result,
 * getImport lists those imports only if getClassContent has already run.
 */
package com.garlalin.crm.tool.condtion;

import com.garlalin.crm.tool.DisplayField;
import com.garlalin.crm.tool.action.ClassBuilder;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ConditionClassBuilder extends ClassBuilder {
	
	public ConditionClassBuilder(Class<?> clazz, List<Class<?>> slaveList) {
		super(clazz, slaveList);
	}

	@Override
	public String getPackage() {
		String packageName = "com.garlalin.crm."+config.getPackageName();
		return "package "+packageName+";";
	}
	/**
	 * getClassContent fills this set. Because it is a set, each type is imported once however many
	 * fields use it, and the imports come out in no fixed order.
	 */
	Set<String> setImport = new HashSet<String>();
	
	@Override
	public String getImport() {
		StringBuffer sb = new StringBuffer();
		sb.append("import com.garlalin.crm.base.BaseCondition;");
		for(String s : setImport){
			sb.append("import ").append(s).append(";");
		}
		return sb.toString();
	}

	@Override
	public String getClassDefinition() {
		StringBuffer sb = new StringBuffer();
		sb.append("public class ").append(getMinName())
			.append("Condition extends BaseCondition");
		return sb.toString();
	}

	@Override
	public String getClassContent() {
		StringBuffer sb = new StringBuffer();
		
		for(DisplayField df:masterFieldList){
			if(df.isCondition()){
				Field f = df.getField();
				// types outside java.lang need an import in the generated class
				if(df.getField().getType().getName().indexOf("java.lang")<0 && !df.getField().getType().isPrimitive()){
					this.setImport.add(df.getField().getType().getName());
				}
				sb.append(df.getField().getType().getName()).append(" ").append(f.getName()).append(";");
				
				sb.append("public ").append(df.getField().getType().getName()).append(" get")
						.append(firstToUpperCase(f.getName())).append("(){");
				sb.append("return ").append(f.getName()).append(";");
				sb.append("}");
				
				sb.append("public void set").append(firstToUpperCase(f.getName())).append("(")
						.append(df.getField().getType().getName()).append(" ").append(f.getName()).append("){");
				sb.append(" this.").append(f.getName()).append(" = ").append(f.getName()).append(";");
				sb.append("}");
			}
		}
		return sb.toString();
	}
	
	/**
	 * Upper-cases only the first character, so "name" becomes "Name"; an empty string makes charAt
	 * throw.
	 */
	public static String firstToUpperCase(String name){
		char c= name.charAt(0);
		String s = String.valueOf(c) ;
		s = s.toUpperCase()+name.substring(1);
		return s;
	}
	
	// looked up by name in main
	public String aaa;
	/**
	 * Prints the runtime type name of the public field aaa, which is java.lang.String.
	 */
	public static void main(String[] args) throws NoSuchFieldException, SecurityException {
		Field f = ConditionClassBuilder.class.getField("aaa");
		System.out.println(f.getType().getName());
	}

}
