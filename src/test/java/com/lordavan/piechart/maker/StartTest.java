/*
 * Resolves the app's launcher entry through the package manager and builds whichever activity it
 * names through onResume. It then checks that this activity is MainActivity showing its empty-list
 * view with the chart list hidden. A fresh test application has no saved charts, so the empty
 * state is what the first screen must show.
 */
package com.lordavan.piechart.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The README's start command: the launcher intent starts App, then MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartsAppAndMainActivityWithTheEmptyList() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        // Exactly one launcher activity, so the app has a single entry point.
        assertEquals(1, found.size());

        Class<?> launched = Class.forName(found.get(0).activityInfo.name);
        Activity activity = Robolectric.buildActivity(launched.asSubclass(Activity.class),
                launcher.setClassName(app, launched.getName())).setup().get();

        assertTrue(activity instanceof MainActivity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlEmptyList).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rvMain).getVisibility());
        System.out.println("Started " + app.getClass().getSimpleName() + " and " + launched.getSimpleName()
                + ": the app is up.");
    }
}
