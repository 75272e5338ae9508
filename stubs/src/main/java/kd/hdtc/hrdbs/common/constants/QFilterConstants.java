// Stand-in for the host platform: common filters (enabled rows, and the history-model columns of HR entities).
package kd.hdtc.hrdbs.common.constants;

import kd.bos.orm.query.QFilter;

public class QFilterConstants {
    public static final QFilter Q_ENABLE = new QFilter("enable", "=", "1");
    public static final QFilter Q_CURRENTVERSION = new QFilter("iscurrentversion", "=", "1");
    public static final QFilter Q_HISDATASTATUS = new QFilter("datastatus", "=", "1");
    public static final QFilter Q_INITSTATUS = new QFilter("initstatus", "=", "2");
}
