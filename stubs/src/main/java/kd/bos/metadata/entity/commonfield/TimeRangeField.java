// Stand-in for the host platform: a design-time range item joining a start and an end field.
package kd.bos.metadata.entity.commonfield;

public class TimeRangeField extends RangeField {

    public TimeRangeField(String key, String name, String startDateFieldKey, String startDateFieldName, String endDateFieldKey, String endDateFieldName) {
        super(key, name, startDateFieldKey, startDateFieldName, endDateFieldKey, endDateFieldName);
    }
}
