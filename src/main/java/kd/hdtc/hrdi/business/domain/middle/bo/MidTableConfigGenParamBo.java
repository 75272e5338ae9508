/*
 * Turns one mid table config record into a MetadataGenParam that describes the mid table to
 * generate. The constructor reads the config's tree rows and maps each row id to its root entity
 * number by following the pid chain. It also records, per entity type, the names of its
 * multi-basedata properties. build() must run after that: it fills the base metadata info, then
 * makes a FieldParam for each tree row that is flagged as an integration field and resolves to an
 * allowed property. It then merges each date or time range control's start and end fields into one
 * field.
 */
package kd.hdtc.hrdi.business.domain.middle.bo;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.list.JoinProperty;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.commonfield.DateRangeField;
import kd.bos.metadata.entity.commonfield.TimeRangeField;
import kd.hdtc.hrdbs.common.enums.MetadataGenTypeEnum;
import kd.hdtc.hrdbs.common.pojo.NodeParam;
import kd.hdtc.hrdbs.common.pojo.metadata.BaseParam;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.MetadataGenParamUtils;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 根据中间表配置生成元数据生成参数
 */
public class MidTableConfigGenParamBo {

    private static final Log LOG = LogFactory.getLog(MidTableConfigGenParamBo.class);

    /**
     * Suffix added to the business object's name to form the generated metadata name.
     */
    private final String RES_MID_TABLE = ResManager.loadKDString("集成中间表",
            "MidTableConfigGenParamBo_0", "hdtc-hrdi-business");


    /**
     * Source config record; fields read from it are treeentryentity, entityobj and
     * midentitynumber.
     */
    private DynamicObject configDy;

    /**
     * 中间表配置的字段树分录
     */
    private DynamicObjectCollection treeEntryCollection;

    /**
     * treeEntryEntity中id与单据实体numberMap，取值根据获取treeEntryEntity的pid来
     */
    private Map<Long, String> idEntityNumberMap;

    /**
     * Starts as the default param from MetadataGenParamUtils, is filled in place by build() and is
     * the object build() returns.
     */
    private MetadataGenParam metadataGenParam;

    /**
     * 集成单据的实体类型
     */
    private List<MainEntityType> entityTypeList;
    /**
     * 日期型范围控件或时间型范围控件
     */
    private List<EntityItem<?>> rangeFieldItemList;

    /**
     * Created inside build() from the tree rows; buildFieldParam reads it, so it must be assigned
     * before buildFieldParamList runs.
     */
    private MidTableConfigEntryBo midTableConfigEntryBo;

    /**
     * Number of the config's entityobj, set at the start of build(); fillBaseParam and the range
     * and entity type lookups depend on it.
     */
    private String bizObjectNumber;

    /**
     * Key is an entity type name; the value holds the names of MulBasedataProp properties found on
     * that type's header, entries and subentries.
     */
    private final Map<String, Set<String>> mulBaseDataFieldMap = new HashMap<>(16);

    /**
     * treeEntryCollection must be assigned before initEntityMap, which reads it; build() is not
     * called here.
     */
    public MidTableConfigGenParamBo(DynamicObject configDy) {
        this.configDy = configDy;
        this.treeEntryCollection = configDy.getDynamicObjectCollection("treeentryentity");
        this.metadataGenParam = MetadataGenParamUtils.getDefaultParam();
        initEntityMap();
        initMulBaseDataPropHandle();
    }

    /**
     * Walks three levels for each main entity type of entityobj.id: header properties, entry
     * properties, and subentry properties reached through a SubEntryProp's item type. All of them
     * are recorded under the main entity type's name.
     */
    private void initMulBaseDataPropHandle() {
        List<MainEntityType> mainEntityTypeList = MetadataUtils.getMainEntityTypes(configDy.getString("entityobj.id"));
        mainEntityTypeList.forEach(entityType -> {
            entityType.getProperties().forEach(prop -> {
                initMulBaseDataPropMap(prop, entityType.getName());
                if (prop instanceof EntryProp) {
                    ((EntryProp) prop).getDynamicCollectionItemPropertyType().getProperties().forEach(entryProp -> {
                        initMulBaseDataPropMap(entryProp, entityType.getName());
                        if (entryProp instanceof SubEntryProp) {
                            ((EntryProp) entryProp).getDynamicCollectionItemPropertyType().getProperties()
                                    .forEach(subEntryProp -> initMulBaseDataPropMap(subEntryProp, entityType.getName()));
                        }
                    });
                }
            });
        });
    }

    /**
     * The first MulBasedataProp for an entity creates its set; a repeated property name is stored
     * once because the value is a set.
     */
    private void initMulBaseDataPropMap(IDataEntityProperty prop, String entityNumber) {
        if (prop instanceof MulBasedataProp) {
            Set<String> mulBaseDataFieldSet = mulBaseDataFieldMap.getOrDefault(entityNumber, new HashSet<>(16));
            mulBaseDataFieldSet.add(prop.getName());
            mulBaseDataFieldMap.put(entityNumber, mulBaseDataFieldSet);
        }
    }

    /**
     * Order matters: bizObjectNumber is read by the range lookup, the entity type lookup and
     * fillBaseParam. midTableConfigEntryBo must exist before the field list is built.
     */
    public MetadataGenParam build() {
        bizObjectNumber = configDy.getDynamicObject("entityobj").getString("number");
        // Always reassigned here, so a list passed earlier through setRangeFieldItemList is
        // replaced when build() runs.
        this.rangeFieldItemList = MetadataUtils.getRangeFieldItems(bizObjectNumber);
        entityTypeList = kd.hdtc.hrdbs.business.domain.metadata.impl.util.MetadataUtils.getEntityTypeList(bizObjectNumber);
        fillBaseParam();
        midTableConfigEntryBo = new MidTableConfigEntryBo(treeEntryCollection);
        metadataGenParam.setFieldParamList(buildFieldParamList());
        return metadataGenParam;
    }

    /**
     * Has no lasting effect once build() runs, because build() overwrites this list.
     */
    @Deprecated
    public void setRangeFieldItemList(List<EntityItem<?>> rangeFieldItemList) {
        this.rangeFieldItemList = rangeFieldItemList;
    }

    /**
     * 填充基础信息
     */
    private void fillBaseParam() {
        // Parent and business unit ids are fixed constants. The metadata number comes from
        // midentitynumber. The name is the entity's name plus the suffix, for example "Employee"
        // followed by RES_MID_TABLE.
        BaseParam baseParam = metadataGenParam.getBaseParam();
        baseParam.setParentId("35A6C2WXTWNH");
        baseParam.setBizUnitId("39HSGPRISZ8N");
        baseParam.setType(MetadataGenTypeEnum.MID_TABLE);
        DynamicObject dy = configDy.getDynamicObject("entityobj");
        baseParam.setRefEntityNumber(bizObjectNumber);
        baseParam.setModelType("BaseFormModel");
        baseParam.setMetadataName(dy.getString("name") + RES_MID_TABLE);
        baseParam.setMetadataNumber(configDy.getString("midentitynumber"));
    }

    /**
     * Non-integration rows are skipped. A row is also dropped when its field key (entitynumber) is
     * empty or "id". It is dropped too when no property with that key exists in the row's root
     * entity type, or when the property is an entry or join property.
     */
    private List<FieldParam> buildFieldParamList() {
        List<FieldParam> fieldParamList = Lists.newArrayListWithExpectedSize(treeEntryCollection.size());
        for (DynamicObject entry : treeEntryCollection) {
            if (!entry.getBoolean("isintegrationfield")) {
                continue;
            }
            String entityNumber = entry.getString("entitynumber");
            // The owner entity comes from the pid chain computed in initEntityMap, not from the
            // row itself.
            DynamicProperty property = getProperty(entityNumber, idEntityNumberMap.get(entry.getLong("id")));
            if (!checkIgnoreEntityNumber(entityNumber) && accessProp(property)) {
                fieldParamList.add(buildFieldParam(entry));
            }
        }

        // 下面需要处理日期范围控件，其他的走默认映射
        if (CollectionUtils.isNotEmpty(rangeFieldItemList)) {
            fieldParamList = dealRangeField(fieldParamList);
        }

        return fieldParamList;
    }

    /**
     * 如果存在日期范围控件，做特殊处理：
     * 1、新字段的原始数据取自被合并的起止字段
     * 2、新字段使用范围控件的字段名称和字段编码，并设置fieldRuleMap记录起始字段和结束字段
     * 3、起止字段移除
     *
     * @param fieldParamList fieldParamList
     * @return
     */
    private List<FieldParam> dealRangeField(List<FieldParam> fieldParamList) {
        // Collectors.toMap throws IllegalStateException when two field params share a number, so
        // numbers must be unique at this point.
        Map<String, FieldParam> numberFieldMap =
                fieldParamList.stream().collect(Collectors.toMap(NodeParam::getNumber, fieldParam -> fieldParam));
        List<FieldParam> newFieldParamList = new ArrayList<>(fieldParamList.size());
        // For an item that is neither a DateRangeField nor a TimeRangeField, both keys stay null
        // and no merge happens.
        rangeFieldItemList.forEach(item -> {
            String startDateFieldKey = null;
            String endDateFieldKey = null;
            if (item instanceof DateRangeField) {
                DateRangeField field = (DateRangeField) item;
                startDateFieldKey = field.getStartDateFieldKey();
                endDateFieldKey = field.getEndDateFieldKey();
            } else if (item instanceof TimeRangeField) {
                TimeRangeField field = (TimeRangeField) item;
                startDateFieldKey = field.getStartDateFieldKey();
                endDateFieldKey = field.getEndDateFieldKey();
            }
            // Selecting either end is enough. Both ends are removed from the map, and one merged
            // field replaces them.
            if (numberFieldMap.containsKey(startDateFieldKey) || numberFieldMap.containsKey(endDateFieldKey)) {
                FieldParam fieldParam = numberFieldMap.remove(startDateFieldKey);
                FieldParam endFieldParam = numberFieldMap.remove(endDateFieldKey);
                // 只选了结束字段时，以结束字段为原始数据
                if (fieldParam == null) {
                    fieldParam = endFieldParam;
                }
                FieldParam newFieldParam = buildNewFieldParam(fieldParam, item);
                newFieldParam.setFieldRuleMap(buildFieldRuleMap(item));
                newFieldParamList.add(newFieldParam);
            }
        });
        /*
            日期范围控件与普通单个日期或者时间型字段不一样，在生成新字段后，如果存在同名的字段，在创建基础属性的时候会报错，提取出来重新命名字段别名
         */
        resetNumberAlias(newFieldParamList);
        // Merged fields come first, followed by the untouched fields in HashMap value order, so
        // the original row order of those fields is not kept.
        newFieldParamList.addAll(numberFieldMap.values());
        return newFieldParamList;
    }

    /**
     * 构造范围控件的起止字段规则
     *
     * @param item
     * @return
     */
    private Map<String, Object> buildFieldRuleMap(EntityItem<?> item) {
        // Records the range control's start and end keys and names under four fixed keys. Every
        // value is null for an item that is neither a date nor a time range.
        String startDateFieldKey = null;
        String startDateFieldName = null;
        String endDateFieldKey = null;
        String endDateFieldName = null;
        if (item instanceof DateRangeField) {
            DateRangeField field = (DateRangeField) item;
            startDateFieldKey = field.getStartDateFieldKey();
            startDateFieldName = field.getStartDateFieldName();
            endDateFieldKey = field.getEndDateFieldKey();
            endDateFieldName = field.getEndDateFieldName();
        } else if (item instanceof TimeRangeField) {
            TimeRangeField field = (TimeRangeField) item;
            startDateFieldKey = field.getStartDateFieldKey();
            startDateFieldName = field.getStartDateFieldName();
            endDateFieldKey = field.getEndDateFieldKey();
            endDateFieldName = field.getEndDateFieldName();
        }
        Map<String, Object> fieldRuleMap = new HashMap<>(16);
        fieldRuleMap.put("StartDateFieldKey", startDateFieldKey);
        fieldRuleMap.put("StartDateFieldName", startDateFieldName);
        fieldRuleMap.put("EndDateFieldKey", endDateFieldKey);
        fieldRuleMap.put("EndDateFieldName", endDateFieldName);
        return fieldRuleMap;
    }


    /**
     * 构造参数实体：设置二合一日期范围字段参数
     *
     * @param fieldParam
     * @param item
     * @return
     */
    private FieldParam buildNewFieldParam(FieldParam fieldParam, EntityItem<?> item) {
        // Takes the container and basedata settings from the source field. Number, old number and
        // name come from the range control: its key and its localized name.
        FieldParam newFieldParam = new FieldParam();
        copyFieldParam(fieldParam, newFieldParam);
        newFieldParam.setNumber(item.getKey());
        newFieldParam.setName(item.getName().getLocaleValue());
        newFieldParam.setBasedataNumber(fieldParam.getBasedataNumber());
        newFieldParam.setOldNumber(item.getKey());
        return newFieldParam;
    }

    /**
     * Keeps the first occurrence of a number and appends a running index to later ones. Example:
     * "period", "period", "period" become "period", "period1", "period2".
     */
    private void resetNumberAlias(List<FieldParam> newFieldParamList) {
        Map<String, Integer> map = new HashMap<>(16);
        newFieldParamList.forEach(item -> {
            String number = item.getNumber();
            Integer index = map.get(number);
            if (index != null) {
                index++;
                map.put(number, index);
                item.setNumber(number + index);
            } else {
                map.put(number, 0);
            }
        });
    }

    /**
     * Copies only the four container and basedata attributes; the caller sets name, number and old
     * number itself.
     */
    private void copyFieldParam(FieldParam from, FieldParam to) {
        to.setBasedataNumber(from.getBasedataNumber());
        to.setContainerNumber(from.getContainerNumber());
        to.setBasedata(from.isBasedata());
        to.setBasedataPropNumber(from.getBasedataPropNumber());
    }

    /**
     * The number is the row's alias, while the old number is the source field key. The basedata
     * number is the entity number of the row's owning line, or null when the row has no owning
     * line.
     */
    private FieldParam buildFieldParam(DynamicObject entry) {
        FieldParam fieldParam = new FieldParam();
        fieldParam.setNumber(entry.getString("numberalias"));
        fieldParam.setName(getNameString(entry));
        fieldParam.setOldNumber(entry.getString("entitynumber"));
        fieldParam.setBasedata(entry.getBoolean("isbasedata"));
        fieldParam.setBasedataPropNumber(entry.getString("referenceprop"));
        String entityNumber = Optional.ofNullable(midTableConfigEntryBo.getBelongEntityLine(entry.getLong("id")))
                .map(MidTableConfigEntryLineBo::getEntityNumber)
                .orElse(null);
        fieldParam.setBasedataNumber(entityNumber);
        fieldParam.setContainerNumber("businessap");
        // Becomes a multi-basedata field only when the row is basedata and its field key is in the
        // multi-basedata set recorded for that owning entity number.
        if (entry.getBoolean("isbasedata") && CollectionUtils.isNotEmpty(mulBaseDataFieldMap.get(entityNumber))
                && mulBaseDataFieldMap.get(entityNumber).contains(entry.getString("entitynumber"))) {
            fieldParam.setType("MulBasedataField");
        }
        return fieldParam;
    }

    /**
     * Example: "*Name" gives "Name". A null or empty name yields "" rather than null.
     */
    private String getNameString(DynamicObject entry) {
        String name = entry.getString("entityname");
        // 去除名称中的*标记
        if (StringUtils.isNotEmpty(name)) {
            return name.replaceAll("\\*", "");
        }
        return "";
    }

    /**
     * A property that could not be resolved is treated as not mappable.
     */
    private boolean accessProp(DynamicProperty prop) {
        if (null == prop) {
            return false;
        }
        return !checkNotAccessProp(prop);
    }

    private boolean checkNotAccessProp(DynamicProperty prop) {
        return getNotAccessProps().stream().anyMatch(it -> it.isInstance(prop));
    }

    /**
     * 不可映射的属性类型
     *
     * @return
     */
    private List<Class> getNotAccessProps() {
        return Arrays.asList(
                EntryProp.class, // 分录字段
                JoinProperty.class); // 带出字段
    }

    /**
     * Rows with no field key, or with the key "id", are never mapped.
     */
    private boolean checkIgnoreEntityNumber(String entityNumber) {
        if (HRStringUtils.isEmpty(entityNumber)) {
            return true;
        }
        return HRStringUtils.equals(entityNumber, "id");
    }

    /**
     * Only entity types whose name equals the owner entity number are searched. The first property
     * found is returned.
     */
    private DynamicProperty getProperty(String entityNumber, String ownEntityNumber) {
        for (MainEntityType entityType : entityTypeList) {
            if (!HRStringUtils.equals(entityType.getName(), ownEntityNumber)) {
                continue;
            }
            DynamicProperty property = findProperty(entityNumber, entityType);
            if (property != null) {
                return property;
            }
        }
        return null;
    }

    /**
     * Searches every entity of the main type, header and entries alike, in the map's iteration
     * order, returning the first match.
     */
    private DynamicProperty findProperty(String entityNumber, MainEntityType entityType) {
        for (Map.Entry<String, EntityType> subEntityTypeEntry : entityType.getAllEntities().entrySet()) {
            // 在各子实体中查找属性
            DynamicProperty property = subEntityTypeEntry.getValue().getProperty(entityNumber);
            if (property != null) {
                return property;
            }
        }
        return null;
    }

    private void initEntityMap() {
        idEntityNumberMap = Maps.newHashMapWithExpectedSize(treeEntryCollection.size());
        // Root rows are those with pid 0. A duplicate root id makes toMap throw
        // IllegalStateException.
        Map<Long, String> pidMap = treeEntryCollection.stream()
                .filter(dy -> dy.getLong("pid") == 0)
                .collect(Collectors.toMap(it -> it.getLong("id"), it -> it.getString("entitynumber")));
        // On duplicate row ids the first pid is kept.
        Map<Long, Long> idPidMap = treeEntryCollection.stream()
                .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getLong("pid"), (o1, o2) -> o1));

        DynamicObject rowDy;
        for (int row = 0; row < treeEntryCollection.size(); row++) {
            rowDy = treeEntryCollection.get(row);
            // Example: root A has id 1 and pid 0, row 2 has pid 1, and row 3 has pid 2; rows 2 and
            // 3 both map to A. A root row has pid 0, which has no entry, so it maps to null.
            idEntityNumberMap.put(rowDy.getLong("id"), findEntityNumber(rowDy.getLong("pid"), idPidMap, pidMap));
        }
    }

    /**
     * 根据pid查父id，如果父id为0或者不存在返回pidMap的entityNumber，否则递归找
     *
     * @param pid     pid
     * @param entityMap entityMap.get(id) = pid
     * @param pidMap     pidMap.get(pid) = entityNumber
     * @return
     */
    private static String findEntityNumber(long pid, Map<Long, Long> entityMap, Map<Long, String> pidMap) {
        // Stops when the parent is absent from the map or is itself a root, then returns the
        // entity number stored for that id, if it is a root. Otherwise it climbs one level and
        // repeats.
        if (entityMap.get(pid) == null || entityMap.get(pid) == 0) {
            return pidMap.get(pid);
        }
        return findEntityNumber(entityMap.get(pid), entityMap, pidMap);
    }

}
