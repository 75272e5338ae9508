package kd.hdtc.hrdi.business.domain.intgovern;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 集成源领域服务
 */
public interface IIntSourceDomainService {

    /**
     * 为指定中间表配置发布保存接口，成功返回true
     */
    boolean publishInOpenApiDyn(List<Long> midConfigIdList);

    /**
     * 为集成源发布保存接口并更新发布状态
     */
    void publishInOpenApiDyn(DynamicObject[] intSourceDyns);

    /**
     * 为集成源发布删除接口并更新发布状态
     */
    void publishDeleteApiDyn(DynamicObject[] intSourceDyns);

    /**
     * 为源实体的启用集成源发布保存接口
     */
    void publishOpenApiByEntityNumber(Collection<String> entityNumberList);

    /**
     * 取消发布，删除指定中间表配置的保存与删除接口
     */
    void cancelInOpenApiDyn(List<Long> midConfigIdList);

    /**
     * 按源实体id查询启用集成源的原始数据，可排除部分id
     */
    List<DynamicObject> queryOriginalEnableDataByEntityObjIds(List<String> entityObjIdList, List<Long> excludePkIdList);

    /**
     * 按id查询集成源，返回id到集成源的Map
     */
    Map<Long, DynamicObject> queryByIds(List<Long> intSourceIdList);

    /**
     * 按源实体标识查询集成源id
     */
    List<Long> queryIdListByEntityNumbers(List<String> entityNumberList);

    /**
     * 按源实体标识查询集成源id，按源实体分组
     */
    Map<String, List<Long>> queryByEntityNumbers(Collection<String> entityNumberList);

    /**
     * 按源实体标识查询启用的集成源，输入为空时返回null
     */
    DynamicObject[] queryIntSourceByEntityNumbers(Collection<String> entityNumberList);

    /**
     * 按中间表编码查询启用的集成源，输入为空时返回null
     */
    DynamicObject[] queryIntSourceByMidEntityNumbers(Collection<String> midEntityNumberList);

    /**
     * 由集成源与来源系统生成集成关系编码，inOrOut为true表示传入
     */
    String getIntRelationNumber(boolean inOrOut, DynamicObject intSource, DynamicObject sourceSys);

    /**
     * 由集成源与来源系统生成集成关系名称，inOrOut为true表示传入
     */
    String getIntRelationName(boolean inOrOut, DynamicObject intSource, DynamicObject sourceSys);

    /**
     * 为尚无启用集成源的中间表配置创建集成源
     */
    void createIntSource(DynamicObject[] midConfigDyns);

    /**
     * 按编码查询启用的集成源，返回编码到集成源的Map
     */
    Map<String, DynamicObject> queryIntSourceByNumberList(Collection<String> intSourceNumberList);

    /**
     * 删除源实体的集成源
     */
    void deleteByEntity(List<String> entityList);

    /**
     * 传输集成源后重新生成中间表元数据并发布接口，返回生成失败的配置id到错误信息的Map
     */
    Map<Object, String> afterTransferConfPost(Set<Long> pkIdSet);
}
