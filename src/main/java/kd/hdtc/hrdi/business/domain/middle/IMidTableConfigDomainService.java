package kd.hdtc.hrdi.business.domain.middle;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdi.business.domain.middle.bo.MidTableConfigBo;
import kd.hdtc.hrdi.common.pojo.MidTableConfig;
import kd.hdtc.hrdi.common.pojo.MidTableConfigField;

/**
 * Domain operations on mid-table configurations. A configuration can be looked up by mid-table
 * number, by business number, or by configuration id, and it is deleted by id, by mid-table number
 * or by integration-entity number. The generation parameters from batchBuildGenParam are keyed by
 * configuration id.
 */
public interface IMidTableConfigDomainService {

    /**
     * 字段树构建
     *
     * @param midTableConfigBo midTableConfigBo
     */
    void buildFieldsTreeByEntity(MidTableConfigBo midTableConfigBo);

    /**
     * 根据传入sourceIntegrationMode（单据类型）获取该类型对应的中间表单号
     *
     * @param sourceIntegrationMode sourceIntegrationMode
     * @return 中间表单号
     */
    String getMidTableName(String sourceIntegrationMode);


    /**
     * 构造中间表配置实体字段
     *
     * @param oldEntryCollection oldEntryCollection
     * @param param              param
     * @return List<DynamicObject>
     */
    List<DynamicObject> buildEntryByOldValue(DynamicObjectCollection oldEntryCollection,
                                             MidTableConfigBo param);

    /**
     * 获取中间表配置的预制数据 向数据库中插入初始数据
     *
     * @return 中间表配置数据
     */
    DynamicObject[] synPresetDataFromMidTableTpl();

    /**
     * 获取集成中间表：单据类型
     *
     * @return List<String>
     */
    List<String> getBizAppIds();

    /**
     * 批量创建元数据生成参数
     *
     * @param configIds configIds
     * @return Map<Long, MetadataGenParam>
     */
    Map<Long, MetadataGenParam> batchBuildGenParam(Set<Long> configIds);

    /**
     * 根据中间表单号，查询中间表配置
     *
     * @param midTable midTable
     * @return 中间表配置
     */
    MidTableConfig getMidTableConfigByMidTable(String midTable);

    /**
     * 根据关联集成实体，单据类型查询中间表配置
     *
     * @param bizNumber bizNumber
     * @return midTableConfig
     */
    MidTableConfig getMidTableConfigByBizNumber(String bizNumber);

    /**
     * 获取中间表配置字段，构建树参数
     *
     * @param bizNumber     bizNumber
     * @param fetchSubEntry fetchSubEntry
     * @return Map<String, List < MidTableConfigField>>
     */
    Map<String, List<MidTableConfigField>> getEntityFieldByBizNumber(String bizNumber, boolean fetchSubEntry);

    /**
     * 根据中间表单号，获取中间表整型字段
     *
     * @param midTable midTable
     * @return List<String>
     */
    List<String> getMidTableIntFieldListByMidTable(String midTable);

    /**
     * 根据selectFields，filter,order信息查询中间表配置
     *
     * @param fields   fields
     * @param filter   filter
     * @param orderBys orderBys
     * @return DynamicObject[]
     */
    DynamicObject[] queryMidTableConfig(
            String fields, String filter, List<Long> orderBys);


    /**
     * 根据中间表字表筛选条件，查找集成实体
     *
     * @param selectFields selectFields
     * @param filter       filter
     * @return DynamicObject[]
     */
    DynamicObject[] queryMidTableConfigById(String selectFields, Set<Long> filter);

    /**
     * 根据 FID 删除集成实体设置配置
     *
     * @param fid 集成设置实体 ID
     */
    void deleteMidTableConfigById(Long fid);

    /**
     * 删除中间表
     *
     * @param midtabnumber 中间表单号
     */
    void deleteMidTableConfigByNumber(String midtabnumber);

    /**
     * 传入集成实体，删除中间表自定义字段
     *
     * @param mainEntityNumbers 集成实体编码list
     */
    void deleteByEntity(List<String> mainEntityNumbers);

    /**
     * 判断中间表配置模板中的字段是否必录
     *
     * @param bizNumber     bizNumber
     * @param propertyCode  字段路径编码
     * @return true -- 必录
     */
    boolean isConfigTplMustInput(String bizNumber, String propertyCode);
}
