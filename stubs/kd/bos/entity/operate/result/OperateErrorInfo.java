/*
 * Stand-in for the host platform's API (kd.bos): an error of an operation, with the record's pk.
 */
package kd.bos.entity.operate.result;

public class OperateErrorInfo implements IOperateInfo {

    private Object pkValue;
    private String message;
    private int dataEntityIndex = -1;

    @Override
    public Object getPkValue() {
        return pkValue;
    }

    public void setPkValue(Object pkValue) {
        this.pkValue = pkValue;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /** The position of the record in the operation, or -1 when the error is not a validator's. */
    public int getDataEntityIndex() {
        return dataEntityIndex;
    }

    public void setDataEntityIndex(int dataEntityIndex) {
        this.dataEntityIndex = dataEntityIndex;
    }
}
