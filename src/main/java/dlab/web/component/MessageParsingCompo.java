/*
 * Turns received message text into parsed fields. execute validates orgId and messageId, looks up
 * the message structure, and encodes messageData with the organization's charset. It stores the
 * encoding and the bytes in the map and hands the map to UnMarshaller. getAllFieldList walks up
 * the parent chain so that ancestor fields come first. That list is attached to the unmarshalled
 * map as messageFieldList.
 */
package dlab.web.component;

import dlab.core.exception.SysException;
import dlab.core.model.db.message.MessageFieldMap;
import dlab.core.property.PropertyManager;
import dlab.core.util.StringUtil;
import dlab.net.message.MessageStructure;
import dlab.net.message.MessageStructurePool;
import dlab.net.message.parser.UnMarshaller;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageParsingCompo {
	private static final Logger log = LoggerFactory.getLogger(MessageParsingCompo.class);
	
	/**
	 * 전문 파싱 컴포넌트
	 * @param map
	 * @return
	 * @throws Exception
	 */
	public Map<Object,Object> execute(Map<Object,Object> map) throws Exception {
		if (log.isInfoEnabled()) log.info("######### 전문 파싱 컴포넌트 수행 시작 ########");
		
		String orgId =(String)map.get("orgId");
		String messageId = (String)map.get("messageId");
		if (StringUtil.isEmpty(orgId)) throw new SysException("orgId is empty");
		if (StringUtil.isEmpty(messageId)) throw new SysException("messageId is empty");
		

		// Structures are pooled under "messageId@orgId", for example "M001@ORG1".
		MessageStructure  structure =  MessageStructurePool.getInstance().getMessageStructure(messageId+"@"+orgId);
		if (structure == null) {
			throw new SysException(orgId + "기관의 "+ messageId +" 전문 정보가 없습니다.");
		}
		List<MessageFieldMap> messageFieldList = new ArrayList<MessageFieldMap>();
		getAllFieldList(structure,orgId,messageFieldList);
		
		// Reads property group "org", key "ENCODING.<orgId>", with "UTF-8" when it is unset.
		String messageEncoding = PropertyManager.getProperty("org","ENCODING."+ orgId,"UTF-8");

		byte[] reqByteArray = ((String)map.get("messageData"))
				.getBytes(Charset.forName(messageEncoding));

		// Both entries are put into the map before it is passed to UnMarshaller.
		map.put("me$$sage_encoding",messageEncoding);
		map.put("me$$sage_receive",reqByteArray);
		
		map = UnMarshaller.unMarshall(messageId,orgId,map);
		
		// The field list is added to the map that unMarshall returns.
		map.put("messageFieldList", messageFieldList);
		
		return map;
	}
	
	/**
	 * 상위 전문부터 순서대로 필드 목록을 누적한다
	 */
	private List<MessageFieldMap> getAllFieldList(MessageStructure structure,String orgId,List<MessageFieldMap> messageFieldList) {
		String parent = structure != null ? structure.getParentId() : null;
		
		// The recursion runs before the own fields are added. For C with parent B and grandparent
		// A, the list therefore holds A's fields, then B's, then C's.
		if (StringUtil.isNotEmpty(parent)) {
			getAllFieldList(MessageStructurePool.getInstance().getMessageStructure(parent+"@"+orgId),orgId,messageFieldList);
		}
		// A parent missing from the pool arrives as null, which adds nothing and ends the chain.
		if(structure != null) {
			List<MessageFieldMap> list = structure.getMessageFieldMaps();
			messageFieldList.addAll(list);
		}
		
		// execute ignores this return value and reads the results through the list it passed in.
		return messageFieldList;
	}
}
