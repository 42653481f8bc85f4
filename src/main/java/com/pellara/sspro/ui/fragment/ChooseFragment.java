/*
 * Offers two choices in a dialog with a custom layout. Each button dismisses the dialog and then
 * calls the matching listener method, so the caller starts the ad or subscription flow.
 */
package com.pellara.sspro.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.pellara.sspro.R;

/** Before connecting: watch a rewarded ad, or subscribe. */
public class ChooseFragment extends DialogFragment {

    /**
     * Must be set through newInstance, because both click handlers call it without checking for
     * null.
     */
    private OnChooseListener listener;

    public static ChooseFragment newInstance(OnChooseListener listener) {
        ChooseFragment fragment = new ChooseFragment();
        fragment.listener = listener;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        View view = getLayoutInflater().inflate(R.layout.dialog_choose, null);
        view.findViewById(R.id.watch_ad).setOnClickListener(v -> {
            // Dismissed before the callback, so the dialog is already closed when the chosen flow
            // begins.
            dismiss();
            listener.loadRewardedAd();
        });
        view.findViewById(R.id.subscribe).setOnClickListener(v -> {
            dismiss();
            listener.onSubscriptionRequest();
        });
        return new AlertDialog.Builder(requireContext()).setView(view).create();
    }

    public interface OnChooseListener {
        void loadRewardedAd();

        void onSubscriptionRequest();
    }
}
