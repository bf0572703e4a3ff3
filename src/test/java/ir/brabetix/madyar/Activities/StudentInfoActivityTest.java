/*
 * Checks that the student info screen shows each profile field of user 1001, as served by the test
 * server, in its own text view.
 */
package ir.brabetix.madyar.Activities;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import ir.brabetix.madyar.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StudentInfoActivityTest extends LoggedInTestBase {

    @Test
    public void showsTheProfileFields() {
        logIn(1001);
        StudentInfoActivity activity = Robolectric.buildActivity(StudentInfoActivity.class).setup().get();
        // ids and shown are parallel: shown[i] is the exact text expected in ids[i], so a new
        // field needs an entry in both arrays at the same index.
        int[] ids = {R.id.username_info_tv_id, R.id.class_tv_id, R.id.stage_tv_id, R.id.age_tv_id, R.id.phone_tv_id,
                R.id.mobile_tv_id, R.id.address_tv_id, R.id.term_tv_id, R.id.school_tv_id};
        String[] shown = {"ali1001", "پنجم ۲", "ابتدایی", "11", "02155556666", "09120000001",
                "تهران، خیابان انقلاب، پلاک ۵", "۱۴۰۳-۱۴۰۴", "دبستان نمونه مهر"};
        for (int i = 0; i < ids.length; i++)
            assertEquals(shown[i], ((TextView) activity.findViewById(ids[i])).getText().toString());
    }
}
