/*
 * Wraps a single result value and compares, hashes and prints by that value. The static helpers
 * work on raw values: a ResultFailure counts as failure and yields its exception, while anything
 * else counts as success with no exception.
 */
package unnamed;

import java.io.Serializable;

/**
 * Обёртка результата: либо значение, либо {@link ResultFailure} с исключением.
 */
public final class ResultBox implements Serializable {
    public final Object value;

    public ResultBox(Object value) {
        this.value = value;
    }

    public static final Throwable exceptionOrNull(Object result) {
        if (result instanceof ResultFailure) {
            return ((ResultFailure) result).exception;
        }
        return null;
    }

    public static final boolean isSuccess(Object result) {
        return !(result instanceof ResultFailure);
    }

    @Override
    public final boolean equals(Object other) {
        // Boxes are equal when EqualityUtils.areEqual accepts their values; non-boxes never are.
        if (other instanceof ResultBox) {
            Object otherValue = ((ResultBox) other).value;
            if (EqualityUtils.areEqual(this.value, otherValue)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        Object value = this.value;
        // A null value hashes to 0.
        if (value == null) {
            return 0;
        }
        return value.hashCode();
    }

    @Override
    public final String toString() {
        Object value = this.value;
        if (value instanceof ResultFailure) {
            return ((ResultFailure) value).toString();
        }
        return "Success(" + value + ")";
    }
}
