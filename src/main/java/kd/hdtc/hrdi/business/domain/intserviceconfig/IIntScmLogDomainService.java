package kd.hdtc.hrdi.business.domain.intserviceconfig;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 集成方案日志服务
 */
public interface IIntScmLogDomainService {

    /**
     * 记录一次服务流调用的集成方案日志
     */
    void saveIntScmLog(DynamicObject intScm, DynamicObject intSource);
}
