package com.weltenia.commons.file.json;

/**
 * Values that need no conversion.
 */
final class PlainConverter {

	/** The default of a primitive type (false, 0, '\0'); null for any other type. */
	public static Object getDefaultValue(Class<?> cls) {
		if (cls == boolean.class) return Boolean.FALSE;
		if (cls == byte.class) return (byte) 0;
		if (cls == short.class) return (short) 0;
		if (cls == int.class) return 0;
		if (cls == long.class) return 0L;
		if (cls == float.class) return 0.0f;
		if (cls == double.class) return 0.0;
		if (cls == char.class) return '\0';
		return null;
	}
}
