/*
 * A loading dialog whose content its Builder makes in code: a centred vertical layout with a
 * progress spinner and, when a message is set, a text under it. The Builder's setters chain. Each
 * create call makes a new dialog and does not show it.
 */
package cn.calsania.common.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.calsania.common.util.DipUtil;

/**
 * A spinner with a message.
 */
public class LoadingDailog extends Dialog {

    public LoadingDailog(Context context) {
        // This is a plain Dialog with the context's default theme; the Builder supplies its
        // content.
        super(context);
    }

    public static class Builder {

        private final Context context;
        private String message;
        /**
         * Both default to true, so back and a touch outside close the dialog unless they are
         * turned off.
         */
        private boolean cancelable = true;
        private boolean cancelOutside = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCancelOutside(boolean cancelOutside) {
            this.cancelOutside = cancelOutside;
            return this;
        }

        public LoadingDailog create() {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            int padding = DipUtil.calcFromDip(context, 16);
            layout.setPadding(padding, padding, padding, padding);
            layout.addView(new ProgressBar(context));
            // A null message leaves only the spinner; an empty string still adds an empty text
            // view.
            if (message != null) {
                TextView messageView = new TextView(context);
                messageView.setText(message);
                layout.addView(messageView);
            }
            LoadingDailog dialog = new LoadingDailog(context);
            dialog.setContentView(layout);
            dialog.setCancelable(cancelable);
            // This runs after setCancelable, and on the platform setCanceledOnTouchOutside(true)
            // turns cancelable back on. To block back, both flags must be false.
            dialog.setCanceledOnTouchOutside(cancelOutside);
            return dialog;
        }
    }
}
