/*
 * Checks the engine end to end: the schema and the seeded DF_COMPONENT rows, and steps run in
 * order over HTTP with a conditional step. It also covers refusals of unknown, stopped and empty
 * services, rollback of earlier writes when a later step fails, and a service assigned to another
 * work space.
 */
package dlab.web.service;

import static org.assertj.core.api.Assertions.assertThat;

import dlab.ServiceTestBase;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.ResponseEntity;

class ServiceEngineTest extends ServiceTestBase {

	static final String INSERT = "DBComponentSimple.executeInsert INSERT_SQL_GROUP_ID=test.Trx INSERT_SQL_ID=insert RESULT_COUNT_ID=cnt";

	@Autowired
	TestRestTemplate http;

	@Test
	void startsWithSchemaAndComponents() {
		// '\\_' reaches SQL as '\_', so LIKE matches a literal underscore; nine DF_ tables and 23
		// components are expected.
		assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM information_schema.TABLES"
				+ " WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME LIKE 'DF\\_%'", Integer.class)).isEqualTo(9);
		assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM DF_COMPONENT", Integer.class)).isEqualTo(23);
	}

	@Test
	void runsComponentsInSequenceOverHttp() {
		service("SV", INSERT,
				"DBComponentSimple.executeQueryOne SQL_GROUP_ID=test.Trx SQL_ID=selectOne RETURN_OBJ=row",
				"EncryptorCompo.encrypt ?encType=='JA'");
		// paramMap is expected to hold the selectOne step's settings. The encrypt step, whose
		// condition needs encType JA, is skipped here, so no ENC_TXT appears.
		ResponseEntity<Map> answer = http.postForEntity("/service/SV", map("trxId", "T1", "trxName", "one"), Map.class);
		assertThat(answer.getStatusCode().value()).isEqualTo(200);
		assertThat(answer.getBody()).containsEntry("cnt", 1).containsEntry("row", Map.of("TRX_ID", "T1", "TRX_NAME", "one"))
				.containsEntry("paramMap", Map.of("SQL_GROUP_ID", "test.Trx", "SQL_ID", "selectOne", "RETURN_OBJ", "row"))
				.doesNotContainKey("ENC_TXT");
	}

	@Test
	void refusesUnknownStoppedAndEmptyServices() {
		// An unknown id gets 500 with the code set by the controller's exception handler.
		ResponseEntity<Map> answer = http.postForEntity("/service/NONE", map(), Map.class);
		assertThat(answer.getStatusCode().value()).isEqualTo(500);
		assertThat(answer.getBody()).containsEntry("code", "ERS50001");
		service("STOPPED", INSERT);
		// SERVICE_STATUS N marks every registered service as stopped.
		jdbc.update("UPDATE DF_SERVICE SET SERVICE_STATUS = 'N'");
		assertThat(refused("STOPPED", "trxId", "T1").getCode()).isEqualTo("ERS50004");
		// A service with no steps has a DF_SERVICE row but no component rows.
		service("EMPTY");
		assertThat(refused("EMPTY").getCode()).isEqualTo("ERS50003");
	}

	@Test
	void failingComponentRollsBackEarlierWritesOverHttp() {
		// The insert runs before encrypt fails for the missing plainTxt. DF_TRX is expected to
		// stay empty, so the steps must share one transaction that is rolled back.
		service("SV", INSERT, "EncryptorCompo.encrypt");
		ResponseEntity<Map> answer = http.postForEntity("/service/SV", map("trxId", "T1"), Map.class);
		assertThat(answer.getBody()).containsEntry("code", "ERS00003");
		assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM DF_TRX", Integer.class)).isZero();
	}

	@Test
	void workSpaceOfAnotherInstanceReturnsTheMap() throws Exception {
		service("SV", INSERT);
		// With WORK_SPACE_ID REMOTE the engine is expected to return the input plus CONTEXT and
		// SERVICE_ID only, running no step.
		jdbc.update("UPDATE DF_SERVICE SET WORK_SPACE_ID = 'REMOTE'");
		assertThat(run("SV", "trxId", "T1")).containsOnlyKeys("trxId", "CONTEXT", "SERVICE_ID");
		assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM DF_TRX", Integer.class)).isZero();
	}
}
