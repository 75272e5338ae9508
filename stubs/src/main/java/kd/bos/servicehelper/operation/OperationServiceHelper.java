// Stand-in for the host platform: runs operations on the in-memory store (save-like ops validate mustInput fields).
package kd.bos.servicehelper.operation;

import java.util.Collection;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.DataStore;

/**
 * Runs operations on the in-memory store: delete reports every key as a success, even one with no
 * row; enable and disable store "1" or "0" in the enable field; any other name saves only objects
 * whose mustInput properties are not null, blank or an empty collection. The key-based overload
 * loads rows first and reports missing keys as errors. The option argument is never read.
 */
public class OperationServiceHelper {

    /**
     * "delete" removes the objects, "enable"/"disable" switch their enable field, any other operation validates and saves them.
     */
    public static OperationResult executeOperate(String operation, String entityNumber, DynamicObject[] objects, OperateOption option) {
        OperationResult result = new OperationResult();
        for (DynamicObject object : objects) {
            if ("delete".equals(operation)) {
                DataStore.delete(entityNumber, object.getPkValue());
                result.getSuccessPkIds().add(object.getPkValue());
            } else if ("enable".equals(operation) || "disable".equals(operation)) {
                switchEnable(operation, entityNumber, object.getPkValue(), result);
            } else {
                String error = validate(object);
                if (error.isEmpty()) {
                    DataStore.save(object);
                    result.getSuccessPkIds().add(object.getPkValue());
                } else {
                    result.addError(object.getPkValue(), error);
                }
            }
        }
        return result;
    }

    /**
     * The same operations on the stored rows with these keys; a key with no row fails.
     */
    public static OperationResult executeOperate(String operation, String entityNumber, Object[] pks, OperateOption option) {
        OperationResult result = new OperationResult();
        for (Object pk : pks) {
            DynamicObject row = DataStore.load(entityNumber, pk);
            if (row == null) {
                result.addError(pk, "No " + entityNumber + " record with id " + pk + ".");
            } else {
                OperationResult one = executeOperate(operation, entityNumber, new DynamicObject[]{row}, option);
                result.getSuccessPkIds().addAll(one.getSuccessPkIds());
                one.getValidateResult().getValidateErrors().forEach(errors ->
                        errors.getAllErrorInfo().forEach(error -> result.addError(error.getPkValue(), error.getMessage())));
            }
        }
        return result;
    }

    private static void switchEnable(String operation, String entityNumber, Object pk, OperationResult result) {
        DynamicObject row = DataStore.load(entityNumber, pk);
        if (row == null) {
            result.addError(pk, "No " + entityNumber + " record with id " + pk + ".");
            return;
        }
        row.set("enable", "enable".equals(operation) ? "1" : "0");
        DataStore.save(row);
        result.getSuccessPkIds().add(pk);
    }

    private static String validate(DynamicObject object) {
        StringBuilder errors = new StringBuilder();
        for (IDataEntityProperty property : object.getDataEntityType().getProperties()) {
            if (property instanceof DynamicProperty && ((DynamicProperty) property).isMustInput() && isEmpty(object.get(property.getName()))) {
                errors.append(errors.length() == 0 ? "" : " ").append('"').append(((DynamicProperty) property).getDisplayName())
                        .append("\" must be filled in.");
            }
        }
        return errors.toString();
    }

    private static boolean isEmpty(Object value) {
        return value == null || value.toString().trim().isEmpty() || value instanceof Collection && ((Collection<?>) value).isEmpty();
    }
}
