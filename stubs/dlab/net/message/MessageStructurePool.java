package dlab.net.message;

import dlab.core.config.ApplicationConfig;
import dlab.core.model.db.message.Message;
import dlab.core.model.db.message.MessageFieldMap;
import dlab.core.service.db.message.MessageService;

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
		JdbcTemplate jdbc = (JdbcTemplate) ApplicationConfig.getBean("jdbcTemplate");
		Integer linked = jdbc.queryForObject("SELECT COUNT(*) FROM DF_MESSAGE_ORG WHERE MESSAGE_ID = ? AND ORG_ID = ?",
				Integer.class, ids[0], ids.length > 1 ? ids[1] : "");
		MessageService messageService = (MessageService) ApplicationConfig.getBean("messageService");
		Message message = linked == 0 ? null : messageService.selectOne(ids[0]);
		if (message == null) {
			return null;
		}
		return new MessageStructure(message.getParentMessageId(),
				messageService.selectMessageFieldList(Map.of("messageId", ids[0])));
	}

	/** The fields of the structure's parents, then its own. */
	public List<MessageFieldMap> getAllFields(MessageStructure structure, String orgId,
			List<MessageFieldMap> fields) {
		if (structure.getParentId() != null && !structure.getParentId().isEmpty()) {
			MessageStructure parent = getMessageStructure(structure.getParentId() + "@" + orgId);
			if (parent != null) {
				getAllFields(parent, orgId, fields);
			}
		}
		fields.addAll(structure.getMessageFieldMaps());
		return fields;
	}
}
