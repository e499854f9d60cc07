/* Stand-in for the platform (kd.bos): a multi-language value, holding the text of one language. */
package kd.bos.dataentity.entity;

import java.util.Objects;

public class OrmLocaleValue {

    private final String localeValue;

    public OrmLocaleValue(String localeValue) {
        this.localeValue = localeValue;
    }

    public String getLocaleValue() {
        return localeValue;
    }

    /** Two values with the same text are equal. */
    @Override
    public boolean equals(Object other) {
        return other instanceof OrmLocaleValue && Objects.equals(localeValue, ((OrmLocaleValue) other).localeValue);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(localeValue);
    }

    @Override
    public String toString() {
        return localeValue;
    }
}
