/*
 * Dialog inviting the user to subscribe: the positive button calls openSubscription on the hosting
 * activity, and the negative one only closes the dialog.
 */
package com.pellara.sspro.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.pellara.sspro.R;
import com.pellara.sspro.ui.activity.MainActivity;

/** Invites a free member to subscribe. */
public class GuideToSubscribeFragment extends DialogFragment {

    public static GuideToSubscribeFragment newInstance() {
        return new GuideToSubscribeFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The cast requires MainActivity as the host; any other host fails with a
        // ClassCastException when the button is pressed.
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.guide_to_subscribe_desc)
                .setPositiveButton(R.string.subscribe, (dialog, which) ->
                        ((MainActivity) requireActivity()).openSubscription())
                .setNegativeButton(R.string.later, null)
                .create();
    }
}
