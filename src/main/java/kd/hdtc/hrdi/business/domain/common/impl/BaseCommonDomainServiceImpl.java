/*
 * Shared helpers that create empty records, read the field mapping of an intermediate-table
 * config, and load records either by a property value or by id. All of them go through the
 * platform's business data services.
 */
package kd.hdtc.hrdi.business.domain.common.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hdtc.hrdi.business.domain.common.IBaseCommonDomainService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 通用领域服务实现
 */
public class BaseCommonDomainServiceImpl implements IBaseCommonDomainService {

    @Override
    public DynamicObject generateEmptyDynamicObject(String entityNumber) {
        return new HRBaseServiceHelper(entityNumber).generateEmptyDynamicObject();
    }

    /**
     * Each integration field row of the config's tree maps its alias to "<parent row's entity>.<field>",
     * where the parent row is the entity or entry that holds the field.
     */
    @Override
    public Map<String, String> getMidTableAndEntityMappingWithoutName(String midTableNumber) {
        Map<String, String> mapping = new HashMap<>(16);
        DynamicObject[] configs = BusinessDataServiceHelper.load("hrdi_midtableconfig", "treeentryentity",
                new QFilter[]{new QFilter("midentitynumber", "=", midTableNumber)});
        // When no config exists for the table, the result is an empty map, not null.
        if (configs.length == 0) {
            return mapping;
        }
        // Only the first config loaded for this table number is used.
        List<DynamicObject> rows = configs[0].getDynamicObjectCollection("treeentryentity");
        // Rows are indexed by id so that each row's parent is found with one lookup. On a
        // duplicate id, the first row is kept.
        Map<Long, DynamicObject> rowById = rows.stream().collect(Collectors.toMap(row -> row.getLong("id"), Function.identity(), (a, b) -> a));
        for (DynamicObject row : rows) {
            // A row whose pid matches no row gets a null parent and is skipped, even if it is
            // flagged as an integration field.
            DynamicObject parent = rowById.get(row.getLong("pid"));
            if (row.getBoolean("isintegrationfield") && parent != null) {
                // Example: a field row with alias "empname" and entitynumber "name", under a
                // parent row with entitynumber "a_entity", gives "empname" -> "a_entity.name". A
                // later row with the same alias overwrites the earlier one.
                mapping.put(row.getString("numberalias"), parent.getString("entitynumber") + "." + row.getString("entitynumber"));
            }
        }
        return mapping;
    }

    @Override
    public List<DynamicObject> loadBaseDataFromDBWithRefProp(String queryProp, String entityType, Set<String> fieldValSet,
                                                             String fieldName, String belongEntityCode) {
        // Loads entityType records whose queryProp value is in fieldValSet, loading only that
        // property. The array is wrapped in a new ArrayList so callers get a list they can add to
        // or remove from.
        return new ArrayList<>(Arrays.asList(BusinessDataServiceHelper.load(entityType, queryProp,
                new QFilter[]{new QFilter(queryProp, "in", fieldValSet)})));
    }

    @Override
    public DynamicObject queryOneById(String entityNumber, String selectFields, String pk) {
        // The pk string is compared with the id field. No match returns null; otherwise the first
        // record loaded is returned.
        DynamicObject[] rows = BusinessDataServiceHelper.load(entityNumber, selectFields, new QFilter[]{new QFilter("id", "=", pk)});
        return rows.length == 0 ? null : rows[0];
    }
}
