/*
 * Integration scenes, each carrying a fixed string code that getSceneType returns, as set at
 * construction.
 */
package kd.hdtc.hrdi.common.adaptor.enums;

/**
 * 集成场景
 */
public enum IntSceneEnum {

    /**
     * 新增
     */
    ADD("1"),

    /**
     * 修改
     */
    UPDATE("2"),

    /**
     * 删除
     */
    DELETE("3");

    private final String sceneType;

    IntSceneEnum(String sceneType) {
        this.sceneType = sceneType;
    }

    public String getSceneType() {
        return sceneType;
    }
}
