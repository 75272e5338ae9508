/*
 * Reads the cloud value of hbss_cloud records through the inherited base entity query.
 */
package kd.hdtc.hrdi.business.application.external.entity.impl;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrdi.business.application.external.entity.IHBSSCloudEntityService;

public class HBSSCloudEntityServiceImpl extends AbstractBaseEntityService implements IHBSSCloudEntityService {
    private static final String CLOUD = "cloud";

    public HBSSCloudEntityServiceImpl() {
        super("hbss_cloud");
    }

    @Override
    public List<String> queryHRCloudId() {
        // No filter is passed, so every record is read, and the list holds one string per record
        // in the order the query returns them.
        List<DynamicObject> dynList = queryOriginalList(CLOUD, null);
        return dynList.stream().map(dyn -> dyn.getString(CLOUD)).collect(Collectors.toList());
    }
}
