package dlab.net.message.util;

import dlab.core.exception.SysException;
import dlab.core.model.db.message.MessageFieldMap;
import dlab.core.util.StringUtil;
import dlab.net.message.MessageStructure;
import dlab.net.message.MessageStructurePool;

import java.util.Map;

/**
 * Stand-in for the framework's message checks.
 */
public class MessageUtil {

	/**
	 * Refuses with ERS10003 a field id of the message (and of its parents when withParents is true)
	 * that fieldMap already holds. A message not found for the org has nothing to check.
	 */
	public static void checkDuplicateMessageField(String messageId, String orgId, boolean withParents,
			Map<Object, Object> fieldMap) {
		MessageStructure structure = MessageStructurePool.getInstance().getMessageStructure(messageId + "@" + orgId);
		if (structure == null) {
			return;
		}
		for (MessageFieldMap field : structure.getMessageFieldMaps()) {
			if (fieldMap.containsKey(field.getMessageFieldId())) {
				throw new SysException("ERS10003", "필드 Key [" + field.getMessageFieldId() + "] 중복오류");
			}
		}
		if (withParents && StringUtil.isNotEmpty(structure.getParentId())) {
			checkDuplicateMessageField(structure.getParentId(), orgId, true, fieldMap);
		}
	}
}
