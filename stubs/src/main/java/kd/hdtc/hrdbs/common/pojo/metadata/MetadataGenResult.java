// Stand-in for the host platform: outcome of generating one entity.
package kd.hdtc.hrdbs.common.pojo.metadata;

import java.util.ArrayList;
import java.util.List;

public class MetadataGenResult {

    private boolean success;
    private List<String> msgList = new ArrayList<>();

    public MetadataGenResult() {
    }

    public MetadataGenResult(boolean success, List<String> msgList) {
        this.success = success;
        setMsgList(msgList);
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<String> getMsgList() {
        return msgList;
    }

    public void setMsgList(List<String> msgList) {
        this.msgList = msgList == null ? new ArrayList<>() : msgList;
    }
}
