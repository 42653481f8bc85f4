/*
 * Shows a fixed questions-and-answers screen from its layout; it keeps no state and handles no
 * input in code.
 */
package com.pellara.sspro.ui.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.pellara.sspro.R;

/** Questions and answers. */
public class FaqActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
    }
}
