/*
 * Checks AttributeBase against the test database, each test starting from Fixture.reset. The tests
 * cover single and bulk changes, listing order, reading forms and both kinds of edit.
 */
package com.rentetia.model;

import static com.rentetia.Fixture.*;
import static org.junit.Assert.*;

import com.rentetia.framework.ErrorList;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class AttributeBaseTest {

    @Before
    public void setUp() throws Exception {
        reset();
    }

    /**
     * Builds and stores a row through the setters a form uses, with staff and student given as
     * text; the assert stops a test at a failed save.
     */
    static AttributeBase save(String year, int school, int pgm, String staff, int space,
            String student) {
        AttributeBase row = new AttributeBase();
        row.setYear(year);
        row.setSchool(school);
        row.setPgm(pgm);
        row.setStaff(staff);
        row.setSpace(space);
        row.setStudent(student);
        assertTrue(row.save());
        return row;
    }

    /**
     * Flattens errors to "field: message" so that a whole list, order included, compares with one
     * List.of.
     */
    static List<String> messages(ErrorList errors) {
        List<String> list = new ArrayList<String>();
        for (Map.Entry<String, String> error : errors) {
            list.add(error.getKey() + ": " + error.getValue());
        }
        return list;
    }

    @Test
    public void keepsOneRow() {
        AttributeBase row = save("2026", school1, pgm1, "2", 3, "30");
        int oid = row.getOID();
        assertTrue(oid > 0);
        row.setDataC("changed");
        // A second save of a row that already has an OID keeps that OID instead of inserting
        // another row.
        assertTrue(row.save());
        assertEquals(oid, (int) row.getOID());

        AttributeBase loaded = AttributeBase.load(oid);
        assertEquals("changed", loaded.getDataC());
        // Uses compareTo, not equals, because BigDecimal.equals counts scale: 2 and 2.00 are
        // unequal there but compare as 0.
        assertEquals(0, new BigDecimal("2").compareTo(loaded.getStaff()));
        assertEquals(3, (int) loaded.getSpace());
        assertEquals(oid, (int) AttributeBase.load("2026", school1, pgm1).getOID());
        assertNull(AttributeBase.load("2025", school1, pgm1));

        assertTrue(loaded.delete());
        assertNull(AttributeBase.load(oid));
        AttributeBase never = new AttributeBase();
        never.setOID("bad");
        assertFalse(never.delete());

        save("2026", school1, pgm1, "2", 3, "30");
        assertTrue(AttributeBase.delete("2026", school1, pgm1));
        assertFalse(AttributeBase.delete("2026", school1, pgm1));
    }

    @Test
    public void clearsInBulk() {
        save("2026", school1, pgm1, "2", 3, "30");
        save("2026", school1, pgm2, "2", 3, "0");
        save("2025", school1, pgm1, "2", 3, "30");
        // Of the two 2026 rows, resetAllYear keeps only the one with student 30, with its staff
        // and space set to 0; the 2025 row keeps its staff of 2.
        assertTrue(AttributeBase.resetAllYear("2026"));
        Collection<AttributeBase> rows = AttributeBase.loadAllAttributeBases("2026");
        assertEquals(1, rows.size());
        AttributeBase kept = rows.iterator().next();
        assertEquals(0, kept.getStaff().signum());
        assertEquals(0, (int) kept.getSpace());
        assertEquals(0, new BigDecimal("30").compareTo(kept.getStudent()));
        assertEquals(0, new BigDecimal("2").compareTo(
            AttributeBase.load("2025", school1, pgm1).getStaff()));

        save("2026", school2, pgm1, "2", 3, "30");
        // Deleting for the charter school, which has no 2026 rows, still returns true; deleting
        // school1's rows leaves only school2's.
        assertTrue(AttributeBase.deleteAllSchool("2026", charter));
        assertTrue(AttributeBase.deleteAllSchool("2026", school1));
        assertEquals(1, AttributeBase.loadAllAttributeBases("2026").size());
        AttributeBase.deleteAllYear("2026");
        assertEquals(0, AttributeBase.loadAllAttributeBases("2026").size());
        assertEquals(1, AttributeBase.loadAllAttributeBases("2025").size());
    }

    @Test
    public void listsByYearAndSchoolInCodeOrder() {
        int first = save("2026", school1, pgm1, "1", 0, "10").getOID();
        int second = save("2026", school1, pgm2, "1", 0, "10").getOID();
        save("2026", school2, pgm1, "1", 0, "10");
        save("2025", school1, pgm1, "1", 0, "10");
        assertEquals(3, AttributeBase.loadAllAttributeBases("2026").size());

        List<Integer> oids = new ArrayList<Integer>();
        for (AttributeBase row : AttributeBase.loadAllAttributeBases("2026", school1)) {
            oids.add(row.getOID());
        }
        // pgm2's code 101 sorts before pgm1's 102, so the row saved second comes first.
        assertEquals(List.of(second, first), oids);

        // With four rows stored, (1, 2) gives two rows and (3, 10) gives only one.
        assertEquals(2, AttributeBase.loadAttributeBases(1, 2).size());
        assertEquals(1, AttributeBase.loadAttributeBases(3, 10).size());
    }

    @Test
    public void readsAFormWithTheSettersRules() {
        HashMap<String, String> form = new HashMap<String, String>();
        form.put("p.oid", "bad");
        form.put("p.year", "2026");
        form.put("p.school", "x");
        form.put("p.pgm", String.valueOf(pgm1));
        form.put("p.staff", "abc");
        form.put("p.space", "");
        form.put("p.student", " ");
        // With prefix "p." each key is read after the prefix; every text that is not a number,
        // even "" or " ", gives 0 rather than an exception.
        AttributeBase read = AttributeBase.loadFromMap("p.", form);
        assertEquals(0, (int) read.getOID());
        assertEquals("2026", read.getYear());
        assertEquals(0, (int) read.getSchool());
        assertEquals(pgm1, (int) read.getPgm());
        assertEquals(0, read.getStaff().signum());
        assertEquals(0, (int) read.getSpace());
        assertEquals(0, read.getStudent().signum());

        // A stored row keeps what the form leaves out, and what its bad text would change.
        int oid = save("2026", school1, pgm1, "2", 3, "30").getOID();
        form = new HashMap<String, String>();
        form.put("oid", String.valueOf(oid));
        form.put("staff", "5");
        form.put("student", "abc");
        // Here there is no prefix, and the OID points at the stored row. So school1, absent from
        // the form, is kept, "5" replaces staff 2, and "abc" leaves student at 30.
        read = AttributeBase.loadFromMap(form);
        assertEquals(school1, (int) read.getSchool());
        assertEquals(0, new BigDecimal("5").compareTo(read.getStaff()));
        assertEquals(0, new BigDecimal("30").compareTo(read.getStudent()));

        // Once that row is gone, the same form gives a new row.
        assertTrue(read.delete());
        read = AttributeBase.loadFromMap(form);
        assertEquals(0, (int) read.getOID());
        assertEquals(0, new BigDecimal("5").compareTo(read.getStaff()));
    }

    @Test
    public void editCollectsEveryError() throws Exception {
        // A blank row gets three messages at once, in this order, so edit does not stop at its
        // first failure.
        assertEquals(List.of("School: School is required.",
            "Student: Student, Staff, and Space should not all equal 0.",
            "Pgm: Program not defined on Setup page."),
            messages(new AttributeBase().edit()));

        // The summary for the charter school and pgm1 in 2026 holds 2 staff and 5 space.
        sql("insert into StaffData (year, school, pgm, staff, space) values ('2026', ?, ?, 2, 5)",
            charter, pgm1);
        AttributeBase row = new AttributeBase();
        row.setYear("2026");
        row.setSchool(charter);
        row.setPgm(pgm1);
        row.setStaff("1");
        row.setStudent("25");
        // 25 students over 1 staff is 25, above pgm1's high of 20. Staff 1 is under the summary's
        // 2, and space, left at 0, is under its 5.
        assertEquals(List.of("School: School cannot be a Charter School.",
            "Staff: Student to Staff ratio is outside of acceptable range.",
            "Staff: Staff less than School/District Summary.",
            "Space: Space less than School/District Summary."),
            messages(row.edit()));

        row.setSchool(999999);
        row.setStaff("2");
        row.setSpace(5);
        // A school OID with no row gets only the not-defined message: it has no charter flag and
        // no summary row, and 25 over 2 is 12, inside 10 to 20.
        assertEquals(List.of("School: School not defined on Setup page."), messages(row.edit()));

        // 41 over 2 is 20.5, checked as 20: inside the range 10 to 20.
        row.setSchool(school1);
        row.setStudent("41");
        assertTrue(row.edit().isEmpty());
        // 19 over 2 is 9.5, checked as 9, below the low of 10; school1 has no summary row, so only
        // the ratio message remains.
        row.setStudent("19");
        assertEquals(List.of("Staff: Student to Staff ratio is outside of acceptable range."),
            messages(row.edit()));
    }

    @Test
    public void editsAgainstSatsyByCodesAndByOids() throws Exception {
        // The two 2026 rows for school1 and pgm1 sum to 3 staff and 4 space; the 2025 row is left
        // out.
        sql("insert into StaffData (year, school, pgm, staff, space) values ('2026', ?, ?, 1.5, 2)",
            school1, pgm1);
        sql("insert into StaffData (year, school, pgm, staff, space) values ('2026', ?, ?, 1.5, 2)",
            school1, pgm1);
        sql("insert into StaffData (year, school, pgm, staff, space) values ('2025', ?, ?, 9, 9)",
            school1, pgm1);
        // By codes, school1 is 0200 and pgm1 is 102; 2.99 staff is under 3, and 3 space is under
        // 4, each reported under its own key.
        assertEquals(Map.of("Staff", "Error1"),
            AttributeBase.editAgainstSatsy("2026", "0200", "102", new BigDecimal("2.99"), 4));
        assertEquals(Map.of("Space", "Error1"),
            AttributeBase.editAgainstSatsy("2026", "0200", "102", new BigDecimal("3"), 3));
        assertTrue(AttributeBase.editAgainstSatsy("2026", "0200", "102", new BigDecimal("3"), 4)
            .isEmpty());
        assertTrue(AttributeBase.editAgainstSatsy("2026", "0100", "102", BigDecimal.ZERO, 0)
            .isEmpty());

        AttributeBase row = save("2026", school1, pgm1, "3", 3, "30");
        // By the row's OIDs, space 3 is under 4; pgm2 has no summary rows, so the same row then
        // passes.
        assertEquals(Map.of("Space", "Error1"), row.editAgainstSatsy());
        row.setPgm(pgm2);
        assertTrue(row.editAgainstSatsy().isEmpty());
    }
}
