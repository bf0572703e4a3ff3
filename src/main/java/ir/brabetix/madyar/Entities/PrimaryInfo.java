/*
 * Holds app-wide texts, namely the user guide, rules, about text, a student app version string and
 * AppBack, with plain getters and setters.
 */
package ir.brabetix.madyar.Entities;

public class PrimaryInfo {
    String UserGuide;
    String Rules;
    String AboutApp;
    /**
     * The version is kept as a string; nothing here parses or compares it.
     */
    String AppVersionStudent;
    String AppBack;

    public String getUserGuide() {
        return UserGuide;
    }

    public void setUserGuide(String userGuide) {
        UserGuide = userGuide;
    }

    public String getRules() {
        return Rules;
    }

    public void setRules(String rules) {
        Rules = rules;
    }
    public String getAboutApp() {
        return AboutApp;
    }

    public void setAboutApp(String aboutApp) {
        AboutApp = aboutApp;
    }

    public String getAppVersionStudent() {
        return AppVersionStudent;
    }

    public void setAppVersionStudent(String appVersionStudent) {
        AppVersionStudent = appVersionStudent;
    }

    public String getAppBack() {
        return AppBack;
    }

    public void setAppBack(String appBack) {
        AppBack = appBack;
    }
}
