package dlab.core.model.db.message;

/**
 * Stand-in for a row of DF_MESSAGE.
 */
public class Message {

	private final String messageId;
	private final String parentMessageId;

	public Message(String messageId, String parentMessageId) {
		this.messageId = messageId;
		this.parentMessageId = parentMessageId;
	}

	public String getMessageId() {
		return messageId;
	}

	public String getParentMessageId() {
		return parentMessageId;
	}
}
