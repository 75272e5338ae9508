package kd.hdtc.hrdi.business.domain.adaptor.handle;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdi.common.pojo.MidTableConfig;

/**
 * 中间表数据处理
 */
public interface IMidHandle {

    /**
     * 把中间表数据结构化为业务数据，返回业务数据与id映射
     */
    Map<String, Object> handleData(DynamicObject[] dys);

    /**
     * 按中间表配置把中间表数据结构化为业务数据，返回业务数据与id映射
     */
    Map<String, Object> handleData(DynamicObject[] dys, MidTableConfig midTableConfig);
}
