/*
 * Holds one AttributeBase row, keyed by year, school and pgm, with staff, space and student counts
 * plus the text field dataC. Each static loader or deleter gets its own Database from DataBaseUtil
 * and closes it on success and after an exception. Errors are printed, not thrown, so callers see
 * null, false or an empty collection instead. loadFromMap builds or updates a row from request
 * parameters through the String setters. edit() checks the school, the program and the
 * student-to-staff ratio, then compares staff and space with StaffData sums through
 * editAgainstSatsy().
 */
package com.rentetia.model;

import com.rentetia.framework.DataBaseUtil;
import com.rentetia.framework.EditHelper;
import com.rentetia.framework.ErrorList;
import com.rentetia.framework.HtmlHelper;

import ejp.Database;
import ejp.Result;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

public class AttributeBase {

    // table maintenance variables
    public static String tableName = "AttributeBase";

    /**
     * Stays null until set; setOID(String) turns any text that is not an integer into 0, which
     * loadFromMap treats as a new row.
     */
    private Integer oid;
    private String year = "";
    private Integer school = 0;
    private Integer pgm = 0;
    private String dataC = "";
    private BigDecimal staff = BigDecimal.ZERO;
    /**
     * Set only by setStaff(String) when the text is neither a decimal nor blank; staff then keeps
     * its previous value.
     */
    private String userStaff = "";
    private Integer space = 0;
    private BigDecimal student = BigDecimal.ZERO;
    /**
     * Same role for student as userStaff has for staff.
     */
    private String userStudent = "";

    public Integer getOID () {
        return this.oid;
    }

    public void setOID (Integer oid) {
        this.oid = oid;
    }

    public void setOID (String stringOID) {
    	if (EditHelper.ifInteger(stringOID)) {
    			this.oid = Integer.parseInt(stringOID);
        } else {
        	this.oid = 0;
        }
    }

    public String getYear () {
        return this.year;
    }

    public void setYear (String year) {
        this.year = year;
    }
    public Integer getSchool () {
        return this.school;
    }

    public void setSchool (Integer school) {
        this.school = school;
    }

    public void setSchool (String stringSchool) {
    	if (EditHelper.ifInteger(stringSchool)) {
        	this.school = Integer.parseInt(stringSchool);
        } else {
        	this.school = 0;
        }
    }

    public Integer getPgm () {
        return this.pgm;
    }

    public void setPgm (Integer pgm) {
        this.pgm = pgm;
    }

    public void setPgm (String stringPgm) {
    	if (EditHelper.ifInteger(stringPgm)) {
        	this.pgm = Integer.parseInt(stringPgm);
        } else {
        	this.pgm = 0;
        }
    }

    public String getDataC () {
        return this.dataC;
    }

    public void setDataC (String dataC) {
        this.dataC = dataC;
    }

    public BigDecimal getStaff () {
        return this.staff;
    }

    public void setStaff (BigDecimal staff) {
        this.staff = staff;
    }

    /**
     * Chooses one of three cases: "2.5" sets staff to 2.5, null or blank text sets it to zero, and
     * any other text is kept in userStaff with staff unchanged.
     */
    public void setStaff (String userStaff) {
  	    if (EditHelper.ifBigDecimal(userStaff)) {
	        setStaff(new BigDecimal(userStaff));
  	    } else if (null == userStaff || userStaff.trim().equals("")) {
  	    	setStaff(BigDecimal.ZERO);
  	    } else {
  	    	this.userStaff = userStaff;
  	    }
    }

    public Integer getSpace () {
        return this.space;
    }

    public void setSpace (Integer space) {
        this.space = space;
    }

    public void setSpace (String stringSpace) {
    	if (EditHelper.ifInteger(stringSpace)) {
	        this.space = Integer.parseInt(stringSpace);
        } else {
        	this.space = 0;
        }
    }

    public BigDecimal getStudent () {
        return this.student;
    }

    public void setStudent (BigDecimal student) {
        this.student = student;
    }

    /**
     * Follows the same three cases as setStaff(String), with userStudent keeping unparsed text.
     */
    public void setStudent (String userStudent) {
  	    if (EditHelper.ifBigDecimal(userStudent)) {
	        setStudent(new BigDecimal(userStudent));
  	    } else if (null == userStudent || userStudent.trim().equals("")) {
  	    	setStudent(BigDecimal.ZERO);
  	    }else {
  	    	this.userStudent = userStudent;
  	    }
    }

    /**
     * Returns the first row with this oid, or null when none matches or the query throws.
     */
    public static AttributeBase load(int oid) {
        AttributeBase table = null;
        Database db = null;
        try {
            db = DataBaseUtil.getDBManager().getDatabase();
            Result<AttributeBase> rs = db.queryObject(AttributeBase.class,
               "where oid = " + oid);
            if (rs.hasNext()) {
                table = rs.next();
            }
            db.close();
        } catch (Exception e) {
            System.out.println("Error: " + e.toString() + " " + e.getMessage());
            if (db != null) {
                db.close();
            }
        }
        return table;
    }

    /**
     * The three values bind in order to the placeholders; only the first matching row is returned,
     * and null means none or an error.
     */
    public static AttributeBase load(String year, Integer school, Integer pgm) {
      AttributeBase table = null;
      Database db = null;
      try {
          db = DataBaseUtil.getDBManager().getDatabase();
          Result<AttributeBase> rs = db.queryObject(AttributeBase.class,
             "where :year = ? and :school = ? and :pgm =  ?",
   		     new Object[] {year, school, pgm});
          if (rs.hasNext()) {
              table = rs.next();
          }
          db.close();
      } catch (Exception e) {
          System.out.println("Error: " + e.toString() + " " + e.getMessage());
          if (db != null) {
              db.close();
          }
      }
      return table;
    }

    /**
     * Returns false only when getting the database or saving throws.
     */
    public Boolean save() {
        Boolean result = true;
        Database db = null;
        try {
            db = DataBaseUtil.getDBManager().getDatabase();
            db.saveObject(this);
            db.close();
        } catch (Exception e) {
            System.out.println("Error: " + e.toString() + " " + e.getMessage());
            if (db != null) {
                db.close();
            }
            result = false;
        }
        return result;
    }
    
    /**
     * An oid of 0 means the row was never stored, so false comes back without touching the
     * database.
     */
    public boolean delete() {
    	boolean result = true;
        if (oid == 0) {
        	return false;
        }
        Database db = null;
        try {
            db = DataBaseUtil.getDBManager().getDatabase();
            db.deleteObject(this);
            db.close();
        } catch (Exception e) {
            System.out.println("Error: " + e.toString() + " " + e.getMessage());
            if (db != null) {
                db.close();
            }
            result = false;
        }
        return result;
    }
    
    /**
     * Returns true only when at least one row was removed; no match and errors both give false.
     */
    public static Boolean delete(String year, Integer school, Integer pgm) {
        Boolean result = false;
        Database db = null;
        try {
            db = DataBaseUtil.getDBManager().getDatabase();
            if (db.executeUpdate("delete from AttributeBase where year = ?"
                + " and school = ? and pgm = ?",
                year, school.toString(), pgm.toString()) > 0) {
                result = true;
            }
            db.close();
        } catch (Exception e) {
            System.out.println("Error: " + e.toString() + " " + e.getMessage());
            if (db != null) {
                db.close();
            }
        }
        return result;
    }

    /**
     * Errors are only printed; the caller cannot tell whether rows were removed.
     */
    public static void deleteAllYear(String year) {
        Database db = null;
        try {
            db = DataBaseUtil.getDBManager().getDatabase();
            db.executeUpdate("delete from AttributeBase" +
                " where year = ?", year);
            db.close();
        } catch (Exception e) {
            System.out.println("Error: " + e.toString() + " " + e.getMessage());
            if (db != null) {
                db.close();
            }
        }
    }
    
    /**
     * Unlike delete(year, school, pgm), this returns true whenever the statement ran, even if no
     * row matched.
     */
    public static Boolean deleteAllSchool(String year, Integer school) {
        Boolean result = false;
        Database db = null;
        try {
            db = DataBaseUtil.getDBManager().getDatabase();
            db.executeUpdate("delete from AttributeBase" +
                " where year = ?" +
                " and school = ?", year, school.toString());
            db.close();
            result = true;
        } catch (Exception e) {
            System.out.println("Error: " + e.toString() + " " + e.getMessage());
            if (db != null) {
                db.close();
            }
        }
        return result;
    }
    
    /**
     * Clears staff and space on every row of the year. A row whose student is also zero would have
     * all three counts at zero, so it is deleted: student 12, staff 3, space 2 is saved as 12, 0,
     * 0, while student 0 is removed. False means some step threw.
     */
    public static boolean resetAllYear(String year) {
        boolean result = true;
        Database db = null;
        try {
            db = DataBaseUtil.getDBManager().getDatabase();
            Result<AttributeBase> rs = db.queryObject(AttributeBase.class,
                "where :year = ? ", new Object[]{year});
            for (AttributeBase table: rs) {
            	table.setStaff(BigDecimal.ZERO);
            	table.setSpace(0);
            	if (table.getStudent().compareTo(BigDecimal.ZERO) == 0) {
            		db.deleteObject(table);
            	} else {
            		db.saveObject(table);
            	}
            }
            db.close();
        } catch (Exception e) {
            System.out.println("Error: " + e.toString() + " " + e.getMessage());
            if (db != null) {
                db.close();
            }
            result = false;
        }
        return result;
    }
    
    /**
     * Order is whatever the query returns; an error yields the rows gathered so far.
     */
    public static Collection<AttributeBase> loadAllAttributeBases(String year) {
        Collection<AttributeBase> list = new LinkedList<AttributeBase>();
        Database db = null;
        try {
            db = DataBaseUtil.getDBManager().getDatabase();
            Result<AttributeBase> result = db.queryObject(AttributeBase.class,
                "where :year = ?", new Object[]{year});
            for (AttributeBase table: result) {
                list.add(table);
            }
            db.close();
        } catch (Exception e) {
            System.out.println("Error: " + e.toString() + " " + e.getMessage());
            if (db != null) {
                db.close();
            }
        }
        return list;
    }

    /**
     * The left joins serve only to sort by School.id and then FEFP.id, and rows without a matching
     * School or FEFP are still listed. Each oid is then reloaded through load(int), one query per
     * row, and a row whose reload gives null is skipped.
     */
    public static Collection<AttributeBase> loadAllAttributeBases(String year,
    		Integer school) {
        Collection<AttributeBase> list = new LinkedList<AttributeBase>();
        Database db = null;
        try {
            db = DataBaseUtil.getDBManager().getDatabase();
            String sql = "SELECT AttributeBase.oid, AttributeBase.year, " +
                "School.id, FEFP.id " +
                "FROM `AttributeBase` " +
                "left join `FEFP` on (AttributeBase.pgm = FEFP.oid) " +
                "left join `School` on (AttributeBase.school = School.oid) " +
                "where AttributeBase.year = ? " + 
                "and AttributeBase.school = ? " +
                "order by AttributeBase.year, School.id, FEFP.id;";
            PreparedStatement stmt = db.getConnection().prepareStatement(sql);
            stmt.setString(1, year);
            stmt.setString(2, school.toString());
            ResultSet result = stmt.executeQuery();
            while (result.next()){
            	AttributeBase table = load(result.getInt(1));
            	if (table != null) {
                    list.add(table);
            	}
            }
            result.close();
            stmt.close();
            db.close();
        } catch (Exception e) {
            System.out.println("Error: " + e.toString() + " " + e.getMessage());
            if (db != null) {
                db.close();
            }
        }
        return list;
    }
    
    /**
     * Pages through the table with LIMIT offset,records: offset 20 and records 10 return rows 21
     * to 30 in the query's order.
     */
    public static Collection<AttributeBase> loadAttributeBases(int offset,
            int records) {
        Collection<AttributeBase> list = new LinkedList<AttributeBase>();
        Database db = null;
        try {
            db = DataBaseUtil.getDBManager().getDatabase();
            Result<AttributeBase> result = db.queryObject(AttributeBase.class,
                "limit " + offset + "," + records);
            for (AttributeBase table: result) {
                list.add(table);
            }
            db.close();
        } catch (Exception e) {
            System.out.println("Error: " + e.toString() + " " + e.getMessage());
            if (db != null) {
                db.close();
            }
        }
        return list;
    }
    
    public static AttributeBase loadFromRequest(HttpServletRequest request) {
        HashMap<String, String> params = HtmlHelper.RequestToMap(request);
        return AttributeBase.loadFromMap(params);
    }
    
    /**
     * The prefix lets several rows share one form: with prefix "r1_" the keys read are "r1_oid",
     * "r1_year" and so on.
     */
    public static AttributeBase loadFromRequest(String prefix,
        HttpServletRequest request) {
        HashMap<String, String> params = HtmlHelper.RequestToMap(request);
        return AttributeBase.loadFromMap(prefix, params);
    }
    
    public static AttributeBase loadFromMap(HashMap<String, String> map) {
        return loadFromMap("", map);
    }
    
    public static AttributeBase loadFromMap(String prefix,
         HashMap<String, String> map) {
        AttributeBase table = new AttributeBase();
        // A positive OID of a stored row starts from that row, so fields missing from the map keep
        // their stored values. Otherwise, also when that row is gone, a new row with defaults is
        // built.
        table.setOID(map.get(prefix + "oid"));
        if (table.getOID() > 0) {
        	AttributeBase stored = AttributeBase.load(table.getOID());
        	if (stored != null) {
        		table = stored;
        	} else {
        		table.setOID(0);
        	}
        }
    	// Only keys present in the map overwrite a field; a stored row keeps its values for the
    	// rest, and a new row keeps its defaults.
    	if (map.containsKey(prefix + "year")) {
    		table.setYear(map.get(prefix + "year"));
    	}
    	if (map.containsKey(prefix + "school")) {
    		table.setSchool(map.get(prefix + "school"));
    	}
       	if (map.containsKey(prefix + "pgm")) {
    		table.setPgm(map.get(prefix + "pgm"));
    	}
    	if (map.containsKey(prefix + "dataC")) {
    		table.setDataC(map.get(prefix + "dataC"));
    	}
    	if (map.containsKey(prefix + "staff")) {
    		table.setStaff(map.get(prefix + "staff"));
    	}
    	if (map.containsKey(prefix + "space")) {
    		table.setSpace(map.get(prefix + "space"));
    	}
    	if (map.containsKey(prefix + "student")) {
    		table.setStudent(map.get(prefix + "student"));
    	}
        return table;
    }
    
    /**
     * Here school and pgm are the School.id and FEFP.id codes, reached through joins, while the
     * instance method matches on the stored oids. A sum over no rows is SQL NULL, which becomes
     * 0.00 for staff and 0 for space through getInt. A supplied value below its sum is flagged
     * "Error1": staff 2.0 against a sum of 3.5 flags "Staff". When the query fails, both sums stay
     * zero.
     */
    public static HashMap<String, String> editAgainstSatsy(String year,
        String school, String pgm, BigDecimal abfStaff,
        Integer abfSpace) {
        HashMap<String, String> list = new HashMap<String, String>();
        BigDecimal satsyStaff = BigDecimal.ZERO;
        Integer satsySpace = 0;
        Database db = null;
        try {
            db = DataBaseUtil.getDBManager().getDatabase();
            String sql = "SELECT sum(StaffData.staff), sum(StaffData.space) " +
                "FROM `StaffData` " +
                "left join `FEFP` on (StaffData.pgm = FEFP.oid) " +
                "left join `School` on (StaffData.school = School.oid) " +
                "where StaffData.year = ? " +
                "and School.id = ?  " + 
                " and FEFP.id = ?;";
            PreparedStatement stmt = db.getConnection().prepareStatement(sql);
            stmt.setString(1, year);
            stmt.setString(2, school);
            stmt.setString(3, pgm);
            ResultSet result = stmt.executeQuery();
            // The aggregate query yields a single row, so the loop reads one set of sums.
            while (result.next()) {
            	satsyStaff = result.getBigDecimal(1);
            	if (satsyStaff == null) {
            		satsyStaff = new BigDecimal("0.00");
            	}
            	satsySpace = result.getInt(2);
            }
            result.close();
            stmt.close();
            db.close();
        } catch (Exception e) {
            System.out.println("Error: " + e.toString() + " " + e.getMessage());
            if (db != null) {
                db.close();
            }
        }
        if (abfStaff.compareTo(satsyStaff) == -1) {
            list.put("Staff", "Error1");
        }
        if (abfSpace.compareTo(satsySpace) == -1) {
            list.put("Space", "Error1");
        }
        return list;
    }
    
    /**
     * Compares this row's staff and space with the StaffData sums for its own year, school and pgm
     * oids, with the same null handling and "Error1" flags as the static version.
     */
    public HashMap<String, String> editAgainstSatsy() {
        HashMap<String, String> list = new HashMap<String, String>();
        BigDecimal satsyStaff = BigDecimal.ZERO;
        Integer satsySpace = 0;
        Database db = null;
        try {
            db = DataBaseUtil.getDBManager().getDatabase();
            String sql = "SELECT sum(StaffData.staff), sum(StaffData.space) " +
                "FROM `StaffData` " +
                "where StaffData.year = ? " +
                "and StaffData.school = ?  " + 
                " and StaffData.pgm = ?;";
            PreparedStatement stmt = db.getConnection().prepareStatement(sql);
            stmt.setString(1, year);
            stmt.setObject(2, school);
            stmt.setObject(3, pgm);
            ResultSet result = stmt.executeQuery();
            while (result.next()) {
            	satsyStaff = result.getBigDecimal(1);
            	if (satsyStaff == null) {
            		satsyStaff = new BigDecimal("0.00");
            	}
            	satsySpace = result.getInt(2);
            }
            result.close();
            stmt.close();
            db.close();
        } catch (Exception e) {
            System.out.println("Error: " + e.toString() + " " + e.getMessage());
            if (db != null) {
                db.close();
            }
        }
        if (staff.compareTo(satsyStaff) == -1) {
            list.put("Staff", "Error1");
        }
        if (space.compareTo(satsySpace) == -1) {
            list.put("Space", "Error1");
        }
        return list;
    }
    
    /**
     * Gathers every failed check instead of stopping at the first, so one call reports all
     * messages for the form.
     */
    public ErrorList edit() {
        ErrorList list = new ErrorList();

        if (school == 0) {
            list.addError("School", "School is required.");
        }
		// A school that is missing from Setup, or that is marked as a charter with "Y", is
		// rejected.
		if (school != 0) {
			School schoolDB = School.load(school);
			if (schoolDB == null) {
				list.addError("School", "School not defined on Setup page.");
			}
			if (schoolDB != null && school != 0 &&
					schoolDB.getCharter().trim().equals("Y")) {
				list.addError("School", "School cannot be a Charter School.");
			}
         }
        
        if (staff.compareTo(BigDecimal.ZERO) == 0 && space == 0 &&
        		student.compareTo(BigDecimal.ZERO) == 0) {
            list.addError("Student", "Student, Staff, and Space should not all equal 0.");
        }
        
        // The ratio is student divided by staff, rounded half up to one decimal. Student 25 with
        // staff 2 gives 12.5, compared as 12 through intValue() against the program's low and high
        // bounds, which both count as within range. With zero staff the ratio stays 0.
        BigDecimal ratio = BigDecimal.ZERO;
        if (staff.compareTo(BigDecimal.ZERO) != 0) {
        	ratio = student.divide(staff, 1, BigDecimal.ROUND_HALF_UP);
        }
        FEFP fefp = FEFP.load(pgm);
        if (fefp == null) {
            list.addError("Pgm", "Program not defined on Setup page.");
            // A blank FEFP lets the ratio check below still run after the missing-program error
            // has been added.
            fefp = new FEFP();
        }
        if (fefp.getLowStdtStaff() > ratio.intValue() ||
    		fefp.getHighStdtStaff() < ratio.intValue()) {
            list.addError("Staff", "Student to Staff ratio is outside of acceptable range.");
        }
        
        // The static map flags are turned into messages for the form.
        HashMap<String, String> satsyEdits = editAgainstSatsy();
        if (satsyEdits.containsKey("Staff") || satsyEdits.containsKey("Space")) {
            if (satsyEdits.containsKey("Staff"))
                list.addError("Staff", "Staff less than School/District Summary.");
            if (satsyEdits.containsKey("Space"))
                list.addError("Space", "Space less than School/District Summary.");
        }
        return list;
    }
}
