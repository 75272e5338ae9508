package kd.hdtc.hrdi.business.domain.monitor.entity;

import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * 集成预警日志实体服务
 */
public interface IIntWarnLogEntityService extends IBaseEntityService {
}
