package ir.brabetix.madyar.Entities.exam;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;

/**
 * The app's local database: exam answers waiting to be sent and exam start times.
 */
public class ExamDatabase {

    public static final String NAME = "ExamDatabase";

    public static final int VERSION = 1;

    public static DatabaseDefinition create() {
        DatabaseDefinition database = new DatabaseDefinition(NAME, VERSION);
        database.addModelAdapter(new ExamAnswers_Table(database));
        database.addModelAdapter(new ExamStartTime_Table(database));
        return database;
    }
}
