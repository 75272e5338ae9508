package kd.hdtc.hrdi.business.domain.middle;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 中间表数据服务
 */
public interface IMidTableDomainService {

    /**
     * 生成指定中间表的空数据对象
     */
    DynamicObject generateEmptyDynamicObject(String midTableNumber);

    /**
     * 把接口传入的原始数据转换成中间表数据，无中间表配置时返回null
     */
    DynamicObject[] transferMidTableDyn(String tableNumber, String batchNumber, String sourceSys,
                                        List<Map<String, Object>> dataList);

    /**
     * 保存中间表数据
     */
    void saveMidTableData(DynamicObject[] midTableDyns);

    /**
     * 校验中间表存在且单次数据量不超过上限
     */
    void syncMidTableValidate(String midTableNumber, List<Map<String, Object>> dataList);
}
