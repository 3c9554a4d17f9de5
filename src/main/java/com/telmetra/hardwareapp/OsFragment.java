/*
 * Fills an OS info screen once, in onCreateView. Each of six TextViews gets one line built from
 * Build.VERSION fields or JVM system properties, and nothing is refreshed afterward. Below API 23
 * the security patch line shows a fixed fallback text.
 */
package com.telmetra.hardwareapp;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows the Android version, API level, codename, security patch, kernel and Java VM.
 */
public class OsFragment extends Fragment {
    private TextView versionView, apiLevelView, codenameView, securityPatchView, kernelView, javaVmView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.activity_os, container, false);
        versionView = (TextView) rootview.findViewById(R.id.textAndroidVersion);
        apiLevelView = (TextView) rootview.findViewById(R.id.textApiLevel);
        codenameView = (TextView) rootview.findViewById(R.id.textCodename);
        securityPatchView = (TextView) rootview.findViewById(R.id.textSecurityPatch);
        kernelView = (TextView) rootview.findViewById(R.id.textKernel);
        javaVmView = (TextView) rootview.findViewById(R.id.textJavaVm);

        versionView.setText("Android " + Build.VERSION.RELEASE);
        apiLevelView.setText("API level " + Build.VERSION.SDK_INT);
        codenameView.setText("Codename: " + Build.VERSION.CODENAME);
        // Build.VERSION.SECURITY_PATCH exists only from API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            securityPatchView.setText("Security patch: " + Build.VERSION.SECURITY_PATCH);
        } else {
            securityPatchView.setText("Security patch: Not Supported");
        }
        // On Android, os.version holds the kernel release string.
        kernelView.setText("Kernel: " + System.getProperty("os.version"));
        // If a property is absent, getProperty returns null and the concatenation shows the word
        // null.
        javaVmView.setText("Java VM: " + System.getProperty("java.vm.name") + " " + System.getProperty("java.vm.version"));
        return rootview;
    }
}
