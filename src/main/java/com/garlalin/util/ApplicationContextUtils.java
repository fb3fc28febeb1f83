package com.garlalin.util;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Hands the Spring context to code that the container does not create.
 */
@Component
public class ApplicationContextUtils implements ApplicationContextAware {

	/**
	 * Static so code outside the container can reach it. It stays null until Spring creates this
	 * component.
	 */
	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		context = applicationContext;
	}

	/**
	 * Returns null before the context has been set.
	 */
	public static ApplicationContext getContext() {
		return context;
	}
}
