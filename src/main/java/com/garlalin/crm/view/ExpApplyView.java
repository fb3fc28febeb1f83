package com.garlalin.crm.view;

import com.garlalin.crm.entity.ExpBase;

import java.io.Serializable;

/**
 * An expense application as its view shows it; its JSON is kept as the record of an update.
 */
public class ExpApplyView extends ExpBase implements Serializable {

	/**
	 * Every field comes from ExpBase and is serialized only if ExpBase is Serializable.
	 */
	private static final long serialVersionUID = 1L;
}
