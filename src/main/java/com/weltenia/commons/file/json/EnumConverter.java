/*
 * Turns a decoded JSON value into a constant of the target enum: by ordinal for a number, a
 * boolean or text starting with a digit, otherwise by name.
 */
package com.weltenia.commons.file.json;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/** 
 * 枚举转换器<br> 
 * <br> 
 * 如果是Map，取键null的值；如果是List，取第一个元素，然后转换
 * 
 */
final class EnumConverter implements Converter {
	public static final EnumConverter INSTANCE = new EnumConverter();

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Object convert(JSON.JSONContext context, Object source, Class<?> targetType, Type targetGenericType) throws Exception {
		if (source instanceof Map) {
			source = ((Map<?, ?>) source).get(null);
		} else if (source instanceof List) {
			List<?> list = (List<?>) source;
			source = list.isEmpty() ? null : list.get(0);
		}
		Enum[] values = ((Class<Enum>) targetType).getEnumConstants();
		if (source instanceof Number) {
			// Ordinals index getEnumConstants directly, so an out-of-range value throws
			// ArrayIndexOutOfBoundsException; false maps to ordinal 0 and true to 1.
			return values[((Number) source).intValue()];
		} else if (source instanceof Boolean) {
			return values[(Boolean) source ? 1 : 0];
		} else if (source != null) {
			String name = source.toString().trim();
			if (name.length() != 0) {
				if (!Character.isDigit(name.charAt(0))) {
					for (Enum value : values) {
						if (name.equals(value.name())) {
							return value;
						}
					}
					// 风格转换后再次匹配
					if (context.getEnumStyle() != null) {
						for (Enum value : values) {
							if (name.equals(context.getEnumStyle().to(value.name()))) {
								return value;
							}
						}
					}
					throw new IllegalArgumentException(name + " is not " + targetType);
				} else {
					// Text starting with a digit is parsed as an ordinal, so "2" picks the third
					// constant and "2a" throws NumberFormatException.
					return values[Integer.parseInt(name)];
				}
			}
		}
		// Null or blank input yields null.
		return null;
	}
}
