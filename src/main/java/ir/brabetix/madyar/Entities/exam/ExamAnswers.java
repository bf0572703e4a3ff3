/*
 * Keeps one exam's answers for one user as a JSON array string in answersJson, a DBFlow model
 * saved through ExamAnswers_Table. setAnswers builds the string from Exam objects, and getAnswers
 * copies saved answers back by matching IDs.
 */
package ir.brabetix.madyar.Entities.exam;

import com.raizlabs.android.dbflow.structure.BaseModel;

import ir.brabetix.madyar.Entities.Exam;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamAnswers extends BaseModel {

    private static final String KEY_ID = "ID";
    private static final String KEY_ANSWER = "Answer";

    public int examId;

    public int userId;

    public String answersJson = "";

    /**
     * Builds one {ID, Answer} object per exam, in list order. An entry whose put throws is
     * skipped, and an empty list gives "[]".
     */
    public void setAnswers(List<Exam> exams) {
        JSONArray jsonArray = new JSONArray();
        for (Exam exam : exams) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(KEY_ID, exam.getID());
                jsonObject.put(KEY_ANSWER, exam.getAnswer());
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        answersJson = jsonArray.toString();
    }

    /**
     * Parses answersJson again for each exam and sets the Answer of every entry whose ID matches,
     * so the last match wins. A parse or key error stops the whole loop, and exams handled before
     * it keep their new answers.
     */
    public void getAnswers(List<Exam> exams) {
        try {
            for (Exam exam : exams) {
                JSONArray jsonArray = new JSONArray(answersJson);
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(j);
                    if (jsonObject.getInt(KEY_ID) == exam.getID())
                        exam.setAnswer(jsonObject.getString(KEY_ANSWER));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
