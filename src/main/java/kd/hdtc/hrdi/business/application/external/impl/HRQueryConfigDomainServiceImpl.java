/*
 * Thin adapter over IHRQueryEntityService. saveQuerySchema reads the schema type and query config
 * number from a query API object and saves them, adding "SQLQUERY" as the third argument only for
 * KSQL schemas. getQueryDataSet forwards its arguments unchanged.
 */
package kd.hdtc.hrdi.business.application.external.impl;

import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.QueryEntityType;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdi.business.application.external.IHRQueryConfigDomainService;
import kd.hdtc.hrdi.business.application.external.entity.IHRQueryEntityService;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hr.hbp.common.enums.query.EnumQueryEntityDatasourceType;

public class HRQueryConfigDomainServiceImpl implements IHRQueryConfigDomainService {

    private final IHRQueryEntityService queryEntityService ;

    public HRQueryConfigDomainServiceImpl() {
        queryEntityService = ServiceFactory.getService(IHRQueryEntityService.class);
    }

    /**
     * 保存查询配置中的查询方案
     * @param queryApiDyn  查询API动态对象
     */
    @Override
    public void saveQuerySchema(DynamicObject queryApiDyn) {
        String querySchema = queryApiDyn.getString("queryschema");
        String queryEntityNumber = queryApiDyn.getString("queryconfignumber");
        // Only a schema equal to the KSQL datasource type gets the "SQLQUERY" marker; every other
        // value, including null, passes null instead.
        if (EnumQueryEntityDatasourceType.KSQL.getType().equals(querySchema)) {
            queryEntityService.saveQuerySchema(queryEntityNumber, querySchema,"SQLQUERY");
        }else {
            queryEntityService.saveQuerySchema(queryEntityNumber, querySchema,null);
        }
    }

    /**
     * All filters, ordering, paging values and the relation map are passed through as given; how
     * limit and start apply is decided by the entity service.
     */
    @Override
    public DataSet getQueryDataSet(QueryEntityType queryEntityType, String queryFields, QFilter[] qFilters, String orderBys,
        boolean isLimitCount, int start, int limit, Map<String, List<QFilter>> relationMap){
        return queryEntityService.getQueryDataSet(queryEntityType, queryFields, qFilters, orderBys, isLimitCount, start, limit, relationMap);
    }
}
