// Stand-in for the host platform: null-safe string checks of the HR layer (the same as the hrdbs ones).
package kd.hr.hbp.common.util;

import kd.hdtc.hrdbs.common.util.StringUtils;

public class HRStringUtils extends StringUtils {
}
