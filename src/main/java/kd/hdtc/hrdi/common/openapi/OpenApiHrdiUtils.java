/*
 * Maps a mid-table property to an OpenAPI data type name and to a sample value for its parameter.
 * Both methods test the property class in the same order: Long, Integer, Decimal, Boolean, then
 * DateTime. Anything else, including null, falls back to the string type and an empty sample.
 */
package kd.hdtc.hrdi.common.openapi;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.openapi.common.constant.DataType;

/**
 * 中间表字段与OpenApi参数的转换
 */
public final class OpenApiHrdiUtils {

    /**
     * 中间表字段的OpenApi参数类型
     */
    public static String getPropertyType(IDataEntityProperty property) {
        if (property instanceof LongProp) {
            return DataType.LONG.type();
        }
        if (property instanceof IntegerProp) {
            return DataType.INTEGER.type();
        }
        if (property instanceof DecimalProp) {
            return DataType.BIGDECIMAL.type();
        }
        if (property instanceof BooleanProp) {
            return DataType.BOOLEAN.type();
        }
        if (property instanceof DateTimeProp) {
            return DataType.DATE.type();
        }
        return DataType.STRING.type();
    }

    /**
     * 中间表字段的OpenApi参数示例值
     */
    public static String getDefaultValue(IDataEntityProperty property) {
        // Long and Integer share the sample "0"; Decimal gets "0.00", and a date gets one fixed
        // timestamp string.
        if (property instanceof LongProp || property instanceof IntegerProp) {
            return "0";
        }
        if (property instanceof DecimalProp) {
            return "0.00";
        }
        if (property instanceof BooleanProp) {
            return "false";
        }
        if (property instanceof DateTimeProp) {
            return "2026-01-01 00:00:00";
        }
        return "";
    }
}
