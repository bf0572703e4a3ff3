package ir.brabetix.madyar.utils;

/**
 * Checks on text the user types.
 */
public class StringUtils {

    /** An Iranian mobile number: 09 and nine more digits. */
    public static boolean isValidPhoneNumber(String phoneNumber) {
        return phoneNumber != null && phoneNumber.matches("09\\d{9}");
    }
}
