package dlab.core.jdbc.util;

import java.util.Map;

/**
 * Stand-in for the framework's statement call: the MyBatis statement sqlGroupId.sqlId, the
 * database name and the parameter map.
 */
public class DBContext {

	private final String sqlGroupId;
	private final String sqlId;
	private final String dbName;
	private final Map<?, ?> param;

	public DBContext(String sqlGroupId, String sqlId, String dbName, Map<?, ?> param) {
		this.sqlGroupId = sqlGroupId;
		this.sqlId = sqlId;
		this.dbName = dbName;
		this.param = param;
	}

	public String getStatementId() {
		return sqlGroupId + "." + sqlId;
	}

	public String getDbName() {
		return dbName;
	}

	public Map<?, ?> getParam() {
		return param;
	}
}
