// Stand-in for the host platform: a transaction; marked for rollback, it restores the store on close.
package kd.bos.db.tx;

import kd.bos.orm.TxSnapshot;

public class TXHandle implements AutoCloseable {
    private final TxSnapshot snapshot = new TxSnapshot();
    private boolean rollback;

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        if (rollback) {
            snapshot.restore();
        }
    }
}
