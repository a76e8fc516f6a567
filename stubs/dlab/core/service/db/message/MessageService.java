package dlab.core.service.db.message;

import dlab.core.model.db.message.Message;
import dlab.core.model.db.message.MessageFieldMap;

import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the framework's message service over DF_MESSAGE and DF_MESSAGE_FIELD.
 */
@Service("messageService")
public class MessageService {

	private final JdbcTemplate jdbc;

	public MessageService(JdbcTemplate jdbc) {
		this.jdbc = jdbc;
	}

	/** The message, or null when it is not registered. */
	public Message selectOne(String messageId) {
		List<Message> list = jdbc.query("SELECT PARENT_MESSAGE_ID FROM DF_MESSAGE WHERE MESSAGE_ID = ?",
				(rs, i) -> new Message(rs.getString(1)), messageId);
		return list.isEmpty() ? null : list.get(0);
	}

	/** The fields of the map's messageId in sequence order. */
	public List<MessageFieldMap> selectMessageFieldList(Map<?, ?> map) {
		return jdbc.query("SELECT MESSAGE_FIELD_ID, MESSAGE_FIELD_LENGTH FROM DF_MESSAGE_FIELD WHERE MESSAGE_ID = ? ORDER BY MESSAGE_FIELD_SEQ",
				(rs, i) -> new MessageFieldMap(rs.getString(1), rs.getInt(2)),
				map.get("messageId"));
	}
}
