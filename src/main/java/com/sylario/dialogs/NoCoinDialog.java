/*
 * Shows a prompt when the user has run out of coins or is offered free coins, with a button to
 * watch an ad and a cancel button. newInstance stores whether the prompt came from a bet, and
 * onViewCreated picks the two texts from that flag. The onContinue callback, set through the
 * chainable setOnContinue, runs when the dialog is dismissed. If the free-coin button was pressed,
 * the callback is not run here and is handed to FreeCoinFragment.adsNextcoins instead.
 */
package com.sylario.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sylario.R;
import com.sylario.fragments.FreeCoinFragment;

public class NoCoinDialog extends BaseDialogFragment {

    /**
     * Set before dismiss() in the free-coin click, so onDismiss skips onContinue. Nothing here
     * sets it back to false.
     */
    boolean watchingAds = false;
    Runnable onContinue = () -> {
    };//when no coin is here, if he has coins and put a bet, we continue

    /**
     * Returns this so the call can follow newInstance, as in newInstance(true).setOnContinue(r).
     */
    public NoCoinDialog setOnContinue(Runnable run) {
        this.onContinue = run;
        return this;
    }

    public static final String FROM_BET = "from_bet";

    static public NoCoinDialog newInstance(boolean placebet) {

        Bundle args = new Bundle();
        args.putBoolean(FROM_BET, placebet);
        NoCoinDialog fragment = new NoCoinDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_no_coin, container, false);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (!watchingAds)
            onContinue.run();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView text1 = view.findViewById(R.id.text1);
        TextView text2 = view.findViewById(R.id.text2);

        view.findViewById(R.id.get_free).setOnClickListener(v -> {
            watchingAds = true;
            dismiss();
            FreeCoinFragment.adsNextcoins(getActivity(), onContinue);
        });
        Bundle args = this.getArguments();

        // The arguments are read without a null check, so the dialog has to be built through
        // newInstance.
        if (args.getBoolean(FROM_BET)) {
            text1.setText(R.string.you_finished_coins);
            text2.setText(R.string.get_it_free_now);
        } else {
            text1.setText(R.string.earn_now_ten_coin);
            text2.setText(getString(R.string.watch_the_video_and_get_prize));
        }
        // onDismiss runs onContinue, as watchingAds is false here.
        view.findViewById(R.id.cancel).setOnClickListener(v -> {
            dismiss();
        });
    }
}
