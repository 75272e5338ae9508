// Stand-in for the host platform: whether an entity has a code rule (its schema names one).
package kd.hdtc.hrdbs.common.util;

import kd.bos.entity.MainEntityType;
import kd.bos.servicehelper.MetadataServiceHelper;

public class CodeRuleUtils {

    public static boolean isExist(String entityNumber) {
        MainEntityType type = MetadataServiceHelper.find(entityNumber);
        return type != null && type.getCodeRule() != null;
    }
}
