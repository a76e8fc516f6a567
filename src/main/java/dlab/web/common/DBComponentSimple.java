/*
 * Turns one request map into a single database call or a loop of calls, choosing the SQL by group
 * and statement ids read from the map's paramMap entry. Every method follows the same path: it
 * reads ids and output key names from paramMap, logs them, builds a DBContext with either the map
 * or a list row as parameters, and runs it through the shared DBHandler. The result is stored back
 * into the same map under a key the caller names, and that map is returned. Errors are logged as
 * text and rethrown unchanged. The paging query also reads page and rows from the map and writes
 * the computed bounds into it before the list query runs.
 */
package dlab.web.common;

import dlab.core.config.ApplicationConfig;
import dlab.core.jdbc.util.DBContext;
import dlab.core.jdbc.util.DBHandler;
import dlab.core.jdbc.util.DbTypeUtil;
import dlab.core.property.PropertyManager;
import dlab.core.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;

public class DBComponentSimple {

	private static final Logger log = LoggerFactory.getLogger(DBComponentSimple.class);
	
	/**
	 * Both fields are set once per instance: the handler comes from the application context, and
	 * the database type later decides the paging offsets.
	 */
	private DBHandler dbHandler = (DBHandler)ApplicationConfig.getBean("DBHandler");
	private String dbtype = DbTypeUtil.getDbType();
	
	/**
	 * Stores the full list of row maps under the key named by DATA_SET_ID. No id is checked for
	 * emptiness, so a missing key reaches DBContext as whatever StringUtil.getString returns for
	 * it.
	 */
	@Transactional(readOnly=true)
	public Map<String, Object> executeQuery(Map<String, Object> map) throws Exception {
		List<Map<String, Object>> result = null;
		Map<String, String> paramMap = (Map<String, String>)map.get("paramMap");
		String sqlGroupId = StringUtil.getString(paramMap.get("SQL_GROUP_ID"));
		String sqlId = StringUtil.getString(paramMap.get("SQL_ID"));
		String dbName = StringUtil.getString(paramMap.get("DB_NAME"));
		String dataSetId = StringUtil.getString(paramMap.get("DATA_SET_ID"));
		
		if(log.isInfoEnabled()) {
			log.info("########### 컴포넌트 파라미터 ############");
			log.info("SQL_GROUP_ID : " + sqlGroupId);
			log.info("SQL_ID : " + sqlId);
			log.info("DB_NAME : " + dbName);
			log.info("DATA_SET_ID : " + dataSetId);
			log.info("#####################################");
		}
		
		try {
			DBContext ctx = new DBContext(sqlGroupId, sqlId, dbName, map);
			result = dbHandler.executeQuery(ctx);
			map.put(dataSetId, result);
		} catch(Exception e) {
			// Only e.toString() is logged, so the stack trace is left to whoever catches the
			// rethrown exception.
			log.error(e.toString());
			throw e;
		}
		
		return map;
	}
	
	/**
	 * Runs one update with the whole map as parameters and stores the affected-row count under
	 * RESULT_COUNT_ID.
	 */
	public Map<String, Object> executeUpdate(Map<String, Object> map) throws Exception {
		Map<String, String> paramMap = (Map<String, String>)map.get("paramMap");
		String sqlGroupId = StringUtil.getString(paramMap.get("SQL_GROUP_ID"));
		String sqlId = StringUtil.getString(paramMap.get("SQL_ID"));
		String dbName = StringUtil.getString(paramMap.get("DB_NAME"));
		String resultCountId = StringUtil.getString(paramMap.get("RESULT_COUNT_ID"));
		
		if(log.isInfoEnabled()) {
			log.info("########### 컴포넌트 파라미터 ############");
			log.info("SQL_GROUP_ID : " + sqlGroupId);
			log.info("SQL_ID : " + sqlId);
			log.info("DB_NAME : " + dbName);
			log.info("RESULT_COUNT_ID : " + resultCountId);
			log.info("#####################################");
		}
		
		try {
			DBContext ctx = new DBContext(sqlGroupId, sqlId, dbName, map);
			int resultCnt = dbHandler.executeUpdate(ctx);
			map.put(resultCountId, resultCnt);
		} catch(Exception e) {
			log.error(e.toString());
			throw e;
		}
		return map;
	}
	
	/**
	 * Runs the same update once for each row map in the list under DATA_SET_ID, copying loginId
	 * from the request into each row first. The stored count is the sum: three rows touching 1, 0
	 * and 2 records store 3. A failure on any row stops the loop and rethrows, so later rows are
	 * not run.
	 */
	public Map<String, Object> executeUpdateList(Map<String, Object> map) throws Exception {
		Map<String, String> paramMap = (Map<String, String>)map.get("paramMap");
		String sqlGroupId = StringUtil.getString(paramMap.get("SQL_GROUP_ID"));
		String sqlId = StringUtil.getString(paramMap.get("SQL_ID"));
		String dbName = StringUtil.getString(paramMap.get("DB_NAME"));
		String resultCountId = StringUtil.getString(paramMap.get("RESULT_COUNT_ID"));
		String dataSetId = StringUtil.getString(paramMap.get("DATA_SET_ID"));
		
		// The entry is cast to ArrayList, so it must be that concrete class and not just any List.
		ArrayList<Map<String, Object>> updateItems = (ArrayList<Map<String, Object>>)map.get(dataSetId);
		int resultCount = 0;
		
		if(log.isInfoEnabled()) {
			log.info("########### 컴포넌트 파라미터 ############");
			log.info("SQL_GROUP_ID : " + sqlGroupId);
			log.info("SQL_ID : " + sqlId);
			log.info("DB_NAME : " + dbName);
			log.info("RESULT_COUNT_ID : " + resultCountId);
			log.info("DATA_SET_ID : " + dataSetId);
			log.info("UPDATE_ITEMS : " + updateItems);
			log.info("#####################################");
		}
		
		try {
			for(Map<String, Object> item : updateItems) {
				item.put("loginId", map.get("loginId"));
				DBContext ctx = new DBContext(sqlGroupId, sqlId, dbName, item);
				resultCount += dbHandler.executeUpdate(ctx);
			}
		} catch(Exception e) {
			log.error(e.toString());
			throw e;
		}
		
		// The sum is stored only after every row succeeds; on failure nothing is written under
		// RESULT_COUNT_ID.
		map.put(resultCountId, resultCount);
		return map;
	}
	
	/**
	 * Single insert with the whole map; the value executeInsert returns is stored under
	 * RESULT_COUNT_ID. The ids come from INSERT_SQL_GROUP_ID and INSERT_SQL_ID rather than the
	 * plain SQL_ keys used by the query and update methods.
	 */
	public Map<String, Object> executeInsert(Map<String, Object> map) throws Exception {
		Map<String, String> paramMap = (Map<String, String>)map.get("paramMap");
		String insertSqlGroupId = StringUtil.getString(paramMap.get("INSERT_SQL_GROUP_ID"));
		String insertSqlId = StringUtil.getString(paramMap.get("INSERT_SQL_ID"));
		String dbName = StringUtil.getString(paramMap.get("DB_NAME"));
		String resultCountId = StringUtil.getString(paramMap.get("RESULT_COUNT_ID"));
		
		if(log.isInfoEnabled()) {
			log.info("########### 컴포넌트 파라미터 ############");
			log.info("INSERT_SQL_GROUP_ID : " + insertSqlGroupId);
			log.info("INSERT_SQL_ID : " + insertSqlId);
			log.info("DB_NAME : " + dbName);
			log.info("RESULT_COUNT_ID : " + resultCountId);
			log.info("#####################################");
		}
		
		try {
			DBContext ctx = new DBContext(insertSqlGroupId, insertSqlId, dbName, map);
			int resultCount = dbHandler.executeInsert(ctx);
			map.put(resultCountId, resultCount);
		} catch(Exception e) {
			log.error(e.toString());
			throw e;
		}
		return map;
	}
	
	/**
	 * Inserts each row under DATA_SET_ID with the caller's loginId added and stores the summed
	 * insert counts; an empty list runs nothing and stores 0.
	 */
	public Map<String, Object> executeInsertList(Map<String, Object> map) throws Exception {
		Map<String, String> paramMap = (Map<String, String>)map.get("paramMap");
		String insertSqlGroupId = StringUtil.getString(paramMap.get("INSERT_SQL_GROUP_ID"));
		String insertSqlId = StringUtil.getString(paramMap.get("INSERT_SQL_ID"));
		String dbName = StringUtil.getString(paramMap.get("DB_NAME"));
		String resultCountId = StringUtil.getString(paramMap.get("RESULT_COUNT_ID"));
		String dataSetId = StringUtil.getString(paramMap.get("DATA_SET_ID"));
		
		ArrayList<Map<String, Object>> insertItems = (ArrayList<Map<String, Object>>)map.get(dataSetId);
		int resultCount = 0;
		
		if(log.isInfoEnabled()) {
			log.info("########### 컴포넌트 파라미터 ############");
			log.info("INSERT_SQL_GROUP_ID : " + insertSqlGroupId);
			log.info("INSERT_SQL_ID : " + insertSqlId);
			log.info("DB_NAME : " + dbName);
			log.info("RESULT_COUNT_ID : " + resultCountId);
			log.info("DATA_SET_ID : " + dataSetId);
			log.info("INSERT_ITEMS : " + insertItems);
			log.info("#####################################");
		}
		
		try {
			for(Map<String, Object> item : insertItems) {
				item.put("loginId", map.get("loginId"));
				DBContext ctx = new DBContext(insertSqlGroupId, insertSqlId, dbName, item);
				resultCount += dbHandler.executeInsert(ctx);
			}
		} catch(Exception e) {
			log.error(e.toString());
			throw e;
		}
		map.put(resultCountId, resultCount);
		return map;
	}
	
	/**
	 * Stores the single value that executeQueryOne returns under the key named by RETURN_OBJ.
	 */
	@Transactional(readOnly=true)
	public Map<String, Object> executeQueryOne(Map<String, Object> map) throws Exception {
		Map<String, String> paramMap = (Map<String, String>)map.get("paramMap");
		String sqlGroupId = StringUtil.getString(paramMap.get("SQL_GROUP_ID"));
		String sqlId = StringUtil.getString(paramMap.get("SQL_ID"));
		String dbName = StringUtil.getString(paramMap.get("DB_NAME"));
		String returnObj = StringUtil.getString(paramMap.get("RETURN_OBJ"));
		
		if(log.isInfoEnabled()) {
			log.info("########### 컴포넌트 파라미터 ############");
			log.info("SQL_GROUP_ID : " + sqlGroupId);
			log.info("SQL_ID : " + sqlId);
			log.info("DB_NAME : " + dbName);
			log.info("RETURN_OBJ : " + returnObj);
			log.info("#####################################");
		}
		
		try {
			DBContext ctx = new DBContext(sqlGroupId, sqlId, dbName, map);
			Object obj = dbHandler.executeQueryOne(ctx);
			map.put(returnObj, obj);
		} catch(Exception e) {
			log.error(e.toString());
			throw e;
		}
		
		return map;
	}
	
	/**
	 * Loads a list for one code group and stores the rows under the key named by MAP_ID; the
	 * caller's map keeps the added codeGroupId entry afterwards.
	 */
	@Transactional(readOnly=true)
	public Map<String, Object> executeQueryCombo(Map<String, Object> map) throws Exception {
		Map<String, String> paramMap = (Map<String, String>)map.get("paramMap");
		String sqlGroupId = StringUtil.getString(paramMap.get("SQL_GROUP_ID"));
		String sqlId = StringUtil.getString(paramMap.get("SQL_ID"));
		String dbName = StringUtil.getString(paramMap.get("DB_NAME"));
		String returnObj = StringUtil.getString(paramMap.get("MAP_ID"));
		String codeGroupId = StringUtil.getString(paramMap.get("CODE_GROUP_ID"));
		
		if(log.isInfoEnabled()) {
			log.info("########### 컴포넌트 파라미터 ############");
			log.info("SQL_GROUP_ID : " + sqlGroupId);
			log.info("SQL_ID : " + sqlId);
			log.info("DB_NAME : " + dbName);
			log.info("MAP_ID : " + returnObj);
			log.info("CODE_GROUP_ID : " + codeGroupId);
			log.info("#####################################");
		}
		
		// sql에서 사용하기 위해 codeGroupId를 넣어줌
		map.put("codeGroupId", codeGroupId);
		
		try {
			DBContext ctx = new DBContext(sqlGroupId, sqlId, dbName, map);
			Object obj = dbHandler.executeQuery(ctx);
			map.put(returnObj, obj);
		} catch(Exception e) {
			log.error(e.toString());
			throw e;
		}
		
		return map;
	}
	
	/**
	 * Single delete keyed by DELETE_SQL_GROUP_ID and DELETE_SQL_ID; the deleted-row count goes
	 * under RESULT_COUNT_ID.
	 */
	public Map<String, Object> executeDelete(Map<String, Object> map) throws Exception {
		Map<String, String> paramMap = (Map<String, String>)map.get("paramMap");
		String deleteSqlGroupId = StringUtil.getString(paramMap.get("DELETE_SQL_GROUP_ID"));
		String deleteSqlId = StringUtil.getString(paramMap.get("DELETE_SQL_ID"));
		String dbName = StringUtil.getString(paramMap.get("DB_NAME"));
		String resultCountId = StringUtil.getString(paramMap.get("RESULT_COUNT_ID"));
		
		if(log.isInfoEnabled()) {
			log.info("########### 컴포넌트 파라미터 ############");
			log.info("DELETE_SQL_GROUP_ID : " + deleteSqlGroupId);
			log.info("DELETE_SQL_ID : " + deleteSqlId);
			log.info("DB_NAME : " + dbName);
			log.info("RESULT_COUNT_ID : " + resultCountId);
			log.info("#####################################");
		}
		
		try {
			DBContext ctx = new DBContext(deleteSqlGroupId, deleteSqlId, dbName, map);
			int deleteCount = dbHandler.executeDelete(ctx);
			map.put(resultCountId, deleteCount);
		} catch(Exception e) {
			log.error(e.toString());
			throw e;
		}
		
		return map;
	}
	
	/**
	 * Deletes once per row map under DATA_SET_ID and sums the counts. Unlike the insert and update
	 * list methods, rows are sent as given, without loginId added.
	 */
	public Map<String, Object> executeDeleteList(Map<String, Object> map) throws Exception {
		Map<String, String> paramMap = (Map<String, String>)map.get("paramMap");
		String sqlGroupId = StringUtil.getString(paramMap.get("SQL_GROUP_ID"));
		String sqlId = StringUtil.getString(paramMap.get("SQL_ID"));
		String dbName = StringUtil.getString(paramMap.get("DB_NAME"));
		String resultCountId = StringUtil.getString(paramMap.get("RESULT_COUNT_ID"));
		String dataSetId = StringUtil.getString(paramMap.get("DATA_SET_ID"));
		
		ArrayList<Map<String, Object>> deleteItems = (ArrayList<Map<String, Object>>)map.get(dataSetId);
		int resultCount = 0;
		
		if(log.isInfoEnabled()) {
			log.info("########### 컴포넌트 파라미터 ############");
			log.info("SQL_GROUP_ID : " + sqlGroupId);
			log.info("SQL_ID : " + sqlId);
			log.info("DB_NAME : " + dbName);
			log.info("RESULT_COUNT_ID : " + resultCountId);
			log.info("DATA_SET_ID : " + dataSetId);
			log.info("DELETE_ITEMS : " + deleteItems);
			log.info("#####################################");
		}
		
		try {
			for(Map<String, Object> item : deleteItems) {
				DBContext ctx = new DBContext(sqlGroupId, sqlId, dbName, item);
				resultCount += dbHandler.executeDelete(ctx);
			}
		} catch(Exception e) {
			log.error(e.toString());
			throw e;
		}
		
		map.put(resultCountId, resultCount);
		return map;
	}
	
	/**
	 * Runs a count query and derives page bounds from it. It then runs the list query with those
	 * bounds in the map. The page rows are stored under PAGE_LIST_ID and the total row count under
	 * the key named by LIST_COUNT.
	 */
	@Transactional(readOnly=true)
	public Map<String, Object> executePagingQuery(Map<String, Object> map) throws Exception {
		Map<String, String> paramMap = (Map<String, String>)map.get("paramMap");
		String sqlGroupId = StringUtil.getString(paramMap.get("SQL_GROUP_ID"));
		String sqlListId = StringUtil.getString(paramMap.get("SQL_LIST_ID"));
		String sqlCountId = StringUtil.getString(paramMap.get("SQL_COUNT_ID"));
		String dbName = StringUtil.getString(paramMap.get("DB_NAME"));
		String pageListId = StringUtil.getString(paramMap.get("PAGE_LIST_ID"));
		String listCount = StringUtil.getString(paramMap.get("LIST_COUNT"));
		
		if(log.isInfoEnabled()) {
			log.info("########### 컴포넌트 파라미터 ############");
			log.info("SQL_GROUP_ID : " + sqlGroupId);
			log.info("SQL_LIST_ID : " + sqlListId);
			log.info("SQL_COUNT_ID : " + sqlCountId);
			log.info("DB_NAME : " + dbName);
			log.info("PAGE_LIST_ID : " + pageListId);
			log.info("LIST_COUNT : " + listCount);
			log.info("#####################################");
		}
		
		try {
			// 최대 카운트 쿼리 실행 count()
			DBContext ctx = new DBContext(sqlGroupId, sqlCountId, dbName, map);
			int totalCount = dbHandler.executeQueryCount(ctx);

			log.info("########## TOTAL COUNT = " + totalCount + "##########");
			
			// 초기 조회시 page, rows값이 존재하지 않는다
			int pageNum = 1;
			// The defaults are page 1 and the DEFAULT_ROW_NUM setting of web_config, with 15
			// passed as the fallback. A page or rows value in the map replaces its default when
			// StringUtil.isNull does not flag it.
			int countPerPage = PropertyManager.getIntProperty("web_config", "DEFAULT_ROW_NUM", 15);
			
			if(!(StringUtil.isNull((String)map.get("page")))) {
				pageNum = StringUtil.getInt(StringUtil.getString(map.get("page")));
			}
			if(!(StringUtil.isNull((String)map.get("rows")))) {
				countPerPage = StringUtil.getInt(StringUtil.getString(map.get("rows")));
			}

			// Total pages round up: 31 rows at 15 per page gives 31/15 = 2 with remainder 1, so 3
			// pages.
			int totalPage = totalCount/countPerPage;
			if(totalCount%countPerPage > 0) {
				totalPage++;
			}
			// A page past the end is pulled back to the last page, so page 5 of 3 becomes 3. With
			// no rows, totalPage is 0 and the requested page is kept.
			if(totalPage < pageNum && totalPage != 0) {
				pageNum = totalPage;
			}
			
			// Bounds are 1-based and inclusive: page 3 at 15 rows gives startCount 31 and endCount
			// 45.
			int startCount = (pageNum-1) * countPerPage + 1;
			// For mysql and maria the start becomes a 0-based offset, so page 3 starts at 30 while
			// endCount stays 45.
			if(dbtype.equals("mysql") || dbtype.equals("maria")) {
				startCount--;
			}
			int endCount = pageNum * countPerPage;
			
			// These keys are written into the request map so the list SQL can bind them; total
			// holds the page count, not the row count.
			map.put("startCount", startCount);
			map.put("endCount", endCount);
			map.put("total", totalPage);
			map.put("countPerPage", countPerPage);
			map.put(listCount, totalCount);
			
			List<Map<String, Object>> result = null;

			// 리스트 조회
			DBContext ctx2 = new DBContext(sqlGroupId, sqlListId, dbName, map);
			// The list query reads the same map, which now carries startCount, endCount and
			// countPerPage alongside the caller's own search values.
			result = dbHandler.executeQuery(ctx2);
			map.put(pageListId, result);
			
		} catch(Exception e) {
			log.error(e.toString());
			throw e;
		}
		
		return map;
	}
}
