package dlab.core.context;

/**
 * Stand-in for the framework's request context, which the callers only create and pass on.
 */
public class Context {
}
