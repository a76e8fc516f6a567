package dlab.core.util;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Stand-in for the framework's date helpers.
 */
public class DateUtil {

	public static String getTodayYyyyMMddHHmmss() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
	}
}
