package com.lanvolia.videoeditor.videocreator.base.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import app.dialog.CustomDialog;

/**
 * A see-through activity that hosts a CustomDialog when the caller has only a non-activity
 * context (a dialog needs an activity window). The builder is handed over in a static field,
 * since it cannot travel in the Intent.
 */
public class DialogActivity extends AppCompatActivity {

    /** Receives the dialog once it is built and shown. */
    public interface DialogCallback {
        void onDialogCreated(CustomDialog dialog);
    }

    private static CustomDialog.Builder pendingBuilder;
    private static boolean pendingFinishOnDismiss;
    private static boolean pendingCancelOnTouchOutside;
    private static DialogCallback pendingCallback;

    public CustomDialog dialog;

    /**
     * @param finishOnDismiss      close this host activity when the dialog is dismissed
     * @param cancelOnTouchOutside let a touch outside the dialog cancel it
     */
    public static void start(Context context, CustomDialog.Builder builder, boolean finishOnDismiss,
                             boolean cancelOnTouchOutside, DialogCallback callback) {
        pendingBuilder = builder;
        pendingFinishOnDismiss = finishOnDismiss;
        pendingCancelOnTouchOutside = cancelOnTouchOutside;
        pendingCallback = callback;
        Intent intent = new Intent(context, DialogActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CustomDialog.Builder builder = pendingBuilder;
        DialogCallback callback = pendingCallback;
        boolean finishOnDismiss = pendingFinishOnDismiss;
        pendingBuilder = null;
        pendingCallback = null;
        if (builder == null) {
            finish();
            return;
        }
        dialog = builder.buildDialog(this);
        dialog.setCanceledOnTouchOutside(pendingCancelOnTouchOutside);
        if (finishOnDismiss) {
            final DialogInterface.OnDismissListener own = dialog.dismissListener;
            dialog.setOnDismissListener(d -> {
                if (own != null) {
                    own.onDismiss(d);
                }
                finish();
            });
        }
        dialog.show();
        if (callback != null) {
            callback.onDialogCreated(dialog);
        }
    }
}
