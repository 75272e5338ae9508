// Stand-in for the host platform: reads a query entity's main entity with filters, order and paging.
package kd.hr.hbp.business.servicehelper;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.QueryEntityType;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class HRQueryEntityHelper {
    private static final HRQueryEntityHelper INSTANCE = new HRQueryEntityHelper();

    public static HRQueryEntityHelper getInstance() {
        return INSTANCE;
    }

    /**
     * orderBys is "field [asc|desc], ..."; start and limit apply only when isLimitCount is true.
     */
    public DataSet getQueryDataSet(QueryEntityType queryEntityType, String selectFields, QFilter[] filters, String orderBys,
                                   boolean isLimitCount, int start, int limit, Map<String, List<QFilter>> relationMap) {
        // Reads only the main entity's rows from an in-memory store and ignores relationMap and
        // any joined entities, whereas the platform helper runs the whole query entity against the
        // database.
        String entity = queryEntityType.getMainEntityNumber();
        List<DynamicObject> rows = DataStore.query(entity, filters);
        if (orderBys != null && !orderBys.trim().isEmpty()) {
            Comparator<DynamicObject> order = null;
            for (String orderBy : orderBys.split(",")) {
                String[] parts = orderBy.trim().split("\\s+");
                Comparator<DynamicObject> one = Comparator.comparing(row -> (Comparable) row.get(parts[0]),
                        Comparator.nullsFirst(Comparator.naturalOrder()));
                one = parts.length > 1 && "desc".equalsIgnoreCase(parts[1]) ? one.reversed() : one;
                order = order == null ? one : order.thenComparing(one);
            }
            rows.sort(order);
        }
        if (isLimitCount) {
            rows = rows.stream().skip(start).limit(limit).collect(Collectors.toList());
        }
        return new DataSet(DataStore.flat(entity, selectFields, rows));
    }
}
