package dlab.net.message;

import dlab.core.model.db.message.MessageFieldMap;

import java.util.List;

/**
 * Stand-in for the framework's message layout: the parent message id and the message's own
 * fields in order.
 */
public class MessageStructure {

	private final String parentId;
	private final List<MessageFieldMap> messageFieldMaps;

	public MessageStructure(String parentId, List<MessageFieldMap> messageFieldMaps) {
		this.parentId = parentId;
		this.messageFieldMaps = messageFieldMaps;
	}

	public String getParentId() {
		return parentId;
	}

	public List<MessageFieldMap> getMessageFieldMaps() {
		return messageFieldMaps;
	}
}
