package dlab.web.service.client;

import dlab.core.boot.BootStrap;
import dlab.core.context.Context;
import dlab.core.costants.CoreConstants;
import dlab.core.property.PropertyManager;
import dlab.core.service.SvcComponentManager;
import dlab.core.util.StringUtil;
import dlab.web.service.Engine.ServiceEngine;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ServiceClient {
	private static final Logger log = LoggerFactory.getLogger(ServiceClient.class);
	
	/**
	 * doServiceProcess 
	 *
	 * 서비스 호출 하는 부분에서 파라미터를 받습니다.
	 * SERVICE_ID 로 어떤 서버에서 수행가능한지 서버 인스턴스 ID를 확인해서 
	 * 수행가능한 서버에서 동작합니다.
	 * 
	 * @param serviceId
	 * @param map
	 * @return
	 * @throws Exception
	 */
	public static Map<Object, Object> doServiceProcess(String serviceId, Map<Object, Object> map) throws Exception {
		
		// The map must be non-null and mutable. A Context is added only when the caller gave none,
		// so an existing one is kept.
		if (map.get(CoreConstants.KEY_CONTEXT) == null) {
			map.put(CoreConstants.KEY_CONTEXT, new Context());
		}

		// 서비스 코드로 업무 스페이스 ID 를 찾습니다.
		String workSpaceId = SvcComponentManager.getService(serviceId).getWorkSpaceId();

		// 처리 서비스 아이디를 map에 put
		map.put("SERVICE_ID", serviceId);

		if (StringUtil.isNotEmpty(workSpaceId)) {
			// 업무 스페이스 ID 로 서버 인스턴스 ID 를 찾습니다.(업무 로드 밸러싱)
			String instance = PropertyManager.getProperty("was_config", workSpaceId + "@SERVICE_INSTANCE_ID", BootStrap.getInstanceId());
			
			// 가져온 인스턴스가 현재 작동하고 있는 서버의 아이디인지 체크
			if (instance.equals(BootStrap.getInstanceId())) {
				// The property defaults to this server's instance ID, so a work space with no
				// configured instance runs locally.
				map = doLocalProcess(serviceId, map); // 실행하고 있는 서버가 현재 서버인 경우
			} else {
				// Nothing runs on this path, and the caller gets its own map back with the context
				// and SERVICE_ID added.
				map = doRemoteProcess(instance, map); // 실행할 서버가 현재 서버가 아닌 경우
			}
		} else {
			map = doLocalProcess(serviceId, map); // 업무 스페이스가 존재하지 않는 경우
		}
		
		return map;
	}

	/**
	 * doLocalProcess
	 *
	 * 로컬서버에서 서비스를 수행 할 때.....
	 * @param serviceId
	 * @param map
	 * @return
	 * @throws Exception
	 */
	private static Map<Object, Object> doLocalProcess(String serviceId, Map<Object, Object> map ) throws Exception {
		
		if (log.isInfoEnabled()) {
			log.info("ServiceClient doLocalProcess...");
		}
		
		// SERVICE_ID was put into the map before this call, and the handler reads it to find the
		// service.
		map = ServiceEngine.doProcess(serviceId, map);
		
		return map;
	}
	
	/**
	 * doRemoteProcess
	 * 
	 * 리모트 서비스를 호출 할 때....
	 *
	 * @param instanceId
	 * @param map
	 * @return
	 * @throws Exception
	 */
	private static Map<Object, Object> doRemoteProcess(String instanceId, Map<Object, Object> map) throws Exception {
		
		// 리모트 호출은 구현되어 있지 않으며 map 을 그대로 반환합니다.
		
		if (log.isInfoEnabled()) {
			log.info("ServiceClient doRemoteProcess...");
		}
		
		return map;
	}
	
}
