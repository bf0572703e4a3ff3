package ir.brabetix.madyar.Entities.exam;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * An exam's timer: startTime holds the deadline (ms) set when the exam was first opened; id is the
 * user ID and the exam ID joined as text.
 */
public class ExamStartTime extends BaseModel {

    public String id;

    public long startTime;
}
