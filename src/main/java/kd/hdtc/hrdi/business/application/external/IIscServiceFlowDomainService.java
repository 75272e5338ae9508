package kd.hdtc.hrdi.business.application.external;

import java.util.List;
import java.util.Map;

/**
 * 集成服务云服务流调用
 */
public interface IIscServiceFlowDomainService {

    /**
     * 按服务流编码以位置参数调用服务流，返回其执行结果
     */
    Map<String, Object> invokeServiceFlow(Object flowNumber, List<Object> params);
}
