package kd.hdtc.hrdi.business.domain.queryapi;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * Domain service for query API configuration records: publishing or cancelling them as open APIs,
 * building their queries and filters, fetching data by configuration id, and follow-up handling
 * once configurations are transferred.
 */
public interface IQueryApiConfigDomainService {
    /**
     * 发布查询接口
     *
     * @param apis 查询接口数据集
     * @return 是否发布成功
     */
    boolean publishQueryOpenApi(DynamicObject[] apis);

    /**
     * 撤销查询接口
     *
     * @param apis 查询接口数据集
     * @return 是否撤销成功
     */
    boolean cancelQueryOpenApi(DynamicObject[] apis);

    /**
     * 获取查询条件filter
     *
     * @param queryApi            查询配置数据
     * @param queryParamValMapMap 查询类型与数据类型对应查询参数集合
     * @return 查询条件filter
     */
    QFilter getQueryFilter(DynamicObject queryApi, Map<String, Object> queryParamValMapMap);

    /**
     * 构建查询
     *
     * @param apis 接口列表
     */
    void generateQuery(DynamicObject[] apis);

    /**
     * 查询数据
     *
     * @param id         主键ID
     * @param pkValueMap 查询参数，为key - value形式，参数为QueryParam pkCode   || NumberSearch 默认 number，如自定义则为自定义code
     * @return 数据
     */
    List<Map<String, Object>> queryData(String id, Map<String, Object> pkValueMap);

    /**
     * 传输查询接口配置后续处理
     *
     * @param queryApiIds 查询接口配置id集合
     */
    void afterTransferConfPost(Set<Long> queryApiIds);
}
