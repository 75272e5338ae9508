/*
 * Manages openapi_scriptapi records: deleteByNumberSet removes APIs by number after evicting their
 * cached models, and opSave runs the platform save operation on a batch. Each works in its own new
 * transaction, so a failure rolls back only its own work and not the caller's. Blank header and
 * entry objects come from the inherited helpers.
 */
package kd.hdtc.hrdi.business.application.external.entity.impl;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.base.acl.ApilAclManager;
import kd.bos.openapi.base.util.ApiUriModelCacheUtil;
import kd.bos.openapi.base.util.LocalCacheUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrdi.business.application.external.entity.IOpenApiEntityService;
import kd.hdtc.hrdi.common.exception.HRDIBizException;

public class OpenApiEntityServiceImpl extends AbstractBaseEntityService implements IOpenApiEntityService {
    private static Log LOG = LogFactory.getLog(OpenApiEntityServiceImpl.class);

    public OpenApiEntityServiceImpl() {
        super("openapi_scriptapi");
    }

    @Override
    public DynamicObject generateEmptyDynamicObject() {
        return super.generateEmptyDynamicObject();
    }

    @Override
    public DynamicObject generateEmptyEntryDynamicObject(String entryEntity) {
        // Built by the inherited hrBaseServiceHelper for the named entry entity.
        return hrBaseServiceHelper.generateEmptyEntryDynamicObject(entryEntity);
    }

    @Override
    public void deleteByNumberSet(Set<String> numberSet) {
        // Ids are read first because cache eviction looks records up by id, while the delete
        // itself filters by number.
        DynamicObject[] openApiArray = query("id", new QFilter[]{new QFilter("number", "in", numberSet)});
        List<Long> idList = Arrays.stream(openApiArray).map(openApi -> openApi.getLong("id")).collect(Collectors.toList());
        TXHandle txHandle = null;
        try {
            txHandle = TX.requiresNew();
            // 清除接口缓存
            clearCache(idList);
            // Cache eviction runs before the delete, inside the same transaction block.
            DeleteServiceHelper.delete(entityNumber, new QFilter[]{new QFilter("number", "in", numberSet)});
        } catch (Exception ex) {
            // Any exception marks the rollback and is only logged, so the caller gets no sign that
            // the delete failed.
            if (txHandle != null) {
                txHandle.markRollback();
            }
            LOG.error("openApi delete error", ex);
        } finally {
            if (txHandle != null) {
                txHandle.close();
            }
        }
    }

    @Override
    public boolean opSave(List<DynamicObject> openApiDyList) {
        OperateOption option = OperateOption.create();
        option.setVariableValue("ishasright", Boolean.TRUE.toString());
        TXHandle txHandle = TX.requiresNew();
        OperationResult operationResult;
        try {
            List<String> numbers = openApiDyList.stream().map(dy -> dy.getString("number")).collect(Collectors.toList());
            // The batch numbers are logged at the start and the result message at the end.
            LOG.info("opSave start param:{}", String.join(",", numbers));
            operationResult = OperationServiceHelper.executeOperate("save", entityNumber, openApiDyList.toArray(new DynamicObject[0]), option);
        } catch (Exception ex) {
            // An exception during save rolls back and returns false, while a save that completes
            // but reports failure throws instead, as below.
            txHandle.markRollback();
            LOG.error("openApi opSave error", ex);
            return false;
        } finally {
            txHandle.close();
        }
        LOG.info("opSave end result:{}", operationResult.getMessage());
        if (!operationResult.isSuccess()) {
            // The error text is the result message when it is not blank, otherwise the localized
            // default text.
            throw new HRDIBizException(StringUtils.isNotBlank(operationResult.getMessage()) ?
                    operationResult.getMessage() :
                    ResManager.loadKDString("OpenApi发布失败。", "OpenApiEntityServiceImpl_0", "hdtc-hrdi-business", new Object[0]));
        }
        // Reaching here means the result succeeded, so this returns true.
        return operationResult.isSuccess();
    }

    private void clearCache(List<Long> idList) {
        // An empty id list returns before anything is cleared, including the apiserviceId local
        // cache.
        if (idList.isEmpty()) {
            return;
        }
        LocalCacheUtil.clear("apiserviceId");
        // Records of openapi_apilist with the same ids supply urlformat, and each format is
        // removed from both the URI model cache and the ACL model store.
        DynamicObject[] openApiArray = BusinessDataServiceHelper.load("openapi_apilist", "urlformat", new QFilter("id", "in", idList).toArray());
        if (openApiArray != null && openApiArray.length > 0) {
            for (DynamicObject dy : openApiArray) {
                ApiUriModelCacheUtil.removeApiModelCache(dy.getString("urlformat"));
                ApilAclManager.removeApiAclModel(dy.getString("urlformat"));
            }
        }
    }
}
