package com.sylario.dialogs;

import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

//when you wanna use a prepare dialog just chain the
//prepare method and so you don't need to check if the dialog is already shown
    //you can switch between the standard show dialog and the prepare one
    //remember to wait a signal event to reset the boolean prepare and
    // prepared if you are in a case where the standard show was not called

public class BaseDialogFragment extends DialogFragment {

    private OnDismissListener mDismiss;
    String mTag;
    FragmentTransaction mTransaction;
    FragmentManager mFragmentManager;
    boolean mPrepare;
    boolean mPrepared;


    public interface OnDismissListener {
        //callback at the end of the dialog

        void onDismiss(BaseDialogFragment dialogFragment);
    }

    /**
     * Returns this so the call can be chained.
     */
    public BaseDialogFragment setOnDismissListener(OnDismissListener dismiss) {
        mDismiss = dismiss;
        return this;
    }

    /**
     * The listener runs after the framework dismissal.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mDismiss != null) {
            mDismiss.onDismiss(this);
        }
    }

    public BaseDialogFragment() {
        this.setStyle(STYLE_NO_TITLE, 0);
    }

    //to call before an event
    public BaseDialogFragment prepare() {
        mPrepare = true;
        return this;
    }

    //in a callback of an event
    // calls this after the standard dialog.show, with no params
    public int show() {
        // Valid only after prepare() followed by one standard show call, which stores the manager
        // or the transaction.
        if (mPrepared == false) {
            throw new RuntimeException("To call show() you need to prepare the dialog calling prepare followed with standard show");
        }
        // Stays -1 on the manager path, which returns no id. Otherwise it holds the value returned
        // by the transaction show.
        int toReturn = -1;
        if (mTransaction != null) {
            toReturn = super.show(mTransaction, mTag);
        } else {
            super.show(mFragmentManager, mTag);
        }
        // Stored state is cleared, so each prepared show needs a fresh standard show first.
        // mPrepare stays true, so later standard shows keep being deferred.
        mFragmentManager = null;
        mTransaction = null;
        mTag = null;
        mPrepared = false;

        return toReturn;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // While prepared, the standard show only records its arguments, and display waits for
        // show().
        if (mPrepare == true) {
            mFragmentManager = manager;
            mTag = tag;
            mPrepared = true;
        } else {
            super.show(manager, tag);
        }
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        if (mPrepare == true) {
            mTransaction = transaction;
            mTag = tag;
            mPrepared = true;
            return -1;
        } else {
            return super.show(transaction, tag);
        }
    }
}
