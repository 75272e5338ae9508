// Stand-in for the host platform: what a date and a time range item share, a start and an end field.
package kd.bos.metadata.entity.commonfield;

import kd.bos.metadata.entity.EntityItem;

/**
 * Holds the start and end field keys and names of a range item, fixed at construction.
 */
public abstract class RangeField extends EntityItem<Object> {
    private final String startDateFieldKey;
    private final String startDateFieldName;
    private final String endDateFieldKey;
    private final String endDateFieldName;

    protected RangeField(String key, String name, String startDateFieldKey, String startDateFieldName, String endDateFieldKey, String endDateFieldName) {
        super(key, name);
        this.startDateFieldKey = startDateFieldKey;
        this.startDateFieldName = startDateFieldName;
        this.endDateFieldKey = endDateFieldKey;
        this.endDateFieldName = endDateFieldName;
    }

    public String getStartDateFieldKey() {
        return startDateFieldKey;
    }

    public String getStartDateFieldName() {
        return startDateFieldName;
    }

    public String getEndDateFieldKey() {
        return endDateFieldKey;
    }

    public String getEndDateFieldName() {
        return endDateFieldName;
    }
}
