package kd.sdk.hdtc.hrdi.adaptor.extend;

import java.util.Map;

/**
 * 人员主实体扩展点
 */
public interface IPersonMainEntityExtend {

    /**
     * 扩展的人员实体编码与其关联人员档案的字段
     */
    Map<String, String> getPersonMainExtEntity();
}
