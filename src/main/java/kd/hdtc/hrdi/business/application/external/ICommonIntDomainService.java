package kd.hdtc.hrdi.business.application.external;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Integration contract: inbound sync takes an id list and returns ids; outbound takes a single
 * record and returns a String result.
 */
public interface ICommonIntDomainService {

    List<Long> handleCommonInt(List<Long> idList, String entityNumber, String syncKey, String opType);

    String outCommonIntHandle(String syncKey, DynamicObject entityData);
}
