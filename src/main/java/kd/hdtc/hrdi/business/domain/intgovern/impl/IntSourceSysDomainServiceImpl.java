/*
 * Loads source system records from "hrdi_sourcesys" by number and returns them keyed by number.
 * The lookup by a number set keeps only enabled systems. The lookup by initialization source
 * systems takes the map's keys as numbers and does not filter on enable.
 */
package kd.hdtc.hrdi.business.domain.intgovern.impl;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hdtc.hrdbs.common.constants.QFilterConstants;
import kd.hdtc.hrdi.business.domain.intgovern.IIntSourceSysDomainService;

/**
 * 来源系统服务实现
 */
public class IntSourceSysDomainServiceImpl implements IIntSourceSysDomainService {

    private static final String ENTITY_NUMBER = "hrdi_sourcesys";

    private static final String SELECT_FIELDS = String.join(",", "id", "number", "name", "enable");

    /**
     * 只查启用的来源系统
     */
    @Override
    public Map<String, DynamicObject> querySourceSysByNumberList(Set<String> numberSet) {
        QFilter filter = new QFilter("number", "in", numberSet);
        return toNumberMap(BusinessDataServiceHelper.load(ENTITY_NUMBER, SELECT_FIELDS, new QFilter[]{filter, QFilterConstants.Q_ENABLE}));
    }

    /**
     * 编码与初始化中间表来源系统编码相同的来源系统
     */
    @Override
    public Map<String, DynamicObject> querySourceSysByHRICNumber(Map<String, DynamicObject> hricSourceSysMap) {
        // Only the keys of hricSourceSysMap are read; its values are not used.
        QFilter filter = new QFilter("number", "in", hricSourceSysMap.keySet());
        return toNumberMap(BusinessDataServiceHelper.load(ENTITY_NUMBER, SELECT_FIELDS, new QFilter[]{filter}));
    }

    private Map<String, DynamicObject> toNumberMap(DynamicObject[] sourceSysDyns) {
        // On a duplicate number, the first record loaded is kept instead of toMap throwing
        // IllegalStateException. Example: two records numbered "S01" give one entry holding the
        // first of them.
        return Arrays.stream(sourceSysDyns).collect(Collectors.toMap(dy -> dy.getString("number"), Function.identity(), (dy1, dy2) -> dy1));
    }
}
