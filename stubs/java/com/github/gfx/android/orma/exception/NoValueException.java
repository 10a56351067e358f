// Small stand-in of the Orma runtime written for this project: thrown when a value that is asked
// for does not exist (no matching row, or a model without a key field).
package com.github.gfx.android.orma.exception;

public class NoValueException extends RuntimeException {
    public NoValueException(String message) {
        super(message);
    }
}
