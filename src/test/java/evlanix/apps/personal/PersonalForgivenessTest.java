/*
 * Robolectric tests that drive the PersonalForgiveness activity the way a user would: launch
 * through the launcher intent, press Begin, pick a sin on the spinner, press Seek Forgiveness,
 * then move the main looper's clock forward so that timed stages swap layouts. Each screen is told
 * apart by view ids that only its layout has, and clips are checked through the ShadowMediaPlayer
 * of Global.gdp and a list of every player created. The activity's static Global state (sin,
 * selmod, gdp) outlives each activity instance, so launches build on earlier ones. Random outcomes
 * are handled by repeating a chain up to TRIES or RUNS times until every expected result has
 * appeared. Private Runnable stages are read by reflection and run directly.
 */
package evlanix.apps.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import evlanix.apps.personal.PersonalForgiveness.Global;
import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersonalForgivenessTest {

    /**
     * Suffix that a filled link line must end with; linkFilled cuts it off and checks that the
     * rest is one of the strings l1 to l12.
     */
    static final String FULL_VERSION = " click here to try the full version: "
            + "  https://market.android.com/details?id=evlanix.apps.ppaid";
    /** Chains tried at most before an outcome counts as never seen; the rarest is about 1 in 10. */
    static final int TRIES = 200;
    /** Runs of one stage at most before a clip or text counts as never chosen; d20 is about 1 in 160. */
    static final int RUNS = 4000;

    /**
     * Every ShadowMediaPlayer created during one test, in creation order; JUnit makes a new
     * instance per test, so the list starts empty each time, and tests may clear it to ignore
     * players from earlier steps.
     */
    final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUpAudio() {
        // No audio plays here: ShadowMediaPlayer gets each clip's media info, long enough that no
        // clip ends while the stages run.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
        // The listener is registered again before each test so that it adds to this instance's
        // list.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /** Launches the activity as the host does, through the manifest's launcher entry. */
    static PersonalForgiveness launch() {
        // Lets the stages of an earlier run end first, as they would before a new start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when no launcher entry exists, so a missing entry
        // fails here with a NullPointerException before the class-name check.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(PersonalForgiveness.class.getName(), intent.getComponent().getClassName());
        // setup() runs the activity through create, start and resume, so its start-up clip is
        // already playing when this returns.
        return Robolectric.buildActivity(PersonalForgiveness.class, intent).setup().get();
    }

    /** The button on the current screen with this label, or null. */
    static Button button(Activity activity, String label) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the label, ignoring case, so
        // text views are skipped and the first Button found wins.
        activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof Button) {
                return (Button) view;
            }
        }
        return null;
    }

    static void click(Activity activity, String label) {
        // A label with no button on screen gives null here, failing the test with a
        // NullPointerException.
        button(activity, label).performClick();
        // idle() runs work already due on the main looper, such as what the click posted, without
        // moving the clock on, so timed stages do not start.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void select(Activity activity, int position) {
        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(position);
        // Lets whatever the new selection scheduled run before the caller reads Global.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches, opens the picker, chooses a sin and seeks forgiveness for it. */
    static PersonalForgiveness seek(int position) {
        PersonalForgiveness activity = launch();
        click(activity, "Begin");
        select(activity, position);
        click(activity, "Seek Forgiveness");
        return activity;
    }

    /** Which layout is shown, told by the views that only it has. */
    static String screen(Activity a) {
        // Checks run in this order, each on a view id only one layout has; the meld screen has no
        // such id and is known by its Cancel button, and main is what is left.
        if (a.findViewById(R.id.spinner) != null) return "sin";
        if (a.findViewById(R.id.mlabel) != null) return "connect";
        if (a.findViewById(R.id.forname) != null) return "forgive";
        if (a.findViewById(R.id.denyname) != null) return "deny";
        if (a.findViewById(R.id.dreason) != null) return "cden";
        if (a.findViewById(R.id.clreason) != null) return "clost";
        if (a.findViewById(R.id.link) != null) return "meldfail";
        return button(a, "Cancel") != null ? "meld" : "main";
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String state(Activity activity) {
        // The connect screen's label text is part of the state, so a stage that only rewrites
        // mlabel still counts as a change.
        return screen(activity) + (activity.findViewById(R.id.mlabel) != null ? text(activity, R.id.mlabel) : "");
    }

    /** Advances the main looper a second at a time until the next stage changes what is shown. */
    static void nextStage(Activity activity, int minSeconds, int maxSeconds) {
        String before = state(activity);
        // For minSeconds 7 and maxSeconds 27, a change seen after tick 5 fails the minimum check,
        // and no change by tick 27 fails the call.
        for (int second = 1; second <= maxSeconds; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            if (!state(activity).equals(before)) {
                assertTrue("stage ran after " + second + " s", second >= minSeconds);
                return;
            }
        }
        fail("no stage ran within " + maxSeconds + " s of " + before);
    }

    /** The clip that Global.gdp is playing. */
    static int playing() {
        ShadowMediaPlayer player = shadowOf(Global.gdp);
        // Requiring STARTED shows the clip was started and not only created or prepared.
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        return player.getSourceResId();
    }

    static Set<Integer> ids(String type, String prefix, int count) {
        Context context = RuntimeEnvironment.getApplication();
        Set<Integer> ids = new HashSet<>();
        for (int i = 1; i <= count; i++) {
            // getIdentifier returns 0 for a name with no resource, so ids("raw", "meld", 6) holds
            // the ids of meld1 to meld6, or 0 for any that is absent.
            ids.add(context.getResources().getIdentifier(prefix + i, type, context.getPackageName()));
        }
        return ids;
    }

    static Set<String> strings(String prefix, int count, String fallback) {
        Set<String> strings = new HashSet<>();
        // The fallback is kept so that the text a screen shows when no resource was chosen also
        // matches.
        strings.add(fallback);
        for (int id : ids("string", prefix, count)) {
            strings.add(RuntimeEnvironment.getApplication().getString(id));
        }
        return strings;
    }

    /** Checks the link line; returns whether it was filled in. */
    static boolean linkFilled(Activity activity, String own) {
        String link = text(activity, R.id.link);
        // Text equal to what the layout shows unchanged means the line was left alone.
        if (link.equals(own)) {
            return false;
        }
        assertTrue(link, link.endsWith(FULL_VERSION));
        assertTrue(link, strings("l", 12, "").contains(link.substring(0, link.length() - FULL_VERSION.length())));
        return true;
    }

    boolean gongPlayed() {
        for (ShadowMediaPlayer player : players) {
            // A gong counts only while its player is in STARTED state.
            if (player.getSourceResId() == R.raw.gong && player.getState() == ShadowMediaPlayer.State.STARTED) {
                return true;
            }
        }
        return false;
    }

    /** Lets every clip play out; each gong player must then have been released. */
    void gongsReleasedOnceDone() {
        // Eleven minutes outlasts the ten-minute clips set in setUpAudio, so completion callbacks
        // run; a released player's shadow reports END.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        for (ShadowMediaPlayer player : players) {
            if (player.getSourceResId() == R.raw.gong) {
                assertEquals(ShadowMediaPlayer.State.END, player.getState());
            }
        }
    }

    /** Each clip player made in this test, but the gongs and the one in Global.gdp, has been released. */
    void onlyCurrentClipHeld() {
        for (ShadowMediaPlayer player : players) {
            // Gongs are left out because gongsReleasedOnceDone checks them, and Global.gdp is the
            // clip still in use.
            if (player.getSourceResId() != R.raw.gong && player != shadowOf(Global.gdp)) {
                assertEquals(ShadowMediaPlayer.State.END, player.getState());
            }
        }
    }

    static Runnable stage(PersonalForgiveness activity, String name) throws ReflectiveOperationException {
        // getDeclaredField finds only fields declared on PersonalForgiveness itself; a field that
        // is not a Runnable fails with ClassCastException at the cast.
        Field field = PersonalForgiveness.class.getDeclaredField(name);
        field.setAccessible(true);
        return (Runnable) field.get(activity);
    }

    /** Runs a stage from the given layout, RUNS times at most, until each wanted clip and text has come up. */
    static void comesUp(PersonalForgiveness activity, int layout, Runnable stage, Object... wanted) {
        Set<Object> missing = new HashSet<>(List.of(wanted));
        for (int i = 0; i < RUNS && !missing.isEmpty(); i++) {
            // Resetting the layout on every run makes each one start from the same screen the
            // stage expects.
            activity.setContentView(layout);
            stage.run();
            missing.remove(shadowOf(Global.gdp).getSourceResId());
            // Only the reason view that the resulting layout has is read; the others are absent
            // and skipped.
            for (int id : new int[] {R.id.denyreason, R.id.dreason, R.id.clreason}) {
                if (activity.findViewById(id) != null) {
                    missing.remove(text(activity, id));
                }
            }
        }
        // Comparing with an empty set puts the never-seen clips or texts in the failure message.
        assertEquals(Set.of(), missing);
    }

    @Test
    public void launchShowsMainScreenAndPlaysStartup() {
        PersonalForgiveness activity = launch();
        assertEquals("main", screen(activity));
        assertEquals(R.raw.startup, playing());
    }

    @Test
    public void beginOpensSinPickerWithLastChoiceSelected() {
        PersonalForgiveness activity = launch();
        button(activity, "Begin").performClick();
        // Checked before the looper runs, so a gong from the spinner's listener can't count.
        assertTrue(gongPlayed());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("sin", screen(activity));
        Spinner spinner = activity.findViewById(R.id.spinner);
        String[] sins = activity.getResources().getStringArray(R.array.sin_array);
        assertEquals(sins.length, spinner.getCount());
        assertEquals(sins[4], spinner.getItemAtPosition(4).toString());

        select(activity, 4);
        // Global keeps the chosen position across activity instances, so the new picker reopens on
        // item 4.
        PersonalForgiveness again = launch();
        click(again, "Begin");
        assertEquals(4, ((Spinner) again.findViewById(R.id.spinner)).getSelectedItemPosition());
        assertEquals(sins[4], Global.sin);
        gongsReleasedOnceDone();
    }

    @Test
    public void choosingFreeSinStoresItAndPlaysGong() {
        PersonalForgiveness activity = launch();
        click(activity, "Begin");
        select(activity, 0);
        // Clearing here drops the gong from selecting 0, so only the gong for position 3 can
        // count.
        players.clear();
        select(activity, 3);
        String sin = activity.getResources().getStringArray(R.array.sin_array)[3];
        assertEquals(3, Global.selmod);
        assertEquals(sin, Global.sin);
        assertEquals("If you have committed the sin of " + sin + ", you may click 'Seek Forgiveness' now.",
                ShadowToast.getTextOfLatestToast());
        assertTrue(gongPlayed());
        gongsReleasedOnceDone();
    }

    @Test
    public void sinPositionRules() {
        PersonalForgiveness activity = launch();
        click(activity, "Begin");
        String[] sins = activity.getResources().getStringArray(R.array.sin_array);

        // Position 12 is stored, but the toast says that sin is only in the full version.
        select(activity, 12);
        assertEquals(12, Global.selmod);
        assertEquals(sins[12], Global.sin);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("only available in the full"));

        for (int position : new int[] {0, 1, 11}) {
            // Moving to 2 first makes each tested position a change from the current one; 0, 1 and
            // 11 all reset selmod to 0 and sin to "blank".
            select(activity, 2);
            select(activity, position);
            assertEquals(0, Global.selmod);
            assertEquals("blank", Global.sin);
        }
    }

    @Test
    public void seekingFreeSinMeldsThenContacts() {
        PersonalForgiveness activity = seek(2);
        assertEquals("meld", screen(activity));
        assertTrue(ids("raw", "meld", 6).contains(playing()));
        nextStage(activity, 7, 27);
        onlyCurrentClipHeld();
        // Seeking again from the sin layout until meld6 plays shows the meld clip is drawn from a
        // range that reaches meld6.
        comesUp(activity, R.layout.sin, () -> button(activity, "Seek Forgiveness").performClick(), R.raw.meld6);
    }

    @Test
    public void seekRefusesFullVersionSinAndNoSin() {
        PersonalForgiveness activity = seek(12);
        assertEquals("sin", screen(activity));
        assertEquals("Please purchase the full version to seek forgiveness for " + Global.sin,
                ShadowToast.getTextOfLatestToast());

        select(activity, 0);
        click(activity, "Seek Forgiveness");
        assertEquals("sin", screen(activity));
        assertEquals("Please select a sin from the menu.", ShadowToast.getTextOfLatestToast());

        // A further minute on the clock shows that refusing the sin scheduled no stage.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals("sin", screen(activity));
    }

    @Test
    public void contactConnectsOrFailsTheMeld() {
        Set<String> seen = new HashSet<>();
        // Three outcomes are sought: connect, a failed meld with a full-version link, and a failed
        // meld with its own text.
        for (int i = 0; i < TRIES && seen.size() < 3; i++) {
            PersonalForgiveness activity = seek(2);
            nextStage(activity, 7, 27);
            if (screen(activity).equals("connect")) {
                assertEquals(R.raw.contactdial, playing());
                nextStage(activity, 5, 24);
                seen.add("connect");
            } else {
                assertEquals("meldfail", screen(activity));
                seen.add(linkFilled(activity, "Breathe, repent, and try again.") ? "link" : "own");
            }
        }
        assertEquals(3, seen.size());
    }

    /** Runs chains until each of the wanted screens has been seen after Negotiate or GodNegot. */
    Set<String> outcomes(int wanted, boolean verdict) {
        Set<String> seen = new HashSet<>();
        for (int i = 0; i < TRIES && seen.size() < wanted; i++) {
            PersonalForgiveness activity = seek(2);
            nextStage(activity, 7, 27);
            // Chains whose meld failed never reach Negotiate and are skipped.
            if (!screen(activity).equals("connect")) {
                continue;
            }
            nextStage(activity, 5, 24);
            String screen = screen(activity);
            if (verdict) {
                // For the verdict only chains still on connect after Negotiate go on to GodNegot,
                // which needs 10 to 14 seconds.
                if (!screen.equals("connect")) {
                    continue;
                }
                nextStage(activity, 10, 14);
                screen = screen(activity);
            }
            check(activity, screen);
            onlyCurrentClipHeld();
            seen.add(screen);
        }
        return seen;
    }

    static void check(Activity activity, String screen) {
        switch (screen) {
            case "connect":
                assertTrue(text(activity, R.id.mlabel).startsWith("Connected to the mind of GOD!"));
                assertTrue(text(activity, R.id.mlabel2).startsWith("Depending on the severity of your sin"));
                assertEquals(R.raw.contactdial, playing());
                // The connect screen returns before the link check that the other screens share.
                return;
            case "cden":
                assertTrue(strings("d", 20, "Connection Denied.").contains(text(activity, R.id.dreason)));
                assertTrue(ids("raw", "den", 9).contains(playing()));
                break;
            case "clost":
                assertTrue(strings("t", 20, "Connection failed.").contains(text(activity, R.id.clreason)));
                assertTrue(ids("raw", "ta", 7).contains(playing()));
                break;
            case "forgive":
                assertEquals(Global.sin, text(activity, R.id.forname));
                assertEquals(R.raw.forgiveness, playing());
                break;
            case "deny":
                assertEquals(Global.sin, text(activity, R.id.denyname));
                assertTrue(strings("f", 30, "Forgiveness Denied.").contains(text(activity, R.id.denyreason)));
                assertTrue(ids("raw", "fail", 6).contains(playing()));
                break;
            default:
                fail("unexpected screen " + screen);
        }
        // With own set to "", an empty link line passes, and any other text must be a full-version
        // line.
        linkFilled(activity, "");
    }

    @Test
    public void negotiateConnectsOrShowsBusyOrLost() throws ReflectiveOperationException {
        assertEquals(Set.of("connect", "cden", "clost"), outcomes(3, false));
        PersonalForgiveness activity = launch();
        // Running Negotiate directly from the connect layout, until den9, ta7, d20 and t20 have
        // each appeared, covers the top of each range.
        comesUp(activity, R.layout.connect, stage(activity, "Negotiate"), R.raw.den9, R.raw.ta7,
                activity.getString(R.string.d20), activity.getString(R.string.t20));
    }

    @Test
    public void verdictForgivesOrDenies() throws ReflectiveOperationException {
        assertEquals(Set.of("forgive", "deny"), outcomes(2, true));
        PersonalForgiveness activity = launch();
        // The same for GodNegot, until fail6 and f30 have each appeared.
        comesUp(activity, R.layout.connect, stage(activity, "GodNegot"), R.raw.fail6, activity.getString(R.string.f30));
    }

    /** Stands in for the process's end: System.exit throws instead, with the status kept. */
    static class ExitTrap extends SecurityManager {
        Integer status;

        /**
         * Allowing every permission lets the trap be installed and removed while only exit is
         * caught.
         */
        @Override
        public void checkPermission(Permission permission) {
        }

        @Override
        public void checkExit(int status) {
            // The status is kept before throwing so that the caller can check it after the JVM has
            // been kept from exiting.
            this.status = status;
            throw new SecurityException("exit " + status);
        }
    }

    static void cancelEndsTheApp(Activity activity) {
        ExitTrap trap = new ExitTrap();
        System.setSecurityManager(trap);
        try {
            button(activity, "Cancel").performClick();
        } catch (IllegalStateException exit) {
            // The onClick binding wraps what the handler threw.
        } finally {
            // Removing the trap in finally confines it to this one click, even when an assertion
            // fails.
            System.setSecurityManager(null);
        }
        // Status 1, a finishing activity and a stopped Global.gdp show the handler stopped the
        // clip and finished before it exited.
        assertEquals(Integer.valueOf(1), trap.status);
        assertTrue(activity.isFinishing());
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(Global.gdp).getState());
    }

    @Test
    public void cancelOnMeldAndConnectEndsTheApp() {
        PersonalForgiveness activity = seek(2);
        cancelEndsTheApp(activity);

        // Chains are repeated until one reaches the connect screen, so Cancel is also tried there.
        for (int i = 0; i < TRIES && !screen(activity).equals("connect"); i++) {
            activity = seek(2);
            nextStage(activity, 7, 27);
        }
        cancelEndsTheApp(activity);
    }
}
