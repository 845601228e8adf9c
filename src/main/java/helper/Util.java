/*
 * Holds shared static flags; InternetCountDownTimer reads dataPrivacyText when its countdown
 * finishes.
 */
package helper;

public class Util {
    public static boolean dataPrivacyText = false;
    public static boolean impressumText = false;
}
