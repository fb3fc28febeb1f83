/*
 * Base for source generators: it holds the master class, the slave list with null turned into an
 * empty list, and the master's sorted annotated fields. build stores the configuration and then
 * calls create, so subclasses can rely on config only inside create.
 */
package com.garlalin.crm.tool.action;

import com.garlalin.crm.tool.Configuration;
import com.garlalin.crm.tool.DisplayField;
import com.garlalin.crm.tool.Templet;

import java.util.ArrayList;
import java.util.List;

public abstract class Builder {
	
	protected Class<?> masterClazz = null;
	protected List<Class<?>> slaveList = null;
	public List<DisplayField> masterFieldList;
	protected Configuration config;
	
	public Builder(Class<?> master,List<Class<?>> slave) {
		if(master==null){
			throw new NullPointerException("主表类不能为空");
		}
		this.masterClazz = master;
		if(slave==null){
			slaveList = new ArrayList<Class<?>>();
		}else{
			this.slaveList = slave;
		}
		masterFieldList = Templet.getDisplayFieldList(master);
	}
	
	/**
	 * Returns the simple name after the last dot, so com.x.Customer gives Customer.
	 */
	protected String getMinName(){
		String fullName = masterClazz.getName();
		return fullName.substring(fullName.lastIndexOf(".") + 1);
	}
	protected String getMinName(Class<?> cls){
		String fullName = cls.getName();
		return fullName.substring(fullName.lastIndexOf(".") + 1);
	}
	
	public String getStart(){
		return "{";
	}
	public String getEnd(){
		return "}";
	}
	
	/**
	 * Package-private, so only classes in this package can implement it.
	 */
	abstract String create();
	
	public String build(Configuration config){
		this.config = config;
		return create();
	}
	
	public String firstToLowerCase(String name){
		char c = name.charAt(0); 
		String s = String.valueOf(c).toLowerCase();
		s = s + name.substring(1);
		return s;
	}
}
