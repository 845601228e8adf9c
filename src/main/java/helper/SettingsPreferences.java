/*
 * Wraps one private SharedPreferences file named "mainPrefs" in typed getter and setter pairs,
 * where each pair shares one string key. Setters write with apply(), so the new value is visible
 * to later getters at once while the disk write happens in the background. When a key has never
 * been written, each getter returns a fixed fallback, and the language fallback comes from a
 * string resource. SetLanguage reads the language, changeLanguage and App_Recreated entries
 * together to pick a locale and to decide whether the activity is recreated.
 */
package helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.rothenberger.rodatamobile.R;

public class SettingsPreferences {

    /**
     * Every instance built with any Activity of the same app reads and writes the same "mainPrefs"
     * store, so values set through one instance are seen by all others.
     */
    private final SharedPreferences prefs;
    /**
     * Resolved once in the constructor, so the fallback is in the locale active at that moment and
     * does not follow a later locale change on this instance.
     */
    private final String languageDefault;

    public SettingsPreferences(Activity a_mainActivity) {
        prefs = a_mainActivity.getSharedPreferences("mainPrefs", Context.MODE_PRIVATE);
        languageDefault = a_mainActivity.getString(R.string.languageKey_default);
    }

    /**
     * Stored under "activityState"; the getter returns false until this has been called with true.
     */
    public void setActivityFirstStart(boolean activityState) {
        prefs.edit().putBoolean("activityState", activityState).apply();
    }

    public boolean isActivityFirstStart() {
        return prefs.getBoolean("activityState", false);
    }

    /**
     * Returns the resource fallback until setLanguage runs; SetLanguage compares this value with
     * the system language code, such as "de", and only acts on "de", "en" or "it".
     */
    public String getLanguage() {
        return prefs.getString("language", languageDefault);
    }

    public void setLanguage(String s) {
        prefs.edit().putString("language", s).apply();
    }

    /**
     * Defaults to false; SetLanguage then overwrites the stored language with the system one, or
     * with "de" if the system language is not one it handles.
     */
    public void setChangedLanguage(boolean changed) {
        prefs.edit().putBoolean("changeLanguage", changed).apply();
    }

    public boolean getChangedLanguage() {
        return prefs.getBoolean("changeLanguage", false);
    }

    /**
     * SetLanguage sets this to true right after calling recreate(), so with the default false only
     * the first matching call recreates the activity and later calls just set the locale.
     */
    public void setAppRecreated(boolean recreated) {prefs.edit().putBoolean("App_Recreated", recreated).apply(); }

    public boolean isAppRecreated () { return prefs.getBoolean("App_Recreated", false); }

    /**
     * All Wi-Fi values, port included, are stored as strings, so callers must parse the port
     * themselves; each getter returns a fixed value until its setter is used.
     */
    public String getWiFiSSID() {
        return prefs.getString("wifiSSID", "GWV3");
    }

    public void setWiFiSSID(String s) {
        prefs.edit().putString("wifiSSID", s).apply();
    }

    public String getIP() {
        return prefs.getString("wifiIP", "192.168.1.1");
    }

    public void setIP(String s) {
        prefs.edit().putString("wifiIP", s).apply();
    }

    public String getPort() {
        return prefs.getString("wifiPort", "9595");
    }

    public void setPort(String s) {
        prefs.edit().putString("wifiPort", s).apply();
    }

    public String getWiFiPassword() {
        return prefs.getString("wifiPassword", "12345");
    }

    public void setWiFiPassword(String s) {
        prefs.edit().putString("wifiPassword", s).apply();
    }

    /**
     * Defaults to false, so code checking this flag sees "not created" on a fresh install.
     */
    public boolean getDirectoryCreated() {
        return prefs.getBoolean("DirectoryCreated", false);
    }

    public void setDirectoryCreated(boolean directoryCreated) {
        prefs.edit().putBoolean("DirectoryCreated", directoryCreated).apply();
    }

    public boolean getIsLogoSaved() {
        return prefs.getBoolean("IsLogoSaved", false);
    }

    public void setIsLogoSaved(boolean isLogoSaved) {
        prefs.edit().putBoolean("IsLogoSaved", isLogoSaved).apply();
    }

    /**
     * Kept under the key "LogoPath" and returns an empty string while nothing is stored.
     */
    public String getLogoName() {
        return prefs.getString("LogoPath", "");
    }

    public void setLogoName(String logoPath) {
        prefs.edit().putString("LogoPath", logoPath).apply();
    }

    /**
     * The company and address getters return fixed sample text until their setters have written a
     * value.
     */
    public String getCompanyName() {
        return prefs.getString("CompanyName", "Examplecorp");
    }

    public void setCompanyName(String companyName) {
        prefs.edit().putString("CompanyName", companyName).apply();
    }

    public String getCompanyName2() {
        return prefs.getString("CompanyName2", "Sample Tools Ltd");
    }

    public void setCompanyName2(String companyName2) {
        prefs.edit().putString("CompanyName2", companyName2).apply();
    }

    public String getStreet() {
        return prefs.getString("Street", "Sample Street 1");
    }

    public void setStreet(String street) {
        prefs.edit().putString("Street", street).apply();
    }

    public String getPostalCode() {
        return prefs.getString("PostalCode", "00000");
    }

    public void setPostalCode(String postalCode) {
        prefs.edit().putString("PostalCode", postalCode).apply();
    }

    public String getCity() {
        return prefs.getString("City", "Sampletown");
    }

    public void setCity(String city) {
        prefs.edit().putString("City", city).apply();
    }

    public void setDisplayAnpassValues(boolean displayAnpassValues) {
        prefs.edit().putBoolean("displayAnpassValues", displayAnpassValues).apply();
    }

    /**
     * Unlike the other boolean entries here, this one defaults to true when never written.
     */
    public boolean getDisplayAnpassValues() {
        return prefs.getBoolean("displayAnpassValues", true);
    }

    public void setPdfCreated(boolean pdfCreated) { prefs.edit().putBoolean("PdfCreated", pdfCreated).apply(); }

    /**
     * Read from the key "PdfPath"; an empty string means no path has been stored.
     */
    public String getPath() {
        return prefs.getString("PdfPath", "");
    }

    public void setPath(String path) { prefs.edit().putString("PdfPath", path).apply(); }

    public void setPrivacyAccepted(boolean isPrivacyAccepted) {
        prefs.edit().putBoolean("privacyAccepted", isPrivacyAccepted).apply();
    }

    /**
     * Kept apart from privacyOnceAccepted; both default to false and are written independently, so
     * either can be true while the other is false.
     */
    public boolean isPrivacyAccepted() {
        return prefs.getBoolean("privacyAccepted", false);
    }

    public void setPrivacyOnceAccepted(boolean isPrivacyOnceAccepted) {
        prefs.edit().putBoolean("privacyOnceAccepted", isPrivacyOnceAccepted).apply();
    }

    public boolean isPrivacyOnceAccepted() {
        return prefs.getBoolean("privacyOnceAccepted", false);
    }

    /**
     * Privacy and imprint dates are stored as the strings callers pass in, with an empty default,
     * so any date parsing or comparison is left to the caller.
     */
    public String getAccPrivacyGlobalFileDate() {
        return prefs.getString("AcceptedPrivacyGlobalDate", "");
    }

    public void setAccPrivacyGlobalFileDate(String accPrivacyGlobalFileDate) {
        prefs.edit().putString("AcceptedPrivacyGlobalDate", accPrivacyGlobalFileDate).apply();
    }

    public String getAccPrivacyFileDate() {
        return prefs.getString("AcceptedPrivacyDate", "");
    }

    public void setAccPrivacyFileDate(String accPrivacyFileDate) {
        prefs.edit().putString("AcceptedPrivacyDate", accPrivacyFileDate).apply();
    }

    public String getLastModifiedDateGlobalPrivacy() {
        return prefs.getString("LastModifiedDateGlobalPrivacy", "");
    }

    public void setLastModifiedDateGlobalPrivacy(String lastModifiedDateGlobalPrivacy) {
        prefs.edit().putString("LastModifiedDateGlobalPrivacy", lastModifiedDateGlobalPrivacy).apply();
    }

    public String getLastModifiedDatePrivacy() {
        return prefs.getString("LastModifiedDatePrivacy", "");
    }

    public void setLastModifiedDatePrivacy(String lastModifiedDatePrivacy) {
        prefs.edit().putString("LastModifiedDatePrivacy", lastModifiedDatePrivacy).apply();
    }

    /**
     * An empty string is returned until a privacy file path has been stored.
     */
    public String getPrivacyFilePath() {
        return prefs.getString("PrivacyFilePath", "");
    }

    public void setPrivacyFilePath(String privacyFilePath) {
        prefs.edit().putString("PrivacyFilePath", privacyFilePath).apply();
    }

    public String getLastModifiedDateImprint() {
        return prefs.getString("LastModifiedDateImprint", "");
    }

    public void setLastModifiedDateImprint(String lastModifiedDateImprint) {
        prefs.edit().putString("LastModifiedDateImprint", lastModifiedDateImprint).apply();
    }

    /**
     * Kept separate from LastModifiedDateImprint, so a saved date and a last-modified date can be
     * compared by the caller.
     */
    public String getSavedImprintDate() {
        return prefs.getString("SavedImprintDate", "");
    }

    public void setSavedImprintDate(String savedImprintDate) {
        prefs.edit().putString("SavedImprintDate", savedImprintDate).apply();
    }

    public String getImprintFilePath() {
        return prefs.getString("ImprintFilePath", "");
    }

    public void setImprintFilePath(String imprintFilePath) {
        prefs.edit().putString("ImprintFilePath", imprintFilePath).apply();
    }
}
