/*
 * Holds one news item with an ID, title, image reference, sending date and content, all through
 * plain getters and setters.
 */
package ir.brabetix.madyar.Entities;

public class News {
    String Title;
    int ID;
    String Image;
    /**
     * The sending date is kept as a string; nothing here parses it.
     */
    String SendingDate;
    String Content;
    public int getID() {
        return ID;
    }
    public void setID(int ID) { this.ID = ID; }
    public String getTitle() {
        return Title;
    }
    public void setTitle(String title) {
        Title = title;
    }
    public String getContent() {
        return Content;
    }
    public void setContent(String content) {
        Content = content;
    }
    public String getSendingDate() {
        return SendingDate;
    }
    public void setSendingDate(String sendingDate) {
        SendingDate = sendingDate;
    }
    public String getImage() {
        return Image;
    }
    public void setImage(String image) {
        Image = image;
    }
}
