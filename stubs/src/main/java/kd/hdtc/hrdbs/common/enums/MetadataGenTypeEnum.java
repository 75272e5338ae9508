// Stand-in for the host platform: kinds of generated metadata.
package kd.hdtc.hrdbs.common.enums;

public enum MetadataGenTypeEnum {
    MID_TABLE
}
