/*
 * Writes one parent record and a set of child rows in a single call, choosing the SQL by group and
 * statement ids carried in the request map's paramMap entry. Both methods check the ids, log them,
 * and run the parent statement with the whole request map as parameters. They then run a child
 * statement once for each row in the list stored under the GRID_NAME key. The update path first
 * deletes the parent's child rows and then reinserts the list, so the children are replaced rather
 * than merged.
 */
package dlab.web.common;

import dlab.core.config.ApplicationConfig;
import dlab.core.exception.SysException;
import dlab.core.jdbc.util.DBContext;
import dlab.core.jdbc.util.DBHandler;
import dlab.core.util.StringUtil;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DBComponentRelation {

	private static final Logger log = LoggerFactory.getLogger(DBComponentRelation.class);
	
	/**
	 * Looked up by name from the application context when the object is built; every statement in
	 * this class goes through it.
	 */
	private DBHandler dbHandler = (DBHandler)ApplicationConfig.getBean("DBHandler");
	
	/**
	 * Expects map to hold a paramMap of ids and, under the key named by GRID_NAME, a list of child
	 * row maps; DB_NAME is the only id allowed to be empty.
	 */
	public Map<String, Object> executeInsert(Map<String, Object> map) throws Exception {
		Map<String, String> paramMap = (Map<String, String>)map.get("paramMap");
		String parentSqlGroupId = StringUtil.getString(paramMap.get("PARENT_SQL_GROUP_ID"));
		String parentSqlId = StringUtil.getString(paramMap.get("PARENT_SQL_ID"));
		String childSqlGroupId = StringUtil.getString(paramMap.get("CHILD_SQL_GROUP_ID"));
		String childSqlId = StringUtil.getString(paramMap.get("CHILD_SQL_ID"));
		String dbName = StringUtil.getString(paramMap.get("DB_NAME"));
		String gridName = StringUtil.getString(paramMap.get("GRID_NAME"));
		
		// The checks stop at the first empty id, so only one missing key is reported per call.
		if(StringUtil.isEmpty(parentSqlGroupId)){
			throw new SysException("PARENT_SQL_GROUP_ID is empty");
		} else if(StringUtil.isEmpty(parentSqlId)){
			throw new SysException("PARENT_SQL_ID is empty");
		} else if(StringUtil.isEmpty(childSqlGroupId)){
			throw new SysException("CHILD_SQL_GROUP_ID is empty");
		} else if(StringUtil.isEmpty(childSqlId)){
			throw new SysException("CHILD_SQL_ID is empty");
		} else if(StringUtil.isEmpty(gridName)){
			throw new SysException("GRID_NAME is empty");
		}
		
		if(log.isInfoEnabled()) {
			log.info("########### 컴포넌트 파라미터 ############");
			log.info("PARENT_SQL_GROUP_ID : " + parentSqlGroupId);
			log.info("PARENT_SQL_ID : " + parentSqlId);
			log.info("CHILD_SQL_GROUP_ID : " + childSqlGroupId);
			log.info("CHILD_SQL_ID : " + childSqlId);
			log.info("DB_NAME : " + dbName);
			log.info("GRID_NAME : " + gridName);
			log.info("#####################################");
		}
		
		// 부모 테이블 입력
		DBContext ctx = new DBContext(parentSqlGroupId, parentSqlId, dbName, map);
		// The parent is written through executeUpdate, not executeInsert, and its affected-row
		// count is not checked here.
		dbHandler.executeUpdate(ctx);
		
		List<Map<String, Object>> insertItems = (List<Map<String, Object>>)map.get(gridName);
		// 자식 테이블 입력
		for(Map<String, Object> item : insertItems) {
			// Each child row gets the caller's loginId copied in, so the child SQL can bind it
			// alongside the row's own columns.
			item.put("loginId", map.get("loginId"));
			ctx = new DBContext(childSqlGroupId, childSqlId, dbName, item);
			dbHandler.executeInsert(ctx);
		}
		
		return map;
	}
	
	public Map<String, Object> executeUpdate(Map<String, Object> map) throws Exception {
		Map<String, String> paramMap = (Map<String, String>)map.get("paramMap");
		String parentSqlGroupId = StringUtil.getString(paramMap.get("PARENT_SQL_GROUP_ID"));
		String parentSqlId = StringUtil.getString(paramMap.get("PARENT_SQL_ID"));
		String childDeleteSqlGroupId = StringUtil.getString(paramMap.get("CHILD_SQL_GROUP_ID_D"));
		String childDeleteSqlId = StringUtil.getString(paramMap.get("CHILD_SQL_ID_D"));
		String childInsertSqlGroupId = StringUtil.getString(paramMap.get("CHILD_SQL_GROUP_ID_I"));
		String childInsertSqlId = StringUtil.getString(paramMap.get("CHILD_SQL_ID_I"));
		String dbName = StringUtil.getString(paramMap.get("DB_NAME"));
		String gridName = StringUtil.getString(paramMap.get("GRID_NAME"));
		
		if(StringUtil.isEmpty(parentSqlGroupId)){
			throw new SysException("PARENT_SQL_GROUP_ID is empty");
		} else if(StringUtil.isEmpty(parentSqlId)){
			throw new SysException("PARENT_SQL_ID is empty");
		} else if(StringUtil.isEmpty(childDeleteSqlGroupId)){
			throw new SysException("CHILD_SQL_GROUP_ID_D is empty");
		} else if(StringUtil.isEmpty(childDeleteSqlId)){
			throw new SysException("CHILD_SQL_ID_D is empty");
		} else if(StringUtil.isEmpty(childInsertSqlGroupId)){
			throw new SysException("CHILD_SQL_GROUP_ID_I is empty");
		} else if(StringUtil.isEmpty(childInsertSqlId)){
			throw new SysException("CHILD_SQL_ID_I is empty");
		} else if(StringUtil.isEmpty(gridName)){
			throw new SysException("GRID_NAME is empty");
		}
		
		if(log.isInfoEnabled()) {
			log.info("########### 컴포넌트 파라미터 ############");
			log.info("PARENT_SQL_GROUP_ID : " + parentSqlGroupId);
			log.info("PARENT_SQL_ID : " + parentSqlId);
			log.info("CHILD_SQL_GROUP_ID_D : " + childDeleteSqlGroupId);
			log.info("CHILD_SQL_ID_D : " + childDeleteSqlId);
			log.info("CHILD_SQL_GROUP_ID_I : " + childInsertSqlGroupId);
			log.info("CHILD_SQL_ID_I : " + childInsertSqlId);
			log.info("DB_NAME : " + dbName);
			log.info("GRID_NAME : " + gridName);
			log.info("#####################################");
		}
		
		// 부모 테이블 업데이트
		DBContext ctx = new DBContext(parentSqlGroupId, parentSqlId, dbName, map);
		// A count above one means the parent key matched several rows, and the method stops before
		// any child change; zero rows still goes on to the delete and reinsert.
		int resultCnt = dbHandler.executeUpdate(ctx);
		
		// 업데이트 row수 체크
		if(resultCnt > 1) {
			throw new SysException("부모 테이블의 업데이트 row수가 많습니다.");
		}
		
		// 부모 테이블의 Key값에 해당하는 자식 테이블 데이터 전체 삭제
		ctx = new DBContext(childDeleteSqlGroupId, childDeleteSqlId, dbName, map);
		// Runs with the whole request map, so the delete is bound to the parent key values rather
		// than to any single grid row.
		dbHandler.executeDelete(ctx);
		
		List<Map<String, Object>> insertItems = (List<Map<String, Object>>)map.get(gridName);
		// 자식 테이블 재입력
		for(Map<String, Object> item : insertItems) {
			// Rows are reinserted only after the delete, so an empty list leaves the parent with
			// no children.
			item.put("loginId", map.get("loginId"));
			ctx = new DBContext(childInsertSqlGroupId, childInsertSqlId, dbName, item);
			dbHandler.executeInsert(ctx);
		}
		
		return map;
	}
}
