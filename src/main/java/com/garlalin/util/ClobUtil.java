package com.garlalin.util;

import java.sql.Clob;

import org.hibernate.engine.jdbc.NonContextualLobCreator;

/**
 * Turns text into a CLOB value for an entity field.
 */
public class ClobUtil {

	/**
	 * A null string gives a null Clob, so the column stays null rather than holding an empty CLOB.
	 */
	public static Clob StringToClob(String s) {
		return s == null ? null : NonContextualLobCreator.INSTANCE.createClob(s);
	}
}
