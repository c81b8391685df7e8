package kd.bd.master.vo;

import java.util.List;

import kd.bos.entity.ExtendedDataEntity;

public class ErrorEntity {

    public ExtendedDataEntity getExtendedDataEntity() {
        throw new UnsupportedOperationException("not written yet");
    }

    public List<String> getErrmsgs() {
        throw new UnsupportedOperationException("not written yet");
    }
}
