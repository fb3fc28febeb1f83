/*
 * Subclass of MSAddTemplet that passes both constructors straight to the parent and yields the
 * parent's table content as is.
 */
package com.garlalin.crm.tool;

import java.util.List;

public class MSEditTemplet extends MSAddTemplet {

	public MSEditTemplet(Class<?> clazz, List<Class<?>> slaveList) {
		super(clazz, slaveList);
	}
	public MSEditTemplet(Class<?> clazz, List<Class<?>> slaveList, int cols) {
		super(clazz, slaveList, cols);
	}
	/**
	 * Copies the parent's table content into a buffer and returns that same text unchanged.
	 */
	@Override
	protected String createTableContent(){
		StringBuffer sb = new StringBuffer();
		sb.append(super.createTableContent());
		return sb.toString();
	}
}
