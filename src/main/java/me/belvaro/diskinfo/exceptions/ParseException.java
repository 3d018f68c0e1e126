/*
 * Checked exception raised when an input line cannot be parsed, with an optional message.
 */
package me.belvaro.diskinfo.exceptions;

/**
 * Indicates lines parse error.
 */
public class ParseException extends Exception {

    public ParseException() {
        super();
    }

    public ParseException(String message) {
        super(message);
    }
}
