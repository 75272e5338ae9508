package kd.hdtc.hrdi.business.application.external.entity;

import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.entity.QueryEntityType;
import kd.bos.orm.query.QFilter;

/**
 * saveQuerySchema is keyed on the query entity name. Calling it again for the same name updates
 * the existing release record instead of adding a second one.
 */
public interface IHRQueryEntityService {
    /**
     * 根据查询实体标识，保存或更新查询实体发布信息
     *
     * @param queryEntity 查询实体标识
     * @param querySchema 数据源类型
     * @param queryType   查询类型
     */
    void saveQuerySchema(String queryEntity, String querySchema, String queryType);

    /**
     * 根据查询对象获取数据集
     *
     * @param queryEntityType 查询对象
     * @param queryFields     查询字段
     * @param qFilters        过滤字段
     * @param orderBys        排序字段
     * @param isLimitCount    是否按照分页取数，true-按照start和limit取数；false-全量取数
     * @param start           分页的起始位置
     * @param limit           每页的数量
     * @param relationMap     关联实体及其过滤条件
     * @return 数据集
     */
    DataSet getQueryDataSet(QueryEntityType queryEntityType, String queryFields, QFilter[] qFilters,
                            String orderBys, boolean isLimitCount, int start, int limit,
                            Map<String, List<QFilter>> relationMap);
}
