// Stand-in for the host platform: entity types, read from metadata/<number>.json on the classpath or registered at run time.
package kd.bos.servicehelper;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.reflect.ClassPath;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LargeTextProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.TimeProp;

/**
 * Resolves entity types by number: find() returns a cached type or builds one from
 * metadata/<number>.json on the classpath and caches it, and getDataEntityType() throws
 * IllegalArgumentException on a miss. build() adds an id LongProp unless a field is keyed id, adds
 * number and name text fields to base data when absent, keeps daterange and timerange fields as
 * range items rather than properties, adds a <key>_tag text beside each large text, treats a
 * missing type as text, and recurses into entry and subentry fields; an unknown type throws.
 * reset() empties the cache, and getAllNumbers() lists cached numbers plus schema files directly
 * under metadata/.
 */
public class MetadataServiceHelper {
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    public static MainEntityType getDataEntityType(String number) {
        MainEntityType type = find(number);
        if (type == null) {
            throw new IllegalArgumentException("entity not found: " + number);
        }
        return type;
    }

    /**
     * The entity type, or null when there is neither a registered type nor a schema file.
     */
    public static MainEntityType find(String number) {
        if (number == null || number.isEmpty()) {
            return null;
        }
        MainEntityType type = TYPES.get(number);
        if (type == null) {
            JSONObject schema = getSchema(number);
            if (schema == null) {
                return null;
            }
            type = build(schema);
            TYPES.put(number, type);
        }
        return type;
    }

    /**
     * The schema file of an entity, or null.
     */
    public static JSONObject getSchema(String number) {
        try (InputStream in = MetadataServiceHelper.class.getClassLoader().getResourceAsStream("metadata/" + number + ".json")) {
            return in == null ? null : JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void register(MainEntityType type) {
        TYPES.put(type.getName(), type);
    }

    /**
     * Forgets the types registered at run time.
     */
    public static void reset() {
        TYPES.clear();
    }

    /**
     * Every entity number known: schema files on the classpath and registered types.
     */
    public static Set<String> getAllNumbers() {
        Set<String> numbers = new TreeSet<>(TYPES.keySet());
        try {
            for (ClassPath.ResourceInfo resource : ClassPath.from(MetadataServiceHelper.class.getClassLoader()).getResources()) {
                String name = resource.getResourceName();
                if (name.startsWith("metadata/") && name.endsWith(".json") && name.indexOf('/', 9) < 0) {
                    numbers.add(name.substring(9, name.length() - 5));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return numbers;
    }

    /**
     * Builds an entity type from a schema in the format of the schema files.
     */
    public static MainEntityType build(JSONObject schema) {
        String number = schema.getString("number");
        boolean basedata = schema.getBooleanValue("basedata");
        MainEntityType type = basedata ? new BasedataEntityType(number) : new MainEntityType(number);
        type.setId(schema.getString("id"));
        type.setDisplayName(schema.getString("name"));
        type.setTable(schema.getString("table"));
        type.setTemplate(schema.getString("template"));
        type.setMainOrg(schema.getString("mainOrg"));
        type.setCodeRule(schema.getString("codeRule"));
        JSONArray entities = schema.getJSONArray("entities");
        if (entities != null) {
            entities.forEach(entity -> type.getEntities().add(entity.toString()));
        }
        JSONArray fields = schema.getJSONArray("fields") == null ? new JSONArray() : schema.getJSONArray("fields");
        if (basedata) {
            for (String key : new String[]{"number", "name"}) {
                if (fields.stream().noneMatch(field -> key.equals(((JSONObject) field).getString("key")))) {
                    fields.add(new JSONObject().fluentPut("key", key).fluentPut("type", "text"));
                }
            }
        }
        addFields(type, type, fields);
        return type;
    }

    private static void addFields(MainEntityType mainType, EntityType type, JSONArray fields) {
        if (fields.stream().noneMatch(field -> "id".equals(((JSONObject) field).getString("key")))) {
            type.addProperty(named(new LongProp(), "id", null));
        }
        for (Object item : fields) {
            JSONObject field = (JSONObject) item;
            String key = field.getString("key");
            String kind = field.getString("type");
            if ("daterange".equals(kind) || "timerange".equals(kind)) {
                mainType.getRangeItems().add(Map.of("type", kind, "key", key, "name", field.getString("name") == null ? key : field.getString("name"),
                        "start", field.getString("start"), "end", field.getString("end")));
                continue;
            }
            DynamicProperty property = newProperty(mainType, key, kind, field);
            property.setMustInput(field.getBooleanValue("mustInput"));
            property.setAlias(field.getString("alias"));
            type.addProperty(named(property, key, field.getString("name")));
            if (property instanceof LargeTextProp) {
                type.addProperty(named(new TextProp(), key + "_tag", null));
            }
        }
    }

    private static DynamicProperty newProperty(MainEntityType mainType, String key, String kind, JSONObject field) {
        switch (kind == null ? "text" : kind) {
            case "text":
                return new TextProp();
            case "largetext":
                return new LargeTextProp();
            case "mulilang":
                return new MuliLangTextProp();
            case "integer":
                return new IntegerProp();
            case "long":
                return new LongProp();
            case "decimal":
                return new DecimalProp();
            case "boolean":
                return new BooleanProp();
            case "datetime":
                return new DateTimeProp();
            case "time":
                return new TimeProp();
            case "basedata":
                BasedataProp basedataProp = new BasedataProp();
                basedataProp.setBaseEntityId(field.getString("baseEntity"));
                return basedataProp;
            case "mulbasedata":
                MulBasedataProp mulBasedataProp = new MulBasedataProp();
                mulBasedataProp.setBaseEntityId(field.getString("baseEntity"));
                EntityType rowType = new EntityType(key);
                rowType.addProperty(named(new LongProp(), "id", null));
                BasedataProp refProp = new BasedataProp();
                refProp.setBaseEntityId(field.getString("baseEntity"));
                rowType.addProperty(named(refProp, "fbasedataid", null));
                mulBasedataProp.setItemType(rowType);
                return mulBasedataProp;
            case "entry":
            case "subentry":
                EntryProp entryProp = "entry".equals(kind) ? new EntryProp() : new SubEntryProp();
                EntityType entryType = new EntityType(key);
                addFields(mainType, entryType, field.getJSONArray("fields") == null ? new JSONArray() : field.getJSONArray("fields"));
                entryProp.setItemType(entryType);
                return entryProp;
            default:
                throw new IllegalArgumentException("unknown field type " + kind + " of " + key);
        }
    }

    private static DynamicProperty named(DynamicProperty property, String key, String displayName) {
        property.setName(key);
        property.setDisplayName(displayName);
        return property;
    }
}
