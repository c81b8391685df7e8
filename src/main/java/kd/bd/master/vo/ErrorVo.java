/*
 * Pairs one validated record with the uniqueness error found for it, so that a caller can report
 * the error against that record. Both values are fixed when the object is built.
 */
package kd.bd.master.vo;

import kd.bd.master.enums.UniquenessErrorEnum;
import kd.bos.entity.ExtendedDataEntity;

public class ErrorVo {

    private final ExtendedDataEntity extendedDataEntity;
    private final UniquenessErrorEnum uniquenessError;

    public ErrorVo(ExtendedDataEntity extendedDataEntity, UniquenessErrorEnum uniquenessError) {
        this.extendedDataEntity = extendedDataEntity;
        this.uniquenessError = uniquenessError;
    }

    public ExtendedDataEntity getExtendedDataEntity() {
        return extendedDataEntity;
    }

    public UniquenessErrorEnum getUniquenessError() {
        return uniquenessError;
    }
}
