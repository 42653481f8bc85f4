/*
 * Maps a vpn state number to a switch drawable and, once a TextView is attached, to its status
 * string. The state is kept in a field so the constructor and setStatusText can both replay it.
 */
package com.pellara.sspro.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellara.sspro.R;

/**
 * The big connect switch: shows an image and a status text for each vpn state
 * (-2 failed, -1 initialing, 0 stopped, 1 connecting, 2 connected, 3 reconnecting).
 */
public class ImageSwitchView extends ImageView {

    /**
     * Starts at -1, which has no case of its own and so shows the initialising image and text.
     */
    private int status = -1;

    private TextView statusText;

    public ImageSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStatus(status);
    }

    public void setStatusText(TextView textView) {
        statusText = textView;
        // Replays the stored state so a newly attached text view shows it at once.
        setStatus(status);
    }

    public void setStatus(int status) {
        this.status = status;
        int image;
        int text;
        switch (status) {
            case -2:
                image = R.drawable.switch_failed;
                text = R.string.status_failed;
                break;
            case 0:
                image = R.drawable.switch_off;
                text = R.string.status_stopped;
                break;
            case 1:
                image = R.drawable.switch_busy;
                text = R.string.status_connecting;
                break;
            case 2:
                image = R.drawable.switch_on;
                text = R.string.status_connected;
                break;
            case 3:
                image = R.drawable.switch_reconnecting;
                text = R.string.status_reconnecting;
                break;
            // Any value without a case, such as -1 or 7, lands here.
            default:
                image = R.drawable.switch_init;
                text = R.string.status_initialising;
                break;
        }
        setImageResource(image);
        // Stays null until setStatusText runs; until then only the image follows the state.
        if (statusText != null) {
            statusText.setText(text);
        }
    }
}
