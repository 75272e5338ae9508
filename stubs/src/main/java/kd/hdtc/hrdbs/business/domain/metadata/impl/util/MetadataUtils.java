// Stand-in for the host platform: entity types by number.
package kd.hdtc.hrdbs.business.domain.metadata.impl.util;

import java.util.List;

import kd.bos.entity.MainEntityType;
import kd.bos.servicehelper.MetadataServiceHelper;

public class MetadataUtils {

    public static MainEntityType getMainEntityType(String entityNumber) {
        return MetadataServiceHelper.getDataEntityType(entityNumber);
    }

    /**
     * The main entity types of the entity's business object.
     */
    public static List<MainEntityType> getEntityTypeList(String entityNumber) {
        return kd.hdtc.hrdbs.common.util.platform.MetadataUtils.getMainEntityTypes(entityNumber);
    }
}
