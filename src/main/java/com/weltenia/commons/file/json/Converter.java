package com.weltenia.commons.file.json;

import java.lang.reflect.Type;

/**
 * Turns a parsed JSON value (Map, List, BigDecimal, Boolean, String or null) into targetType.
 */
interface Converter {
	Object convert(JSON.JSONContext context, Object source, Class<?> targetType, Type targetGenericType) throws Exception;
}
