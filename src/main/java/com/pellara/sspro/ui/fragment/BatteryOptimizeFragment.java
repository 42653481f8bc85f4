/*
 * Shows an explanatory dialog whose only button calls back the listener passed to newInstance; the
 * caller decides what that check does.
 */
package com.pellara.sspro.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.pellara.sspro.R;

/** Explains why the app should ignore battery optimizations; OK asks for it. */
public class BatteryOptimizeFragment extends DialogFragment {

    /**
     * Held only in this field, not in the arguments bundle, so it is null after the framework
     * recreates the fragment, and the button then only closes the dialog.
     */
    private OnOptimizeListener listener;

    public static BatteryOptimizeFragment newInstance(OnOptimizeListener listener) {
        BatteryOptimizeFragment fragment = new BatteryOptimizeFragment();
        fragment.listener = listener;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.battery_optimize_desc)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    if (listener != null) {
                        listener.onPermissionCheck();
                    }
                })
                .create();
    }

    public interface OnOptimizeListener {
        void onPermissionCheck();
    }
}
