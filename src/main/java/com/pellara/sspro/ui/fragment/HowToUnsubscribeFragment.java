/*
 * Static dialog with a title and cancellation steps from string resources; OK only closes it, and
 * nothing is saved or sent.
 */
package com.pellara.sspro.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.pellara.sspro.R;

/** Tells how to cancel a Google Play subscription. */
public class HowToUnsubscribeFragment extends DialogFragment {

    public static HowToUnsubscribeFragment newInstance() {
        return new HowToUnsubscribeFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.how_to_unsubscribe)
                .setMessage(R.string.how_to_unsubscribe_desc)
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
