// Stand-in for the host platform: an entity service over one entity of the in-memory store.
package kd.hdtc.hrdbs.business.entity;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public abstract class AbstractBaseEntityService implements IBaseEntityService {
    protected final String entityNumber;
    protected final HRBaseServiceHelper hrBaseServiceHelper;

    protected AbstractBaseEntityService(String entityNumber) {
        this.entityNumber = entityNumber;
        this.hrBaseServiceHelper = new HRBaseServiceHelper(entityNumber);
    }

    @Override
    public DynamicObject generateEmptyDynamicObject() {
        return hrBaseServiceHelper.generateEmptyDynamicObject();
    }

    @Override
    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return DataStore.query(entityNumber, filters).toArray(new DynamicObject[0]);
    }

    @Override
    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        List<DynamicObject> rows = DataStore.query(entityNumber, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    @Override
    public DynamicObject queryOne(String selectFields, Object pk) {
        return DataStore.load(entityNumber, pk);
    }

    @Override
    public List<DynamicObject> queryOriginalList(String selectFields, QFilter[] filters) {
        return DataStore.flat(entityNumber, selectFields, DataStore.query(entityNumber, filters));
    }

    @Override
    public void save(DynamicObject dynamicObject) {
        DataStore.save(dynamicObject);
    }

    @Override
    public void deleteByFilter(QFilter[] filters) {
        DeleteServiceHelper.delete(entityNumber, filters);
    }
}
