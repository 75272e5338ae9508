// Stand-in for the host platform: registers a generated entity (template fields plus one field per FieldParam, keys unique).
package kd.hdtc.hrdbs.business.application.service.metadata.impl;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LargeTextProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hdtc.hrdbs.business.application.service.metadata.IDynamicMetadataApplicationService;
import kd.hdtc.hrdbs.common.pojo.metadata.BaseParam;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenResult;

public class DynamicMetadataApplicationServiceImpl implements IDynamicMetadataApplicationService {

    @Override
    public MetadataGenResult generate(MetadataGenParam param) {
        BaseParam baseParam = param.getBaseParam();
        List<String> messages = new ArrayList<>();
        JSONObject template = MetadataServiceHelper.getAllNumbers().stream().map(MetadataServiceHelper::getSchema)
                .filter(schema -> schema != null && baseParam.getParentId() != null && baseParam.getParentId().equals(schema.getString("id")))
                .findFirst().orElse(null);
        if (template == null) {
            messages.add("Template " + baseParam.getParentId() + " not found.");
            return new MetadataGenResult(false, messages);
        }
        JSONArray fields = new JSONArray();
        fields.addAll(template.getJSONArray("fields"));
        for (FieldParam fieldParam : param.getFieldParamList()) {
            String type = fieldType(fieldParam, baseParam.getRefEntityNumber());
            if (type == null) {
                messages.add("Field " + fieldParam.getOldNumber() + " of " + fieldParam.getBasedataNumber() + " not found.");
            } else if (fields.stream().anyMatch(field -> fieldParam.getNumber().equals(((JSONObject) field).getString("key")))) {
                messages.add("Field " + fieldParam.getNumber() + " already exists.");
            } else {
                fields.add(new JSONObject().fluentPut("key", fieldParam.getNumber()).fluentPut("name", fieldParam.getName()).fluentPut("type", type));
            }
        }
        if (messages.isEmpty()) {
            MetadataServiceHelper.register(MetadataServiceHelper.build(new JSONObject().fluentPut("number", baseParam.getMetadataNumber())
                    .fluentPut("name", baseParam.getMetadataName()).fluentPut("fields", fields)));
        }
        return new MetadataGenResult(messages.isEmpty(), messages);
    }

    /**
     * The mid-table field type for the source property, or null when the source cannot be found.
     */
    private static String fieldType(FieldParam fieldParam, String refEntityNumber) {
        if (fieldParam.getFieldRuleMap() != null) {
            return "datetime";
        }
        if ("MulBasedataField".equals(fieldParam.getType())) {
            return "largetext";
        }
        String entityNumber = fieldParam.getBasedataNumber() == null ? refEntityNumber : fieldParam.getBasedataNumber();
        MainEntityType entityType = MetadataServiceHelper.find(entityNumber);
        DynamicProperty source = null;
        for (EntityType type : entityType == null ? List.<EntityType>of() : entityType.getAllEntities().values()) {
            source = source == null ? type.getProperty(fieldParam.getOldNumber()) : source;
        }
        if (source == null) {
            return null;
        }
        Class<?>[] kept = {DateTimeProp.class, TimeProp.class, MuliLangTextProp.class, LargeTextProp.class, IntegerProp.class,
            LongProp.class, DecimalProp.class, BooleanProp.class};
        String[] keptTypes = {"datetime", "time", "mulilang", "largetext", "integer", "long", "decimal", "boolean"};
        for (int i = 0; i < kept.length; i++) {
            if (kept[i].isInstance(source)) {
                return keptTypes[i];
            }
        }
        return source instanceof MulBasedataProp ? "largetext" : "text";
    }
}
