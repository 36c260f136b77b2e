/*
 * Runs MainActivity under Robolectric with the shadow media player, so that song lengths are fixed
 * and time moves only when the test advances the main looper. Each test starts from the set-up in
 * start() and uses small helpers to click, idle and read text. The helpers reach the music
 * fragment's private player by reflection. Together the tests check tab switching, carousel
 * wrapping, song changes, pause and resume, the progress loop, the first-start hint, release on
 * teardown, and the share-screen actions.
 */
package com.britevel.xingzoushengyin;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.britevel.xingzoushengyin.Fragment.MusicFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Kept so that a test can drive the activity's lifecycle to its end, beyond setup().
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        // Every song lasts 4:05 but music7, the song of page 3, which lasts 3:05.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(245_000, 0));
        // This entry takes precedence over the provider for this one data source, which gives page
        // 3 a length different from every other song.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(
                "android.resource://com.britevel.xingzoushengyin/" + R.raw.music7), new MediaInfo(185_000, 0));
        // setup() runs create, start and resume, so both fragments are added before any test
        // begins.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    /**
     * Runs the tasks that are already due without moving the clock, so the timed loops do not
     * advance.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Idles after the click so that any work the click posts has run before the test asserts.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Index 0 is the music fragment because MainActivity adds it first. The field is read on each
     * call, so after a song change this returns the new player.
     */
    private MediaPlayer player() {
        MusicFragment music = (MusicFragment) activity.getSupportFragmentManager().getFragments().get(0);
        return ReflectionHelpers.getField(music, "mediaPlayer");
    }

    /**
     * Returns the resource the icon was loaded from, so the test can compare it with R.mipmap.play
     * or R.mipmap.stop.
     */
    private int playImage() {
        ImageView play = activity.findViewById(R.id.music_play);
        return shadowOf(play.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void opensOnMusicAndSwitchesToShareWhileTheSongPlays() {
        assertTrue(activity.findViewById(R.id.music_play).isShown());
        assertFalse(activity.findViewById(R.id.share).isShown());
        click(R.id.music_play);
        click(R.id.main_tab_share);
        // 2.5 s pass while the music screen is hidden, and the seconds label still reaches 2 after
        // the switch back. This shows the progress loop kept running while the screen was hidden.
        ShadowLooper.idleMainLooper(2500, MILLISECONDS);
        assertTrue(activity.findViewById(R.id.share).isShown());
        assertFalse(activity.findViewById(R.id.music_play).isShown());
        click(R.id.main_tab_music);
        assertTrue(activity.findViewById(R.id.music_play).isShown());
        assertTrue(player().isPlaying());
        assertEquals("2", text(R.id.main_tv4));
    }

    @Test
    public void carouselHasTenPagesAndWrapsFromPageNineToOne() {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(10, pager.getAdapter().getCount());
        // With 10 pages, selecting edge page 9 is expected to land on page 1, and edge page 0 on
        // page 8.
        pager.setCurrentItem(9, false);
        idle();
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0, false);
        idle();
        assertEquals(8, pager.getCurrentItem());
    }

    @Test
    public void selectingAPageStopsTheOldSongAndPlaysItsPairedSong() {
        MediaPlayer old = player();
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(3, false);
        idle();
        // END means the old player was released and not only stopped.
        assertEquals(State.END, shadowOf(old).getState());
        assertNotSame(old, player());
        assertTrue(player().isPlaying());
        // 185_000 ms splits into 3 whole minutes and 5,000 ms left over, giving "3" and "5", with
        // no leading zero on the seconds.
        assertEquals("3", text(R.id.music_tv1));
        assertEquals("5", text(R.id.music_tv2));
        assertEquals(R.mipmap.stop, playImage());
        // The first swipe also closes the first-start hint.
        assertEquals(View.GONE, activity.findViewById(R.id.music_hand_layout).getVisibility());
    }

    @Test
    public void pauseKeepsThePositionAndPlayResumesFromIt() {
        click(R.id.music_play);
        // The clock has not moved since play, so the position is still 0.
        assertEquals(0, player().getCurrentPosition());
        assertEquals(245_000, ((ProgressBar) activity.findViewById(R.id.music_progress)).getMax());
        ShadowLooper.idleMainLooper(2, SECONDS);
        click(R.id.music_play);
        assertFalse(player().isPlaying());
        assertEquals(R.mipmap.play, playImage());
        ShadowLooper.idleMainLooper(5, SECONDS);
        click(R.id.music_play);
        assertTrue(player().isPlaying());
        // The player ran 2 s before the pause. The 5 s spent paused do not count, so play resumes
        // at 2,000 ms.
        assertEquals(2000, player().getCurrentPosition());
        assertEquals(R.mipmap.stop, playImage());
        // Once the song ends on its own, play starts it again from 0.
        ShadowLooper.idleMainLooper(245, SECONDS);
        assertEquals(R.mipmap.play, playImage());
        click(R.id.music_play);
        assertTrue(player().isPlaying());
        assertEquals(0, player().getCurrentPosition());
    }

    @Test
    public void progressFollowsThePlayerEachSecondUntilPaused() {
        ProgressBar progress = activity.findViewById(R.id.music_progress);
        click(R.id.music_play);
        // Ticks land a frame or so after each whole second here.
        ShadowLooper.idleMainLooper(3500, MILLISECONDS);
        int shown = progress.getProgress();
        // The bar may lag the player by part of a second, so its value only has to lie between
        // 3,000 ms and the player's current position.
        assertTrue(shown >= 3000 && shown <= player().getCurrentPosition());
        assertEquals("0", text(R.id.main_tv3));
        assertEquals("3", text(R.id.main_tv4));
        click(R.id.music_play);
        ShadowLooper.idleMainLooper(3, SECONDS);
        // After the pause the bar matches the frozen position exactly, and the seconds label stays
        // at 3 through the further 3 s.
        assertEquals(player().getCurrentPosition(), progress.getProgress());
        assertEquals("3", text(R.id.main_tv4));
        // Nothing is left on the main looper: the loop has ended.
        assertEquals(0, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis());
    }

    @Test
    public void hintShowsForThreeSecondsOnTheFirstStartOnly() {
        View hint = activity.findViewById(R.id.music_hand_layout);
        View pager = activity.findViewById(R.id.viewPager);
        assertEquals(View.VISIBLE, hint.getVisibility());
        // While the hint is shown, the carousel is dimmed to 0.3 alpha. After 3 s the hint is gone
        // and the alpha is back to 1.
        assertEquals(0.3f, pager.getAlpha(), 0.001f);
        ShadowLooper.idleMainLooper(3, SECONDS);
        assertEquals(View.GONE, hint.getVisibility());
        assertEquals(1f, pager.getAlpha(), 0.001f);
        // A second activity in the same test sees the state left by the first start and opens with
        // no hint.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.music_hand_layout).getVisibility());
        assertEquals(1f, activity.findViewById(R.id.viewPager).getAlpha(), 0.001f);
    }

    @Test
    public void leavingTheScreenReleasesThePlayer() {
        click(R.id.music_play);
        MediaPlayer player = player();
        // As on a device, a call on the released player throws.
        shadowOf(player).setInvalidStateBehavior(InvalidStateBehavior.EMULATE);
        controller.pause().stop().destroy();
        // Advancing 2 s lets any leftover progress tick run, and with EMULATE set, a tick that
        // touched the released player would throw.
        ShadowLooper.idleMainLooper(2, SECONDS);
        assertEquals(State.END, shadowOf(player).getState());
    }

    @Test
    public void shareStartsAChooserForTheLink() {
        click(R.id.main_tab_share);
        // The share button is expected to wrap a plain-text ACTION_SEND in a chooser with its own
        // title.
        click(R.id.share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("分享", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("http://www.share.example/images/fenxiang.png", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aboveOpensTheAboutScreen() {
        click(R.id.main_tab_share);
        click(R.id.above);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboveActivity.class.getName(), intent.getComponent().getClassName());
        // Builds the about screen from the intent that was actually started and reads the first
        // view in its content.
        AboveActivity above = Robolectric.buildActivity(AboveActivity.class, intent).setup().get();
        ViewGroup content = above.findViewById(android.R.id.content);
        assertEquals("行走声音", ((TextView) content.getChildAt(0)).getText().toString());
    }

    @Test
    public void relationShowsTheNumberAndEitherButtonClosesIt() {
        click(R.id.main_tab_share);
        // The dialog is reopened on each pass, so both the positive and the negative button are
        // shown to close it.
        for (int button : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            click(R.id.relation);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
            assertEquals("客服", title.getText().toString());
            TextView message = dialog.findViewById(android.R.id.message);
            assertTrue(message.getText().toString().contains("13000000000"));
            dialog.getButton(button).performClick();
            idle();
            assertFalse(dialog.isShowing());
        }
    }
}
