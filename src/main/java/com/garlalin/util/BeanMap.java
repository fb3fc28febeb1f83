package com.garlalin.util;

import java.util.Set;

/**
 * A bean's properties as a map; put writes through to the bean.
 */
public class BeanMap extends org.apache.commons.beanutils.BeanMap {

	public BeanMap(Object bean) {
		super(bean);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public Set keySet() {
		return super.keySet();
	}
}
