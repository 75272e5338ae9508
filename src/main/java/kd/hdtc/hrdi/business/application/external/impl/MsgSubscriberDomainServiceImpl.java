/*
 * Turns message publishers into message subscriber records and saves or re-subscribes them. There
 * are two paths. toMsgSubscriberList builds subscriber objects with pre-generated ids and coded
 * numbers, which msgSubscriber then saves one at a time in a new transaction.
 * toMsgSubscriberMapList builds plain maps instead, and batchMsgSubscriber sends them to the hrcs
 * IHRCSMsgService in one remote call. Both conversions look up the same fixed app and business
 * field records and throw HRDBSBizException if either is missing. reMsgSubscriber reloads existing
 * subscribers, resets their flags and runs the "sub" operation.
 */
package kd.hdtc.hrdi.business.application.external.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;
import kd.hdtc.hrdbs.common.util.CodeRuleUtils;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdi.business.application.external.IMsgSubscriberDomainService;
import kd.hdtc.hrdi.business.application.external.entity.IMsgSubscriberEntityService;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.common.IBaseCommonDomainService;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * <p>
 * 订阅消息协同业务域实现类
 * <p/>
 * Builds and saves message subscriber records for message publishers.
 */
public class MsgSubscriberDomainServiceImpl implements IMsgSubscriberDomainService {

    private static final Log LOG = LogFactory.getLog(MsgSubscriberDomainServiceImpl.class);

    private final IMsgSubscriberEntityService iMsgSubscriberEntityService;
    private final IBaseCommonDomainService iBaseCommonDomainService;

    public MsgSubscriberDomainServiceImpl() {
        this.iMsgSubscriberEntityService = ServiceFactory.getService(IMsgSubscriberEntityService.class);
        this.iBaseCommonDomainService = ServiceFactory.getService(IBaseCommonDomainService.class);
    }

    /**
     * 重新订阅消息协同业务事件
     */
    @Override
    public OperationResult reMsgSubscriber(List<Long> msgSubscriberIdList) {
        OperateOption option = OperateOption.create();
        option.setVariableValue("ishasright", Boolean.TRUE.toString());
        // Only subscribers that the query returns for the "0" argument are processed; ids it does
        // not return are ignored.
        DynamicObject[] msgSubscribers = iMsgSubscriberEntityService.queryMsgSubscribers(msgSubscriberIdList, "0");
        // The flags are set on the loaded objects in memory before the sub operation runs on them.
        Stream.of(msgSubscribers).forEach(dy -> {
            dy.set("substatus", "1");
            dy.set("enable", "1");
        });
        OperationResult operationResult;
        try {
            // The entity type comes from the first element. An empty query result makes this index
            // throw, which the catch below turns into a null return.
            String entityNumber = msgSubscribers[0].getDataEntityType().getName();
            // Unlike msgSubscriber, no new transaction is opened here, so the operation runs
            // within the caller's transaction context.
            operationResult = OperationServiceHelper.executeOperate("sub",
                    entityNumber, msgSubscribers, option);
        } catch (Exception ex) {
            LOG.error("reMsgSubscriber error", ex);
            return null;
        }
        if (!operationResult.isSuccess()) {
            throw new HRDBSBizException(StringUtils.isNotBlank(operationResult.getMessage()) ? operationResult.getMessage()
                    : ResManager.loadKDString("消息重新订阅失败。", "MsgSubscriberDomainServiceImpl_2", "hdtc-hrdi-business"));
        }
        return operationResult;
    }

    /**
     * 发布消息转成订阅单据列表
     */
    @Override
    public List<DynamicObject> toMsgSubscriberList(Collection<DynamicObject> msgPublisherList) {
        // Null or empty input returns a new empty list before any lookup, so the app, business
        // field and code rule checks are skipped.
        if (CollectionUtils.isEmpty(msgPublisherList)) {
            return new ArrayList<>();
        }
        // The app and the business field are looked up by fixed ids; a missing record aborts the
        // whole conversion before any subscriber is built.
        final DynamicObject app = iBaseCommonDomainService.queryOneById("hbp_devportal_bizapp", "id,name,number,bizcloud",
                "33ZTSDV7P6VX");
        if (app == null) {
            throw new HRDBSBizException("hrdi app should not be empty");
        }

        DynamicObject businessField = iBaseCommonDomainService.queryOneById("hbss_bussinessfield", "id,name,number", "109010");
        if (businessField == null) {
            LOG.error("businessField should not be empty");
            throw new HRDBSBizException("businessField should not be empty");
        }
        // The hrcs_msgsubscriber code rule must exist because generateNumber uses it to number
        // every subscriber below.
        boolean isExistCodeRule = CodeRuleUtils.isExist("hrcs_msgsubscriber");
        if (!isExistCodeRule) {
            LOG.error("MsgSubscriber hasCodeRule should not be notExist");
            throw new HRDBSBizException("MsgSubscriber hasCodeRule should not be notExist");
        }
        final List<DynamicObject> msgSubscriberList = Lists.newArrayListWithExpectedSize(msgPublisherList.size());
        // The collection is copied into a list so that publisher i can be paired with ids[i].
        final List<DynamicObject> msgPublishers = new ArrayList<>(msgPublisherList);
        // One id is generated per publisher in a single batch; for three publishers, ids[0] goes
        // to the first publisher in iteration order.
        final long[] ids = ID.genLongIds(msgPublisherList.size());
        for (int i = 0; i < msgPublishers.size(); i++) {
            DynamicObject msgSubscriber = getMsgSubscriber(app, businessField, msgPublishers.get(i));
            // The id is set before the number is generated, so the object handed to the code rule
            // already carries its id and the copied publisher fields.
            msgSubscriber.set("id", ids[i]);
            final String number = generateNumber(msgSubscriber);
            msgSubscriber.set("number", number);
            msgSubscriberList.add(msgSubscriber);
        }
        return msgSubscriberList;
    }

    @Override
    public List<Map<String, Object>> toMsgSubscriberMapList(Collection<DynamicObject> msgPublisherList) {
        // This variant checks only the app and business field, not the code rule, although
        // generateNumber is still called for each map.
        if (CollectionUtils.isEmpty(msgPublisherList)) {
            return new ArrayList<>();
        }
        final DynamicObject app = iBaseCommonDomainService.queryOneById("hbp_devportal_bizapp", "id,name,number,bizcloud",
                "33ZTSDV7P6VX");
        if (app == null) {
            throw new HRDBSBizException("hrdi app should not be empty");
        }

        DynamicObject businessField = iBaseCommonDomainService.queryOneById("hbss_bussinessfield", "id,name,number", "109010");
        if (businessField == null) {
            throw new HRDBSBizException("businessField should not be empty");
        }

        final List<Map<String, Object>> msgSubscriberList = Lists.newArrayListWithExpectedSize(msgPublisherList.size());
        // One map is produced per publisher, in the collection's iteration order.
        msgPublisherList.forEach( msgPublisher -> {
            Map<String, Object> msgSubscriberMap = getConsumeMsgMap(app, businessField, msgPublisher);
            msgSubscriberList.add(msgSubscriberMap);
        });
        return msgSubscriberList;
    }

    /**
     * Copies publisher fields into a new empty subscriber; several names differ between the two,
     * such as publishbd to msgdomain, actiontype to msgactiontype and publishdate to pubdate. The
     * consumer service and method are fixed, and substatus starts at "1".
     */
    private DynamicObject getMsgSubscriber(DynamicObject app, DynamicObject businessField, DynamicObject msgPublisher) {
        DynamicObject msgSubscriber = iMsgSubscriberEntityService.generateEmptyDynamicObject();
        msgSubscriber.set("name", msgPublisher.get("name"));
        msgSubscriber.set("consumerapp", app);
        msgSubscriber.set("consumercloud", app.get("bizcloud"));
        msgSubscriber.set("subscribebd", businessField);
        msgSubscriber.set("consumerservice", "changeEventCommonConsumer");
        msgSubscriber.set("consumermethod", "consumerSaveMsg");
        msgSubscriber.set("msgpublisher", msgPublisher);
        msgSubscriber.set("msgcode", msgPublisher.getString("number"));
        msgSubscriber.set("actioncloud", msgPublisher.get("actioncloud"));
        msgSubscriber.set("actionapp", msgPublisher.get("actionapp"));
        msgSubscriber.set("msgdomain", msgPublisher.get("publishbd"));
        msgSubscriber.set("msgactiontype", msgPublisher.get("actiontype"));
        msgSubscriber.set("action", msgPublisher.get("action"));
        msgSubscriber.set("msgtag", msgPublisher.get("msgtag"));
        msgSubscriber.set("puber", msgPublisher.get("puber"));
        // The subscriber is recorded as the user of the current request, not the publisher's user.
        msgSubscriber.set("suber", RequestContext.get().getCurrUserId());
        msgSubscriber.set("pubdate", msgPublisher.get("publishdate"));
        msgSubscriber.set("pubstatus", msgPublisher.get("pubstatus"));
        msgSubscriber.set("issubscribe", msgPublisher.get("issubscribe"));
        msgSubscriber.set("substatus", "1");
        return msgSubscriber;
    }

    /**
     * Builds the map form sent to the remote batch save; the keys are the names that service
     * reads, and the cloud id is read through the app's bizcloud reference.
     */
    private Map<String, Object> getConsumeMsgMap(DynamicObject app, DynamicObject businessField, DynamicObject msgPublisher) {
        Map<String, Object> consumeMsgMap = Maps.newHashMapWithExpectedSize(16);
        // The number is generated from a new empty object, so the code rule sees none of this
        // publisher's data; each map still gets its own number.
        final String number = generateNumber(iMsgSubscriberEntityService.generateEmptyDynamicObject());
        consumeMsgMap.put("msgSubNo", number);
        consumeMsgMap.put("msgPublisherNo", msgPublisher.getString("number"));
        consumeMsgMap.put("subStatus", "1");
        consumeMsgMap.put("consumerCloudId", app.get("bizcloud.id"));
        consumeMsgMap.put("consumerAppId", app.get("id"));
        consumeMsgMap.put("consumerService", "changeEventCommonConsumer");
        consumeMsgMap.put("consumerMethod", "consumerSaveMsg");
        consumeMsgMap.put("isNonoriginal", "0");
        consumeMsgMap.put("subscribeDdId", businessField.getLong("id"));
        consumeMsgMap.put("suberId", RequestContext.get().getCurrUserId());
        consumeMsgMap.put("description", "");
        consumeMsgMap.put("apiEntryEntity", null);
        return consumeMsgMap;
    }

    /**
     * Numbers come from the hrcs_msgsubscriber code rule, applied to the given object, with null
     * passed as the third argument.
     */
    private String generateNumber(final DynamicObject msgSubscriber) {
        return CodeRuleServiceHelper.getNumber("hrcs_msgsubscriber", msgSubscriber, null);
    }

    /**
     * 订阅消息协同业务事件
     */
    @Override
    public OperationResult msgSubscriber(List<DynamicObject> msgSubscriberList) {
        OperateOption option = OperateOption.create();
        option.setVariableValue("ishasright", Boolean.TRUE.toString());
        OperationResult operationResult = null;
        // Each subscriber is saved by its own save operation, all inside one new transaction.
        // The first failed save rolls the transaction back and its result is the one checked.
        final TXHandle txHandle = TX.requiresNew();
        try {
            // The first subscriber supplies the entity type for all saves. An empty list throws
            // here, which is caught, so the method returns null.
            String entityNumber = msgSubscriberList.get(0).getDataEntityType().getName();
            for (DynamicObject msgSubscriber : msgSubscriberList) {
                operationResult = OperationServiceHelper.executeOperate("save",
                        entityNumber, new DynamicObject[]{msgSubscriber}, option);
                if (!operationResult.isSuccess()) {
                    txHandle.markRollback();
                    break;
                }
            }
        } catch (Exception ex) {
            txHandle.markRollback();
            LOG.error("msgSubscriber error", ex);
            return null;
        } finally {
            txHandle.close();
        }
        // When every save succeeded, this check is skipped and the last save's result is returned.
        if (operationResult != null && !operationResult.isSuccess()) {
            // The validation messages are used when there are any, else the result message, else
            // the localized fallback.
            String validateMessage = parseOpResult(operationResult);
            throw new HRDBSBizException(StringUtils.isNotBlank(validateMessage) ? validateMessage
                    : StringUtils.isNotBlank(operationResult.getMessage()) ? operationResult.getMessage()
                    : ResManager.loadKDString("订阅消息协同业务事件失败。", "MsgSubscriberDomainServiceImpl_0", "hdtc-hrdi-business"));
        }
        return operationResult;
    }

    @Override
    public List<Long> batchMsgSubscriber(List<Map<String, Object>> subscriberMapList) {
        try {
            // The remote result is cast to a list of Long without any check.
            return (List<Long>) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSMsgService",
                    "saveMsgSubscriberList", new Object[]{subscriberMapList});
        } catch (Exception ex) {
            LOG.error("batchMsgSubscriber error", ex);
            // Any failure, remote or local, is rethrown as HRDBSBizException carrying the original
            // message or the fallback text; the original exception is only logged.
            throw new HRDBSBizException(StringUtils.isNotBlank(ex.getMessage()) ? ex.getMessage()
                    : ResManager.loadKDString("订阅消息协同业务事件失败。", "MsgSubscriberDomainServiceImpl_0", "hdtc-hrdi-business"));
        }
    }

    /**
     * Joins the message of every error in every validation result with no separator, so "A" and
     * "B" become "AB". It returns null when there is no validation collection and an empty string
     * when that collection has no errors; the caller treats both as blank.
     */
    private String parseOpResult(final OperationResult operationResult) {
        ValidateResultCollection validateResultCollection = operationResult.getValidateResult();
        if (validateResultCollection != null) {
            final StringBuilder errMsgBuilder = new StringBuilder();
            List<ValidateResult> validateErrorList = validateResultCollection.getValidateErrors();
            validateErrorList.forEach(validateResult -> {
                List<OperateErrorInfo> allErrorInfoList = validateResult.getAllErrorInfo();
                allErrorInfoList.forEach(operateErrorInfo -> errMsgBuilder.append(operateErrorInfo.getMessage()));
            });
            return errMsgBuilder.toString();
        }
        return null;
    }
}
