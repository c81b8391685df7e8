/*
 * Maps the ENABLE constant to the stored code string it carries.
 */
package kd.bd.master.enums;

public enum EnableEnum {
    ENABLE("1");

    private final String code;

    EnableEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
