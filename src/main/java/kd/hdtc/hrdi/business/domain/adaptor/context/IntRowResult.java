/*
 * Holds the sync result of one business row as a single mapping from that row to its
 * intermediate-table records. The mapping is null until the setter is called.
 */
package kd.hdtc.hrdi.business.domain.adaptor.context;

import kd.hdtc.hrdi.business.domain.adaptor.bo.BizDataSyncDataMappingBo;

/**
 * 一行业务数据的同步结果
 */
public class IntRowResult {

    private BizDataSyncDataMappingBo bizDataSyncDataMappingBo;

    public IntRowResult() {
    }

    public BizDataSyncDataMappingBo getBizDataSyncDataMappingBo() {
        return bizDataSyncDataMappingBo;
    }

    public void setBizDataSyncDataMappingBo(BizDataSyncDataMappingBo bizDataSyncDataMappingBo) {
        this.bizDataSyncDataMappingBo = bizDataSyncDataMappingBo;
    }
}
