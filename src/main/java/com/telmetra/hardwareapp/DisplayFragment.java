package com.telmetra.hardwareapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows the screen's resolution, density, physical size and refresh rate.
 */
public class DisplayFragment extends Fragment {
    private TextView resolutionView, densityView, screenSizeView, refreshRateView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.activity_display, container, false);
        resolutionView = (TextView) rootview.findViewById(R.id.textResolution);
        densityView = (TextView) rootview.findViewById(R.id.textDensity);
        screenSizeView = (TextView) rootview.findViewById(R.id.textScreenSize);
        refreshRateView = (TextView) rootview.findViewById(R.id.textRefreshRate);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // Inches from the pixels and the physical dots per inch on each axis: a 1080x1920 screen
        // at 440 dpi both ways is about 5.0 inches across its diagonal.
        double widthInches = dm.widthPixels / dm.xdpi;
        double heightInches = dm.heightPixels / dm.ydpi;
        double diagonalInches = Math.sqrt(widthInches * widthInches + heightInches * heightInches);

        resolutionView.setText(dm.widthPixels + " x " + dm.heightPixels + " pixels");
        densityView.setText(dm.densityDpi + " dpi");
        screenSizeView.setText(String.format("%.1f", diagonalInches) + " inches");
        refreshRateView.setText(String.format("%.0f", display.getRefreshRate()) + " Hz");
        return rootview;
    }
}
