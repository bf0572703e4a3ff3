/*
 * Carries one exam item as mutable fields exposed through getters and setters, with no validation
 * or computation. Dates and times are kept as strings and counters as ints, and nothing here
 * parses or combines them. Answer starts as an empty string, while every other String field stays
 * null until it is set.
 */
package ir.brabetix.madyar.Entities;

public class Exam {

    int ID;
    String Title;
    String StartDate;
    String Deadline;
    int GroupID;
    /**
     * QuestionCounter and QuestionCount are separate fields: setQuestionCounter writes only
     * QuestionCounter and setQuestionCount writes only QuestionCount.
     */
    int QuestionCounter;
    int CorrectCounter;
    int Status;
    int QuestionCount;
    /**
     * OriginalTime and Time are independent ints with their own accessors; setting one never
     * changes the other.
     */
    int OriginalTime;
    /**
     * Four option texts, one field each, read and written through getOption1 to getOption4 and
     * their setters.
     */
    String Option1;
    String Option2;
    String Option3;
    String Option4;
    /**
     * Five attachment slots numbered from 0 to 4, each a separate string with its own getter and
     * setter.
     */
    String Attachment0;
    String Attachment1;
    String Attachment2;
    String Attachment3;
    String Attachment4;
    /**
     * Exposed as isFinished and setFinished rather than get or set accessors.
     */
    boolean IsFinished;
    /**
     * The score is a string, so any numeric use needs parsing by the reader.
     */
    String Score;
    String RemainText;
    /**
     * Defaults to an empty string, so getAnswer returns "" rather than null before setAnswer runs.
     */
    String Answer="";
    int Time;
    String Date;
    String StartTime;
    String ImageAddress;
    /**
     * An int flag rather than a boolean; this class assigns no meaning to its values.
     */
    int ImageorText;
    /**
     * Exposed as isResult and setResult.
     */
    boolean IsResult;

    public int getTime() {
        return Time;
    }
    public String getStartTime() {
        return StartTime;
    }
    public void setStartTime(String startTime) {
        StartTime = startTime;
    }
    public void setTime(int time) {
        Time = time;
    }
    public String getDate() {
        return Date;
    }
    public void setImageAddress(String imageAddress) {
        ImageAddress = imageAddress;
    }
    public String getImageAddress() {
        return ImageAddress;
    }
    public void setImageorText(int imageorText) {
        ImageorText = imageorText;
    }
    public int getImageorText() {
        return ImageorText;
    }
    public void setDate(String date) {
        Date = date;
    }
    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }
    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }
    public String getRemainText() {
        return RemainText;
    }

    public void setRemainText(String remainText) {
        RemainText = remainText;
    }

    public int getStatus() {
        return Status;
    }

    public int getQuestionCount() {
        return QuestionCount;
    }

    /**
     * Despite the parameter name, this writes QuestionCount, not QuestionCounter.
     */
    public void setQuestionCount(int questionCounter) {
        QuestionCount = questionCounter;
    }

    public int getOriginalTime() {
        return OriginalTime;
    }

    public void setOriginalTime(int originalTime) {
        OriginalTime = originalTime;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public String getStartDate() {
        return StartDate;
    }

    public void setStartDate(String startDate) {
        StartDate = startDate;
    }

    public String getDeadline() {
        return Deadline;
    }

    public void setDeadline(String deadline) {
        Deadline = deadline;
    }

    public String getOption1() {
        return Option1;
    }

    public void setOption1(String option1) {
        Option1 = option1;
    }

    public String getOption2() {
        return Option2;
    }

    public void setOption2(String option2) {
        Option2 = option2;
    }

    public String getOption3() {
        return Option3;
    }

    public void setOption3(String option3) {
        Option3 = option3;
    }

    public String getOption4() {
        return Option4;
    }

    public void setOption4(String option4) {
        Option4 = option4;
    }

    public boolean isFinished() {
        return IsFinished;
    }

    public void setFinished(boolean finished) {
        IsFinished = finished;
    }

    public String getScore() {
        return Score;
    }

    public void setScore(String score) {
        Score = score;
    }

    public String getAnswer() {
        return Answer;
    }

    public boolean isResult() {
        return IsResult;
    }

    public void setResult(boolean result) {
        IsResult = result;
    }

    public void setAnswer(String answer) {
        Answer = answer;
    }

    public int getGroupID() {
        return GroupID;
    }

    public void setGroupID(int groupID) {
        GroupID = groupID;
    }

    public int getQuestionCounter() {
        return QuestionCounter;
    }

    /**
     * Writes QuestionCounter only; QuestionCount is unaffected.
     */
    public void setQuestionCounter(int questionCounter) {
        QuestionCounter = questionCounter;
    }

    public int getCorrectCounter() {
        return CorrectCounter;
    }

    public void setCorrectCounter(int correctCounter) {
        CorrectCounter = correctCounter;
    }

    public String getAttachment0() {
        return Attachment0;
    }

    public void setAttachment0(String attachment0) {
        Attachment0 = attachment0;
    }

    public String getAttachment1() {
        return Attachment1;
    }

    public void setAttachment1(String attachment1) {
        Attachment1 = attachment1;
    }

    public String getAttachment2() {
        return Attachment2;
    }

    public void setAttachment2(String attachment2) {
        Attachment2 = attachment2;
    }

    public String getAttachment3() {
        return Attachment3;
    }

    public void setAttachment3(String attachment3) {
        Attachment3 = attachment3;
    }

    public String getAttachment4() {
        return Attachment4;
    }

    public void setAttachment4(String attachment4) {
        Attachment4 = attachment4;
    }
}
