// Stand-in for the host platform: enabled languages read from the system property "host.enabled.langs".
package kd.bos.servicehelper.inte;

import java.util.ArrayList;
import java.util.List;

import kd.bos.inte.api.EnabledLang;

public class InteServiceHelper {

    /** Property format: "number:name,number:name"; a missing name repeats the number. */
    public static List<EnabledLang> getEnabledLang() {
        String setting = System.getProperty("host.enabled.langs", "zh_CN:简体中文,en_US:English");
        List<EnabledLang> langs = new ArrayList<>();
        for (String item : setting.split(",")) {
            String[] parts = item.split(":", 2);
            String number = parts[0].trim();
            if (!number.isEmpty()) {
                langs.add(new EnabledLang(number, parts.length > 1 ? parts[1].trim() : number));
            }
        }
        return langs;
    }
}
