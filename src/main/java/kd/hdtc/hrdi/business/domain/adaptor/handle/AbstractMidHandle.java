/*
 * Base for handlers that turn a batch of middle-table rows into business entity objects,
 * converting field values and resolving basedata references along the way. handleData runs a fixed
 * sequence: the subclass init, storing the batch, collecting basedata field configs, the subclass
 * loadBasedata, then the subclass structBizEntity, which is expected to fill entityDycList and
 * pkRelMap. The result is sorted by middle-table key and returned with the key relation map. The
 * basedata value mappings and the multi-select field names are published to IntBizSyncContext.
 * Subclasses use the protected helpers to group rows by business key, load basedata in bulk, and
 * copy or resolve each field value.
 */
package kd.hdtc.hrdi.business.domain.adaptor.handle;

import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hdtc.hrdbs.business.domain.metadata.impl.util.MetadataUtils;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.ObjectUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.adaptor.context.IntBizSyncContext;
import kd.hdtc.hrdi.business.domain.common.IBaseCommonDomainService;
import kd.hdtc.hrdi.common.pojo.MidTableConfig;
import kd.hdtc.hrdi.common.pojo.MidTableConfigField;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 描述:按照字段映射关系处理将物理表PO数据抽取到接口表DO,并且进行字段值转换处理
 */
public abstract class AbstractMidHandle implements IMidHandle {
    protected static final Log LOG = LogFactory.getLog(AbstractMidHandle.class);

    private final IBaseCommonDomainService iBaseCommonDomainService = ServiceFactory.getService(IBaseCommonDomainService.class);

    protected static final String IDMAPPING = "idmapping";

    /**
     * 实体编码
     */
    protected String entityCode;

    /**
     * 业务键
     */
    protected String businessKey;

    /**
     * 中间表编码
     */
    protected String midTableNumber;

    /**
     * 实体类型对象
     */
    protected MainEntityType dataEntityType;

    /**
     * 当前批次处理的业务数据
     */
    protected DynamicObject[] currHandleBatchData;

    /**
     * 接口表以配置业务主数据业务键为分组条件时,有效字段列表
     */
    protected Set<String> entityOnlyKeySet;

    /**
     * 业务数据主键与中间表主键对应的映射关系
     * Key为业务数据主键, Value为对应的中间表主键集合
     */
    protected Map<Long, Set<Long>> pkRelMap = new HashMap<>();
    /**
     * 中间表与物理表之间字段映射关系
     */
    protected Map<String, String> midTblAndEntityMappingMap;

    /**
     * 某一批次处理中使用到的基础资料, Key是基础资料的实体类型
     * List<DynamicObject>就是该基础资料对应的所有可能的记录
     */
    protected Map<String, List<DynamicObject>> baseDataMap = new HashMap<>();

    /**
     * 描述:接口表数据属性集合
     */
    protected DataEntityPropertyCollection midTblProps;

    /**
     * 描述:接口映射对象
     */
    protected MidTableConfig midTableConfig;

    /**
     * 接口表数据集合
     */
    protected List<DynamicObject> entityDycList = new ArrayList<>();

    /**
     * 接口表字段列表
     */
    protected Set<String> midTableFieldSet = new HashSet<>();

    /**
     * 描述:业务数据实体类型的字段集合
     */
    protected Set<String> bizEntityFieldSet;

    /**
     * 描述:基础资料配置字段映射
     */
    protected Map<String, String> bdFieldMap = Maps.newHashMap();

    /**
     * Per middle-table field, maps each raw value to the basedata object it resolved to. It is
     * filled by baseDataHandle and mulBaseDataHandle and handed to IntBizSyncContext after a
     * non-empty batch.
     */
    protected Map<String, Map<String, DynamicObject>> basedataMappingMap = new HashMap<>(16);

    /**
     * Names of middle-table fields handled as multi-select basedata; handed to IntBizSyncContext
     * together with the value mappings.
     */
    protected Set<String> mulBasedataFieldSet = new HashSet<>(16);

    public AbstractMidHandle(String entityCode, String businessKey, MainEntityType dataEntityType, String midTableNumber) {
        this.entityCode = entityCode;
        this.businessKey = businessKey;
        this.dataEntityType = dataEntityType;
        this.midTableNumber = midTableNumber;
        // Metadata is loaded once per handler: the middle-table-to-entity field mapping, the
        // middle-table properties and the business entity field names. Values in the mapping are
        // read elsewhere as dotted paths such as entity.field.
        this.midTblAndEntityMappingMap = iBaseCommonDomainService.getMidTableAndEntityMappingWithoutName(midTableNumber);
        // Rows are grouped by the business key together with hrdibatchnumber, so the same business
        // key in two batches forms two groups.
        this.entityOnlyKeySet = ImmutableSet.of(businessKey, "hrdibatchnumber");
        this.midTblProps = MetadataServiceHelper.getDataEntityType(midTableNumber).getProperties();
        this.bizEntityFieldSet = MetadataServiceHelper.getDataEntityType(entityCode).getProperties().stream().map(IMetadata::getName).collect(Collectors.toSet());
    }

    @Override
    public Map<String, Object> handleData(DynamicObject[] dys) {
        // init runs before the new batch is stored, so at this point currHandleBatchData still
        // holds the previous call's batch.
        init();
        this.currHandleBatchData = dys;
        // Field configs have to be collected before loadBasedata, because the basedata query
        // property for each field is looked up in bdFieldMap.
        buildFieldConfigMap();

        // 前置 加载基础资料
        loadBasedata();

        // 后置 结构化的实体对象
        structBizEntity();
        // An empty result returns a fresh mutable empty map and leaves IntBizSyncContext
        // untouched.
        if (CollectionUtils.isEmpty(entityDycList)) {
            return new HashMap<>(16);
        }
        // 排序:按照中间表主键源排序
        dynamicObjectSort(entityDycList);
        // The context gets the mappings only after structBizEntity, once every value in the batch
        // has been resolved.
        IntBizSyncContext.get().setBasedataMappingMap(this.basedataMappingMap);
        IntBizSyncContext.get().setMulBasedataFieldSet(mulBasedataFieldSet);
        return ImmutableMap.of("data", entityDycList, IDMAPPING, pkRelMap);
    }

    /**
     * 描述:获取接口映射基础信息配置
     */
    private void buildFieldConfigMap() {
        // Without a config, for example when handleData is called with only the array, bdFieldMap
        // keeps whatever it already holds.
        if (midTableConfig == null) {
            return;
        }

        for (MidTableConfigField midTableConfigField : midTableConfig.getFieldConfigList()) {
            // Only integration fields that reference basedata and are not table-head fields are
            // kept. The key is the field's number alias and the value is the property used to
            // match basedata records.
            if (!midTableConfigField.isIntField() || midTableConfigField.isTableHead() || !midTableConfigField.isBaseData()) {
                continue;
            }
            String importProp = midTableConfigField.getRefProp();
            String fieldName = midTableConfigField.getNumberAlias();
            bdFieldMap.put(fieldName, importProp);
        }
    }

    /**
     * When the basedata type lacks a usable number/name pair, the generic names number and name
     * are swapped for the type's own number and name properties. Any other property is returned
     * unchanged; for example, number on such a type becomes getNumberProperty().
     */
    private String getBaseDataQueryProp(String entryEntityNumber, String importProp) {
        BasedataEntityType dataEntityType = (BasedataEntityType) MetadataUtils.getMainEntityType(entryEntityNumber);
        if (!entityContainsNumberAndName(dataEntityType)) {
            if ("number".equals(importProp)) {
                return dataEntityType.getNumberProperty();
            }
            if ("name".equals(importProp)) {
                return dataEntityType.getNameProperty();
            }
        }
        return importProp;
    }

    /**
     * 描述:判断实体数据属性是否包含number、name字段
     */
    public static boolean entityContainsNumberAndName(BasedataEntityType dataEntityType) {
        DataEntityPropertyCollection properties = dataEntityType.getProperties();

        IDataEntityProperty numberProp = properties.get("number");
        IDataEntityProperty nameProp = properties.get("name");
        // All three checks must pass: both properties exist and the number property carries a
        // non-empty alias.
        return Objects.nonNull(numberProp) && Objects.nonNull(nameProp) && HRStringUtils.isNotEmpty(numberProp.getAlias());
    }

    @Override
    public Map<String, Object> handleData(DynamicObject[] dys, MidTableConfig midTableConfig) {
        // The config is stored on the instance, so it also applies to later handleData(dys) calls
        // on the same handler.
        this.midTableConfig = midTableConfig;
        return handleData(dys);
    }

    /**
     * 描述:初始化
     */
    protected abstract void init();

    /**
     * 描述:按照维度-业务数据实体存在一个或者多个中间表对应数据的基础上,结构化挂载元素数据
     */
    protected abstract void structBizEntity();

    /**
     * 描述:加载基础资料
     */
    protected abstract void loadBasedata();

    /***
     * 作用:设置基础资料影响集合
     * @param fieldValSet 中间表一个字段对应的所有可能的字段值的集合
     * @param entityType 当前的字段如果是基础资料引用,那么是基础资料的 实体类型
     * @param fieldName 实体字段名称
     * @param belongEntityCode 基础资料字段所属的 实体编码
     * @param queryProp 基础资料查询属性
     */
    protected void baseDataMapSetVal(Set<String> fieldValSet, String entityType, String fieldName, String belongEntityCode, String queryProp) {
        // Value sets holding only null or empty strings trigger no query.
        if (isEmptyFieldValSet(fieldValSet)) {
            return;
        }

        List<DynamicObject> dys = baseDataMap.get(entityType);
        // When the type already holds records loaded for another field, new records are appended
        // and de-duplicated by id, keeping the first. For example, two fields that reference the
        // same type and value yield one record. The rebuilt list follows the hash map's order, not
        // the load order.
        if (!CollectionUtils.isEmpty(dys)) {
            dys.addAll(iBaseCommonDomainService.loadBaseDataFromDBWithRefProp(queryProp, entityType, fieldValSet, fieldName, belongEntityCode));
            Map<Long, DynamicObject> dycMap = dys.stream().collect(Collectors.toMap(dyc -> dyc.getLong("id"), dyc -> dyc, (k1, k2) -> k1));
            baseDataMap.put(entityType, dycMap.values().stream().collect(Collectors.toList()));
        } else {
            baseDataMap.put(entityType, iBaseCommonDomainService.loadBaseDataFromDBWithRefProp(queryProp, entityType, fieldValSet, fieldName, belongEntityCode));
        }
    }

    private boolean isEmptyFieldValSet(Set<String> fieldValSet) {
        for (String fieldVal : fieldValSet) {
            if (StringUtils.isNotEmpty(fieldVal)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 描述：按照主实体中间表对应的业务主键分组
     *
     * @param dy            中间表数据对象
     * @param midTblDataMap 业务主键对应物理表集合
     */
    protected void distributeMainEntity(DynamicObject dy,
                                        Map<String, List<DynamicObject>> midTblDataMap) {
        StringBuilder sb = new StringBuilder();
        entityOnlyKeySet.forEach(it -> {
            // Each value is followed by a bar, business key first. For example, key E001 in batch
            // B1 gives E001|B1|, and a null value becomes the text null.
            sb.append(dy.getString(it)).append('|');
        });

        String key = sb.toString();
        if (!midTblDataMap.containsKey(key)) {
            midTblDataMap.put(key, new ArrayList<>());
        }

        midTblDataMap.get(key).add(dy);
    }

    /**
     * 描述:返回传入的中间表id
     */
    protected long getId(List<DynamicObject> midList, long id) {
        if (CollectionUtils.isEmpty(midList)) {
            return id;
        }

        return id;
    }

    /**
     * 描述:数据值转换
     *
     * @param midDyc   中间表数据对象
     * @param bizDyc   业务数据实体对象,接口表实体
     * @param property 业务数据实体字段
     */
    protected void valueConvert(DynamicObject midDyc, DynamicObject bizDyc, IDataEntityProperty property) {
        // The value is read from the middle-table column that maps to this entity field, found
        // through the reverse mapping.
        String propName = entityField2MidTblField(property);
        // Empty values are skipped, leaving the business field as it was.
        if (!checkValue(midDyc, property, propName)) {
            return;
        }

        // 如果是基础资料类型之类的，查询获取基础资料数据对象(动态对象)
        String midDycFieldVal = midDyc.getString(propName);
        if (property instanceof BasedataProp) {
            if (HRStringUtils.isNotEmpty(midDycFieldVal)) {
                baseDataHandle(bizDyc, midDycFieldVal, baseDataMap.get(((BasedataProp) property).getBaseEntityId()), propName);
            } else {
                bizDyc.set(property.getName(), null);
            }
        } else if (property instanceof MulBasedataProp) {
            // A multi-select value is built from the field and its companion _tag column joined by
            // a comma. For example, A,B and C give A,B,C, which mulBaseDataHandle splits into
            // three values.
            midDycFieldVal = midDycFieldVal + "," + midDyc.getString(propName + "_tag");
            if (HRStringUtils.isNotEmpty(midDycFieldVal)) {
                mulBaseDataHandle(bizDyc, midDycFieldVal, baseDataMap.get(((MulBasedataProp) property).getBaseEntityId()), propName);
            }
        } else {
            // Fields that are not basedata are copied as raw values.
            bizDyc.set(property.getName(), midDyc.get(propName));
        }
    }

    private boolean checkValue(DynamicObject midDyc, IDataEntityProperty property, String propName) {
        if (ObjectUtils.isEmpty(midDyc.get(propName))) {
            return false;
        }

        // For time fields, -1 counts as no value and is not copied.
        return !(property instanceof TimeProp) || midDyc.getInt(propName) != -1;
    }

    /**
     * 描述: 根据中间表的字段值按配置的查询属性匹配基础资料对象,并赋值到业务数据对象
     *
     * @param bizDyc       业务数据对象
     * @param dycFieldVal  字段值
     * @param dys          基础资料对象
     * @param propName     字段
     */
    protected void baseDataHandle(DynamicObject bizDyc, String dycFieldVal, List<DynamicObject> dys, String propName) {
        if (CollectionUtils.isEmpty(dys)) {
            return;
        }

        // The basedata type is taken from the first record. This holds for the whole list because
        // baseDataMap keeps one list per basedata type.
        String entityNumber = dys.get(0).getDataEntityType().getName();
        String importProp = getBaseDataQueryProp(entityNumber, bdFieldMap.get(propName));
        DataEntityPropertyCollection bizDycProperties = bizDyc.getDynamicObjectType().getProperties();
        // The value map is registered in basedataMappingMap only when a record matches, so a field
        // with no match adds no entry.
        Map<String, DynamicObject> basedataValueMap = basedataMappingMap.getOrDefault(propName, new HashMap<>());
        for (DynamicObject dyc : dys) {
            if (HRStringUtils.equals(dycFieldVal, dyc.getString(importProp))) {
                basedataValueMap.put(dycFieldVal, dyc);
                basedataMappingMap.put(propName, basedataValueMap);
                // Only the first matching record is used. If the business object has no property
                // named after the middle-table field, the mapped entity field is set instead.
                if (!bizDycProperties.containsKey(propName)) {
                    // 业务对象上无该字段时,按映射关系转换为实体字段
                    bizDyc.set(midTblField2EntityField(propName), dyc);
                    return;
                }

                bizDyc.set(propName, dyc);
                return;
            }
        }
    }

    /**
     * Adds one collection row per matched value. Matching is done by number or name rather than by
     * the configured import property.
     */
    protected void mulBaseDataHandle(DynamicObject bizDyc, String dycFieldVal, List<DynamicObject> dys, String propName) {
        DataEntityPropertyCollection bizDycProperties = bizDyc.getDynamicObjectType().getProperties();
        // 业务对象上无该字段时,按映射关系读取实体字段的集合
        DynamicObjectCollection docs = bizDyc.getDynamicObjectCollection(bizDycProperties.containsKey(propName) ? propName
                : midTblField2EntityField(propName));
        // Parts are trimmed and empty ones dropped; for example, " A, ,B" gives A and B.
        Splitter splitter = Splitter.on(",").trimResults().omitEmptyStrings();
        List<String> fieldValList = Lists.newArrayList(splitter.splitToList(dycFieldVal));
        Map<String, DynamicObject> basedataValueMap = basedataMappingMap.getOrDefault(propName, new HashMap<>());
        // The field is recorded as multi-select even when no value matches.
        mulBasedataFieldSet.add(propName);
        fieldValList.forEach(val -> {
            for (DynamicObject dyc : dys) {
                // 按number或name匹配,取第一个匹配的基础资料
                if (HRStringUtils.equals(val, dyc.getString("number")) || HRStringUtils.equals(val, dyc.getString("name"))) {
                    basedataValueMap.put(val, dyc);
                    basedataMappingMap.put(propName, basedataValueMap);
                    // Each new row is built from the collection's own row type and links the
                    // basedata record through fbasedataid.
                    DynamicObject dy = new DynamicObject(docs.getDynamicObjectType());
                    dy.set("fbasedataid", dyc);
                    docs.add(dy);
                    break;
                }
            }
        });

        if (!bizDycProperties.containsKey(propName)) {
            bizDyc.set(midTblField2EntityField(propName), docs);
        } else {
            bizDyc.set(propName, docs);
        }
        // The object is marked dirty only when the collection has rows.
        if (CollectionUtils.isNotEmpty(docs)) {
            bizDyc.getDataEntityState().setDirty(true);
        }
    }

    /**
     * 描述:按照中间表主键排序
     */
    private void dynamicObjectSort(List<DynamicObject> entityDycList) {
        // Objects are ordered by the first id in their set of middle-table keys, and an empty set
        // sorts as 0. Every object's id is expected to be a key in pkRelMap. Because the sets are
        // hash sets, "first" means first in iteration order.
        entityDycList.sort((dyc1, dyc2) -> {
            Long dycId1 = pkRelMap.get(dyc1.getLong("id")).stream()
                    .findFirst().orElse(0L);
            Long dycId2 = pkRelMap.get(dyc2.getLong("id")).stream()
                    .findFirst().orElse(0L);
            return dycId1.compareTo(dycId2);
        });

    }

    /**
     * 描述:处理基础资料和多选基础资料
     *
     * @param entityFieldMap 业务数据实体字段
     * @param fieldName      中间表字段
     * @param prop           业务实体数据属性
     */
    protected void handleBaseDataOrMulBaseData(Map<String, IDataEntityProperty> entityFieldMap, String fieldName, IDataEntityProperty prop) {
        // Collecting the field's values across the whole batch lets a single query load all
        // basedata needed for that field.
        String belongEntityCode = getBelongEntityCode(prop);
        Set<String> fieldValSet = new HashSet<>();
        if (prop instanceof BasedataProp) {
            Arrays.stream(currHandleBatchData)
                    .map(dyc -> dyc.getString(fieldName))
                    .forEach(fieldVal -> {
                        fieldValSet.add(fieldVal);
                    });
            // The entity field name can differ from the middle-table name, so it is resolved
            // before the basedata type is read from that property.
            String entityFieldName = midTblField2EntityField(entityFieldMap, fieldName);
            String entityType = ((BasedataProp) entityFieldMap.get(entityFieldName)).getBaseEntityId();
            String importProp = getBaseDataQueryProp(entityType, bdFieldMap.get(fieldName));
            baseDataMapSetVal(fieldValSet, entityType, entityFieldName, belongEntityCode, importProp);
        } else if (prop instanceof MulBasedataProp) {
            Arrays.stream(currHandleBatchData)
                    .map(dyc -> dyc.getString(fieldName) + "," + dyc.getString(fieldName + "_tag"))
                    .forEach(fieldVal -> {
                        // Each row contributes values from both columns; for example, A,B plus tag
                        // C adds A, B and C.
                        fieldValSet.addAll(new HashSet<String>(Lists.newArrayList(Splitter.on(",").trimResults().omitEmptyStrings().splitToList(fieldVal))));
                    });
            String entityFieldName = midTblField2EntityField(entityFieldMap, fieldName);
            String entityType = ((MulBasedataProp) entityFieldMap.get(entityFieldName)).getBaseEntityId();
            String importProp = getBaseDataQueryProp(entityType, bdFieldMap.get(fieldName));
            baseDataMapSetVal(fieldValSet, entityType, entityFieldName, belongEntityCode, importProp);
        }
    }

    /**
     * 描述:获取子实体编码
     *
     * @param prop 业务数据实体属性
     * @return 实体编码
     */
    protected abstract String getBelongEntityCode(IDataEntityProperty prop);

    /**
     * 描述:根据中间表字段获取实体字段信息
     *
     * @param entityFieldMap 实体字段集合
     * @param fieldName      中间表字段
     * @return 业务数据实体对象字段
     */
    protected String midTblField2EntityField(Map<String, IDataEntityProperty> entityFieldMap, String fieldName) {
        // 获取并根据实体字段获取数据实体字段
        IDataEntityProperty property = entityFieldMap.get(fieldName);
        // When the name is not an entity field, the mapping value is read as a dotted path and its
        // second segment is returned. For example, entry.field gives field, so the value needs at
        // least two segments.
        String fieldVal = midTblAndEntityMappingMap.get(fieldName);
        if (property == null && HRStringUtils.isNotEmpty(fieldVal)) {
            List<String> entryFieldNameList = Lists.newArrayList(Splitter.on(".").trimResults().omitEmptyStrings().splitToList(fieldVal));
            return entryFieldNameList.get(1);
        }

        return fieldName;
    }

    /**
     * 描述:根据中间表字段获取实体字段信息
     *
     * @param fieldName 中间表字段
     * @return 业务数据实体对象字段
     */
    private String midTblField2EntityField(String fieldName) {
        // Same lookup without the entity-field check, so any mapped name is converted to its
        // second path segment.
        String fieldVal = midTblAndEntityMappingMap.get(fieldName);
        if (HRStringUtils.isNotEmpty(fieldVal)) {
            List<String> entryFieldNameList = Lists.newArrayList(Splitter.on(".").trimResults().omitEmptyStrings().splitToList(fieldVal));
            return entryFieldNameList.get(1);
        }

        return fieldName;
    }

    /**
     * 描述:根据实体字段获取中间表字段信息
     *
     * @param property 实体字段
     * @return 中间表字段
     */
    protected String entityField2MidTblField(IDataEntityProperty property) {
        // Reverse of midTblField2EntityField; each call scans the whole mapping.
        final String propertyName = property.getName();
        final String belongEntityName = property.getParent().getName();
        // A mapping matches when its value is "parent.property". When several match, the first in
        // map iteration order wins. With no match, the property name itself is used.
        Optional<String> midTblFieldName = this.midTblAndEntityMappingMap.entrySet().stream()
                .filter(entry -> {
                    if (entry.getValue().equals(belongEntityName + "." + propertyName)) {
                        return true;
                    }
                    return false;
                })
                .map(entry -> entry.getKey())
                .findFirst();
        if (midTblFieldName.isPresent()) {
            return midTblFieldName.get();
        }

        return propertyName;
    }
}
