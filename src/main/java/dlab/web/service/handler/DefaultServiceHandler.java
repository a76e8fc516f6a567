/*
 * Runs, in one transaction, the components registered for the service named by the map's
 * "SERVICE_ID" entry. For each step number from 1 up to the service's component count, it gathers
 * the rows with that sequence number into a fresh parameter map, looks up the component and calls
 * its named method by reflection with the shared map. Each call's return value becomes the map for
 * the next step and is finally returned, so components pass data forward through it.
 */
package dlab.web.service.handler;

import dlab.core.exception.SysException;
import dlab.core.model.db.service.ServiceComponent;
import dlab.core.model.db.service.ServiceInfo;
import dlab.core.service.SvcComponentManager;
import dlab.core.util.StringUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class DefaultServiceHandler {
	private static final Logger log = LoggerFactory.getLogger(DefaultServiceHandler.class);
	
    /**
     * rollbackFor = Exception.class makes checked exceptions, such as those rethrown from
     * component calls, roll back the transaction as well as runtime ones.
     */
    @Transactional(rollbackFor = Exception.class)
    @SuppressWarnings("unchecked")
	public Map<Object,Object>  invokeServiceComponentList(Map<Object, Object> param) throws Exception{
    	
		/**
		 * ServiceInfo 객체를 받아옵니다.
		 */
		ServiceInfo svc = SvcComponentManager.getService(StringUtil.getString(param.get("SERVICE_ID")));
		
		/**
		 * 서비스가 가지고 있는 컴포넌트들을 받아옵니다. 서비스 컴포넌트는 0개 내지 N개 까지 등록 할 수 있습니다.
		 */
	    List<ServiceComponent>  svcCompoList= svc.getServiceComponentList();
		
		// A null list is rejected with SysException in the else branch below.
		if(svcCompoList != null) {
    		int index = 0;
    		/**
			 * 서비스가 가진 컴포넌트명을 순서대로 수행하는 부분입니다.
			 */
    		while(true) {
    			// Steps are numbered from 1. With a count of 3, the body runs for index 1, 2 and
    			// 3, and the fourth increment breaks out.
    			index ++;
    			if(index > svc.getComponentCount()) {
    				break;
    			}
    			
    			Map<String,String> paramMap = new HashMap<String,String>();
				String condiStr = null;
				
				
    			if (log.isInfoEnabled() ) {
            		log.info("######### " + index+ "번째 컴포넌트 수행중.... ##########");
            	}
    			
    			/**
    			 * 해당 Map에 서비스에 맞는 컴포넌트를 찾아서 넣고 필요한 Parameter 값을 Parameter Map 에 저장해 놓습니다.
    			 */
    			dlab.core.model.db.service.Component component = null;
    			// Several rows may share a sequence number. Each row adds one key and value to
    			// paramMap, and a repeated key keeps the last value. Only the first non-null
    			// condition and the first row's component id are used. For example, rows with
    			// sequence 1, 1 and 2 give step 1 two parameters.
    			for (ServiceComponent serviceComponent : svcCompoList) {
					
					if(serviceComponent.getComponentSeq() == index) {
						paramMap.put(serviceComponent.getComponentParamKey(), serviceComponent.getComponentParamValue());
						if(condiStr == null && serviceComponent.getExectionCondition() != null) {
							condiStr = serviceComponent.getExectionCondition();
						}
						if(component == null ) {
							component = SvcComponentManager.getComponent(serviceComponent.getComponentId());
						}
					 }
				}
				
				if (log.isInfoEnabled() ) {
            		log.info("########## 컴포넌트 수행 정보 ##########");
            		log.info("컴포넌트ID : " +component.getComponentId());
            		log.info("컴포넌트명 : " +component.getComponentName());
            		log.info("컴포넌트설명  : " +component.getComponentDesc());
            		log.info("클래스명  : " +component.getClassName());
            		log.info("메소드명 : " +component.getMethodName());
            		log.info("###################################");
            	}
				
				/**
				 * 조건식이 걸려 있는 컴포넌트는 실행하지 않고 조건식만 로그로 남깁니다.
				 */
				if(!StringUtil.isNull(condiStr)) {
					if (log.isInfoEnabled() ) {
	            		log.info("실행 조건식 : " +condiStr);
	            	}
				} else {
				
				// The runtime class of this object is searched for a public method with the
				// configured name that takes exactly one Map.
				Object componentInstance = component.getComponentClass();
                
				// This overwrites the previous step's "paramMap" entry, so each component sees
				// only its own parameters.
				param.put("paramMap", paramMap);
				try {
					Method m = componentInstance.getClass().getMethod(component.getMethodName(), new Class[]{Map.class});
					/**
					 * 해당 컴포넌트의 메소드를 실행합니다. 파라미터는 Map 형태로 공유합니다.
					 */
					param = (Map<Object, Object>)m.invoke(componentInstance, param);
				}catch (Exception e) {
					log.error("######## 컴포넌트 수행중 오류 발생 ##########");
					log.error(e.toString(), e);
					// Rethrowing lets the exception leave the transactional method, so the
					// transaction is rolled back.
					throw e;
				}	
				}
				
				if (log.isInfoEnabled() ) {
            		log.info("######### " + index+ "번째 컴포넌트 수행완료.... ##########");
            	}
    		}
    		
			
		}else {
			throw new SysException("ERS50003", "등록된 컴포넌트가 없습니다.");
		}

    	return param;
   }
    
}
