package kd.hdtc.hrdi.business.domain.adaptor;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 集成场景规则服务
 */
public interface IIntSceneRuleDomainService {

    /**
     * 查询业务实体启用的场景规则，没有时返回null
     */
    DynamicObject getEnabledSceneRule(String entityNumber);
}
