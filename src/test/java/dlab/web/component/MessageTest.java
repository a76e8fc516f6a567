/*
 * Exercises the message components on fixed-length messages. Each test gets message HDR with
 * fields msgType and rtCode, its child M1 with name and amount, both of ORG1, and trx T1 sending
 * M1. The org server starts once per class on a background thread so the send test gets an answer.
 * The tests cover copying map data, duplicate-field checks, parsing, field listing and a send.
 */
package dlab.web.component;

import static org.assertj.core.api.Assertions.assertThat;

import dlab.ServiceTestBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import orgserver.OrgServer;

/** ORG1 (org settings: EUC-KR, the stand-in org server on port 9100): trx T1 sends M1, whose parent is HDR. */
class MessageTest extends ServiceTestBase {

	@BeforeAll
	static void startOrgServer() {
		Thread server = new Thread(() -> {
			try {
				OrgServer.main(new String[] { "9100" });
			} catch (Exception e) {
				// the port is taken: an org server started from the README answers instead
			}
		});
		// A daemon thread, so the server thread does not keep the JVM alive once the tests end.
		server.setDaemon(true);
		server.start();
	}

	@BeforeEach
	void messages() {
		// Field columns are message, field, order and length: HDR has two 4-byte fields, and M1
		// has a 10-byte name ordered before a 6-byte amount, though amount is inserted first.
		jdbc.update("INSERT INTO DF_MESSAGE VALUES ('HDR', 'header', NULL), ('M1', 'body', 'HDR')");
		jdbc.update("INSERT INTO DF_MESSAGE_FIELD VALUES ('HDR', 'msgType', 1, 4), ('HDR', 'rtCode', 2, 4),"
				+ " ('M1', 'amount', 2, 6), ('M1', 'name', 1, 10)");
		jdbc.update("INSERT INTO DF_MESSAGE_ORG VALUES ('HDR', 'ORG1'), ('M1', 'ORG1'), ('HDR', 'FIELD_POOL_ORG')");
		jdbc.update("INSERT INTO DF_TRX VALUES ('T1', 'trx')");
		jdbc.update("INSERT INTO DF_TRX_MESSAGE VALUES ('T1', 'ORG1', 'M1')");
	}

	@Test
	void copiesMapDataAndPassesItOn() throws Exception {
		String copy = "MessageFieldCompo.copyMapData COPY_MAP_KEY=sub DATA_SET_YN=Y DATA_SET_ID=data DATA_SET_KEY_MAP=keys DATA_SET_TYPE=";
		// DATA_SET_TYPE is A for service A, given a list as data, and M for service M, given a
		// single map.
		service("A", copy + "A", "MessageFieldCompo.execute");
		service("M", copy + "M");
		Map<Object, Object> out = run("A", "a", 1, "b", 1, "sub", map("a", 2), "keys", map("x", "y"),
				"data", new ArrayList<>(List.of(map("x", "first"), map("x", "second"))));
		// a is expected to come from sub, overriding the top-level 1, and b stays. The first list
		// row supplies x, and the keys map copies it again under y.
		assertThat(out).containsEntry("a", 2).containsEntry("b", 1).containsEntry("x", "first").containsEntry("y", "first");
		assertThat(run("M", "sub", map(), "keys", map("x", "y"), "data", map("x", "one"))).containsEntry("y", "one");
	}

	@Test
	void checksFieldIdsForDuplicates() throws Exception {
		service("CHK", "MessageFieldCompo.checkMessageField");
		List<Object> distinct = List.of(map("messageFieldId", "name"), map("messageFieldId", "amount"));
		// Field ids must be unique in the list and must not repeat a field of the parent message.
		// rtCode belongs to HDR, so it is refused with the same code as a plain repeat.
		assertThat(run("CHK", "messageId", "M1", "parentMessageId", "HDR", "messageFieldList", distinct)).isNotNull();
		List<Object> repeated = List.of(map("messageFieldId", "name"), map("messageFieldId", "name"));
		assertThat(refused("CHK", "messageId", "M1", "messageFieldList", repeated).getCode()).isEqualTo("ERS10003");
		List<Object> inParent = List.of(map("messageFieldId", "name"), map("messageFieldId", "rtCode"));
		assertThat(refused("CHK", "messageId", "M1", "parentMessageId", "HDR", "messageFieldList", inParent).getCode())
				.isEqualTo("ERS10003");
	}

	@Test
	void parsesAMessageOfAnOrgWithItsParent() throws Exception {
		service("PARSE", "MessageParsingCompo.execute");
		// In EUC-KR, 홍길동 takes 6 bytes, and 4 spaces fill the 10-byte name, so the data is
		// 4+4+10+6 = 24 bytes. The expected values are cut by bytes, not chars, and trimmed.
		Map<Object, Object> out = run("PARSE", "orgId", "ORG1", "messageId", "M1", "messageData", "02100000홍길동    1500  ");
		assertThat(out).containsEntry("msgType", "0210").containsEntry("rtCode", "0000").containsEntry("name", "홍길동")
				.containsEntry("amount", "1500");
		assertThat(out.get("messageFieldList")).asList().extracting("messageFieldId")
				.containsExactly("msgType", "rtCode", "name", "amount");
		// ORG2 has no message rows, and the error is expected to name that org.
		assertThat(refused("PARSE", "orgId", "ORG2", "messageId", "M1", "messageData", "x").getMessage()).contains("ORG2");
	}

	@Test
	void listsTestFieldsParentsFirst() throws Exception {
		service("FIELDS", "MessageTestCompo.getMessageTestFieldList");
		assertThat(run("FIELDS", "orgId", "ORG1", "trxId", "T1").get("messageFieldList")).asList()
				.extracting("messageFieldId").containsExactly("msgType", "rtCode", "name", "amount");
		// An unknown trx is refused with a fixed Korean message.
		assertThat(refused("FIELDS", "orgId", "ORG1", "trxId", "T9").getMessage()).isEqualTo("해당 거래는 존재하지 않습니다.");
	}

	@Test
	void sendsToTheOrgAndReadsItsAnswer() throws Exception {
		service("SEND", "MessageTestCompo.doProcess");
		Map<Object, Object> data = map("msgType", "0200", "name", "김철수", "amount", "77");
		// Fields missing from messageDataMap are expected back as empty strings, like rtCode, and
		// trxId is expected absent from the answer.
		Map<Object, Object> out = run("SEND", "orgId", "ORG1", "trxId", "T1", "messageDataMap", data);
		assertThat(out).containsEntry("msgType", "0200").containsEntry("rtCode", "").containsEntry("name", "김철수")
				.containsEntry("amount", "77").doesNotContainKey("trxId");
		// Here the values come at the top level along with lastRtCode, and the answer is expected
		// to keep trxId and echo rtCode 9999.
		out = run("SEND", "orgId", "ORG1", "trxId", "T1", "lastRtCode", "0000", "rtCode", "9999", "name", "이영희");
		assertThat(out).containsEntry("trxId", "T1").containsEntry("rtCode", "9999").containsEntry("name", "이영희");
	}
}
