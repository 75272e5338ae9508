package kd.hdtc.hrdi.business.domain.monitor;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

/**
 * 集成预警日志服务
 */
public interface IIntWarnLogDomainService {

    /**
     * 由集成日志编码与批次号生成预警日志，缺少其一时返回null
     */
    DynamicObject generateIntWarnLog(Collection<String> intLogNumberList, String batchNumber);

    /**
     * 在新事务中保存预警日志
     */
    OperationResult saveIntWarnLog(DynamicObject intWarnLog);

    /**
     * 按id查询预警日志
     */
    DynamicObject queryOneById(Long id);

    /**
     * 更新预警日志的预警信息
     */
    void updateIntWarnLog(Long id, String warnInfo);
}
