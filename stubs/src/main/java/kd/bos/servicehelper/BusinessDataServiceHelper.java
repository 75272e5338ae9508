// Stand-in for the host platform: loads whole objects from the in-memory store.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static DynamicObject[] load(String entityNumber, String selectFields, QFilter[] filters) {
        return DataStore.query(entityNumber, filters).toArray(new DynamicObject[0]);
    }
}
