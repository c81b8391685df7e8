/*
 * Stand-in for the host platform's API (kd.bos): the base of validators. The operation pipeline sets
 * the records, entity key, operation key and option, calls validate() and drops the records that got an
 * error.
 */
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;

public abstract class AbstractValidator {

    protected ExtendedDataEntity[] dataEntities;
    protected String entityKey;
    private String operateKey;
    private OperateOption option;
    private final List<OperateErrorInfo> errors = new ArrayList<>();

    public abstract void validate();

    public Set<String> preparePropertys() {
        return new HashSet<>();
    }

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public void setDataEntities(ExtendedDataEntity[] dataEntities) {
        this.dataEntities = dataEntities;
    }

    public String getEntityKey() {
        return entityKey;
    }

    public void setEntityKey(String entityKey) {
        this.entityKey = entityKey;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public void setOperateKey(String operateKey) {
        this.operateKey = operateKey;
    }

    public OperateOption getOption() {
        return option;
    }

    public void setOption(OperateOption option) {
        this.option = option;
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        addMessage(dataEntity, message, ErrorLevel.Error);
    }

    public void addMessage(ExtendedDataEntity dataEntity, String message) {
        addMessage(dataEntity, message, ErrorLevel.Error);
    }

    /**
     * The level is ignored in this stub, so every message, a warning included, is stored as an
     * error, whereas the platform records the level it is given.
     */
    public void addMessage(ExtendedDataEntity dataEntity, String message, ErrorLevel level) {
        OperateErrorInfo info = new OperateErrorInfo();
        info.setPkValue(dataEntity.getDataEntity().getPkValue());
        info.setMessage(message);
        info.setDataEntityIndex(dataEntity.getDataEntityIndex());
        errors.add(info);
    }

    public List<OperateErrorInfo> getErrors() {
        return errors;
    }
}
