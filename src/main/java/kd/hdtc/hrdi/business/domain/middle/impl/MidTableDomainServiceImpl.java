/*
 * Builds records of a configured intermediate table from rows of raw interface data, and checks
 * and saves them. transferMidTableDyn reads the table's config and model properties once. For each
 * row it then marks absent time fields, copies model fields through setValue, fills configured
 * defaults and stamps system fields. setValue converts date and large-text values, and dates that
 * fail their pattern fall back to a timestamp read in the main org's time zone.
 * syncMidTableValidate checks that the table exists and caps the batch size, and saveMidTableData
 * persists the built array.
 */
package kd.hdtc.hrdi.business.domain.middle.impl;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.LargeTextProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.constant.ApiErrorCode;
import kd.bos.openapi.common.exception.OpenApiException;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.DateTimeUtils;
import kd.hdtc.hrdbs.common.util.ObjectUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.common.util.platform.DynamicObjectUtils;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.common.IBaseCommonDomainService;
import kd.hdtc.hrdi.business.domain.middle.IMidTableConfigDomainService;
import kd.hdtc.hrdi.business.domain.middle.IMidTableDomainService;
import kd.hdtc.hrdi.common.HRDIAppConstants;
import kd.hdtc.hrdi.common.pojo.MidTableConfig;
import kd.hdtc.hrdi.common.pojo.MidTableConfigField;

public class MidTableDomainServiceImpl implements IMidTableDomainService {

    private final Log logger = LogFactory.getLog(MidTableDomainServiceImpl.class);
    private final IBaseCommonDomainService commonDomainService = ServiceFactory.getService(IBaseCommonDomainService.class);
    private final IMidTableConfigDomainService configDomainService = ServiceFactory.getService(IMidTableConfigDomainService.class);

    @Override
    public DynamicObject generateEmptyDynamicObject(String midTableNumber) {
        return commonDomainService.generateEmptyDynamicObject(midTableNumber);
    }

    /**
     * 构建原始数据表集合（体现 数据集成台账 - 集成任务的映射关系
     *
     * @param tableNumber   中间表名称
     * @param batchNumber   中间表批次号
     * @param sourceSys     数据来源系统
     * @param dataList      接口传入的原始数据
     * @return 构建的中间表数据，无中间表配置时返回 null
     */
    @Override
    public DynamicObject[] transferMidTableDyn(String tableNumber, String batchNumber, String sourceSys, List<Map<String, Object>> dataList) {
        // 获取中间表配置
        MidTableConfig tableConfig = configDomainService.getMidTableConfigByMidTable(tableNumber);
        // No config means no records: callers get null, not an empty array, and nothing is built.
        if (tableConfig == null) {
            logger.error("TableNumber:{} has not midtableconfig", tableNumber);
            return null;
        }
        // 存储动态表单数据组装
        List<DynamicObject> midTableList = Lists.newArrayListWithExpectedSize(dataList.size());
        // 获取数据实体属性 属性名为key 数据实体属性为value
        Map<String, IDataEntityProperty> propertyMap = generateEmptyDynamicObject(tableNumber).getDataEntityType().getProperties()
                .stream().collect(Collectors.toMap(IMetadata::getName, property -> property));
        // Names of TimeProp fields, used to mark each row's missing time values.
        Set<String> timeFieldSet = new HashSet<>(16);
        propertyMap.forEach((field, prop) -> {
            if (prop instanceof TimeProp) {
                timeFieldSet.add(field);
            }
        });
        // 聚合含有默认值配置项
        Map<String, String> aliasDefaultValueMap = tableConfig.getFieldConfigList().stream()
                .filter(MidTableConfigField::isIntField)
                .filter(field -> StringUtils.isNotEmpty(field.getDefaultValue()))
                .collect(Collectors.toMap(MidTableConfigField::getNumberAlias, MidTableConfigField::getDefaultValue));

        // 中间表批次号 + 四位数流水号 = 原始数据编码(根据中间表流水号顺序生成批次数据)
        DecimalFormat decimalFormat = new DecimalFormat("0000");
        // Ids are generated in one call for the whole batch and taken by position, so the array is
        // indexed with index - 1 while index itself runs from 1.
        long[] midTableDynIds = ID.genLongIds(dataList.size());
        // The 1-based index feeds the sequence field and the four-digit suffix, e.g. batch "B1"
        // and index 7 give number "B10007". Past 9999 the suffix simply grows wider, e.g. 12345.
        int index = 1;
        for (Map<String, Object> dataRow : dataList) {
            // 生成中间表动态体单据体
            DynamicObject midTableDy = generateEmptyDynamicObject(tableNumber);
            // 处理特殊字段信息 未传入的时间字段置为 -1
            specialFieldHandle(timeFieldSet, dataRow, midTableDy);
            // 组装中间表业务字段
            fillBizField(midTableDy, dataRow, aliasDefaultValueMap, propertyMap);
            // 组装中间表内置字段
            String intNumber = batchNumber + decimalFormat.format(index);
            // System fields are set after the business fields, so they overwrite any row value
            // sent under the same names.
            fillSysField(midTableDy, batchNumber, intNumber, sourceSys, index, midTableDynIds[index - 1]);
            index++;
            midTableList.add(midTableDy);
        }
        return midTableList.toArray(new DynamicObject[0]);
    }

    // 未传入的时间字段置为 -1
    private void specialFieldHandle(Set<String> timeFieldSet, Map<String, Object> dataRow, DynamicObject midTableDy) {
        // Runs before fillBizField, so a configured default for a missing time field later
        // replaces the -1.
        timeFieldSet.forEach(field -> {
            if (!dataRow.containsKey(field)) {
                midTableDy.set(field, -1);
            }
        });
    }

    // 处理混合json字段、 加默认值
    private void fillBizField(DynamicObject midTableDy, Map<String, Object> dataRow, Map<String, String> aliasDefaultValueMap,
                              Map<String, IDataEntityProperty> propertyMap) {
        // 按模型字段赋值
        dataRow.forEach((field, value) -> setValue(midTableDy, propertyMap, field, value));
        // 删除数据不赋默认值
        if ((Boolean) dataRow.get("is_delete")) {
            // Each row must carry "is_delete" as a Boolean, because a missing key makes this
            // unboxing throw NullPointerException. Rows marked deleted keep only what they sent
            // and get no defaults.
            return;
        }
        // 集成字段有默认值配置时，在接口数据为空时赋默认值
        aliasDefaultValueMap.forEach((field, defaultValue) -> {
            // Keys are number aliases of integration fields; a default is used when the row's
            // value is absent or empty by ObjectUtils.isEmpty. Two such fields sharing one alias
            // would make the earlier toMap throw IllegalStateException.
            Object value = dataRow.get(field);
            if (ObjectUtils.isEmpty(value)) {
                value = defaultValue;
            }
            // For a multilingual field given as a JSON object, the default fills the text of the
            // request's current locale when that text is empty, in a copy of the caller's object.
            if ((propertyMap.get(field) instanceof MuliLangTextProp) && value instanceof JSONObject) {
                Locale locale = RequestContext.get().getLang().getLocale();
                JSONObject langValue = new JSONObject(new LinkedHashMap<>((JSONObject) value));
                if (ObjectUtils.isEmpty(langValue.get(locale.toString()))) {
                    langValue.put(locale.toString(), defaultValue);
                }
                value = langValue;
            }
            // Defaults still go through setValue, so an alias that is not a model property is
            // silently dropped.
            setValue(midTableDy, propertyMap, field, value);
        });
    }

    /**
     * Status is always set to "0" for new records; the sequence is the same 1-based index used in
     * the number suffix.
     */
    private void fillSysField(DynamicObject midTableDy, String batchNumber, String intNumber, String sourceSys, int index, long id) {
        midTableDy.set("id", id);
        midTableDy.set("hrdibatchnumber", batchNumber);
        midTableDy.set("hrdisequence", index);
        midTableDy.set("hrdinumber", intNumber);
        midTableDy.set("hrdiintstatus", "0");
        midTableDy.set("hrdisourcesys", sourceSys);
    }

    private void setValue(DynamicObject midTableDy, Map<String, IDataEntityProperty> propertyMap, String field, Object value) {
        // Keys that are not model properties, including unknown row keys, are skipped without
        // error.
        if (!propertyMap.containsKey(field)) {
            // 非模型字段
            return;
        }
        if (value == null) {
            // 设值: null
            midTableDy.set(field, null);
            return;
        }
        // DateTimeProp is tested before LargeTextProp; large-text values must be Strings or the
        // cast throws ClassCastException.
        if (propertyMap.get(field) instanceof DateTimeProp) {
            setDateValue(midTableDy, propertyMap.get(field), value);
        } else if (propertyMap.get(field) instanceof LargeTextProp) {
            DynamicObjectUtils.setBigText(midTableDy, field, (String) value);
        } else {
            midTableDy.set(field, value);
        }
    }

    @Override
    public void saveMidTableData(DynamicObject[] midTableDyns) {
        // Saves the whole array in one call, with ids already assigned by transferMidTableDyn.
        SaveServiceHelper.save(midTableDyns);
    }

    private void setDateValue(DynamicObject midTableDy, IDataEntityProperty prop, Object timeValue) {
        if (timeValue == null) {
            midTableDy.set(prop.getName(), null);
            return;
        }
        // Date values are stored as given; anything else is parsed from its toString form.
        if (timeValue instanceof Date) {
            midTableDy.set(prop.getName(), timeValue);
            return;
        }
        midTableDy.set(prop.getName(), parseDate((DateTimeProp) prop, midTableDy, timeValue.toString()));
    }

    private Date parseDate(DateTimeProp timeProp, DynamicObject midTableDy, String timeStr) {
        try {
            // Only a ParseException triggers the timestamp fallback; other exceptions from the
            // pattern parse propagate unchanged.
            return timeProp.parse(midTableDy, timeStr);
        } catch (ParseException parseException) {
            try {
                // 时间格式尝试进行时间戳解析
                Long timestamp = Long.parseLong(timeStr);
                // The number is read in the time zone of the record's main org, or of org id 0
                // when none is set.
                TimeZone timeZone = timeProp.getTimeZone(getOrgId(midTableDy)).getTimeZone();
                return DateTimeUtils.parseDateByTimeStamp(timestamp, timeZone);
            } catch (Exception exception) {
                String errMsg = String.format(ResManager.loadKDString("%1$s：%2$s格式不正确或不存在，" +
                                "正确的格式为：yyyy-MM-dd HH:mm:ss 或 yyyy-MM-dd HH:mm:ss:SSS",
                        "MidTableDomainServiceImpl_0", "hdtc-hrdi-business",
                        new Object[0]), timeProp.getName(), timeStr);
                // Any failure of the fallback, including a non-numeric string, becomes an
                // OpenApiException naming the field and the raw text.
                throw new OpenApiException(ApiErrorCode.Data_Invalid, errMsg, new Object[]{""});
            }
        }
    }

    private Long getOrgId(DynamicObject midTableDy) {
        IDataEntityType entityType = midTableDy.getDataEntityType();
        // Assumes the record's type is a MainEntityType; the main-org property name may be blank.
        String orgKey = ((MainEntityType) entityType).getMainOrg();
        Long orgId = 0L;
        if (kd.bos.dataentity.utils.StringUtils.isNotBlank(orgKey)) {
            DynamicObject org = midTableDy.getDynamicObject(orgKey);
            if (org != null) {
                // The org's primary key must be a Long for this cast to succeed.
                orgId = (Long) org.getPkValue();
            }
        }
        return orgId;
    }

    @Override
    public void syncMidTableValidate(String midTableNumber, List<Map<String, Object>> dataList) {
        boolean midTableExist = MetadataUtils.isExist(midTableNumber);
        if (!midTableExist) {
            String kdString = ResManager.loadKDString("缓存表不存在：%s。",
                    "MidTableDomainServiceImpl_1", "hdtc-hrdi-business", new Object[0]);
            // The table number is checked against metadata first, so a missing table is reported
            // before the size check runs.
            throw new OpenApiException(ApiErrorCode.Data_NotFound, String.format(Locale.ROOT, kdString, midTableNumber), new Object[]{""});
        }
        // A null or empty list passes; only lists longer than ONE_WRITE_MAX_COUNT are rejected.
        if (CollectionUtils.isNotEmpty(dataList) && dataList.size() > HRDIAppConstants.ONE_WRITE_MAX_COUNT) {
            String kdString = ResManager.loadKDString("单次数据总量不得超过10000。",
                    "MidTableDomainServiceImpl_2", "hdtc-hrdi-business", new Object[0]);
            throw new OpenApiException(ApiErrorCode.Data_Invalid, kdString, new Object[]{""});
        }
    }
}
