/*
 * Checks that the rules, about-app and about-school pages show their server texts and that they
 * share a single app data fetch.
 */
package ir.brabetix.madyar.Activities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import ir.brabetix.madyar.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** RuleActivity, AboutAppActivity and AboutSchActivity. */
public class TextPagesTest extends LoggedInTestBase {

    private static String text(Activity activity) {
        return ((TextView) activity.findViewById(R.id.text_page_tv_id)).getText().toString();
    }

    /**
     * Counts the test server's logged requests whose path is AppDataAPI/GetAppData.
     */
    private long appDataRequests() {
        return server.recorded("request").stream().filter(r -> r.get("path").equals("AppDataAPI/GetAppData")).count();
    }

    @Test
    public void rulesAboutAppAndAboutSchoolShowTheirTexts() {
        logIn(1001);
        // Clearing the static PRIMARY_INFO forces the rules page to fetch the app data.
        MainActivity.PRIMARY_INFO = null;
        RuleActivity rules = Robolectric.buildActivity(RuleActivity.class).setup().get();
        waitFor(() -> !text(rules).isEmpty());
        assertEquals("اطلاعات حساب خود را در اختیار دیگران قرار ندهید. پیام‌ها فقط برای امور آموزشی است.", text(rules));

        AboutAppActivity aboutApp = Robolectric.buildActivity(AboutAppActivity.class).setup().get();
        assertEquals("برنامه ارتباط خانه و مدرسه: اخبار، پیام، نمرات، غیبت‌ها، آزمون آنلاین و امور مالی.", text(aboutApp));
        // The about-app text is read without waiting and the request count stays at 1, so this
        // page reuses the data the rules page fetched.
        assertEquals(1, appDataRequests());

        AboutSchActivity aboutSchool = Robolectric.buildActivity(AboutSchActivity.class).setup().get();
        assertEquals("دبستان نمونه مهر از سال ۱۳۸۵ با کادری مجرب در خدمت دانش‌آموزان است.", text(aboutSchool));
    }
}
