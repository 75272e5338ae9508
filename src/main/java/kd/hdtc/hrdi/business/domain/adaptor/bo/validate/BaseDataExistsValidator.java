/*
 * Checks mid-table rows for base-data values that do not exist in the mapping data. The mapping
 * data and the set of multi base-data fields come from the current IntBizSyncContext, which must
 * be set before validate runs. Only fields whose mid-table config marks them as integration
 * fields, base data and validate-exist are checked. All mid rows of one business object are
 * checked as a group, and any error found in the group is assigned to every row id in it.
 */
package kd.hdtc.hrdi.business.domain.adaptor.bo.validate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdi.business.domain.adaptor.context.IntBizSyncContext;
import kd.hdtc.hrdi.common.pojo.MidTableConfig;
import kd.hdtc.hrdi.common.pojo.MidTableConfigField;

/**
 * 基础资料存在性校验器
 */
public class BaseDataExistsValidator implements IMidTableDataValidator {

    private final String BASE_DATA_EXISTS_ERROR = ResManager.loadKDString("字段“%1$s”对应的值“%2$s”在基础资料中不存在。",
            "BaseDataExistsValidator_0", "hdtc-hrdi-business", new Object[0]);

    @Override
    public Map<Long, String> validate(Map<DynamicObject, List<DynamicObject>> dynMap) {
        // The outer key is the field's number alias; the inner map goes from the raw value string
        // to the matching base-data object.
        Map<String, Map<String, DynamicObject>> basedataMappingMap = IntBizSyncContext.get().getBasedataMappingMap();
        Set<String> mulBasedataFieldSet = IntBizSyncContext.get().getMulBasedataFieldSet();

        List<MidTableConfigField> baseDataExistsFieldConfigList = getBaseDataExistsFieldConfig();
        Map<Long, String> resultMap = new HashMap<>(16);

        // With no configured fields the result is an empty map and the rows are never read.
        if (CollectionUtils.isNotEmpty(baseDataExistsFieldConfigList)) {
            dynMap.forEach((bizDyn, midDynList) -> {
                List<Long> midDynIdList = new ArrayList<>(10);
                StringBuilder msgBuilder = new StringBuilder();
                midDynList.forEach(midDyn -> {
                    // 基础资料类型字段
                    msgBuilder.append(validateExists(midDyn, baseDataExistsFieldConfigList, mulBasedataFieldSet,
                            basedataMappingMap));
                    // Ids are collected so that one combined message can be attached to every row
                    // of the group.
                    midDynIdList.add(midDyn.getLong("id"));
                });
                String errorInfo = msgBuilder.toString();
                if (StringUtils.isNotEmpty(errorInfo)) {
                    // For example, if a business object has rows 11 and 12 and only row 12 holds
                    // an unknown value, rows 11 and 12 both get the same message.
                    midDynIdList.forEach(midDynId -> resultMap.put(midDynId, errorInfo));
                }
            });
        }
        return resultMap;
    }

    private String validateExists(DynamicObject midDyn, List<MidTableConfigField> baseDataExistsFieldConfigList,
                                  Set<String> mulBasedataFieldSet, Map<String, Map<String, DynamicObject>> basedataMappingMap) {
        StringBuilder msgBuilder = new StringBuilder();
        for (MidTableConfigField fieldConfig : baseDataExistsFieldConfigList) {
            // The same alias reads the row value and keys basedataMappingMap, so the two must
            // match.
            String field = fieldConfig.getNumberAlias();
            String baseDataValue = midDyn.getString(field);
            // Empty values are not checked.
            if (StringUtils.isEmpty(baseDataValue)) {
                continue;
            }
            Map<String, DynamicObject> basedataValueMap = basedataMappingMap.get(field);
            if (basedataValueMap == null) {
                // basedataMappingMap中都没有的，直接返回不存在错误
                msgBuilder.append(buildErrorMsg(fieldConfig, baseDataValue));
                continue;
            }
            // A field counts as multi base-data only when its alias is in the context's field set.
            if (mulBasedataFieldSet.contains(field)) {
                // 多基础资料类型
                msgBuilder.append(validateMulBasedata(fieldConfig, basedataValueMap, baseDataValue));
            } else {
                // 普通基础资料类型
                msgBuilder.append(validateBasedata(fieldConfig, basedataValueMap, baseDataValue));
            }
        }
        return msgBuilder.toString();
    }

    private String validateBasedata(MidTableConfigField fieldConfig, Map<String, DynamicObject> basedataValueMap,
                                    String baseDataValue) {
        // 判断basedataValueMap中是否包含baseDataValue
        if (basedataValueMap.get(baseDataValue) == null) {
            return buildErrorMsg(fieldConfig, baseDataValue);
        }
        return "";
    }

    private String validateMulBasedata(MidTableConfigField fieldConfig, Map<String, DynamicObject> basedataValueMap,
                                       String baseDataValue) {
        StringBuilder errorMsg = new StringBuilder();
        // Each comma-separated part is looked up on its own: "A01,A02" checks "A01" and "A02" and
        // reports each missing one. Parts are not trimmed, so a space after a comma becomes part
        // of the lookup key.
        Arrays.stream(baseDataValue.split(",")).forEach(value -> {
            if (basedataValueMap.get(value) == null) {
                errorMsg.append(buildErrorMsg(fieldConfig, value));
            }
        });
        return errorMsg.toString();
    }

    private String buildErrorMsg(MidTableConfigField fieldConfig, String baseDataValue) {
        String entityName = fieldConfig.getEntityName();
        // A trailing asterisk is stripped for display: for example, "Org*" is shown as "Org".
        if (!StringUtils.isEmpty(entityName) && entityName.endsWith("*")) {
            entityName = entityName.substring(0, entityName.length() - 1);
        }
        // The first argument is the config's entity name, not the field key.
        return String.format(Locale.ROOT, BASE_DATA_EXISTS_ERROR, entityName, baseDataValue);
    }

    private List<MidTableConfigField> getBaseDataExistsFieldConfig() {
        MidTableConfig midTableConfig = IntBizSyncContext.get().getMidTableConfig();
        List<MidTableConfigField> baseDataExistsFieldConfigList = new ArrayList<>(16);
        midTableConfig.getFieldConfigList().forEach(fieldConfig -> {
            // A field is included only when all three flags are set.
            if (fieldConfig.isIntField() && fieldConfig.isBaseData() && fieldConfig.isValidateExist()) {
                baseDataExistsFieldConfigList.add(fieldConfig);
            }
        });
        return baseDataExistsFieldConfigList;
    }
}
