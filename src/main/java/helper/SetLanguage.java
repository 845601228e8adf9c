package helper;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class SetLanguage {
    private Activity mActivity;
    private SettingsPreferences prefs;

    public SetLanguage(Activity mActivity, SettingsPreferences prefs) {
        this.mActivity = mActivity;
        this.prefs = prefs;
    }

    /**
     * Applies the stored language or adopts the system one. Only de, en and it are handled; any
     * other system language falls back to German unless the user has picked a language. The stored
     * value is changed only when the user has not picked one.
     */
    public void setDisplayLanguage() {
        String systemLanguage = Resources.getSystem().getConfiguration().locale.getLanguage();
        String currentLanguage = prefs.getLanguage();
        boolean languageChanged = prefs.getChangedLanguage();

        if(!systemLanguage.equals(currentLanguage)) {
            if(systemLanguage.equals("de") || systemLanguage.equals("en") || systemLanguage.equals("it")) {
                if(languageChanged) { // System-Language and current language differ from one another and User has changed language in the settings
                    if (currentLanguage.equals("de")) {
                        setLocal("de");
                        // recreate() rebuilds the activity so the new locale is shown. The
                        // persisted App_Recreated flag allows one recreation while it stays set,
                        // so repeated calls do not restart the activity again.
                        if(!prefs.isAppRecreated()) {
                            mActivity.recreate();
                            prefs.setAppRecreated(true);
                        }
                    }
                    if (currentLanguage.equals("en")) {
                        setLocal("en");
                        if(!prefs.isAppRecreated()) {
                            mActivity.recreate();
                            prefs.setAppRecreated(true);
                        }
                    }
                    if (currentLanguage.equals("it")) {
                        setLocal("it");
                        if(!prefs.isAppRecreated()) {
                            mActivity.recreate();
                            prefs.setAppRecreated(true);
                        }
                    }
                }
                else { // System-Language and App differ from one another and User has NOT changed language in the settings
                    // The system language is only stored here, not applied. A later call then
                    // finds both languages equal and applies it in the final branch.
                    prefs.setLanguage(systemLanguage);
                }
            }
            else { // System-Language is a different language than the ones above --> show German instead
                // Unlike the other branches, this one never recreates the activity. A stored value
                // other than de, en or it applies no locale at all.
                if(languageChanged) { // System-Language not in [de, en, it] and User has changed language in the settings
                    if(currentLanguage.equals("de")) {
                        setLocal("de");
                    }
                    if(currentLanguage.equals("en")) {
                        setLocal("en");
                    }
                    if(currentLanguage.equals("it")) {
                        setLocal("it");
                    }
                }
                else{ // System-Language not in [de, en, it] and User has NOT changed language in the settings --> display German
                    prefs.setLanguage("de");
                    setLocal("de");
                    if(!prefs.isAppRecreated()) {
                        mActivity.recreate();
                        prefs.setAppRecreated(true);
                    }
                }
            }
        }
        else { // System-Language is the same as currentLanguage
            if (currentLanguage.equals("de")) {
                setLocal("de");
                if(!prefs.isAppRecreated()) {
                    mActivity.recreate();
                    prefs.setAppRecreated(true);
                }
            }
            if (currentLanguage.equals("en")) {
                setLocal("en");
                if(!prefs.isAppRecreated()) {
                    mActivity.recreate();
                    prefs.setAppRecreated(true);
                }
            }
            if (currentLanguage.equals("it")) {
                setLocal("it");
                if(!prefs.isAppRecreated()) {
                    mActivity.recreate();
                    prefs.setAppRecreated(true);
                }
            }
        }
    }

    /**
     *
     * @param languageChangedTo E.g.: en, de, it
     */
    public void setLocal(String languageChangedTo){
        // Locale.setDefault changes the process-wide default locale, so later formatting that
        // relies on the default uses it as well.
        Locale local = new Locale(languageChangedTo);
        Locale.setDefault(local);
        Configuration  config = mActivity.getResources().getConfiguration();
        config.setLocale(local);
        mActivity.getResources().updateConfiguration(config, mActivity.getResources().getDisplayMetrics());
    }
}
