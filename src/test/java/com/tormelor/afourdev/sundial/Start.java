/*
 * Prints, screen by screen, the visible text a user would see when launching and signing in.
 * launch resolves the launcher activity and signs in with the first entry of the data file. It
 * then builds Home from the intent the sign-in started and runs Home's requests. show and print
 * walk each window's view tree after its services have run, so the output reflects the server's
 * answers.
 */
package com.tormelor.afourdev.sundial;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.RuntimeEnvironment;

import com.tormelor.afourdev.sundial.UI.Home;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android's launcher does: the activity that the manifest's MAIN/LAUNCHER
 * intent resolves to is brought up, the data file's first employee signs in on it against the
 * stand-in server (stubs/), and Home is shown. The text on each screen is printed.
 * Run: mvn test -Dtest=Start -Drobolectric.logging=stdout
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void launch() throws Exception {
        TestApp.reset();
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage resolves the activity that carries the launcher filter, so the
        // test follows whatever the manifest names.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the resolved class is not an Activity, so a
        // wrong manifest entry fails here rather than later.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, postCreate, resume and visible, so the window and its views
        // exist before show walks them.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        show(activity);

        // The path is relative to the working directory, which is the project root when run
        // through Maven.
        JSONObject company = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data.json"))))
                .getJSONArray("companies").getJSONObject(0);
        JSONObject employee = company.getJSONArray("employees").getJSONObject(0);
        TestApp.signIn(activity, company.getString("company_number"), employee.getString("username"), employee.getString("password"));
        // The sign-in may start intents with no component; those are skipped until the first
        // explicit one, which is taken as Home's.
        Intent home = shadowOf(activity).getNextStartedActivity();
        while (home != null && home.getComponent() == null) {
            home = shadowOf(activity).getNextStartedActivity();
        }
        // Home is built from that intent, so it receives the extras sign-in put on it, such as the
        // session key.
        Activity homeActivity = Robolectric.buildActivity(Home.class, home).setup().get();
        // Home's own requests run before printing, so the screen shows the server's answers.
        TestApp.runServices();
        show(homeActivity);
    }

    static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        print(activity.getWindow().getDecorView());
    }

    /**
     * Walks depth first. Visibility is checked per view only, so a visible TextView inside a
     * hidden parent still prints. Buttons and EditTexts are TextViews, so they print too.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
