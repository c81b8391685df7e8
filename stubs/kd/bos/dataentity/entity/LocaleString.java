/*
 * Stand-in for the host platform's API (kd.bos): a locale string holding one plain text.
 */
package kd.bos.dataentity.entity;

public class LocaleString implements ILocaleString {

    private final String value;

    public LocaleString(String value) {
        this.value = value;
    }

    @Override
    public String getLocaleValue() {
        return value;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ILocaleString && String.valueOf(value).equals(String.valueOf(((ILocaleString) other).getLocaleValue()));
    }

    @Override
    public int hashCode() {
        return String.valueOf(value).hashCode();
    }

    @Override
    public String toString() {
        return value;
    }
}
