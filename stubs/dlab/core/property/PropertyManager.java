package dlab.core.property;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the framework's settings: a group is the file properties/&lt;group&gt;.properties
 * on the classpath, read once as UTF-8.
 */
public class PropertyManager {

	private static final Map<String, Properties> groups = new ConcurrentHashMap<String, Properties>();

	public static String getProperty(String group, String key) {
		return groups.computeIfAbsent(group, PropertyManager::load).getProperty(key);
	}

	/** The setting, or the default when the key is missing. */
	public static String getProperty(String group, String key, String defaultValue) {
		String value = getProperty(group, key);
		return value == null ? defaultValue : value;
	}

	public static int getIntProperty(String group, String key, int defaultValue) {
		String value = getProperty(group, key);
		return value == null ? defaultValue : Integer.parseInt(value.trim());
	}

	private static Properties load(String group) {
		Properties props = new Properties();
		try (InputStream in = PropertyManager.class.getResourceAsStream("/properties/" + group + ".properties")) {
			if (in != null) {
				props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return props;
	}
}
