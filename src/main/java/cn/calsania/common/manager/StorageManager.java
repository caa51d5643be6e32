/*
 * Lazily opens the private preference file on first use and keeps one SharedPreferences and one
 * Editor for the whole process. Callers chain puts on the shared editor and call commit
 * themselves.
 */
package cn.calsania.common.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preference file, with one shared editor.
 */
public class StorageManager {

    private static final String PREFERENCES_NAME = "hlmy_preferences";

    private static StorageManager instance;

    private final SharedPreferences sharedPreferences;
    private final SharedPreferences.Editor editor;

    /**
     * ContextManager must already hold a context; otherwise getContext() returns null and this
     * line throws NullPointerException.
     */
    private StorageManager() {
        sharedPreferences = ContextManager.getInstance().getContext()
                .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    public static synchronized StorageManager getInstance() {
        if (instance == null) {
            instance = new StorageManager();
        }
        return instance;
    }

    public static SharedPreferences getSharedPreferences() {
        return getInstance().sharedPreferences;
    }

    /**
     * Every caller gets the same Editor, so changes that one caller has not yet committed are
     * written by whichever commit comes next.
     */
    public static SharedPreferences.Editor getEditor() {
        return getInstance().editor;
    }
}
