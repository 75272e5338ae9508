package kd.hdtc.hrdi.business.application.external;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdi.common.pojo.FourFloorPersonIdEntry;
import kd.sdk.hdtc.hrdi.adaptor.extend.IPersonMainEntityExtend;

/**
 * Person-side integration. Inbound handlers return lists of ids, and outbound handlers return a
 * String result built from one DynamicObject.
 */
public interface IPersonDomainService {

    /**
     * 根据任职记录id查询人员id、岗位id、组织id以及任职记录id
     *
     * @param entityNumber            调用方对象标识
     * @param idList                  对象id集合
     * @param iPersonMainEntityExtend 人员主实体扩展
     * @return 人员集合
     */
    List<FourFloorPersonIdEntry> getFourFloorPersonIdEntryList(String entityNumber, List<Long> idList,
                                                               IPersonMainEntityExtend iPersonMainEntityExtend);

    /**
     * 根据四大主体id查询人员id
     *
     * @param idList 对象id集合
     * @return 四大主体id集合
     */
    Map<Long, FourFloorPersonIdEntry> getFourPersonIds(List<Long> idList);

    /**
     * 获取人员主实体基础资料配置
     *
     * @param iPersonMainEntityExtend 人员主实体扩展
     * @return 人员主实体配置
     */
    Map<String, String> getPersonMainEntity(IPersonMainEntityExtend iPersonMainEntityExtend);

    /**
     * 处理基础资料数据的同步请求
     *
     * @param fourPersonIds  人员四大主体id
     * @param isBatchable    是否批量调用
     * @param application    应用
     * @param entityNumber   实体
     * @param identifierList 标识list
     * @param type           标识
     * @param isBackflow     是否回流
     * @return 外部响应数据
     */
    List<Long> handlePersonMainInt(
            FourFloorPersonIdEntry fourPersonIds,
            boolean isBatchable,
            String application,
            String entityNumber,
            List<String> identifierList,
            String type,
            String isBackflow
    );

    /**
     * 输出-基础资料服务类
     *
     * @param fourPersonIds  人员四大主体id
     * @param isBatchable    是否批量调用
     * @param application    应用标识
     * @param entityNumber   实体
     * @param identifierList 字段标识
     * @param dataObject     DynamicObject
     * @return 输出结果
     */
    String personMainOutInt(
            FourFloorPersonIdEntry fourPersonIds,
            boolean isBatchable,
            String application,
            String entityNumber,
            List<String> identifierList,
            DynamicObject dataObject
    );

    /**
     * 附件表同步入口
     *
     * @param idList       ID集合
     * @param isBatchable  是否批量调用
     * @param application  应用标识
     * @param entityNumber 实体标识
     * @param type         标识
     * @param isBackflow   传参
     * @return 人员id集合
     */
    List<Long> handlePersonAttachInt(
            List<Long> idList,
            boolean isBatchable,
            String application,
            String entityNumber,
            String type,
            String isBackflow
    );
    /**
     * 附件表输出入口
     *
     * @param fourPersonIds 调用方任职对象 id集合
     * @param isBatchable   是否批量调用
     * @param entityNumber  实体标识
     * @param dataObject    DynamicObject
     * @return 输出结果
     */
    String personAttachOutInt(
            List<Long> fourPersonIds,
            boolean isBatchable,
            String entityNumber,
            DynamicObject dataObject
    );
}
