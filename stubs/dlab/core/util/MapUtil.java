package dlab.core.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the framework's map helpers.
 */
public class MapUtil {

	public static String getStr(Map<?, ?> map, String key) {
		return StringUtil.getString(map.get(key));
	}

	/** A shallow copy of the map. */
	public static <K, V> Map<K, V> cloneMap(Map<K, V> map) {
		return new HashMap<K, V>(map);
	}

	/** TRX_ID becomes trxId; loginId stays; where both forms are present the column key wins. */
	public static Map<Object, Object> toCamelCase(Map<?, ?> map) {
		Map<Object, Object> result = new HashMap<Object, Object>();
		for (Map.Entry<?, ?> entry : map.entrySet()) {
			if (!isColumnName(entry.getKey())) {
				result.put(entry.getKey(), entry.getValue());
			}
		}
		for (Map.Entry<?, ?> entry : map.entrySet()) {
			if (isColumnName(entry.getKey())) {
				result.put(camel(entry.getKey().toString()), entry.getValue());
			}
		}
		return result;
	}

	private static boolean isColumnName(Object key) {
		String str = StringUtil.getString(key);
		return str.contains("_") || str.equals(str.toUpperCase());
	}

	private static String camel(String key) {
		StringBuilder sb = new StringBuilder();
		boolean upper = false;
		for (char c : key.toLowerCase().toCharArray()) {
			if (c == '_') {
				upper = sb.length() > 0;
			} else {
				sb.append(upper ? Character.toUpperCase(c) : c);
				upper = false;
			}
		}
		return sb.toString();
	}
}
