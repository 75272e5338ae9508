/*
 * Builds integration-source records on top of middle-table configurations and publishes OpenAPI
 * definitions that let outside systems write rows into, or delete rows from, each middle table.
 * Publishing first reads enabled middle-table configs with their field rows. It then deletes any
 * existing API numbered "<midentitynumber>/save" or "<midentitynumber>/delete" and saves new API
 * objects whose header, request-body tree, response and error codes are filled by the set*
 * helpers. The request body is a parent/child tree linked through id and pid: three top-level
 * parameters, the integration fields under "data", and one child per enabled language under each
 * multilingual field. The other methods query integration sources by ids, entity numbers,
 * middle-table numbers or codes, create sources for configs not yet covered, and, after a
 * configuration transfer, regenerate middle-table metadata before republishing.
 */
package kd.hdtc.hrdi.business.domain.intgovern.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.id.ID;
import kd.bos.inte.api.EnabledLang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.constant.DataType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.ISVServiceHelper;
import kd.bos.servicehelper.inte.InteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hdtc.hrdbs.business.application.service.metadata.IDynamicMetadataApplicationService;
import kd.hdtc.hrdbs.common.constants.QFilterConstants;
import kd.hdtc.hrdbs.common.enums.MetadataOperateTypeEnum;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenResult;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hdtc.hrdi.business.application.external.entity.IOpenApiEntityService;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.intgovern.IIntSourceDomainService;
import kd.hdtc.hrdi.business.domain.intgovern.entity.IIntSourceEntityService;
import kd.hdtc.hrdi.business.domain.middle.IMidTableConfigDomainService;
import kd.hdtc.hrdi.business.domain.middle.IMidTableDomainService;
import kd.hdtc.hrdi.business.domain.middle.entity.IMidTableConfigEntityService;
import kd.hdtc.hrdi.common.openapi.ApiErrorCodeCustom;
import kd.hdtc.hrdi.common.openapi.OpenApiHrdiUtils;
import kd.hdtc.hrdi.common.pojo.OpenApiEntry;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 集成源领域服务
 *
 */
public class IntSourceDomainServiceImpl implements IIntSourceDomainService {

    private static final Log LOG = LogFactory.getLog(IntSourceDomainServiceImpl.class);

    private final IOpenApiEntityService openApiEntityService = ServiceFactory.getService(IOpenApiEntityService.class);

    private final IMidTableConfigEntityService midTableConfigEntityService = ServiceFactory.getService(IMidTableConfigEntityService.class);

    private final IMidTableDomainService midTableDomainService = ServiceFactory.getService(IMidTableDomainService.class);

    private final IIntSourceEntityService iIntSourceEntityService = ServiceFactory.getService(IIntSourceEntityService.class);

    private final IMidTableConfigDomainService midTableConfigDomainService = ServiceFactory.getService(IMidTableConfigDomainService.class);

    /**
     * Comes from the hrdbs service factory rather than the hrdi one imported above, hence the
     * fully qualified name and the cast; generate uses it to rebuild middle-table metadata.
     */
    private final IDynamicMetadataApplicationService dynamicMetadataApplicationService = (IDynamicMetadataApplicationService) kd.hdtc.hrdbs.business.common.ServiceFactory.getService(IDynamicMetadataApplicationService.class);
    private static final String SELECT_COMMON_FIELDS  = String.join(",", "id", "name", "number", "entityobj", "midtableconfig");
    /**
     * Field list for middle-table config queries; the treeentryentity columns describe each
     * middle-table field and are read by makeMidTableField, isMust and getDescription.
     */
    private static final String SELECT_PROPERTIES = "midentitynumber,entityobj.name,  treeentryentity.id, treeentryentity.entitynumber, treeentryentity.ismustinput, treeentryentity.entityname,"
            + "treeentryentity.numberalias, treeentryentity.referenceprop, treeentryentity.isintegrationfield,treeentryentity.defaultvalue,treeentryentity.fielddescription";
    /**
     * Localized template with one %s slot, filled with a field's default value by getDescription;
     * it is loaded when the instance is created.
     */
    private final String DEFAULT_VALUE = ResManager.loadKDString("默认值为%s", "IntSourceDomainServiceImpl_16",
            "hdtc-hrdi-formplugin", new Object[0]);
    /**
     * Script text stored as the API pre-script; String.format replaces %s with the middle-table
     * number, while batchnumber, hrdisourcesys and data stay as bare identifiers matching the
     * top-level body parameters built in setApiBody.
     */
    private static final String PRESCRIPT_TAG = "var cloudId = 'hdtc';\n"
            + "var appId = 'hrdi';\n"
            + "var serviceName = 'IIntMidTableService';\n"
            + "var methodName = 'syncMidTableData';\n"
            + "var params = ['%s',batchnumber,hrdisourcesys,data];\n"
            + "var result = MS.invokeBizService(cloudId, appId, serviceName, methodName, params);\n";
    /**
     * Same shape as PRESCRIPT_TAG; only the invoked method name differs, and setApi picks this one
     * for delete APIs.
     */
    private static final String PRESCRIPT_TAG_DELETE = "var cloudId = 'hdtc';\n"
            + "var appId = 'hrdi';\n"
            + "var serviceName = 'IIntMidTableService';\n"
            + "var methodName = 'deleteMidTableData';\n"
            + "var params = ['%s',batchnumber,hrdisourcesys,data];\n"
            + "var result = MS.invokeBizService(cloudId, appId, serviceName, methodName, params);\n";
    /**
     * Localized label used by getIntRelationName as the fixed side of the direction arrow.
     */
    private final String XH_HR_NAME = ResManager.loadKDString("星瀚HR", "IntSourceDomainServiceImpl_4",
            "hdtc-hrdbs-business", new Object[0]);
    /**
     * 数据集成中心发布api
     *
     */
    @Override
    public boolean publishInOpenApiDyn(List<Long> midConfigIdList) {
        // Only enabled configs among the ids come back, so a disabled or unknown id yields neither
        // a new API nor a deletion of its old one.
        DynamicObject[] midTableConfigs = queryMidTableConfig(midConfigIdList);
        List<DynamicObject> openApiObjectList = packageOpenApiDyList(midTableConfigs);
        // Type "1" limits the preceding deletion to save-API numbers, so an already published
        // delete API for the same table is left in place.
        return publishOpenApiDyn(openApiObjectList, midTableConfigs, "1");
    }
    /**
     * 发布中间表删除api
     *
     */
    private boolean publishDeleteApiDyn(List<Long> midConfigIdList) {
        DynamicObject[] midTableConfigs = queryMidTableConfig(midConfigIdList);
        List<DynamicObject> openApiObjectList = packageDeleteApiDyList(midTableConfigs);
        // Type "2" limits the preceding deletion to delete-API numbers, leaving any save API
        // untouched.
        return publishOpenApiDyn(openApiObjectList, midTableConfigs, "2");
    }

    private boolean publishOpenApiDyn(List<DynamicObject> openApiObjectList, DynamicObject[] midTableConfigs, String apiType) {
        // Deletion uses every queried config, but the save list skips configs whose middle entity
        // metadata is missing, so such a config loses its old API and gets no new one; the boolean
        // from opSave is what callers use to decide whether to mark sources published.
        openApiEntityService.deleteByNumberSet(getOpenApiNumberByMidTableConfig(midTableConfigs, apiType));
        return openApiEntityService.opSave(openApiObjectList);
    }

    private DynamicObject[] queryMidTableConfig(List<Long> midConfigIdList) {
        QFilter idFilter = new QFilter("id", "in", midConfigIdList);
        // Q_ENABLE plus the id filter means the result can be shorter than the id list.
        return midTableConfigEntityService.query(SELECT_PROPERTIES, new QFilter[]{QFilterConstants.Q_ENABLE, idFilter});
    }

    /**
     * Maps each source to the id of its referenced middle-table config, in input order, and
     * publishes save APIs; sources are marked published only when the save returns true, and null
     * or empty input does nothing.
     */
    @Override
    public void publishInOpenApiDyn(DynamicObject[] intSourceDyns) {
        if (intSourceDyns == null || intSourceDyns.length == 0) {
            return;
        }
        //获取中间表配置ID列表
        List<Long> midConfigIdList = Lists.newArrayListWithExpectedSize(intSourceDyns.length);
        Arrays.stream(intSourceDyns).forEach(dy -> midConfigIdList.add(dy.getLong("midtableconfig.id")));
        //发布服务并更新状态
        boolean openApiSave = publishInOpenApiDyn(midConfigIdList);
        if (openApiSave) {
            iIntSourceEntityService.batchChangePublishStatus(intSourceDyns, true);
        }
    }

    /**
     * Same flow as the save variant but builds delete APIs; on success it calls
     * batchChangePublishStatus with the same true flag.
     */
    @Override
    public void publishDeleteApiDyn(DynamicObject[] intSourceDyns) {
        if (intSourceDyns == null || intSourceDyns.length == 0) {
            return;
        }
        //获取中间表配置ID列表
        List<Long> midConfigIdList = Lists.newArrayListWithExpectedSize(intSourceDyns.length);
        Arrays.stream(intSourceDyns).forEach(dy -> midConfigIdList.add(dy.getLong("midtableconfig.id")));
        //发布服务并更新状态
        boolean openApiSave = publishDeleteApiDyn(midConfigIdList);
        if (openApiSave) {
            iIntSourceEntityService.batchChangePublishStatus(intSourceDyns, true);
        }
    }

    @Override
    public void publishOpenApiByEntityNumber(Collection<String> entityNumberList) {
        // queryIntSourceByEntityNumbers returns null for empty input and only enabled sources; the
        // null check in publishInOpenApiDyn absorbs the null case.
        DynamicObject[] intSourceDyns = queryIntSourceByEntityNumbers(entityNumberList);
        this.publishInOpenApiDyn(intSourceDyns);
    }

    /**
     * 取消发布，清除OpenApi服务配置
     *
     */
    @Override
    public void cancelInOpenApiDyn(List<Long> midConfigIdList) {
        QFilter idFilter = new QFilter("id", "in", midConfigIdList);
        // Only midentitynumber is needed to derive API numbers, and type "3" removes both the save
        // and the delete API; disabled configs are filtered out, so their APIs are kept.
        DynamicObject[] midTableConfigs = midTableConfigEntityService.query("midentitynumber,ispublish", new QFilter[]{QFilterConstants.Q_ENABLE, idFilter});
        openApiEntityService.deleteByNumberSet(getOpenApiNumberByMidTableConfig(midTableConfigs, "3"));
    }

    /**
     * Builds the API numbers to delete; for midentitynumber "m1", type "1" gives {"m1/save"}, "2"
     * gives {"m1/delete"} and "3" gives both, while any other type yields an empty set. The set
     * also collapses configs that share a table number.
     */
    private Set<String> getOpenApiNumberByMidTableConfig(DynamicObject[] midTableConfigs, String apiType) {
        Set<String> apiNumberSet = new HashSet<>(16);
        Arrays.stream(midTableConfigs).forEach(midTableConfig -> {
            // 保存接口或全部接口的api number
                if (StringUtils.equals("1", apiType) || StringUtils.equals("3", apiType)) {
                    apiNumberSet.add(midTableConfig.getString("midentitynumber") + "/" + "save");
                }
                // 删除接口或全部接口的api number
                if (StringUtils.equals("2", apiType) || StringUtils.equals("3", apiType)) {
                    apiNumberSet.add(midTableConfig.getString("midentitynumber") + "/" + "delete");
                }
        });
        return apiNumberSet;
    }

    /**
     * 封装器OpenApi数据动态对象
     *
     */
    private List<DynamicObject> packageOpenApiDyList(DynamicObject[] midTableConfigs) {
        List<DynamicObject> openApiObjectList = new ArrayList<>(midTableConfigs.length);
        for (DynamicObject midTableConfig : midTableConfigs) {
            String midEntityNumber = midTableConfig.getString("midentitynumber");
            // Configs whose middle-table metadata no longer exists are logged and skipped, so the
            // returned list can be shorter than the input array.
            if (MetadataUtils.isExist(midEntityNumber)) {
                // 构造保存OpenApi服务
                DynamicObject saveOpenApiObject = openApiEntityService.generateEmptyDynamicObject();
                makeSaveOpenApiDyn(saveOpenApiObject, midTableConfig);
                openApiObjectList.add(saveOpenApiObject);
            } else {
                LOG.info("publish api midEntityNumber is not exist:{}", midEntityNumber);
            }
        }
        return openApiObjectList;
    }

    private List<DynamicObject> packageDeleteApiDyList(DynamicObject[] midTableConfigs) {
        List<DynamicObject> openApiObjectList = new ArrayList<>(midTableConfigs.length);
        for (DynamicObject midTableConfig : midTableConfigs) {
            String midEntityNumber = midTableConfig.getString("midentitynumber");
            // Same existence check as the save path; missing metadata is logged with the same
            // message and skipped.
            if (MetadataUtils.isExist(midEntityNumber)) {
                // 构造删除OpenApi服务
                DynamicObject deleteOpenApiObject = openApiEntityService.generateEmptyDynamicObject();
                makeDeleteOpenApiDyn(deleteOpenApiObject, midTableConfig);
                openApiObjectList.add(deleteOpenApiObject);
            } else {
                LOG.info("publish api midEntityNumber is not exist:{}", midEntityNumber);
            }
        }
        return openApiObjectList;
    }
    /**
     * Delete API: same header fields as the save API but with the delete number, URL and
     * pre-script, and a body limited to the top-level rows plus hrdisourcesyskey.
     */
    private void makeDeleteOpenApiDyn(DynamicObject openApiObject, DynamicObject midTableConfig) {
        // 设置api（2个api：save,delete）
        setApi(openApiObject, midTableConfig, "delete");
        // 设置消息体
        setApiBody(openApiObject, midTableConfig,"delete");
        // 设置返回值
        setApiResp(openApiObject);
        // 设置错误码
        openApiObject.set("errorcodeentity", setErrorCode());
    }
    /**
     * Save API: the body carries every integration field of the middle table, and each API object
     * gets its own freshly built error-code collection.
     */
    private void makeSaveOpenApiDyn(DynamicObject openApiObject, DynamicObject midTableConfig) {
        // 设置api（2个api：save,delete）
        setApi(openApiObject, midTableConfig, "save");
        // 设置消息体
        setApiBody(openApiObject, midTableConfig,"save");
        // 设置返回值
        setApiResp(openApiObject);
        // 设置错误码
        openApiObject.set("errorcodeentity", setErrorCode());
    }
    /**
     * 设置基础api信息
     *
     */
    private void setApi(DynamicObject openApiObject, DynamicObject midTableConfig, String apiType) {
        // One Date instance feeds both createtime and stdmodifytime, so the two timestamps are
        // identical.
        Date today = new Date();
        // For midentitynumber "m1" and type "save" the number is "m1/save", the same string
        // getOpenApiNumberByMidTableConfig produces, which is how republishing finds and deletes
        // the old API.
        openApiObject.set("number", (midTableConfig.getString("midentitynumber") + "/" + apiType));
        openApiObject.set("name", midTableConfig.getString("name"));
        // 请求方式设置 HTTP 请求动作（POST、GET、PUT、DELETE）
        openApiObject.set("httpmethod", "1");
        // 创建时间
        openApiObject.set("createtime", today);
        // 创建人
        openApiObject.set("creator", RequestContext.get().getCurrUserId());
        // 应用ID
        openApiObject.set("appid_id", "33ZTSDV7P6VX");
        // 自定义排序
        openApiObject.set("customsort", "1681353673772554240");
        // 地址格式
        String url = String.format(Locale.ROOT, "/v2/hrdi/%s/save" , midTableConfig.getString("midentitynumber"));
        // Example: "m1" with type "delete" gives "/v2/hrdi/m1/delete"; every other type keeps the
        // save URL.
        if ("delete".equals(apiType)) {
            url = String.format(Locale.ROOT, "/v2/hrdi/%s/delete" , midTableConfig.getString("midentitynumber"));
        }
        openApiObject.set("urlformat", url);
        // 启用
        openApiObject.set("enable", "1");
        // 状态
        openApiObject.set("status", "C");
        // api服务类型
        openApiObject.set("apiservicetype", "3");
        // 版本
        openApiObject.set("version", "2");
        // isv
        String isvId = ISVServiceHelper.getISVInfo().getId();
        openApiObject.set("isvid", isvId);
        openApiObject.set("cosmicver", "4.0.004");
        openApiObject.set("stdmodifytime", today);
        openApiObject.set("discription", ResManager.loadKDString("HR数据集成中心动态生成的中间表写入接口服务", "IntSourceDomainServiceImpl_0", "hdtc-hrdbs-business", new Object[0]));
        // 前置脚本
        String tableNumber = midTableConfig.getString("midentitynumber");
        // Only the exact value "delete" selects the delete script; any other type gets the save
        // script.
        if ("delete".equals(apiType)) {
            openApiObject.set("prescript_tag", String.format(Locale.ROOT, PRESCRIPT_TAG_DELETE , tableNumber));
        } else {
            openApiObject.set("prescript_tag", String.format(Locale.ROOT, PRESCRIPT_TAG , tableNumber));
        }
    }

    /**
     * 设置消息体
     *
     */
    private void setApiBody(DynamicObject openApiObject, DynamicObject midTableConfig, String apiType) {
        // Field rows come from SELECT_PROPERTIES; they are only read further down when building
        // the save body.
        DynamicObjectCollection treeEntryEntities = midTableConfig.getDynamicObjectCollection("treeentryentity");
        DynamicObjectCollection bodyEntryEntity = new DynamicObjectCollection();
        // Api数据id
        long dataId = ID.genLongId();
        List<OpenApiEntry> bodyList = Lists.newArrayListWithCapacity(10);
        //批次号
        String batchNumberParamDes = ResManager.loadKDString("批次号", "IntSourceDomainServiceImpl_5",
                "hdtc-hrdbs-business", new Object[0]);
        String batchNumberExample = ResManager.loadKDString("非必填，但是如果为空，会默认生成一个批次（规则：年月日时分秒毫秒+4位随机数，长度：21）",
                "IntSourceDomainServiceImpl_6", "hdtc-hrdbs-business", new Object[0]);
        // Optional batch number; the localized example text explains the value generated when it
        // is omitted.
        bodyList.add(new OpenApiEntry("batchnumber", "String", "0", "1", batchNumberParamDes, "0", batchNumberExample));
        // 来源系统标识
        String sourceSysParamDes = ResManager.loadKDString("来源系统", "IntSourceDomainServiceImpl_7",
                "hdtc-hrdbs-business", new Object[0]);
        String sourceSysExample = ResManager.loadKDString("来源系统基础资料编码", "IntSourceDomainServiceImpl_8",
                "hdtc-hrdbs-business", new Object[0]);
        // Source-system code, passed to the pre-script as hrdisourcesys.
        bodyList.add(new OpenApiEntry("hrdisourcesys", "String", "0", "1", sourceSysParamDes, "1", sourceSysExample));
        // 数据
        String dataParamDes = ResManager.loadKDString("需同步的数据", "IntSourceDomainServiceImpl_3",
                "hdtc-hrdbs-business", new Object[0]);
        // Struct parameter holding the records; its child rows are added by makeMidTableField.
        bodyList.add(new OpenApiEntry("data", "Struct", "1", "1", dataParamDes, "1", "[]"));
        // 构造批次号、来源系统、数据等基本字段
        bodyList.forEach(row -> {
            DynamicObject bodyDyn = getApiBodyDynamicObject(row);
            // Only the data row receives the pre-generated id; the other top-level rows have no
            // children and keep whatever id their empty entry object has.
            if ("data".equals(row.getParamName())) {
                bodyDyn.set("id", dataId);
            }
            bodyEntryEntity.add(bodyDyn);
        });
        // Field rows are appended after the three top-level rows, so parents precede their
        // children in the collection.
        bodyEntryEntity.addAll(makeMidTableField(treeEntryEntities, midTableConfig.getString("midentitynumber"), dataId, apiType));
        openApiObject.set("bodyentryentity", bodyEntryEntity);
    }

    /**
     * Copies one OpenApiEntry into a new bodyentryentity row; the caller sets id or pid afterwards
     * when the row belongs to the tree.
     */
    private DynamicObject getApiBodyDynamicObject(OpenApiEntry row) {
        DynamicObject bodyDyn = openApiEntityService.generateEmptyEntryDynamicObject("bodyentryentity");
        bodyDyn.set("paramname", row.getParamName());
        bodyDyn.set("paramtype", row.getParamType());
        bodyDyn.set("is_req_mul_value", row.getMulValue());
        bodyDyn.set("body_level", row.getLevel());
        bodyDyn.set("bodyparamdes", row.getParamDes());
        bodyDyn.set("must", row.getMust());
        bodyDyn.set("example", row.getExample());
        return bodyDyn;
    }

    /**
     * 设置API返回值
     *
     */
    private void setApiResp(DynamicObject openApiObject) {
        DynamicObjectCollection dynCollection = new DynamicObjectCollection();
        List<OpenApiEntry> respList = new ArrayList<>();
        // A single untyped "result" row describes the whole response, which is whatever the
        // pre-script's service call returns.
        respList.add(new OpenApiEntry("result", "Any", "0", "1", "result", "1", "result"));
        respList.forEach(row -> {
            DynamicObject resp = openApiEntityService.generateEmptyEntryDynamicObject("respentryentity");
            resp.set("respparamname", row.getParamName());
            resp.set("respparamtype", row.getParamType());
            resp.set("is_resp_mul_value", row.getMulValue());
            resp.set("resp_level", row.getLevel());
            resp.set("respdes", row.getParamDes());
            resp.set("respexample", row.getExample());
            dynCollection.add(resp);
        });
        openApiObject.set("respentryentity", dynCollection);
    }

    /**
     * 设置API错误码
     *
     */
    private DynamicObjectCollection setErrorCode() {
        DynamicObjectCollection dynCollection = new DynamicObjectCollection();
        // One error-code row per ApiErrorCodeCustom constant, in declaration order; the message is
        // resolved when the row is built.
        for (ApiErrorCodeCustom item : ApiErrorCodeCustom.values()) {
            DynamicObject errorCodeDyn = this.openApiEntityService.generateEmptyEntryDynamicObject(
                    "errorcodeentity");
            errorCodeDyn.set("errorcode", item.getCode());
            errorCodeDyn.set("errorcodedesc", item.getErrorMsg().get());
            dynCollection.add(errorCodeDyn);
        }
        return dynCollection;
    }

    /**
     * 数据字段转换成发布api需要的字段
     *
     */
    private DynamicObjectCollection makeMidTableField(DynamicObjectCollection treeEntryEntities,
                                                      String midTableNumber, long dataId, String apiType) {
        // An empty object of the middle-table entity is created only to reach its property
        // metadata, used to check that each field alias exists and to read its type.
        DynamicObject midTableDyn = midTableDomainService.generateEmptyDynamicObject(midTableNumber);
        DynamicObjectCollection bodyEntryEntity = new DynamicObjectCollection();
        //来源系统唯一标识
        String sourceSysKeyParamDes = ResManager.loadKDString("来源系统唯一标识", "IntSourceDomainServiceImpl_9",
                "hdtc-hrdbs-business", new Object[0]);
        String sourceSysKeyExample = ResManager.loadKDString("确定数据唯一的标识，由源头控制", "IntSourceDomainServiceImpl_10",
                "hdtc-hrdbs-business", new Object[0]);
        // The unique source key is always the first child of data, for both save and delete APIs.
        DynamicObject sourceSysKeyDyn = getApiBodyDynamicObject(new OpenApiEntry("hrdisourcesyskey", "String", "0", "2", sourceSysKeyParamDes, "1", sourceSysKeyExample));
        sourceSysKeyDyn.set("pid", dataId);
        bodyEntryEntity.add(sourceSysKeyDyn);
        //删除接口只需要sourceSysKey
        if ("delete".equals(apiType)) {
            // Delete APIs return here, so the field rows are never read and a delete call needs
            // only hrdisourcesyskey per record.
            return bodyEntryEntity;
        }
        // 构造常规字段
        for (DynamicObject tree : treeEntryEntities) {
            // Rows not flagged as integration fields are kept out of the API body.
            if (!tree.getBoolean("isintegrationfield")) {
                continue;
            }
            String number = tree.getString("numberalias");
            // The alias must match a property of the middle-table entity; when it does not, the
            // field is logged and left out instead of publishing a parameter the table cannot
            // store.
            IDataEntityProperty property = midTableDyn.getDataEntityType().getProperties().get(number);
            if (property == null) {
                LOG.info("publish openAPI midTable property is null. midTableNumber= {},  property= {}", midTableNumber, number);
                continue;
            }
            // 处理多语言类型字段
            if (property instanceof MuliLangTextProp) {
                handleMulilangProp(dataId, bodyEntryEntity, tree, number);
                continue;
            }
            // 其他普通类型字段
            DynamicObject body = openApiEntityService.generateEmptyEntryDynamicObject("bodyentryentity");
            body.set("paramname", number);
            // Parameter type and example value are both derived from the property itself, not from
            // the config row.
            body.set("paramtype", OpenApiHrdiUtils.getPropertyType(property));
            body.set("must", isMust(tree));
            // 字段描述
            body.set("bodyparamdes", getDescription(tree));
            body.set("body_level", "2");
            body.set("example", OpenApiHrdiUtils.getDefaultValue(property));
            // Ordinary fields hang directly under data at level 2.
            body.set("pid", dataId);
            bodyEntryEntity.add(body);
        }
        return bodyEntryEntity;
    }

    /**
     * Returns "1" only when the field has no default value and is marked must-input; for example
     * defaultvalue "A" gives "0" even if ismustinput is true, and an empty default with
     * ismustinput true gives "1".
     */
    private String isMust(DynamicObject tree) {
        // 有默认值时非必填，否则按是否必录决定
        String defaultValue = tree.getString("defaultvalue");
        String must;
        if (StringUtils.isNotEmpty(defaultValue)) {
            must = "0";
        } else {
            must = tree.getBoolean("ismustinput") ? "1" : "0";
        }
        return must;
    }

    /**
     * Builds the parameter description: fielddescription if filled, otherwise entityname without a
     * trailing asterisk, then the formatted default-value note joined with a comma when a default
     * exists.
     */
    private String getDescription(DynamicObject tree) {
        String description = tree.getString("fielddescription");
        // 没有填写字段描述，使用原始字段描述
        if (StringUtils.isEmpty(description)) {
            description = tree.getString("entityname");
            // Removes one trailing "*", so an entity name "Name*" becomes "Name".
            if (description.endsWith("*")) {
                description = description.substring(0, description.length() - 1);
            }
        }
        String defaultValue = tree.getString("defaultvalue");
        if (StringUtils.isNotEmpty(defaultValue)) {
            // Example: description "Name" with default "A" becomes "Name," followed by
            // DEFAULT_VALUE with "A" in its slot.
            description = String.join(",", description, String.format(Locale.ROOT, DEFAULT_VALUE, defaultValue));
        }
        // 描述超过255就裁剪
        if (HRStringUtils.isNotEmpty(description) && description.length() > 255) {
            return description.substring(0, 249) + "......";
        } else {
            return description;
        }
    }

    /**
     * Adds one struct row at level 2 under data with its own generated id, then one optional
     * string row at level 3 per enabled language whose pid is that id; with two enabled languages
     * the field adds three rows.
     */
    private void handleMulilangProp(long dataId, DynamicObjectCollection bodyEntryEntity, DynamicObject tree, String number) {
        // 多语言类型入参作为一个结构体类型参数，每种启用的语言生成一个子参数
        DynamicObject body = openApiEntityService.generateEmptyEntryDynamicObject("bodyentryentity");
        body.set("paramname", number);
        body.set("paramtype", "Struct");
        body.set("must", isMust(tree));
        // 字段描述
        body.set("bodyparamdes", getDescription(tree));
        body.set("is_req_mul_value", "0");
        body.set("body_level", "2");
        body.set("example", "-");
        body.set("pid", dataId);
        long muliLangRowId = ID.genLongId();
        body.set("id", muliLangRowId);
        bodyEntryEntity.add(body);

        // 获取启用的语言，生成对应的多语言字段说明
        List<EnabledLang> enabledLangList = InteServiceHelper.getEnabledLang();
        enabledLangList.forEach(enabledLang -> {
            DynamicObject sonBody = openApiEntityService.generateEmptyEntryDynamicObject("bodyentryentity");
            sonBody.set("paramname", enabledLang.getNumber());
            sonBody.set("paramtype", DataType.STRING.type());
            sonBody.set("must", "0");
            sonBody.set("bodyparamdes", enabledLang.getName());
            sonBody.set("is_req_mul_value", "0");
            sonBody.set("body_level", "3");
            sonBody.set("example", "-");
            sonBody.set("pid", muliLangRowId);
            bodyEntryEntity.add(sonBody);
        });

    }


    /**
     * 按源实体id批量查询启用的原始数据
     */
    @Override
    public List<DynamicObject> queryOriginalEnableDataByEntityObjIds(List<String> entityObjIdList,
            List<Long> excludePkIdList) {
        // Enabled sources for the given source-entity ids, optionally excluding some primary keys;
        // only id and entityobj.id are loaded.
        List<QFilter> qFilterList = Lists.newArrayListWithExpectedSize(3);
        qFilterList.add(QFilterConstants.Q_ENABLE);
        QFilter entityObjIdFilter = new QFilter("entityobj.id", "in", entityObjIdList);
        // The exclusion filter is added only for a non-empty list, so null or empty means no rows
        // are excluded.
        if (CollectionUtils.isNotEmpty(excludePkIdList)) {
            QFilter excludeIdFilter = new QFilter("id", "not in", excludePkIdList);
            qFilterList.add(excludeIdFilter);
        }
        qFilterList.add(entityObjIdFilter);
        String selectProperties = String.join(",", "id", "entityobj.id");
        return iIntSourceEntityService.queryOriginalList(selectProperties, qFilterList.toArray(new QFilter[0]));
    }

    @Override
    public Map<Long, DynamicObject> queryByIds(List<Long> intSourceIdList) {
        // No enable filter here, so disabled sources are returned too.
        QFilter intSourceIdFilter = new QFilter("id", "in", intSourceIdList);

        DynamicObject[] intSources = iIntSourceEntityService.query(SELECT_COMMON_FIELDS, new QFilter[]{intSourceIdFilter});

        Map<Long, DynamicObject> intSourceIdIntSourceMap = Maps.newHashMapWithExpectedSize(16);
        // With no matches the initial empty map is returned; otherwise a map sized to the result
        // replaces it, keyed by source id.
        if (!ArrayUtils.isEmpty(intSources)) {
            intSourceIdIntSourceMap = Maps.newHashMapWithExpectedSize(intSources.length);
            for (DynamicObject intSource : intSources) {
                intSourceIdIntSourceMap.put(intSource.getLong("id"), intSource);
            }
        }
        return intSourceIdIntSourceMap;
    }

    /**
     * 根据实体标识集合查询出集成源id集合
     *
     * @param entityNumberList 实体标识集合
     * @return 集成源id集合
     */
    @Override
    public List<Long> queryIdListByEntityNumbers(List<String> entityNumberList) {
        // Null or empty input returns an empty list without querying; unlike
        // queryIntSourceByEntityNumbers, disabled sources are included.
        if (CollectionUtils.isEmpty(entityNumberList)) {
            return new ArrayList<>();
        }
        QFilter entityObjFilter = new QFilter("entityobj", "in", entityNumberList);
        List<DynamicObject> dynamicObjectList = iIntSourceEntityService.queryOriginalList(SELECT_COMMON_FIELDS, new QFilter[]{entityObjFilter});
        if (CollectionUtils.isEmpty(dynamicObjectList)) {
            return new ArrayList<>();
        }
        return dynamicObjectList.stream()
                .map(dy -> dy.getLong("id"))
                .collect(Collectors.toList());
    }

    @Override
    public Map<String, List<Long>> queryByEntityNumbers(Collection<String> entityNumberList) {
        // Groups source ids by entity number, including disabled sources; empty input or no
        // matches return an empty map.
        if (CollectionUtils.isEmpty(entityNumberList)) {
            return new HashMap<>(16);
        }
        QFilter entityObjFilter = new QFilter("entityobj", "in", entityNumberList);
        String selectFields = String.join(",", "id", "name", "number", "entityobj");
        List<DynamicObject> dynamicObjectList = iIntSourceEntityService.queryOriginalList(selectFields, new QFilter[]{entityObjFilter});
        if (CollectionUtils.isEmpty(dynamicObjectList)) {
            return new HashMap<>(16);
        }
        Map<String, List<Long>> entityNumberIntSourceIdsMap = new HashMap<>(16);
        dynamicObjectList.forEach(dy -> {
            String entityObj = dy.getString("entityobj");
            // getOrDefault followed by put builds each group; two sources with entityobj "E1" and
            // ids 10 and 11 give {"E1": [10, 11]}.
            List<Long> intSourceIds = entityNumberIntSourceIdsMap.getOrDefault(entityObj, new ArrayList<>());
            intSourceIds.add(dy.getLong("id"));
            entityNumberIntSourceIdsMap.put(entityObj, intSourceIds);
        });
        return entityNumberIntSourceIdsMap;
    }

    @Override
    public DynamicObject[] queryIntSourceByEntityNumbers(Collection<String> entityNumberList) {
        // Empty input returns null rather than an empty array, so callers must null-check; only
        // enabled sources are returned.
        if (CollectionUtils.isEmpty(entityNumberList)) {
            return null;
        }
        QFilter entityObjFilter = new QFilter("entityobj", "in", entityNumberList);
        String selectFields = String.join(",", "id", "name", "number", "entityobj", "midtableconfig", "ispublishapi");
        return iIntSourceEntityService.query(selectFields, new QFilter[]{entityObjFilter, QFilterConstants.Q_ENABLE});
    }

    @Override
    public DynamicObject[] queryIntSourceByMidEntityNumbers(Collection<String> midEntityNumberList) {
        // Matches through the referenced config's midentitynumber; empty input returns null and
        // only enabled sources are returned.
        if (CollectionUtils.isEmpty(midEntityNumberList)) {
            return null;
        }
        QFilter entityObjFilter = new QFilter("midtableconfig.midentitynumber", "in", midEntityNumberList);
        String selectFields = String.join(",", "id", "name", "number", "entityobj");
        return iIntSourceEntityService.query(selectFields, new QFilter[]{entityObjFilter, QFilterConstants.Q_ENABLE});
    }

    @Override
    public String getIntRelationNumber(boolean inOrOut, DynamicObject intSource, DynamicObject sourceSys) {
        // A null source system or source contributes an empty string, so a null source system
        // gives something like "S1（→XHHR）".
        String sourceSysNumber = sourceSys != null ? sourceSys.getString("number") : "";
        String intSourceNumber = intSource != null ? intSource.getString("number") : "";
        String number;
        // 根据传出传入区分组成number
        if (inOrOut) {
            // true means the direction is from the source system into the fixed label: source "S1"
            // with system "SYS" gives "S1（SYS→XHHR）", and false gives "S1（XHHR→SYS）"; the brackets
            // are full-width characters.
            number = intSourceNumber + "（" + sourceSysNumber + "→" + "XHHR" + "）";
        } else {
            number = intSourceNumber + "（" + "XHHR" + "→" + sourceSysNumber + "）";
        }
        return number;
    }

    @Override
    public String getIntRelationName(boolean inOrOut, DynamicObject intSource, DynamicObject sourceSys) {
        // Same layout as getIntRelationNumber, using names and the localized XH_HR_NAME label
        // instead of the fixed code.
        String sourceSysName = sourceSys != null ? sourceSys.getString("name") : "";
        String intSourceName = intSource != null ? intSource.getString("name") : "";
        String name;
        // 根据传出传入区分组成name
        if (inOrOut) {
            name = intSourceName + "（" + sourceSysName + "→" + XH_HR_NAME + "）";
        } else {
            name = intSourceName + "（" + XH_HR_NAME + "→" + sourceSysName + "）";
        }
        return name;
    }

    /**
     * 根据中间表配置创建集成源
     *
     */
    @Override
    public void createIntSource(DynamicObject[] midConfigDyns) {
        // Only configs whose source entity has no enabled integration source yet are turned into
        // new sources.
        List<DynamicObject> midConfigDynList = removeExistData(midConfigDyns);
        if (CollectionUtils.isNotEmpty(midConfigDynList)) {
            DynamicObject[] intSourceDyns = new DynamicObject[midConfigDynList.size()];
            // A lambda cannot assign a plain local counter, so AtomicInteger fills the array in
            // list order.
            AtomicInteger index = new AtomicInteger();
            midConfigDynList.forEach(midConfigDyn -> intSourceDyns[index.getAndIncrement()] = buildIntSourceByMidConfig(midConfigDyn));
            // The save result is only logged, so failures of individual records do not reach the
            // caller.
            OperationResult operationResult = OperationServiceHelper.executeOperate("save", "hrdi_intsource", intSourceDyns, OperateOption.create());
            LOG.info("createIntSource result:{}", operationResult);
        }
    }

    /**
     * Null input returns an empty list; otherwise configs are keyed by source-entity id and any
     * key matching an enabled existing source is dropped.
     */
    private List<DynamicObject> removeExistData(DynamicObject[] midConfigDyns) {
        if (midConfigDyns == null) {
            return new ArrayList<>(0);
        }
        // 生成Map，key：源实体id，value：中间表配置动态对象
        Map<String, DynamicObject> entityIdDynMap = Maps.newLinkedHashMapWithExpectedSize(midConfigDyns.length);
        // entityobj.id值相同时，后面的会覆盖前面的
        Arrays.stream(midConfigDyns).forEach(midConfigDyn -> entityIdDynMap.put(midConfigDyn.getString("entityobj.id"), midConfigDyn));
        QFilter entityFilter = new QFilter("entityobj.id", "in", entityIdDynMap.keySet());
        List<DynamicObject> dbIntSourceList = iIntSourceEntityService.queryOriginalList("id,entityobj", new QFilter[]{entityFilter, QFilterConstants.Q_ENABLE});
        // 移除已存在的
        dbIntSourceList.forEach(dbIntSource -> entityIdDynMap.remove(dbIntSource.getString("entityobj")));
        // 返回没有存在的数据
        return new ArrayList<>(entityIdDynMap.values());
    }

    private DynamicObject buildIntSourceByMidConfig(DynamicObject midConfigDyn) {
        DynamicObject intSourceDyn = iIntSourceEntityService.generateEmptyDynamicObject();
        // Reusing the config id makes the source and its middle-table config share a primary key.
        intSourceDyn.set("id", midConfigDyn.getLong("id"));// id使用和中间表配置单相同
        intSourceDyn.set("number", midConfigDyn.get("number"));// 编码
        intSourceDyn.set("name", midConfigDyn.get("name"));// 名称
        intSourceDyn.set("enable", midConfigDyn.get("enable"));// 启用状态
        intSourceDyn.set("status", "C");// 数据状态
        intSourceDyn.set("issyspreset", "1");// 系统预置
        intSourceDyn.set("entityobj", midConfigDyn.get("entityobj"));// 源实体
        // The whole config object is set as the reference, so no separate lookup is needed.
        intSourceDyn.set("midtableconfig", midConfigDyn);// 中间表配置单
        intSourceDyn.set("bizapp", midConfigDyn.get("bizapp"));// 所属应用
        return intSourceDyn;
    }

    /**
     * 根据集成源编码查询集成源
     *
     */
    @Override
    public Map<String, DynamicObject> queryIntSourceByNumberList(Collection<String> intSourceNumberList) {
        if (CollectionUtils.isEmpty(intSourceNumberList)) {
            return new HashMap<>(16);
        }
        QFilter entityObjFilter = new QFilter("number", "in", intSourceNumberList);
        String selectFields = String.join(",", "id", "name", "number", "entityobj");
        DynamicObject[] dynamicObjects = iIntSourceEntityService.query(selectFields, new QFilter[]{entityObjFilter, QFilterConstants.Q_ENABLE});
        // When several enabled sources share a code the merge function keeps the first one
        // returned.
        return Stream.of(dynamicObjects).collect(Collectors.toMap(dy -> dy.getString("number"), Function.identity(), (it1, it2) -> it1));
    }

    @Override
    public void deleteByEntity(List<String> entityList) {
        // Deletes every source whose entityobj is in the list, with no enable filter.
        QFilter entityFilter = new QFilter("entityobj", "in", entityList);
        iIntSourceEntityService.deleteByFilter(new QFilter[]{entityFilter});
    }

    @Override
    public Map<Object, String> afterTransferConfPost(Set<Long> pkIdSet) {
        // 刷新元数据
        String selectFields = String.join(",", "id", "name", "number", "entityobj", "midtableconfig", "ispublishapi");
        // Loaded without an enable filter, but publishInOpenApiDyn later queries the configs with
        // Q_ENABLE, so disabled configs are regenerated yet not published.
        DynamicObject[] intSourceDyns = iIntSourceEntityService.query(selectFields, new QFilter[]{new QFilter("id", "in", pkIdSet)});
        Set<Long> midTableIdSet = Sets.newHashSetWithExpectedSize(intSourceDyns.length);
        for (DynamicObject intSource : intSourceDyns) {
            midTableIdSet.add(intSource.getLong("midtableconfig.id"));
        }
        // Metadata is regenerated before publishing so packageOpenApiDyList finds the middle-table
        // entity and its current fields; generation errors are collected and do not stop the
        // publish step.
        Map<Object, String> errorMsgMap = this.generate(midTableIdSet);
        // 发布
        this.publishInOpenApiDyn(intSourceDyns);
        return errorMsgMap;
    }

    private Map<Object, String> generate(Set<Long> pkIdSet) {
        // Build parameters are keyed by middle-table config id; ids without parameters are simply
        // absent from the loop.
        Map<Long, MetadataGenParam> paramMap = midTableConfigDomainService.batchBuildGenParam(pkIdSet);
        Map<Object, String> errorMsgMap = new HashMap<>(16);
        for (Map.Entry<Long, MetadataGenParam> entry : paramMap.entrySet()) {
            // 设置元数据生成类型操作
            entry.getValue().setMetadataOperateTypeEnum(MetadataOperateTypeEnum.PAGE_SAVE);
            // 生成
            MetadataGenResult result = dynamicMetadataApplicationService.generate(entry.getValue());
            if (!result.isSuccess()) {
                // Failure messages for one config are joined with commas and stored under its
                // config id; successful configs add no entry.
                errorMsgMap.put(entry.getKey(), String.join(",", result.getMsgList()));
            }
        }
        return errorMsgMap;
    }
}
