// Stand-in for the host platform: a design-time MulBasedata field.
package kd.bos.metadata.entity.businessfield;

import kd.bos.metadata.entity.EntityItem;

public class MulBasedataField extends EntityItem<Object> {

    public MulBasedataField(String key, String name) {
        super(key, name);
    }
}
