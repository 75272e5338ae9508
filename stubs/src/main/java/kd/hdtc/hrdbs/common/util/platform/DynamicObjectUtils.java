// Stand-in for the host platform: helpers on DynamicObject; large text keeps its full value in "<key>_tag".
package kd.hdtc.hrdbs.common.util.platform;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicObjectUtils {
    /**
     * How much of a large text the main column holds.
     */
    private static final int SHORT_TEXT_LENGTH = 255;

    /**
     * Copies the values of the properties both objects have, the id excepted.
     */
    public static void copy(DynamicObject source, DynamicObject target) {
        for (IDataEntityProperty property : target.getDataEntityType().getProperties()) {
            String key = property.getName();
            if (!"id".equals(key) && source.getDataEntityType().getProperty(key) != null) {
                target.set(key, source.get(key));
            }
        }
    }

    public static String getBigText(DynamicObject object, String key) {
        String full = object.getString(key + "_tag");
        return full == null || full.isEmpty() ? object.getString(key) : full;
    }

    public static void setBigText(DynamicObject object, String key, String text) {
        object.set(key, text == null || text.length() <= SHORT_TEXT_LENGTH ? text : text.substring(0, SHORT_TEXT_LENGTH));
        object.set(key + "_tag", text);
    }
}
