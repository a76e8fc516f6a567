package dlab.core.model.db.message;

/**
 * Stand-in for a row of DF_MESSAGE.
 */
public class Message {

	private final String parentMessageId;

	public Message(String parentMessageId) {
		this.parentMessageId = parentMessageId;
	}

	public String getParentMessageId() {
		return parentMessageId;
	}
}
