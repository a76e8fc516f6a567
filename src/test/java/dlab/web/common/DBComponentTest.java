/*
 * Checks the simple and parent-child database components against DF_TRX and DF_TRX_MESSAGE through
 * statements of group test.Trx. Each test registers a service of component steps, seeds rows with
 * JdbcTemplate and runs the service. It then compares result-map entries and table contents read
 * back through ids. rows builds grid rows holding trx, name, org and message ids, and ids flattens
 * a table to sorted strings.
 */
package dlab.web.common;

import static org.assertj.core.api.Assertions.assertThat;

import dlab.ServiceTestBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class DBComponentTest extends ServiceTestBase {

	/**
	 * The trailing space lets the next KEY=value be appended as a further word of the same step.
	 */
	static final String G = "SQL_GROUP_ID=test.Trx ";

	static ArrayList<Object> rows(String... ids) {
		ArrayList<Object> list = new ArrayList<Object>();
		for (String id : ids) {
			list.add(map("trxId", id, "trxName", "n" + id, "orgId", "O" + id, "messageId", "M" + id));
		}
		return list;
	}

	List<String> ids(String table) {
		// DF_TRX reads as TRX_ID:TRX_NAME and any other table as TRX_ID:ORG_ID, sorted so the
		// assertions can use containsExactly.
		return jdbc.queryForList("SELECT CONCAT_WS(':', " + (table.equals("DF_TRX") ? "TRX_ID, TRX_NAME" : "TRX_ID, ORG_ID")
				+ ") FROM " + table + " ORDER BY 1", String.class);
	}

	@Test
	void writesAndQueriesOneRow() throws Exception {
		service("SV", "DBComponentSimple.executeInsert INSERT_SQL_GROUP_ID=test.Trx INSERT_SQL_ID=insert RESULT_COUNT_ID=ins",
				"DBComponentSimple.executeUpdate " + G + "SQL_ID=update RESULT_COUNT_ID=upd",
				"DBComponentSimple.executeQueryOne " + G + "SQL_ID=selectOne RETURN_OBJ=one",
				"DBComponentSimple.executeQuery " + G + "SQL_ID=selectList DATA_SET_ID=list",
				"DBComponentSimple.executeQueryCombo " + G + "SQL_ID=selectCombo MAP_ID=combo CODE_GROUP_ID=A");
		// Rows seeded around A1: the list and combo steps, given prefix A, are expected to return
		// A0 and A1 but not B1.
		jdbc.update("INSERT INTO DF_TRX VALUES ('B1', 'other'), ('A0', 'zero')");
		Map<Object, Object> out = run("SV", "trxId", "A1", "trxName", "one", "prefix", "A");
		// The update of the row just inserted counts 1, and selectOne returns that row keyed by
		// column name.
		assertThat(out).containsEntry("ins", 1).containsEntry("upd", 1)
				.containsEntry("one", Map.of("TRX_ID", "A1", "TRX_NAME", "one"));
		// The list comes back ordered by id, with A0 before the inserted A1.
		assertThat(out.get("list")).asList().extracting("TRX_ID").containsExactly("A0", "A1");
		assertThat(out.get("combo")).asList().extracting("CODE").containsExactly("A0", "A1");

		// A second service deletes A1, leaving only the two seeded rows.
		service("DEL", "DBComponentSimple.executeDelete DELETE_SQL_GROUP_ID=test.Trx DELETE_SQL_ID=delete RESULT_COUNT_ID=del");
		assertThat(run("DEL", "trxId", "A1")).containsEntry("del", 1);
		assertThat(ids("DF_TRX")).containsExactly("A0:zero", "B1:other");
	}

	@Test
	void writesListsOfRows() throws Exception {
		service("SV", "DBComponentSimple.executeInsertList INSERT_SQL_GROUP_ID=test.Trx INSERT_SQL_ID=insert DATA_SET_ID=rows RESULT_COUNT_ID=ins",
				"DBComponentSimple.executeUpdateList " + G + "SQL_ID=update DATA_SET_ID=upds RESULT_COUNT_ID=upd",
				"DBComponentSimple.executeDeleteList " + G + "SQL_ID=delete DATA_SET_ID=dels RESULT_COUNT_ID=del");
		// The first update row gets a new name. After inserting L1 to L3, updating L2 and L3 and
		// deleting L1 and L3, the test expects only L2 with that name.
		ArrayList<Object> upds = rows("L2", "L3");
		((Map<Object, Object>) upds.get(0)).put("trxName", "changed");
		Map<Object, Object> out = run("SV", "rows", rows("L1", "L2", "L3"), "upds", upds, "dels", rows("L1", "L3"));
		assertThat(out).containsEntry("ins", 3).containsEntry("upd", 2).containsEntry("del", 2);
		assertThat(ids("DF_TRX")).containsExactly("L2:changed");
	}

	@Test
	void pagesWithGivenAndDefaultRows() throws Exception {
		service("SV", "DBComponentSimple.executePagingQuery " + G
				+ "SQL_LIST_ID=selectPage SQL_COUNT_ID=selectCount PAGE_LIST_ID=page LIST_COUNT=count");
		for (int i = 10; i < 22; i++) {
			jdbc.update("INSERT INTO DF_TRX (TRX_ID) VALUES (?)", "P" + i);
		}
		// Twelve rows, P10 to P21, at 5 per page: the test expects 3 pages, with page 3 starting
		// at row index 10 and holding P20 and P21.
		Map<Object, Object> out = run("SV", "prefix", "P", "page", "3", "rows", "5");
		assertThat(out).containsEntry("count", 12).containsEntry("total", 3).containsEntry("startCount", 10);
		assertThat(out.get("page")).asList().extracting("TRX_ID").containsExactly("P20", "P21");
		// Without rows the page size is expected to default to 10, giving 2 pages. Page 9 lies
		// past the end, and the expected startCount 10 and two rows are those of the last page.
		out = run("SV", "prefix", "P", "page", "9");
		assertThat(out).containsEntry("countPerPage", 10).containsEntry("total", 2).containsEntry("startCount", 10);
		assertThat(out.get("page")).asList().hasSize(2);
	}

	@Test
	void insertsAndUpdatesParentWithChildren() throws Exception {
		String parent = "PARENT_SQL_GROUP_ID=test.Trx GRID_NAME=grid ";
		service("INS", "DBComponentRelation.executeInsert " + parent
				+ "PARENT_SQL_ID=insert CHILD_SQL_GROUP_ID=test.Trx CHILD_SQL_ID=insertMessage");
		service("UPD", "DBComponentRelation.executeUpdate " + parent + "PARENT_SQL_ID=update CHILD_SQL_GROUP_ID_D=test.Trx"
				+ " CHILD_SQL_ID_D=deleteMessages CHILD_SQL_GROUP_ID_I=test.Trx CHILD_SQL_ID_I=insertMessage");
		// Two grid rows for R1 with orgs OR1 and O2, so the insert is expected to write one parent
		// and one child per grid row.
		ArrayList<Object> grid = rows("R1", "R1");
		((Map<Object, Object>) grid.get(1)).put("orgId", "O2");
		run("INS", "trxId", "R1", "trxName", "first", "grid", grid);
		assertThat(ids("DF_TRX_MESSAGE")).containsExactly("R1:O2", "R1:OR1");
		// The update is expected to replace the children: deleteMessages drops both, and
		// insertMessage adds back only the OR1 row of the new grid.
		run("UPD", "trxId", "R1", "trxName", "second", "grid", rows("R1"));
		assertThat(ids("DF_TRX")).containsExactly("R1:second");
		assertThat(ids("DF_TRX_MESSAGE")).containsExactly("R1:OR1");
	}

	@Test
	void relationRefusesEmptyParameters() {
		service("INS", "DBComponentRelation.executeInsert PARENT_SQL_GROUP_ID=test.Trx PARENT_SQL_ID=insert");
		// With no child settings, the relation component refuses before running any statement.
		assertThat(refused("INS").getMessage()).isEqualTo("CHILD_SQL_GROUP_ID is empty");
	}
}
