package com.calreza.IceCreamJump.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.applifier.impact.android.ApplifierImpact;
import com.chartboost.sdk.Chartboost;
import com.diandian.apzone.iceb.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IceCreamJumpTest {
    /**
     * The real stdout, kept so that restoreConsole can put it back.
     */
    private final PrintStream console = System.out;
    private final ByteArrayOutputStream core = new ByteArrayOutputStream();
    /**
     * The recording GL10 appends here; the list is shared by every Device made in one test unless
     * it is cleared.
     */
    private final List<String> gl = new ArrayList<String>();

    @Before
    public void listenToCore() {
        // Autoflush makes each println land in the buffer at once, so a check right after a call
        // sees its lines.
        System.setOut(new PrintStream(core, true));
    }

    @After
    public void restoreConsole() {
        System.setOut(console);
        // The property is process-wide; without clearing it, the next test's core would act on
        // this test's choices.
        System.clearProperty("ndksetup.options");
    }

    /** How many lines the core stand-in printed that start so. */
    private long printed(String start) {
        // Matches by prefix, so printed("frameUpdate dt 0.050") counts "ndksetup: frameUpdate dt
        // 0.050" and any longer line that starts the same way.
        return Arrays.stream(core.toString().split("\n")).filter(line -> line.startsWith("ndksetup: " + start)).count();
    }

    private Device playing() {
        // One frame after the surface leaves a MainView in place and the overflow texture already
        // dropped.
        return new Device(Device.recording(gl)).surface().frames(1);
    }

    private GameShared data() {
        return ViewManager.getInstance().gameData;
    }

    private SharedPreferences settings() {
        // Mode 0 is MODE_PRIVATE. The tests show key "4" holds the record, "5" the earned coins
        // and "0" the sound volume.
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.calreza.IceCreamJump.settings", 0);
    }

    @Test
    public void startsFullScreenWithSavedSettingsAndAdSessions() {
        // These are committed before the Device is built, so they are what the game loads at
        // start.
        settings().edit().putInt("4", 1200).putInt("5", 35).commit();
        IceCreamJump game = new Device(Device.recording(gl)).activity;

        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.getRequestedOrientation());
        assertSame(game.findViewById(R.id.glSurface), game.view);
        assertTrue(shadowOf(game.getSystemService(SensorManager.class)).hasListener(game));
        assertEquals(1200, data().record);
        assertEquals(35, data().earnedCoins);
        assertTrue(data().soundLoaded);
        assertEquals(72, data().gameFontConfig.length);
        // The last of 72 entries is 71 * 16 = 1136, the same value the core reports at its
        // makeGameFont line.
        assertEquals(71 * 16, data().gameFontConfig[71], 0);
        assertTrue(Chartboost.sharedChartboost().hasCachedInterstitial("game over"));
        assertNotNull(ApplifierImpact.instance);
        // No surface has been created, so ViewManager has no MainView yet.
        assertNull(ViewManager.getInstance().getMainView());
    }

    @Test
    public void firstFramesCreateTheViewInGameUnitsAndDropTheOverflowTexture() {
        Device device = new Device(Device.recording(gl)).surface();
        // The default display is 320 pixels wide: the small textures, then the theme 0 tile.
        assertEquals(Arrays.asList("upload 16x16", "upload 16x16", "upload 16x16"), gl);
        assertEquals(1.0f, data().screenFactor, 0);
        // The default display is 320 x 470 pixels: the factor is 320 / 320 = 1.0, and screenMaxY
        // is 470 * 1.0 = 470.
        assertEquals(470.0f, data().screenMaxY, 0);
        assertEquals(1, printed("setViewSize 320.0 x 470.0, factor 1.0000"));
        assertEquals(1, printed("buildSpriteLookup sheet 0"));
        assertEquals(1, printed("makeGameFont 72 floats, last 1136.0"));
        // The name is taken before the frame that deletes it, so the delete can be matched.
        int overflow = data().overflowTextureName();

        device.frames(1);
        assertFalse(data().hasOverflowTexture());
        // The fourth and fifth GL calls come from the first frame: the overflow texture is
        // deleted, then one more 16 x 16 texture is uploaded.
        assertEquals(Arrays.asList("delete " + overflow, "upload 16x16"), gl.subList(3, 5));
        assertNotNull(data().backgroundTileTexture);

        // Although 400 ms pass, the core is handed dt 0.050, so it does not see the raw gap as its
        // time step.
        ShadowSystemClock.advanceBy(Duration.ofMillis(400));
        device.frames(1);
        assertEquals(1, printed("frameUpdate dt 0.050"));
    }

    @Test
    public void texturesArePickedByScreenWidth() {
        RuntimeEnvironment.setQualifiers("w540dp-h960dp");
        new Device(Device.recording(gl)).surface();
        // A 540-wide display takes a 64 x 64 main texture at scale 1.0; the 480-wide one below
        // takes 32 x 32 at scale 0.75.
        assertEquals(Arrays.asList("upload 64x64", "upload 32x32", "upload 32x32"), gl);
        assertEquals(1.0f, data().mainTexture.textureMatrixScale, 0);

        // Both Devices log into the same list, so it is emptied between them.
        gl.clear();
        RuntimeEnvironment.setQualifiers("w480dp-h800dp");
        new Device(Device.recording(gl)).surface();
        assertEquals(Arrays.asList("upload 32x32", "upload 32x32", "upload 32x32"), gl);
        assertEquals(0.75f, data().mainTexture.textureMatrixScale, 0);
    }

    @Test
    @Config(qualifiers = "w640dp-h960dp")
    public void touchesReachTheCoreInGameUnitsOncePerFrame() {
        Device device = playing();
        device.touch(MotionEvent.ACTION_DOWN, 200, 100).frames(1);
        // Both moves fall in one frame but arrive as one touchMovedTo, at the first move's point:
        // (240, 60) gives (120, 450).
        device.touch(MotionEvent.ACTION_MOVE, 240, 60).touch(MotionEvent.ACTION_MOVE, 280, 20).frames(1);
        device.touch(MotionEvent.ACTION_UP, 280, 20).frames(1);
        // A down and an up within one frame both reach the core, and (20, 940) gives (10, 10).
        device.touch(MotionEvent.ACTION_DOWN, 20, 940).touch(MotionEvent.ACTION_UP, 20, 940).frames(1);
        // A cancel reaches the core as touchAborted, with no position.
        device.touch(MotionEvent.ACTION_DOWN, 600, 480).frames(1).touch(MotionEvent.ACTION_CANCEL, 600, 480).frames(1);

        List<String> touches = new ArrayList<String>();
        for (String line : core.toString().split("\n")) {
            if (line.startsWith("ndksetup: touch")) {
                // Dropping the first ten characters removes "ndksetup: ".
                touches.add(line.substring(10));
            }
        }
        assertEquals(Arrays.asList("touchedAt 100.0, 430.0", "touchMovedTo 120.0, 450.0", "touchEndedAt 140.0, 470.0",
                "touchedAt 10.0, 10.0", "touchEndedAt 10.0, 10.0", "touchedAt 300.0, 240.0", "touchAborted"), touches);
    }

    @Test
    public void tiltReachesTheCoreAndAJumpOnTwoAxesIsOneShake() {
        Device device = playing();
        InputSystem input = ViewManager.getInstance().input;
        // After samples of 0 and then 10 on x, the core is handed 0.850, not the raw 10.
        device.tilt(0, 0, 0).tilt(10, 0, 0).frames(1);
        assertEquals(1, printed("accelerometer 0.850, 0.000, 0.000"));
        // A large change on one axis alone does not set shake.
        assertFalse(input.shake);

        device.tilt(0, 10, 0);
        // shake is set when the sample arrives, before any frame, and the frame below clears it.
        assertTrue(input.shake);
        device.frames(1);
        assertFalse(input.shake);
        device.tilt(10, 0, 0);
        // Right after that frame, a jump back to (10, 0, 0) does not set shake again; the next two
        // samples do.
        assertFalse(input.shake);
        device.tilt(10, 0.1f, 0).tilt(0, 10, 0);
        assertTrue(input.shake);
    }

    @Test
    public void backAsksToExitUnlessJustTouchedAndMenuIsHandled() {
        Device device = playing();
        // Robolectric's clock stands still, so this touch and the back key below happen at the
        // same instant.
        device.touch(MotionEvent.ACTION_DOWN, 10, 10);
        assertTrue(device.key(KeyEvent.KEYCODE_BACK));
        // Back is reported handled, but a touch just before it opens no exit dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(device.key(KeyEvent.KEYCODE_MENU));

        // 600 ms after the touch, back goes first to the core, which answers false; the data is
        // saved once and the exit dialog opens.
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        assertTrue(device.key(KeyEvent.KEYCODE_BACK));
        assertEquals(1, printed("backPressed -> false"));
        assertEquals(1, printed("saveData"));
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Do you want to exit?", dialog.getMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The button's click is handled through the main looper, so it is idled before the
        // dialog's state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void pauseAndStopSaveStateAndStopSensorsOncePerCycle() {
        Device device = playing();
        SensorManager sensors = device.activity.getSystemService(SensorManager.class);
        // Pause alone unregisters the sensor listener and writes the settings; stop saves again,
        // making two saveData lines.
        device.controller.pause();
        assertFalse(shadowOf(sensors).hasListener(device.activity));
        assertTrue(settings().contains("4"));
        device.controller.stop();
        assertEquals(2, printed("saveData"));

        device.controller.restart().start().resume();
        assertTrue(shadowOf(sensors).hasListener(device.activity));
        // Resuming after the full stop cycle registers exactly one listener, not a second one
        // beside the first.
        assertEquals(1, shadowOf(sensors).getListeners().size());
    }

    @Test
    public void musicPausesWithFocusAndResumesOnlyIfItWasPlaying() throws IOException {
        Device device = playing();
        data().loadMusic();
        // The track the game would play: the code names none.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("music"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        data().audioPlayer.setDataSource("music");
        data().audioPlayer.prepare();
        data().startMusic();
        device.controller.windowFocusChanged(false);
        // Losing window focus pauses the music, and regaining it resumes the music.
        assertFalse(data().audioPlayer.isPlaying());
        device.controller.windowFocusChanged(true);
        assertTrue(data().audioPlayer.isPlaying());

        data().stopMusic();
        // Music stopped by the game stays stopped when focus returns.
        device.controller.windowFocusChanged(false).windowFocusChanged(true);
        assertFalse(data().audioPlayer.isPlaying());
    }

    @Test
    public void savedSettingsComeBackOnTheNextStart() {
        Device device = playing();
        // The choices 12=250 and 16=40 are saved as the record and earned coins, and 17=500
        // becomes a sound volume of 0.5 under key "0".
        device.choose("12=250,16=40,17=500");
        data().setMusicVolume(0.3f);
        device.controller.pause();
        assertEquals(250, settings().getInt("4", 0));
        assertEquals(40, settings().getInt("5", 0));
        assertEquals(0.5f, settings().getFloat("0", 0), 1e-6);
        assertTrue(settings().getBoolean("2", false) && settings().getBoolean("3", false));

        // A second Device in the same test loads from the same preferences, so every saved value
        // comes back, including the music volume set directly.
        new Device(Device.recording(gl));
        assertEquals(250, data().record);
        assertEquals(40, data().earnedCoins);
        assertEquals(0.5f, data().soundVolume, 1e-6);
        assertEquals(0.3f, data().musicVolume, 1e-6);
    }

    @Test
    public void soundFlagsPlayAndTheIdleSlotKeepsTheScreenOn() {
        Device device = playing();
        // Flag 3 plays the cheer sound, leaving its stopRefs slot nonzero, and flag 11 turns on
        // FLAG_KEEP_SCREEN_ON.
        device.choose("3=1,11=1");
        assertNotEquals(0, data().stopRefs[GameShared.SOUND_CHEER]);
        assertEquals(0, data().stopRefs[GameShared.SOUND_SHINY]);
        assertTrue((device.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        data().soundOn = false;
        // With soundOn false, flag 4 leaves shiny's slot at 0, and 11=0 clears the keep-screen-on
        // flag.
        device.choose("11=0,4=1");
        assertEquals(0, data().stopRefs[GameShared.SOUND_SHINY]);
        assertTrue((device.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) == 0);
    }

    @Test
    public void linkCommandsOpenTheMarketAndFacebookOnce() {
        Device device = playing();
        // Command 1 starts a view intent for the store search link.
        device.choose("13=1");
        Intent market = shadowOf(device.activity).getNextStartedActivity();
        assertEquals("http://market.android.com/search?q=pub:Example+Studio", market.getDataString());
        // The extra frame, with the same choice still set, starts no second activity, as the null
        // check below shows.
        device.choose("13=8").frames(1);
        assertEquals("http://m.facebook.com/examplestudio?v=feed", shadowOf(device.activity).getNextStartedActivity().getDataString());
        assertNull(shadowOf(device.activity).getNextStartedActivity());
    }

    private boolean requestAdsUntilShown(Device device) {
        Chartboost chartboost = Chartboost.sharedChartboost();
        // Bounded at 40 attempts so a location that never leaves the cache cannot loop forever;
        // the looper is idled each time so posted work runs. It returns true once the interstitial
        // has left the cache, that is, once it was shown.
        for (int i = 0; i < 40 && chartboost.hasCachedInterstitial("game over"); i++) {
            device.choose("13=5");
            shadowOf(Looper.getMainLooper()).idle();
        }
        return !chartboost.hasCachedInterstitial("game over");
    }

    @Test
    public void adRequestsShowTheCachedInterstitialUnlessTheIdleFlagIsSet() {
        Device device = playing();
        // With flag 11 set, 40 requests leave the interstitial cached; with 11=0 it is shown.
        device.choose("11=1");
        assertFalse(requestAdsUntilShown(device));
        device.choose("11=0");
        assertTrue(requestAdsUntilShown(device));
    }

    @Test
    public void rewardedVideoSaysNoneAvailableAndCompletedVideosEarnCoins() {
        Device device = playing();
        device.choose("13=6");
        // The video library has nothing to show, so command 6 ends in the "no videos" dialog once
        // the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No videos available, sorry. Please try again later.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        device.activity.onVideoCompleted("coins");
        device.activity.onV4VCResult(false, "coins", 30);
        // Three reward callbacks, one marked failed, then two frames; the total the core reports,
        // 105, is also what pause writes under key "5".
        device.activity.onV4VCResult(true, "coins", 5);
        device.frames(2);
        assertEquals(1, printed("coin bonus 105, earned coins 105"));
        device.controller.pause();
        assertEquals(105, settings().getInt("5", 0));
    }

    @Test
    public void storeLoadsItsSheetAndFontsOnceAndItsTextureWhenTheCoreNeedsIt() {
        Device device = playing();
        gl.clear();
        // Command 22 loads the store texture with exactly one upload.
        device.choose("13=22");
        assertNotNull(data().storeTexture);
        assertEquals(Arrays.asList("upload 16x16"), gl);
        // Opening the store builds sprite sheet 1 and fonts 0 and 1 once each, and uploads nothing
        // more.
        device.choose("13=2");
        assertEquals(1, printed("storeViewAvailable"));
        assertEquals(1, printed("buildSpriteLookup sheet 1"));
        assertEquals(1, printed("bitmapFontFromString font 0"));
        assertEquals(1, printed("bitmapFontFromString font 1"));
        assertEquals(1, gl.size());
    }

    @Test
    public void themeChoiceLoadsItsTexturesAndAnUnchangedThemeIsSkipped() {
        Device device = playing();
        Texture2D firstTile = data().backgroundTileTexture;
        int firstName = firstTile.name;
        assertNull(data().backgroundExtraTexture);
        // Choosing this theme replaces the tile texture, adds the extra texture and deletes the
        // old tile's GL name.
        device.choose("18=3,20=1");
        assertNotSame(firstTile, data().backgroundTileTexture);
        assertNotNull(data().backgroundExtraTexture);
        assertTrue(gl.contains("delete " + firstName));

        Texture2D tile = data().backgroundTileTexture;
        int uploads = gl.size();
        // Choosing the theme that is already current again keeps the same tile object and uploads
        // nothing.
        device.choose("20=1");
        assertSame(tile, data().backgroundTileTexture);
        assertEquals(uploads, gl.size());
    }

    @Test
    public void aNewGlContextReloadsEveryTextureIntoTheSameObjects() {
        Device device = playing();
        Texture2D main = data().mainTexture;
        Texture2D tile = data().backgroundTileTexture;
        int mainName = main.name;

        // A second onSurfaceCreated acts as a new GL context: the same Texture2D objects get new
        // names from the GL10, and the MainView hears returnFromBackground once.
        device.renderer.onSurfaceCreated(device.gl, null);
        assertSame(main, data().mainTexture);
        assertSame(tile, data().backgroundTileTexture);
        assertNotEquals(mainName, main.name);
        assertEquals(1, printed("returnFromBackground"));
    }
}
