/*
 * Rejects mid-table rows flagged is_delete when the business entity's enabled scene rule has no
 * delete scene. The entity is taken from the first business object, so every key must share one
 * entity type and the map must not be empty. Entities in the person-attached category skip the
 * check and get an empty result.
 */
package kd.hdtc.hrdi.business.domain.adaptor.bo.validate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.adaptor.IIntSceneRuleDomainService;
import kd.hdtc.hrdi.business.domain.intgovern.IIntEntityCategoryDomainService;
import kd.hdtc.hrdi.common.adaptor.enums.IntSceneEnum;
import kd.hdtc.hrdi.common.enums.BizCategoryEnum;

/**
 * 删除场景校验器
 */
public class DeleteSceneValidator implements IMidTableDataValidator {
    /**
     * Both services are resolved once per validator instance through ServiceFactory.
     */
    private final IIntSceneRuleDomainService sceneRuleDomainService = ServiceFactory.getService(IIntSceneRuleDomainService.class);
    private final IIntEntityCategoryDomainService entityCategoryDomainService = ServiceFactory.getService(IIntEntityCategoryDomainService.class);

    private final String DELETE_SCENE_ERROR = ResManager.loadKDString("该业务不支持删除场景。",
            "DeleteSceneValidator_0", "hdtc-hrdi-business", new Object[0]);

    @Override
    public Map<Long, String> validate(Map<DynamicObject, List<DynamicObject>> dynMap) {
        String bizNumber = dynMap.keySet().iterator().next().getDataEntityType().getName();
        Map<Long, String> resultMap = new HashMap<>(16);
        BizCategoryEnum bizCategoryEnum = entityCategoryDomainService.getCategoryByEntityNumber(bizNumber);
        // Categories are compared by code.
        if (StringUtils.equals(BizCategoryEnum.PERSON_ATTACHED.getCode(), bizCategoryEnum.getCode())) {
            // 人员附属业务不进行校验
            return resultMap;
        }
        // Decided once for the whole batch, because every row belongs to the same entity.
        boolean deleteScene = isDeleteScene(bizNumber);
        if (!deleteScene) {
            dynMap.forEach((bizDyn, midDynList) -> {
                midDynList.forEach(midDyn -> {
                    Boolean isDelete = midDyn.getBoolean("is_delete");
                    // 不支持删除场景的组件和业务，不能删除数据
                    if (isDelete) {
                        // Every flagged row in the batch gets the same message, and rows that are
                        // not deletions are left alone.
                        resultMap.put(midDyn.getLong("id"), DELETE_SCENE_ERROR);
                    }
                });
            });
        }
        return resultMap;
    }

    private boolean isDeleteScene(String bizNumber) {
        DynamicObject enabledSceneRule = sceneRuleDomainService.getEnabledSceneRule(bizNumber);
        // With no enabled rule, the method returns false, so any delete row is rejected.
        if (enabledSceneRule != null) {
            DynamicObjectCollection ruleEntry = enabledSceneRule.getDynamicObjectCollection("ruleentry");
            for (DynamicObject rule : ruleEntry) {
                // 存在删除场景，则说明该业务支持删除场景
                if (IntSceneEnum.DELETE.getSceneType().equals(rule.getString("scenetype"))) {
                    return true;
                }
            }
        }
        return false;
    }
}
