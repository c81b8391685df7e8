package kd.bd.master.enums;

public enum MaterialEnableBizInfoTypeEnum {
    ENABLEPUR, ENABLESALE, ENABLEINV, ENABLEPRODUCT, ENABLEINSPECT;

    public String getEnableTag() {
        throw new UnsupportedOperationException("not written yet");
    }

    public String getBizInfoTag() {
        throw new UnsupportedOperationException("not written yet");
    }
}
