/*
 * Holds one invoice as plain fields with getters and setters: title, description, creation date,
 * deadline, amount, payment details, a paid flag and a kind. The amount and all dates are strings,
 * and nothing here parses or checks them.
 */
package ir.brabetix.madyar.Entities;

public class Invoice {
    /**
     * Resid, ChekNumber, CardNumber, PaymentDate and CustomerAccountNumber hold payment details;
     * each stays null until its setter runs.
     */
    String Resid;
    String ChekNumber;
    String CardNumber;
    String PaymentDate;
    String CustomerAccountNumber;
    int ID;
    String Title;
    String Description;
    String CreationDate;
    String Deadline;
    /**
     * The amount is a string, so totals or comparisons need parsing first.
     */
    String Amount;
    /**
     * An int rather than a boolean, read and written through getPaid and setPaid; this class
     * assigns no meaning to its values.
     */
    int IsPaid;
    /**
     * An int code with getKind and setKind; nothing here interprets it.
     */
    int Kind;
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

    public String getDescription() {
        return Description;
    }

    public String getResid() {
        return Resid;
    }
    public void setResid(String resid) {
        Resid = resid;
    }
    public void setDescription(String description) {
        Description = description;
    }
    public String getPaymentDate() {
        return PaymentDate;
    }
    public void setPaymentDate(String paymentDate) {
        PaymentDate = paymentDate;
    }
    public String getAmount() {
        return Amount;
    }
    public void setAmount(String amount) {
        Amount = amount;
    }
    public String getCreationDate() {
        return CreationDate;
    }
    public void setCreationDate(String creationDate) {
        CreationDate = creationDate;
    }
    public String getDeadline() {
        return Deadline;
    }
    public void setDeadline(String deadline) {
        Deadline = deadline;
    }
    public int getPaid() {
        return IsPaid;
    }
    public void setPaid(int isPaid) {
        IsPaid = isPaid;
    }
    public int getKind() {
        return Kind;
    }
    public void setKind(int kind) {
        Kind = kind;
    }

    public String getChekNumber() {
        return ChekNumber;
    }

    public void setChekNumber(String chekNumber) {
        ChekNumber = chekNumber;
    }

    public String getCardNumber() {
        return CardNumber;
    }

    public void setCardNumber(String cardNumber) {
        CardNumber = cardNumber;
    }

    public String getCustomerAccountNumber() {
        return CustomerAccountNumber;
    }

    public void setCustomerAccountNumber(String customerAccountNumber) {
        CustomerAccountNumber = customerAccountNumber;
    }

}
