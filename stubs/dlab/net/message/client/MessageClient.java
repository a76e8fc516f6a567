package dlab.net.message.client;

import dlab.core.config.ApplicationConfig;
import dlab.core.exception.SysException;
import dlab.core.jdbc.util.DBContext;
import dlab.core.jdbc.util.DBHandler;
import dlab.core.model.db.message.MessageFieldMap;
import dlab.core.property.PropertyManager;
import dlab.core.util.StringUtil;
import dlab.net.message.MessageStructurePool;
import dlab.net.message.parser.UnMarshaller;

import java.io.ByteArrayOutputStream;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the framework's client to an org: the trx's message, space-padded in the org's
 * ENCODING, goes over TCP to its HOST and PORT settings; the answer is read to the end and parsed.
 */
public class MessageClient {

	public static Map<Object, Object> process(String trxId, String orgId, Map<Object, Object> map) throws Exception {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("trxId", trxId);
		param.put("orgId", orgId);
		DBHandler dbHandler = (DBHandler) ApplicationConfig.getBean("DBHandler");
		Map<String, Object> row = dbHandler.executeQueryOne(new DBContext("trx.TrxMessage", "selectMessageId", "dlab", param));
		if (row == null) {
			throw new SysException("ERS10002", orgId + " 기관의 " + trxId + " 거래 전문이 없습니다.");
		}
		String messageId = (String) row.get("MESSAGE_ID");
		String encoding = PropertyManager.getProperty("org", "ENCODING." + orgId, "UTF-8");
		Charset charset = Charset.forName(encoding);

		List<MessageFieldMap> fields = MessageStructurePool.getInstance().getAllFields(messageId, orgId);
		ByteArrayOutputStream request = new ByteArrayOutputStream();
		for (MessageFieldMap field : fields) {
			byte[] value = StringUtil.getString(map.get(field.getMessageFieldId())).getBytes(charset);
			byte[] cell = new byte[field.getMessageFieldLength()];
			Arrays.fill(cell, (byte) ' ');
			System.arraycopy(value, 0, cell, 0, Math.min(value.length, cell.length));
			request.write(cell);
		}

		byte[] answer;
		try (Socket socket = new Socket(PropertyManager.getProperty("org", "HOST." + orgId),
				PropertyManager.getIntProperty("org", "PORT." + orgId, 0))) {
			socket.setSoTimeout(PropertyManager.getIntProperty("org", "TIMEOUT." + orgId, 10000));
			socket.getOutputStream().write(request.toByteArray());
			socket.shutdownOutput();
			answer = socket.getInputStream().readAllBytes();
		}
		map.put("me$$sage_encoding", encoding);
		map.put("me$$sage_receive", answer);
		return UnMarshaller.unMarshall(fields, map);
	}
}
