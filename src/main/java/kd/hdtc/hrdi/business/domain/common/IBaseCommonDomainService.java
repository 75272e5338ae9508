package kd.hdtc.hrdi.business.domain.common;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 通用领域服务
 */
public interface IBaseCommonDomainService {

    /**
     * 生成指定实体的空数据对象
     */
    DynamicObject generateEmptyDynamicObject(String entityNumber);

    /**
     * 查询中间表字段到业务实体字段的映射
     */
    Map<String, String> getMidTableAndEntityMappingWithoutName(String midTableNumber);

    /**
     * 按查询属性的取值加载基础资料数据
     */
    List<DynamicObject> loadBaseDataFromDBWithRefProp(String queryProp, String entityType, Set<String> fieldValSet,
                                                      String fieldName, String belongEntityCode);

    /**
     * 按主键查询指定实体的一条数据
     */
    DynamicObject queryOneById(String entityNumber, String selectFields, String pk);
}
