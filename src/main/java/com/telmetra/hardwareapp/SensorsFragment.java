/*
 * Lists the sensors that SensorManager reports for TYPE_ALL when the view is created: a count
 * line, then one name-and-vendor line per sensor. The list is read once and not updated.
 */
package com.telmetra.hardwareapp;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Lists every sensor of the device, its name and vendor one per line, with the count.
 */
public class SensorsFragment extends Fragment {
    private TextView countView, listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.activity_sensors, container, false);
        countView = (TextView) rootview.findViewById(R.id.textSensorCount);
        listView = (TextView) rootview.findViewById(R.id.textSensorList);

        SensorManager sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
        countView.setText("Sensors: " + sensors.size());
        listView.setText("");
        for (Sensor sensor : sensors) {
            // Each entry ends in a newline, so the text also ends with one. An empty list leaves
            // the text blank.
            listView.append(sensor.getName() + " (" + sensor.getVendor() + ")\n");
        }
        return rootview;
    }
}
