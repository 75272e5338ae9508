package kd.hdtc.hrdi.business.domain.middle.entity;

import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * 中间表配置实体服务
 */
public interface IMidTableConfigEntityService extends IBaseEntityService {
}
