/*
 * Holds one absence or lateness record as plain fields with getters and setters; no logic runs
 * here.
 */
package ir.brabetix.madyar.Entities;

public class Absence {
    int ID;
    String Date;
    String Description;
    /**
     * Stored as an int code; nothing in this class maps it to a meaning.
     */
    int LateOrAbsence;
    String Response;
    String TeacherName;
    public int getID() {
        return ID;
    }
    public void setID(int ID) {
        this.ID = ID;
    }
    public String getDate() {
        return Date;
    }
    public void setDate(String date) {
        Date = date;
    }
    public int getLateOrAbsence() {
        return LateOrAbsence;
    }
    public void setLateOrAbsence(int lateOrAbsence) {
        LateOrAbsence = lateOrAbsence;
    }
    public String getDescription() {
        return Description;
    }
    public void setDescription(String description) {
        Description = description;
    }
    public String getResponse() {
        return Response;
    }
    public void setResponse(String response) {
        Response = response;
    }

    /**
     * getName and setName read and write the TeacherName field despite their shorter names.
     */
    public String getName() {
        return TeacherName;
    }
    public void setName(String teacherName) {
        TeacherName = teacherName;
    }
}
