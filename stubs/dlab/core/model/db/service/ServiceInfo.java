package dlab.core.model.db.service;

import java.util.List;

/**
 * Stand-in for a row of DF_SERVICE with its component rows; the list is null when the service
 * has none.
 */
public class ServiceInfo {

	private final String workSpaceId;
	private final List<ServiceComponent> serviceComponentList;

	public ServiceInfo(String workSpaceId, List<ServiceComponent> serviceComponentList) {
		this.workSpaceId = workSpaceId;
		this.serviceComponentList = serviceComponentList.isEmpty() ? null : serviceComponentList;
	}

	public String getWorkSpaceId() {
		return workSpaceId;
	}

	public List<ServiceComponent> getServiceComponentList() {
		return serviceComponentList;
	}

	/** The number of distinct sequences. */
	public int getComponentCount() {
		return serviceComponentList == null ? 0
				: (int) serviceComponentList.stream().mapToInt(ServiceComponent::getComponentSeq).distinct().count();
	}
}
