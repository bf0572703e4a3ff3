package ir.brabetix.madyar;

import android.app.Application;

import com.raizlabs.android.dbflow.config.FlowManager;

import ir.brabetix.madyar.Entities.exam.ExamDatabase;

/**
 * Opens the app's local database before any screen runs.
 */
public class MadyarApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        FlowManager.init(this, ExamDatabase.create());
    }
}
