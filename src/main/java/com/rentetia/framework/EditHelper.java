/*
 * Answers whether text parses by catching the parse exception so it never reaches the caller.
 */
package com.rentetia.framework;

import java.math.BigDecimal;

/**
 * Tells whether text can be read as a number, so that setters taking text never throw.
 */
public class EditHelper {

    public static boolean ifInteger(String text) {
        try {
            // Null, "2147483648" (past int's range) and " 5" (with a space) all throw
            // NumberFormatException here, so they give false.
            Integer.parseInt(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean ifBigDecimal(String text) {
        // Needed because new BigDecimal(null) throws NullPointerException, which the catch below
        // does not take.
        if (text == null) {
            return false;
        }
        try {
            new BigDecimal(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
