package kd.hdtc.hrdi.business.application.external;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

/**
 * 订阅消息协同业务事件服务
 */
public interface IMsgSubscriberDomainService {

    /**
     * 重新订阅指定id的消息订阅单
     */
    OperationResult reMsgSubscriber(List<Long> msgSubscriberIdList);

    /**
     * 把消息发布单转换成消息订阅单列表
     */
    List<DynamicObject> toMsgSubscriberList(Collection<DynamicObject> msgPublisherList);

    /**
     * 把消息发布单转换成批量订阅所需的参数Map列表
     */
    List<Map<String, Object>> toMsgSubscriberMapList(Collection<DynamicObject> msgPublisherList);

    /**
     * 保存消息订阅单
     */
    OperationResult msgSubscriber(List<DynamicObject> msgSubscriberList);

    /**
     * 通过远程服务批量订阅，返回订阅单id
     */
    List<Long> batchMsgSubscriber(List<Map<String, Object>> subscriberMapList);
}
