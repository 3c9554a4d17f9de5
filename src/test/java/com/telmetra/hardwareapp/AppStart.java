package com.telmetra.hardwareapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The host's part and the device stand-in, run by `mvn -B test -Pstart`: Robolectric plays the
 * phone (FakePhone's values, phone and camera access allowed), starts SplashScreenActivity, lets
 * its 3500 ms pass, follows its Intent into TabActivity and shows the ten tabs in turn. Each
 * screen's texts are printed and its picture is written under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        FakePhone.give(RuntimeEnvironment.getApplication());

        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        FakePhone.pass(3200);
        show("Splash", splash, splash.getWindow().getDecorView());
        FakePhone.pass(300);
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("Splash finished: " + splash.isFinishing() + ", opens " + next.getComponent().getClassName());

        AppCompatActivity tabs = Robolectric.buildActivity(TabActivity.class, next).setup().get();
        TabLayout tabLayout = (TabLayout) tabs.findViewById(R.id.tabs);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            View page = FakePhone.page(tabs, i);
            // the modem reports a signal reading to whoever listens
            shadowOf((TelephonyManager) tabs.getSystemService(Context.TELEPHONY_SERVICE)).setSignalStrength(FakePhone.signal(20));
            FakePhone.pass(i == 2 ? 6000 : 1500);
            if (i == 0) {
                TextView title = ReflectionHelpers.getField(tabs.findViewById(R.id.toolbar), "mTitleTextView");
                System.out.println("Toolbar: " + title.getText());
            }
            show(String.format("%02d-%s", i + 1, tabLayout.getTabAt(i).getText()), tabs, page);
        }
    }

    private static void show(String name, Activity activity, View content) throws Exception {
        System.out.println("== " + name);
        printTexts(content);
        View root = activity.getWindow().getDecorView().getRootView();
        // view animations (the share button's) advance by the frame time a phone's screen sets
        ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText().toString().replace("\n", "\n  "));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
