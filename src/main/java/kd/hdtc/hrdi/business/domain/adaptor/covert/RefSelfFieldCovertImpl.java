/*
 * Fills empty basedata fields of business objects whose target entity shares the business object's
 * own table, by searching the business objects of the current sync batch itself. covert first
 * cross-matches middle-table and business properties to find such fields, mapping each field to
 * its referenced entity id. Then, for each business object, it reads the first middle-table row
 * and looks up that row's value by number or name among the batch. A match is copied into a new
 * object of the referenced entity type and set on the business object. The match is also recorded
 * in the thread's IntBizSyncContext basedata cache, so IntBizSyncContext.create must have run on
 * this thread before covert.
 */
package kd.hdtc.hrdi.business.domain.adaptor.covert;

import com.google.common.base.Splitter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.common.util.platform.DynamicObjectUtils;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hdtc.hrdi.business.domain.adaptor.bo.BizDataSyncDataMappingBo;
import kd.hdtc.hrdi.business.domain.adaptor.context.IntBizSyncContext;

/**
 * @desc 对于引用了主表的基础资料，如果找不到对应资料，尝试从本次同步的数据里查找
 */
public class RefSelfFieldCovertImpl implements IRefSelfFieldCovert {

    private static final Log LOG = LogFactory.getLog(RefSelfFieldCovertImpl.class);

    private final MainEntityType midTableEntityType;
    private final List<BizDataSyncDataMappingBo> bizDataSyncDataMappingBoList;
    private final Map<String, IDataEntityProperty> bizEntityFieldMap;
    private final Set<String> sameTableNameEntityList;

    /**
     * Field name mapped to the referenced entity id, filled only by findRefSelfField.
     */
    private final Map<String, String> refSelfFieldMap = new HashMap<>();

    public RefSelfFieldCovertImpl(MainEntityType midTableEntityType, MainEntityType bizEntityType, List<BizDataSyncDataMappingBo> bizDataSyncDataMappingBoList) {
        this.midTableEntityType = midTableEntityType;
        this.bizDataSyncDataMappingBoList = bizDataSyncDataMappingBoList;
        // Collectors.toMap throws IllegalStateException if two properties share a name.
        this.bizEntityFieldMap = bizEntityType.getProperties().stream().collect(Collectors.toMap(IMetadata::getName, pro -> pro));
        // Entity numbers stored in the same table as the business object; a basedata field
        // targeting one of these references its own table.
        this.sameTableNameEntityList = MetadataUtils.getEntityNumberBySameTableName(bizEntityType.getName());
    }

    @Override
    public void covert() {
        this.findRefSelfField();

        // With no self-referencing field, nothing is changed and the thread context is not
        // touched.
        if (CollectionUtils.isEmpty(refSelfFieldMap)) {
            return;
        }

        this.covertField();
    }

    /**
     * 包含主表的数据放入本地缓存
     */
    private void covertField() {
        LOG.info("RefSelfFieldCovertImpl covertField start.");

        // Needs a context bound to the current thread; entries are added to this shared map in
        // place.
        Map<String, Map<String, DynamicObject>> basedataMappingMap = IntBizSyncContext.get().getBasedataMappingMap();

        for (BizDataSyncDataMappingBo bizDataSyncDataMappingBo : bizDataSyncDataMappingBoList) {
            DynamicObject bizDyc = bizDataSyncDataMappingBo.getBizDynamicObject();
            // Only index 0 is read, so each mapping must carry at least one middle-table row or
            // get(0) throws.
            List<DynamicObject> midDycList = bizDataSyncDataMappingBo.getMidDynamicObjectList();
            // 只取第一行中间表数据
            DynamicObject midDyc = midDycList.get(0);
            refSelfFieldMap.keySet().forEach(field -> {
                // A multi-select field holds a collection, filled value by value.
                if (bizEntityFieldMap.get(field) instanceof MulBasedataProp) {
                    this.covertMulField(bizDyc, midDyc, field, basedataMappingMap);
                    return;
                }
                DynamicObject refDyc = bizDyc.getDynamicObject(field);
                // 中间表数据
                String midRefValue = midDyc.getString(field);
                // 判断中间表的字段按number还是name匹配
                String propName = midDyc.getDynamicObjectType().getProperty(field) != null ? "number" : "name";
                // Fills the field only when it is still empty and the middle-table value is
                // non-empty, so existing references are never overwritten.
                if (refDyc == null && StringUtils.isNotEmpty(midRefValue)) {
                    // propName is "number" when the middle row's type has a property with this
                    // field's name, otherwise "name".
                    DynamicObject findBizDyc = this.findRefDynamicObject(propName, midRefValue);
                    if (findBizDyc != null) {
                        // Builds a new object of the referenced entity type instead of reusing the
                        // batch object; the id is then set from the match so the reference points
                        // at that batch row.
                        DynamicObject bizRefDyc = new DynamicObject(MetadataServiceHelper.getDataEntityType(refSelfFieldMap.get(field)));
                        // 设置业务对象的值
                        DynamicObjectUtils.copy(findBizDyc, bizRefDyc);
                        bizRefDyc.set("id", findBizDyc.get("id"));
                        bizDyc.set(field, bizRefDyc);
                        // 更新缓存
                        Map<String, DynamicObject> basedataValueMap = basedataMappingMap.getOrDefault(field, new HashMap<>());
                        basedataValueMap.put(midRefValue, bizRefDyc);
                        basedataMappingMap.put(field, basedataValueMap);
                    }
                }
            });
        }

    }

    /**
     * 多选基础资料: 集合为空时, 中间表的每个值(逗号分隔, 含_tag列)都从本次同步的数据里查找
     */
    private void covertMulField(DynamicObject bizDyc, DynamicObject midDyc, String field,
                                Map<String, Map<String, DynamicObject>> basedataMappingMap) {
        DynamicObjectCollection refDycs = bizDyc.getDynamicObjectCollection(field);
        // A non-empty collection is left as it is, matching the single-value rule of filling only
        // empty fields.
        if (!refDycs.isEmpty()) {
            return;
        }
        String propName = midDyc.getDynamicObjectType().getProperty(field) != null ? "number" : "name";
        // The main column and its "_tag" column are joined into one list; for example "A,B" and
        // "C" give "A,B,C".
        String midRefValue = midDyc.getString(field) + "," + midDyc.getString(field + "_tag");
        // Values are trimmed and empty pieces dropped, so "A, B,,C" yields A, B and C; each value
        // that matches adds its own row.
        for (String value : Splitter.on(",").trimResults().omitEmptyStrings().split(midRefValue)) {
            DynamicObject findBizDyc = this.findRefDynamicObject(propName, value);
            if (findBizDyc != null) {
                DynamicObject bizRefDyc = new DynamicObject(MetadataServiceHelper.getDataEntityType(refSelfFieldMap.get(field)));
                DynamicObjectUtils.copy(findBizDyc, bizRefDyc);
                bizRefDyc.set("id", findBizDyc.get("id"));
                // Each row is a new entry of the collection's own type, with the referenced object
                // held in "fbasedataid".
                DynamicObject refRow = new DynamicObject(refDycs.getDynamicObjectType());
                refRow.set("fbasedataid", bizRefDyc);
                refDycs.add(refRow);
                basedataMappingMap.computeIfAbsent(field, key -> new HashMap<>()).put(value, bizRefDyc);
            }
        }
    }

    /**
     * 在本次同步的数据里从主表查属性等于propValue的值
     */
    private DynamicObject findRefDynamicObject(String propName, String propValue) {
        // Linear scan of the batch in list order; the first business object whose propName value
        // equals propValue wins.
        for (BizDataSyncDataMappingBo bizDataSyncDataMappingBo : bizDataSyncDataMappingBoList) {
            DynamicObject bizDynamicObject = bizDataSyncDataMappingBo.getBizDynamicObject();
            if (StringUtils.equals(propValue, bizDynamicObject.getString(propName))) {
                // 返回主表的那行
                return bizDynamicObject;
            }
        }
        // Null means no batch object matches, and callers then leave the field unchanged.
        return null;
    }

    /**
     * 把中间表的字段与业务对象字段进行交叉比较，找到引用了同表实体的基础资料字段
     */
    private void findRefSelfField() {
        LOG.info("RefSelfFieldCovertImpl findRefSelfField start.");
        DataEntityPropertyCollection properties = midTableEntityType.getProperties();
        for (IDataEntityProperty property : properties) {
            // Only properties present under the same name in both the middle table and the
            // business entity are considered.
            IDataEntityProperty bizProperty = bizEntityFieldMap.get(property.getName());
            if (bizProperty == null) {
                continue;
            }

            String baseEntityId = null;
            // Only single and multi-select basedata properties have a target entity; any other
            // type leaves baseEntityId null and is skipped.
            if (bizProperty instanceof BasedataProp) {
                baseEntityId = ((BasedataProp) bizProperty).getBaseEntityId();
            } else if (bizProperty instanceof MulBasedataProp) {
                baseEntityId = ((MulBasedataProp) bizProperty).getBaseEntityId();
            }

            // A field counts as self-referencing when its target entity is among those sharing the
            // business object's table.
            if (StringUtils.isNotEmpty(baseEntityId) && sameTableNameEntityList.contains(baseEntityId)) {
                refSelfFieldMap.put(bizProperty.getName(), baseEntityId);
            }
        }
    }

}
