package kd.hdtc.hrdi.business.application.external;

import java.util.List;
import java.util.Map;

import kd.bos.entity.operate.result.OperationResult;

/**
 * 集成服务云同步方案（数据复制触发器）服务
 */
public interface IIscCopyTriggerDomainService {

    /**
     * 启用指定id的同步方案触发器
     */
    OperationResult enableTrigger(List<Long> triggerIdList);

    /**
     * 禁用指定id的同步方案触发器
     */
    OperationResult disableTrigger(List<Long> triggerIdList);

    /**
     * 按编码执行同步方案触发器，返回远程服务的结果
     */
    Map<String, Object> execute(String triggerNumber, Map<String, Object> params, Map<String, Object> callback);
}
