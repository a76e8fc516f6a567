package dlab.core.jdbc.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.mapping.BoundSql;
import org.mybatis.spring.SqlSessionTemplate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Stand-in for the framework's database access over MyBatis, inside Spring's transaction. There
 * is one database, so the DB name is only logged.
 */
@Component("DBHandler")
public class DBHandler {

	private static final Logger log = LoggerFactory.getLogger(DBHandler.class);

	private final SqlSessionTemplate sqlSession;

	public DBHandler(SqlSessionTemplate sqlSession) {
		this.sqlSession = sqlSession;
	}

	public List<Map<String, Object>> executeQuery(DBContext ctx) {
		return sqlSession.selectList(id(ctx), ctx.getParam());
	}

	@SuppressWarnings("unchecked")
	public <T> T executeQueryOne(DBContext ctx) {
		return (T) sqlSession.selectOne(id(ctx), ctx.getParam());
	}

	public int executeQueryCount(DBContext ctx) {
		Number count = sqlSession.selectOne(id(ctx), ctx.getParam());
		return count == null ? 0 : count.intValue();
	}

	public int executeInsert(DBContext ctx) {
		return sqlSession.insert(id(ctx), ctx.getParam());
	}

	public int executeUpdate(DBContext ctx) {
		return sqlSession.update(id(ctx), ctx.getParam());
	}

	public int executeDelete(DBContext ctx) {
		return sqlSession.delete(id(ctx), ctx.getParam());
	}

	/** The statement's SQL bound to the map, under "sql", and its parameter list, under "paramMapping". */
	public Map<String, Object> getSql(String id, Map<?, ?> param) {
		BoundSql boundSql = sqlSession.getConfiguration().getMappedStatement(id).getBoundSql(param);
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("sql", boundSql.getSql());
		result.put("paramMapping", boundSql.getParameterMappings());
		return result;
	}

	private String id(DBContext ctx) {
		log.debug("{} on {}", ctx.getStatementId(), ctx.getDbName());
		return ctx.getStatementId();
	}
}
