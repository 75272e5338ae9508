// Stand-in for the host platform: operations applied when generating metadata.
package kd.hdtc.hrdbs.common.enums;

public enum MetadataOperateTypeEnum {
    PAGE_SAVE
}
