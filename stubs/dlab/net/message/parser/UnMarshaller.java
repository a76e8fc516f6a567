package dlab.net.message.parser;

import dlab.core.model.db.message.MessageFieldMap;
import dlab.net.message.MessageStructurePool;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the framework's fixed-length parser: me$$sage_receive is cut by the fields' byte
 * lengths, decoded in me$$sage_encoding, right-trimmed and put under the field ids.
 */
public class UnMarshaller {

	public static Map<Object, Object> unMarshall(String messageId, String orgId, Map<Object, Object> map) {
		return unMarshall(MessageStructurePool.getInstance().getAllFields(messageId, orgId), map);
	}

	/** The same, cut by fields already read from the message's layout. */
	public static Map<Object, Object> unMarshall(List<MessageFieldMap> fields, Map<Object, Object> map) {
		byte[] data = (byte[]) map.get("me$$sage_receive");
		Charset charset = Charset.forName((String) map.get("me$$sage_encoding"));
		int offset = 0;
		for (MessageFieldMap field : fields) {
			int end = Math.min(offset + field.getMessageFieldLength(), data.length);
			String value = new String(Arrays.copyOfRange(data, Math.min(offset, end), end), charset);
			map.put(field.getMessageFieldId(), value.replaceAll(" +$", ""));
			offset = end;
		}
		return map;
	}
}
