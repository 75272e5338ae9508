/*
 * Serves person data for integration from hrpi_person and from remote hrpi services called through
 * HRMServiceHelper. The four write methods pass their parameter list with the "integration"
 * argument and cast the returned map. The four-floor lookups call getErManFile with a filter and
 * turn each returned file into a FourFloorPersonIdEntry via buildFourFloorPersonModels, and
 * listFieldsFilterInfo first resolves person ids and then reuses the main-file lookup. Other
 * methods read person records, check employee numbers, match people by certificate and list depemp
 * relations.
 */
package kd.hdtc.hrdi.business.application.external.entity.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrdbs.common.constants.QFilterConstants;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdi.business.application.external.entity.IPersonEntityService;
import kd.hdtc.hrdi.common.pojo.FourFloorPersonIdEntry;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * 人员相关实现类
 */
public class PersonEntityServiceImpl extends AbstractBaseEntityService implements IPersonEntityService {

    private static final Log LOG = LogFactory.getLog(PersonEntityServiceImpl.class);

    public PersonEntityServiceImpl() {
        super("hrpi_person");
    }

    /**
     * Only these four fields are loaded by queryListByPersonId, so the objects it returns carry
     * nothing else.
     */
    private static final String SELECT_PROPERTIES = String.join(",", "id", "name", "number", "headsculpture");

    /**
     * 主档案的档案类型
     */
    private static final Set<Long> MAIN_FILE_TYPE = ImmutableSet.of(1010L, 1050L, 1070L, 1090L, 1110L);

    @Override
    public Map<String, Object> addNewPerson(List<Map<String, Object>> personParamList) {
        // The remote result comes back as Object and is cast unchecked to a map; the same call
        // shape, with "integration" as the second argument, repeats in the three save methods
        // below.
        return (Map<String, Object>) HRMServiceHelper.invokeHRMPService(
                "hrpi",
                "IHRPIApplyService",
                "addEmployee",
                new Object[]{personParamList, "integration"}
        );
    }


    @Override
    public Map<String, Object> savePersonInfo(List<Map<String, Object>> personInfoParamList) {
        return (Map<String, Object>) HRMServiceHelper.invokeHRMPService(
                "hrpi",
                "IHRPIApplyService",
                "savePersonInfo",
                new Object[]{personInfoParamList, "integration"}
        );
    }

    @Override
    public Map<String, Object> saveEmpentrels(List<Map<String, Object>> empentrelsParamList) {
        return (Map<String, Object>) HRMServiceHelper.invokeHRMPService(
                "hrpi",
                "IHRPIApplyService",
                "saveEmpentrels",
                new Object[]{empentrelsParamList, "integration"}
        );
    }

    @Override
    public Map<String, Object> saveEmpOrgrels(List<Map<String, Object>> empOrgrelsParamList) {
        return (Map<String, Object>) HRMServiceHelper.invokeHRMPService(
                "hrpi",
                "IHRPIApplyService",
                "saveEmpOrgrels",
                new Object[]{empOrgrelsParamList, "integration"}
        );
    }

    /**
     * 按附加过滤条件获取人员四大主体id
     *
     * @param entityNumber 实体编码
     * @param boidList     ID集合
     * @param qFilter      额外过滤条件
     * @return 四大主体id集合，过滤条件为空时返回null
     */
    @Override
    public List<FourFloorPersonIdEntry> getFourFloorPersonModelsWithFilter(String entityNumber, List<Long> boidList, QFilter qFilter) {
        // A null filter returns null instead of an empty list; a non-null one gets the
        // current-version, history-data-status and init-status conditions added before the remote
        // call.
        if (qFilter != null) {
            qFilter.and(QFilterConstants.Q_CURRENTVERSION).and(QFilterConstants.Q_HISDATASTATUS).and(QFilterConstants.Q_INITSTATUS);
        } else {
            return null;
        }
        // getErManFile receives the caller's entity number and ids with the combined filter, and
        // its array is mapped to one entry per file.
        DynamicObject[] personFileDyns = (DynamicObject[]) HRMServiceHelper.invokeHRMPService(
                "hrpi", "IHRPIDepempService", "getErManFile",
                new Object[]{entityNumber, boidList, qFilter}
        );
        return buildFourFloorPersonModels(personFileDyns);
    }

    /**
     * 获取人员主档案的员工、任职经历id
     *
     * @param entityNumber 实体编码
     * @param boidList     ID集合
     * @return 四大主体id集合
     */
    @Override
    public List<FourFloorPersonIdEntry> getMainFileFourFloorPersonModels(String entityNumber, List<Long> boidList) {

        // Empty or null ids return an empty list without any remote call.
        if (CollectionUtils.isEmpty(boidList)) {
            return Lists.newArrayListWithCapacity(0);
        }
        // Only files whose businessstatus is "1" and whose file type assignment is in
        // MAIN_FILE_TYPE are kept, plus the same version and status conditions as the filtered
        // lookup.
        QFilter bizStatusFilter = new QFilter("businessstatus", "=", "1");
        bizStatusFilter.and("filetype.erfiletypeassign", "in", MAIN_FILE_TYPE);
        bizStatusFilter.and(QFilterConstants.Q_CURRENTVERSION).and(QFilterConstants.Q_HISDATASTATUS).and(QFilterConstants.Q_INITSTATUS);
        DynamicObject[] personFileDyns = (DynamicObject[]) HRMServiceHelper.invokeHRMPService(
                "hrpi", "IHRPIDepempService", "getErManFile",
                new Object[]{entityNumber, boidList, bizStatusFilter}
        );
        return buildFourFloorPersonModels(personFileDyns);
    }

    private List<FourFloorPersonIdEntry> buildFourFloorPersonModels(DynamicObject[] personFileDyns) {
        List<FourFloorPersonIdEntry> resultList;
        // A null array yields a list with a single entry whose four ids are all 0L, while an empty
        // array yields an empty list, so callers see the two cases differently.
        if (personFileDyns == null) {
            resultList = Lists.newArrayListWithCapacity(1);
            resultList.add(new FourFloorPersonIdEntry(0L, 0L, 0L, 0L));
        } else {
            resultList = Lists.newArrayListWithCapacity(personFileDyns.length);
            // Each entry copies person_id, employee_id, cmpemp_id and depemp_id, keeping the order
            // of the returned array.
            for (DynamicObject personFileDyn : personFileDyns) {
                FourFloorPersonIdEntry fourFloorPerson = new FourFloorPersonIdEntry();
                fourFloorPerson.setPersonId(personFileDyn.getLong("person_id"));
                fourFloorPerson.setEmployeeId(personFileDyn.getLong("employee_id"));

                fourFloorPerson.setCmpempId(personFileDyn.getLong("cmpemp_id"));

                fourFloorPerson.setDepempId(personFileDyn.getLong("depemp_id"));
                resultList.add(fourFloorPerson);
            }
        }
        return resultList;
    }

    @Override
    public Map<Long, DynamicObject> queryListByPersonId(Set<Long> personIdSet) {
        // Empty input returns an empty map without querying.
        if (CollectionUtils.isEmpty(personIdSet)) {
            return new HashMap<>(16);
        }
        QFilter idFilter = new QFilter("id", "in", personIdSet);
        // The id filter is combined with the current-version condition.
        DynamicObject[] dynamicObjects = query(SELECT_PROPERTIES, new QFilter[]{idFilter, QFilterConstants.Q_CURRENTVERSION});

        if (ArrayUtils.isEmpty(dynamicObjects)) {
            return new HashMap<>(16);
        }
        // Keyed by record id; toMap throws IllegalStateException if two records share an id.
        return Arrays.stream(dynamicObjects).collect(Collectors.toMap(dd -> dd.getLong("id"), Function.identity()));
    }

    @Override
    public Map<String, Boolean> checkEmployeeStatus(List<Object> numberList) {
        // Empty or null numbers return an empty map without calling the employee service;
        // otherwise the numbers go to checkEmployeeStatus with EMPNUMBER as the second argument.
        if (CollectionUtils.isEmpty(numberList)) {
            return new HashMap<>(16);
        }
        return (Map<String, Boolean>) HRMServiceHelper.invokeHRMPService(
                "hrpi", "IHRPIEmployeeService",
                "checkEmployeeStatus", new Object[]{numberList, "EMPNUMBER"}
        );
    }

    @Override
    public List<FourFloorPersonIdEntry> listFieldsFilterInfo(String entityNumber, List<Long> idList) {
        // Both the ids and the entity number are required, and either one missing returns an empty
        // list.
        if (CollectionUtils.isEmpty(idList) || StringUtils.isEmpty(entityNumber)) {
            return new ArrayList<>();
        }

        QFilter qFilter = new QFilter("id", "in", idList);
        //查询人员
        DynamicObject[] personFileDys = (DynamicObject[]) HRMServiceHelper.invokeHRMPService(
                "hrpi", "IHRPIPersonSyncService",
                "listFieldsFilterInfo", new Object[]{"person", qFilter, entityNumber}
        );
        // person.id is read from each returned record, and the ids then go through the main-file
        // lookup with entity "person", so duplicate person ids are passed as they are and an empty
        // result ends as an empty list.
        List<Long> personIdList = Stream.of(personFileDys).map(dy -> dy.getLong("person.id")).collect(Collectors.toList());

        return getMainFileFourFloorPersonModels("person", personIdList);
    }

    @Override
    public Map<String, Long> getPersonInfoByCert(Map<String, Object> certInfoMap) {
        Map<String, Object> serviceResultMap = (Map<String, Object>) HRMServiceHelper.invokeHRMPService(
                "hrpi",
                "IHRPIPersonService",
                "getPersonInfoByCert",
                new Object[]{certInfoMap}
        );
        LOG.info("getPersonInfoByCert result:{}", serviceResultMap);
        // Each data row is keyed by its number followed directly by its credential type id, for
        // example number "A01" with type 1001 gives "A011001", and maps to the id of its nested
        // hrpi_person; a later row with the same key replaces the earlier one.
        List<Map<String, Object>> dataList = (List<Map<String, Object>>) serviceResultMap.get("data");
        Map<String, Long> resultMap = new HashMap<>(16);
        dataList.forEach(dataMap -> {
            String number = (String) dataMap.get("number");
            Long credentialstypeId = (Long) dataMap.get("credentialstype_id");
            Map<String, Object> person = (Map<String, Object>) dataMap.get("hrpi_person");
            resultMap.put(number + credentialstypeId, (Long) person.get("id"));
        });
        return resultMap;
    }

    @Override
    public List<Map<String, Object>> getDepempInfo(List<Long> depempIds) {
        // No empty check here: the id list goes straight to listDataEmpOrgrels and its result is
        // cast to a list of maps.
        return (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService(
                "hrpi",
                "IHRPIDepempService",
                "listDataEmpOrgrels",
                new Object[]{depempIds}
        );
    }
}
