/*
 * Map-handling steps for message processing. execute only logs and returns its input. copyMapData
 * returns a new map built from a clone of the input. It can merge a nested map into that clone and
 * copy chosen values from a data set under both their own key and an alias. checkMessageField
 * rejects a field list in which any messageFieldId repeats. When a parent message ID is given, it
 * also passes the collected IDs to MessageUtil.
 */
package dlab.web.component;

import dlab.core.exception.SysException;
import dlab.core.util.MapUtil;
import dlab.core.util.StringUtil;
import dlab.net.message.util.MessageUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageFieldCompo {
	private static final Logger log = LoggerFactory.getLogger(MessageFieldCompo.class);
	
	public Map<Object,Object> execute(Map<Object,Object> map) throws Exception {
		if (log.isInfoEnabled()) log.info("######### 전문 파싱 컴포넌트 수행 시작 ########");
		return map;
	}
	/**
	 * 맵 복사 컴포넌트
	 * @param map
	 * @return
	 * @throws Exception
	 */
	public Map<String,Object> copyMapData(Map<String,Object> map) throws Exception {
		if (log.isInfoEnabled()) log.info("######### 맵 Copy 컴포넌트 수행 시작 ########");
		// paramMap names keys rather than carrying data. DATA_SET_KEY_MAP names the top-level
		// entry that holds the key-to-alias map.
		Map<String ,Object> paramMap = (Map<String,Object>)map.get("paramMap");
		log.info("paramMap : "+map);
		String copyMapKey = StringUtil.getString(paramMap.get("COPY_MAP_KEY"));
		String dataSetYn = StringUtil.getString(paramMap.get("DATA_SET_YN"));
		String dataSetId = StringUtil.getString(paramMap.get("DATA_SET_ID"));
		String dataSetType = StringUtil.getString(paramMap.get("DATA_SET_TYPE"));
		String dataSetKey = StringUtil.getString(paramMap.get("DATA_SET_KEY_MAP"));
		Map<String,Object> dataSetKeyMap = (Map<String,Object>)map.get(dataSetKey);
		
		if (log.isInfoEnabled()) {
			log.info("########### 컴포넌트 파라미터 ############");
			log.info("COPY_MAP_KEY : "+copyMapKey);
			log.info("DATA_SET_YN : "+dataSetYn);
			log.info("DATA_SET_ID : "+dataSetId);
			log.info("DATA_SET_TYPE : "+dataSetType);
			log.info("DATA_SET_KEY_MAP : "+dataSetKeyMap);
			log.info("#####################################");
		}
		Map<String,Object> itemMap = null;
		// The returned map starts from MapUtil.cloneMap of the input, while the nested entries
		// below are read from the input map.
		Map<String,Object> copyMap = MapUtil.cloneMap(map);
		
		if (!StringUtil.isEmpty(copyMapKey)) {
			// Entries of the nested map overwrite same-named top-level entries in copyMap.
			copyMap.putAll((Map<String,Object>)map.get(copyMapKey));
		}
		
		log.info("copyMap : " + copyMap);
		if ("Y".equals(dataSetYn)) {
			// Type "A" takes the first element of the list stored at DATA_SET_ID, and type "M"
			// takes the map stored there. Any other type leaves itemMap null.
			switch (dataSetType) {
			case "A":
				ArrayList itemList = ((ArrayList)map.get(dataSetId));
				itemMap = (Map<String,Object>)itemList.get(0);
				break;
			case "M":
				itemMap = ((Map<String,Object>)map.get(dataSetId));
				break;
			default :
				break;
			}
			log.info("itemMap : " + itemMap);
			// With dataSetKeyMap {"ACCT_NO":"acctNo"} and itemMap {"ACCT_NO":"123"}, "123" is put
			// under both ACCT_NO and acctNo. A key absent from itemMap puts null under both.
			for (String key :dataSetKeyMap.keySet()) {
				String otherKey = (String)dataSetKeyMap.get(key);
				Object item = itemMap.get(key);
				log.info("key : "+key);
				log.info("OtherKey : " + otherKey);
				log.info("item : "+item);
				copyMap.put(key, item);
				copyMap.put(otherKey, item);
			}
			
		}
		
		
		return copyMap;
	}
	
	/**
	 * 프로세스 전문항목 키 중복 체크 컴포넌트
	 * @param map
	 * @return
	 * @throws Exception
	 */
	public Map<String,Object> checkMessageField(Map<String,Object> map) throws Exception {
		if (log.isInfoEnabled()) log.info("######### checkMessageField 컴포넌트 수행 시작 ########");
		
		StringUtil.getString(map.get("DUPLICATE_SKIP"),"N");
		
		String parentMessageId = StringUtil.getString(map.get("parentMessageId"));
		String messageId = StringUtil.getString(map.get("messageId"));
		
		List<Map<Object,Object>> messageFieldList = (List<Map<Object,Object>>)map.get("messageFieldList");

		if (log.isInfoEnabled()) {
			log.info("## messageId : {}", messageId);
			log.info("## parentMessageId : {}", parentMessageId);
			log.info("## messageFieldList : {}",messageFieldList);
		}
		// A null or empty field list returns the map unchanged and skips the parent check.
		if (messageFieldList == null || messageFieldList.size() == 0) {
			return map;
		}
		
		// Each messageFieldId is stored as both key and value, so a non-null lookup means the ID
		// was already seen. LinkedHashMap keeps the order in which IDs were first seen.
		Map<Object,Object> fieldMap = new LinkedHashMap<Object,Object>();
		for (Map<Object,Object> messageField :messageFieldList) {
			
			for (Map.Entry<Object,Object> entry : messageField.entrySet()) {
				String key = entry.getKey().toString();
				if ("messageFieldId".equals(key)) {
					Object value = fieldMap.get(entry.getValue());
					// Two entries with messageFieldId "AMT" make the second throw ERS10003 with
					// "필드 Key [AMT] 중복오류".
					if (value != null) throw new SysException("ERS10003","필드 Key [" + value + "] 중복오류");
					fieldMap.put(entry.getValue(),entry.getValue());
				}
			}
		}
		
		// The collected IDs go to MessageUtil.checkDuplicateMessageField only when a parent
		// message ID is present.
		if (StringUtil.isNotEmpty(parentMessageId)) {
			MessageUtil.checkDuplicateMessageField(parentMessageId,"FIELD_POOL_ORG",true,fieldMap);
		}
		if (log.isInfoEnabled()) log.info("######### checkMessageField 컴포넌트 완료 ########");
		return map;
	}
}
