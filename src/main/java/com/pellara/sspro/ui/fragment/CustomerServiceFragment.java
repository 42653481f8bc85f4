/*
 * Shows a dialog with support text followed by the support address from resources; its button
 * opens a mail app through a mailto link to that address.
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

import com.pellara.sspro.R;

/** How to reach support; the button writes an e-mail to the support address. */
public class CustomerServiceFragment extends DialogFragment {

    public static CustomerServiceFragment newInstance() {
        return new CustomerServiceFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Read once and used in both the message and the link, so the address shown and the
        // address mailed are the same.
        String email = getString(R.string.support_email);
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.customer_service)
                .setMessage(getString(R.string.customer_service_desc) + "\n\n" + email)
                .setPositiveButton(R.string.email_us, (dialog, which) ->
                        startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email))))
                .create();
    }
}
