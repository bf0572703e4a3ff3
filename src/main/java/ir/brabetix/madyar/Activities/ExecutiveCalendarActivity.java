/*
 * Configures StudentWebActivity for the executive calendar page: the URL path the student ID is
 * appended to, the title, and the "Homework" preference key that receives the user's homework
 * counter when the page opens.
 */
package ir.brabetix.madyar.Activities;

import ir.brabetix.madyar.R;

/**
 * The school's executive calendar page for the student; its home badge reads "Homework".
 */
public class ExecutiveCalendarActivity extends StudentWebActivity {

    @Override
    protected String page() {
        return "ExecutiveCalendarWebView/Index?StudentID=";
    }

    @Override
    protected int title() {
        return R.string.executiveSchedule;
    }

    @Override
    protected String counterKey() {
        return "Homework";
    }

    @Override
    protected int counter() {
        return StartActivity.USER.getHomeworkCounter();
    }
}
