/*
 * Fills a CPU screen from three sources: Build constants and the runtime for the cores and ABIs,
 * /proc/cpuinfo for the processor name, and cpu0's cpufreq sysfs file for the maximum clock.
 * onCreateView inflates the layout, looks up the four TextViews and writes each of them once. Both
 * file reads go through readLines, which loads the whole file into a list. Read failures are
 * logged and leave a fallback text in place, so the screen still shows.
 */
package com.telmetra.hardwareapp;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the processor's name, number of cores, supported ABIs and maximum frequency.
 */
public class CpuFragment extends Fragment {
    private TextView processorView, coresView, abisView, maxFrequencyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.activity_cpu, container, false);
        processorView = (TextView) rootview.findViewById(R.id.textProcessor);
        coresView = (TextView) rootview.findViewById(R.id.textCores);
        abisView = (TextView) rootview.findViewById(R.id.textAbis);
        maxFrequencyView = (TextView) rootview.findViewById(R.id.textMaxFrequency);

        processorView.setText(getProcessorName());
        // The count comes from the runtime at this moment and is not refreshed later.
        coresView.setText(Runtime.getRuntime().availableProcessors() + " cores");
        // Build.SUPPORTED_ABIS exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            abisView.setText(TextUtils.join(", ", Build.SUPPORTED_ABIS));
        } else {
            abisView.setText(Build.CPU_ABI + ", " + Build.CPU_ABI2);
        }
        // Set before the try so that any failure below leaves this text showing.
        maxFrequencyView.setText("Max frequency: Not Supported");
        try {
            // cpuinfo_max_freq holds one number in kHz, e.g. 2457600 is 2457 MHz.
            List<String> maxFreq = readLines(new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
            // An empty file makes get(0) throw IndexOutOfBoundsException, and text that is not a
            // number makes parseLong throw NumberFormatException. Both are RuntimeExceptions,
            // caught below.
            maxFrequencyView.setText("Max frequency: " + Long.parseLong(maxFreq.get(0).trim()) / 1000 + " MHz");
        } catch (IOException e) {
            Log.e("exception", "" + e);
        } catch (RuntimeException e) {
            Log.e("exception", "" + e);
        }
        return rootview;
    }

    /**
     * The first "Hardware" line of /proc/cpuinfo, else the first "model name" line, else the
     * first "Processor" line; Build.HARDWARE when none is there or the file can't be read.
     */
    public String getProcessorName() {
        try {
            List<String> lines = readLines(new File("/proc/cpuinfo"));
            // Each key is tried over the whole file before the next key, so a Hardware line
            // anywhere wins over an earlier model name line.
            for (String key : new String[]{"Hardware", "model name", "Processor"}) {
                for (String line : lines) {
                    if (line.startsWith(key) && line.contains(":")) {
                        // Keeps what follows the first colon, trimmed: "Hardware\t: abc" gives
                        // "abc".
                        return line.substring(line.indexOf(':') + 1).trim();
                    }
                }
            }
        } catch (IOException e) {
            Log.e("exception", "" + e);
        }
        // Also reached when the file reads fine but no line matches any key.
        return Build.HARDWARE;
    }

    private static List<String> readLines(File file) throws IOException {
        List<String> lines = new ArrayList<>();
        // A missing or unreadable file throws here, before the try, so there is no reader to
        // close.
        BufferedReader br = new BufferedReader(new FileReader(file));
        try {
            String line;
            while ((line = br.readLine()) != null) {
                lines.add(line);
            }
        } finally {
            // Closes the reader even when readLine throws partway through the file.
            br.close();
        }
        return lines;
    }
}
