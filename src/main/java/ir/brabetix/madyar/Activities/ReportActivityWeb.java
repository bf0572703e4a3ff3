/*
 * Configures StudentWebActivity for the reports page: the URL path the student ID is appended to,
 * the title, and the "ReportCounter" preference key that receives the user's report counter when
 * the page opens.
 */
package ir.brabetix.madyar.Activities;

import ir.brabetix.madyar.R;

/**
 * The school's reports page for the student, stored as the sibling web screens store theirs
 * (no home badge reads it yet).
 */
public class ReportActivityWeb extends StudentWebActivity {

    @Override
    protected String page() {
        return "ReportWebView/Index?StudentID=";
    }

    @Override
    protected int title() {
        return R.string.Reports;
    }

    @Override
    protected String counterKey() {
        return "ReportCounter";
    }

    @Override
    protected int counter() {
        return StartActivity.USER.getReportCounter();
    }
}
