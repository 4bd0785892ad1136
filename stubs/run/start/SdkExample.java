// A host app's part with the LoveSdk facade, and no more: it points the SDK at the stand-in server,
// registers and logs in a user, waits for the watches, opens the SDK's home screen (saved as
// target/screens/sdk-ActivityPager.png) and ends the socket. The user is -Duser=… (default demo).
package start;

import android.app.Activity;
import android.content.Intent;

import com.daldario.kt.sdk.ILoveNetWork;
import com.daldario.kt.sdk.LoveSdk;
import com.teldalia.kt.ActivityPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import host.Host;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class SdkExample {

    /** what the SDK answered last */
    public static ILoveNetWork listener(final AtomicReference<String> answer) {
        return new ILoveNetWork() {
            public void getNetSucceed() {
                answer.set("ok");
            }

            public void netErr() {
                answer.set("network error");
            }

            public void netOverDute() {
                answer.set("login expired");
            }

            public void serverErr() {
                answer.set("server error");
            }

            public void requestErr(int code, String msg) {
                answer.set(code + " " + msg);
            }
        };
    }

    @Test
    public void run() throws Exception {
        StandInServer.get();
        Host.install(RuntimeEnvironment.getApplication());
        Activity app = Host.launch(Activity.class, new Intent());
        String name = System.getProperty("user", "demo");

        LoveSdk.setUrl(app, "127.0.0.1");
        LoveSdk.init(app);
        final AtomicReference<String> answer = new AtomicReference<String>();
        LoveSdk.register(app, name, listener(answer));
        Host.waitFor(() -> answer.get() != null, 10000);
        System.out.println("register " + name + ": " + answer.get());

        answer.set(null);
        LoveSdk.addILoveNetWorkListener(listener(answer));
        LoveSdk.login(app, name, listener(answer));
        Host.waitFor(() -> answer.get() != null, 30000);
        System.out.println("login " + name + ": " + answer.get() + ", watches: " + ActivityPager.listChild.size());

        LoveSdk.startLove(app);
        Host.waitFor(() -> Host.top() instanceof ActivityPager, 10000);
        Host.waitFor(() -> false, 3000);
        Host.save(Host.top(), new File("target/screens/sdk-ActivityPager.png"));
        System.out.println(Host.texts(Host.top()));
        LoveSdk.endSocket(app);
        Host.stopServices();
    }
}
