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
     * @param depempIdList 任职记录id集合
     * @return 四大主体id集合
     */
    Map<Long, FourFloorPersonIdEntry> getFourPersonIds(List<Long> depempIdList);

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
     * @param fourFloorPersonIdEntry 人员四大主体id
     * @param isDel                  是否删除
     * @param caller                 调用方
     * @param variationType          变动类型
     * @param changePersonEntityList 变动的人员实体list
     * @param msgSubNo               消息订阅编码
     * @param msgNo                  消息编码
     * @return 消息记录日志id集合
     */
    List<Long> handlePersonMainInt(
            FourFloorPersonIdEntry fourFloorPersonIdEntry,
            boolean isDel,
            String caller,
            String variationType,
            List<String> changePersonEntityList,
            String msgSubNo,
            String msgNo
    );

    /**
     * 输出-基础资料服务类
     *
     * @param fourFloorPersonIdEntry 人员四大主体id
     * @param isDel                  是否删除
     * @param caller                 调用方
     * @param variationType          变动类型
     * @param changePersonEntityList 变动的人员实体list
     * @param intRelation            集成关系
     * @return 输出结果
     */
    String personMainOutInt(
            FourFloorPersonIdEntry fourFloorPersonIdEntry,
            boolean isDel,
            String caller,
            String variationType,
            List<String> changePersonEntityList,
            DynamicObject intRelation
    );

    /**
     * 附件表同步入口
     *
     * @param attachIdList ID集合
     * @param isDel        是否删除
     * @param caller       调用方
     * @param entityNumber 实体标识
     * @param msgSubNo     消息订阅编码
     * @param msgNo        消息编码
     * @return 消息记录日志id集合
     */
    List<Long> handlePersonAttachInt(
            List<Long> attachIdList,
            boolean isDel,
            String caller,
            String entityNumber,
            String msgSubNo,
            String msgNo
    );
    /**
     * 附件表输出入口
     *
     * @param attachIdList ID集合
     * @param isDel        是否删除
     * @param caller       调用方
     * @param intRelation  集成关系
     * @return 输出结果
     */
    String personAttachOutInt(
            List<Long> attachIdList,
            boolean isDel,
            String caller,
            DynamicObject intRelation
    );
}
