// Stand-in for the host platform: lets a transaction handle take and restore the store's state.
package kd.bos.orm;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public final class TxSnapshot {
    private final Map<String, Map<Object, DynamicObject>> tables = DataStore.snapshot();

    public void restore() {
        DataStore.restore(tables);
    }
}
