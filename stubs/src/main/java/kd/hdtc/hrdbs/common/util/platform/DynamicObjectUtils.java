// Stand-in for the host platform: helpers on DynamicObject; a large text is kept once across "<key>" and "<key>_tag".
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

    /**
     * The whole text: the main column followed by the rest in "<key>_tag".
     */
    public static String getBigText(DynamicObject object, String key) {
        String head = object.getString(key);
        String rest = object.getString(key + "_tag");
        return head == null || rest == null ? head : head + rest;
    }

    /**
     * The main column holds what fits, cut before its last comma so it keeps whole values,
     * "<key>_tag" the rest from that comma on ("" when nothing is left over).
     */
    public static void setBigText(DynamicObject object, String key, String text) {
        boolean fits = text == null || text.length() <= SHORT_TEXT_LENGTH;
        int cut = fits ? 0 : text.lastIndexOf(',', SHORT_TEXT_LENGTH);
        cut = cut > 0 ? cut : SHORT_TEXT_LENGTH;
        object.set(key, fits ? text : text.substring(0, cut));
        object.set(key + "_tag", fits ? "" : text.substring(cut));
    }
}
