/*
 * Builds the rating prompt as a plain AlertDialog whose two buttons only write flags and counters
 * through StatsSettings. The fragment keeps no fields, so the dialog is rebuilt from resources
 * whenever onCreateDialog runs, including after recreation.
 */
package com.pellara.sspro.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.settings.StatsSettings;

import com.pellara.sspro.R;

/** Asks for a rating: rate opens the store page, later counts a denial. */
public class RateUsFragment extends DialogFragment {

    /**
     * Takes no arguments, so a bare constructor call is all the factory needs.
     */
    public static RateUsFragment newInstance() {
        return new RateUsFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.rate_us_desc)
                .setPositiveButton(R.string.rate, (dialog, which) -> {
                    // Recorded before the store page is launched; MainScreenTest shows that once
                    // this flag is set, later opens no longer show the prompt.
                    StatsSettings.setRatedUs(requireContext());
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + requireContext().getPackageName())));
                })
                .setNegativeButton(R.string.later, (dialog, which) ->
                        StatsSettings.incrementDenyRateTimes(requireContext()))
                .create();
    }
}
