// Stand-in for the host platform: a design-time Basedata field.
package kd.bos.metadata.entity.businessfield;

import kd.bos.metadata.entity.EntityItem;

public class BasedataField extends EntityItem<Object> {

    public BasedataField(String key, String name) {
        super(key, name);
    }
}
