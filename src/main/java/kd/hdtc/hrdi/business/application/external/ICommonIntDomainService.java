package kd.hdtc.hrdi.business.application.external;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Common subscription integration: handleCommonInt saves one message record log per matching
 * relation and returns their ids; outCommonIntHandle sends one recorded message through a
 * relation's service flow and returns its error text.
 */
public interface ICommonIntDomainService {

    List<Long> handleCommonInt(List<Long> boIdList, String entityNumber, String msgSubNo, String number);

    String outCommonIntHandle(String msgContent, DynamicObject intRelation);
}
