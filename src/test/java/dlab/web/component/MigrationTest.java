/*
 * Tests the migration component. execute is expected to write one SQL file per requested trx,
 * message or service item into a zip under /tmp/dlab/trans/zip. uploadFileList is expected to list
 * the upload folder's .sql files, filtered by name and by the type before '@'. The zip's files are
 * checked for the history row, delete-then-insert statements and quoting, and the service file is
 * replayed against the database.
 */
package dlab.web.component;

import static org.assertj.core.api.Assertions.assertThat;

import dlab.ServiceTestBase;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;

/** Files go to the migration settings' folders under /tmp/dlab/trans, out of the tracked tree. */
class MigrationTest extends ServiceTestBase {

	@Test
	void writesSqlFilesOfItemsIntoAZip() throws Exception {
		// The quote in it's checks that the generated INSERT doubles it.
		jdbc.update("INSERT INTO DF_TRX VALUES ('T1', 'it''s')");
		// ORG2's link must not appear in any file, since the item asks only for ORG1 through etc1.
		jdbc.update("INSERT INTO DF_TRX_MESSAGE VALUES ('T1', 'ORG1', 'M1'), ('T1', 'ORG2', 'M2')");
		jdbc.update("INSERT INTO DF_MESSAGE VALUES ('M1', 'body', NULL)");
		// The ? in f2? and the numeric columns test value rendering: the expected insert keeps the
		// ? and quotes 2 and 8 as strings.
		jdbc.update("INSERT INTO DF_MESSAGE_FIELD VALUES ('M1', 'f1', 1, 4), ('M1', 'f2?', 2, 8)");
		// The encrypt step has no settings, so its single row has key ''; the compress step gives
		// two rows, 3 rows in all.
		service("SV1", "EncryptorCompo.encrypt", "CompressCompo.compress DATA_ID=ENC_TXT EXECUTE_KEY=zipYn");
		service("MIG", "MigrationCompo.execute DATA_SET_ID=items DB_NAME=dlab");
		Map<Object, Object> out = run("MIG", "loginId", "admin", "items", List.of(
				new HashMap<>(map("tranType", "TRX", "tranId", "T1", "etc1", "ORG1")),
				new HashMap<>(map("tranType", "MESSAGE", "tranId", "M1")),
				new HashMap<>(map("tranType", "SERVICE", "tranId", "SV1"))));
		assertThat(out).containsEntry("FILE_PATH", "/tmp/dlab/trans/zip").containsEntry("LOCAL_DOWN_YN", "Y");
		Map<String, String> files = new HashMap<>();
		try (ZipFile zip = new ZipFile(new File("/tmp/dlab/trans/zip", (String) out.get("FILE_NAME")))) {
			for (ZipEntry entry : zip.stream().toList()) {
				// Entry names lose their _digits.sql tail, leaving TYPE@id as keys.
				files.put(entry.getName().replaceAll("_\\d+\\.sql$", ""), new String(zip.getInputStream(entry).readAllBytes()));
			}
		}
		assertThat(files).containsOnlyKeys("TRX@T1", "MESSAGE@M1", "SERVICE@SV1");
		String trx = files.get("TRX@T1");
		// The file's second line records the transfer in DF_TRANS_DATA_HISTORY with a numeric uid,
		// status 'P' and the login id.
		assertThat(trx.split("\n")[1]).matches("INSERT INTO DF_TRANS_DATA_HISTORY .*VALUES \\('\\d+', 'TRX', 'T1', 'P', 'admin', NOW\\(\\)\\);");
		// The file ends by updating that history row through #{tranStatus} and #{tranFailSql}
		// placeholders, then a commit.
		assertThat(trx).contains("DELETE FROM DF_TRX WHERE TRX_ID = 'T1';", "VALUES ('T1', 'it''s');",
				"DELETE FROM DF_TRX_MESSAGE WHERE TRX_ID = 'T1' AND ORG_ID = 'ORG1';", "VALUES ('T1', 'ORG1', 'M1');")
				.doesNotContain("ORG2").containsPattern("SET TRAN_STATUS = #\\{tranStatus}.*TRAN_FAIL_SQL = #\\{tranFailSql}.*WHERE TRAN_UID = '\\d+';\ncommit;\n\n$");
		assertThat(files.get("MESSAGE@M1")).contains("VALUES ('M1', 'body', NULL);", "VALUES ('M1', 'f2?', '2', '8');")
				.doesNotContain("DF_MESSAGE_ORG (");
		// the SERVICE file, whose first component has the key '', runs twice and leaves the same rows
		String rowsOfSv1 = "SELECT * FROM DF_SERVICE_COMPONENT WHERE SERVICE_ID = 'SV1' ORDER BY 2, 4";
		List<Map<String, Object>> rows = jdbc.queryForList(rowsOfSv1);
		for (int i = 0; i < 2; i++) {
			// Each pass replays the same history insert with the same uid, so the table is emptied
			// first.
			jdbc.update("DELETE FROM DF_TRANS_DATA_HISTORY");
			for (String line : files.get("SERVICE@SV1").replaceAll("#\\{\\w+}", "'S'").split(";?\n")) {
				if (!line.isEmpty() && !line.startsWith("/*")) {
					jdbc.execute(line);
				}
			}
		}
		// Two replays must leave exactly the three rows read before, so the file's deletes must
		// clear what its inserts add.
		assertThat(rows).hasSize(3).isEqualTo(jdbc.queryForList(rowsOfSv1));
		service("EMPTY", "MigrationCompo.execute DB_NAME=dlab");
		// Without DATA_SET_ID the empty item list is refused with this message.
		assertThat(refused("EMPTY", "items", List.of()).getMessage()).isEqualTo("GRID_NAME is empty");
	}

	@Test
	void listsUploadedFilesByNameAndType() throws Exception {
		Path dir = Files.createDirectories(Path.of("/tmp/dlab/trans/upload"));
		// The nanoTime token keeps these names apart from other files in the shared folder.
		String token = "Up" + System.nanoTime();
		Path trx = Files.writeString(dir.resolve("TRX@" + token + "_a.sql"), "a");
		Path msg = Files.writeString(dir.resolve("MESSAGE@" + token + "_b.sql"), "b");
		Path plain = Files.writeString(dir.resolve(token + "_c.sql"), "c");
		try {
			service("UP", "MigrationCompo.uploadFileList DATA_SET_ID=files");
			// The search is expected to ignore case, since the lowercased token still finds all
			// three files.
			assertThat(names(run("UP", "searchFileName", token.toLowerCase()))).containsExactlyInAnyOrder(
					"TRX@" + token + "_a.sql", "MESSAGE@" + token + "_b.sql", token + "_c.sql");
			assertThat(names(run("UP", "searchFileName", token, "searchDataType", "MESSAGE"))).containsExactly("MESSAGE@" + token + "_b.sql");
			// Type TRX alone must return only names starting with TRX@, this test's file among
			// them.
			assertThat(names(run("UP", "searchDataType", "TRX"))).contains("TRX@" + token + "_a.sql").allMatch(n -> n.startsWith("TRX@"));
			assertThat(names(run("UP"))).contains("TRX@" + token + "_a.sql", "MESSAGE@" + token + "_b.sql");
		} finally {
			Files.delete(trx);
			Files.delete(msg);
			Files.delete(plain);
		}
	}

	static List<String> names(Map<Object, Object> out) {
		return ((List<Map<String, Object>>) out.get("files")).stream().map(f -> (String) f.get("UPLOAD_FILE_NAME")).toList();
	}
}
