package kd.hdtc.hrdi.business.domain.monitor.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;
import kd.hdtc.hrdi.business.domain.monitor.bean.CommonSubMsgRecordContentBean;
import kd.hdtc.hrdi.business.domain.monitor.bean.PersonSubMsgRecordContentBean;

/**
 * 消息记录日志实体服务
 */
public interface IMsgRecordLogEntityService extends IBaseEntityService {

    /**
     * 为集成关系保存一条通用订阅消息记录日志，返回其id
     */
    Long saveCommonSubMsgRecordLog(CommonSubMsgRecordContentBean contentBean, DynamicObject intRelation);

    /**
     * 为集成关系保存一条人员订阅消息记录日志，返回其id
     */
    Long savePersonSubMsgRecordLog(PersonSubMsgRecordContentBean contentBean, DynamicObject intRelation);

    /**
     * 按执行结果更新消息记录日志的状态与错误信息
     */
    void updateEventMsgRecordLogStatus(long id, String errorInfo, boolean exception);
}
