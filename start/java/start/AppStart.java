package start;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalviren.eot.view.authentication.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start on this machine (no test): the stand-in servers run, the app opens at its
 * launcher, LoginActivity, under Robolectric, and the sign-in screen's texts are printed.
 * Run with: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Device device = Device.start();
        try {
            LoginActivity login = device.launchApp();
            System.out.println("Backend stand-in: " + device.backend.url() + "  hub stand-in: " + device.hub.url());
            System.out.println("Sign-in screen: " + login.getTitle());
            print(login.getWindow().getDecorView());
        } finally {
            device.stop();
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println("  " + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
