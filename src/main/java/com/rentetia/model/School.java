/*
 * Loads a school row by OID through DataBaseUtil.loadFirst and exposes its charter flag, which
 * stays empty on an object that no row filled.
 */
package com.rentetia.model;

import com.rentetia.framework.DataBaseUtil;

/**
 * A school, by its id code. charter is "Y" for a charter school.
 */
public class School {

    private Integer oid;
    private String id = "";
    private String charter = "";

    /** Returns null when no row has this OID or the query fails. */
    public static School load(int oid) {
        return DataBaseUtil.loadFirst(School.class, "where oid = ?", oid);
    }

    public String getCharter() {
        return this.charter;
    }
}
