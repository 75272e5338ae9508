package kd.hdtc.hrdi.business.domain.adaptor.basedata.validate;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 基础资料数据校验器
 */
public interface IBaseDataValidator {

    /**
     * 校验每个对象与其输入数据，返回对象id到错误信息的Map
     */
    Map<String, String> validate(Map<DynamicObject, Map<String, Object>> dynMap, String uniqueField);
}
