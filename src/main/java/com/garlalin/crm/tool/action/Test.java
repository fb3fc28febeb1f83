/*
 * Prints the generated action class source for Notice to standard output, using a Configuration
 * built from three fixed values.
 */
package com.garlalin.crm.tool.action;

import com.garlalin.crm.entity.Notice;
import com.garlalin.crm.tool.Configuration;

/**
 * 测试用
 * 
 */
public class Test {
	public static void main(String[] args) {
		ClassBuilder cb = new ActionClassBuilder(Notice.class, null);
		System.out.println(cb.build(new Configuration("test2", "common/error.ftl", 4)));
	}
}
