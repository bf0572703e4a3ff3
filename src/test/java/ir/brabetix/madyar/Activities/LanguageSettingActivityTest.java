/*
 * Checks that choosing English on the language screen takes effect at once. The choice is saved
 * under Language in user_info and becomes the default locale. The serif typeface switches to the
 * Candara font file, and the ProfileActivity started next shows English labels.
 */
package ir.brabetix.madyar.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.widget.RadioButton;
import android.widget.TextView;

import ir.brabetix.madyar.R;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LanguageSettingActivityTest extends LoggedInTestBase {

    @Test
    public void englishIsSavedAndTheScreensSpeakIt() {
        logIn(1001); // the launch applies the default, Farsi
        LanguageSettingActivity activity = Robolectric.buildActivity(LanguageSettingActivity.class).setup().get();
        assertTrue(((RadioButton) activity.findViewById(R.id.radioFarsi_id)).isChecked());
        assertEquals("ورود به حساب", activity.getString(R.string.la_login));
        // English is chosen before save is pressed, so the saved value comes from the radio
        // group's state at that moment.
        activity.findViewById(R.id.radioEnglish_id).performClick();
        activity.findViewById(R.id.saveLan_btn_id).performClick();
        assertEquals("en", prefs("user_info").getString("Language", ""));
        assertEquals("en", Locale.getDefault().getLanguage());
        // The font is read through Typeface.SERIF. Saving must therefore replace that shared
        // typeface, not only the fonts of this screen's views.
        assertEquals("fonts/candara.ttf", shadowOf(Typeface.SERIF).getFontDescription().getFamilyName());
        ProfileActivity next = Robolectric.buildActivity(ProfileActivity.class, shadowOf(activity).getNextStartedActivity())
                .setup().get();
        assertEquals("Log in", ((TextView) next.findViewById(R.id.login_btn_id)).getText().toString());
    }
}
