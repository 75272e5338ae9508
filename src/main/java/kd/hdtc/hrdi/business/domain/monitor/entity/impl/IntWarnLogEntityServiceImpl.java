/*
 * Binds the shared base entity service to the hrdi_intwarnlog entity, so its inherited calls read
 * and write integration warning logs.
 */
package kd.hdtc.hrdi.business.domain.monitor.entity.impl;

import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrdi.business.domain.monitor.entity.IIntWarnLogEntityService;

/**
 * 集成预警日志实体服务实现
 */
public class IntWarnLogEntityServiceImpl extends AbstractBaseEntityService implements IIntWarnLogEntityService {

    public IntWarnLogEntityServiceImpl() {
        super("hrdi_intwarnlog");
    }
}
