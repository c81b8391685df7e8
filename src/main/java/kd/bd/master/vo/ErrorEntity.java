/*
 * Pairs one validated record with the list of error messages found for it. The list is stored as
 * passed, not copied.
 */
package kd.bd.master.vo;

import java.util.List;

import kd.bos.entity.ExtendedDataEntity;

/**
 * 一条数据的校验错误信息
 */
public class ErrorEntity {

    private final ExtendedDataEntity extendedDataEntity;

    private final List<String> errmsgs;

    public ErrorEntity(ExtendedDataEntity extendedDataEntity, List<String> errmsgs) {
        this.extendedDataEntity = extendedDataEntity;
        this.errmsgs = errmsgs;
    }

    public ExtendedDataEntity getExtendedDataEntity() {
        return extendedDataEntity;
    }

    public List<String> getErrmsgs() {
        return errmsgs;
    }
}
