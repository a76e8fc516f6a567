package dlab.core.model.db.service;

/**
 * Stand-in for a row of DF_COMPONENT: a class and its public method that takes and returns a map.
 */
public class Component {

	private final String componentId;
	private final String componentName;
	private final String componentDesc;
	private final String className;
	private final String methodName;

	public Component(String componentId, String componentName, String componentDesc, String className,
			String methodName) {
		this.componentId = componentId;
		this.componentName = componentName;
		this.componentDesc = componentDesc;
		this.className = className;
		this.methodName = methodName;
	}

	public String getComponentId() {
		return componentId;
	}

	public String getComponentName() {
		return componentName;
	}

	public String getComponentDesc() {
		return componentDesc;
	}

	public String getClassName() {
		return className;
	}

	public String getMethodName() {
		return methodName;
	}

	/** A new instance of the component's class. */
	public Object getComponentClass() throws ReflectiveOperationException {
		return Class.forName(className).getDeclaredConstructor().newInstance();
	}
}
