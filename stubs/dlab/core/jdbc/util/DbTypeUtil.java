package dlab.core.jdbc.util;

import dlab.core.property.PropertyManager;

/**
 * Stand-in for the framework's database type: the was_config setting DB_TYPE, "maria" here.
 */
public class DbTypeUtil {

	public static String getDbType() {
		return PropertyManager.getProperty("was_config", "DB_TYPE", "maria");
	}
}
