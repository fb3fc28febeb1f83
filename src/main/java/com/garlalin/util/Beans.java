package com.garlalin.util;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Emptiness checks and property copying for beans and maps.
 */
public class Beans {

	/** Marks a value that does not fit the target property. */
	private static final Object SKIP = new Object();

	/**
	 * True for null, an empty string, an empty collection, map or array.
	 */
	public static boolean isEmpty(Object o) {
		if (o == null) {
			return true;
		}
		if (o instanceof CharSequence) {
			return ((CharSequence) o).length() == 0;
		}
		if (o instanceof Collection) {
			return ((Collection<?>) o).isEmpty();
		}
		if (o instanceof Map) {
			return ((Map<?, ?>) o).isEmpty();
		}
		if (o.getClass().isArray()) {
			return Array.getLength(o) == 0;
		}
		return false;
	}

	public static boolean isNotEmpty(Object o) {
		return !isEmpty(o);
	}

	/**
	 * Copies every property that source (a bean or a map) holds under the name of a writable
	 * property of target, converting simple values to the property's type. A null source copies
	 * nothing.
	 */
	public static void copy(Object target, Object source) {
		copy(target, source, new String[0], false);
	}

	/**
	 * Like copy(target, source), reading text into date properties with the given patterns.
	 */
	public static void copy(Object target, Object source, String[] datePatterns) {
		copy(target, source, new String[0], false, datePatterns);
	}

	/**
	 * Like copy(target, source), limited to the named properties when include is true, or
	 * leaving them out when it is false.
	 */
	public static void copy(Object target, Object source, String[] names, boolean include) {
		copy(target, source, names, include, null);
	}

	@SuppressWarnings("unchecked")
	private static void copy(Object target, Object source, String[] names, boolean include, String[] datePatterns) {
		if (target == null || source == null) {
			return;
		}
		try {
			Map<String, Object> values = new HashMap<String, Object>();
			if (source instanceof Map) {
				for (Map.Entry<Object, Object> e : ((Map<Object, Object>) source).entrySet()) {
					if (e.getKey() != null) {
						// Keys are lowercased so names match regardless of case. Two source keys
						// differing only in case collapse into one.
						values.put(e.getKey().toString().toLowerCase(), e.getValue());
					}
				}
			} else {
				for (PropertyDescriptor pd : Introspector.getBeanInfo(source.getClass()).getPropertyDescriptors()) {
					// "class" is left out, so getClass is never read as a property.
					if (pd.getReadMethod() != null && !"class".equals(pd.getName())) {
						values.put(pd.getName().toLowerCase(), pd.getReadMethod().invoke(source));
					}
				}
			}
			BeanInfo info = Introspector.getBeanInfo(target.getClass());
			for (PropertyDescriptor pd : info.getPropertyDescriptors()) {
				Method write = pd.getWriteMethod();
				String key = pd.getName().toLowerCase();
				// names must match the property's exact case. With include false and no names,
				// every property is copied; with include true and no names, none is.
				if (write == null || !values.containsKey(key) || Arrays.asList(names).contains(pd.getName()) != include) {
					continue;
				}
				Object value = convert(values.get(key), pd.getPropertyType(), datePatterns);
				// Null is never written to a primitive, and SKIP leaves the property unchanged.
				if (value != SKIP && (value != null || !pd.getPropertyType().isPrimitive())) {
					write.invoke(target, value);
				}
			}
		} catch (Exception e) {
			// Any failure, such as text that will not parse as a number, aborts the copy;
			// properties written before it stay written.
			throw new RuntimeException(e);
		}
	}

	private static Object convert(Object value, Class<?> type, String[] datePatterns) {
		// A value already of the type is passed through as the same object.
		if (value == null || type.isInstance(value)) {
			return value;
		}
		// s is null for a Date, so a Date reaching a type other than String or Timestamp becomes
		// null below, java.sql.Date included.
		String s = value instanceof Date ? null : value.toString().trim();
		if (type == String.class) {
			return value instanceof Date ? DateUtils.formartDate((Date) value, null) : s;
		}
		if (value instanceof Date && type == java.sql.Timestamp.class) {
			return new java.sql.Timestamp(((Date) value).getTime());
		}
		// Blank text gives null, which leaves primitive properties as they were.
		if (s == null || s.length() == 0) {
			return null;
		}
		if (type == Double.class || type == double.class) {
			return Double.valueOf(s);
		}
		if (type == Integer.class || type == int.class) {
			// Parsed through BigDecimal, so "12.7" gives 12 and "1e3" gives 1000.
			return new BigDecimal(s).intValue();
		}
		if (type == Long.class || type == long.class) {
			return new BigDecimal(s).longValue();
		}
		if (type == Float.class || type == float.class) {
			return Float.valueOf(s);
		}
		if (type == BigDecimal.class) {
			return new BigDecimal(s);
		}
		if (type == Boolean.class || type == boolean.class) {
			// "true" in any case or "1" give true; any other text gives false.
			return Boolean.valueOf(s) || "1".equals(s);
		}
		if (value instanceof Number && type == Date.class) {
			// Numbers are read as epoch milliseconds, but only for a java.util.Date property.
			return new Date(((Number) value).longValue());
		}
		if (Date.class.isAssignableFrom(type)) {
			Object d = DateUtils.autoFormatDate(s, datePatterns);
			// A parsed java.util.Date is narrowed to the SQL subtype the property needs.
			if (d instanceof Date && !type.isInstance(d)) {
				long t = ((Date) d).getTime();
				if (type == java.sql.Timestamp.class) {
					return new java.sql.Timestamp(t);
				}
				if (type == java.sql.Date.class) {
					return new java.sql.Date(t);
				}
				if (type == java.sql.Time.class) {
					return new java.sql.Time(t);
				}
			}
			return d;
		}
		// Types not listed are not copied.
		return SKIP;
	}
}
