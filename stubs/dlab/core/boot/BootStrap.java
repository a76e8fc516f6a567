package dlab.core.boot;

import dlab.core.property.PropertyManager;

/**
 * Stand-in for the framework's start: gives this server's instance id, the was_config setting
 * INSTANCE_ID.
 */
public class BootStrap {

	public static String getInstanceId() {
		return PropertyManager.getProperty("was_config", "INSTANCE_ID", "WAS01");
	}
}
