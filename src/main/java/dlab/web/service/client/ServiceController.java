/*
 * Runs a named service over HTTP. The path segment names the service, and the JSON object body
 * becomes the input map passed to ServiceClient.doServiceProcess, whose returned map is the
 * response. Any exception thrown on the way reaches the handler, which answers 500. That answer
 * carries the code and message of the first SysException found walking down the cause chain, or of
 * the deepest cause when the chain holds none.
 */
package dlab.web.service.client;

import dlab.core.exception.SysException;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

/** The HTTP start: POST /service/{serviceId} with a JSON object answers the service's map. */
@RestController
public class ServiceController {
	private static final Logger log = LoggerFactory.getLogger(ServiceController.class);

	@PostMapping("/service/{serviceId}")
	public Map<Object, Object> doService(@PathVariable String serviceId, @RequestBody Map<Object, Object> body)
			throws Exception {
		// The body is copied into a new HashMap, so the service gets a mutable map separate from
		// the one the JSON converter built.
		return ServiceClient.doServiceProcess(serviceId, new HashMap<Object, Object>(body));
	}

	/** A failure answers 500 with the SysException's code and message, found under its wrappers. */
	@ExceptionHandler(Exception.class)
	public ResponseEntity<Map<String, Object>> handle(Exception e) {
		log.error(e.toString(), e);
		Throwable cause = e;
		// The walk stops at the first SysException; when there is none it ends at the deepest
		// cause, whose getCause is null.
		while (!(cause instanceof SysException) && cause.getCause() != null) {
			cause = cause.getCause();
		}
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		// With no SysException the code is null, and a cause without a message falls back to its
		// toString, which names the exception class.
		body.put("code", cause instanceof SysException ? ((SysException) cause).getCode() : null);
		body.put("message", cause.getMessage() != null ? cause.getMessage() : cause.toString());
		return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(body);
	}
}
