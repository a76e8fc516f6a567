package dlab.core.model.db.message;

/**
 * Stand-in for a row of DF_MESSAGE_FIELD: a field of a message and its length in bytes.
 */
public class MessageFieldMap {

	private final String messageFieldId;
	private final int messageFieldLength;

	public MessageFieldMap(String messageFieldId, int messageFieldLength) {
		this.messageFieldId = messageFieldId;
		this.messageFieldLength = messageFieldLength;
	}

	public String getMessageFieldId() {
		return messageFieldId;
	}

	public int getMessageFieldLength() {
		return messageFieldLength;
	}
}
