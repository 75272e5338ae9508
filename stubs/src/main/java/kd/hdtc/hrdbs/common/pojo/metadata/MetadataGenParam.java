// Stand-in for the host platform: everything needed to generate one entity.
package kd.hdtc.hrdbs.common.pojo.metadata;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.hdtc.hrdbs.common.enums.MetadataOperateTypeEnum;

public class MetadataGenParam {

    private BaseParam baseParam = new BaseParam();
    private List<FieldParam> fieldParamList = new ArrayList<>();
    private MetadataOperateTypeEnum metadataOperateTypeEnum;

    public BaseParam getBaseParam() {
        return baseParam;
    }

    public void setBaseParam(BaseParam baseParam) {
        this.baseParam = Objects.requireNonNull(baseParam, "baseParam");
    }

    public List<FieldParam> getFieldParamList() {
        return fieldParamList;
    }

    public void setFieldParamList(List<FieldParam> fieldParamList) {
        this.fieldParamList = fieldParamList == null ? new ArrayList<>() : fieldParamList;
    }

    public MetadataOperateTypeEnum getMetadataOperateTypeEnum() {
        return metadataOperateTypeEnum;
    }

    public void setMetadataOperateTypeEnum(MetadataOperateTypeEnum metadataOperateTypeEnum) {
        this.metadataOperateTypeEnum = metadataOperateTypeEnum;
    }
}
