/*
 * Looks up the enabled integration scene rule of a business entity in "hrdi_intscenerule", loading
 * its write type and the scene types of its rule entries.
 */
package kd.hdtc.hrdi.business.domain.adaptor.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hdtc.hrdbs.common.constants.QFilterConstants;
import kd.hdtc.hrdi.business.domain.adaptor.IIntSceneRuleDomainService;

/**
 * 集成场景规则服务实现：规则按业务实体维护，写入方式 writetype，分录 ruleentry 的场景类型 scenetype 见 IntSceneEnum
 */
public class IntSceneRuleDomainServiceImpl implements IIntSceneRuleDomainService {

    private static final String ENTITY_NUMBER = "hrdi_intscenerule";

    private static final String SELECT_FIELDS = String.join(",", "id", "number", "name", "entityobj", "writetype",
            "ruleentry.scenetype");

    @Override
    public DynamicObject getEnabledSceneRule(String entityNumber) {
        QFilter filter = new QFilter("entityobj", "=", entityNumber);
        // Both filters apply together: entityobj must equal the entity number, and the rule must
        // pass the common enable filter.
        DynamicObject[] sceneRules = BusinessDataServiceHelper.load(ENTITY_NUMBER, SELECT_FIELDS,
                new QFilter[]{filter, QFilterConstants.Q_ENABLE});
        // If several enabled rules match, the first one loaded is returned. If none match, the
        // result is null.
        return sceneRules.length == 0 ? null : sceneRules[0];
    }
}
