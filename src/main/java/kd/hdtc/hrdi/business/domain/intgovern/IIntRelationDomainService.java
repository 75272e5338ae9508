package kd.hdtc.hrdi.business.domain.intgovern;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 集成关系服务
 */
public interface IIntRelationDomainService {

    /**
     * 查询实体、方向、集成类型与消息订阅编码匹配的启用集成关系
     */
    DynamicObject[] queryEnableDataByMsgSubNo(String entityNumber, String direction, String intType, String msgSubNo);

    /**
     * 查询实体、方向与集成类型匹配的启用集成关系
     */
    DynamicObject[] queryEnableData(String entityNumber, String direction, String intType);

    /**
     * 查询方向、集成源与来源系统匹配的启用集成关系
     */
    DynamicObject[] queryEnableData(String direction, Long intSourceId, Long sourceSysId);
}
