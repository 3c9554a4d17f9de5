/*
 * Shows camera details in text views bound in onCreateView(). Once the camera permission is held,
 * onStart() or the permission callback runs getBackCameraMegapixels() and then
 * getFrontCameraMegapixels(). Each probe walks every camera index and opens the cameras facing its
 * way. It writes picture sizes, focus and flash data, focal length and preview sizes straight into
 * the views, and returns the largest picture size for the caller to format as megapixels. On API
 * 23 and up, a missing permission first shows a dialog that requests it with code 1. Exceptions
 * are caught and logged at every level rather than passed on.
 */
package com.telmetra.hardwareapp;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Lists picture sizes, preview sizes, focus and flash modes, focal length and zoom for the front
 * and rear cameras by opening each matching camera in turn and filling the text views found in
 * onCreateView().
 */
public class CameraFragment extends android.support.v4.app.Fragment {
    /**
     * The probe methods declare a local camera of the same name that shadows this field, so
     * nothing in this class assigns it.
     */
    public static Camera camera = null;
    /**
     * Bound once in onCreateView(). The probes write to these views, so they may run only after
     * the view exists, as onStart() and the permission callback ensure.
     */
    private TextView rearZoomView, rearFocusModesView, frontFocusModesView, zoomValueView,
            rearImgFormatView, frontImgFormatView, rearVidFormatView, frontVidFormatView;
    private TextView rearResolutionView, frontResolutionView, rearFlashView, frontFlashView,
            rearFlashModesView, frontFlashModesView, rearFocalLengthView, frontFocalLengthView;

    /**
     * Returns the largest front picture size in units of 1,024,000 pixels, or -1 if no front
     * camera exists or every attempt failed before a size was read. maxPixels is not reset between
     * cameras, so with several front cameras the result is the largest over all of them, while the
     * text views show only the last one probed.
     */
    public float getFrontCameraMegapixels() {
        // Stays -1 unless a front camera reports at least one picture size, and the caller then
        // shows -1.0 MP.
        float megapixels = -1;
        long maxPixels=-1;

        // front camera
        int numCameras = Camera.getNumberOfCameras();
        // Every index is queried, but only front-facing cameras are opened. The catches at the end
        // of each iteration log a failure on one index and move on to the next.
        for (int i = 0; i < numCameras; i++) {
            try {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    Camera camera = Camera.open(i);
                    Camera.Parameters parameters = camera.getParameters();
                    // clear lists filled on an earlier resume
                    frontImgFormatView.setText("");
                    for (int j = 0; j < parameters.getSupportedPictureSizes().size(); j++) {
                        // Pixel count of size j. For example, 4000x3000 gives 12,000,000, which
                        // divided by 1,024,000 is about 11.72 and is shown by the caller as 11.7
                        // MP.
                        long pixels = parameters.getSupportedPictureSizes().get(j).width * parameters.getSupportedPictureSizes().get(j).height;
                        // The test is strictly greater, so a later equal size keeps the earlier
                        // result. Every size is listed in the view either way.
                        if (pixels > maxPixels) {
                            megapixels = (pixels / 1024000f);
                            maxPixels = pixels;
                        }
                        frontImgFormatView.append(Long.toString(parameters.getSupportedPictureSizes().get(j).width) +"x"
                        +Long.toString(parameters.getSupportedPictureSizes().get(j).height)+"\n");
                    }

                    //noinspection ConstantConditions
                    try {
                        // getFlashMode() gives null when the camera has no flash, and that is
                        // shown as No. The catches below show the same text if the call throws.
                        String flash=parameters.getFlashMode();
                        if(flash==null)
                        {
                            flash="No";
                        }
                        frontFlashView.setText(flash);
                    }
                    catch (NullPointerException e)
                    {
                        Log.e("exception", ""+e);
                        frontFlashView.setText("No");
                    }
                    catch (Exception e)
                    {
                        Log.e("exception", ""+e);
                        frontFlashView.setText("No");
                    }
                    frontFocalLengthView.setText(Float.toString(parameters.getFocalLength())+" mm");
                    // The list prints as [a, b] through List.toString(). This call is outside any
                    // inner try, so a failure here goes to the outer catches and ends work on this
                    // camera before the flash-mode and preview views are filled.
                    List<String> focusModes = parameters.getSupportedFocusModes();
                    frontFocusModesView.setText(focusModes.toString());
                    try {
                        // getSupportedFlashModes() gives null without a flash. toString() then
                        // throws NullPointerException, which is caught below so the view shows
                        // None.
                        List<String> flashModes = parameters.getSupportedFlashModes();
                        frontFlashModesView.setText(flashModes.toString());
                    }
                    catch (Exception e)
                    {
                        Log.e("exception", ""+e);
                        frontFlashModesView.setText("None");
                    }

                    // This read sits outside the inner try, so a failure here is handled by the
                    // outer catches rather than the one below.
                    List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();
                    List<Camera.Size> supported = new Vector<>();
                    try {
                        // Display height over width. For example, a display 1080 high and 1920
                        // wide gives 0.5625. Because this is computed before the view is cleared,
                        // a throw here leaves the earlier preview text in place.
                        double impRatio = ((double) getActivity().getWindowManager().getDefaultDisplay().getHeight()) / ((double) getActivity().getWindowManager().getDefaultDisplay().getWidth());
                        frontVidFormatView.setText("");
                        for (int f = 0; f < sizes.size(); f++) {
                            // A preview size goes into supported when its height/width is within
                            // 0.15 of the display ratio. Against 0.5625, 1280x720 (0.5625) is
                            // kept, while 640x480 (0.75, off by 0.1875) is not. Every size is
                            // appended to the view regardless.
                            double size = ((double) sizes.get(f).height) / ((double) sizes.get(f).width);
                            if (Math.abs(impRatio - size) < 0.15) {
                                supported.add(sizes.get(f));
                                Log.e("Width ", "" + sizes.get(f));
                            }
                            frontVidFormatView.append(sizes.get(f).width +"x"
                                    +sizes.get(f).height+"\n");
                        }
                    }
                    catch (Exception e)
                    {
                        Log.e("exception", ""+e);
                    }

                    // Released once this camera's views are filled, so a later probe can open it
                    // again.
                    camera.release();
                }
            }
            catch (SecurityException e)
            {
                Log.e("exception", ""+e);
            }
            catch (IllegalArgumentException e)
            {
                Log.e("exception", ""+e);
            }
            catch (ActivityNotFoundException e)
            {
                Log.e("exception", ""+e);
            }
            catch (NullPointerException e)
            {
                Log.e("exception", ""+e);
            }
            catch (RuntimeException e)
            {
                Log.e("exception", ""+e);
            }
            catch (Exception e)
            {
                Log.e("exception", ""+e);
            }

        }


        // Returned even when a camera's views were only partly filled.
        return megapixels;
    }

    /**
     * Same scheme as the front probe, also filling the zoom views. Here the focus, flash and zoom
     * lookups share the outer try, so an exception from any of them ends work on that camera with
     * the later views unchanged, and the camera is still released.
     */
    public float getBackCameraMegapixels() {
        // Stays -1 when no back camera yields a picture size.
        float megapixels = -1;
        long maxPixels=-1;

        // back camera
        int numCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numCameras; i++) {
            // Declared before the try so the finally block can reach it. It stays null for indices
            // that do not face back, which skips the release.
            Camera camera = null;
            try {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    camera = Camera.open(i);
                    Camera.Parameters parameters = camera.getParameters();
                    rearImgFormatView.setText("");
                    for (int j = 0; j < parameters.getSupportedPictureSizes().size(); j++) {
                        long pixels = parameters.getSupportedPictureSizes().get(j).width * parameters.getSupportedPictureSizes().get(j).height;
                        if (pixels > maxPixels) {
                            megapixels = (pixels / 1024000f);
                            maxPixels = pixels;
                        }
                        rearImgFormatView.append(Long.toString(parameters.getSupportedPictureSizes().get(j).width) +"x"
                                +Long.toString(parameters.getSupportedPictureSizes().get(j).height)+"\n");
                    }

                    //noinspection ConstantConditions
                    rearFocalLengthView.setText(Float.toString(parameters.getFocalLength())+" mm");
                    // The answer from isZoomSupported() is shown, and the zoom ratios below are
                    // read in either case.
                    if(parameters.isZoomSupported())
                    {
                        rearZoomView.setText("Yes");
                    }
                    else
                    {
                        rearZoomView.setText("No");
                    }

                    List<String> focusModes = parameters.getSupportedFocusModes();
                    rearFocusModesView.setText(focusModes.toString());

                    List<String> flashModes = parameters.getSupportedFlashModes();
                    rearFlashModesView.setText(flashModes.toString());

                    // Ratios are in hundredths, and the last entry is taken as the maximum, so 400
                    // gives 4.0x. A throw here goes to the outer catches, and the preview sizes
                    // are then not listed.
                    List<Integer> zoomValue=parameters.getZoomRatios();
                    double zoomVal=zoomValue.get(zoomValue.size()-1)/100.0;
                    zoomValueView.setText(Double.toString(zoomVal)+"x");

                    try {
                        List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();
                        List<Camera.Size> supported = new Vector<>();
                        // Same display-ratio test as the front probe. It sits in its own try, so a
                        // failure affects only the preview view.
                        double impRatio = ((double) getActivity().getWindowManager().getDefaultDisplay().getHeight()) / ((double) getActivity().getWindowManager().getDefaultDisplay().getWidth());
                        rearVidFormatView.setText("");
                        for (int f = 0; f < sizes.size(); f++) {
                            double size = ((double) sizes.get(f).height) / ((double) sizes.get(f).width);
                            if (Math.abs(impRatio - size) < 0.15) {
                                supported.add(sizes.get(f));
                                Log.e("Width ", "" + sizes.get(f));
                            }
                            rearVidFormatView.append(sizes.get(f).width +"x"
                                    +sizes.get(f).height+"\n");
                        }
                    }
                    catch (Exception e)
                    {
                        Log.e("exception", ""+e);
                    }
                }

            }
            catch (SecurityException e)
            {
                Log.e("exception", ""+e);
            }
            catch (IllegalArgumentException e)
            {
                Log.e("exception", ""+e);
            }
            catch (ActivityNotFoundException e)
            {
                Log.e("exception", ""+e);
            }
            catch (NullPointerException e)
            {
                Log.e("exception", ""+e);
            }
            catch (RuntimeException e)
            {
                Log.e("exception", ""+e);
            }
            catch (Exception e)
            {
                Log.e("exception", ""+e);
            }
            finally
            {
                // Released however the lookups end, so the camera can be opened again.
                if (camera != null) {
                    camera.release();
                }
            }
        }

        return megapixels;
    }

    /**
     * Binds every view the probes write to. The rear flash text comes from the package manager's
     * camera-flash feature, while the front flash text comes from camera parameters during the
     * probe.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview= inflater.inflate(R.layout.activity_camera, container, false);

        rearResolutionView = (TextView)rootview.findViewById(R.id.textCamResolution);
        rearFlashView = (TextView)rootview.findViewById(R.id.textCamFlash);
        rearFlashModesView = (TextView)rootview.findViewById(R.id.textCamFlashModes);
        rearFocalLengthView = (TextView)rootview.findViewById(R.id.textCamFocalLength);
        frontResolutionView = (TextView)rootview.findViewById(R.id.textCamFrontResolution);
        frontFlashView = (TextView)rootview.findViewById(R.id.textCamFrontFlash);
        frontFlashModesView = (TextView)rootview.findViewById(R.id.textCamFrontFlashModes);
        frontFocalLengthView = (TextView)rootview.findViewById(R.id.textCamFrontFocalLength);
        frontFocusModesView = (TextView)rootview.findViewById(R.id.textCamFrontFocusModes);
        rearZoomView = (TextView)rootview.findViewById(R.id.textCamZoom);
        zoomValueView = (TextView)rootview.findViewById(R.id.textCamZoomVal);
        rearFocusModesView = (TextView)rootview.findViewById(R.id.textCamFocusModes);
        rearImgFormatView = (TextView)rootview.findViewById(R.id.textCamImgFormat);
        rearVidFormatView = (TextView)rootview.findViewById(R.id.textCamVidFormat);
        frontImgFormatView = (TextView)rootview.findViewById(R.id.textCamFrontImgFormat);
        frontVidFormatView = (TextView)rootview.findViewById(R.id.textCamFrontVidFormat);

        if(getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH))
        {
            rearFlashView.setText("Yes");
        }
        else
        {
            rearFlashView.setText("No");
        }

        return rootview;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Code 1 is the one the OK button in onStart() passes, and any other code goes to the
        // superclass.
        switch (requestCode) {
            case 1: {
                // Both probes run for each granted entry. onStart() requests only the camera
                // permission, so this runs once per result.
                for(int i=0;i<permissions.length;i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        try {
                            float back=getBackCameraMegapixels();
                            // %.1f follows the default locale, so the decimal separator may be a
                            // comma. A result of -1 shows as -1.0 MP.
                            rearResolutionView.setText(String.format("%.1f", back) + " MP");

                            float front=getFrontCameraMegapixels();
                            frontResolutionView.setText(String.format("%.1f", front) + " MP");

                            System.out.println("Permissions --> " + "Permission Granted: " + permissions[i]);
                        }
                        catch (SecurityException e)
                        {
                            Log.e("exception", ""+e);
                        }
                        catch (IllegalArgumentException e)
                        {
                            Log.e("exception", ""+e);
                        }
                        catch (ActivityNotFoundException e)
                        {
                            Log.e("exception", ""+e);
                        }
                        catch (NullPointerException e)
                        {
                            Log.e("exception", ""+e);
                        }
                        catch (RuntimeException e)
                        {
                            Log.e("exception", ""+e);
                        }
                        catch (Exception e)
                        {
                            Log.e("exception", ""+e);
                        }


                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        // Any denied entry calls getActivity().finish().
                        getActivity().finish();
                        System.out.println("Permissions --> " + "Permission Denied: " + permissions[i]);
                    }
                }
            }
            break;
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
            break;
        }
    }


    @Override
    public void onStart() {
        super.onStart();


        // Below API 23 permissions are granted at install time, so the else branch probes straight
        // away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int camPermission = getActivity().checkSelfPermission(Manifest.permission.CAMERA);
            // Declared final so the OK listener can read it. It holds at most the camera
            // permission.
            final List<String> permissionsNeeded = new ArrayList<>();
            if (camPermission != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(Manifest.permission.CAMERA);
            }
            else
            {


                // With the permission already held, the probes run on every start and refill the
                // views, which is why each probe clears its lists first.
                try {
                    float back=getBackCameraMegapixels();
                    rearResolutionView.setText(String.format("%.1f", back) + " MP");

                    float front=getFrontCameraMegapixels();
                    frontResolutionView.setText(String.format("%.1f", front) + " MP");
                }
                catch (SecurityException e)
                {
                    Log.e("exception", ""+e);
                }
                catch (IllegalArgumentException e)
                {
                    Log.e("exception", ""+e);
                }
                catch (ActivityNotFoundException e)
                {
                    Log.e("exception", ""+e);
                }
                catch (NullPointerException e)
                {
                    Log.e("exception", ""+e);
                }
                catch (RuntimeException e)
                {
                    Log.e("exception", ""+e);
                }
                catch (Exception e)
                {
                    Log.e("exception", ""+e);
                }

            }
            // Only a missing camera permission reaches here. OK requests it, and Cancel calls
            // getActivity().finish(), so the views stay unfilled until a result arrives.
            if (!permissionsNeeded.isEmpty()) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog.setTitle("Permission Needed")
                        .setMessage("Please click on ALLOW on coming messages to view the details.")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    // The 1 must match the case handled in onRequestPermissionsResult(int, String[],
                                    // int[]).
                                    requestPermissions(permissionsNeeded.toArray(new String[permissionsNeeded.size()]),
                                            1);
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                getActivity().finish();
                            }
                        });

                alertDialog.create().show();
            }
        }
        else
        {
            // Same probe order as the granted branch above: back first, then front.
            try {
                float back=getBackCameraMegapixels();
                rearResolutionView.setText(String.format("%.1f", back) + " MP");

                float front=getFrontCameraMegapixels();
                frontResolutionView.setText(String.format("%.1f", front) + " MP");
            }
            catch (SecurityException e)
            {
                Log.e("exception", ""+e);
            }
            catch (IllegalArgumentException e)
            {
                Log.e("exception", ""+e);
            }
            catch (ActivityNotFoundException e)
            {
                Log.e("exception", ""+e);
            }
            catch (NullPointerException e)
            {
                Log.e("exception", ""+e);
            }
            catch (RuntimeException e)
            {
                Log.e("exception", ""+e);
            }
            catch (Exception e)
            {
                Log.e("exception", ""+e);
            }

        }
    }
}
