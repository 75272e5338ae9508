// Stand-in for the host platform: a main entity type as its schema file describes it.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;

public class MainEntityType extends EntityType {
    private String id;
    private String displayName;
    private String table;
    private String template;
    private String mainOrg;
    private String codeRule;
    private final List<String> entities = new ArrayList<>();
    private final List<Map<String, String>> rangeItems = new ArrayList<>();

    public MainEntityType(String name) {
        super(name);
    }

    /**
     * The main entity first, then every entry and sub entry, by name.
     */
    public Map<String, EntityType> getAllEntities() {
        Map<String, EntityType> all = new LinkedHashMap<>();
        collect(this, all);
        return all;
    }

    private static void collect(EntityType type, Map<String, EntityType> all) {
        all.put(type.getName(), type);
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof EntryProp) {
                collect(((EntryProp) property).getDynamicCollectionItemPropertyType(), all);
            }
        }
    }

    public String getMainOrg() {
        return mainOrg;
    }

    public void setMainOrg(String mainOrg) {
        this.mainOrg = mainOrg;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName == null ? getName() : displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getTable() {
        return table == null ? getName() : table;
    }

    public void setTable(String table) {
        this.table = table;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public String getCodeRule() {
        return codeRule;
    }

    public void setCodeRule(String codeRule) {
        this.codeRule = codeRule;
    }

    /**
     * The other main entities of the same business object.
     */
    public List<String> getEntities() {
        return entities;
    }

    /**
     * Design-time date and time range items: type, key, start and end field keys.
     */
    public List<Map<String, String>> getRangeItems() {
        return rangeItems;
    }
}
