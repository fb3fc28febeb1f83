package com.garlalin.framework.dao;

/**
 * Base of an entity that names its mapped class to the super constructor.
 */
public abstract class Entity {

	private final Class<?> entityClass;

	protected Entity() {
		// With no class given, the entity maps to its own runtime class.
		this.entityClass = getClass();
	}

	protected Entity(Class<?> entityClass) {
		this.entityClass = entityClass;
	}

	public Class<?> getEntityClass() {
		return entityClass;
	}
}
