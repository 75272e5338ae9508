// Stand-in for the host platform: the common reads and writes of an entity service.
package kd.hdtc.hrdbs.business.entity;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public interface IBaseEntityService {

    DynamicObject generateEmptyDynamicObject();

    DynamicObject[] query(String selectFields, QFilter[] filters);

    DynamicObject queryOne(String selectFields, QFilter[] filters);

    DynamicObject queryOne(String selectFields, Object pk);

    List<DynamicObject> queryOriginalList(String selectFields, QFilter[] filters);

    void save(DynamicObject dynamicObject);

    void deleteByFilter(QFilter[] filters);
}
