/*
 * Creates, saves, reads and updates records of the integration warning log entity
 * "hrdi_intwarnlog". generateIntWarnLog builds an unsaved record that saveIntWarnLog then stores
 * through the "save" operation. updateIntWarnLog reloads a record by id with a fixed field list
 * and rewrites its warning text. Both writes run in their own new transaction, so a rollback there
 * does not touch the caller's transaction.
 */
package kd.hdtc.hrdi.business.domain.monitor.impl;

import java.util.Collection;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.common.util.platform.DynamicObjectUtils;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.monitor.IIntWarnLogDomainService;
import kd.hdtc.hrdi.business.domain.monitor.entity.IIntWarnLogEntityService;

public class IntWarnLogDomainServiceImpl implements IIntWarnLogDomainService {

    private static final Log LOG = LogFactory.getLog(IntWarnLogDomainServiceImpl.class);
    private final IIntWarnLogEntityService iIntWarnLogEntityService = ServiceFactory.getService(IIntWarnLogEntityService.class);
    private static final String SELECT_COMMON_FIELDS =
            String.join(",", "id", "batchnumber", "intnumber", "intnumber_tag", "warninfo", "warninfo_tag");

    @Override
    public DynamicObject generateIntWarnLog(Collection<String> intLogNumberList, String batchNumber) {
        // Either a blank batch number or an empty number list yields null instead of a record.
        if (StringUtils.isNotEmpty(batchNumber) && CollectionUtils.isNotEmpty(intLogNumberList)) {
            DynamicObject intWarnLog = iIntWarnLogEntityService.generateEmptyDynamicObject();
            long id = ID.genLongId();
            intWarnLog.set("id", id);
            intWarnLog.set("batchnumber", batchNumber);
            // The numbers are joined with commas into a large-text field, e.g. ["A1","A2"] becomes
            // "A1,A2".
            DynamicObjectUtils.setBigText(intWarnLog, "intnumber", String.join(",", intLogNumberList));
            return intWarnLog;
        }
        return null;
    }

    @Override
    public OperationResult saveIntWarnLog(DynamicObject intWarnLog) {
        OperateOption option = OperateOption.create();
        // The variable is passed as the string "true" to the save operation.
        option.setVariableValue("ishasright", Boolean.TRUE.toString());
        TXHandle txHandle = TX.requiresNew();
        OperationResult operationResult;
        try {
            operationResult = OperationServiceHelper.executeOperate("save", "hrdi_intwarnlog", new DynamicObject[]{intWarnLog}, option);
        } catch (Exception ex) {
            txHandle.markRollback();
            LOG.error("saveIntWarnLog error", ex);
            // An exception during the operation rolls back the new transaction and returns null
            // instead of rethrowing.
            return null;
        } finally {
            txHandle.close();
        }
        // Checked after the transaction is closed. A failed result throws with the operation's own
        // message, or with a localized fallback when that message is blank.
        if (!operationResult.isSuccess()) {
            throw new HRDBSBizException(StringUtils.isNotBlank(operationResult.getMessage()) ? operationResult.getMessage() :
                    ResManager.loadKDString("保存集成预警日志失败。", "IntWarnLogDomainServiceImpl_0", "hdtc-hrdi-business", new Object[0]));
        }
        return operationResult;
    }

    @Override
    public DynamicObject queryOneById(Long id) {
        return iIntWarnLogEntityService.queryOne(SELECT_COMMON_FIELDS, id);
    }

    @Override
    public void updateIntWarnLog(Long id, String warnInfo) {
        DynamicObject intWarnLog = queryOneById(id);
        if (intWarnLog != null) {
            // With a single String argument, join returns warnInfo unchanged.
            DynamicObjectUtils.setBigText(intWarnLog, "warninfo", String.join(",", warnInfo));
            TXHandle txHandle = TX.requiresNew();
            try {
                iIntWarnLogEntityService.save(intWarnLog);
            } catch (Exception ex) {
                txHandle.markRollback();
                // Save failures are rolled back and logged only, so callers get no signal that the
                // update was lost.
                LOG.error("updateIntWarnLog error:{}", ex.getMessage());
            } finally {
                txHandle.close();
            }
        } else {
            LOG.error("updateIntWarnLog id: {} intWarnLog is null ", id);
        }
    }

}
