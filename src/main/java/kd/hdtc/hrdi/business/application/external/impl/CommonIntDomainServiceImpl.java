/*
 * Records and runs common integrations for changed business objects, in two steps. handleCommonInt
 * looks up the enabled integration relations for an entity and subscription number. For each
 * relation it saves one message record log that carries the id list, entity number, subscription
 * number and record number, and it returns the log ids. outCommonIntHandle later takes a record's
 * JSON content with one relation, invokes the relation's service flow with the ids and number, and
 * returns the flow's error message. The four collaborating services are fetched once from
 * ServiceFactory in the constructor and shared by both methods.
 */
package kd.hdtc.hrdi.business.application.external.impl;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdi.business.application.external.ICommonIntDomainService;
import kd.hdtc.hrdi.business.application.external.IIscServiceFlowDomainService;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.intgovern.IIntRelationDomainService;
import kd.hdtc.hrdi.business.domain.intserviceconfig.IIntScmLogDomainService;
import kd.hdtc.hrdi.business.domain.monitor.bean.CommonSubMsgRecordContentBean;
import kd.hdtc.hrdi.business.domain.monitor.entity.IMsgRecordLogEntityService;

public class CommonIntDomainServiceImpl implements ICommonIntDomainService {

    private static final Log LOG = LogFactory.getLog(CommonIntDomainServiceImpl.class);

    private final IIscServiceFlowDomainService serviceFlowDomainService;
    private final IIntScmLogDomainService logDomainService;
    private final IIntRelationDomainService iIntRelationDomainService;
    private final IMsgRecordLogEntityService msgRecordLogEntityService;

    public CommonIntDomainServiceImpl() {
        serviceFlowDomainService = ServiceFactory.getService(IIscServiceFlowDomainService.class);
        logDomainService = ServiceFactory.getService(IIntScmLogDomainService.class);
        iIntRelationDomainService = ServiceFactory.getService(IIntRelationDomainService.class);
        msgRecordLogEntityService = ServiceFactory.getService(IMsgRecordLogEntityService.class);
    }

    /**
     * 通用集成处理
     *
     * @param boIdList         boIdList
     * @param entityNumber     entityNumber
     * @param msgSubNo         msgSubNo
     * @param number           subMsgRecordNumber
     */
    @Override
    public List<Long> handleCommonInt(List<Long> boIdList, String entityNumber, String msgSubNo, String number) {
        // The "2" and null arguments go to the query unchanged; each relation returned produces
        // exactly one log record below.
        DynamicObject[] intRelations = iIntRelationDomainService.queryEnableDataByMsgSubNo(entityNumber,
                "2", null, msgSubNo);

        // Holds one log id per relation, in relation order; stays empty, not null, when no
        // relation matches.
        List<Long> msgRecordLogIdList = Lists.newArrayListWithExpectedSize(16);
       if (ArrayUtils.isNotEmpty(intRelations)){
            Arrays.stream(intRelations).forEach(intRelation -> {
                // A fresh bean is built for every relation, but all of them have identical
                // content; only the relation passed to the save differs.
                CommonSubMsgRecordContentBean commonSubMsgRecordContentBean = getCommonSubMsgRecordContentBean(boIdList,
                        entityNumber, msgSubNo, number);

               Long msgRecordLogId =  msgRecordLogEntityService.saveCommonSubMsgRecordLog(commonSubMsgRecordContentBean, intRelation);
               msgRecordLogIdList.add(msgRecordLogId);
            });
        }
       return msgRecordLogIdList;
    }


    /**
     * 通用集成执行处理
     *
     * @param msgContent  消息内容
     * @param intRelation 集成关系
     * @return errorInfo
     */
    @Override
    public String outCommonIntHandle(String msgContent, DynamicObject intRelation) {
        Map<String, Object> result;
        String errorInfo = "";
        // Only relations of type isc_service_flow are executed; any other type just logs an error
        // and returns the empty errorInfo.
        if ("isc_service_flow".equals(intRelation.getString("inttype"))) {
            DynamicObject iscFlow = intRelation.getDynamicObject("intscm");
            // A relation without a linked flow returns the empty errorInfo without invoking
            // anything or saving an integration log.
            if (iscFlow == null) {
                LOG.info("Integration relation ({}) has no service flow");
            } else {
                // The content is parsed into the same bean type that handleCommonInt fills, so the
                // id list and record number come back out of it.
                CommonSubMsgRecordContentBean commonSubMsgRecordContentBean = JSONObject
                        .parseObject(msgContent, CommonSubMsgRecordContentBean.class);

                Map<String, Object> otherParamMap = Maps.newHashMapWithExpectedSize(1);
                otherParamMap.put("number", commonSubMsgRecordContentBean.getNumber());
                // Parameters are positional: the id list first, then a map holding the number; ids
                // [1001, 1002] with number "R1" give [[1001, 1002], {number=R1}].
                List<Object> paramList = Lists.newArrayListWithExpectedSize(1);
                paramList.add(commonSubMsgRecordContentBean.getIdList());
                paramList.add(otherParamMap);
                try {
                    // The flow is invoked by its number field, not by its id.
                    result = serviceFlowDomainService.invokeServiceFlow(iscFlow.get("number"), paramList);
                    LOG.info("Service flow execute result{}", result);
                    // Reads output.rtn.data.result.errorMsg. A missing level throws inside the
                    // try, so it is logged and rethrown. A null errorMsg gives an empty text.
                    errorInfo = Objects.toString(((Map<String, Object>) ((Map<String, Object>) ((Map<String, Object>)
                            ((Map<String, Object>) result.get("output")).get("rtn")).get("data"))
                            .get("result")).get("errorMsg"), "");
                } catch (Exception e) {
                    // The exception is rethrown after logging, so a failed call never reaches
                    // saveIntScmLog and leaves no integration log.
                    LOG.error("handleCommonInt flow error:{} ", e.getMessage());
                    throw e;
                }
                // The integration log is written only after the flow ran and its error message was
                // read, pairing the flow with the relation's intsource.
                logDomainService.saveIntScmLog(iscFlow,intRelation.getDynamicObject("intsource"));
            }
        } else {
            LOG.error("Do not support isc trigger schema.");
        }
        return errorInfo;
    }

    private CommonSubMsgRecordContentBean getCommonSubMsgRecordContentBean(List<Long> idList, String entityNumber, String msgSubNo, String number) {
        CommonSubMsgRecordContentBean commonSubMsgRecordContentBean = new CommonSubMsgRecordContentBean();
        commonSubMsgRecordContentBean.setNumber(number);
        commonSubMsgRecordContentBean.setMsgSubNo(msgSubNo);
        commonSubMsgRecordContentBean.setEntityNumber(entityNumber);
        commonSubMsgRecordContentBean.setIdList(idList);
        return commonSubMsgRecordContentBean;
    }


}
