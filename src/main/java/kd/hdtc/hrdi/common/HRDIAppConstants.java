package kd.hdtc.hrdi.common;

/**
 * 数据集成常量
 */
public final class HRDIAppConstants {

    /**
     * 单次写入中间表的最大数据条数
     */
    public static final int ONE_WRITE_MAX_COUNT = 10000;
}
