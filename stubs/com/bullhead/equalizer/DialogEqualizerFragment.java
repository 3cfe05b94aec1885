// Stand-in for the equalizer dialog library that the player opens: no registry here serves it, so
// this is a small real dialog under the names its caller uses (newBuilder(), then build() and show).
package com.bullhead.equalizer;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.Locale;

/**
 * An equalizer dialog: one labelled seek bar per band of an {@link Equalizer} on an audio
 * session. Opening it enables the equalizer; closing the dialog releases it.
 */
public class DialogEqualizerFragment extends DialogFragment {

    private int audioSessionId;
    private int themeColor = Color.DKGRAY;
    private int textColor = Color.WHITE;
    private int backgroundColor = Color.BLACK;
    private int darkColor = Color.GRAY;
    private int thumbColor = Color.WHITE;
    private Equalizer equalizer;

    /** Starts a builder for the dialog. */
    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        try {
            equalizer = new Equalizer(0, audioSessionId);
            equalizer.setEnabled(true);
        } catch (RuntimeException e) {
            // The session may be gone or the device may have no equalizer: the dialog says so.
            equalizer = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout bands = new LinearLayout(requireContext());
        bands.setOrientation(LinearLayout.VERTICAL);
        bands.setBackgroundColor(backgroundColor);
        int padding = dp(16);

        TextView title = new TextView(requireContext());
        title.setText("Equalizer");
        title.setTextColor(textColor);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setGravity(Gravity.CENTER);
        title.setPadding(padding, padding / 2, padding, padding / 2);
        title.setBackgroundColor(themeColor);
        bands.addView(title);

        if (equalizer == null) {
            TextView message = new TextView(requireContext());
            message.setText("Equalizer not available");
            message.setTextColor(textColor);
            message.setPadding(padding, padding, padding, padding);
            bands.addView(message);
        } else {
            short[] range = equalizer.getBandLevelRange();
            if (range[0] >= range[1]) {
                // An effect that reports no range (Robolectric's reports 0..0) gets +-15 dB.
                range = new short[] {-1500, 1500};
            }
            for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
                int milliHertz = equalizer.getCenterFreq(band);
                TextView label = new TextView(requireContext());
                label.setText(milliHertz > 0 ? frequencyLabel(milliHertz) : "Band " + (band + 1));
                label.setTextColor(textColor);
                label.setPadding(padding, padding / 2, padding, 0);
                bands.addView(label);
                bands.addView(bandSeekBar(band, range[0], range[1]));
            }
        }

        ScrollView scrollView = new ScrollView(requireContext());
        scrollView.addView(bands);
        return scrollView;
    }

    /** A seek bar over the band level range (millibels) that sets the band's level. */
    private SeekBar bandSeekBar(short band, short minLevel, short maxLevel) {
        SeekBar seekBar = new SeekBar(requireContext());
        seekBar.setMax(maxLevel - minLevel);
        seekBar.setProgress(currentLevel(band) - minLevel);
        seekBar.setProgressTintList(ColorStateList.valueOf(themeColor));
        seekBar.setProgressBackgroundTintList(ColorStateList.valueOf(darkColor));
        seekBar.setThumbTintList(ColorStateList.valueOf(thumbColor));
        seekBar.setPadding(dp(24), dp(8), dp(24), dp(8));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (equalizer != null) {
                    equalizer.setBandLevel(band, (short) (minLevel + progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        return seekBar;
    }

    /** The band's level in millibels; 0 (flat) when the effect cannot report it. */
    private short currentLevel(short band) {
        try {
            return equalizer.getBandLevel(band);
        } catch (RuntimeException e) {
            // Robolectric's effect fails to read a level that was never set.
            return 0;
        }
    }

    /** The centre frequency, given in milliHertz, as "60 Hz", "14 kHz" or "3.6 kHz". */
    private static String frequencyLabel(int milliHertz) {
        int hertz = milliHertz / 1000;
        if (hertz < 1000) {
            return hertz + " Hz";
        }
        if (hertz % 1000 == 0) {
            return hertz / 1000 + " kHz";
        }
        return String.format(Locale.US, "%.1f kHz", hertz / 1000f);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (equalizer != null) {
            equalizer.release();
            equalizer = null;
        }
    }

    /** Builds the equalizer dialog; each setter returns the builder. */
    public static class Builder {

        private final DialogEqualizerFragment dialog = new DialogEqualizerFragment();

        /** Sets the audio session whose sound the equalizer changes. */
        public Builder setAudioSessionId(int audioSessionId) {
            dialog.audioSessionId = audioSessionId;
            return this;
        }

        /** Sets the theme colour: the title bar and the filled part of the seek bars. */
        public Builder themeColor(int themeColor) {
            dialog.themeColor = themeColor;
            return this;
        }

        /** Sets the text colour of the title and the band labels. */
        public Builder textColor(int textColor) {
            dialog.textColor = textColor;
            return this;
        }

        /** Sets the background colour of the dialog. */
        public Builder accentAlpha(int backgroundColor) {
            dialog.backgroundColor = backgroundColor;
            return this;
        }

        /** Sets the dark colour: the unfilled track of the seek bars. */
        public Builder darkColor(int darkColor) {
            dialog.darkColor = darkColor;
            return this;
        }

        /** Sets the colour of the seek bars' thumbs. */
        public Builder setAccentColor(int thumbColor) {
            dialog.thumbColor = thumbColor;
            return this;
        }

        /** The dialog, to show in a fragment manager. */
        public DialogEqualizerFragment build() {
            return dialog;
        }
    }
}
