/*
 * Builds and shows a full-width modal dialog from the public text fields, and wires all three
 * buttons to one shared click listener. show() first tears down any dialog already open, then,
 * under this object's monitor, creates a new Dialog and inflates the layout. It fills in the title
 * and message and chooses between a single OK button and a negative/positive pair depending on
 * okText. While a dialog is open, a receiver for the system close-dialogs broadcast stays
 * registered. dismissDialog() unregisters that receiver in the same step as dismissing, so each
 * registration is undone once. dismiss() additionally posts what=2 to the current handler.
 */
package com.evtaro.desktoppet.common_ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.anquao.wedoyr.R;

import java.lang.ref.WeakReference;

public final class CustomAlertDialog {
    /**
     * Set before show(); when null, the layout's own title text stays.
     */
    public String title;
    public String message;
    public String positiveText;
    public String negativeText;
    /**
     * When non-empty, show() displays only the OK button and hides the positive/negative
     * container; otherwise positiveText and negativeText are used.
     */
    public String okText;
    public DismissListener dismissListener;
    /**
     * A single listener instance, built with a reference to this wrapper, serves all three
     * buttons.
     */
    private final View.OnClickListener clickListener = new AlertButtonListener(this);
    public interface DismissListener {
        void onDismiss();
    }
    View positiveButton;
    View negativeButton;
    private View okButton;
    private Context context;
    private Window window;

    /**
     * Non-null exactly while a dialog is shown and the receiver is registered; read and reset
     * under the monitor of this.
     */
    Dialog dialog;
    /**
     * Replaced by a new ButtonHandler on every show() and kept after dismissal, so dismiss() can
     * still post to it.
     */
    Handler handler;
    /**
     * Registered at the end of show() and unregistered in dismissDialog(); show() dismisses first,
     * so it is never registered twice by this class.
     */
    private CustomAlertDialogReceiver receiver = new CustomAlertDialogReceiver();
    private DialogInterface.OnClickListener buttonListener = new AlertDismissListener(this);
    public CustomAlertDialog(Context context2) {
        context = context2;
    }

    /**
     * Closes any open dialog; when none is open, only the what=2 message is posted, and only if
     * show() has ever run.
     */
    public final void dismiss() {
        dismissDialog();
        if (handler != null) {
            handler.obtainMessage(2).sendToTarget();
        }
    }

    private void dismissDialog() {
        Dialog dialog2;
        // The null check, unregister and reset run under the same monitor as show(), so a
        // registration is undone once and the dialog is dismissed once.
        synchronized (this) {
            if (dialog != null) {
                context.unregisterReceiver(receiver);
                dialog.dismiss();
                dialog2 = null;
                dialog = dialog2;
            }
        }
    }

    public final void show() {
        // Clearing an earlier dialog first lets the null check below pass on a repeated show().
        dismissDialog();
        synchronized (this) {
            if (dialog == null) {
                dialog = new Dialog(context);
                Dialog dialog2 = dialog;
                dialog2.getContext().setTheme(R.style.common_alert_dialog);
                ButtonHandler buttonHandler = new ButtonHandler(dialog2);
                handler=buttonHandler;
                Window window2 = dialog2.getWindow();
                window = window2;
                dialog2.setCanceledOnTouchOutside(false);
                // The dialog is shown before its attributes and content are set; width -1 is
                // LayoutParams.MATCH_PARENT, so the dialog spans the screen width.
                dialog2.show();
                WindowManager.LayoutParams attributes = window2.getAttributes();
                attributes.width = -1;
                window2.setAttributes(attributes);
                window2.setContentView(R.layout.custom_alert_dialog);
                if (title != null) {
                    ((TextView) window2.findViewById(R.id.custom_alert_dialog_title)).setText(title);
                }
                if (message != null) {
                    ((TextView) window2.findViewById(R.id.custom_alert_dialog_detail)).setText(message);
                }
                View findViewById = window2.findViewById(R.id.custom_alert_dialog_button_negative);
                negativeButton = findViewById;
                findViewById.setOnClickListener(clickListener);
                // Each button gets a message prepared from the new handler that carries
                // buttonListener: what -1 for negative, -2 for positive and -3 for OK.
                Message obtainMessage = buttonHandler.obtainMessage(-1, buttonListener);
                negativeMessage = obtainMessage;
                View findViewById2 = window2.findViewById(R.id.custom_alert_dialog_button_positive);
                positiveButton = findViewById2;
                findViewById2.setOnClickListener(clickListener);
                Message obtainMessage2 = buttonHandler.obtainMessage(-2, buttonListener);
                positiveMessage = obtainMessage2;
                View findViewById3 = window2.findViewById(R.id.custom_alert_dialog_button_ok);
                okButton = findViewById3;
                findViewById3.setOnClickListener(clickListener);
                okMessage = buttonHandler.obtainMessage(-3, buttonListener);
                // Visibility 8 is View.GONE and 0 is View.VISIBLE; for example, okText "Got it"
                // hides the button container and shows the lone OK button with that text.
                if (okText != null && okText.length() > 0) {
                    ((TextView) okButton).setText(okText);
                    window2.findViewById(R.id.custom_alert_dialog_button_con).setVisibility(8);
                    window2.findViewById(R.id.custom_alert_dialog_button_ok).setVisibility(0);
                }
                else {
                    window2.findViewById(R.id.custom_alert_dialog_button_con).setVisibility(0);
                    window2.findViewById(R.id.custom_alert_dialog_button_ok).setVisibility(8);
                    if (positiveText != null) {
                        ((TextView) positiveButton).setText(positiveText);
                    }
                    if (negativeText != null) {
                        ((TextView) negativeButton).setText(negativeText);
                    }
                }
                // Registration is the last step, after the dialog is fully built.
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
                context.registerReceiver(receiver, intentFilter);
            }
        }
    }

    /**
     * Holds the dialog only through a WeakReference, so a queued message does not keep the dialog
     * reachable.
     */
    private final class ButtonHandler extends Handler {
        private WeakReference dialogRef;

        public ButtonHandler(DialogInterface dialogInterface) {
            dialogRef = new WeakReference(dialogInterface);
        }

        public final void handleMessage(Message message) {
            // For what -1 or -2, invokes the OnClickListener stored in obj with the referenced
            // dialog (null once collected) and the code; what 1 closes the dialog; other codes are
            // ignored.
            switch (message.what) {
                case -2:
                case -1:
                    ((DialogInterface.OnClickListener) message.obj).onClick((DialogInterface) dialogRef.get(), message.what);
                    return;
                case 1:
                    dismiss();
                    return;
                default:
                    return;
            }
        }
    }

    public final class CustomAlertDialogReceiver extends BroadcastReceiver {
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Closes the dialog only for the close-dialogs broadcast whose "reason" extra is
            // "homekey"; other reasons leave it open.
            if (action.equals("android.intent.action.CLOSE_SYSTEM_DIALOGS") && TextUtils.equals(intent.getStringExtra("reason"), "homekey")) {
                dismiss();
            }
        }
    }

    DismissListener callback;
    /**
     * Filled in by show(), one message per button.
     */
    Message positiveMessage;
    Message negativeMessage;
    private Message okMessage;
}
