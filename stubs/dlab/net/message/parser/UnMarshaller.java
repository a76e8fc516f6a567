package dlab.net.message.parser;

import dlab.core.exception.SysException;
import dlab.core.model.db.message.MessageFieldMap;
import dlab.net.message.MessageStructure;
import dlab.net.message.MessageStructurePool;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 * Stand-in for the framework's parser of fixed-length messages. The bytes under me$$sage_receive
 * are cut field by field, parents' fields first, each by its length in bytes, decoded with the
 * charset under me$$sage_encoding, stripped of trailing pad spaces and put under the field id.
 */
public class UnMarshaller {

	public static Map<Object, Object> unMarshall(String messageId, String orgId, Map<Object, Object> map) {
		MessageStructure structure = MessageStructurePool.getInstance().getMessageStructure(messageId + "@" + orgId);
		if (structure == null) {
			throw new SysException("ERS10001", orgId + " 기관의 " + messageId + " 전문 정보가 없습니다.");
		}
		byte[] data = (byte[]) map.get("me$$sage_receive");
		Charset charset = Charset.forName((String) map.get("me$$sage_encoding"));
		int offset = 0;
		for (MessageFieldMap field : MessageStructurePool.getInstance().getAllFields(structure, orgId, new ArrayList<>())) {
			int end = Math.min(offset + field.getMessageFieldLength(), data.length);
			String value = new String(Arrays.copyOfRange(data, Math.min(offset, end), end), charset);
			map.put(field.getMessageFieldId(), value.replaceAll(" +$", ""));
			offset = end;
		}
		return map;
	}
}
