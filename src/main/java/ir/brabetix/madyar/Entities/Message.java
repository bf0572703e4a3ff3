/*
 * Holds one chat message: sender and receiver IDs, send date, text, sender name, a send status, a
 * delivery flag and a progress value. The constructor fills the text, sender, date, status and
 * delivery flag. ID, ToCurrentUserID, FullName and Progress keep their defaults until they are
 * set.
 */
package ir.brabetix.madyar.Entities;

public class Message {

    public int ID;
    public int FromCurrentUserID;
    public int ToCurrentUserID;
    public String SendingDate;
    public String Message;
    public String FullName;
    int MessageSentStatus;
    /**
     * A boxed Boolean that getDelivered unboxes, so it must not be null when read; the constructor
     * always gives it a value.
     */
    public Boolean Delivered;
    int Progress;

    public Message(String message,int fromCurrentUserID,String sendingDate,int messageSentStatus,boolean delivered){
        this.Message = message;
        this.FromCurrentUserID = fromCurrentUserID;
        this.SendingDate = sendingDate;
        this.MessageSentStatus = messageSentStatus;
        this.Delivered = delivered;
    }

    /**
     * getId and setId read and write the ID field.
     */
    public int getId() {
        return ID;
    }
    public void setId(int id) {
        this.ID = id;
    }
    public int getFromCurrentUserID() {
        return FromCurrentUserID;
    }
    public void setFromCurrentUserID(int fromCurrentUserID) {
        this.FromCurrentUserID = fromCurrentUserID;
    }
    public int getToCurrentUserID() {
        return ToCurrentUserID;
    }
    public void setToCurrentUserID(int ToCurrentUserID) {
        this.ToCurrentUserID = ToCurrentUserID;
    }
    public String getSendingDate() {
        return SendingDate;
    }
    public void setSendingDate(String sendingDate) {
        this.SendingDate = sendingDate;
    }
    public String getMessage() {
        return Message;
    }
    public int getProgress() {
        return Progress;
    }
    public void setProgress(int progress) {
        this.Progress = progress;
    }
    public void setMessage(String message) {
        this.Message = message;
    }

    /**
     * getSender and setSender are aliases for FromCurrentUserID, the same field the constructor
     * fills.
     */
    public int getSender() {
        return FromCurrentUserID;
    }
    public boolean getDelivered() {
        return Delivered;
    }
    public void setSender(int sender) {
        this.FromCurrentUserID = sender;
    }
    public String getFullName() { return FullName; }
    public int getMessageSentStatus() { return MessageSentStatus; }
    public void setMessageSentStatus(int MessageSentStatus) {  this.MessageSentStatus = MessageSentStatus; }
    public void setFullName(String fullName) { this.FullName = fullName; }
}
