/*
 * Checks base-data references on objects that were filled from input values. Each single or multi
 * base-data field that was given a non-empty input value must have resolved to a referenced
 * object. The field list is read once from the metadata of the first key's entity type, so all
 * keys must share one entity type. The result maps each failing object's id, as a string, to its
 * concatenated messages; objects with no errors are left out.
 */
package kd.hdtc.hrdi.business.domain.adaptor.basedata.validate.impl;

import com.google.common.collect.ImmutableSet;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.businessfield.MulBasedataField;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hdtc.hrdi.business.domain.adaptor.basedata.validate.IBaseDataValidator;

public class BaseDataExistsValidator implements IBaseDataValidator {

    /**
     * %1$s takes the field's display name and %2$s takes the input value that could not be
     * resolved.
     */
    private final String BASE_DATA_EXISTS_ERROR = ResManager.loadKDString("字段“%1$s”对应的值“%2$s”在基础资料中不存在。",
            "BaseDataExistsValidator_0", "hdtc-hrdi-business", new Object[0]);

    /**
     * These keys are never checked, even when the entity defines them as base-data fields.
     */
    private final Set<String> ignoreFieldSet = ImmutableSet.of("creator", "modifier", "disabler");

    @Override
    public Map<String, String> validate(Map<DynamicObject, Map<String, Object>> dynMap, String uniqueField) {
        Map<String, String> resultMap = new HashMap<>(16);

        // Returning here also protects getBaseDataFields, whose iterator().next() would throw
        // NoSuchElementException on an empty key set.
        if (CollectionUtils.isEmpty(dynMap)) {
            return resultMap;
        }
        Map<String, String> baseDataFieldMap = getBaseDataFields(dynMap);
        // The entity has no base-data fields, so there is nothing to check.
        if (CollectionUtils.isEmpty(baseDataFieldMap)) {
            return resultMap;
        }

        dynMap.forEach((baseDataDyn, dataMap) -> {
            // 依次校验字段是否存在
            String msg = doValidate(baseDataDyn, dataMap, baseDataFieldMap);
            if (StringUtils.isNotEmpty(msg)) {
                // The id becomes the result key through string concatenation: for example, 1001L
                // becomes "1001".
                resultMap.put(baseDataDyn.getLong("id") + "", msg);
            }
        });
        return resultMap;
    }

    /**
     * Walks the entity's base-data fields for one object and returns an empty string when none of
     * them fails.
     */
    private String doValidate(DynamicObject baseDataDyn, Map<String, Object> dataMap, Map<String, String> baseDataFieldMap) {
        StringBuilder stringBuilder = new StringBuilder();
        baseDataFieldMap.forEach((key, name) -> {
            if (ignoreFieldSet.contains(key)) {
                return;
            }
            Object value = dataMap.get(key);
            // A missing or empty input value means nothing was requested, so an unset reference is
            // not an error.
            if (value == null || value.equals("")) {
                return;
            }
            // The input had a value, but the object's field is null or an empty multi base-data
            // collection, so the lookup failed.
            Object fieldValue = baseDataDyn.get(key);
            // Because && binds tighter than ||, this reads as null OR (a collection that is
            // empty).
            if (fieldValue == null || fieldValue instanceof DynamicObjectCollection && ((DynamicObjectCollection) fieldValue).isEmpty()) {
                String errorInfo = String.format(Locale.ROOT, BASE_DATA_EXISTS_ERROR, name, value);
                // Messages are joined with no separator, so two failing fields give two sentences
                // back to back.
                stringBuilder.append(errorInfo);
            }
        });
        return stringBuilder.toString();
    }

    private Map<String, String> getBaseDataFields(Map<DynamicObject, Map<String, Object>> dynMap) {
        DynamicObject baseDataDyn = dynMap.keySet().iterator().next();
        List<EntityItem<?>> allEntityItems =
                MetadataUtils.getAllEntityItems(baseDataDyn.getDataEntityType().getName());
        Map<String, String> baseDataFieldMap = new HashMap<>(16);
        allEntityItems.forEach(entityItem -> {
            // Only single and multi base-data fields are kept, each mapped from its key to its
            // localized display name.
            if (entityItem instanceof BasedataField || entityItem instanceof MulBasedataField) {
                baseDataFieldMap.put(entityItem.getKey(), entityItem.getName().getLocaleValue());
            }
        });
        return baseDataFieldMap;
    }
}
