// Stand-in for the host platform: makes empty objects and entry rows of one entity.
package kd.hr.hbp.business.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.servicehelper.MetadataServiceHelper;

/**
 * Builds blank objects of the named entity, or of one of its entry entities, from its metadata.
 */
public class HRBaseServiceHelper {
    private final String entityNumber;

    public HRBaseServiceHelper(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(MetadataServiceHelper.getDataEntityType(entityNumber));
    }

    public DynamicObject generateEmptyEntryDynamicObject(String entryEntity) {
        MainEntityType type = MetadataServiceHelper.getDataEntityType(entityNumber);
        return new DynamicObject(type.getAllEntities().get(entryEntity));
    }
}
