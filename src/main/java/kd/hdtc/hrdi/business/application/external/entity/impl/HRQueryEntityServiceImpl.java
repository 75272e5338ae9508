/*
 * Wraps hrcs_entityreleaseinfo: saveQuerySchema inserts or updates the release record of one query
 * entity, and getQueryDataSet hands data queries to the HR query helper.
 */
package kd.hdtc.hrdi.business.application.external.entity.impl;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.QueryEntityType;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrdi.business.application.external.entity.IHRQueryEntityService;
import kd.hr.hbp.business.servicehelper.HRQueryEntityHelper;

public class HRQueryEntityServiceImpl extends AbstractBaseEntityService implements IHRQueryEntityService {

    public HRQueryEntityServiceImpl() {
        super("hrcs_entityreleaseinfo");
    }

    @Override
    public void saveQuerySchema(String queryEntity, String querySchema, String queryType) {
        // The query entity name is the lookup key, so repeated calls for the same entity update
        // one record instead of adding another.
        QFilter queryEntityFilter = new QFilter("queryentityname", "=", queryEntity);
        String selectProperties = "queryentityname,bizapplytype,datasourcetype,ksqlquerytype,ksqluseunion,modifytime";
        DynamicObject querySchemaDyn = queryOne(selectProperties, new QFilter[]{queryEntityFilter});
        if (querySchemaDyn == null) {
            // When no record exists a blank one is created, and from here both paths set the same
            // fields, so earlier values are overwritten.
            querySchemaDyn = this.generateEmptyDynamicObject();
        }
        querySchemaDyn.set("modifytime", new Date());
        querySchemaDyn.set("queryentityname", queryEntity);
        // Application type is fixed to "1" and union use to false whatever the caller passes, and
        // modify time is set to now.
        querySchemaDyn.set("bizapplytype", "1");
        querySchemaDyn.set("datasourcetype", querySchema);
        querySchemaDyn.set("ksqlquerytype", queryType);
        querySchemaDyn.set("ksqluseunion", false);
        this.save(querySchemaDyn);
    }

    @Override
    public DataSet getQueryDataSet(QueryEntityType queryEntityType, String queryFields, QFilter[] qFilters,
                                   String orderBys, boolean isLimitCount, int start, int limit,
                                   Map<String, List<QFilter>> relationMap) {
        // Plain delegation to the helper's singleton with every argument unchanged, paging flag
        // included.
        return HRQueryEntityHelper.getInstance().getQueryDataSet(queryEntityType,
                queryFields, qFilters, orderBys, isLimitCount, start, limit, relationMap);
    }

}
