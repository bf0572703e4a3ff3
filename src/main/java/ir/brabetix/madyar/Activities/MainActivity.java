/*
 * Runs the app's home screen, a grid of section shortcuts over a downloaded background image, with
 * a slider and banners for logged-in users. onCreate first checks that StartActivity.USER can be
 * read; if not, it hands control back to StartActivity. Otherwise it binds the views, attaches a
 * MainMenuAdapter and starts asynchronous API calls. Primary info stores the background name and
 * launches a DownloadTask. Notification counters become per-item badges and a launcher badge, and
 * slides are split into slider items and banners. Much of the state is static: view references,
 * the saved scroll position, PRIMARY_INFO and StartActivity.USER, whose flags drive every menu
 * decision. The background is cached as a file in the app's private "Images" directory, and its
 * average color picks light or dark text and icons.
 */
package ir.brabetix.madyar.Activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.smarteist.autoimageslider.IndicatorAnimations;
import com.smarteist.autoimageslider.SliderView;

import ir.brabetix.madyar.Adapters.MainBannersAdapter;
import ir.brabetix.madyar.Adapters.MainMenuAdapter;
import ir.brabetix.madyar.Adapters.MainMenuAdapter.MainItemType;
import ir.brabetix.madyar.Adapters.MainSliderAdapter;
import ir.brabetix.madyar.Base.BaseActivity;
import ir.brabetix.madyar.CustomViews.GrideView.ScrollableGridView;
import ir.brabetix.madyar.Entities.PhotoVideo;
import ir.brabetix.madyar.Entities.PrimaryInfo;
import ir.brabetix.madyar.Entities.User;
import ir.brabetix.madyar.R;
import ir.brabetix.madyar.WebServices.Base.APICallback;
import ir.brabetix.madyar.WebServices.Base.APIHelper;
import ir.brabetix.madyar.WebServices.MyFirebaseMessagingService;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainActivity extends BaseActivity implements MainMenuAdapter.OnItemClickListener {

    /**
     * Vertical scroll offset of mainScrollview, saved in onPause and restored in onPostResume.
     * Being static, it outlives this instance, so a new MainActivity scrolls to where the previous
     * one was left.
     */
    public static int scrollY = -1;
    /**
     * Static flag that skips the scroll restore on the first resume in the process, when scrollY
     * still holds its initial -1. Once cleared it stays false for every later instance.
     */
    private static boolean firstTime = true;
    @BindView(R.id.main_banners_rv)
    RecyclerView bannersRV;
    /**
     * Four-digit current year, parsed in onCreate from the "yyyy" pattern.
     */
    public static  int dateStamp;
    /**
     * Current time of day as 24-hour "HH:mm", taken when onCreate runs.
     */
    public static String timeStamp;
    private static List<PhotoVideo> photoVideos = new ArrayList<>();
    private final static int REQUEST_MICROPHONE_CAMERA_CODE = 123;
    public static boolean userPassOk = false;
    /**
     * Text and icon color used over a light background; COLOR_LIGHT is used over a dark one (see
     * setBackgroundImage).
     */
    private static final int COLOR_DARK = Color.BLACK;
    private static final int COLOR_LIGHT = Color.WHITE;
    /**
     * These view references are static, so each new MainActivity overwrites them in onCreate, and
     * callbacks always touch the most recently created screen.
     */
    private static TextView mainNotification_tv;
    private static TextView schoolName_tv;
    private static TextView Todaytext;
    private static LinearLayout Slidelayout;
    private static LinearLayout Topnotlayout;
    private static ScrollView mainScrollview;
    private static LinearLayout MainBack;
    /**
     * Null until getPrimaryInfo succeeds. saveImageToInternalStorage reads it for the file name,
     * which works because the download is only started after this field is assigned.
     */
    public static PrimaryInfo PRIMARY_INFO;
    private ImageView profile_btn, logo_iv;
    private ScrollableGridView menuGV;
    private MainMenuAdapter adapter;
    SliderView sliderView;
    /**
     * Handle to the background-image download started from getPrimaryInfo.
     */
    private AsyncTask downloadTask;

    /**
     * Fallback logo for guests and for plans with no custom logo. onCreate replaces it with the
     * application's launcher icon resource when that lookup succeeds.
     */
    private int defaultLogoImageId = R.drawable.icon_white;

    /**
     * Bootstraps the screen. When USER can be read it restores the cached background and then
     * starts the API calls; otherwise it redirects to StartActivity and finishes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Fills the @BindView field bannersRV; this must happen before its layout manager is set
        // just below.
        ButterKnife.bind(this);

        View layoutMainSlider = LayoutInflater.from(MainActivity.this).inflate(R.layout.layout_main_slider, null);

        bannersRV.setLayoutManager(new LinearLayoutManager(this));

        // Year as an integer, e.g. the text "yyyy" formatted from now and parsed with
        // Integer.parseInt.
        SimpleDateFormat simpleDateFormatYears = new SimpleDateFormat("yyyy");
        dateStamp = Integer.parseInt(simpleDateFormatYears.format(Calendar.getInstance().getTime()));
         SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
         timeStamp = simpleDateFormat.format(Calendar.getInstance().getTime());
        mainNotification_tv = findViewById(R.id.mainNotification_tv_id);
        profile_btn = findViewById(R.id.profile_iv_id);
        sliderView = findViewById(R.id.imageSlider);
        logo_iv = findViewById(R.id.logo_iv_id);
        mainScrollview = findViewById(R.id.mainScrollview_id);
        schoolName_tv = findViewById(R.id.schoolName_tv_id);
        Slidelayout = findViewById(R.id.rv_images_Layout);
        Topnotlayout = findViewById(R.id.TopnotLayout);
        Todaytext = findViewById(R.id.Todaytext);
        menuGV = findViewById(R.id.main_menu_gv);

        // The adapter must exist before checkNotification, setBackgroundImage or
        // updateMenuItemsActiveState run, since they all call into it.
        adapter = new MainMenuAdapter(this);
        adapter.setOnItemClickListener(this);
        menuGV.setAdapter(adapter);

        // Reads the app's own icon resource id so the default logo follows the installed package.
        // On NameNotFoundException the R.drawable.icon_white default stays.
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            defaultLogoImageId = packageInfo.applicationInfo.icon;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // StartAgain returns true when USER is null or reading its ID throws, which sends control
        // to the redirect branch.
        if (!StartAgain()) {
            Log.e("BackImageAddress1", "BackImageAddress1");
            // MainBack is assigned before loadImageFromStorage because setBackgroundImage draws
            // into it. It is only looked up on this branch.
            MainBack  = findViewById(R.id.MainbackgroundSet);
            Log.e("BackImageAddress", "BackImageAddress");
            // "BackImageAddress" holds the file name saved by an earlier getPrimaryInfo. Loading
            // it from disk shows the last background at once, before any network reply. On the
            // first launch the key is absent and this step is skipped.
            SharedPreferences sharedPreferences = getSharedPreferences("BackAddress", MODE_PRIVATE);
            String BackImageAddress = sharedPreferences.getString("BackImageAddress", null);
            if (BackImageAddress != null)
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2){
                    loadImageFromStorage(BackImageAddress);
            }

            // Only logs the user ID; if reading it throws, the catch path logs through StartAgain.
            checkUserLogin();

            // A TextView must be selected for a marquee ellipsize, if its layout uses one, to
            // start scrolling the featured-news text.
            mainNotification_tv.setSelected(true);

            // Sets the slider to auto-advance every 5 seconds with a fill indicator. Its adapter
            // only arrives later, from loadSlides.
            sliderView.setIndicatorAnimation(IndicatorAnimations.FILL);
            sliderView.setScrollTimeInSec(5);
            sliderView.setAutoCycle(true);
            sliderView.startAutoCycle();

            // Primary info is fetched for guests and logged-in users alike, since it drives the
            // background image.
            getPrimaryInfo();

            showLoginState();

            if (!StartActivity.USER.isLoginStatus())
                StrictMode.setThreadPolicy (new StrictMode.ThreadPolicy.Builder().permitAll().build());
            else {
                // Counters, plan branding and slides are only requested for logged-in users;
                // guests keep the defaults set by showLoginState.
                getNotificationsCounter();
                checkUserPlan();
                loadSlides();
            }
        }
        else {
            // Redirect path: finish() removes this screen so back does not return to a
            // MainActivity without a user.
            Log.e("CustomError",""+ StartAgain());
            startActivity(new Intent(this, StartActivity.class));
            finish();
        }
    }

    /**
     * Runs after every resume. It refreshes badges for activated users, restores the scroll
     * position, and turns one pending push-notification kind into navigation.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();

        if (StartActivity.USER.isActivationStatus())
            getNotificationsCounter();

        // On the first resume nothing has been saved yet. Later resumes post the scroll so it runs
        // after layout, when the content height is known and scrollTo can reach the saved offset.
        if (firstTime)
            firstTime = false;
        else
            mainScrollview.post(new Runnable() {
                @Override
                public void run() {
                    mainScrollview.scrollTo(0, scrollY);
                }
            });

        // The kind is copied and the static field cleared before routing, so each notification
        // opens its screen only once even if onPostResume runs again.
        if (MyFirebaseMessagingService.FireBaseKind != null){
            Log.i("HasFireBaseOmid", "StartFirebaseLoop" + MyFirebaseMessagingService.FireBaseKind);
            String fireTitle = MyFirebaseMessagingService.FireBaseKind;
            MyFirebaseMessagingService.FireBaseKind = null;

            // Substring checks are tested in this order and the first match wins, so a kind
            // containing both "MESSAGE" and "NEWS" opens MessageActivity. An unmatched kind starts
            // another MainActivity.
            if (fireTitle.contains("MESSAGE"))
                startActivity(new Intent(MainActivity.this, MessageActivity.class));
            else if (fireTitle.contains("NEWS"))
                startActivity(new Intent(MainActivity.this, NewsActivity.class));
            else if (fireTitle.contains("GALLERY"))
                startActivity(new Intent(MainActivity.this, GalleryActivity.class));
            else if (fireTitle.contains("SCORE"))
                startActivity(new Intent(MainActivity.this, GradeActivityWeb.class));
            else if (fireTitle.contains("DISCIPLINE"))
                startActivity(new Intent(MainActivity.this, AbsenceActivityWeb.class));
            else if (fireTitle.contains("CALENDAR"))
                startActivity(new Intent(MainActivity.this, ExecutiveCalendarActivity.class));
            else
                startActivity(new Intent(MainActivity.this, MainActivity.class));
        }
    }

    @Override
    protected void onPause() {
        Log.i("TIMING", "Pause");
        super.onPause();
        // Captures the offset when leaving the screen so onPostResume can return to it.
        scrollY = mainScrollview.getScrollY();

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply its custom fonts to every view this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Reacts only when the clicked view is profile_btn, opening the profile with the custom
     * R.anim.in/out transition; any other view is ignored.
     */
    public void onClick(View view) {
        if (view == profile_btn) {
            startActivity(new Intent(MainActivity.this, ProfileActivity.class));
            overridePendingTransition(R.anim.in, R.anim.out);
        }
    }

    /**
     * Fetches the latest per-section counters for the current user and copies each one into
     * StartActivity.USER. checkNotification then recomputes badges from them. It can run from both
     * onCreate and onPostResume, so a fresh start may issue two requests.
     */
    public void getNotificationsCounter() {
        Log.i("TIMING", "GetNot");
        APIHelper.getMadyarApi().getNotification(StartActivity.USER.getUserID()).
                enqueue(new APICallback<User, MainActivity>(this) {
                    @Override
                    public void onSuccessfulResponse(User response) {
                        StartActivity.USER.setMessageCounter(response.getMessageCounter());
                        StartActivity.USER.setNewsCounter(response.getNewsCounter());
                        StartActivity.USER.setAbsenceCounter(response.getAbsenceCounter());
                        StartActivity.USER.setAbsence2Counter(response.getAbsence2Counter());
                        StartActivity.USER.setCompetitionCounter(response.getCompetitionCounter());
                        StartActivity.USER.setExamCounter(response.getExamCounter());
                        StartActivity.USER.setHomeworkCounter(response.getHomeworkCounter());
                        StartActivity.USER.setFeaturedNews(response.getFeaturedNews());
                        StartActivity.USER.setInvoiceCounter(response.getInvoiceCounter());
                        StartActivity.USER.setGalleryCounter(response.getGalleryCounter());
                        StartActivity.USER.setScoreCounter(response.getScoreCounter());
                        StartActivity.USER.setPollCounter(response.getPollCounter());
                        StartActivity.USER.setQbankCounter(response.getQbankCounter());
                        StartActivity.USER.setWeekPlanCounter(response.getWeekPlanCounter());
                        StartActivity.USER.setTestimonialCounter(response.getTestimonialCounter());
                        StartActivity.USER.setCurriculumCounter(response.getCurriculumCounter());
                        StartActivity.USER.setBuffetCounter(response.getBuffetCounter());
                        StartActivity.USER.setReportCounter(response.getReportCounter());

                        checkNotification();
                    }
                });
    }

    /**
     * Acts only for guests, opening LoginActivity with the same "extra-should-goto-profile" flag
     * that onItemClick uses for guests.
     */
    public void onLoginClick(View view) {
        if (!StartActivity.USER.isLoginStatus()) {
            Intent i = new Intent(getApplicationContext(), LoginActivity.class);
            i.putExtra("extra-should-goto-profile", true);
            startActivity(i);
        }
    }

    /**
     * A plan ID above 1 selects school branding: the user's school name and, if present, a logo
     * loaded from a path relative to the API base URL. Any other plan, e.g. 0 or 1, shows the
     * default system name and logo.
     */
    private void checkUserPlan() {
        Log.i("TIMING", "CheckPlan");
        if (StartActivity.USER.getPlanID() > 1) {
            schoolName_tv.setText(""+ StartActivity.USER.getSchoolName());

            if (StartActivity.USER.getLogo() != null) {
                // Glide options crop the logo to fill logo_iv, cache it on disk in every form
                // Glide supports, and load it at top priority.
                RequestOptions options = new RequestOptions()
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .priority(Priority.IMMEDIATE);
                Glide.with(MainActivity.this).load(APIHelper.getBaseUrl() + StartActivity.USER.getLogo())
                        .apply(options)
                        .into(logo_iv);
            }
        } else {
            schoolName_tv.setText(R.string.madyarSchoolSystem);
            logo_iv.setImageResource(defaultLogoImageId);
        }
    }

    /**
     * Rebuilds the featured-news strip, every menu badge and the launcher icon badge from the
     * counters held in StartActivity.USER.
     */
    private void checkNotification() {
        Log.i("TIMING", "Checknote");
        // The strip is shown for any non-null text and then hidden again if the text is shorter
        // than 3 characters. For example "ab" ends hidden and "abc" stays visible.
        if (StartActivity.USER.getFeaturedNews() != null) {
            mainNotification_tv.setText(StartActivity.USER.getFeaturedNews());
            Topnotlayout.setVisibility(View.VISIBLE);
        }

        if (StartActivity.USER.getFeaturedNews() == null || StartActivity.USER.getFeaturedNews().length() < 3)
            Topnotlayout.setVisibility(View.GONE);

        // Counts stored under these keys are subtracted from the server counters to give the
        // badges; this method only reads them.
        SharedPreferences shared = getApplicationContext().getSharedPreferences("notification",MODE_PRIVATE);

        // add count
        int onCount_messages = 0;
        // Pattern for most items: the badge is 0 when the feature is disabled, otherwise server
        // count minus stored count. For example, 7 messages with 4 stored gives a badge of 3. A
        // stored count above the server count yields a negative value, which is passed to the
        // adapter as is.
        if (StartActivity.USER.isMessage()) {
            int offCount_messages = shared.getInt("Messages", 0);
            onCount_messages = (StartActivity.USER.getMessageCounter() - offCount_messages);
        }
        adapter.setBadge(MainItemType.MESSAGE, onCount_messages);

        int onCount_News = 0;
        if (StartActivity.USER.isNews()) {
            int offCount_News = shared.getInt("News", 0);
            onCount_News = (StartActivity.USER.getNewsCounter() - offCount_News);
        }
        adapter.setBadge(MainItemType.NEWS, onCount_News);

        int onCount_hw = 0;
        if (StartActivity.USER.isCalendars()) {
            int offCount_hw = shared.getInt("Homework", 0);
            onCount_hw = (StartActivity.USER.getHomeworkCounter() - offCount_hw);
        }
        adapter.setBadge(MainItemType.CALENDARS, onCount_hw);

        int onCount_grad = 0;
        if (StartActivity.USER.isGrade()) {
            int offCount_grad = shared.getInt("Grade", 0);
            onCount_grad = (StartActivity.USER.getScoreCounter() - offCount_grad);
        }
        adapter.setBadge(MainItemType.GRADE, onCount_grad);

        int onCount_curriculum = 0;
        if (StartActivity.USER.isCurriculum()) {
            int offCount_curriculum = shared.getInt("CurriculumCounter", 0);
            onCount_curriculum = (StartActivity.USER.getCurriculumCounter() - offCount_curriculum);
        }
        adapter.setBadge(MainItemType.CURRICULUM, onCount_curriculum);

        int onCount_Buffet = 0;
        if (StartActivity.USER.isBuffet()) {
            int offCount_Buffet = shared.getInt("BuffetCounter", 0);
            onCount_Buffet = (StartActivity.USER.getBuffetCounter() - offCount_Buffet);
        }
        adapter.setBadge(MainItemType.BUFFET, onCount_Buffet);

        // The ABSENCE item uses the "Absence2Counter" key and getAbsence2Counter, while DISCIPLINE
        // further down uses "Absence" and getAbsenceCounter.
        int onCount_Absence2 = 0;
        if (StartActivity.USER.isAbsences()) {
            int offCount_Absence2 = shared.getInt("Absence2Counter", 0);
            onCount_Absence2 = (StartActivity.USER.getAbsence2Counter() - offCount_Absence2);
        }
        adapter.setBadge(MainItemType.ABSENCE, onCount_Absence2);

        int onCount_Testimonial = 0;
        if (StartActivity.USER.isTestimonials()) {
            int offCount_Testimonial = shared.getInt("TestimonialCounter", 0);
            onCount_Testimonial = (StartActivity.USER.getTestimonialCounter() - offCount_Testimonial);
        }
        adapter.setBadge(MainItemType.TESTIMONIAL, onCount_Testimonial);

        // Exam, poll and competition badges show the raw server counter when the feature is
        // enabled, with nothing subtracted, or 0 when disabled.
        int OnlinExamOffCounter = shared.getInt("Exam", 0);
        adapter.setBadge(MainItemType.ONLINE_EXAM,
                (StartActivity.USER.isOnlineExam() ? StartActivity.USER.getExamCounter() : 0));

        int OnlinSurveyOffCounter = shared.getInt("Poll", 0);
        adapter.setBadge(MainItemType.SURVEY,
                (StartActivity.USER.isSurvey() ? StartActivity.USER.getPollCounter() : 0));

        int OnlinCompetitionOffCounter = shared.getInt("Competition", 0);
        adapter.setBadge(MainItemType.COMPETITION,
                (StartActivity.USER.isCompetition() ? StartActivity.USER.getCompetitionCounter() : 0));

        int onCount_abs = 0;
        if (StartActivity.USER.isDisciplineRecords()) {
            int offCount_abs = shared.getInt("Absence", 0);
            onCount_abs = (StartActivity.USER.getAbsenceCounter() - offCount_abs);
        }
        adapter.setBadge(MainItemType.DISCIPLINE, onCount_abs);

        int onCount_Financial = 0;
        if (StartActivity.USER.isFinancial()) {
            int offCount_Financial = shared.getInt("Financial", 0);
            onCount_Financial = (StartActivity.USER.getInvoiceCounter() - offCount_Financial);
        }
        adapter.setBadge(MainItemType.FINANCIAL, onCount_Financial);

        int onCount_gal = 0;
        if (StartActivity.USER.isGallery()) {
            int offCount_gal = shared.getInt("Gallery", 0);
            onCount_gal = (StartActivity.USER.getGalleryCounter() - offCount_gal);
        }
        adapter.setBadge(MainItemType.GALLERY, onCount_gal);

        int onCount_WeekPlan = 0;
        if (StartActivity.USER.isSchedule()) {
            int offCount_WeekPlan = shared.getInt("WeekPlan", 0);
            onCount_WeekPlan = (StartActivity.USER.getWeekPlanCounter() - offCount_WeekPlan);
        }
        adapter.setBadge(MainItemType.SCHEDULE, onCount_WeekPlan);

        int onCount_QBankCounter = 0;
        if (StartActivity.USER.isQuestionBank()) {
            int offCount_QBankCounter = shared.getInt("QBank", 0);
            onCount_QBankCounter = (StartActivity.USER.getQbankCounter() - offCount_QBankCounter);
        }
        adapter.setBadge(MainItemType.QUESTION_BANK, onCount_QBankCounter);

        // The launcher badge sums only gallery, news, grade, homework, message, discipline and
        // financial. For example, 2 news plus 1 message gives 3, and exam, poll, curriculum and
        // the other sections never add to it.
        int count = onCount_gal + onCount_News + onCount_grad + onCount_hw + onCount_messages + onCount_abs + onCount_Financial;
        // ShortcutBadger writes this number onto the launcher icon on launchers that support
        // badges.
        ShortcutBadger.applyCount(this, count);
    }

    /**
     * Replaces the default back behavior with a yes/no exit dialog; back never simply closes this
     * screen.
     */
    @Override
    public void onBackPressed() {
        Log.i("TIMING", "backpress");
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.box_exit);
        // A transparent window background lets the box_exit layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        Button yes = dialog.findViewById(R.id.exitBox_yes_btn_id);
        Button no = dialog.findViewById(R.id.exitBOx_no_btn_id);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitApp();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
    /**
     * finishAffinity closes this activity and those below it in the task with the same affinity,
     * so the whole app stack is left at once.
     */
    private void exitApp() {
        Log.i("TIMING", "exit");
        finishAffinity();
        finish();
    }

    /**
     * Fetches the user's slider items and splits them by isBanner. Slides go to the auto-cycling
     * sliderView and banners to the vertical bannersRV list. The slide area is hidden when there
     * are no slides or the request fails.
     */
    private void loadSlides() {
        Log.i("TIMING", "Slider");
        APIHelper.getMadyarApi().getAppSlider(StartActivity.USER.getUserID()).
                enqueue(new APICallback<List<PhotoVideo>, MainActivity>(this) {
                    @Override
                    public void onSuccessfulResponse(List<PhotoVideo> response) {

                        List<PhotoVideo> listSlides = new ArrayList<>();
                        List<PhotoVideo> listBanners = new ArrayList<>();

                        for (PhotoVideo item : response) {
                            if (item.isBanner())
                                listBanners.add(item);
                            else
                                listSlides.add(item);
                        }
                        Slidelayout.setVisibility(listSlides.isEmpty() ? View.GONE : View.VISIBLE);
                        sliderView.setSliderAdapter(new MainSliderAdapter(MainActivity.this, listSlides));
                        bannersRV.setAdapter(new MainBannersAdapter(MainActivity.this, listBanners));
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        super.onFailure(call, t);
                        Slidelayout.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Gallery is checked before the login test, so guests can open it when its flag is on. Every
     * other item needs a logged-in user and its feature flag, otherwise a noAccess toast is shown.
     * Items with no case below open the profile with an activeURacc toast.
     */
    @Override
    public void onItemClick(MainItemType itemType) {
        if (itemType == MainItemType.GALLERY) {
            if (StartActivity.USER.isGallery())
                startActivity(new Intent(this, GalleryActivity.class));
            else
                showToast(getString(R.string.noAccess));
        }
        else {
            if (StartActivity.USER.isLoginStatus()) {
                switch (itemType) {

                    case GRADE:
                        if (StartActivity.USER.isGrade())
                            startActivity(new Intent(this, GradeActivityWeb.class));
                        else
                            showToast(getString(R.string.noAccess));
                        break;
                    case DISCIPLINE:
                        if (StartActivity.USER.isDisciplineRecords())
                            startActivity(new Intent(this, AbsenceActivityWeb.class));
                        else
                            showToast(getString(R.string.noAccess));
                        break;
                    case MESSAGE:
                        if (StartActivity.USER.isMessage())
                            startActivity(new Intent(this, MessageActivity.class));
                        else
                            showToast(getString(R.string.noAccess));
                        break;
                    case ABSENCE:
                        if (StartActivity.USER.isAbsences())
                            startActivity(new Intent(this, Absence2ActivityWeb.class));
                        else
                            showToast(getString(R.string.noAccess));
                        break;
                    case NEWS:
                        if (StartActivity.USER.isNews())
                            startActivity(new Intent(this, NewsActivity.class));
                        else
                            showToast(getString(R.string.noAccess));
                        break;
                    case SURVEY:
                        if (StartActivity.USER.isSurvey()) {
                            Intent i = new Intent(MainActivity.this, ExamActivity.class);
                            i.putExtra(ExamActivity.ACTIVITY_NAME, ExamActivity.POLL_ACTIVITY);
                            startActivity(i);
                        }
                        else
                            showToast(getString(R.string.noAccess));
                        break;
                    case FINANCIAL:
                        if (StartActivity.USER.isFinancial())
                            startActivity(new Intent(this, FinancialActivity.class));
                        else
                            showToast(getString(R.string.noAccess));
                        break;
                    case QUESTION_BANK:
                        if (StartActivity.USER.isQuestionBank())
                            startActivity(new Intent(this, QuestionBankActivity.class));
                        else
                            showToast(getString(R.string.noAccess));
                        break;
                    case ONLINE_EXAM:
                        if (StartActivity.USER.isOnlineExam()) {
                            Intent i = new Intent (MainActivity.this, ExamActivity.class);
                            i.putExtra(ExamActivity.ACTIVITY_NAME, ExamActivity.EXAM_ACTIVITY);
                            startActivity(i);
                        }
                        else
                            showToast(getString(R.string.noAccess));
                        break;
                    case ONLINE_CLASS:

                        // Asks for microphone and camera together. EasyPermissions calls
                        // showOnlineClass, annotated with the same request code, at once if both
                        // are already granted, or after the user grants them.
                        String[] perms = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};

                        EasyPermissions.requestPermissions(this, getString(R.string.grantPermissions), REQUEST_MICROPHONE_CAMERA_CODE, perms);
                        break;
                    case CALENDARS:
                        if (StartActivity.USER.isCalendars())
                            startActivity(new Intent(this, ExecutiveCalendarActivity.class));
                        else
                            showToast(getString(R.string.noAccess));
                        break;
                    case BUFFET:
                        if (StartActivity.USER.isBuffet())
                            startActivity(new Intent(this, BuffetActivityWeb.class));
                        else
                            showToast(getString(R.string.noAccess));
                        break;
                    case TESTIMONIAL:
                        if (StartActivity.USER.isTestimonials())
                            startActivity(new Intent(this, TestimonialActivityWeb.class));
                        else
                            showToast(getString(R.string.noAccess));
                        break;
                    case CURRICULUM:
                        if (StartActivity.USER.isCurriculum())
                            startActivity(new Intent(this, CameraActivityWeb.class));
                        else
                            showToast(getString(R.string.noAccess));
                        break;
                    case COMPETITION:
                        if (StartActivity.USER.isCompetition()) {
                            Intent i = new Intent(MainActivity.this, ExamActivity.class);
                            i.putExtra(ExamActivity.ACTIVITY_NAME, ExamActivity.COMPETITION_ACTIVITY);
                            startActivity(i);
                        }
                        else
                            showToast(getString(R.string.noAccess));
                        break;
                    case SCHEDULE:
                        if (StartActivity.USER.isSchedule())
                            startActivity(new Intent(this, WeeklyScheduleActivity.class));
                        else
                            showToast(getString(R.string.noAccess));
                        break;
                    case REPORT:
                        if (StartActivity.USER.isReport())
                            startActivity(new Intent(this, ReportActivityWeb.class));
                        else
                            showToast(getString(R.string.noAccess));
                        break;
                    default:
                        startActivity(new Intent(this, ProfileActivity.class));
                        showToast(getString(R.string.activeURacc));
                        break;
                }
            } else {
                // Guests tapping any non-gallery item are sent to login with a prompt toast.
                Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                i.putExtra("extra-should-goto-profile", true);
                startActivity(i);
                showToast(getString(R.string.enterURacc));
            }
        }
    }

    private void showToast(String str) {
        Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sets the bitmap as the screen background, then picks contrasting text color from its average
     * color. Dark backgrounds get white items and light ones black. The color is applied to the
     * menu adapter and to this screen's own views.
     */
    private void setBackgroundImage(Bitmap bitmap) {
        MainBack.setBackground(new BitmapDrawable(getResources(), bitmap));
        // Example: an average of (30,30,30) has luminance 30/255 ≈ 0.12, so darkness is about
        // 0.88. That counts as dark, and COLOR_LIGHT (white) is chosen.
        int systemItemsColor = isColorDark(getDominantColor(bitmap)) ? COLOR_LIGHT : COLOR_DARK;
        adapter.setItemsColor(systemItemsColor);

        updateSelfColors(systemItemsColor);
    }

    /**
     * The parameter name Color hides the android.graphics.Color class inside this method. MULTIPLY
     * with white leaves the profile icon's colors unchanged, while black turns it black.
     */
    private void updateSelfColors(int Color) {
        schoolName_tv.setTextColor(Color);
        Todaytext.setTextColor(Color);
        mainNotification_tv.setTextColor(Color);
        profile_btn.setColorFilter(Color, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Shows or hides each menu item from the user's feature flags. It is called only from
     * getPrimaryInfo, and only for logged-in users.
     */
    private void updateMenuItemsActiveState() {
        adapter.showItem(MainItemType.GRADE, StartActivity.USER.isGrade());
        adapter.showItem(MainItemType.DISCIPLINE, StartActivity.USER.isDisciplineRecords());
        adapter.showItem(MainItemType.MESSAGE, StartActivity.USER.isMessage());
        adapter.showItem(MainItemType.GALLERY, StartActivity.USER.isGallery());
        adapter.showItem(MainItemType.ABSENCE, StartActivity.USER.isAbsences());
        adapter.showItem(MainItemType.NEWS, StartActivity.USER.isNews());
        adapter.showItem(MainItemType.SURVEY, StartActivity.USER.isSurvey());
        adapter.showItem(MainItemType.FINANCIAL, StartActivity.USER.isFinancial());
        adapter.showItem(MainItemType.QUESTION_BANK, StartActivity.USER.isQuestionBank());
        adapter.showItem(MainItemType.ONLINE_EXAM, StartActivity.USER.isOnlineExam());
        adapter.showItem(MainItemType.ONLINE_CLASS, StartActivity.USER.isOnlineClass());
        adapter.showItem(MainItemType.CALENDARS, StartActivity.USER.isCalendars());
        adapter.showItem(MainItemType.BUFFET, StartActivity.USER.isBuffet());
        adapter.showItem(MainItemType.TESTIMONIAL, StartActivity.USER.isTestimonials());
        adapter.showItem(MainItemType.CURRICULUM, StartActivity.USER.isCurriculum());
        adapter.showItem(MainItemType.COMPETITION, StartActivity.USER.isCompetition());
        adapter.showItem(MainItemType.SCHEDULE, StartActivity.USER.isSchedule());
        adapter.showItem(MainItemType.REPORT, StartActivity.USER.isReport());
    }
    //-------------------------------------------------------------------------------------------- Image Stuff

    public static int getDominantColor(Bitmap bitmap) {
        // Averages the red, green and blue of all pixels whose alpha is above 0, each pixel
        // counted equally whatever its opacity. A null bitmap returns 0.
        if (null == bitmap) return 0;

        int redBucket = 0;
        int greenBucket = 0;
        int blueBucket = 0;
        int alphaBucket = 0;

        // All pixels are copied into one int array of width × height, indexed row by row as x + y
        // * width.
        int pixelCount = bitmap.getWidth() * bitmap.getHeight();
        int[] pixels = new int[pixelCount];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

        for (int y = 0, h = bitmap.getHeight(); y < h; y++) {
            for (int x = 0, w = bitmap.getWidth(); x < w; x++) {
                int color = pixels[x + y * w]; // x + y * width
                if (Color.alpha(color) > 0) {
                    redBucket += Color.red(color);
                    greenBucket += Color.green(color);
                    blueBucket += Color.blue(color);
                    alphaBucket++;
                }
            }
        }

        // Example: two opaque pixels (200,100,0) and (100,50,0) average to (150,75,0), which packs
        // to 0xFF964B00 with alpha forced to opaque. A fully transparent bitmap returns
        // Color.TRANSPARENT.
        return (alphaBucket == 0) ? Color.TRANSPARENT : 0xff000000 | (((redBucket / alphaBucket) << 16) & 0x00FF0000) | (((greenBucket / alphaBucket) << 8) & 0x0000FF00) | ((blueBucket / alphaBucket) & 0x000000FF);
    }

    private boolean isColorDark(int color) {
        // Uses the 0.299/0.587/0.114 luma weights. Darkness of 0.5 or more counts as dark. For
        // example, gray 128 has luma ≈ 0.502 and darkness ≈ 0.498, so it is light and gets black
        // items.
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return !(darkness < 0.5);
    }

    /**
     * Returns null instead of throwing when the string is not a valid URL; the stack trace is
     * printed.
     */
    protected URL stringToURL(String urlString) {
        try {
            return new URL(urlString);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes the bitmap as JPEG at quality 100 into the app's private "Images" directory under
     * PRIMARY_INFO.getAppBack(). That is the name getPrimaryInfo stores in "BackAddress", so
     * loadImageFromStorage finds it on the next launch. JPEG has no alpha channel, so the cached
     * copy is opaque. onPostExecute does not use the returned path Uri.
     */
    protected Uri saveImageToInternalStorage(Bitmap bitmap) {
        // Initialize ContextWrapper
        ContextWrapper wrapper = new ContextWrapper(getApplicationContext());

        // Initializing a new file
        // The bellow line return a directory in internal storage
        File directory = wrapper.getDir("Images", Context.MODE_PRIVATE);

        // Create a file to save the image
        File file = new File(directory, PRIMARY_INFO.getAppBack());

        try {
            // Initialize a new OutputStream
            OutputStream stream = null;
            // An existing output file is replaced
            stream = new FileOutputStream(file);

            // Compress bitmap
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            // Flush the stream
            stream.flush();
            // Close stream
            stream.close();
        } catch (IOException e) { // Catch the exception
            e.printStackTrace();
        }

        // Return the saved image path to uri
        return Uri.parse(file.getAbsolutePath());
    }

    /**
     * Reads the named file from the private "Images" directory and, if it exists, applies it as
     * the background. It returns false when the file is absent, as on first launch, or when
     * reading fails; onCreate ignores the result.
     */
    private boolean loadImageFromStorage(String imageUrl) {
        try {
            ContextWrapper cw = new ContextWrapper(getApplicationContext());

            File directory = cw.getDir("Images", Context.MODE_PRIVATE);
            File file = new File(directory, imageUrl);

            if (file.exists()) {
                FileInputStream in = new FileInputStream(file);
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                setBackgroundImage(bitmap);

                Log.i("TIMING", "SetBack");
                return true;
            }
            else
                return false;
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
    //-------------------------------------------------------------------------------------------- Api Call
    private void getPrimaryInfo() {
        // Requests app-wide primary info and stores it in PRIMARY_INFO. It saves the background
        // file name for the next launch, downloads the background, and then refreshes menu
        // visibility for logged-in users. A null body only shows a connection toast.
        APIHelper.getMadyarApi().getPrimaryInfo().
                enqueue(new APICallback<PrimaryInfo, MainActivity>(MainActivity.this) {
                    @Override
                    public void onSuccessfulResponse(PrimaryInfo response) {
                        MainActivity.PRIMARY_INFO = response;

                        if (MainActivity.PRIMARY_INFO != null) {
                            SharedPreferences sharedPreferences = getSharedPreferences("BackAddress", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            // The name is saved before the download finishes, so a later launch
                            // looks for this file even if the download never completes.
                            editor.putString("BackImageAddress", MainActivity.PRIMARY_INFO.getAppBack());
                            editor.apply();

                            // A per-user background path takes precedence. Otherwise the default
                            // is "Images/" plus the app background name under the base URL, e.g.
                            // "bg.jpg" gives base + "Images/bg.jpg". Either way the local copy is
                            // saved under the getAppBack name, so that file holds the user's image
                            // when one is set.
                            String path = StartActivity.USER.getBackgroundImage();
                            if (path == null)
                                path = "Images/" + MainActivity.PRIMARY_INFO.getAppBack();

                            downloadTask = new DownloadTask().execute(stringToURL(APIHelper.getBaseUrl() + path));

                            Log.i("TIMING", "Server");

                            if (StartActivity.USER.isLoginStatus())
                                updateMenuItemsActiveState();

                        } else {
                            showToast(getString(R.string.problemInConnection));
                        }
                    }

                    // Leaves failure handling to APICallback; the screen keeps whatever background
                    // it already loaded from disk.
                    @Override
                    public void onFailure(Call call, Throwable t) {
                        super.onFailure(call, t);
                    }
                });
    }

    /**
     * Reached through EasyPermissions once both permissions are granted. It still checks the
     * online-class flag before opening ClassOnlineActivity.
     */
    @AfterPermissionGranted(REQUEST_MICROPHONE_CAMERA_CODE)
    private void showOnlineClass() {
        if (StartActivity.USER.isOnlineClass())
            startActivity(new Intent(MainActivity.this, ClassOnlineActivity.class));
        else
            showToast(getString(R.string.noAccess));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private void checkUserLogin() {
        Log.i("TIMING", "checklogin");
        try {
            Log.i("USERID2checkUserLogin", "" + StartActivity.USER.getUserID());
        } catch (Exception e) {
            Log.i("USERID2Exception", "0");
           StartAgain();
        }
    }

    /**
     * Guests get the default logo, a login prompt centered in the notification strip, no "today"
     * label, and the app's non-localized label as the school name. Logged-in users see badges
     * right away only when the already-held message counter is non-zero; otherwise badges wait for
     * the getNotificationsCounter reply.
     */
    private void showLoginState() {
        Log.i("TIMING", "checklogin2");
        if (!StartActivity.USER.isLoginStatus()) {
            logo_iv.setImageResource(defaultLogoImageId);
            mainNotification_tv.setText(R.string.enterURacc);
            Todaytext.setVisibility(View.GONE);
            mainNotification_tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

            try {
                PackageManager pm = getPackageManager();
                ApplicationInfo ai;
                ai = pm.getPackageInfo(this.getPackageName(), 0).applicationInfo;
                String Madyar = ai.nonLocalizedLabel.toString();
                schoolName_tv.setText(Madyar);
            } catch (final PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            if (StartActivity.USER.getMessageCounter() != 0) {
                checkNotification();
                Todaytext.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns true when USER is null or reading its ID throws. With a null USER the getUserID call
     * throws first and the catch returns true, so the explicit null check only ever sees a
     * non-null USER and returns false.
     */
    private boolean StartAgain(){
        try{
            Log.e("CustomError","UserID" + StartActivity.USER.getUserID());
            if (StartActivity.USER == null)
            return true;
            else
                return false;
        } catch (Exception e) {
            Log.e("CustomError","UserID : 0");
            return true;

        }
    }

    //-------------------------------------------------------------------------------------------- Back Task
    private class DownloadTask extends AsyncTask<URL, Void, Bitmap> {

        @Override
        protected void onPreExecute() {}

        /**
         * Runs off the main thread. It opens the URL, connects, and decodes the response stream
         * into a Bitmap. The result is null when an IOException occurs or the data cannot be
         * decoded.
         */
        @Override
        protected Bitmap doInBackground(URL... params) {
            URL url = params[0];
            HttpURLConnection connection = null;

            Bitmap bitmap = null;

            try {
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                InputStream input = new BufferedInputStream(connection.getInputStream());
                bitmap = BitmapFactory.decodeStream(input);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                connection.disconnect();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Runs on the main thread. A decoded image is cached to disk and then shown; a null
            // result leaves the current background and the cached file as they were.
            if (bitmap != null) {
                saveImageToInternalStorage(bitmap);
                setBackgroundImage(bitmap);
            }
        }
    }
}
