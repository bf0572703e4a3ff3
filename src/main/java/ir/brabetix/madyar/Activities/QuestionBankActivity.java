/*
 * Configures StudentWebActivity for the question bank page: the URL path the student ID is
 * appended to, the title, and the "QBank" preference key that receives the question-bank counter.
 */
package ir.brabetix.madyar.Activities;

import ir.brabetix.madyar.R;

/**
 * The question bank page for the student; its home badge reads "QBank".
 */
public class QuestionBankActivity extends StudentWebActivity {

    @Override
    protected String page() {
        return "QuestionBankWebView/Index?StudentID=";
    }

    @Override
    protected int title() {
        return R.string.questionBank;
    }

    @Override
    protected String counterKey() {
        return "QBank";
    }

    @Override
    protected int counter() {
        return StartActivity.USER.getQbankCounter();
    }
}
