/*
 * Stores message record logs in hrdi_msgrecordlog and records their outcome. Both save methods
 * serialize their content bean with fastjson and hand it to saveMsgRecordLog. That method creates
 * a row with a new id, the type code, the JSON as big text, and the integration source and source
 * system from intRelation, then saves the row and returns its id. updateEventMsgRecordLogStatus
 * later loads a row by that id and writes its status and error info.
 */
package kd.hdtc.hrdi.business.domain.monitor.entity.impl;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrdbs.common.util.platform.DynamicObjectUtils;
import kd.hdtc.hrdi.business.domain.monitor.bean.CommonSubMsgRecordContentBean;
import kd.hdtc.hrdi.business.domain.monitor.bean.PersonSubMsgRecordContentBean;
import kd.hdtc.hrdi.business.domain.monitor.entity.IMsgRecordLogEntityService;

/**
 * 消息记录日志实体服务实现，消息内容以JSON存于大文本 msgcontent
 */
public class MsgRecordLogEntityServiceImpl extends AbstractBaseEntityService implements IMsgRecordLogEntityService {

    private static final Log LOG = LogFactory.getLog(MsgRecordLogEntityServiceImpl.class);

    /**
     * 消息类型：人员订阅
     */
    private static final String MSG_TYPE_PERSON_SUB = "2";

    /**
     * 消息类型：通用订阅
     */
    private static final String MSG_TYPE_COMMON_SUB = "3";

    /**
     * 执行状态：成功
     */
    private static final String STATUS_SUCCESS = "1";

    /**
     * 执行状态：异常
     */
    private static final String STATUS_ERROR = "2";

    /**
     * Columns loaded for the status update: status and errorinfo, together with errorinfo_tag.
     */
    private static final String SELECT_FIELDS = String.join(",", "id", "status", "errorinfo", "errorinfo_tag");

    public MsgRecordLogEntityServiceImpl() {
        super("hrdi_msgrecordlog");
    }

    @Override
    public Long saveCommonSubMsgRecordLog(CommonSubMsgRecordContentBean contentBean, DynamicObject intRelation) {
        return saveMsgRecordLog(MSG_TYPE_COMMON_SUB, JSONObject.toJSONString(contentBean), intRelation);
    }

    @Override
    public Long savePersonSubMsgRecordLog(PersonSubMsgRecordContentBean contentBean, DynamicObject intRelation) {
        return saveMsgRecordLog(MSG_TYPE_PERSON_SUB, JSONObject.toJSONString(contentBean), intRelation);
    }

    @Override
    public void updateEventMsgRecordLogStatus(long id, String errorInfo, boolean exception) {
        DynamicObject msgRecordLog = queryOne(SELECT_FIELDS, id);
        // A missing log is only written to the error log; the caller gets no exception and no
        // result.
        if (msgRecordLog == null) {
            LOG.error("updateEventMsgRecordLogStatus id: {} msgRecordLog is null", id);
            return;
        }
        msgRecordLog.set("status", exception ? STATUS_ERROR : STATUS_SUCCESS);
        // errorInfo is written whatever the status, including on success.
        DynamicObjectUtils.setBigText(msgRecordLog, "errorinfo", errorInfo);
        save(msgRecordLog);
    }

    /**
     * 保存一条消息记录日志，集成源与来源系统取自集成关系
     */
    private Long saveMsgRecordLog(String msgType, String msgContent, DynamicObject intRelation) {
        DynamicObject msgRecordLog = generateEmptyDynamicObject();
        // The id is generated before the save so it can be returned without reading the row back.
        long id = ID.genLongId();
        msgRecordLog.set("id", id);
        msgRecordLog.set("msgtype", msgType);
        DynamicObjectUtils.setBigText(msgRecordLog, "msgcontent", msgContent);
        // intRelation must not be null; its intsource and sourcesys references are copied onto the
        // log.
        msgRecordLog.set("intsource", intRelation.getDynamicObject("intsource"));
        msgRecordLog.set("sourcesys", intRelation.getDynamicObject("sourcesys"));
        save(msgRecordLog);
        return id;
    }
}
