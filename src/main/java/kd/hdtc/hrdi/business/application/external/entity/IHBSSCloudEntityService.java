package kd.hdtc.hrdi.business.application.external.entity;

import java.util.List;

import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * HR云实体服务
 */
public interface IHBSSCloudEntityService extends IBaseEntityService {

    /**
     * 查询所有HR云的云id
     */
    List<String> queryHRCloudId();
}
