// Stand-in for the host platform: the change state of a DynamicObject.
package kd.bos.dataentity.entity;

public class DataEntityState {
    private boolean dirty;

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }
}
