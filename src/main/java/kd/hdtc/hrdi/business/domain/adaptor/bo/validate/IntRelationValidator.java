/*
 * Fails every mid row in the batch when no enabled integration relation is found for the business
 * entity. The entity is taken from the first business object, so the map must not be empty and
 * every key must share one entity type.
 */
package kd.hdtc.hrdi.business.domain.adaptor.bo.validate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.intgovern.IIntRelationDomainService;

/**
 * 来源系统有启用的集成关系校验器
 */
public class IntRelationValidator implements IMidTableDataValidator {

    private final IIntRelationDomainService iIntRelationDomainService =
            ServiceFactory.getService(IIntRelationDomainService.class);

    private final String INT_RELATION_EXISTS_ERROR = ResManager.loadKDString("请配置来源系统对应的启用的HR集成关系。",
            "IntRelationValidator_0", "hdtc-hrdi-business", new Object[0]);

    @Override
    public Map<Long, String> validate(Map<DynamicObject, List<DynamicObject>> dynMap) {
        List<DynamicObject> bizDynList = new ArrayList<>(dynMap.keySet());
        String entityNumber = bizDynList.get(0).getDataEntityType().getName();
        DynamicObject[] intRelations = iIntRelationDomainService.queryEnableData(entityNumber, "1", null);
        Map<Long, String> resultMap = new HashMap<>(16);
        // The check is all-or-nothing: if any relation is found, the result is empty; if none is
        // found, every row of every group gets the same message.
        if (ArrayUtils.isEmpty(intRelations)) {
            dynMap.forEach((bizDyn, midDynList) ->
                    midDynList.forEach(midDyn -> resultMap.put(midDyn.getLong("id"), INT_RELATION_EXISTS_ERROR)));
        }
        return resultMap;
    }
}
