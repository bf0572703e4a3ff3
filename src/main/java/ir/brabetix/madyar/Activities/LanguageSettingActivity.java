/*
 * Shows a two-option language chooser, preselected from the "Language" entry in the shared
 * "user_info" preferences. Radio changes only update the static language field. The save button
 * applies that language's font, and setLocale then sets the locale and stores the choice before
 * ProfileActivity opens. Back returns to ProfileActivity without storing anything; the stored
 * value is what InvoiceDetailsActivity.loadLocale reads.
 */
package ir.brabetix.madyar.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import ir.brabetix.madyar.Base.BaseActivity;
import ir.brabetix.madyar.R;
import ir.brabetix.madyar.TypefaceUtil;

import java.util.Locale;

/**
 * language and save_btn are static, so every instance shares them; each onCreate resets language
 * from preferences.
 */
public class LanguageSettingActivity extends BaseActivity {


    //this radio group makes you to choose radio buttons
    private RadioGroup radioGLanguage;

    private RadioButton radioEnglish, radioFarsi;

    //by this btn , we send choice of user
    private static Button save_btn;

    private static String language;

    //    ******************** LIFECYCLES ********************

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (StartAgain()) {
            Log.e("CustomError", "" + StartAgain());
            startActivity(new Intent(LanguageSettingActivity.this, StartActivity.class));
            finish();
        } else {
            setContentView(R.layout.activity_language);

            //initialize views
            radioGLanguage = (RadioGroup) findViewById(R.id.radioGLanguage_id);
            radioEnglish = (RadioButton) findViewById(R.id.radioEnglish_id);
            radioFarsi = (RadioButton) findViewById(R.id.radioFarsi_id);
            save_btn = (Button) findViewById(R.id.saveLan_btn_id);

            //to get user language from shared preferences
            SharedPreferences preferences = getApplicationContext().getSharedPreferences("user_info", Context.MODE_PRIVATE);
            String currentLanguage = preferences.getString("Language", "fa");
            // Seeding language from the stored value means saving without touching the radios
            // keeps the current choice. A stored value other than "fa" or "en" checks neither
            // radio and is saved back unchanged.
            language = currentLanguage;

            // These setChecked calls run before the change listener below is attached, so they
            // never change language.
            if (currentLanguage.equals("fa")) {
                radioFarsi.setChecked(true);
                radioEnglish.setChecked(false);
            } else if (currentLanguage.equals("en")) {
                radioFarsi.setChecked(false);
                radioEnglish.setChecked(true);
            }

            save_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The font is picked before setLocale; a value other than "en" or "fa" skips
                    // the font step but still reaches setLocale.
                    if (language.equals("en")) {
                        TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/candara.ttf");
                    } else if (language.equals("fa")) {
                        TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/iransans.ttf");

                    }

                    // setLocale both updates resources and writes "Language", so screens that read
                    // the preference, such as InvoiceDetailsActivity, pick up the choice.
                    setLocale(language);//this is to set locale for app

                    startActivity(new Intent(LanguageSettingActivity.this, ProfileActivity.class));
                    finish();
                }
            });

            radioGLanguage.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    // Any other id leaves language unchanged.
                    switch (i) {
                        case R.id.radioFarsi_id:
                            language = "fa";
                            break;
                        case R.id.radioEnglish_id:
                            language = "en";
                            break;
                    }
                }
            });
        }
    }

    //    ******************** METHODS ********************

    /**
     * with this method you can set your app's locale
     *
     * @param lang is the name of your locale
     */
    private void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        // The resource update makes strings load in lang; the preference write below keeps the
        // choice for screens that read it later.
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());


        SharedPreferences preferences = getApplicationContext().getSharedPreferences("user_info", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();

        editor.putString("Language", lang);
        // apply makes the value readable from these preferences at once and writes it to disk in
        // the background.
        editor.apply();

    }

    //    ******************** LIFECYCLES ********************

    /**
     * if the back button is pressed , the app will bring you to previous activity
     */
    @Override
    public void onBackPressed() {
        // Back never calls setLocale, so a radio change made here is neither applied nor stored
        // before ProfileActivity opens.
        super.onBackPressed();
        startActivity(new Intent(LanguageSettingActivity.this, ProfileActivity.class));
        finish();
    }

    private boolean StartAgain() {
        try {
            // When USER is null this concatenation throws before the check below, so the catch
            // returns true; any exception from getUserID does the same.
            Log.e("CustomError", "UserID" + StartActivity.USER.getUserID());

            if (StartActivity.USER == null) {

                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Log.e("CustomError", "UserID : 0");
            return true;
        }
    }
}
