package kd.hdtc.hrdi.business.domain.intgovern;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 来源系统服务
 */
public interface IIntSourceSysDomainService {

    /**
     * 按编码查询来源系统，返回编码到来源系统的Map
     */
    Map<String, DynamicObject> querySourceSysByNumberList(Set<String> numberSet);

    /**
     * 按初始化中间表的来源系统查询对应的来源系统，返回其编码到来源系统的Map
     */
    Map<String, DynamicObject> querySourceSysByHRICNumber(Map<String, DynamicObject> hricSourceSysMap);
}
