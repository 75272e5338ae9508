// Stand-in for the host platform: design-time views of the entity types.
package kd.hdtc.hrdbs.common.util.platform;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.businessfield.MulBasedataField;
import kd.bos.metadata.entity.commonfield.DateRangeField;
import kd.bos.metadata.entity.commonfield.TimeRangeField;
import kd.bos.servicehelper.MetadataServiceHelper;

public class MetadataUtils {

    public static boolean isExist(String entityNumber) {
        return MetadataServiceHelper.find(entityNumber) != null;
    }

    /**
     * The entity and the other main entities of its business object.
     */
    public static List<MainEntityType> getMainEntityTypes(String entityNumber) {
        MainEntityType type = MetadataServiceHelper.getDataEntityType(entityNumber);
        List<MainEntityType> types = new ArrayList<>();
        types.add(type);
        type.getEntities().forEach(other -> types.add(MetadataServiceHelper.getDataEntityType(other)));
        return types;
    }

    /**
     * Every field of the entity and of its entries, then its range items.
     */
    public static List<EntityItem<?>> getAllEntityItems(String entityNumber) {
        MainEntityType type = MetadataServiceHelper.getDataEntityType(entityNumber);
        List<EntityItem<?>> items = new ArrayList<>();
        for (EntityType entity : type.getAllEntities().values()) {
            for (IDataEntityProperty property : entity.getProperties()) {
                String key = property.getName();
                String name = ((DynamicProperty) property).getDisplayName();
                if (property instanceof BasedataProp) {
                    items.add(new BasedataField(key, name));
                } else if (property instanceof MulBasedataProp) {
                    items.add(new MulBasedataField(key, name));
                } else if (!(property instanceof EntryProp) && !"id".equals(key)) {
                    items.add(new EntityItem<>(key, name));
                }
            }
        }
        items.addAll(getRangeFieldItems(entityNumber));
        return items;
    }

    public static List<EntityItem<?>> getRangeFieldItems(String entityNumber) {
        MainEntityType type = MetadataServiceHelper.getDataEntityType(entityNumber);
        List<EntityItem<?>> items = new ArrayList<>();
        for (Map<String, String> range : type.getRangeItems()) {
            String start = range.get("start");
            String end = range.get("end");
            String startName = displayName(type, start);
            String endName = displayName(type, end);
            items.add("daterange".equals(range.get("type"))
                    ? new DateRangeField(range.get("key"), range.get("name"), start, startName, end, endName)
                    : new TimeRangeField(range.get("key"), range.get("name"), start, startName, end, endName));
        }
        return items;
    }

    /**
     * The entities stored in the same table as this one, itself included.
     */
    public static Set<String> getEntityNumberBySameTableName(String entityNumber) {
        String table = MetadataServiceHelper.getDataEntityType(entityNumber).getTable();
        return MetadataServiceHelper.getAllNumbers().stream()
                .filter(number -> table.equals(MetadataServiceHelper.getDataEntityType(number).getTable()))
                .collect(Collectors.toSet());
    }

    private static String displayName(MainEntityType type, String key) {
        DynamicProperty property = type.getProperty(key);
        return property == null ? key : property.getDisplayName();
    }
}
