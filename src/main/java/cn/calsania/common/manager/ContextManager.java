package cn.calsania.common.manager;

import android.content.Context;

/**
 * Holds the application context; HlmyApplication sets it before anything else runs.
 */
public class ContextManager {

    private static final ContextManager instance = new ContextManager();

    private Context context;

    public static ContextManager getInstance() {
        return instance;
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
