package start;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.widget.EditText;

import com.dalviren.eot.R;
import com.dalviren.eot.utils.SignalRService;
import com.dalviren.eot.view.HomeActivity;
import com.dalviren.eot.view.authentication.LoginActivity;
import com.facebook.soloader.SoLoader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;

import retrofit2.Retrofit;

import standin.BackendServer;
import standin.HubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What a device and its network give the app here: the stand-in servers of stubs/ on this machine
 * with the app's URL settings pointed at them, and what Robolectric leaves to the run (Fresco's
 * SoLoader in test mode, Retrofit's callbacks on the main thread, the location permission, SignalRService created and its binder registered
 * for bindService, started activities launched, the main looper turned while servers answer).
 */
public final class Device {

    public final BackendServer backend;
    public final HubServer hub;
    public final Application app;
    private SignalRService signalRService;

    private Device(BackendServer backend, HubServer hub) {
        this.backend = backend;
        this.hub = hub;
        this.app = RuntimeEnvironment.getApplication();
    }

    public static Device start() throws IOException {
        Device device = new Device(BackendServer.start(0), HubServer.start(0));
        System.setProperty("eot.backend.url", device.backend.url());
        System.setProperty("eot.maps.url", device.backend.url());
        System.setProperty("eot.hub.url", device.hub.url());
        SoLoader.setInTestMode();
        // Retrofit hands its callbacks to the main thread only on an Android VM, which it knows by
        // this property's value on a device.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            new Retrofit.Builder();
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        shadowOf(device.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        return device;
    }

    public void stop() {
        if (signalRService != null) {
            signalRService.onDestroy();
        }
        hub.stop();
        backend.stop();
    }

    /**
     * Turns the main looper until the condition holds or ten seconds pass; tells which.
     */
    public static boolean waitFor(Condition condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.holds()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    public LoginActivity launchApp() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Launches the activity that the given one started last, as the system would; null if none.
     */
    public Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        if (HomeActivity.class.getName().equals(intent.getComponent().getClassName())) {
            registerSignalRService();
            return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        }
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /**
     * From the app's start: signs in and returns the home screen, or null when sign-in fails.
     */
    public HomeActivity signIn(String email, String password) {
        final LoginActivity login = launchApp();
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.email_sign_in_button).performClick();
        if (!waitFor(new Condition() {
            @Override
            public boolean holds() {
                return login.isFinishing();
            }
        })) {
            return null;
        }
        return (HomeActivity) next(login);
    }

    private void registerSignalRService() {
        if (signalRService == null) {
            signalRService = Robolectric.buildService(SignalRService.class).create().get();
            IBinder binder = signalRService.onBind(new Intent(app, SignalRService.class));
            shadowOf(app).setComponentNameAndServiceForBindService(
                    new ComponentName(app, SignalRService.class), binder);
        }
    }

    public interface Condition {
        boolean holds();
    }
}
