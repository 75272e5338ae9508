package kd.hdtc.hrdi.business.application.external.entity;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;
import kd.hdtc.hrdi.common.pojo.FourFloorPersonIdEntry;

/**
 * 人员相关实体接口
 */
public interface IPersonEntityService extends IBaseEntityService {

    /**
     * 调人员服务新增人员的方法
     *
     * @param personParamList 人员参数集合
     * @return map
     */
    Map<String, Object> addNewPerson(List<Map<String, Object>> personParamList);

    /**
     * 调人员服务维护人员基础信息的方法
     *
     * @param personInfoParamList 人员信息参数
     * @return map
     */
    Map<String, Object> savePersonInfo(List<Map<String, Object>> personInfoParamList);

    /**
     * 调人员服务维护雇佣异动的方法
     *
     * @param empentrelsParamList 信息参数
     * @return map
     */
    Map<String, Object> saveEmpentrels(List<Map<String, Object>> empentrelsParamList);

    /**
     * 调人员服务维护任职异动的方法
     *
     * @param empOrgrelsParamList 信息参数
     * @return map
     */
    Map<String, Object> saveEmpOrgrels(List<Map<String, Object>> empOrgrelsParamList);

    /**
     * 按附加过滤条件获取人员四大主体id
     *
     * @param entityNumber 实体编码
     * @param boidList     ID集合
     * @param qFilter      额外过滤条件
     * @return 四大主体id集合，过滤条件为空时返回null
     */
    List<FourFloorPersonIdEntry> getFourFloorPersonModelsWithFilter(String entityNumber, List<Long> boidList,
                                                                    QFilter qFilter);

    /**
     * 获取人员主档案的员工、任职经历id
     *
     * @param entityNumber 实体编码
     * @param boidList     ID集合
     * @return 四大主体id集合
     */
    List<FourFloorPersonIdEntry> getMainFileFourFloorPersonModels(String entityNumber, List<Long> boidList);

    /**
     * 根据personId查询个人信息
     *
     * @param personIdSet 人员id集合
     * @return Map
     */
    Map<Long, DynamicObject> queryListByPersonId(Set<Long> personIdSet);

    /**
     * 根据人员的工号集合返回是否存在员工档案
     *
     * @param numberList 人员的工号集合
     * @return Map
     */
    Map<String, Boolean> checkEmployeeStatus(List<Object> numberList);

    /**
     * 根据实体编码和单据ID集合返回人员四大主体id
     *
     * @param entityNumber 实体编码
     * @param idList       单据ID集合
     * @return List<FourFloorPersonIdEntry>
     */
    List<FourFloorPersonIdEntry> listFieldsFilterInfo(String entityNumber, List<Long> idList);

    /**
     * 根据证件信息查询人员
     *
     * @param certInfoMap 证件信息
     * @return Map
     */
    Map<String, Long> getPersonInfoByCert(Map<String, Object> certInfoMap);

    /**
     * 根据任职经历id查询任职关系数据
     *
     * @param depempIds 任职经历id集合
     * @return List<Map < String, Object>>
     */
    List<Map<String, Object>> getDepempInfo(List<Long> depempIds);
}
