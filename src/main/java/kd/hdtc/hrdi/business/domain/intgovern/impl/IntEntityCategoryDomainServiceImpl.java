/*
 * Maps a business entity to its integration business category. It reads the bizcategory code of
 * one enabled integration source for that entity and matches that code against the enum constants'
 * codes.
 */
package kd.hdtc.hrdi.business.domain.intgovern.impl;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.common.constants.QFilterConstants;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.intgovern.IIntEntityCategoryDomainService;
import kd.hdtc.hrdi.business.domain.intgovern.entity.IIntSourceEntityService;
import kd.hdtc.hrdi.common.enums.BizCategoryEnum;

/**
 * 集成实体分类服务实现：分类取自业务实体启用的集成源的业务分类 bizcategory
 */
public class IntEntityCategoryDomainServiceImpl implements IIntEntityCategoryDomainService {

    private final IIntSourceEntityService intSourceEntityService = ServiceFactory.getService(IIntSourceEntityService.class);

    /**
     * 没有集成源或分类未维护时为通用业务
     */
    @Override
    public BizCategoryEnum getCategoryByEntityNumber(String entityNumber) {
        QFilter filter = new QFilter("entityobj", "=", entityNumber);
        DynamicObject intSource = intSourceEntityService.queryOne("id,bizcategory", new QFilter[]{filter, QFilterConstants.Q_ENABLE});
        // With no matching source, the code is null; getCode().equals(null) is false for any
        // non-null code, so the fallback applies.
        String code = intSource == null ? null : intSource.getString("bizcategory");
        // The first constant with an equal code wins. Example: an unknown code such as "x" also
        // falls back to COMMON.
        return Arrays.stream(BizCategoryEnum.values()).filter(category -> category.getCode().equals(code))
                .findFirst().orElse(BizCategoryEnum.COMMON);
    }
}
