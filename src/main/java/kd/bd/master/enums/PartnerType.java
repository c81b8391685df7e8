package kd.bd.master.enums;

public enum PartnerType {
    PERSON("4");

    private final String value;

    PartnerType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
