/*
 * Builds AlertDialogs that the back key and outside touches cannot dismiss. A one-button message
 * dialog and a two-button confirm dialog are returned unshown. A general dialog is shown
 * immediately and includes only the parts whose arguments are non-null.
 */
package cn.calsania.common.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class DialogUtils {

    /**
     * Sentinel for iconId that means no icon; any other value is passed to setIcon as a drawable
     * resource id.
     */
    public static final int NO_ICON = -1;


    public static Dialog createMessageDialog(Context context,
                                             String title, String message, String btnTextMessage,
                                             DialogInterface.OnClickListener clickListener, int iconId) {
        AlertDialog.Builder ab = new AlertDialog.Builder(context);

        if (iconId != NO_ICON) {
            ab.setIcon(iconId);
        }

        ab.setTitle(title);
        ab.setMessage(message);
        ab.setCancelable(false);
        // The single button sits in the negative slot. Because the dialog is not cancelable,
        // tapping it is the only way for the user to close the dialog.
        ab.setNegativeButton(btnTextMessage, clickListener);
        return ab.create();
    }


    public static Dialog createConfirmDialog(Context context, String title, String message, String btnTextMessageYes, String btnTextMessageNo, DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener, int iconId) {
        AlertDialog.Builder ab = new AlertDialog.Builder(context);
        if (iconId != NO_ICON) {
            ab.setIcon(iconId);
        }
        ab.setTitle(title);
        ab.setCancelable(false);
        ab.setMessage(message);
        // Yes goes in the positive slot and No in the negative slot. Either button dismisses the
        // dialog after its listener runs, and a null listener just dismisses it.
        ab.setPositiveButton(btnTextMessageYes, yesListener);
        ab.setNegativeButton(btnTextMessageNo, noListener);
        return ab.create();
    }

    public static void showBaseDialog(Context context,
                                      String title, String message, View view, String positive, DialogInterface.OnClickListener positiveClick, String negative, DialogInterface.OnClickListener negativeClick) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        if (title != null) {
            builder.setTitle(title);
        }
        if (message != null) {
            builder.setMessage(message);
        }
        if (view != null) {
            builder.setView(view);
        }
        // A button appears only when its label is non-null. With a null listener it still appears
        // and simply closes the dialog.
        if (positive != null) {
            if (positiveClick != null) {
                builder.setPositiveButton(positive, positiveClick);
            } else {
                builder.setPositiveButton(positive, null);
            }
        }
        if (negative != null) {
            if (negativeClick != null) {
                builder.setNegativeButton(negative, negativeClick);
            } else {
                builder.setNegativeButton(negative, null);
            }
        }
        // The dialog is shown before returning and no reference is handed back, so only its
        // buttons can close it. context must be able to host a window, such as a running Activity.
        Dialog dialog = builder.create();
        dialog.show();
    }
}
