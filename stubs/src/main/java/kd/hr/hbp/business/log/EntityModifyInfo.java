// Stand-in for the host platform: record of changes made to an entity (no content needed here).
package kd.hr.hbp.business.log;

public class EntityModifyInfo {
}
