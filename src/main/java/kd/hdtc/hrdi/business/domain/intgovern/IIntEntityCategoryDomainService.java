package kd.hdtc.hrdi.business.domain.intgovern;

import kd.hdtc.hrdi.common.enums.BizCategoryEnum;

/**
 * 集成实体分类服务
 */
public interface IIntEntityCategoryDomainService {

    /**
     * 查询业务实体所属的集成分类
     */
    BizCategoryEnum getCategoryByEntityNumber(String entityNumber);
}
