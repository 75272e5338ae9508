/*
 * Binds the shared base entity service to the hrdi_midtableconfig entity, so its inherited query
 * and delete calls act on mid-table configs.
 */
package kd.hdtc.hrdi.business.domain.middle.entity.impl;

import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrdi.business.domain.middle.entity.IMidTableConfigEntityService;

/**
 * 中间表配置实体服务
 */
public class MidTableConfigEntityServiceImpl extends AbstractBaseEntityService implements IMidTableConfigEntityService {

    public MidTableConfigEntityServiceImpl() {
        super("hrdi_midtableconfig");
    }
}
