package dlab.net.message;

import dlab.core.config.ApplicationConfig;
import dlab.core.exception.SysException;
import dlab.core.model.db.message.MessageFieldMap;
import dlab.core.service.db.message.MessageService;
import dlab.core.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Stand-in for the framework's pool of message layouts, keyed messageId@orgId. A message is found
 * for an org only where DF_MESSAGE_ORG links the two; it is read from the database when asked.
 */
public class MessageStructurePool {

	private static final MessageStructurePool instance = new MessageStructurePool();

	public static MessageStructurePool getInstance() {
		return instance;
	}

	/** The structure under "messageId@orgId", or null. */
	public MessageStructure getMessageStructure(String key) {
		String[] ids = key.split("@", 2);
		List<Map<String, Object>> rows = ((JdbcTemplate) ApplicationConfig.getBean("jdbcTemplate")).queryForList(
				"SELECT m.PARENT_MESSAGE_ID FROM DF_MESSAGE m JOIN DF_MESSAGE_ORG o ON o.MESSAGE_ID = m.MESSAGE_ID"
						+ " WHERE m.MESSAGE_ID = ? AND o.ORG_ID = ?", ids[0], ids[1]);
		if (rows.isEmpty()) {
			return null;
		}
		MessageService messageService = (MessageService) ApplicationConfig.getBean("messageService");
		return new MessageStructure((String) rows.get(0).get("PARENT_MESSAGE_ID"),
				messageService.selectMessageFieldList(Map.of("messageId", ids[0])));
	}

	/** The fields of the message's parents, then its own; a message not found for the org is refused. */
	public List<MessageFieldMap> getAllFields(String messageId, String orgId) {
		MessageStructure structure = getMessageStructure(messageId + "@" + orgId);
		if (structure == null) {
			throw new SysException("ERS10001", orgId + " 기관의 " + messageId + " 전문 정보가 없습니다.");
		}
		List<MessageFieldMap> fields = new ArrayList<MessageFieldMap>();
		for (MessageStructure s = structure; s != null; s = StringUtil.isEmpty(s.getParentId()) ? null
				: getMessageStructure(s.getParentId() + "@" + orgId)) {
			fields.addAll(0, s.getMessageFieldMaps());
		}
		return fields;
	}
}
