package kd.hdtc.hrdi.business.application.external.impl;

import java.util.List;
import java.util.Map;

import kd.hdtc.hrdbs.business.servicehelper.MSServiceHelper;
import kd.hdtc.hrdi.business.application.external.IIscServiceFlowDomainService;

/**
 * 集成服务云服务流调用实现
 */
public class IscServiceFlowDomainServiceImpl implements IIscServiceFlowDomainService {

    @Override
    public Map<String, Object> invokeServiceFlow(Object flowNumber, List<Object> params) {
        // The flow number and the positional parameter list go to the remote ISC service in this
        // order. The returned value is cast without a check.
        return (Map<String, Object>) MSServiceHelper.invokeIscbService("ISCServiceFlowService", "execute",
                new Object[]{flowNumber, params});
    }
}
