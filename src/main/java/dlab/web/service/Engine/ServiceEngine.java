package dlab.web.service.Engine;

import dlab.core.service.SvcComponentManager;
import dlab.web.service.handler.DefaultServiceHandler;

import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class ServiceEngine {
	
		/**
		 * Static so the static doProcess can use it; it stays null until Spring builds this bean,
		 * so doProcess must not run before then.
		 */
		private static DefaultServiceHandler serviceHandler;
		
		public ServiceEngine(DefaultServiceHandler serviceHandler) {
			ServiceEngine.serviceHandler = serviceHandler;
		}
		
		/**
		 * doProcess
		 * 
		 * 서비스 상태 체크 후 서비스 컴포넌트 처리
		 * @param serviceId
		 * @param param
		 * @return
		 * @throws Exception
		 */
		public static Map<Object, Object> doProcess(String serviceId, Map<Object, Object> param) throws Exception {
			
			// 서비스 상태 체크
			SvcComponentManager.checkServiceStatus(serviceId);

			param = serviceHandler.invokeServiceComponentList(param);

			return param;

		}
}
