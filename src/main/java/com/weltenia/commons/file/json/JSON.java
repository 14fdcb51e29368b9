package com.weltenia.commons.file.json;

/**
 * JSON settings shared by the converters.
 */
public class JSON {

	/** Spellings of an enum constant's name (FOO_BAR) that converters also accept. */
	public enum NamingStyle {
		LOWER_CASE, UPPER_CASE, LOWER_CAMEL, UPPER_CAMEL;

		/** Converts an UPPER_UNDERSCORE name, e.g. FOO_BAR: foo_bar, FOO_BAR, fooBar, FooBar. */
		public String to(String name) {
			switch (this) {
			case LOWER_CASE:
				return name.toLowerCase();
			case UPPER_CASE:
				return name.toUpperCase();
			default:
				StringBuilder sb = new StringBuilder();
				for (String part : name.toLowerCase().split("_")) {
					if (part.length() == 0) continue;
					boolean upper = this == UPPER_CAMEL || sb.length() != 0;
					sb.append(upper ? Character.toUpperCase(part.charAt(0)) : part.charAt(0)).append(part, 1, part.length());
				}
				return sb.toString();
			}
		}
	}

	/** The state of one conversion. */
	public static class JSONContext {
		private final NamingStyle enumStyle;

		public JSONContext(NamingStyle enumStyle) {
			this.enumStyle = enumStyle;
		}

		/** The extra enum spelling to accept, or null for exact names only. */
		public NamingStyle getEnumStyle() {
			return enumStyle;
		}
	}
}
