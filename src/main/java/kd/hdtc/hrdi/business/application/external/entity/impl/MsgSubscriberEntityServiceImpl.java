/*
 * Reads message subscriber records of the entity "hrcs_msgsubscriber" through the inherited query,
 * keeping only records whose id is in the given list and whose subscription status equals the
 * given value.
 */
package kd.hdtc.hrdi.business.application.external.entity.impl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrdi.business.application.external.entity.IMsgSubscriberEntityService;

/**
 * 消息订阅实体服务实现
 */
public class MsgSubscriberEntityServiceImpl extends AbstractBaseEntityService implements IMsgSubscriberEntityService {

    public MsgSubscriberEntityServiceImpl() {
        super("hrcs_msgsubscriber");
    }

    @Override
    public DynamicObject[] queryMsgSubscribers(List<Long> msgSubscriberIdList, String subStatus) {
        // A record must meet both conditions: its id is in the list and its substatus equals
        // subStatus exactly.
        QFilter filter = new QFilter("id", "in", msgSubscriberIdList).and("substatus", "=", subStatus);
        // Only these five fields are named for loading.
        return query("id,number,name,substatus,enable", new QFilter[]{filter});
    }
}
