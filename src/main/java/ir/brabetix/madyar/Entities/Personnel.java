/*
 * Holds one staff member's ID, full name and role as plain fields with getters and setters;
 * nothing is validated.
 */
package ir.brabetix.madyar.Entities;

public class Personnel  {
    int ID;
    String FullName;
    String Role;

    public String getRole() {
        return Role;
    }

    public void setRole(String role) {
        Role = role;
    }

    public String getFullName() {
        return FullName;
    }

    public void setFullName(String fullName) {
        FullName = fullName;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }


}
