/*
 * Loads a program row by OID through DataBaseUtil.loadFirst and exposes its students-per-staff
 * bounds; a new object keeps the 0 defaults, so its range reads 0 to 0.
 */
package com.rentetia.model;

import com.rentetia.framework.DataBaseUtil;

/**
 * A program, by its id code, with the range of students per staff it accepts.
 */
public class FEFP {

    private Integer oid;
    private String id = "";
    private Integer lowStdtStaff = 0;
    private Integer highStdtStaff = 0;

    /** Returns null when no row has this OID or the query fails. */
    public static FEFP load(int oid) {
        return DataBaseUtil.loadFirst(FEFP.class, "where oid = ?", oid);
    }

    public Integer getLowStdtStaff() {
        return this.lowStdtStaff;
    }

    public Integer getHighStdtStaff() {
        return this.highStdtStaff;
    }
}
