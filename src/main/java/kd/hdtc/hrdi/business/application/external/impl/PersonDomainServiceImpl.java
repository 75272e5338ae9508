/*
 * Resolves four-level person ids (person, employee, cmpemp, depemp) for person-related entities,
 * records integration message logs, and invokes integration service flows for person main data and
 * attachment data. The handle methods find the enabled integration relations for a message
 * sub-number and save one message record log per relation, returning the log ids. The out methods
 * take one such relation, call its service flow with positional parameters, read the flow's error
 * message and then save an integration log. getPersonMainEntity merges built-in entity-to-field
 * mappings with plugin extensions, and getFourFloorPersonIdEntryList uses it to choose the lookup
 * query.
 */
package kd.hdtc.hrdi.business.application.external.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdi.business.application.external.IIscServiceFlowDomainService;
import kd.hdtc.hrdi.business.application.external.IPersonDomainService;
import kd.hdtc.hrdi.business.application.external.entity.IPersonEntityService;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.intgovern.IIntRelationDomainService;
import kd.hdtc.hrdi.business.domain.intserviceconfig.IIntScmLogDomainService;
import kd.hdtc.hrdi.business.domain.monitor.bean.PersonSubMsgRecordContentBean;
import kd.hdtc.hrdi.business.domain.monitor.entity.IMsgRecordLogEntityService;
import kd.hdtc.hrdi.common.adaptor.constants.PersonConstants;
import kd.hdtc.hrdi.common.pojo.FourFloorPersonIdEntry;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.sdk.hdtc.hrdi.adaptor.extend.IPersonMainEntityExtend;

@SuppressWarnings({"rawtypes", "unchecked"})
public class PersonDomainServiceImpl implements IPersonDomainService {
    private static final Log LOG = LogFactory.getLog(PersonDomainServiceImpl.class);

    // Collaborators are looked up once per instance through ServiceFactory and shared by all
    // methods below.
    private final IPersonEntityService iPersonEntityService = ServiceFactory.getService(IPersonEntityService.class);
    private final IMsgRecordLogEntityService msgRecordLogEntityService = ServiceFactory.getService(IMsgRecordLogEntityService.class);
    private final IIscServiceFlowDomainService serviceFlowDomainService = ServiceFactory.getService(IIscServiceFlowDomainService.class);
    private final IIntScmLogDomainService logDomainService = ServiceFactory.getService(IIntScmLogDomainService.class);
    private final IIntRelationDomainService iIntRelationDomainService = ServiceFactory.getService(IIntRelationDomainService.class);

    @Override
    public List<FourFloorPersonIdEntry> getFourFloorPersonIdEntryList(String entityNumber, List<Long> idList, IPersonMainEntityExtend personMainEntityExtend) {
        // With no ids there is nothing to look up, so an empty mutable list is returned and no
        // query runs.
        if (CollectionUtils.isNotEmpty(idList)) {
            Map<String, String> personMainEntity = getPersonMainEntity(personMainEntityExtend);
            // The mapped field names the column holding the person reference for this entity; it
            // decides which of the three queries below is used.
            String field = personMainEntity.get(entityNumber);
            List<FourFloorPersonIdEntry> fourFloorPersonDbList;
            if ("person.id".equals(field)) {
                fourFloorPersonDbList = iPersonEntityService.listFieldsFilterInfo(entityNumber, idList);
            } else {
                // Entities in EMP_ENTITY_NUMBER are queried with an explicit "field in idList"
                // filter; any other entity falls through to the main-file lookup.
                if (PersonConstants.EMP_ENTITY_NUMBER.contains(entityNumber)) {
                    fourFloorPersonDbList = iPersonEntityService.getFourFloorPersonModelsWithFilter(field, idList, new QFilter(field, "in", idList));
                } else {
                    fourFloorPersonDbList = iPersonEntityService.getMainFileFourFloorPersonModels(field, idList);
                }
            }
            return fourFloorPersonDbList;
        }
        return new ArrayList<>();
    }

    @Override
    public Map<Long, FourFloorPersonIdEntry> getFourPersonIds(List<Long> depempIdList) {
        List<Map<String, Object>> depempInfoList = iPersonEntityService.getDepempInfo(depempIdList);
        if (CollectionUtils.isEmpty(depempInfoList)) {
            return new HashMap<>();
        }
        Map<Long, FourFloorPersonIdEntry> resultMap = Maps.newHashMapWithExpectedSize(depempInfoList.size());
        // Each row becomes one FourFloorPersonIdEntry filled from its recognised keys; keys other
        // than the four below are ignored, and a value that is not a Long fails the cast with
        // ClassCastException.
        depempInfoList.forEach(depempInfoMap -> {
            FourFloorPersonIdEntry fourFloorPerson = new FourFloorPersonIdEntry();
            depempInfoMap.forEach((field, value) -> {
                switch (field) {
                    case "person" ->
                            fourFloorPerson.setPersonId((Long) value);
                    case "employee" ->
                            fourFloorPerson.setEmployeeId((Long) value);
                    case "cmpemp" ->
                            fourFloorPerson.setCmpempId((Long) value);
                    case "depemp" -> {
                        fourFloorPerson.setDepempId((Long) value);
                        // The entry is keyed by its depemp id as soon as that key is met, so ids
                        // set later in the same row still land on the stored object; a row without
                        // "depemp" is dropped, and a repeated depemp id replaces the earlier
                        // entry.
                        resultMap.put((Long) value, fourFloorPerson);
                    }
                }
            });
        });

        return resultMap;
    }

    @Override
    public Map<String, String> getPersonMainEntity(IPersonMainEntityExtend personMainEntityExtend) {
        HRPluginProxy<IPersonMainEntityExtend> pluginProxy = HRPlugInProxyFactory.create(personMainEntityExtend, IPersonMainEntityExtend.class, "kd.sdk.hdtc.hrdi.adaptor.extend.IPersonMainEntityExtend", null);
        List<Map<String, String>> resultList = pluginProxy.callReplaceIfPresent(iPersonMainEntityExtend -> iPersonMainEntityExtend.getPersonMainExtEntity());
        // Built-in mappings go in first so that plugin results, added in list order, override them
        // per entity number; e.g. a plugin returning {X: "f"} replaces a built-in value for X.
        Map<String, String> personExtEntityMap = new HashMap<>(16);
        personExtEntityMap.putAll(PersonConstants.PERSON_ENTITY_NUMBER);
        for (Map<String, String> resultMap : resultList) {
            // Empty plugin maps are skipped so they neither log nor change the merged result.
            if (CollectionUtils.isNotEmpty(resultMap)) {
                LOG.info("PersonCommonSync getPersonMainEntity:{}", resultMap);
                personExtEntityMap.putAll(resultMap);
            }
        }
        return personExtEntityMap;
    }

    @Override
    public List<Long> handlePersonMainInt(FourFloorPersonIdEntry fourFloorPersonIdEntry, boolean isDel, String caller, String variationType, List<String> changePersonEntityList, String msgSubNo, String msgNo) {
        // Only enabled relations for the employee integration entity, type "2" and the
        // service-flow kind that match this message sub-number are used.
        DynamicObject[] intRelations = iIntRelationDomainService.queryEnableDataByMsgSubNo("hrpi_emp_integrate", "2", "isc_service_flow", msgSubNo);
        List<Long> msgRecordLogIdList = Lists.newArrayListWithExpectedSize(16);
        // 为每个集成关系保存一条消息记录日志
        for (DynamicObject intRelation : intRelations) {
            // A new bean is built for every relation, so each saved log gets its own content
            // object carrying identical values.
            PersonSubMsgRecordContentBean personSubMsgRecordContentBean = getPersonMainSubMsgRecordContentBean(fourFloorPersonIdEntry, isDel, caller, variationType, changePersonEntityList, msgSubNo, msgNo);
            Long msgRecordLogId = msgRecordLogEntityService.savePersonSubMsgRecordLog(personSubMsgRecordContentBean, intRelation);
            // The returned ids follow the order of the queried relations, one per relation.
            msgRecordLogIdList.add(msgRecordLogId);
        }
        return msgRecordLogIdList;
    }

    @Override
    public String personMainOutInt(FourFloorPersonIdEntry fourFloorPersonIdEntry, boolean isDel, String caller, String variationType, List<String> changePersonEntityList, DynamicObject intRelation) {
        // A relation without a service flow is not an error: nothing is invoked, no integration
        // log is written, and an empty error text is returned.
        DynamicObject intScm = intRelation.getDynamicObject("intscm");
        String errorInfo = "";
        // 调用服务流，若无服务流，则不调用
        if (intScm != null) {
            List<Object> param = getPersonMainParam(fourFloorPersonIdEntry, isDel, caller, variationType, changePersonEntityList);
            try {
                Map<String, Object> result = serviceFlowDomainService.invokeServiceFlow(intScm.get("number"), param);
                LOG.info("Service flow execute result{}", result);
                // Every level of output.rtn.data.result must be present and be a Map; a missing
                // level throws, and the catch below logs and rethrows it. A null errorMsg gives an
                // empty text.
                errorInfo = Objects.toString(((Map) ((Map) ((Map) ((Map) result.get("output")).get("rtn")).get("data")).get("result")).get("errorMsg"), "");
            } catch (Exception e) {
                // Only the message is logged before rethrowing, so the caller still sees the
                // failure, and saveIntScmLog below is skipped for a failed or unparsable call.
                LOG.error("executeIscFlowService flow error:{} ", e.getMessage());
                throw e;
            }

            // Reached only after the flow returned and its error message was read; a non-empty
            // errorMsg still counts as completed here and is handed back to the caller.
            logDomainService.saveIntScmLog(intScm, intRelation.getDynamicObject("intsource"));
        } else {
            LOG.info("Integration relation ({}) has no service flow", intRelation.getPkValue());
        }
        return errorInfo;
    }

    // Main-data log content: entity number is fixed to the employee integration entity and the
    // four-level ids travel in the entry itself, unlike the attachment variant, which carries an
    // id list instead.
    private PersonSubMsgRecordContentBean getPersonMainSubMsgRecordContentBean(FourFloorPersonIdEntry fourFloorPersonIdEntry, boolean isDel, String caller, String variationType, List<String> changePersonEntityList, String msgSubNo, String msgNo) {
        PersonSubMsgRecordContentBean personSubMsgRecordContentBean = new PersonSubMsgRecordContentBean();
        personSubMsgRecordContentBean.setNumber(msgNo);
        personSubMsgRecordContentBean.setMsgSubNo(msgSubNo);
        personSubMsgRecordContentBean.setDelete(isDel);
        personSubMsgRecordContentBean.setCaller(caller);
        personSubMsgRecordContentBean.setEntityNumber("hrpi_emp_integrate");
        personSubMsgRecordContentBean.setVariationType(variationType);
        personSubMsgRecordContentBean.setChangePersonEntityList(changePersonEntityList);
        personSubMsgRecordContentBean.setFourFloorPersonIdEntry(fourFloorPersonIdEntry);
        return personSubMsgRecordContentBean;
    }

    // Parameters are positional: four single-element id lists in the order person, employee,
    // cmpemp, depemp, then caller, the delete flag, variation type and changed entity list;
    // inserting or reordering an item shifts every later argument given to the flow.
    private List<Object> getPersonMainParam(FourFloorPersonIdEntry fourFloorPersonIdEntry, boolean isDel, String caller, String variationType, List<String> changePersonEntityList) {
        List<Object> param = Lists.newArrayListWithExpectedSize(16);
        param.add(Collections.singletonList(fourFloorPersonIdEntry.getPersonId()));
        param.add(Collections.singletonList(fourFloorPersonIdEntry.getEmployeeId()));
        param.add(Collections.singletonList(fourFloorPersonIdEntry.getCmpempId()));
        param.add(Collections.singletonList(fourFloorPersonIdEntry.getDepempId()));
        param.add(caller);
        param.add(isDel);
        param.add(variationType);
        param.add(changePersonEntityList);
        return param;
    }

    @Override
    public List<Long> handlePersonAttachInt(List<Long> attachIdList, boolean isDel, String caller, String entityNumber, String msgSubNo, String msgNo) {
        // Same relation lookup as for main data, but keyed by the caller-supplied attachment
        // entity number.
        DynamicObject[] intRelations = iIntRelationDomainService.queryEnableDataByMsgSubNo(entityNumber, "2", "isc_service_flow", msgSubNo);
        List<Long> msgRecordLogIdList = Lists.newArrayListWithExpectedSize(16);
        // 为每个集成关系保存一条消息记录日志
        if (ArrayUtils.isNotEmpty(intRelations)) {
            for (DynamicObject intRelation : intRelations) {
                PersonSubMsgRecordContentBean personSubMsgRecordContentBean = getPersonAttachSubMsgRecordContentBean(entityNumber, attachIdList, isDel, caller, msgSubNo, msgNo);
                Long msgRecordLogId = msgRecordLogEntityService.savePersonSubMsgRecordLog(personSubMsgRecordContentBean, intRelation);
                msgRecordLogIdList.add(msgRecordLogId);
            }
        }
        return msgRecordLogIdList;
    }

    @Override
    public String personAttachOutInt(List<Long> attachIdList, boolean isDel, String caller, DynamicObject intRelation) {
        DynamicObject intScm = intRelation.getDynamicObject("intscm");
        String errorInfo = "";
        // 调用服务流，若无服务流，则不调用
        if (intScm != null) {
            // Attachment flows receive three positional arguments: the whole id list, the caller
            // and the delete flag.
            List<Object> param = Lists.newArrayListWithExpectedSize(16);
            param.add(attachIdList);
            param.add(caller);
            param.add(isDel);

            try {
                Map<String, Object> result = serviceFlowDomainService.invokeServiceFlow(intScm.getString("number"), param);
                LOG.info("Service flow execute result{}", result);
                // Parsed the same way as in personMainOutInt, so a missing level throws into the
                // catch below and a null errorMsg becomes an empty string.
                errorInfo = Objects.toString(((Map) ((Map) ((Map) ((Map) result.get("output")).get("rtn")).get("data")).get("result")).get("errorMsg"), "");
            } catch (Exception e) {
                LOG.error("executeIscFlowService flow error:{} ", e.getMessage());
                throw e;
            }
            // As with main data, the integration log is written only when the flow call and its
            // parsing succeeded.
            logDomainService.saveIntScmLog(intScm, intRelation.getDynamicObject("intsource"));
        } else {
            LOG.info("Integration relation ({}) has no service flow", intRelation.getPkValue());
        }
        return errorInfo;
    }

    // Attachment log content has no variation type, changed-entity list or four-level entry; the
    // affected records are identified by the id list and the caller's entity number.
    private PersonSubMsgRecordContentBean getPersonAttachSubMsgRecordContentBean(String entityNumber, List<Long> attachIdList, boolean isDel, String caller, String msgSubNo, String msgNo) {
        PersonSubMsgRecordContentBean personSubMsgRecordContentBean = new PersonSubMsgRecordContentBean();
        personSubMsgRecordContentBean.setNumber(msgNo);
        personSubMsgRecordContentBean.setIdList(attachIdList);
        personSubMsgRecordContentBean.setMsgSubNo(msgSubNo);
        personSubMsgRecordContentBean.setDelete(isDel);
        personSubMsgRecordContentBean.setCaller(caller);
        personSubMsgRecordContentBean.setEntityNumber(entityNumber);
        return personSubMsgRecordContentBean;
    }
}
