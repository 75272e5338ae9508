/*
 * Queries enabled integration relations in "hrdi_intrelation" by one of three sets of criteria,
 * each combined with the common enable filter and loading the same field list. Two methods share a
 * filter on the source's entity, the direction and an optional type. The third filters on
 * direction, source id and source system id.
 */
package kd.hdtc.hrdi.business.domain.intgovern.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hdtc.hrdbs.common.constants.QFilterConstants;
import kd.hdtc.hrdi.business.domain.intgovern.IIntRelationDomainService;

/**
 * 集成关系服务实现，只查询启用的集成关系。方向 "1" 为传入（来源系统到HR），"2" 为传出。
 */
public class IntRelationDomainServiceImpl implements IIntRelationDomainService {

    private static final String ENTITY_NUMBER = "hrdi_intrelation";

    private static final String SELECT_FIELDS = String.join(",", "id", "number", "name", "intsource",
            "sourcesys", "direction", "inttype", "intscm", "msgsubno");

    @Override
    public DynamicObject[] queryEnableDataByMsgSubNo(String entityNumber, String direction, String intType, String msgSubNo) {
        QFilter filter = getEntityFilter(entityNumber, direction, intType);
        // The message subscription number is added as a further condition on the filter built by
        // getEntityFilter.
        filter.and("msgsubno", "=", msgSubNo);
        return BusinessDataServiceHelper.load(ENTITY_NUMBER, SELECT_FIELDS, new QFilter[]{filter, QFilterConstants.Q_ENABLE});
    }

    @Override
    public DynamicObject[] queryEnableData(String entityNumber, String direction, String intType) {
        QFilter filter = getEntityFilter(entityNumber, direction, intType);
        return BusinessDataServiceHelper.load(ENTITY_NUMBER, SELECT_FIELDS, new QFilter[]{filter, QFilterConstants.Q_ENABLE});
    }

    @Override
    public DynamicObject[] queryEnableData(String direction, Long intSourceId, Long sourceSysId) {
        QFilter filter = new QFilter("direction", "=", direction);
        // All three conditions must hold at once: a relation must match the direction, the
        // integration source and the source system.
        filter.and("intsource", "=", intSourceId).and("sourcesys", "=", sourceSysId);
        return BusinessDataServiceHelper.load(ENTITY_NUMBER, SELECT_FIELDS, new QFilter[]{filter, QFilterConstants.Q_ENABLE});
    }

    /**
     * 按集成源的实体与方向过滤，集成类型为空时不限类型
     */
    private QFilter getEntityFilter(String entityNumber, String direction, String intType) {
        // The entity is matched through the relation's intsource reference, so relations are found
        // by their source's entityobj rather than by a field of their own.
        QFilter filter = new QFilter("intsource.entityobj", "=", entityNumber);
        filter.and("direction", "=", direction);
        // A null intType skips the type condition, so relations of every type in that direction
        // are returned. An empty string is still applied as a condition.
        if (intType != null) {
            filter.and("inttype", "=", intType);
        }
        return filter;
    }
}
