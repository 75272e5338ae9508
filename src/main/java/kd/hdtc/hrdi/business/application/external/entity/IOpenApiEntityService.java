package kd.hdtc.hrdi.business.application.external.entity;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * OpenApi接口实体服务
 */
public interface IOpenApiEntityService extends IBaseEntityService {

    /**
     * 生成指定分录的空分录行
     */
    DynamicObject generateEmptyEntryDynamicObject(String entryEntity);

    /**
     * 按编码删除接口并清除其缓存
     */
    void deleteByNumberSet(Set<String> numberSet);

    /**
     * 通过保存操作保存接口，成功返回true
     */
    boolean opSave(List<DynamicObject> openApiDyList);
}
