package kd.hdtc.hrdi.business.domain.adaptor;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 基础资料通用集成服务
 */
public interface IBasicCommonIntDomainService {

    /**
     * 按集成关系输出业务事件消息中的数据，返回错误信息
     */
    String basicOutIntHandle(DynamicObject intRelation, String entityNumber, List<String> businessKeys, String operation);
}
