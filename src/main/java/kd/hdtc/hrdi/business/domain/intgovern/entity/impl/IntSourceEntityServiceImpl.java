/*
 * Entity service for "hrdi_intsource" records that sets their API publish flag in bulk. It reloads
 * the given records by id with only id and ispublishapi, sets the flag on each, and saves them in
 * one call.
 */
package kd.hdtc.hrdi.business.domain.intgovern.entity.impl;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrdi.business.domain.intgovern.entity.IIntSourceEntityService;

/**
 * 集成源实体服务
 */
public class IntSourceEntityServiceImpl extends AbstractBaseEntityService implements IIntSourceEntityService {

    public IntSourceEntityServiceImpl() {
        super("hrdi_intsource");
    }

    /**
     * The stored records are reloaded by id, so objects read with only some fields do not
     * overwrite the rest.
     */
    @Override
    public void batchChangePublishStatus(DynamicObject[] intSourceDyns, boolean isPublish) {
        // Only the ids of the passed objects are used; their other field values play no part.
        List<Long> idList = Arrays.stream(intSourceDyns).map(dy -> dy.getLong("id")).collect(Collectors.toList());
        // An id with no stored record is not matched and so is not updated.
        DynamicObject[] dbIntSources = query("id,ispublishapi", new QFilter[]{new QFilter("id", "in", idList)});
        Arrays.stream(dbIntSources).forEach(dy -> dy.set("ispublishapi", isPublish));
        // Only the reloaded copies are changed and saved; the objects passed in keep their
        // previous flag value in memory.
        SaveServiceHelper.save(dbIntSources);
    }
}
