/*
 * Maps the AUDIT constant to its stored data-status code.
 */
package kd.bd.master.enums;

public enum StatusEnum {
    AUDIT("C");

    private final String code;

    StatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
