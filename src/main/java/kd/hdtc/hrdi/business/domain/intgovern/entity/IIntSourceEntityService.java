package kd.hdtc.hrdi.business.domain.intgovern.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * 集成源实体服务
 */
public interface IIntSourceEntityService extends IBaseEntityService {

    /**
     * 批量修改集成源的接口发布状态
     */
    void batchChangePublishStatus(DynamicObject[] intSourceDyns, boolean isPublish);
}
