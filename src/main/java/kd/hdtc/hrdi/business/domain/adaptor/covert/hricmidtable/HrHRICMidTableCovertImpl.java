/*
 * Converts HRIC middle-table rows into DataMapping records and selects which initialization middle
 * tables to process. parseInitMidTableNumber filters a map from init entity to middle-table
 * numbers. It keeps only the valid numbers that belong to the onboarding and quit
 * employment-experience init entities. covert first resolves each row's HRIC source system through
 * the source-system domain service and builds one mapping per row keyed on hricbizid. A second
 * pass then fills in person, employee and company-employee ids fetched in one batch call.
 * queryFields names the columns that the rows handed to covert are expected to carry.
 */
package kd.hdtc.hrdi.business.domain.adaptor.covert.hricmidtable;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdi.business.application.external.IPersonDomainService;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.intgovern.IIntSourceSysDomainService;
import kd.hdtc.hrdi.common.pojo.DataMapping;
import kd.hdtc.hrdi.common.pojo.FourFloorPersonIdEntry;

public class HrHRICMidTableCovertImpl implements IHRICMidTableCovert {

    private static final Log LOG = LogFactory.getLog(HrHRICMidTableCovertImpl.class);

    private final IIntSourceSysDomainService intSourceSysDomainService = ServiceFactory.getService(IIntSourceSysDomainService.class);

    private final IPersonDomainService personDomainService = ServiceFactory.getService(IPersonDomainService.class);

    /**
     * Only init entities in this set contribute numbers to the result of parseInitMidTableNumber;
     * entries under any other key are dropped.
     */
    private static final Set<String> ONBOARDEMPEXP_INIT_ENTITY = ImmutableSet.of("hrpi_onboardempexp_init", "hrpi_quitempexp_init");

    private static final String EMP_NUMBER = "empnumber";

    @Override
    public Set<String> parseInitMidTableNumber(Map<String, Set<String>> initMidTableNumberMap) {
        // Null or empty input yields null, not an empty set, so callers have to check for null.
        if (CollectionUtils.isEmpty(initMidTableNumberMap)) {
            LOG.info("the HrHRICMidTableCovertImpl parseInitMidTableNumber param is null");
            return null;
        }

        // 仅收集入职/离职员工经历初始化实体对应的有效中间表编码
        Set<String> initMidTableNumber = Sets.newHashSetWithExpectedSize(4);
        initMidTableNumberMap.forEach((initEntityObject, midTableNumbers) -> {
            // Each entry is filtered before its key is checked, so the key decides only whether
            // the filtered numbers are kept.
            Set<String> validMidTableNumbers = Sets.newHashSetWithExpectedSize(midTableNumbers.size());
            for (String midTableNumber : midTableNumbers) {
                if (isValidMidTableNumber(midTableNumber)) {
                    validMidTableNumbers.add(midTableNumber);
                }
            }

            // A number listed under both init entities appears once, since the result is a set.
            if (ONBOARDEMPEXP_INIT_ENTITY.contains(initEntityObject)) {
                initMidTableNumber.addAll(validMidTableNumbers);
            }
        });

        return initMidTableNumber;
    }

    @Override
    public List<DataMapping> covert(String entityObjId, List<DynamicObject> midTableDataList,String refMidTableJson) {
        // A null or empty row list yields null rather than an empty list.
        if (CollectionUtils.isEmpty(midTableDataList)) {
            return null;
        }

        // 按来源系统编码收集中间表中的来源系统
        Map<String, DynamicObject> sourceSysMap = midTableDataList.stream()
                .filter(dynamicObject -> dynamicObject.getDynamicObject("hricsourcesys")!= null)
                .collect(Collectors.toMap(midTableData -> midTableData.getString("hricsourcesys.number"),
                        midTableData -> midTableData.getDynamicObject("hricsourcesys"), (v1, v2) -> v1));

        // The returned map is read by each row's HRIC source-system number; a row whose number has
        // no match gets no source system on its mapping.
        Map<String, DynamicObject> intSourceSysMap = intSourceSysDomainService.querySourceSysByHRICNumber(sourceSysMap);
        List<DataMapping> dataMappingList = Lists.newArrayListWithExpectedSize(midTableDataList.size());
        List<Long> depempIdList = Lists.newArrayListWithExpectedSize(midTableDataList.size());
        for (DynamicObject depMidTableData : midTableDataList) {
            String empNumber = depMidTableData.getString(EMP_NUMBER);
            DynamicObject sourceSys = intSourceSysMap.get(depMidTableData.getString("hricsourcesys.number"));
            DataMapping dataMapping = new DataMapping();
            dataMapping.setNumber(empNumber);
            dataMapping.setEntityObjId(entityObjId);
            dataMapping.setEffectiveStatus("2");
            if (sourceSys != null) {
                dataMapping.setSourceSys(sourceSys);
            }
            dataMapping.setSourceDataKey(depMidTableData.getString("hricsourcesyskey"));
            // hricbizid serves as both the business data key and the depemp id, and the depemp id
            // drives the person lookup below.
            dataMapping.setBizDataKey(depMidTableData.getLong("hricbizid"));
            dataMapping.setDepempId(depMidTableData.getLong("hricbizid"));
            depempIdList.add(dataMapping.getDepempId());
            dataMappingList.add(dataMapping);
        }

        // All depemp ids are resolved in one call. Mappings without an entry are still returned,
        // but their person, employee and company-employee ids stay unset.
        Map<Long, FourFloorPersonIdEntry> fourPersonIdMap = personDomainService.getFourPersonIds(depempIdList);
        dataMappingList.forEach(dataMapping -> {
            FourFloorPersonIdEntry fourFloorPerson = fourPersonIdMap.get(dataMapping.getDepempId());
            if (fourFloorPerson == null) {
                return;
            }

            dataMapping.setPersonId(fourFloorPerson.getPersonId());
            dataMapping.setEmployeeId(fourFloorPerson.getEmployeeId());
            dataMapping.setCmpempId(fourFloorPerson.getCmpempId());
        });
        return dataMappingList;
    }

    @Override
    public String queryFields() {
        // Has to include hricsourcesys, hricsourcesys.number, hricsourcesyskey, hricbizid and
        // empnumber, because covert reads each of them from every row.
        return "id, hricsourcesys, hricsourcesys.number, hricsourcesyskey, hricbizid, empnumber";
    }
}
