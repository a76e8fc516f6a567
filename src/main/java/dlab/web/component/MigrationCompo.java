/*
 * Turns migration items into SQL script files, zips them, and lists uploaded migration files.
 * execute reads the item list named by DATA_SET_ID and calls makeSql once per item. makeSql
 * selects source rows through selectList, renders mapper SQL with literal values through getSql,
 * and writes each script with fileWrite; makeZipFile then packs every script into one zip. The
 * fields dbName and zipFileName are set during execute and read by selectList and by execute's
 * result, so all calls on one instance share them. uploadFileList scans the upload directory and
 * filters files by name substring and by the data-type prefix before '@'.
 */
package dlab.web.component;

import dlab.core.config.ApplicationConfig;
import dlab.core.exception.SysException;
import dlab.core.jdbc.util.DBContext;
import dlab.core.jdbc.util.DBHandler;
import dlab.core.property.PropertyManager;
import dlab.core.util.MapUtil;
import dlab.core.util.StringUtil;
import dlab.core.util.UidGenerator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.ibatis.mapping.ParameterMapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 이행데이터 SQL 파일 생성 및 업로드 파일목록 조회 컴포넌트
 */  
public class MigrationCompo 
{
	private static final Logger log = LoggerFactory.getLogger(MigrationCompo.class);
	
	/**
	 * Taken from the bean registry in the constructor; it both renders mapper SQL text and runs
	 * the source selects.
	 */
	private DBHandler dbHandler;
	
	/**
	 * Appended to each script name both in fileWrite and in makeZipFile, so the two paths always
	 * agree on the full file name.
	 */
	private final String transFileExtension = PropertyManager.getProperty("migration", "TRANS_FILE_EXTENSION", "sql");
	
	private String zipPath 	= PropertyManager.getProperty("migration", "TRANS_DATA_CREATE_ZIP_PATH", "/trans/zip");
	
	private String filePath = PropertyManager.getProperty("migration", "TRANS_DATA_CREATE_FILE_PATH", "/trans/tmp");

	/**
	 * Not used here beyond being returned to the caller unchanged as LOCAL_DOWN_YN.
	 */
	private String localDownYn = PropertyManager.getProperty("migration", "TRANS_DATA_LOCAL_DOWN_YN", "Y");

	public MigrationCompo()
	{
		dbHandler = (DBHandler) ApplicationConfig.getBean("DBHandler");
	}

	/**
	 * Set by execute and passed to DBContext in selectList, so every select in one execute run
	 * targets this database.
	 */
	private String dbName  = "";
	/**
	 * Written by makeZipFile and read back by execute for FILE_NAME; it holds only the name, and
	 * zipPath supplies the directory.
	 */
	private String zipFileName = "";
	
	/**
	 * Expects paramMap with DB_NAME and DATA_SET_ID, plus a list of items stored under the key
	 * equal to DATA_SET_ID's value; returns the same map with the zip name, zip directory and
	 * download flag added.
	 */
	public Map<Object, Object> execute(Map<Object, Object> map) throws Exception
	{
		
		Map<String, String> paramMap = (Map<String, String>) map.get("paramMap");
		
		if(log.isInfoEnabled()) 
		{
			log.info("######### 이행데이터 생성 컴포넌트 수행 시작 ########");
		}
		
		dbName  = StringUtil.getString(paramMap.get("DB_NAME"));

		String dataSetId  = StringUtil.getString(paramMap.get("DATA_SET_ID"));
		
		if(StringUtil.isEmpty(dataSetId)) 
		{
			// The check is on DATA_SET_ID, but the message and the log call it GRID_NAME.
			throw new SysException("GRID_NAME is empty");
		}
		
		if(log.isInfoEnabled()) 
		{
			log.info("########### 컴포넌트 파라미터 ############");
			log.info("DB_NAME : " + dbName);
			log.info("GRID_NAME : " + dataSetId);
			log.info("#####################################");
		}
		
		// The list must be present under that key, because the for-each below dereferences it
		// directly.
		List<Map<String, Object>> tranItems =  (List<Map<String, Object>>) map.get(dataSetId);
    	
		ArrayList targetFileArray = new ArrayList();
		
		String fileName = "";
		for( Map<String, Object> item : tranItems)
		{
			// Each item carries loginId so that the history insert and every rendered row
			// statement can bind it.
			item.put("loginId", map.get("loginId"));
			
			String tranType = StringUtil.getString(item.get("tranType"));
			
			// makeSql returns the base name without extension, e.g. TRX@T001_<uid>; makeZipFile
			// adds the directory and extension again.
			fileName = makeSql(tranType, item);
			
			targetFileArray.add(fileName);
		}
		
		
		//File들의 내용으로 zip파일 생성
		makeZipFile( targetFileArray );
		
		map.put("FILE_NAME", zipFileName);
		map.put("FILE_PATH", zipPath);
		map.put("LOCAL_DOWN_YN", localDownYn);

        return map;
	}
	
	
	/**
	 * Lists regular files in the upload directory as maps and stores the matching ones under the
	 * DATA_SET_ID key of the returned map.
	 */
	public Map<Object, Object> uploadFileList(Map<Object, Object> map) throws Exception
	{
		if(log.isInfoEnabled()) 
		{
			log.info("######### 이행데이터 업로드 파일목록 조회 컴포넌트 수행 시작 ########");
		}
		
		Map<String, String> paramMap = (Map<String, String>) map.get("paramMap");
		
		String dataSetId  		= paramMap.get("DATA_SET_ID");
		String searchFileName 	= StringUtil.getString(map.get("searchFileName"));
		String searchDataType 	= StringUtil.getString(map.get("searchDataType"));
		
		if(log.isInfoEnabled()) 
		{
			log.info("########### 컴포넌트 파라미터 ############");
			log.info("DATA_SET_ID : " + dataSetId);
			log.info("SEARCH_FILE_NAME : " + searchFileName);
			log.info("SEARCH_DATA_TYPE : " + searchDataType);
			log.info("#####################################");
		}		
		
		List<Map<String, Object>> result = new ArrayList();
		
		String path = PropertyManager.getProperty("migration", "TRANS_DATA_UPLOAD_PATH", "/trans/upload");
		
	    File fileDir = new File(path);
	    File[] fileList = fileDir.listFiles();
	    
	    // listFiles returns null when the path is missing or not a directory; an empty array makes
	    // the result an empty list instead of an error.
	    if(fileList == null) 
	    {
	    	fileList = new File[0];
	    }
	    
	    SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
	    
	    for (File file : fileList) 
	    {
	        if (file.isFile()) 
	        {
	        	Map<String, Object> resultMap = new HashMap<String, Object>();
	        	
	            Path filePath = Paths.get(file.getPath());

	            // UPLOAD_DATE comes from the file's creation time, formatted as yyyyMMddHHmmss in
	            // the JVM's default time zone.
	            FileTime fileTime = (FileTime) Files.getAttribute(filePath, "creationTime");

	            String fileName = file.getName();
	            long fileSize   = file.length();
	            int extensionIdx = fileName.lastIndexOf(".");
	            
	            String uploadDt = df.format(fileTime.toMillis());
	            // With no dot, lastIndexOf gives -1 and substring(0) returns the whole name, e.g.
	            // "readme" gives extension "readme".
	            String uploadFileExtension = fileName.substring(extensionIdx+1);
	            
	            int uploadTypeIdx = fileName.indexOf("@");
	            String uploadDataType = uploadTypeIdx < 0 ? "" : fileName.substring(0, uploadTypeIdx);
	            
	            resultMap.put("UPLOAD_DATE"			, uploadDt);
	            resultMap.put("UPLOAD_FILE_NAME"	, fileName);
	            resultMap.put("UPLOAD_FILE_EXTENSION", uploadFileExtension);
	            resultMap.put("UPLOAD_DATA_TYPE"	, uploadDataType);
	            resultMap.put("UPLOAD_FILE_SIZE"	, fileSize);
	            
	            
	            // With no filters every file is added; the name filter is a case-insensitive
	            // substring match, the type filter an exact match, and when both are given a file
	            // must pass both.
	            boolean isAdd = false;
	            if( StringUtil.isEmpty(searchFileName) && StringUtil.isEmpty(searchDataType) )
	            {
	            	isAdd = true;
	            }
	            else if(StringUtil.isNotEmpty(searchFileName) && fileName.toUpperCase().contains(searchFileName.toUpperCase()) )
	            {
	            	if(StringUtil.isEmpty(searchDataType))
	            	{
	            		isAdd = true;
	            	}
	            	else if(StringUtil.isNotEmpty(searchDataType) && searchDataType.equals(uploadDataType))
	            	{
	            		isAdd = true;
	            	}
	            }
	            else if(StringUtil.isNotEmpty(searchDataType) && searchDataType.equals(uploadDataType))
	            {
	            	if(StringUtil.isEmpty(searchFileName))
	            	{
	            		isAdd = true;
	            	}
	            	else if(StringUtil.isNotEmpty(searchFileName) && fileName.toUpperCase().contains(searchFileName.toUpperCase()) )
	            	{
	            		isAdd = true;
	            	}
	            }
	            
	            if(isAdd)
	            {
	            	result.add(resultMap);
	            }
	            
	        }
	    }
		
	    map.put(dataSetId, result);

        return map;
	}
	
	//=========== DLABFR(MyBatis 기반의 SQL) 구현 ===========//
	
	/**
	 * MAPPER ID로 조회된 SQL 의 PARAMETER와 MAP의 키 정보를 매칭하여
	 *  ? 에 PARAMETER를 설정한다.
	 *  값이 없으면 NULL, #{...} 형태의 값이면 그대로 설정한다.
	 *  앞에서 설정한 값 안의 ? 는 치환하지 않고, 값 안의 줄바꿈은 \n 으로 남긴다.
	 *  
	 * @param	id		쿼리 매퍼 ID
	 * @param	param	파라미터 MAP
	 * @return	줄바꿈이 제거된 SQL
	 */
	private String getSql(String id, Map param) throws Exception  
	{
		// The handler returns the mapper SQL with '?' placeholders under "sql" and the ordered
		// parameter mappings under "paramMapping"; the i-th mapping fills the i-th '?'.
		Map sqlResult = dbHandler.getSql(id, param);
		
		String sql = StringUtil.getString(sqlResult.get("sql"));
		List<ParameterMapping> paramMap = (List<ParameterMapping>) sqlResult.get("paramMapping");
		
		// pos moves past each inserted value, e.g. "a=? and b=?" with a = "x?" becomes "a='x?' and
		// b=?" with pos 6, so the next search finds b's '?' and not the one inside 'x?'.
		int pos = 0;
		for (Iterator iterator = paramMap.iterator(); iterator.hasNext();) 
		{
			ParameterMapping par = (ParameterMapping) iterator.next();
			
		    String parameter = StringUtil.getString(param.get(par.getProperty()));
		    
		    String value = null;
		    if(StringUtil.isEmpty(parameter)) 
		    {
		    	// A missing or empty parameter becomes unquoted NULL, so empty strings are written
		    	// as SQL NULL.
		    	value = "NULL";
		    }
		    else 
		    {
		    	if( parameter.startsWith("#{")  && parameter.endsWith("}"))
		    	{
		    		// Values shaped like #{name} stay unquoted placeholders in the script; makeSql
		    		// uses this for the closing history update.
		    		value = parameter;	
		    	}
		    	else 
		    	{
		    		// Backslashes and single quotes are doubled, and CR/LF become the
		    		// two-character sequences \r and \n, so O'Brien becomes 'O''Brien' and a
		    		// value's own line breaks survive deleteLineSeparator.
		    		value = "'" + parameter.replace("\\", "\\\\").replace("'", "''").replace("\r", "\\r").replace("\n", "\\n") + "'";
		    	}
				
		    }
		    
		    // Each mapping needs a matching '?' at or after pos; with fewer placeholders, indexOf
		    // gives -1 and substring throws.
		    pos = sql.indexOf('?', pos);
		    sql = sql.substring(0, pos) + value + sql.substring(pos + 1);
		    pos += value.length();
		    

		}
		
		// Puts each statement on one line in the script; only line breaks in the SQL text remain
		// to be removed, since those in values were escaped above.
		sql = deleteLineSeparator(sql);

		return sql;
	}
	
	public String deleteLineSeparator(String targetStr)
	{
		// Removes every CR and LF character, e.g. "a\r\nb" becomes "ab"; no space is put in their
		// place.
		return targetStr.replaceAll("(\r\n|\r|\n|\n\r)","");
	}
	
	/**
	 * TRANS 생성
	 * 
	 * @param tranType	이행 타입
	 * @param item		이행 정보 및 이행기본 정보 테이블
	 * @return 생성된 SQL 파일명
	 * @throws Exception 
	 */
	private String makeSql(String tranType, Map<String, Object> item) throws Exception
	{
		if(log.isInfoEnabled()) 
		{
			log.info("######### makeSql 수행 시작 ########");
		}
		
		List<Map<String, Object>> result = null;
		Map<Object, Object> camelMap     = new HashMap<Object, Object>();
		Map<Object, Object> historyMap   = new HashMap<Object, Object>();

		StringBuffer sb = new StringBuffer();
		
		// One UID per item ties the history insert to the closing update and makes the file name
		// unique.
		String tranUid   = UidGenerator.nextHnbUID();
		String tranId    = StringUtil.getString(item.get("tranId"));
		
		// The list property holds pipe-separated SQL ids of the form TABLE_OPERATION; the table is
		// the text before the last underscore, so "DF_TRX_INSERT" maps to "DF_TRX".
		String sqlIdList = PropertyManager.getProperty("migration", tranType + "_SQL_LIST", "DF_TRX_INSERT|DF_TRX_DELETE");		
		
		String[] sqlIdListArray = sqlIdList.split("\\|");
		
		String sqlComment = "";
		String sql 		  = "";
		String mapperId   = "";
		String appendSql  = "";
		String tbName     = "";
		String beforeTbName  = "";
		
		// The part before '@' is what uploadFileList reports as UPLOAD_DATA_TYPE.
		String fileName = tranType.concat("@").concat(tranId).concat("_").concat(tranUid); 
		
		sqlComment = "/* " + "이행 이력" + " */";
		sb.append(sqlComment);
		sb.append("\n");
		
		// INSERT DF_TRANS_DATA_HISTORY 
		camelMap.clear();
		camelMap.putAll(item);
		camelMap.put("tranUid", tranUid);
		// The history row is inserted with status P and committed on its own, ahead of the data
		// statements.
		camelMap.put("tranStatus", "P"); //대기중
		
		mapperId  = PropertyManager.getProperty("migration", "DF_TRANS_DATA_HISTORY_INSERT");	
		
		sql = getSql(mapperId, camelMap);
		
		log.info("TransDataHistory insertData : " + sql);
		
		sb.append(sql);
		sb.append(";");
		sb.append("\n");
		sb.append("commit;");
		sb.append("\n");
		sb.append("\n");
		
		// SQL_ID 정보로 데이터 추출과  SQL 생성
		for(String sqlId : sqlIdListArray)
		{
			log.info(sqlId);
			// Each SQL id must contain an underscore; otherwise lastIndexOf gives -1 and substring
			// throws.
			tbName 		= sqlId.substring(0, sqlId.lastIndexOf("_"));
			// getComment returns "" for unlisted tables, so only a blank line is written as the
			// header.
			sqlComment  = getComment(tbName);
			mapperId    = PropertyManager.getProperty("migration", sqlId);
			
			if(StringUtil.isEmpty(mapperId)) 
			{
				throw new SysException(sqlId + " MAPPER ID is empty");
			}
			
			// A header is written only when the table differs from the previous id, so consecutive
			// ids of the same table share one header.
			if(!tbName.equals(beforeTbName)) 
			{
				sb.append(sqlComment);
				sb.append("\n");
			}
			
			// selectList also writes key fields such as trxId or messageId into item, and they
			// stay there for later ids; tables without a select mapping, history tables included,
			// return null and take the empty branch.
			result = selectList(tbName, item);
			
			if(result == null ||  result.size() == 0) 
			{
				// A history table reuses the rows cached for its base table, e.g.
				// DF_MESSAGE_HISTORY uses rows selected for DF_MESSAGE, so the base table's id
				// must come earlier in the list.
				if(tbName.contains("HISTORY")) 
				{
					int idx = tbName.indexOf("_HISTORY");
					String curTbName = tbName.substring(0, idx);
					
					if(historyMap.get(curTbName) != null) 
					{
						result = (List<Map<String, Object>>) historyMap.get(curTbName);				
						
						for( Map<String, Object> resultMap : result)
						{
							resultMap.put("loginId", item.get("loginId"));
							
							camelMap.clear();
							camelMap.putAll(item);							
							camelMap.putAll(resultMap);		
							camelMap = MapUtil.toCamelCase(camelMap);
							
							// If the merged camel-case map has no orgId value but the row has
							// ORG_ID, that row value is bound as orgId.
							if(StringUtil.isEmpty(StringUtil.getString(camelMap.get("orgId"))) 
									&& !StringUtil.isEmpty(StringUtil.getString(resultMap.get("ORG_ID")))) 
							{
								camelMap.put("orgId", StringUtil.getString(resultMap.get("ORG_ID")));
							} 
							
							appendSql = getSql(mapperId, camelMap);
							
							sb.append(appendSql);
							sb.append(";");
							sb.append("\n");
						}										
					}
					else 
					{
						// With no cached rows, one statement is rendered from the item's values
						// alone.
						camelMap.clear();
						camelMap.putAll(item);
						camelMap = MapUtil.toCamelCase(camelMap);
						
						appendSql = getSql(mapperId, camelMap);
						sb.append(appendSql);
						sb.append(";");
						sb.append("\n");
					}
				}
				else 
				{
					// DF_MESSAGE_ORG 는 조회 결과가 없으면 SQL을 생성하지 않음
					if (tbName.equals("DF_MESSAGE_ORG")) 
					{
						continue;
					}
					
					// Other tables with no rows still get one statement built from the item's
					// values alone.
					camelMap.clear();
					camelMap.putAll(item);
					camelMap = MapUtil.toCamelCase(camelMap);
					
					appendSql = getSql(mapperId, camelMap);
					sb.append(appendSql);
					sb.append(";");
					sb.append("\n");
				}				
			}
			else
			{
				// Rows are cached under the table name for later history ids; a later id of the
				// same table replaces the entry.
				historyMap.put(tbName, result);
				
				for( Map<String, Object> resultMap : result)
				{
					resultMap.put("loginId", item.get("loginId"));
					
					camelMap.clear();
					camelMap.putAll(item);							
					camelMap.putAll(resultMap);		
					camelMap = MapUtil.toCamelCase(camelMap);
					
					if(StringUtil.isEmpty(StringUtil.getString(camelMap.get("orgId"))) 
								&& !StringUtil.isEmpty(StringUtil.getString(resultMap.get("ORG_ID")))) 
					{
						camelMap.put("orgId", StringUtil.getString(resultMap.get("ORG_ID")));
					} 
					
					appendSql = getSql(mapperId, camelMap);
					
					sb.append(appendSql);
					sb.append(";");
					sb.append("\n");
				}		
			}
			beforeTbName = tbName;
		}
		
		// One commit covers all data statements of this item.
		sb.append("commit;");
		sb.append("\n");
		sb.append("\n");
		
		sqlComment = "/* " + "이행 이력" + " */";
		sb.append(sqlComment);
		sb.append("\n");
		
		// UPDATE DF_TRANS_DATA_HISTORY 
		camelMap.clear();
		camelMap.putAll(item);
		camelMap.put("tranUid", tranUid);
		// The closing update binds these three fields as #{...} placeholders, which getSql writes
		// out unquoted and unfilled.
		camelMap.put("tranStatus", "#{tranStatus}");		
		camelMap.put("tranFailReason", "#{tranFailReason}");		
		camelMap.put("tranFailSql", "#{tranFailSql}");		
		
		mapperId  = PropertyManager.getProperty("migration", "DF_TRANS_DATA_HISTORY_UPDATE");	
		
		sql = getSql(mapperId, camelMap);
		
		sb.append(sql);
		sb.append(";");
		sb.append("\n");
		sb.append("commit;");
		sb.append("\n");
		sb.append("\n");
		
		log.info("################################## 생성된 SQL ##################################");
		log.info(sb.toString());
		log.info("##############################################################################");
		
		// fileWrite empties sb, so the buffer cannot be reused after this call.
		fileWrite(fileName, sb);
		
		return fileName;
	}
	
	/**
	 * Replaces each #{key} with the key's value in single quotes and then turns any #{...} left
	 * over into null, e.g. "#{a},#{b}" with only a = 1 gives "'1',null".
	 */
	private String replaceSql(Map<Object, Object> camelMap, String sql) 
	{
		
		for (Object key : camelMap.keySet()) 
		{
			String sqlKey = "#{" + key + "}";
			String value  = "'" + StringUtil.getString(camelMap.get(key)) + "'";
			
			while(sql.contains(sqlKey)) 
			{
				sql = sql.replace(sqlKey, value);
			}
		}
		
		// MAP KEY 값이 없는 경우 널로 치환
		
		while(sql.contains("#{")) 
		{
			int startIdx = sql.indexOf("#{");
			int endIdx   = sql.indexOf("}");
			String nullKey = sql.substring(startIdx, endIdx+1);
			
			sql = sql.replace(nullKey, "null");
		}

		return sql;
	}
	
	
	/**
	 * 이행타입(SQL ID)에 대한 테이블정보 코멘트 조회
	 */
	private String getComment(String tbName) 
	{
		String comment = "";		
		
		switch (tbName) 
		{
			case "DF_TRX":
				comment = "/* " + "거래" + " */";
				break;
			case "DF_TRX_HISTORY":
				comment = "/* " + "거래 이력" + " */";
				break;
			case "DF_TRX_MESSAGE":
				comment = "/* " + "거래전문" + " */";
				break;
			case "DF_TRX_MESSAGE_HISTORY":
				comment = "/* " + "거래전문 이력" + " */";
				break;
			case "DF_MESSAGE":
				comment = "/* " + "전문 " + " */";
				break;
			case "DF_MESSAGE_HISTORY":
				comment = "/* " + "전문 이력 " + " */";
				break;
			case "DF_MESSAGE_FIELD":
				comment = "/* " + "전문 필드 " + " */";
				break;
			case "DF_MESSAGE_FIELD_HISTORY":
				comment = "/* " + "전문 필드 이력 " + " */";
				break;
			case "DF_MESSAGE_ORG":
				comment = "/* " + "전문 기관 매핑 " + " */";
				break;
			case "DF_CODE_GROUP":
				comment = "/* " + "코드그룹 " + " */";
				break;
			case "DF_CODE":
				comment = "/* " + "코드 " + " */";
				break;
			case "DF_ERROR":
				comment = "/* " + "오류코드 " + " */";
				break;
			case "DF_ERROR_DESC":
				comment = "/* " + "오류코드 상세 " + "  */";
				break;
			case "DF_SERVICE":
				comment = "/* " + "서비스 " + " */";
				break;
			case "DF_SERVICE_COMPONENT":
				comment = "/* " + "서비스 컴포넌트 " + " */";
				break;
			case "DF_COMPONENT":
				comment = "/* " + "컴포넌트 " + " */";
				break;
			case "DF_COMPONENT_PARAM":
				comment = "/* " + "컴포넌트 파라미터 " + " */";
				break;
			case "DF_MENU":
				comment = "/* " + "메뉴 " + " */";
				break;
		}
		
		return comment;
	}
	
	
	/**
	 * 쿼리 SQL 의 테이블명과 매핑된 쿼리를 수행하여 결과를 반환한다
	 * @param tbName	현재 SQL의 대상 테이블명
	 * @param item		거래 기본 정보
	 * @throws Exception 
	 */
	private List<Map<String, Object>> selectList(String tbName, Map<String, Object> item) throws Exception
	{	
		List<Map<String, Object>> result = null;
		
		String sqlGroupId = ""; 
		String sqlId      = "selectList";
		
		// Copies tranId into the table's key field on the caller's item; DF_TRX_MESSAGE also sets
		// orgId from etc1, and DF_MENU queries with selectOne instead of selectList.
		switch (tbName) 
		{
			case "DF_TRX":
				item.put("trxId", item.get("tranId"));
				sqlGroupId = "trx.TRX";
				break;
			case "DF_TRX_MESSAGE":
				item.put("trxId", item.get("tranId"));
				item.put("orgId", item.get("etc1"));
				sqlGroupId = "trx.TrxMessage";
				break;
			case "DF_MESSAGE":
				item.put("messageId", item.get("tranId"));
				sqlGroupId = "trx.Message";
				break;
			case "DF_MESSAGE_FIELD":
				item.put("messageId", item.get("tranId"));
				sqlGroupId = "trx.MessageField";
				break;
			case "DF_MESSAGE_ORG":
				item.put("messageId", item.get("tranId"));
				sqlGroupId = "trx.MessageOrg";
				break;
			case "DF_CODE_GROUP":
				item.put("codeGroupId", item.get("tranId"));
				sqlGroupId = "code.CodeGroup";
				break;
			case "DF_CODE":
				item.put("codeGroupId", item.get("tranId"));
				sqlGroupId = "code.Code";
				break;
			case "DF_ERROR":
				item.put("errorCode", item.get("tranId"));
				sqlGroupId = "errCode.ErrCode";
				break;
			case "DF_ERROR_DESC":
				item.put("errorCode", item.get("tranId"));
				sqlGroupId = "errCode.ErrDesc";
				break;
			case "DF_SERVICE":
				item.put("serviceId", item.get("tranId"));
				sqlGroupId = "service.Service";
				break;
			case "DF_SERVICE_COMPONENT":
				item.put("serviceId", item.get("tranId"));
				sqlGroupId = "ServiceComponentMapper";
				break;
			case "DF_COMPONENT":
				item.put("componentId", item.get("tranId"));
				sqlGroupId = "component.COMPONENT";
				break;
			case "DF_COMPONENT_PARAM":
				item.put("componentId", item.get("tranId"));
				sqlGroupId = "component.Param";
				break;
			case "DF_MENU":
				item.put("menuId", item.get("tranId"));
				sqlGroupId = "users.Menu";
				sqlId = "selectOne";
				break;
		}
		
		// Tables with no case here return null, which makeSql treats the same as a select with no
		// rows.
		if(StringUtil.isEmpty(sqlGroupId)) 
		{
			return result;
		}
		
		try 
		{
			DBContext ctx = new DBContext(sqlGroupId, sqlId, dbName, item);
			result = dbHandler.executeQuery(ctx);
			
		}
		catch(Exception e)
		{
			log.error(e.toString());
			// Rethrown after logging, so one failed select stops makeSql and the whole execute
			// call.
			throw e;
		}
		
		return result;
	}
	
	private void fileWrite(String fileName, StringBuffer sb)
	{
		if(log.isInfoEnabled()) 
		{
			log.info("######### fileWrite 수행 시작 ########");
		}
		
		File f = null;
		FileWriter fw = null;
		BufferedWriter bw = null;
		
		// The output directory is created on first use.
		File dir = new File(filePath);
		
		if( !dir.isDirectory() ) 
		{
			dir.mkdirs();
		}

		try 
		{
			f = new File(filePath + File.separatorChar + fileName + "." + transFileExtension); 
			
			// Both paths are resolved canonically; a name that resolves outside filePath, or to
			// filePath itself, raises SysException before anything is written.
			Path basePath   = dir.getCanonicalFile().toPath();
			Path targetPath = f.getCanonicalFile().toPath();
			if(!targetPath.startsWith(basePath) || targetPath.equals(basePath)) 
			{
				throw new SysException(fileName + " FILE WRITE ERROR");
			}
			
			if(!f.isFile()) 
			{
				f.createNewFile();
			}
			
			// FileWriter truncates an existing file, so a rerun with the same name overwrites it.
			fw = new FileWriter(f);
			bw = new BufferedWriter(fw);
			
			if(sb.length() > 0) 
			{
				bw.write(sb.toString());
				// The buffer is cleared here and again in finally, so it ends up empty on success
				// and on failure alike.
				sb.delete(0, sb.length());
			}
			
			bw.newLine();
			// The content is flushed here because finally closes the FileWriter before the
			// BufferedWriter.
			bw.flush();
			
		}
		catch (IOException e) 
		{
			log.error(e.toString());
			throw new SysException(fileName + " FILE WRITE ERROR");
		}
		finally
		{	
			sb.delete(0, sb.length());
			try 
			{
				if(fw != null) fw.close();
				if(bw != null) bw.close();
			}
			catch (IOException e) 
			{
				log.error(e.toString());
				throw new SysException(fileName + " FILE WRITE ERROR");
			}
		}
	}
	
	//File(들)의 내용을 zipFile로 생성
	private void makeZipFile( ArrayList targetFileArray ) 
	{
		if(log.isInfoEnabled()) 
		{
			log.info("######### makeZipFile 수행 시작 ########");
		}
		
		// Each call gets a fresh UID, so every execute run produces a new zip name.
		String zipUid = UidGenerator.nextHnbUID();
		
		zipFileName = zipUid + ".zip";
		String zipName = zipPath + File.separatorChar + zipUid + ".zip";
		
		log.info("##################### ZipFileName : " + zipName);		
        byte[] buf = new byte[4096];
        
        ZipOutputStream zos = null;
        FileInputStream fis = null;
        
        File dir = new File(zipPath);
        
		if( !dir.isDirectory() ) 
		{
			dir.mkdirs();
		}
        
        try 
        {
        	// FileOutputStream creates the zip file or overwrites an existing one with the same
        	// name.
        	zos = new ZipOutputStream(new FileOutputStream(zipName));
            
        	String tranFileName 	  = "";
        	String tranFileFullName   = "";
        	
            for(int i = 0; i < targetFileArray.size(); i++) 
            {
            	tranFileName 	 = (String) targetFileArray.get(i);
            	// The path is rebuilt the same way fileWrite builds it; a script that is missing
            	// raises FileNotFoundException, which becomes a SysException.
            	tranFileFullName = filePath + File.separatorChar + tranFileName + "." + transFileExtension;
                
                fis = new FileInputStream(tranFileFullName);
                
                Path p = Paths.get(tranFileFullName);
                // Entries use the bare file name, so the zip has a flat layout with no
                // directories.
                String fileName = p.getFileName().toString();
                
                zos.putNextEntry(new ZipEntry(fileName));
                
                int len;
                while((len=fis.read(buf)) > 0) 
                {
                	zos.write(buf,0,len);
                }
                // Each input is closed after its entry is copied; fis still holds the last stream,
                // which finally closes a second time without effect.
                fis.close();
            }

            // Closing writes the zip's central directory; the second close in finally does nothing
            // more.
            zos.close();
		} 
        catch (IOException e) 
        {
        	log.error(e.toString());
			throw new SysException(zipName + " FILE WRITE ERROR");
		}
          finally
        {    
              try 
              {
                  if(zos != null) zos.close();
                  if(fis != null) fis.close();
              }
              catch (IOException e) 
              {
                  log.error(e.toString());
                  throw new SysException(zipName + " FILE WRITE ERROR");
              }
		}
	}
}
