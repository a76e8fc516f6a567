package dlab.core.costants;

/**
 * Stand-in for the framework's constants.
 */
public class CoreConstants {

	/** The map key under which a request's Context travels. */
	public static final String KEY_CONTEXT = "CONTEXT";
}
