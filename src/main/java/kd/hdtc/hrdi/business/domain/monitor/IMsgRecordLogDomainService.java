package kd.hdtc.hrdi.business.domain.monitor;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 消息记录日志服务
 */
public interface IMsgRecordLogDomainService {

    /**
     * 按消息记录日志重试输出集成
     */
    void handleMsgRecordLogRetry(DynamicObject msgRecordLog);
}
