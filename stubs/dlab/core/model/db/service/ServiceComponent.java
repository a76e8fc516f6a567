package dlab.core.model.db.service;

/**
 * Stand-in for a row of DF_SERVICE_COMPONENT: one parameter of the component at a sequence of a
 * service.
 */
public class ServiceComponent {

	private final int componentSeq;
	private final String componentId;
	private final String componentParamKey;
	private final String componentParamValue;
	private final String exectionCondition;

	public ServiceComponent(int componentSeq, String componentId, String componentParamKey,
			String componentParamValue, String exectionCondition) {
		this.componentSeq = componentSeq;
		this.componentId = componentId;
		this.componentParamKey = componentParamKey;
		this.componentParamValue = componentParamValue;
		this.exectionCondition = exectionCondition;
	}

	public int getComponentSeq() {
		return componentSeq;
	}

	public String getComponentId() {
		return componentId;
	}

	public String getComponentParamKey() {
		return componentParamKey;
	}

	public String getComponentParamValue() {
		return componentParamValue;
	}

	public String getExectionCondition() {
		return exectionCondition;
	}
}
