package dlab.core.model.db.message;

/**
 * Stand-in for a row of DF_MESSAGE_FIELD: a field of a message, its place and its length in bytes.
 */
public class MessageFieldMap {

	private final String messageId;
	private final String messageFieldId;
	private final int messageFieldSeq;
	private final int messageFieldLength;

	public MessageFieldMap(String messageId, String messageFieldId, int messageFieldSeq, int messageFieldLength) {
		this.messageId = messageId;
		this.messageFieldId = messageFieldId;
		this.messageFieldSeq = messageFieldSeq;
		this.messageFieldLength = messageFieldLength;
	}

	public String getMessageId() {
		return messageId;
	}

	public String getMessageFieldId() {
		return messageFieldId;
	}

	public int getMessageFieldSeq() {
		return messageFieldSeq;
	}

	public int getMessageFieldLength() {
		return messageFieldLength;
	}
}
