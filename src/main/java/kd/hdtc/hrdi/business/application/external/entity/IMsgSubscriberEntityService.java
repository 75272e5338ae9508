package kd.hdtc.hrdi.business.application.external.entity;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * 消息订阅实体服务
 */
public interface IMsgSubscriberEntityService extends IBaseEntityService {

    /**
     * 按id查询订阅状态为给定值的消息订阅单
     */
    DynamicObject[] queryMsgSubscribers(List<Long> msgSubscriberIdList, String subStatus);
}
