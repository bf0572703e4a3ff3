/*
 * Declares the Retrofit endpoints the app calls on its server; each method returns a Call that
 * callers run with execute or enqueue. Paths are relative to the base URL of the Retrofit instance
 * that creates this interface. Most endpoints are GETs whose arguments all travel as URL query
 * parameters. Response bodies are converted into entity classes, JsonObject, String or Integer, or
 * are left raw as ResponseBody. Query keys and path casing go out exactly as written here.
 */
package ir.brabetix.madyar.WebServices;

import com.google.gson.JsonObject;

import ir.brabetix.madyar.Entities.Absence;
import ir.brabetix.madyar.Entities.Exam;
import ir.brabetix.madyar.Entities.ForgetPassword;
import ir.brabetix.madyar.Entities.Grade;
import ir.brabetix.madyar.Entities.Invoice;
import ir.brabetix.madyar.Entities.Message;
import ir.brabetix.madyar.Entities.News;
import ir.brabetix.madyar.Entities.Personnel;
import ir.brabetix.madyar.Entities.PhotoVideo;
import ir.brabetix.madyar.Entities.PrimaryInfo;
import ir.brabetix.madyar.Entities.User;
import ir.brabetix.madyar.Entities.UserPassData;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface MadyarAPI {

    @GET("home/forgetapi")
    Call<ForgetPassword> forgetPassword(@Query("usename") String Mobile);

    @GET("AppDataAPI/GetAppData")
    Call<PrimaryInfo> getPrimaryInfo();

    @GET("NewsAPI/GetAppSlider")
    Call<List<PhotoVideo>> getAppSlider(@Query("UserID") int UserID);

    @GET("NewsAPI/GetNews")
    Call<List<News>> getNews(@Query("UserID") int UserID, @Query("SearchString") String SearchString);

    /**
     * The whole JsonObject is serialized as the request body. The path is TeacherApi/InsertScore
     * despite the method's generic name.
     */
    @POST("TeacherApi/InsertScore")
    Call<JsonObject> postRawJSON(@Body JsonObject App);

    @GET("UserAPI/GetUserData")
    Call<User> getStudentInfo(@Query("CurrentUserID") int CurrentUserID);

    @GET("OnlineExamAPI/GetQuestions")
    Call<List<Exam>> getQuestions(@Query("UserID") int UserID, @Query("ExamID") int ExamID);

    @GET("personnelAPI/GetPersonnel")
    Call<List<Personnel>> getPersonnel(@Query("ID") int ID);

    @GET("SchoolAPI/GetSchoolData")
    Call<User> getUserData(@Query("UserID") int UserID);

    @GET("ScoreAPI/GetLessons")
    Call<List<Exam>> getCourse(@Query("UserID") int UserID);

    @GET("OnlineExamapi/GetExams")
    Call<List<Exam>> getExam(@Query("UserID") int UserID);

    @GET("AbsenceAPI/GetStudentAbsence")
    Call<List<Absence>> getAbsenceList(@Query("UserID") int UserID);

    /**
     * CurrentUserID is a String here, while most endpoints take an int user ID.
     */
    @GET("LoginAPI/Exit")
    Call<String> exit(@Query("CurrentUserID") String CurrentUserID);

    @GET("AppDataAPI/InsertAppRequest")
    Call<ResponseBody> sendRequest(@Query("Name") String Name, @Query("SchoolName") String SchoolName, @Query("City") String City,
                                   @Query("SchoolAddress") String SchoolAddress, @Query("Phone") String Phone,
                                   @Query("Mobile") String Mobile, @Query("Role") String Role);

    @GET("invoiceAPI/GetInvoiceList")
    Call<List<Invoice>> getInvoice(@Query("UserID") int UserID);

    @GET("invoiceAPI/payInvoice")
    Call<ResponseBody> onlinePayment(@Query("UserID") int UserID, @Query("InvoiceID") int InvoiceID);

    @GET("LoginAPI/CheckPayStatus")
    Call<ResponseBody> checkPayStatus(@Query("UserID") int UserID);

    @GET("invoiceAPI/payInvoiceOffline")
    Call<ResponseBody> offlinePayment(@Query("UserID") int UserID, @Query("InvoiceID") int InvoiceID, @Query("Resid") String Resid);

    @GET("ContactAPI/SendMessage")
    Call<ResponseBody> sendProblem(@Query("UserID") int UserID, @Query("Content") String Content);

    @GET("AbsenceAPI/UpdateResponse")
    Call<ResponseBody> sendRes(@Query("UserID") int UserID, @Query("AbsenceID") int AbsenceID, @Query("Response") String Response);

    @GET("ScoreAPI/GetScores")
    Call<List<Grade>> getScore(@Query("UserID") int UserID);

    @GET("HomeworkAPI/GetHomeworkList")
    Call<List<Message>> getHomeworkList(@Query("UserID") int UserID);

    @GET("HomeworkAPI/GetHomeworks")
    Call<List<Message>> getSentHomework(@Query("ID") int ID, @Query("ContactID") String ContactID);

    @GET("OnlineExamAPI/GetResult")
    Call<Exam> getResult(@Query("UserID") int UserID, @Query("ExamID") int ExamID);

    @GET("OnlineExamAPI/Finish")
    Call<ResponseBody> finishExam(@Query("UserID") int UserID, @Query("ExamID") int ExamID);

    @GET("OnlineExamAPI/InsertAnswer")
    Call<ResponseBody> sendAnswer(@Query("UserID") int UserID, @Query("QuestionID") int QuestionID, @Query("Answer") int Answer);

    /**
     * A POST with no body: UserID, ExamID and the whole answer JSON travel URL-encoded in the
     * query string.
     */
    @POST("OnlineExamAPi/InsertAnswersJson")
    Call<ResponseBody> sendExamAnswers(@Query("UserID") int UserID, @Query("ExamID") int ExamID, @Query("Json") String Json);

    @GET("LoginAPI/Change_Password")
    Call<String> changeSitePassword(@Query("CurrentUserID") String CurrentUserID, @Query("OldPassword") String OldPassword, @Query("NewPassword") String NewPassword);

    @GET("LoginAPI/ChangeStudent_Password")
    Call<String> changeSiteStudentPassword(@Query("CurrentUserID") String CurrentUserID, @Query("NewPassword") String NewPassword);

    @GET("LoginAPI/CheckCell_Pass")
    Call<ResponseBody> checkPassword(@Query("UserID") String UserID, @Query("Password") String Password);

    @GET("LoginAPI/SetTokenID")
    Call<String> setTokenID(@Query("CurrentUserID") String CurrentUserID, @Query("TokenID") String TokenID);

    @GET("GalleryAPI/GetGallery")
    Call<List<PhotoVideo>> getGalleryItem(@Query("UserID") int UserID);

    /**
     * BagService calls this every 30 seconds and reads only the counter fields and featured news
     * from the returned User.
     */
    @GET("MessageAPI/MessageCounter")
    Call<User> getNotification(@Query("UserID") int UserID);

    @GET("LoginAPI/InsertCode")
    Call<String> insertCode(@Query("CurrentUserID") String CurrentUserID, @Query("ActivationCode") String ActivationCode, @Query("TokenID") String TokenID);

    @FormUrlEncoded
    @POST("MessageAPI/PostMessage")
    Call<Message> sendMessage(@Field("id") int id, @Field("contactid") int contactid, @Field("message") String message);

    @GET("MessageAPI/GetMessages")
    Call<List<Message>> getConversation(@Query("id") int id, @Query("contactid") int contactid);

    @GET("MessageAPI/GetConversation")
    Call<List<Message>> getConversationsList(@Query("id") int id);

    /**
     * The file part carries its own headers. The int id and contactid parts are turned into part
     * bodies by the configured converter.
     */
    @Multipart
    @POST("MessageAPI/PostFileMessage")
    Call<Message> uploadFile(@Part MultipartBody.Part file, @Part("id") int id, @Part("contactid") int contactid);

    @GET
    Call<ResponseBody> downloadFile(@Url String fileUrl);

    @GET("LoginAPI/CheckCell")
    Call<ResponseBody> checkPermission(@Query("CellPhone") String CellPhone);

    /**
     * The response body is converted straight into an Integer.
     */
    @GET("MessageAPI/GetDeliveredCounter")
    Call<Integer> DeliveryCounter(@Query("id") int id, @Query("contactid") int contactid);

    @GET("LoginAPI/UserPassChecker")
    Call<UserPassData> userPassChecker(@Query("username") String username, @Query("password") String password);

    @GET("SMSAPI/Send")
    Call<String> sendActivationSMS(@Query("Number") String number, @Query("Message") String message);
}
