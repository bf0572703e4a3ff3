/*
 * Holds one account's profile, school details, per-section boolean switches and per-section
 * integer counters as plain mutable fields. Each field has a public getter and setter. Nothing is
 * checked, derived or shared between instances. Callers fill an instance field by field and read
 * it back in any order. Any value not yet set reads as the Java default, so a fresh instance
 * returns false from isNews, 0 from getNewsCounter and null from getUsername.
 */
package ir.brabetix.madyar.Entities;

/**
 * None of the fields below has an access modifier, so they are package-private. Code in
 * ir.brabetix.madyar.Entities can read or assign them directly and skip the accessors. Code in
 * other packages must use the public getters and setters.
 */
public class User {

    /**
     * Returns the stored string as it is, which is null until setBaseUrl assigns something.
     */
    public String getBaseUrl() {
        return BaseUrl;
    }

    /**
     * Stores the argument as given, including null or an empty string; no trimming or format check
     * is done here.
     */
    public void setBaseUrl(String baseUrl) {
        BaseUrl = baseUrl;
    }

    /**
     * Kept apart from BaseUrl, so setting one URL never changes the other.
     */
    public String getBaseUrlOnlineClass() {
        return BaseUrlOnlineClass;
    }

    public void setBaseUrlOnlineClass(String baseUrlOnlineClass) {
        BaseUrlOnlineClass = baseUrlOnlineClass;
    }

    /**
     * Field names begin with a capital letter and most setter parameters begin with a lower-case
     * one. Java names are case-sensitive, so the two never clash, and those setters can assign the
     * field without this.
     */
    String BaseUrl;
    String BaseUrlOnlineClass;

    /**
     * The booleans from here to LoginStatus start as false and change only through their setters
     * or direct package access. Nothing ties one flag to another, so setting Activation leaves
     * ActivationStatus as it was.
     */
    String BackgroundImage;
    boolean Competition;
    boolean Absences;
    boolean DisciplineRecords;
    boolean Calendars;
    boolean Survey;
    boolean Testimonials;
    boolean OnlineClass;
    boolean Report;
    boolean TeacherMessage;
    boolean PublicNews;
    boolean News;
    boolean Gallery;
    boolean QuestionBank;
    boolean Activation;
    boolean Curriculum;
    boolean Buffet;
    boolean Homework;
    boolean OnlineExam;
    boolean ActivationStatus;
    boolean LoginStatus;
    /**
     * Username and Password are held as ordinary Strings, exactly as passed to their setters; this
     * class applies no encoding or masking.
     */
    String Username;
    String Password;
    String FullName;
    /**
     * Age, UserID and RoleID are plain ints that default to 0, so reading back 0 cannot by itself
     * tell "never set" from an explicit zero.
     */
    int Age;
    int UserID;
    String ClassNum;
    String SchoolName;
    int RoleID;
    String Term;
    String FeaturedNews;
    /**
     * The counters from here on default to 0 and accept any int, negative ones included, because
     * no setter checks a range. Each counter is independent of the others and of any boolean with
     * a similar name.
     */
    int testimonialCounter;
    int NewsCounter;
    int CompetitionCounter;
    int AbsenceCounter;
    int CurriculumCounter;
    int BuffetCounter;
    int ExamCounter;
    int ReportCounter;
    int Absence2Counter;
    int TestimonialCounter;
    int InvoiceCounter;
    int WeekPlanCounter;
    int GalleryCounter;
    int QbankCounter;
    public int getQbankCounter() {
        return QbankCounter;
    }

    /**
     * The parameter has the same name as the field and shadows it. The this. qualifier is what
     * makes the assignment reach the field; without it the value would be written back to the
     * parameter and the field would stay unchanged.
     */
    public void setQbankCounter(int QbankCounter) {
        this.QbankCounter = QbankCounter;
    }

    public int getGalleryCounter() {
        return GalleryCounter;
    }

    /**
     * Here the parameter differs from the field in the case of its first letter, so the bare name
     * GalleryCounter already refers to the field.
     */
    public void setGalleryCounter(int galleryCounter) {
        GalleryCounter = galleryCounter;
    }

    public int getWeekPlanCounter() {
        return WeekPlanCounter;
    }

    public void setWeekPlanCounter(int weekPlanCounter) {
        WeekPlanCounter = weekPlanCounter;
    }

    /**
     * Like the other String getters, this returns null rather than an empty string when nothing
     * was set, so callers must check before using the value.
     */
    public String getLogo() {
        return Logo;
    }

    public void setLogo(String logo) {
        Logo = logo;
    }

    String Logo;

    public boolean isSendMessage() {
        return SendMessage;
    }

    public void setSendMessage(boolean sendMessage) {
        SendMessage = sendMessage;
    }

    boolean SendMessage;

    public boolean isHomework() {
        return Homework;
    }

    public void setHomework(boolean homework) {
        Homework = homework;
    }

    public boolean isCurriculum() {
        return Curriculum;
    }
    public boolean isBuffet() {
        return Buffet;
    }
    public void setCurriculum(boolean curriculum) {
        Curriculum = curriculum;
    }
    public void setBuffet(boolean buffet) {
        Buffet = buffet;
    }



    public int getScoreCounter() {
        return ScoreCounter;
    }

    public int getExamCounter() {
        return ExamCounter;
    }

    public void setExamCounter(int examCounter) {
        ExamCounter = examCounter;
    }

    public void setScoreCounter(int scoreCounter) {
        ScoreCounter = scoreCounter;
    }

    /**
     * Declared after the methods that use it. Java allows this because the visibility of a field
     * inside its class does not depend on where it is declared.
     */
    int ScoreCounter;

    public int getHomeworkCounter() {
        return HomeworkCounter;
    }

    public void setHomeworkCounter(int homeworkCounter) {
        HomeworkCounter = homeworkCounter;
    }

    int HomeworkCounter;

    public boolean isActivation() {
        return Activation;
    }

    public void setActivation(boolean activation) {
        Activation = activation;
    }

    public String getTerm() {
        return Term;
    }

    /**
     * Returns 0 until setPlanID is called, because PlanID is a plain int.
     */
    public int getPlanID() {
        return PlanID;
    }

    public void setPlanID(int planID) {
        PlanID = planID;
    }

    int PlanID;

    public void setTerm(String term) {
        Term = term;
    }

    public String getFullName() {
        return FullName;
    }

    public void setFullName(String fullName) {
        FullName = fullName;
    }

    public int getAge() {
        return Age;
    }

    public String getUsername() {
        return Username;
    }

    public void setUsername(String username) {
        Username = username;
    }

    public void setAge(int age) {
        Age = age;
    }

    public boolean isQuestionBank() {
        return QuestionBank;
    }

    public void setQuestionBank(boolean questionBank) {
        QuestionBank = questionBank;
    }



    public boolean isSchedule() {
        return Schedule;
    }

    public void setSchedule(boolean schedule) {
        Schedule = schedule;
    }

    public boolean isLibrary() {
        return Library;
    }

    public void setLibrary(boolean library) {
        Library = library;
    }

    public boolean isArticle() {
        return Article;
    }

    public void setArticle(boolean article) {
        Article = article;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone)
    {
        Phone = phone;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getImage() {
        return Image;
    }
    /**
     * Reads FullImage, a field separate from Image. setImage updates only Image, so the two values
     * can differ.
     */
    public String getFullImage() {
        return FullImage;
    }

    public void setImage(String image) {
        Image = image;
    }

    public String getStage() {
        return Stage;
    }

    public void setStage(String stage) {
        Stage = stage;
    }

    /**
     * ClassNum is a String, so a value is kept exactly as given: "05" stays "05" rather than
     * becoming 5.
     */
    public String getClassNum() {
        return ClassNum;
    }

    public void setClassNum(String classNum) {
        ClassNum = classNum;
    }

    /**
     * School and SchoolName are separate fields with their own accessors, so setSchool never
     * changes what getSchoolName returns.
     */
    public String getSchool() {
        return School;
    }

    public void setSchool(String school) {
        School = school;
    }

    String Image;
    String FullImage;
    String Stage;
    String School;
    boolean Schedule;
    boolean Library;
    boolean Article;
    String Phone;
    String Mobile;
    String Address;
    String AboutSchool;
    int MessageCounter;
    boolean Message;
    boolean Grade;
    public boolean isOnlineExam() {
        return OnlineExam;
    }

    public void setOnlineExam(boolean onlineExam) {
        OnlineExam = onlineExam;
    }

    public boolean isGallery() {
        return Gallery;
    }

    public void setGallery(boolean gallery) {
        Gallery = gallery;
    }

    public boolean isNews() {
        return News;
    }

    public void setNews(boolean News) {
        // The parameter shadows the field here in the same way as in setQbankCounter, so this.News
        // is what updates the field.
        this.News = News;
    }

    public boolean isFinancial() {
        return Financial;
    }

    public void setFinancial(boolean Financial) {
        // The parameter shares the field's name, so the this. qualifier is needed for the field to
        // change.
        this.Financial = Financial;
    }

    boolean Financial;
    public String getAboutSchool() {
        return AboutSchool;
    }

    public void setAboutSchool(String aboutSchool) {
        AboutSchool = aboutSchool;
    }

    public String getSchoolName() {
        return SchoolName;
    }

    public void setSchoolName(String schoolName) {
        SchoolName = schoolName;
    }

    public boolean isMessage() {
        return Message;
    }

    public void setMessage(boolean message) {
        Message = message;
    }

    public boolean isGrade() {
        return Grade;
    }

    public void setGrade(boolean grade) {
        Grade = grade;
    }

    public int getAbsenceCounter() {
        return AbsenceCounter;
    }

    public void setAbsenceCounter(int absenceCounter) {
        AbsenceCounter = absenceCounter;
    }

    public void setNewsCounter(int newsCounter) {
        NewsCounter = newsCounter;
    }

    public int getCompetitionCounter() {
        return CompetitionCounter;
    }

    public void setCompetitionCounter(int competitionCounter) {
        CompetitionCounter = competitionCounter;
    }

    /**
     * AllCounter is stored, not computed from the other counters, so changing NewsCounter or any
     * other counter leaves it untouched.
     */
    public int getAllCounter() {
        return AllCounter;
    }

    public void setAllCounter(int allCounter) {
        AllCounter = allCounter;
    }

    public int getPollCounter() {
        return PollCounter;
    }

    public void setPollCounter(int pollCounter) {
        PollCounter = pollCounter;
    }

    int AllCounter;
    int PollCounter;



    public int getNewsCounter() {
        return NewsCounter;
    }

    public int getTestimonialCounter() {
        return TestimonialCounter;
    }
    public int getCurriculumCounter() {
        return CurriculumCounter;
    }
    public int getBuffetCounter() {
        return BuffetCounter;
    }
    public int getReportCounter() {
        return ReportCounter;
    }
    /**
     * Writes TestimonialCounter, the same field getTestimonialCounter reads, so the next get
     * returns the value just set.
     */
    public void setTestimonialCounter(int testimonialCounter) {
        TestimonialCounter = testimonialCounter;
    }

    /**
     * Absence2Counter and AbsenceCounter are separate fields; updating one leaves the other as it
     * was.
     */
    public int getAbsence2Counter() {
        return Absence2Counter;
    }

    public void setAbsence2Counter(int absence2Counter) {
        Absence2Counter = absence2Counter;
    }

    public void setCurriculumCounter(int CurriculumCounter) {
        // The parameter shares the field's name, so this. is needed for the field to change; the
        // same holds for the two setters below.
        this.CurriculumCounter = CurriculumCounter;
    }

    public void setBuffetCounter(int BuffetCounter) {
        this.BuffetCounter = BuffetCounter;
    }

    public void setReportCounter(int ReportCounter) {
        this.ReportCounter = ReportCounter;
    }
    public int getInvoiceCounter() {
        return InvoiceCounter;
    }

    public void setInvoiceCounter(int invoiceCounter) {
        InvoiceCounter = invoiceCounter;
    }

    public int getUserID() {
        return UserID;
    }

    public void setUserID(int userID) {
        UserID = userID;
    }

    public int getRoleID() {
        return RoleID;
    }

    public void setRoleID(int roleID) {
        RoleID = roleID;
    }

    /**
     * ActivationStatus is stored apart from Activation, and neither setter touches the other flag.
     */
    public boolean isActivationStatus() {
        return ActivationStatus;
    }

    public void setActivationStatus(boolean activationStatus) {
        ActivationStatus = activationStatus;
    }
    public String getBackgroundImage() {
        return BackgroundImage;
    }

    public void setBackgroundImage(String backgroundImage) {
        BackgroundImage = backgroundImage;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }

    /**
     * Only a stored flag: nothing in this class checks Username or Password before it becomes
     * true.
     */
    public boolean isLoginStatus() {
        return LoginStatus;
    }

    public void setLoginStatus(boolean loginStatus) {
        LoginStatus = loginStatus;
    }

    public String getFeaturedNews() {
        return FeaturedNews;
    }

    public void setFeaturedNews(String featuredNews) {
        FeaturedNews = featuredNews;
    }

    public int getMessageCounter() {
        return MessageCounter;
    }

    public void setMessageCounter(int messageCounter) {
        MessageCounter = messageCounter;
    }
    public boolean isCompetition() {
        return Competition;
    }

    public void setCompetition(boolean competition) {
        Competition = competition;
    }

    public boolean isAbsences() {
        return Absences;
    }

    public void setAbsences(boolean absences) {
        Absences = absences;
    }

    public boolean isDisciplineRecords() {
        return DisciplineRecords;
    }

    public void setDisciplineRecords(boolean disciplineRecords) {
        DisciplineRecords = disciplineRecords;
    }

    public boolean isCalendars() {
        return Calendars;
    }

    public void setCalendars(boolean calendars) {
        Calendars = calendars;
    }
    public boolean isSurvey() {
        return Survey;
    }

    public void setSurvey(boolean survey) {
        Survey = survey;
    }

    public boolean isTestimonials() {
        return Testimonials;
    }

    public void setTestimonials(boolean testimonials) {
        Testimonials = testimonials;
    }

    public boolean isOnlineClass() {
        return OnlineClass;
    }

    public void setOnlineClass(boolean onlineClass) {
        OnlineClass = onlineClass;
    }

    public boolean isReport() {
        return Report;
    }

    public void setReport(boolean report) {
        Report = report;
    }

    public boolean isTeacherMessage() {
        return TeacherMessage;
    }

    public void setTeacherMessage(boolean teacherMessage) {
        TeacherMessage = teacherMessage;
    }

    public boolean isPublicNews() {
        return PublicNews;
    }

    public void setPublicNews(boolean publicNews) {
        PublicNews = publicNews;
    }

}
