// Stand-in for the host platform: deletes the stored rows that meet the filters.
package kd.bos.servicehelper.operation;

import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {

    public static int delete(String entityNumber, QFilter[] filters) {
        return (int) DataStore.query(entityNumber, filters).stream()
                .filter(row -> DataStore.delete(entityNumber, row.getPkValue())).count();
    }
}
