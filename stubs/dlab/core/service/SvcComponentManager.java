package dlab.core.service;

import dlab.core.config.ApplicationConfig;
import dlab.core.exception.SysException;
import dlab.core.model.db.service.Component;
import dlab.core.model.db.service.ServiceComponent;
import dlab.core.model.db.service.ServiceInfo;

import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Stand-in for the framework's service registry. It reads DF_SERVICE, DF_SERVICE_COMPONENT and
 * DF_COMPONENT at each call, so a changed row is seen by the next call.
 */
public class SvcComponentManager {

	/** Refuses a service that is not registered or whose SERVICE_STATUS is not Y. */
	public static void checkServiceStatus(String serviceId) {
		findService(serviceId);
	}

	public static ServiceInfo getService(String serviceId) {
		Map<String, Object> row = findService(serviceId);
		List<ServiceComponent> components = jdbc().query(
				"SELECT COMPONENT_SEQ, COMPONENT_ID, COMPONENT_PARAM_KEY, COMPONENT_PARAM_VALUE, EXECUTION_CONDITION"
						+ " FROM DF_SERVICE_COMPONENT WHERE SERVICE_ID = ? ORDER BY COMPONENT_SEQ, COMPONENT_PARAM_KEY",
				(rs, i) -> new ServiceComponent(rs.getInt(1), rs.getString(2), rs.getString(3), rs.getString(4),
						rs.getString(5)),
				serviceId);
		return new ServiceInfo((String) row.get("WORK_SPACE_ID"), components);
	}

	public static Component getComponent(String componentId) {
		List<Component> list = jdbc().query(
				"SELECT COMPONENT_ID, COMPONENT_NAME, COMPONENT_DESC, CLASS_NAME, METHOD_NAME FROM DF_COMPONENT WHERE COMPONENT_ID = ?",
				(rs, i) -> new Component(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4),
						rs.getString(5)),
				componentId);
		if (list.isEmpty()) {
			throw new SysException("ERS50002", "등록되지 않은 컴포넌트입니다. " + componentId);
		}
		return list.get(0);
	}

	private static Map<String, Object> findService(String serviceId) {
		List<Map<String, Object>> list = jdbc().queryForList(
				"SELECT SERVICE_ID, WORK_SPACE_ID, SERVICE_STATUS FROM DF_SERVICE WHERE SERVICE_ID = ?", serviceId);
		if (list.isEmpty()) {
			throw new SysException("ERS50001", "등록되지 않은 서비스입니다. " + serviceId);
		}
		if (!"Y".equals(list.get(0).get("SERVICE_STATUS"))) {
			throw new SysException("ERS50004", "중지된 서비스입니다. " + serviceId);
		}
		return list.get(0);
	}

	private static JdbcTemplate jdbc() {
		return (JdbcTemplate) ApplicationConfig.getBean("jdbcTemplate");
	}
}
