package com.garlalin.util;

import java.util.Set;

/**
 * A bean's properties as a map; put writes through to the bean.
 */
public class BeanMap extends org.apache.commons.beanutils.BeanMap {

	public BeanMap(Object bean) {
		super(bean);
	}

	/**
	 * The property of that name, matched regardless of case when no property has the name as
	 * written (Cache.getParameter reads ParameterItem's description as "DESCRIPTION").
	 */
	@Override
	public Object get(Object name) {
		// An exact name always wins. Otherwise the first key in keySet order that matches ignoring
		// case is used.
		if (!containsKey(name)) {
			for (Object key : keySet()) {
				if (key.toString().equalsIgnoreCase(String.valueOf(name))) {
					return super.get(key);
				}
			}
		}
		return super.get(name);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public Set keySet() {
		return super.keySet();
	}
}
