package kd.hdtc.hrdi.business.domain.adaptor.covert;

/**
 * 引用自身主表的基础资料字段转换
 */
public interface IRefSelfFieldCovert {

    /**
     * 用本次同步的数据填充找不到的自引用基础资料
     */
    void covert();
}
