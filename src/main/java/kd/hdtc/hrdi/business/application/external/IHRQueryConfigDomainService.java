package kd.hdtc.hrdi.business.application.external;

import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.QueryEntityType;
import kd.bos.orm.query.QFilter;

/**
 * Domain-level counterpart of IHRQueryEntityService. getQueryDataSet has the same signature, but
 * saveQuerySchema takes a whole query entity record rather than separate name and type strings.
 */
public interface IHRQueryConfigDomainService {
    /**
     * 保存或更新查询实体配置
     *
     * @param queryEntityDyn 查询实体数据
     */
    void saveQuerySchema(DynamicObject queryEntityDyn);

    /**
     * 根据查询对象获取数据集
     *
     * @param queryEntityType 查询对象
     * @param queryFields     查询字段
     * @param qFilters        过滤字段
     * @param orderBys        排序
     * @param isLimitCount    是否根据分页条数限制查询集合数量
     * @param start           分页的起始位置
     * @param limit           分页的页面大小
     * @param relationMap     关联实体及其过滤条件
     * @return 数据集
     */
    DataSet getQueryDataSet(QueryEntityType queryEntityType, String queryFields, QFilter[] qFilters,
                            String orderBys, boolean isLimitCount, int start, int limit,
                            Map<String, List<QFilter>> relationMap);
}
