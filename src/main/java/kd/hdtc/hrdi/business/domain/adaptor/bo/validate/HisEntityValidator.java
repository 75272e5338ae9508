/*
 * Validates mid-table rows for entities built on the line time-sequence history template whose
 * enabled scene rule has write type "1". For those entities, bsed must be configured as an
 * integration field, and each row that is not a deletion must carry a bsed value. The checks run
 * in order: template, then write type, then field config, then each row. When the check does not
 * apply, the result is null rather than an empty map, so callers must handle null.
 */
package kd.hdtc.hrdi.business.domain.adaptor.bo.validate;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.adaptor.IIntSceneRuleDomainService;
import kd.hdtc.hrdi.business.domain.middle.IMidTableConfigDomainService;
import kd.hdtc.hrdi.common.pojo.MidTableConfig;
import kd.hdtc.hrdi.common.pojo.MidTableConfigField;
import kd.hr.hbp.business.application.impl.newhismodel.HisModelController;
import kd.hr.hbp.common.constants.newhismodel.EnumEntityTpl;

/**
 * 时序历史实体校验器
 */
public class HisEntityValidator implements IMidTableDataValidator {

    private final IMidTableConfigDomainService configDomainService =
            ServiceFactory.getService(IMidTableConfigDomainService.class);

    private final IIntSceneRuleDomainService sceneRuleDomainService =
            ServiceFactory.getService(IIntSceneRuleDomainService.class);

    private final String HIS_ENTITY_VALUE_ERROR = ResManager.loadKDString("该实体为HR时序历史模型实体，" +
            "必须填写生效日期。", "HisEntityValidator_0", "hdtc-hrdi-business", new Object[0]);

    private final String HIS_ENTITY_INTFIELD_ERROR = ResManager.loadKDString("该实体为HR时序历史模型实体，" +
            "生效日期需要设置为集成字段。", "HisEntityValidator_1", "hdtc-hrdi-business", new Object[0]);

    @Override
    public Map<Long, String> validate(Map<DynamicObject, List<DynamicObject>> dynMap) {
        return validateBsed(dynMap);
    }

    private Map<Long, String> validateBsed(Map<DynamicObject, List<DynamicObject>> dynMap) {
        // Reads the entity type from the first key, so the map must not be empty.
        IDataEntityType bizEntityType = dynMap.keySet().iterator().next().getDataEntityType();
        String entityNumber = bizEntityType.getName();
        // 只校验时序HR历史模型实体
        if (!isHisEntity(entityNumber)) {
            return null;
        }

        // An entity with no enabled rule yields "" from getWriteType, which never equals "1", so
        // it is skipped here too.
        if (!StringUtils.equals("1", getWriteType(entityNumber))) {
            // 非基于生效日期不进行校验
            return null;
        }

        Map<Long, String> resultMap = new HashMap<>(16);
        // Computed once per batch from the entity's mid-table config.
        boolean bsedIntField = isBsedIntField(entityNumber);

        dynMap.forEach((bizDyn, midDynList) -> {
            midDynList.forEach(midDyn -> {
                Boolean isDelete = midDyn.getBoolean("is_delete");
                if (isDelete) {
                    // 删除数据不需要进行校验
                    return;
                }
                // The config error takes precedence: when bsed is not an integration field, each
                // row that is not a deletion gets it, whatever its bsed value.
                if (!bsedIntField) {
                    // 没有维护生效日期为集成字段，提示先维护
                    resultMap.put(midDyn.getLong("id"), HIS_ENTITY_INTFIELD_ERROR);
                } else {
                    // 有维护生效日期为集成字段，判断是否填写生效日期
                    if (midDyn.get("bsed") == null) {
                        // Only a null bsed is reported.
                        resultMap.put(midDyn.getLong("id"), HIS_ENTITY_VALUE_ERROR);
                    }
                }
            });
        });
        return resultMap;
    }

    private boolean isHisEntity(String entityNumber) {
        // 判断是否为时序历史模型实体
        String entityTpl = HisModelController.getInstance().entityInhRelation(entityNumber);
        // The template number returned for the entity must equal LINETIMESEQ_TPL's number.
        return EnumEntityTpl.LINETIMESEQ_TPL.getNumber().equals(entityTpl);
    }

    private boolean isBsedIntField(String entityNumber) {
        Set<String> intFieldSet = getIntFields(entityNumber);
        // Matched against the entity numbers of the field configs, not their aliases.
        return intFieldSet.contains("bsed");
    }

    private Set<String> getIntFields(String entityNumber) {
        MidTableConfig midTableConfig = configDomainService.getMidTableConfigByBizNumber(entityNumber);
        Set<String> intFieldSet = new HashSet<>(16);
        midTableConfig.getFieldConfigList().forEach(field -> {
            if (field.isIntField()) {
                intFieldSet.add(field.getEntityNumber());
            }
        });
        return intFieldSet;
    }

    private String getWriteType(String entityNumber) {
        DynamicObject sceneRule = sceneRuleDomainService.getEnabledSceneRule(entityNumber);
        if (sceneRule == null) {
            // The empty string keeps validateBsed from applying its check.
            return "";
        }
        return sceneRule.getString("writetype");
    }
}
