/*
 * Shared setup for the integration tests: a Spring Boot context on a random port whose
 * JdbcTemplate empties the service, trx, message and history tables before each test. Helpers
 * register a service as DF_SERVICE and DF_SERVICE_COMPONENT rows, build a map from key-value pairs
 * and run a service through ServiceClient. Another helper expects a run to fail and returns the
 * SysException behind it. Tests call service first, then run or refused.
 */
package dlab;

import static org.junit.jupiter.api.Assertions.assertThrows;

import dlab.core.exception.SysException;
import dlab.web.service.client.ServiceClient;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/** Runs against the test database dlab_test; each test starts from empty tables but DF_COMPONENT. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
		properties = "spring.datasource.url=jdbc:mariadb://localhost:3306/dlab_test?createDatabaseIfNotExist=true")
public abstract class ServiceTestBase {

	@Autowired
	protected JdbcTemplate jdbc;

	@BeforeEach
	void cleanTables() {
		for (String table : new String[] { "DF_SERVICE", "DF_SERVICE_COMPONENT", "DF_TRX", "DF_TRX_MESSAGE",
				"DF_MESSAGE", "DF_MESSAGE_FIELD", "DF_MESSAGE_ORG", "DF_TRANS_DATA_HISTORY" }) {
			jdbc.update("DELETE FROM " + table);
		}
	}

	/** Registers a service; each step is "componentId KEY=value ..." and may end with "?condition". */
	protected void service(String serviceId, String... steps) {
		// Only SERVICE_ID is given, so the other DF_SERVICE columns take their table defaults.
		jdbc.update("INSERT INTO DF_SERVICE (SERVICE_ID) VALUES (?)", serviceId);
		for (int seq = 1; seq <= steps.length; seq++) {
			String[] parts = steps[seq - 1].split(" ");
			// A last word starting with '?' is the step's condition without the '?', and every row
			// of that step stores it.
			String condition = parts[parts.length - 1].startsWith("?") ? parts[parts.length - 1].substring(1) : null;
			// A step with only a component id still gets one row with key '' and a null value.
			// Otherwise each word after the id becomes a row, and the condition word also gives
			// key '' and null. Example: "X A=1 ?c" gives (X, A, 1, c) and (X, '', null, c).
			for (int i = parts.length == 1 ? 0 : 1; i < parts.length; i++) {
				String[] kv = i == 0 || parts[i].startsWith("?") ? new String[] { "", null } : parts[i].split("=", 2);
				jdbc.update("INSERT INTO DF_SERVICE_COMPONENT VALUES (?, ?, ?, ?, ?, ?)", serviceId, seq, parts[0],
						kv[0], kv[1], condition);
			}
		}
	}

	protected static Map<Object, Object> map(Object... keyValues) {
		Map<Object, Object> map = new HashMap<Object, Object>();
		// Arguments are read in pairs, so the helper expects an even count of keys and values.
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	protected static Map<Object, Object> run(String serviceId, Object... keyValues) throws Exception {
		// Calls the engine directly, bypassing HTTP and the controller's handler, so failures
		// arrive as thrown exceptions.
		return ServiceClient.doServiceProcess(serviceId, map(keyValues));
	}

	/** The SysException that refused the run, found under the reflection's wrapper. */
	protected static SysException refused(String serviceId, Object... keyValues) {
		Throwable t = assertThrows(Exception.class, () -> run(serviceId, keyValues));
		// Walks down the causes until a SysException; the helper expects one to be on the chain.
		while (!(t instanceof SysException)) {
			t = t.getCause();
		}
		return (SysException) t;
	}
}
