package dlab.core.util;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the framework's unique id generator: the time to the millisecond and a counter,
 * so each call in this process gives a new id.
 */
public class UidGenerator {

	private static final AtomicInteger counter = new AtomicInteger();

	public static String nextHnbUID() {
		String time = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS"));
		return time + String.format("%06d", counter.incrementAndGet() % 1000000);
	}
}
