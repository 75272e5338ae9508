/*
 * Enables and disables data copy triggers of the integration service cloud and starts one
 * remotely. enableTrigger and disableTrigger share one shape: they run the "enable" or "disable"
 * operation on isc_data_copy_trigger inside a new transaction, with the ishasright variable set.
 * An exception rolls back, is logged and yields null. A result that is not successful throws
 * HRDBSBizException after the transaction has closed. execute hands a trigger number, parameters
 * and callback to the remote ISCDataCopyService.
 */
package kd.hdtc.hrdi.business.application.external.impl;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hdtc.hrdbs.business.servicehelper.MSServiceHelper;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdi.business.application.external.IIscCopyTriggerDomainService;

/**
 * <p>
 * 集成服务云同步方案领域服务实现类
 * <p/>
 */
public class IscCopyTriggerDomainServiceImpl implements IIscCopyTriggerDomainService {

    private static final Log LOG = LogFactory.getLog(IscCopyTriggerDomainServiceImpl.class);

    /**
     * 启用集成服务云同步方案
     */
    @Override
    public OperationResult enableTrigger(final List<Long> triggerIdList) {
        final OperateOption option = OperateOption.create();
        option.setVariableValue("ishasright", Boolean.TRUE.toString());
        // The operation runs in its own new transaction, so its outcome is committed or rolled
        // back apart from any transaction the caller has open.
        final TXHandle txHandle = TX.requiresNew();
        OperationResult operationResult;
        try {
            operationResult = OperationServiceHelper.executeOperate("enable", "isc_data_copy_trigger", triggerIdList.toArray(new Long[]{}), option);
        } catch (Exception ex) {
            txHandle.markRollback();
            LOG.error("IscCopyTriggerDomainServiceImpl enableTrigger error", ex);
            // Exceptions are swallowed, so callers get null, which differs from the failure case
            // below that throws.
            return null;
        } finally {
            // Closing happens on both paths; rollback is marked only when an exception was caught,
            // not for a result that is merely unsuccessful.
            txHandle.close();
        }
        // The result message is preferred when it is not blank; otherwise the localized
        // enable-failure text is used.
        if (!operationResult.isSuccess()) {
            throw new HRDBSBizException(StringUtils.isNotBlank(operationResult.getMessage()) ?
                    operationResult.getMessage() :
                    ResManager.loadKDString("集成服务云启动方案启用失败。", "IscCopyTriggerDomainServiceImpl_0", "hdtc-hrdi-business"));
        }
        return operationResult;
    }

    /**
     * 禁用集成服务云同步方案
     */
    @Override
    public OperationResult disableTrigger(final List<Long> triggerIdList) {
        final OperateOption option = OperateOption.create();
        option.setVariableValue("ishasright", Boolean.TRUE.toString());
        final TXHandle txHandle = TX.requiresNew();
        OperationResult operationResult;
        try {
            // Same flow as enableTrigger, with the "disable" operation and its own fallback
            // message key.
            operationResult = OperationServiceHelper.executeOperate("disable", "isc_data_copy_trigger", triggerIdList.toArray(new Long[]{}), option);
        } catch (Exception ex) {
            txHandle.markRollback();
            LOG.error("IscCopyTriggerDomainServiceImpl disableTrigger error", ex);
            return null;
        } finally {
            txHandle.close();
        }
        if (!operationResult.isSuccess()) {
            throw new HRDBSBizException(StringUtils.isNotBlank(operationResult.getMessage()) ?
                    operationResult.getMessage() :
                    ResManager.loadKDString("集成服务云启动方案禁用失败。", "IscCopyTriggerDomainServiceImpl_1", "hdtc-hrdi-business"));
        }
        return operationResult;
    }

    /**
     * 执行集成服务云同步方案
     */
    @Override
    public Map<String, Object> execute(String triggerNumber, Map<String, Object> params, Map<String, Object> callback) {
        // Arguments go to the remote "execute" method in the order trigger number, params,
        // callback; the return is cast to a map unchecked, and no transaction or error handling
        // wraps the call, so exceptions reach the caller.
        return (Map<String, Object>) MSServiceHelper.invokeIscbService("ISCDataCopyService", "execute",
                new Object[]{triggerNumber, params, callback});
    }
}
