/*
 * FILE is read when the class loads, and every setting below is filled from it through get. The
 * settings stay plain static fields that code may reassign at run time, as WebTest does with
 * develop.
 */
package com.rentetia.framework;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

/**
 * Settings read from rentetia.properties on the class path. A system property of the same name
 * overrides each value.
 */
public class Properties {

    /**
     * Must stay above the settings: static fields start in text order, so a setting declared first
     * would call get while FILE is still null.
     */
    private static final java.util.Properties FILE = read();

    /** OID of the user a request without a session is signed on as; 0 turns it off. */
    public static int develop = Integer.parseInt(get("develop"));
    /** The year that signing on starts with. */
    public static String year = get("year");
    public static String dbUrl = get("dbUrl");
    public static String dbUser = get("dbUser");
    public static String dbPassword = get("dbPassword");

    private static java.util.Properties read() {
        java.util.Properties file = new java.util.Properties();
        try (InputStream in = Properties.class.getResourceAsStream("/rentetia.properties")) {
            file.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return file;
    }

    private static String get(String name) {
        return System.getProperty(name, FILE.getProperty(name));
    }
}
