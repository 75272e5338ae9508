// Stand-in for the host platform: the history-model template an entity inherits (its schema's "template").
package kd.hr.hbp.business.application.impl.newhismodel;

import kd.bos.entity.MainEntityType;
import kd.bos.servicehelper.MetadataServiceHelper;

public class HisModelController {
    private static final HisModelController INSTANCE = new HisModelController();

    public static HisModelController getInstance() {
        return INSTANCE;
    }

    public String entityInhRelation(String entityNumber) {
        MainEntityType type = MetadataServiceHelper.find(entityNumber);
        return type == null ? null : type.getTemplate();
    }
}
