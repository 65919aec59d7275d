package evlanix.apps.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import java.util.ArrayList;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class PersonalForgivenessTest {

    @Before
    public void setUpAudio() {
        // No audio plays here: ShadowMediaPlayer gets each clip's media info, long enough that no
        // clip ends while the stages run.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
    }

    /** Launches the activity as the host does, through the manifest's launcher entry. */
    static PersonalForgiveness launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(PersonalForgiveness.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PersonalForgiveness.class, intent).setup().get();
    }

    /** The button on the current screen with this label, or null. */
    static Button button(Activity activity, String label) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof Button) {
                return (Button) view;
            }
        }
        return null;
    }

    static int playing() {
        ShadowMediaPlayer player = shadowOf(PersonalForgiveness.Global.gdp);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        return player.getSourceResId();
    }

    @Test
    public void launchShowsMainScreenAndPlaysStartup() {
        PersonalForgiveness activity = launch();
        assertNotNull(button(activity, "Begin"));
        assertEquals(R.raw.startup, playing());
    }
}
