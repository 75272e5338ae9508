/*
 * Retries one stored outbound message record against every matching enabled integration relation.
 * handleMsgRecordLogRetry fetches the relations for the record's integration source and source
 * system. For each relation it dispatches on the message type to an event, person or common
 * outbound handler, and writes that attempt's outcome back to the record. Exceptions are caught
 * per relation, so one failing relation does not stop the others.
 */
package kd.hdtc.hrdi.business.domain.monitor.impl;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.common.util.ThrowableUtils;
import kd.hdtc.hrdbs.common.util.platform.DynamicObjectUtils;
import kd.hdtc.hrdi.business.application.external.ICommonIntDomainService;
import kd.hdtc.hrdi.business.application.external.IPersonDomainService;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.adaptor.IBasicCommonIntDomainService;
import kd.hdtc.hrdi.business.domain.intgovern.IIntRelationDomainService;
import kd.hdtc.hrdi.business.domain.monitor.IMsgRecordLogDomainService;
import kd.hdtc.hrdi.business.domain.monitor.bean.EventMsgRecordContentBean;
import kd.hdtc.hrdi.business.domain.monitor.bean.PersonSubMsgRecordContentBean;
import kd.hdtc.hrdi.business.domain.monitor.entity.IMsgRecordLogEntityService;

public class MsgRecordLogDomainServiceImpl implements IMsgRecordLogDomainService {

    private static final Log LOG = LogFactory.getLog(MsgRecordLogDomainServiceImpl.class);
    private final IMsgRecordLogEntityService msgRecordLogEntityService = ServiceFactory.getService(IMsgRecordLogEntityService.class);
    private final IIntRelationDomainService iIntRelationDomainService = ServiceFactory.getService(IIntRelationDomainService.class);
    private final IBasicCommonIntDomainService basicCommonIntDomainService = ServiceFactory.getService(IBasicCommonIntDomainService.class);
    private final ICommonIntDomainService iCommonIntDomainService = ServiceFactory.getService(ICommonIntDomainService.class);
    private final IPersonDomainService personDomainService = ServiceFactory.getService(IPersonDomainService.class);

    @Override
    public void handleMsgRecordLogRetry(DynamicObject msgRecordLog) {
        String msgType = msgRecordLog.getString("msgtype");
        String msgContent = DynamicObjectUtils.getBigText(msgRecordLog, "msgcontent");
        // Relations are selected with kind "2" plus the log's "intsource" and "sourcesys" ids.
        // With no matches, the loop does not run and the record's status is not updated.
        DynamicObject[] intRelations = iIntRelationDomainService.queryEnableData("2",
                msgRecordLog.getLong("intsource.id"),
                msgRecordLog.getLong("sourcesys.id"));
        for (DynamicObject intRelation : intRelations) {
            boolean exception = false;
            String errorInfo;
            try {
                errorInfo = doOutIntHandle(msgType, msgContent, intRelation);
            } catch (Exception e) {
                // A thrown exception's text replaces the handler's error info, and the flag marks
                // the status update as an exception.
                errorInfo = ThrowableUtils.toString(e);
                LOG.error("doOutIntHandle error, errorInfo:{}", errorInfo);
                exception = true;
            }
            // The status is updated once per relation, always for the same log id, with that
            // relation's error info.
            msgRecordLogEntityService.updateEventMsgRecordLogStatus(msgRecordLog.getLong("id"), errorInfo, exception);
        }
    }

    private String doOutIntHandle(String msgType, String msgContent, DynamicObject intRelation) {
        // Unknown message types fall through to an empty error info, which is still reported as a
        // non-exception outcome.
        String errorInfo = "";
        switch (msgType) {
            case "1":
                // Type "1" content is parsed as an event bean, and its entity number, business
                // keys and operation go to the basic outbound handler.
                EventMsgRecordContentBean eventMsgRecordContentBean = JSONObject.parseObject(msgContent, EventMsgRecordContentBean.class);
                errorInfo = basicCommonIntDomainService.basicOutIntHandle(intRelation, eventMsgRecordContentBean.getEntityNumber(),
                        eventMsgRecordContentBean.getBusinessKeys(), eventMsgRecordContentBean.getOperation());
                break;
            case "2":
                PersonSubMsgRecordContentBean personSubMsgRecordContentBean = JSONObject.parseObject(msgContent, PersonSubMsgRecordContentBean.class);
                String entityNumber = personSubMsgRecordContentBean.getEntityNumber();
                // The entity "hrpi_emp_integrate" goes to the main person handler with the person
                // entry, variation type and changed entities. Any other entity goes to the
                // attachment handler with its id list.
                if ("hrpi_emp_integrate".equals(entityNumber)) {
                    errorInfo = personDomainService.personMainOutInt(personSubMsgRecordContentBean.getFourFloorPersonIdEntry(), personSubMsgRecordContentBean.isDelete(),
                            personSubMsgRecordContentBean.getCaller(), personSubMsgRecordContentBean.getVariationType(), personSubMsgRecordContentBean.getChangePersonEntityList(),
                            intRelation);
                } else {
                    errorInfo = personDomainService.personAttachOutInt(personSubMsgRecordContentBean.getIdList(), personSubMsgRecordContentBean.isDelete(),
                            personSubMsgRecordContentBean.getCaller(), intRelation);
                }
                break;
            case "3":
                // Type "3" passes the raw content string without parsing it here.
                errorInfo = iCommonIntDomainService.outCommonIntHandle(msgContent, intRelation);
                break;
            default:
                break;
        }
        return errorInfo;
    }
}
