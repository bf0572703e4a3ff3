/*
 * Holds one grade entry as plain fields: the score and its maximum as strings, names beside
 * numeric IDs for class, exam and lesson, and an int Kind. Getters and setters only copy values;
 * nothing converts or checks them.
 */
package ir.brabetix.madyar.Entities;

public class Grade {
    int ID;
    String FullName;
    String Date;
    /**
     * Score and Maximum are strings, so comparing them or forming a ratio needs parsing first.
     */
    String Score;
    String ClassName;
    int ClassID;
    /**
     * Exam holds a display string and ExamID the numeric key; ClassName and Lesson pair with their
     * IDs the same way.
     */
    String Exam;
    int ExamID;
    String Lesson;
    int LessonID;
    String Title;
    /**
     * An int code; this class gives its values no meaning.
     */
    int Kind;
    String Maximum;
    public int getID() {
        return ID;
    }
    public void setID(int ID) {
        this.ID = ID;
    }
    public String getFullName() {
        return FullName;
    }
    public void setFullName(String fullName) {
        FullName = fullName;
    }
    public String getDate() {
        return Date;
    }
    public void setDate(String date) {
        Date = date;
    }
    public String getScore() {
        return Score;
    }
    public void setScore(String score) {
        Score = score;
    }
    public String getClassName() {
        return ClassName;
    }
    public void setClassName(String className) {
        ClassName = className;
    }
    public int getClassID() {
        return ClassID;
    }
    public void setClassID(int classID) {
        ClassID = classID;
    }
    public String getExam() {
        return Exam;
    }
    public void setExam(String exam) {
        Exam = exam;
    }
    public int getExamID() {
        return ExamID;
    }
    public void setExamID(int examID) {
        ExamID = examID;
    }
    public String getLesson() {
        return Lesson;
    }
    public int getKind() {
        return Kind;
    }
    public void setKind(int kind) {
        Kind = kind;
    }
    public String getMaximum() {
        return Maximum;
    }
    public void setMaximum(String maximum) {
        Maximum = maximum;
    }
    public void setLesson(String lesson) {
        Lesson = lesson;
    }
    public int getLessonID() {
        return LessonID;
    }
    public void setLessonID(int lessonID) {
        LessonID = lessonID;
    }
    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

}
