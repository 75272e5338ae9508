// Stand-in for the host platform: builds an empty metadata generation parameter.
package kd.hdtc.hrdbs.common.util;

import kd.hdtc.hrdbs.common.pojo.metadata.BaseParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;

public class MetadataGenParamUtils {

    public static MetadataGenParam getDefaultParam() {
        MetadataGenParam param = new MetadataGenParam();
        param.setBaseParam(new BaseParam());
        return param;
    }
}
