/*
 * Immutable pair of a tree row's id and its entity number. Both are fixed at construction and only
 * read through getters.
 */
package kd.hdtc.hrdi.business.domain.middle.bo;

/**
 * 中间表配置字段树的实体行（根行，pid为0）
 */
public class MidTableConfigEntryLineBo {

    private final long id;

    private final String entityNumber;

    public MidTableConfigEntryLineBo(long id, String entityNumber) {
        this.id = id;
        this.entityNumber = entityNumber;
    }

    public long getId() {
        return id;
    }

    public String getEntityNumber() {
        return entityNumber;
    }
}
