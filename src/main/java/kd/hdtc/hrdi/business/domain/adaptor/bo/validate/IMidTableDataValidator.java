package kd.hdtc.hrdi.business.domain.adaptor.bo.validate;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 中间表数据校验器
 */
public interface IMidTableDataValidator {

    /**
     * 校验业务数据及其中间表数据，返回中间表数据id到错误信息的Map
     */
    Map<Long, String> validate(Map<DynamicObject, List<DynamicObject>> dynMap);
}
