package dlab.core.exception;

/**
 * Stand-in for the framework's system exception: an unchecked exception with an error code.
 */
public class SysException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final String code;

	public SysException(String message) {
		this(null, message);
	}

	public SysException(String code, String message) {
		super(message);
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
