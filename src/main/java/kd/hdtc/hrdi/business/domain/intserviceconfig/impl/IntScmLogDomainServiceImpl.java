/*
 * Writes one "hrdi_intscmlog" record per call, linking the integration scheme and the integration
 * source passed in, and saves it straight away.
 */
package kd.hdtc.hrdi.business.domain.intserviceconfig.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hdtc.hrdi.business.domain.intserviceconfig.IIntScmLogDomainService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 集成方案日志服务实现，每次服务流调用保存一行 hrdi_intscmlog
 */
public class IntScmLogDomainServiceImpl implements IIntScmLogDomainService {

    /**
     * One helper per service instance, used only to create empty log records.
     */
    private final HRBaseServiceHelper intScmLogHelper = new HRBaseServiceHelper("hrdi_intscmlog");

    @Override
    public void saveIntScmLog(DynamicObject intScm, DynamicObject intSource) {
        DynamicObject intScmLog = intScmLogHelper.generateEmptyDynamicObject();
        intScmLog.set("intscm", intScm);
        intScmLog.set("intsource", intSource);
        // Each call saves exactly one new record in its own save.
        SaveServiceHelper.save(new DynamicObject[]{intScmLog});
    }
}
