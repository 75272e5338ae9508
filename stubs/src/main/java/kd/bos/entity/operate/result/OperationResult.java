// Stand-in for the host platform: the outcome of an operation.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;

public class OperationResult {
    private final ValidateResultCollection validateResult = new ValidateResultCollection();
    private final List<Object> successPkIds = new ArrayList<>();

    /**
     * Derived from the recorded errors in this stub; the platform's OperationResult keeps a
     * success flag set with setSuccess.
     */
    public boolean isSuccess() {
        return validateResult.getValidateErrors().stream().allMatch(result -> result.getAllErrorInfo().isEmpty());
    }

    /**
     * Empty on success, else the error messages joined.
     */
    public String getMessage() {
        return validateResult.getValidateErrors().stream().flatMap(result -> result.getAllErrorInfo().stream())
                .map(OperateErrorInfo::getMessage).collect(Collectors.joining("; "));
    }

    public ValidateResultCollection getValidateResult() {
        return validateResult;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    /**
     * Stand-in: records a failure.
     */
    public void addError(Object pk, String message) {
        if (validateResult.getValidateErrors().isEmpty()) {
            validateResult.getValidateErrors().add(new ValidateResult());
        }
        validateResult.getValidateErrors().get(0).getAllErrorInfo().add(new OperateErrorInfo(pk, message));
    }
}
