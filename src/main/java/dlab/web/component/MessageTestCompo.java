/*
 * Supports transaction tests. getMessageTestFieldList finds the message ID for an orgId and trxId
 * with query selectMessageId in group trx.TrxMessage on the "dlab" database. It then gathers the
 * fields of that message and of all its ancestors into messageFieldList. doProcess sends data
 * through MessageClient.process with a fresh Context. It uses either the nested messageDataMap or,
 * once lastRtCode is set, the whole incoming map.
 */
package dlab.web.component;

import dlab.core.config.ApplicationConfig;
import dlab.core.context.Context;
import dlab.core.costants.CoreConstants;
import dlab.core.exception.SysException;
import dlab.core.jdbc.util.DBContext;
import dlab.core.jdbc.util.DBHandler;
import dlab.core.model.db.message.Message;
import dlab.core.model.db.message.MessageFieldMap;
import dlab.core.service.db.message.MessageService;
import dlab.core.util.StringUtil;
import dlab.net.message.client.MessageClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageTestCompo {

	private static final Logger log = LoggerFactory.getLogger(MessageTestCompo.class);
	/**
	 * Both beans are fetched when the instance is constructed, so ApplicationConfig must already
	 * provide them at that point.
	 */
	private DBHandler dbHandler = (DBHandler) ApplicationConfig.getBean("DBHandler");
	
	private MessageService messageService = (MessageService) ApplicationConfig.getBean("messageService");
	
	/**
	 * 거래테스트 전문필드정보 가져오는 컴포넌트
	 * @param map
	 * @return
	 * @throws Exception
	 */
	public Map<String,Object> getMessageTestFieldList(Map<String,Object> map) throws Exception {
		if (StringUtil.isEmpty((String)map.get("orgId"))) throw new SysException("orgId is empty");
		if (StringUtil.isEmpty((String)map.get("trxId"))) throw new SysException("trxId is empty");
		
		String sqlGroupId = "trx.TrxMessage";
		String sqlId = "selectMessageId";
		String dbName = "dlab";
		
		Map<String,Object> resultMap = null;
		DBContext dbContext = new DBContext(sqlGroupId,sqlId,dbName,map);
		
		// The whole input map serves as the query parameters, and a null row means the transaction
		// does not exist.
		resultMap = dbHandler.executeQueryOne(dbContext);
		String messageId = "";
		if (resultMap != null) {
			messageId = (String)resultMap.get("MESSAGE_ID");
			if (StringUtil.isEmpty(messageId)) throw new SysException("해당 거래에 전문ID가 없습니다");
	    	// A fresh list replaces any existing messageFieldList; getMessageFieldList appends into
	    	// it level by level.
	    	List<MessageFieldMap> messageFieldList = new ArrayList<MessageFieldMap>();
			map.put("messageFieldList", messageFieldList);
			map = getMessageFieldList(messageId, map);
			return map;
			
		} else {
			throw new SysException("해당 거래는 존재하지 않습니다.");
		}
		
	}
	
	/**
	 * 전문의 전체 필드를 가져오는 method
	 * @param map
	 * @return
	 */
	public Map<String,Object> getMessageFieldList(String messageId,Map<String,Object> map) {
		// The parent is handled before this message's own fields are added, so ancestor fields
		// come first in the list.
		Message message = messageService.selectOne(messageId);
		if (StringUtil.isNotEmpty(message.getParentMessageId())) {
			map = getMessageFieldList(message.getParentMessageId(), map);
		}
		// The map is also the query parameter, so messageId must be set before
		// selectMessageFieldList. The outermost call writes last, leaving the requested message's
		// ID in the map.
		map.put("messageId", messageId);
    	List<MessageFieldMap> messageFields = messageService.selectMessageFieldList(map);
    	List<MessageFieldMap> messageFieldList = (List<MessageFieldMap>)map.get("messageFieldList");
    	messageFieldList.addAll(messageFields);
    	return map;
	}
	
	/**
	 * 거래테스트 트랜잭션 수행 컴포넌트
	 * @param map
	 * @return
	 * @throws Throwable
	 */
	public Map<Object,Object> doProcess(Map<Object,Object> map) throws Throwable {
		if (log.isInfoEnabled()) log.info("######## Message Test Component doProcess 시작 ########");
		if (StringUtil.isEmpty((String)map.get("orgId"))) throw new SysException("orgId is empty");
		if (StringUtil.isEmpty((String)map.get("trxId"))) throw new SysException("trxId is empty");
		String orgId = (String)map.get("orgId");
		String trxId = (String)map.get("trxId");
		
		// lastRtCode decides which map is processed: the nested messageDataMap when it is empty,
		// and otherwise the whole map.
		String lastRtCode = StringUtil.getString(map.get("lastRtCode"));
		
		if (StringUtil.isEmpty(lastRtCode)) {
			Map<Object,Object> messageDataMap = (Map<Object,Object>)map.get("messageDataMap");
			// Each run gets a new Context under CoreConstants.KEY_CONTEXT, replacing any earlier
			// one.
			messageDataMap.put(CoreConstants.KEY_CONTEXT, new Context());
			messageDataMap = MessageClient.process(trxId,orgId,messageDataMap);
			if (log.isInfoEnabled()) log.info("######## Message Test Component doProcess 완료 ########");
			return messageDataMap;
		} else {
			// Here the incoming map itself is sent, so the Context is added to the caller's map.
			Map<Object,Object> messageDataMap = map;
			messageDataMap.put(CoreConstants.KEY_CONTEXT, new Context());
			messageDataMap = MessageClient.process(trxId,orgId,messageDataMap);
			if (log.isInfoEnabled()) log.info("######## Message Test Component doProcess 완료 ########");
			return messageDataMap;
		}
		
	}
}
