// The app's start: runs the stand-in server, creates the application and the launcher activity
// that the manifest names under Robolectric (the host), saves what the screen shows as
// target/screens/<activity>.png and prints its visible texts. With -Duser=… -Dpass=… it
// registers that user through the register screen (when the stand-in doesn't know them yet),
// logs in through the login screen and saves the home screen too.
package start;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.e1858.wuye.R;
import com.teldalia.kt.ActivityPager;
import com.teldalia.kt.LogInActivity;
import com.teldalia.kt.RegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;

import host.Host;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class Start {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.get();
        Host.install(RuntimeEnvironment.getApplication());
        final Activity login = Host.launch(LogInActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        Host.waitFor(() -> login.getWindow().getDecorView().findViewById(android.R.id.content) != null
                && ((android.view.ViewGroup) login.findViewById(android.R.id.content)).getChildCount() > 0, 5000);
        show(login);
        String user = System.getProperty("user");
        String pass = System.getProperty("pass");
        if (user == null || pass == null) {
            return;
        }
        // a first run shows the help page: a tap on it leads to the login form
        if (login.findViewById(R.id.am_btn_load) == null && login.findViewById(R.id.help_linear) != null) {
            login.findViewById(R.id.help_linear).performClick();
            Host.waitFor(() -> login.findViewById(R.id.am_btn_load) != null, 5000);
        }
        if (!server.knows(user)) {
            login.findViewById(R.id.am_reg).performClick();
            Host.waitFor(() -> Host.top() instanceof RegisterActivity, 5000);
            Activity reg = Host.top();
            ((EditText) reg.findViewById(R.id.rl_name)).setText(user);
            ((EditText) reg.findViewById(R.id.rl_pass)).setText(pass);
            ((EditText) reg.findViewById(R.id.rl_confirm_passcon)).setText(pass);
            ((EditText) reg.findViewById(R.id.rl_email)).setText(user + "@mail.example");
            show(reg);
            reg.findViewById(R.id.rl_reg_).performClick();
            Host.waitFor(() -> Host.top() == login, 20000);
        }
        ((EditText) login.findViewById(R.id.am_name)).setText(user);
        ((EditText) login.findViewById(R.id.am_pass)).setText(pass);
        login.findViewById(R.id.am_btn_load).performClick();
        if (!Host.waitFor(() -> Host.top() != login && !(Host.top() instanceof LogInActivity), 30000)) {
            show(login);
            return;
        }
        Host.waitFor(() -> false, Host.top() instanceof ActivityPager ? 4000 : 2000);
        show(Host.top());
        Host.stopServices();
    }

    static void show(Activity a) throws IOException {
        File png = new File("target/screens/" + a.getClass().getSimpleName() + ".png");
        Host.save(a, png);
        System.out.println("== " + a.getClass().getSimpleName() + " (" + png + ")");
        System.out.println(Host.texts(a));
    }
}
