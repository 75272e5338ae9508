/*
 * Maintains mid-table configs and reads them back as field lists. buildFieldsTreeByEntity builds
 * the field tree from entity metadata: it walks properties recursively and gives each field row an
 * alias that is unique within that build. buildEntryByOldValue rebuilds a tree and copies user
 * settings from old rows matched by their entity-number path, and synPresetDataFromMidTableTpl
 * applies this to every stored config before a single save. The read methods load configs with
 * SELECT_FIELDS and turn tree rows into MidTableConfigField objects, walking pid links through an
 * id-to-row map to decide header fields and groups. The remaining methods pass filters straight to
 * the entity service.
 */
package kd.hdtc.hrdi.business.domain.middle.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.LargeTextProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.middle.IMidTableConfigDomainService;
import kd.hdtc.hrdi.business.domain.middle.bo.MidTableConfigBo;
import kd.hdtc.hrdi.business.domain.middle.bo.MidTableConfigGenParamBo;
import kd.hdtc.hrdi.business.domain.middle.entity.IMidTableConfigEntityService;
import kd.hdtc.hrdi.common.pojo.MidTableConfig;
import kd.hdtc.hrdi.common.pojo.MidTableConfigField;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 中间表配置领域服务
 *
 * 字段树（treeentryentity）：根行（pid为0）是业务对象的主实体；表头字段行挂在根行下，分录行挂在根行下，
 * 分录字段行挂在分录行下。字段行的entitynumber为字段标识，numberalias为中间表字段标识。
 */
public class MidTableConfigDomainServiceImpl implements IMidTableConfigDomainService {

    private static final String TREE_ENTRY = "treeentryentity";

    /**
     * Projection used by queryOneConfig, batchBuildGenParam and the preset sync; it includes the
     * treeentryentity columns, so each config arrives with its tree rows.
     */
    private static final String SELECT_FIELDS = String.join(",", "id", "number", "name", "enable", "midentitynumber",
            "ispublish", "bizapp", "entityobj", "entityobj.number", "entityobj.name", "treeentryentity.id",
            "treeentryentity.pid", "treeentryentity.entitynumber", "treeentryentity.entityname",
            "treeentryentity.numberalias", "treeentryentity.referenceprop", "treeentryentity.isbasedata",
            "treeentryentity.isintegrationfield", "treeentryentity.ismustinput", "treeentryentity.isvalidateexist",
            "treeentryentity.defaultvalue", "treeentryentity.fielddescription");

    /**
     * 字段树行上由用户维护的设置，重建字段树时保留
     */
    private static final String[] USER_SETTING_FIELDS = {"numberalias", "referenceprop", "isintegrationfield",
            "ismustinput", "isvalidateexist", "defaultvalue", "fielddescription"};

    /**
     * Obtained once per instance from ServiceFactory; every query and delete in this class goes
     * through it.
     */
    private final IMidTableConfigEntityService midTableConfigEntityService = ServiceFactory.getService(IMidTableConfigEntityService.class);

    /**
     * Appends the rows of the entity's main entity types to the bo's tree collection (a new one
     * when it has none). Must-input fields start as integration fields; base data fields are
     * referenced by number and checked for existence.
     */
    @Override
    public void buildFieldsTreeByEntity(MidTableConfigBo midTableConfigBo) {
        // A bo without a collection gets an empty untyped one; rows are only appended, so calling
        // this twice on the same bo adds a second copy of the tree.
        if (midTableConfigBo.getTreeEntryCollection() == null) {
            midTableConfigBo.setTreeEntryCollection(new DynamicObjectCollection());
        }
        DynamicObjectCollection treeRows = midTableConfigBo.getTreeEntryCollection();
        // One counter map serves all main entity types, so an alias is unique across the whole
        // tree built by this call, not only within one entity or entry.
        Map<String, Integer> aliasCountMap = new HashMap<>(16);
        for (MainEntityType entityType : MetadataUtils.getMainEntityTypes(midTableConfigBo.getEntityNumber())) {
            // The root row's freshly generated id becomes the pid of every header field row and
            // entry row added beneath it.
            DynamicObject rootRow = newTreeRow(0L, entityType.getName(), entityType.getDisplayName());
            treeRows.add(rootRow);
            addFieldRows(treeRows, entityType, rootRow.getLong("id"), aliasCountMap);
        }
    }

    /**
     * Adds one row per property of type under pid, in property order, with each parent row added
     * before its children; an entry row sits under pid and its own fields sit under the entry
     * row's id.
     */
    private void addFieldRows(DynamicObjectCollection treeRows, DynamicObjectType type, long pid, Map<String, Integer> aliasCountMap) {
        for (IDataEntityProperty property : type.getProperties()) {
            String key = property.getName();
            // 主键和大文本的_tag列不作为字段
            if ("id".equals(key) || (key.endsWith("_tag") && type.getProperty(key.substring(0, key.length() - 4)) instanceof LargeTextProp)) {
                // Example: "remark_tag" loses its last four characters to give "remark", and it is
                // skipped only when "remark" is a LargeTextProp; any other key ending in _tag
                // stays a field.
                continue;
            }
            DynamicProperty prop = (DynamicProperty) property;
            if (prop instanceof EntryProp) {
                DynamicObject entryRow = newTreeRow(pid, key, prop.getDisplayName());
                treeRows.add(entryRow);
                // Entry rows get no alias or flags; the recursion walks the entry's item type and
                // shares the same alias map.
                addFieldRows(treeRows, ((EntryProp) prop).getDynamicCollectionItemPropertyType(), entryRow.getLong("id"), aliasCountMap);
                continue;
            }
            // Single and multiple base data are treated alike: the reference property is "number"
            // and the existence check is on; for other fields they are null and false.
            boolean baseData = prop instanceof BasedataProp || prop instanceof MulBasedataProp;
            // A must-input field shows a trailing "*", so "Name" becomes "Name*"; entitynumber
            // stays the plain key.
            DynamicObject fieldRow = newTreeRow(pid, key, prop.isMustInput() ? prop.getDisplayName() + "*" : prop.getDisplayName());
            fieldRow.set("numberalias", getUniqueAlias(key, aliasCountMap));
            fieldRow.set("isbasedata", baseData);
            fieldRow.set("referenceprop", baseData ? "number" : null);
            fieldRow.set("isintegrationfield", prop.isMustInput());
            fieldRow.set("ismustinput", prop.isMustInput());
            fieldRow.set("isvalidateexist", baseData);
            treeRows.add(fieldRow);
        }
    }

    /**
     * The first field with a key keeps it; later ones get a running suffix: "name", "name1".
     */
    private String getUniqueAlias(String key, Map<String, Integer> aliasCountMap) {
        // The map holds how many repeats came before: after the first "name" it holds 0, so the
        // next "name" reads 0, stores 1 and returns "name1", and a third returns "name2".
        Integer count = aliasCountMap.get(key);
        aliasCountMap.put(key, count == null ? 0 : count + 1);
        return count == null ? key : key + (count + 1);
    }

    /**
     * Each row gets a new id from ID.genLongId, so a rebuilt tree never reuses old ids, and
     * matching against old rows has to go by path. The empty row comes from the
     * hrdi_midtableconfig tree entry, so it has the columns set here and in addFieldRows.
     */
    private DynamicObject newTreeRow(long pid, String entityNumber, String entityName) {
        DynamicObject row = new HRBaseServiceHelper("hrdi_midtableconfig").generateEmptyEntryDynamicObject(TREE_ENTRY);
        row.set("id", ID.genLongId());
        row.set("pid", pid);
        row.set("entitynumber", entityNumber);
        row.set("entityname", entityName);
        return row;
    }

    @Override
    public String getMidTableName(String sourceIntegrationMode) {
        // The argument is matched against entityobj; when no config matches, the result is null.
        DynamicObject config = queryOneConfig(new QFilter("entityobj", "=", sourceIntegrationMode));
        return config == null ? null : config.getString("midentitynumber");
    }

    /**
     * Rebuilds the tree of param's entity into a new collection set on param. A row found at the
     * same path (entity numbers from the root down) in the old tree keeps the user's settings.
     */
    @Override
    public List<DynamicObject> buildEntryByOldValue(DynamicObjectCollection oldEntryCollection, MidTableConfigBo param) {
        // The new collection takes the old collection's row type, so oldEntryCollection must not
        // be null. It is set before the build so that the rows are appended to it rather than to a
        // fresh untyped collection.
        param.setTreeEntryCollection(new DynamicObjectCollection(oldEntryCollection.getDynamicObjectType()));
        buildFieldsTreeByEntity(param);
        // Both trees are keyed by path, e.g. "root/entry/field"; a row whose path no longer exists
        // in the old tree keeps the defaults from addFieldRows.
        Map<String, DynamicObject> oldRowMap = getRowPathMap(oldEntryCollection);
        getRowPathMap(param.getTreeEntryCollection()).forEach((path, row) -> {
            DynamicObject oldRow = oldRowMap.get(path);
            if (oldRow != null) {
                // Only the user setting columns are copied; entitynumber, entityname, isbasedata
                // and the new id stay as rebuilt from metadata.
                Arrays.stream(USER_SETTING_FIELDS).forEach(field -> row.set(field, oldRow.get(field)));
            }
        });
        // A separate list is returned, so a caller can clear its own collection and refill it from
        // this list.
        return new ArrayList<>(param.getTreeEntryCollection());
    }

    /**
     * Maps each row to its entitynumbers joined by "/", root first. When two rows share a path,
     * the earlier one in the list wins, so only that row is matched.
     */
    private Map<String, DynamicObject> getRowPathMap(List<DynamicObject> rows) {
        // pid 0 marks a root row, so a row not yet given an id is never a parent
        Map<Long, DynamicObject> idRowMap = rows.stream().filter(row -> row.getLong("id") != 0L)
                .collect(Collectors.toMap(row -> row.getLong("id"), Function.identity(), (o1, o2) -> o1));
        Map<String, DynamicObject> pathRowMap = new HashMap<>(rows.size());
        for (DynamicObject row : rows) {
            StringBuilder path = new StringBuilder(row.getString("entitynumber"));
            DynamicObject parent = idRowMap.get(row.getLong("pid"));
            // depth ends the walk after rows.size() steps, so pid links that form a loop cannot
            // run forever; a parent that cannot be found ends the path early.
            for (int depth = 0; parent != null && depth < rows.size(); depth++) {
                path.insert(0, parent.getString("entitynumber") + "/");
                parent = idRowMap.get(parent.getLong("pid"));
            }
            pathRowMap.putIfAbsent(path.toString(), row);
        }
        return pathRowMap;
    }

    /**
     * Rebuilds and saves the tree of every stored config from its entity's metadata: a config
     * without rows gets its initial rows, the others keep their settings.
     */
    @Override
    public DynamicObject[] synPresetDataFromMidTableTpl() {
        // A null filter loads every config with its tree rows; all of them are changed in memory
        // and saved together in one call at the end.
        DynamicObject[] configs = midTableConfigEntityService.query(SELECT_FIELDS, null);
        for (DynamicObject config : configs) {
            MidTableConfigBo param = new MidTableConfigBo();
            // The business entity's id serves as the entity number handed to the metadata lookup
            // in buildFieldsTreeByEntity.
            param.setEntityNumber(config.getString("entityobj.id"));
            DynamicObjectCollection treeRows = config.getDynamicObjectCollection(TREE_ENTRY);
            // The rebuild reads the old rows before they are cleared; clearing first would leave
            // no settings to copy and no row type for the new collection.
            List<DynamicObject> newRows = buildEntryByOldValue(treeRows, param);
            treeRows.clear();
            treeRows.addAll(newRows);
        }
        SaveServiceHelper.save(configs);
        return configs;
    }

    @Override
    public List<String> getBizAppIds() {
        // Reads only bizapp, drops configs that have none, and keeps each app id once, in the
        // order the query returns them.
        return Arrays.stream(midTableConfigEntityService.query("bizapp", null))
                .map(config -> config.getString("bizapp.id"))
                .filter(Objects::nonNull)
                .distinct()
                .collect(Collectors.toList());
    }

    @Override
    public Map<Long, MetadataGenParam> batchBuildGenParam(Set<Long> configIds) {
        // Ids with no stored config are missing from the result; each value is built by
        // MidTableConfigGenParamBo from the loaded config row.
        DynamicObject[] configs = midTableConfigEntityService.query(SELECT_FIELDS, new QFilter[]{new QFilter("id", "in", configIds)});
        Map<Long, MetadataGenParam> paramMap = new HashMap<>(configs.length);
        for (DynamicObject config : configs) {
            paramMap.put(config.getLong("id"), new MidTableConfigGenParamBo(config).build());
        }
        return paramMap;
    }

    @Override
    public MidTableConfig getMidTableConfigByMidTable(String midTable) {
        // Null when no config's midentitynumber equals midTable.
        return buildMidTableConfig(queryOneConfig(new QFilter("midentitynumber", "=", midTable)));
    }

    @Override
    public MidTableConfig getMidTableConfigByBizNumber(String bizNumber) {
        // Null when no config has this value in entityobj.
        return buildMidTableConfig(queryOneConfig(new QFilter("entityobj", "=", bizNumber)));
    }

    /**
     * Loads one config with the full projection; callers treat a null result as no config.
     */
    private DynamicObject queryOneConfig(QFilter filter) {
        return midTableConfigEntityService.queryOne(SELECT_FIELDS, new QFilter[]{filter});
    }

    /**
     * Every row but the root rows becomes a field.
     */
    private MidTableConfig buildMidTableConfig(DynamicObject config) {
        if (config == null) {
            return null;
        }
        // Fields are added in tree row order, and the entity number comes from entityobj.id, as in
        // the preset sync.
        MidTableConfig midTableConfig = new MidTableConfig();
        midTableConfig.setMidTableNumber(config.getString("midentitynumber"));
        midTableConfig.setEntityNumber(config.getString("entityobj.id"));
        DynamicObjectCollection treeRows = config.getDynamicObjectCollection(TREE_ENTRY);
        Map<Long, DynamicObject> idRowMap = getIdRowMap(treeRows);
        treeRows.stream().filter(row -> row.getLong("pid") != 0L)
                .forEach(row -> midTableConfig.getFieldConfigList().add(buildField(row, isTableHead(idRowMap, row))));
        return midTableConfig;
    }

    private Map<Long, DynamicObject> getIdRowMap(List<DynamicObject> treeRows) {
        // When ids repeat, the first row is kept; unlike getRowPathMap, rows with id 0 are
        // included.
        return treeRows.stream().collect(Collectors.toMap(row -> row.getLong("id"), Function.identity(), (o1, o2) -> o1));
    }

    /**
     * A row directly under a root row is a header (table head) field.
     */
    private boolean isTableHead(Map<Long, DynamicObject> idRowMap, DynamicObject row) {
        // A row whose parent is not found is not a header field; a field inside an entry has the
        // entry row as its parent, and that parent's pid is not 0.
        DynamicObject parent = idRowMap.get(row.getLong("pid"));
        return parent != null && parent.getLong("pid") == 0L;
    }

    /**
     * Copies the row's columns onto a new field; entityname keeps the "*" added for must-input
     * fields.
     */
    private MidTableConfigField buildField(DynamicObject row, boolean tableHead) {
        MidTableConfigField field = new MidTableConfigField();
        field.setEntityNumber(row.getString("entitynumber"));
        field.setEntityName(row.getString("entityname"));
        field.setNumberAlias(row.getString("numberalias"));
        field.setRefProp(row.getString("referenceprop"));
        field.setDefaultValue(row.getString("defaultvalue"));
        field.setBaseData(row.getBoolean("isbasedata"));
        field.setIntField(row.getBoolean("isintegrationfield"));
        field.setTableHead(tableHead);
        field.setValidateExist(row.getBoolean("isvalidateexist"));
        field.setMustInput(row.getBoolean("ismustinput"));
        return field;
    }

    /**
     * Fields grouped by the entity or entry that holds them (the parent row's entitynumber).
     * Without fetchSubEntry the fields of sub entries (below an entry's entry) are left out.
     */
    @Override
    public Map<String, List<MidTableConfigField>> getEntityFieldByBizNumber(String bizNumber, boolean fetchSubEntry) {
        // A linked map, so groups appear in the order their first field is met in the tree; a
        // missing config gives an empty map, not null.
        Map<String, List<MidTableConfigField>> entityFieldMap = new LinkedHashMap<>(16);
        DynamicObject config = queryOneConfig(new QFilter("entityobj", "=", bizNumber));
        if (config == null) {
            return entityFieldMap;
        }
        DynamicObjectCollection treeRows = config.getDynamicObjectCollection(TREE_ENTRY);
        Map<Long, DynamicObject> idRowMap = getIdRowMap(treeRows);
        for (DynamicObject row : treeRows) {
            DynamicObject parent = idRowMap.get(row.getLong("pid"));
            // Root rows have no parent row and are skipped.
            if (parent == null) {
                continue;
            }
            DynamicObject grandParent = idRowMap.get(parent.getLong("pid"));
            // Under a root the grandparent is absent, and under an entry it is a root with pid 0;
            // only a deeper row has a grandparent with a nonzero pid, and that row is dropped when
            // fetchSubEntry is false.
            if (!fetchSubEntry && grandParent != null && grandParent.getLong("pid") != 0L) {
                continue;
            }
            // The group key is the parent's entitynumber: the root entity for header fields and
            // entry rows, and the entry key for fields inside an entry.
            entityFieldMap.computeIfAbsent(parent.getString("entitynumber"), key -> new ArrayList<>()).add(buildField(row, isTableHead(idRowMap, row)));
        }
        return entityFieldMap;
    }

    @Override
    public List<String> getMidTableIntFieldListByMidTable(String midTable) {
        // Returns the numberalias of each integration field in tree order, or an empty list when
        // midTable has no config.
        MidTableConfig midTableConfig = getMidTableConfigByMidTable(midTable);
        if (midTableConfig == null) {
            return new ArrayList<>();
        }
        return midTableConfig.getFieldConfigList().stream().filter(MidTableConfigField::isIntField)
                .map(MidTableConfigField::getNumberAlias).collect(Collectors.toList());
    }

    /**
     * filter names the property whose value must be one of orderBys.
     */
    @Override
    public DynamicObject[] queryMidTableConfig(String fields, String filter, List<Long> orderBys) {
        // No ordering is applied; orderBys is only the value set for the "in" comparison on the
        // named property.
        return midTableConfigEntityService.query(fields, new QFilter[]{new QFilter(filter, "in", orderBys)});
    }

    @Override
    public DynamicObject[] queryMidTableConfigById(String selectFields, Set<Long> filter) {
        return midTableConfigEntityService.query(selectFields, new QFilter[]{new QFilter("id", "in", filter)});
    }

    @Override
    public void deleteMidTableConfigById(Long fid) {
        // Removes the config with this id.
        midTableConfigEntityService.deleteByFilter(new QFilter[]{new QFilter("id", "=", fid)});
    }

    @Override
    public void deleteMidTableConfigByNumber(String midtabnumber) {
        // Removes every config whose midentitynumber equals midtabnumber.
        midTableConfigEntityService.deleteByFilter(new QFilter[]{new QFilter("midentitynumber", "=", midtabnumber)});
    }

    @Override
    public void deleteByEntity(List<String> mainEntityNumbers) {
        // Removes every config whose entityobj is in the list.
        midTableConfigEntityService.deleteByFilter(new QFilter[]{new QFilter("entityobj", "in", mainEntityNumbers)});
    }

    /**
     * propertyCode is "<entity or entry>.<field>", the form of the mid-table to entity mapping.
     */
    @Override
    public boolean isConfigTplMustInput(String bizNumber, String propertyCode) {
        // Searches every group, sub entries included; e.g. a must-input field "name" in group
        // "root" matches propertyCode "root.name".
        return getEntityFieldByBizNumber(bizNumber, true).entrySet().stream()
                .anyMatch(entry -> entry.getValue().stream().anyMatch(field -> field.isMustInput()
                        && propertyCode.equals(entry.getKey() + "." + field.getEntityNumber())));
    }
}
