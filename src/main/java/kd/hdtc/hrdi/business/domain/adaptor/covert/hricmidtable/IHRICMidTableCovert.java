/*
 * Contract for turning intermediate-table records from HR initialization into data mappings:
 * implementations pick the valid table numbers, name the fields to query, and convert the loaded
 * rows.
 */
package kd.hdtc.hrdi.business.domain.adaptor.covert.hricmidtable;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hdtc.hrdi.common.pojo.DataMapping;

/**
 * HR初始化中间表数据转换
 */
public interface IHRICMidTableCovert {

    /**
     * 从初始化实体与中间表编码的Map中取出需处理的有效中间表编码
     */
    Set<String> parseInitMidTableNumber(Map<String, Set<String>> initMidTableNumberMap);

    /**
     * 把中间表数据转换成数据映射
     */
    List<DataMapping> covert(String entityObjId, List<DynamicObject> midTableDataList, String refMidTableJson);

    /**
     * 查询中间表数据时需要的字段
     */
    String queryFields();

    /**
     * 中间表编码非空且其元数据存在时返回true
     */
    default boolean isValidMidTableNumber(String number) {
        // The blank check runs first, so a null or blank number never reaches the metadata lookup;
        // a number whose metadata does not exist is rejected as well.
        return StringUtils.isNotBlank(number) && MetadataUtils.isExist(number);
    }
}
