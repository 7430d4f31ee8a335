package com.brirenex.cavagrande.utils;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brirenex.cavagrande.Cavagrande;
import com.brirenex.cavagrande.R;

/**
 * Full-screen dialogs over the current activity (Cavagrande's context). A dialog's layout() view
 * is placed inside the view @id/alert_container of its getMainContainer() layout.
 */
public class DialogUtils {

    /**
     * onNextStep follows finish(). onBackPress runs on the back key of a cancelable dialog;
     * returning true keeps the dialog open, false closes it.
     */
    public interface OnDialogActionListener {
        void onNextStep();

        boolean onBackPress();
    }

    /**
     * Cancelable, without listener.
     */
    public static void showDialog(BaseDialog d) {
        showDialog(d, true, null);
    }

    /**
     * Shown on the main thread; a call from another thread is posted there.
     */
    public static void showDialog(final BaseDialog d, final boolean cancelable, final OnDialogActionListener l) {
        final Activity activity = (Activity) Cavagrande.getContext();
        if (Looper.myLooper() == Looper.getMainLooper())
            d.show(activity, cancelable, l);
        else
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    d.show(activity, cancelable, l);
                }
            });
    }

    public static abstract class BaseDialog {
        protected Activity app;
        protected View content;
        private View root;
        private Dialog dialog;
        private OnDialogActionListener listener;

        public BaseDialog() {
        }

        protected abstract int layout();

        /**
         * Runs once the views exist, before the dialog is shown.
         */
        protected abstract void onDialogCreate();

        /**
         * Frame layout around layout(); it holds @id/alert_container (or is itself the container).
         */
        protected int getMainContainer() {
            return R.layout.cavagrande_dialog;
        }

        void show(Activity activity, final boolean cancelable, OnDialogActionListener l) {
            app = activity;
            listener = l;
            LayoutInflater inflater = LayoutInflater.from(activity);
            root = inflater.inflate(getMainContainer(), null);
            ViewGroup container = root.findViewById(R.id.alert_container);
            if (container == null)
                container = (ViewGroup) root;
            content = inflater.inflate(layout(), container, false);
            container.addView(content);

            dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar) {
                @Override
                public void onBackPressed() {
                    if (!cancelable)
                        return;
                    if (listener != null && listener.onBackPress())
                        return;
                    close();
                }
            };
            dialog.setCancelable(cancelable);
            dialog.setContentView(root);
            onDialogCreate();
            dialog.show();
        }

        /**
         * Searches the whole dialog, frame included.
         */
        public View findViewById(int id) {
            return root.findViewById(id);
        }

        /**
         * Closes the dialog, then calls the listener's onNextStep.
         */
        public void finish() {
            close();
            if (listener != null)
                listener.onNextStep();
        }

        /**
         * Closes the dialog without onNextStep.
         */
        public void cancel() {
            close();
        }

        private void close() {
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
        }
    }
}
