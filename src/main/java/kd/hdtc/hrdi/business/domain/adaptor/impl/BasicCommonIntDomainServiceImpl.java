/*
 * Runs the outbound integration for one business event. If the integration relation is of
 * service-flow type and has a flow bound, it calls that flow with the event's business keys,
 * entity number and operation. It then pulls the error message out of the nested result and saves
 * a scheme log. Any other relation type only logs an error and returns an empty string.
 */
package kd.hdtc.hrdi.business.domain.adaptor.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdi.business.application.external.IIscServiceFlowDomainService;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.adaptor.IBasicCommonIntDomainService;
import kd.hdtc.hrdi.business.domain.intserviceconfig.IIntScmLogDomainService;

/**
 * 基础资料通用集成服务实现：按集成关系的服务流输出业务事件消息中的数据
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class BasicCommonIntDomainServiceImpl implements IBasicCommonIntDomainService {

    private static final Log LOG = LogFactory.getLog(BasicCommonIntDomainServiceImpl.class);

    // Both dependencies are looked up once per instance through ServiceFactory and reused on every
    // call.
    private final IIscServiceFlowDomainService serviceFlowDomainService = ServiceFactory.getService(IIscServiceFlowDomainService.class);
    private final IIntScmLogDomainService logDomainService = ServiceFactory.getService(IIntScmLogDomainService.class);

    @Override
    public String basicOutIntHandle(DynamicObject intRelation, String entityNumber, List<String> businessKeys, String operation) {
        // Stays empty when the relation is not a service flow or has no flow bound.
        String errorInfo = "";
        // With the constant on the left, a null inttype is treated as unsupported instead of
        // throwing.
        if ("isc_service_flow".equals(intRelation.getString("inttype"))) {
            DynamicObject iscFlow = intRelation.getDynamicObject("intscm");
            if (iscFlow == null) {
                LOG.info("Integration relation ({}) has no service flow", intRelation.getPkValue());
            } else {
                // The flow receives two positional arguments: the business keys first, then a map
                // holding the entity number and the operation.
                Map<String, Object> otherParamMap = Maps.newHashMapWithExpectedSize(2);
                otherParamMap.put("entityNumber", entityNumber);
                otherParamMap.put("operation", operation);
                List<Object> paramList = Lists.newArrayListWithExpectedSize(2);
                paramList.add(businessKeys);
                paramList.add(otherParamMap);
                try {
                    Map<String, Object> result = serviceFlowDomainService.invokeServiceFlow(iscFlow.get("number"), paramList);
                    LOG.info("Service flow execute result{}", result);
                    // The error text is read from output.rtn.data.result.errorMsg. A missing level
                    // makes this throw NullPointerException, and a level that is not a map makes
                    // it throw ClassCastException; both reach the catch below. A null errorMsg
                    // becomes an empty string.
                    errorInfo = Objects.toString(((Map) ((Map) ((Map) ((Map) result.get("output")).get("rtn")).get("data")).get("result")).get("errorMsg"), "");
                } catch (Exception e) {
                    LOG.error("basicOutIntHandle flow error:{} ", e.getMessage());
                    // Because of the rethrow, the scheme log below is only saved when the flow
                    // call and the result parsing both completed.
                    throw e;
                }
                // The log is saved whether or not errorMsg is empty.
                logDomainService.saveIntScmLog(iscFlow, intRelation.getDynamicObject("intsource"));
            }
        } else {
            LOG.error("Do not support isc trigger schema.");
        }
        return errorInfo;
    }
}
