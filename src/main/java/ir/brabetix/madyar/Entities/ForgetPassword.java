package ir.brabetix.madyar.Entities;

/**
 * The server's answer to a request for a new activation code: Ok, or the reason in Msg.
 */
public class ForgetPassword {
    boolean Ok;
    String Msg;

    public boolean isOk() {
        return Ok;
    }

    public String getMsg() {
        return Msg;
    }
}
