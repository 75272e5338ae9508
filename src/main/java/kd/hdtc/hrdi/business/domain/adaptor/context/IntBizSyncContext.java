/*
 * Holds the state of one middle-table to business-object sync and makes it reachable from anywhere
 * on the same thread through a static ThreadLocal. create builds a fresh context, binds it to the
 * current thread and returns it. get then returns that instance until remove clears the binding,
 * so each create must be paired with a remove or the context stays attached to the thread. Row
 * results are gathered through addResult, which keeps an ordered list and an id index in step. The
 * remaining fields are configuration and caches filled by setters and read by later sync steps.
 */
package kd.hdtc.hrdi.business.domain.adaptor.context;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdi.common.exception.HRDIBizException;
import kd.hdtc.hrdi.common.pojo.MidTableConfig;
import kd.hr.hbp.business.log.EntityModifyInfo;

/**
 * 数据同步上下文对象，用于数据同步过程中参数传递，按线程隔离，请及时remove
 */
public class IntBizSyncContext {

    private static final Log LOG = LogFactory.getLog(IntBizSyncContext.class);

    /**
     * One context per thread, so parallel syncs on different threads never see each other's state.
     */
    private static final ThreadLocal<IntBizSyncContext> THREAD_LOCAL = new ThreadLocal<>();

    /**
     * 业务对象编码
     */
    private String bizEntityNumber;

    /**
     * 中间表编码
     */
    private String midTableNumber;

    /**
     * 字段编码列表
     */
    private List<String> fieldNumberList;

    public List<String> getFieldNumberList() {
        return fieldNumberList;
    }

    public void setFieldNumberList(List<String> fieldNumberList) {
        this.fieldNumberList = fieldNumberList;
    }

    /**
     * 同步结果List
     */
    private List<IntRowResult> intRowResultList = Lists.newArrayList();

    /**
     * 排序后的结果List
     */
    private List<IntRowResult> sortedIntRowResultList = null;
    /**
     * id和同步结果Map
     */
    private Map<Long, IntRowResult> rowMap = Maps.newHashMap();

    /**
     * 对比差异
     */
    private Map<IntRowResult, EntityModifyInfo> compareMap = Maps.newHashMap();

    /**
     * Starts empty and is replaced wholesale by its setter; the getter exposes the live list.
     */
    private List<String> billHeadFieldList = Lists.newArrayList();

    private Map<String, String> entryFieldMap = Maps.newHashMap();

    private boolean entryIntField = false;

    /**
     * 中间表基础资料映射缓存
     */
    private Map<String, Map<String, DynamicObject>> basedataMappingMap = new HashMap<>(16);

    /**
     * 所有多选基础资料字段
     */
    private Set<String> mulBasedataFieldSet = new HashSet<>(16);

    /**
     * Any context already bound to this thread is replaced without being removed. Fields other
     * than the two numbers keep their defaults: empty collections, a null config and sorted list,
     * and a false flag.
     */
    public static IntBizSyncContext create(String midTableNumber, String bizEntityNumber) {
        IntBizSyncContext intBizSyncContext = new IntBizSyncContext();
        intBizSyncContext.midTableNumber = midTableNumber;
        intBizSyncContext.bizEntityNumber = bizEntityNumber;
        THREAD_LOCAL.set(intBizSyncContext);
        return intBizSyncContext;
    }

    /**
     * 及时remove，防止内存泄露
     */
    public static void remove() {
        // After this, get returns null on this thread until the next create.
        THREAD_LOCAL.remove();
    }

    public void addResult(IntRowResult intRowResult) {
        this.intRowResultList.add(intRowResult);
        // The index key is the business object's "id". A second result for the same id is appended
        // to the list again but replaces the earlier rowMap entry, so the two collections can then
        // differ in size.
        this.rowMap.put(intRowResult.getBizDataSyncDataMappingBo().getBizDynamicObject().getLong("id"), intRowResult);
    }

    public List<IntRowResult> getIntRowResultList() {
        // Returns a snapshot: later addResult calls don't appear in it and it cannot be modified.
        // Guava's copy rejects null elements.
        return ImmutableList.copyOf(this.intRowResultList);
    }

    public static IntBizSyncContext get() {
        // Returns null if create has not run on this thread, or if remove has run since.
        return THREAD_LOCAL.get();
    }

    /**
     * Live map that callers fill directly; nothing in this class adds to it.
     */
    public Map<IntRowResult, EntityModifyInfo> getCompareMap() {
        return compareMap;
    }

    public Map<Long, IntRowResult> getRowMap() {
        return rowMap;
    }

    public String getBizEntityNumber() {
        return bizEntityNumber;
    }

    public String getMidTableNumber() {
        return midTableNumber;
    }

    public void addSortedIntRowResultList(List<IntRowResult> intRowResultList) {
        // Allows only a single assignment, so a second call throws even if the first passed an
        // empty list. Passing null leaves the field unset, and a later call then succeeds.
        if (this.sortedIntRowResultList != null) {
            throw new HRDIBizException("already sorted, should not sort again");
        }
        // The list is kept by reference, not copied.
        this.sortedIntRowResultList = intRowResultList;
    }

    public List<IntRowResult> getSortedIntRowResultList() {
        // Null until addSortedIntRowResultList has been called.
        return this.sortedIntRowResultList;
    }

    private MidTableConfig midTableConfig;

    public MidTableConfig getMidTableConfig() {
        return midTableConfig;
    }

    public void setMidTableConfig(MidTableConfig midTableConfig) {
        this.midTableConfig = midTableConfig;
    }

    public List<String> getBillHeadFieldList() {
        return billHeadFieldList;
    }

    public void setBillHeadFieldList(List<String> billHeadFieldList) {
        this.billHeadFieldList = billHeadFieldList;
    }

    public Map<String, String> getEntryFieldMap() {
        return entryFieldMap;
    }

    public void setEntryFieldMap(Map<String, String> entryFieldMap) {
        this.entryFieldMap = entryFieldMap;
    }

    public boolean isEntryIntField() {
        return entryIntField;
    }

    public void setEntryIntField(boolean entryIntField) {
        this.entryIntField = entryIntField;
    }

    /**
     * Keyed by field name, then by middle-table value. RefSelfFieldCovertImpl adds resolved
     * entries into the map returned here, so a later setter call discards them.
     */
    public Map<String, Map<String, DynamicObject>> getBasedataMappingMap() {
        return basedataMappingMap;
    }

    public void setBasedataMappingMap(Map<String, Map<String, DynamicObject>> basedataMappingMap) {
        this.basedataMappingMap = basedataMappingMap;
    }

    public Set<String> getMulBasedataFieldSet() {
        return mulBasedataFieldSet;
    }

    public void setMulBasedataFieldSet(Set<String> mulBasedataFieldSet) {
        this.mulBasedataFieldSet = mulBasedataFieldSet;
    }
}
