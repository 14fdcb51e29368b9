/*
 * Turns a decoded JSON value into a boolean: numbers count as true when nonzero, and null falls
 * back to the target type's default from PlainConverter.
 */
package com.weltenia.commons.file.json;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.List;
import java.util.Map;

/** 
 * Boolean类型转换器<br> 
 * <br> 
 * 如果是Map，取键null的值；如果是List，取第一个元素，然后转换
 * 
 */
final class BooleanConverter implements Converter {
	public static final BooleanConverter INSTANCE = new BooleanConverter();

	@Override
	public Object convert(JSON.JSONContext context, Object source, Class<?> targetType, Type targetGenericType) throws Exception {
		if (source instanceof Map) {
			source = ((Map<?, ?>) source).get(null);
		} else if (source instanceof List) {
			List<?> list = (List<?>) source;
			source = list.isEmpty() ? null : list.get(0);
		}
		if (source instanceof Boolean) {
			return source;
		} else if (source instanceof BigDecimal) {
			// BigDecimal.equals also compares scale, so 0.0 is not equal to ZERO and yields true.
			return !BigDecimal.ZERO.equals(source);
		} else if (source instanceof BigInteger) {
			return !BigInteger.ZERO.equals(source);
		} else if (source instanceof Number) {
			// Other numbers go through doubleValue, so NaN compares unequal to 0 and yields true.
			return ((Number) source).doubleValue() != 0;
		} else if (source != null) {
			// 非空文本: 不为: "",0,f,false,no,off,NaN
			String text = source.toString().trim();
			// Words match case-insensitively but NaN only exactly; " OFF " trims to OFF and gives
			// false, while "nan" gives true.
			return text.length() != 0 && !text.equalsIgnoreCase("0") && !text.equalsIgnoreCase("f")
					&& !text.equalsIgnoreCase("false") && !text.equalsIgnoreCase("no") && !text.equalsIgnoreCase("off")
					&& !text.equals("NaN");
		} else {
			return PlainConverter.getDefaultValue(targetType);
		}
	}
}
