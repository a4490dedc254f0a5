/*
 * Drives the app end to end under Robolectric against the bundled sample database. It covers the
 * category grid, the phrase list, card taps with their panels, audio and interstitial counts, the
 * favourite popup, and the record and typing screens. Tests start screens through helpers that
 * click real views, so any id carried in an intent comes from the database. Each created media
 * player is collected in players, and asset audio is matched by file-descriptor offset.
 */
package com.welnenia.korean.learnings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnenia.korean.learnings.database.DatabaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhrasebookTest {
    /**
     * Filled by the create listener in setUp. JUnit makes a new instance per test, so the list
     * starts empty each time.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        Launch.host();
        // Records every MediaPlayer created during the test, so in() can search them by source and
        // state.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // An asset's descriptor covers the whole package: its offset tells which asset it is.
        DataSource.setFileDescriptorTransform((fd, offset) -> "offset " + offset);
    }

    @Test
    public void gridShowsCategoriesAndTileOpensItsPhrases() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Image loading runs off the main thread. Five short real sleeps, each followed by an
        // idle, give it time to post its results before the image is checked.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        GridView grid = main.findViewById(R.id.grid);
        // The sample data has three categories.
        assertEquals(3, grid.getChildCount());
        assertEquals("Greetings", text(grid.getChildAt(0), R.id.menu_text));
        assertEquals("Travel", text(grid.getChildAt(2), R.id.menu_text));
        assertNotNull(((ImageView) grid.getChildAt(2).findViewById(R.id.menu_image)).getDrawable());

        // Position 1 is the second category, whose id is "2".
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("2", intent.getStringExtra("category"));
    }

    @Test
    public void phraseListShowsTheCategoryPhrases() {
        // Position 1 opens the second category, which holds two phrases.
        RecyclerView list = openCategory(1);
        assertEquals(2, list.getChildCount());
        assertEquals("Water, please", text(list.getChildAt(0), R.id.detail_text));
        assertEquals("mul juseyo", text(list.getChildAt(0), R.id.trans_p_female));
        assertEquals("물 주세요", text(list.getChildAt(0), R.id.trans_n_female));
        assertEquals("It is delicious", text(list.getChildAt(1), R.id.detail_text));
    }

    /**
     * Expected behaviour: a tap opens that card's panel, closes any other, and starts that
     * phrase's audio. Every third tap also logs one interstitial under the "InterstitialAd" tag.
     * Trace: taps 1 and 2 give 0 logs, tap 3 gives 1, taps 4 and 5 keep 1, tap 6 gives 2.
     */
    @Test
    public void cardTapOpensOnePanelPlaysItsAudioAndEveryThirdShowsTheAd() throws IOException {
        RecyclerView list = openCategory(0);
        tap(list.getChildAt(0));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.ll_functions).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.ll_functions).getVisibility());
        assertEquals(R.drawable.arrow_down, shadowOf(((ImageView) list.getChildAt(0).findViewById(R.id.iv_arrow)).getDrawable()).getCreatedFromResId());
        assertTrue(playing(asset("hello")));

        tap(list.getChildAt(1));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.ll_functions).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.ll_functions).getVisibility());
        assertTrue(playing(asset("thank_you")));
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());

        tap(list.getChildAt(2));
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
        tap(list.getChildAt(0));
        tap(list.getChildAt(1));
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
        tap(list.getChildAt(2));
        assertEquals(2, ShadowLog.getLogsForTag("InterstitialAd").size());

        // The seventh tap lands on the open card, so it closes, and its audio must not reach
        // completion.
        tap(list.getChildAt(2));
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.ll_functions).getVisibility());
        // Launch.host gives every source a 1000 ms duration, so a player left running would
        // complete within this second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(in(asset("goodbye"), ShadowMediaPlayer.State.PLAYBACK_COMPLETED));
    }

    @Test
    public void playStartsThePhraseAudio() throws IOException {
        RecyclerView list = openCategory(2);
        // Card 1 of the third category; only its own audio may start.
        list.getChildAt(1).findViewById(R.id.ll_play).performClick();
        assertTrue(playing(asset("how_much")));
        assertFalse(playing(asset("where_station")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After a second the player is expected to have completed and been released, which the
        // shadow reports as END.
        assertTrue(in(asset("how_much"), ShadowMediaPlayer.State.END));
    }

    @Test
    public void favouritePopupFlipsTheStoredFlag() {
        // The first popup on card 1 offers "Favorite" and stores id "2". The second offers
        // "Un-Favorite" and clears it. Since only "2" ends up in the list, the sample database
        // starts with no favourites.
        RecyclerView list = openCategory(0);
        assertEquals("Favorite", chooseFavourite(list.getChildAt(1)));
        assertEquals(List.of("2"), favourites());
        assertEquals("Un-Favorite", chooseFavourite(list.getChildAt(1)));
        assertEquals(List.of(), favourites());
    }

    @Test
    public void recordAndTypeStartTheirActivitiesWithThePhraseId() {
        // Card 0 of the third category holds phrase id "6". Both buttons must pass that id under
        // the "phrase" extra.
        Intent record = startedBy(2, 0, R.id.ll_record);
        assertEquals(RecordActivity.class.getName(), record.getComponent().getClassName());
        assertEquals("6", record.getStringExtra("phrase"));
        Intent type = startedBy(2, 0, R.id.ll_type);
        assertEquals(TypingActivity.class.getName(), type.getComponent().getClassName());
        assertEquals("6", type.getStringExtra("phrase"));
    }

    @Test
    public void recordStopAndPlayTheUsersVoice() {
        // Granted before the activity starts, so the first tap records instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        RecordActivity activity = Robolectric.buildActivity(RecordActivity.class, startedBy(0, 0, R.id.ll_record)).setup().get();
        assertEquals("Hello", text(activity.getWindow().getDecorView(), R.id.tv_english));
        assertEquals("안녕하세요", text(activity.getWindow().getDecorView(), R.id.tv_korean));
        TextView record = activity.findViewById(R.id.btn_record);
        record.performClick();
        assertEquals("Stop", record.getText().toString());
        record.performClick();
        assertEquals("Record", record.getText().toString());
        activity.findViewById(R.id.btn_play).performClick();
        // Phrase "1" records to record_1.m4a in the cache directory, and play must start that
        // file.
        assertTrue(playing(DataSource.toDataSource(new File(activity.getCacheDir(), "record_1.m4a").getPath())));
    }

    @Test
    public void recordAsksForThePermissionAndPlayWantsARecordingFirst() {
        // No permission is granted here, so the record tap can only request it.
        RecordActivity activity = Robolectric.buildActivity(RecordActivity.class, startedBy(0, 0, R.id.ll_record)).setup().get();
        activity.findViewById(R.id.btn_play).performClick();
        assertEquals("Record yourself first", ShadowToast.getTextOfLatestToast());
        TextView record = activity.findViewById(R.id.btn_record);
        record.performClick();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The label stays Record because no recorder was started.
        assertEquals("Record", record.getText().toString());
    }

    @Test
    public void typingChecksTheKoreanAnswer() {
        TypingActivity activity = Robolectric.buildActivity(TypingActivity.class, startedBy(0, 0, R.id.ll_type)).setup().get();
        View screen = activity.getWindow().getDecorView();
        assertEquals("Hello", text(screen, R.id.tv_english));
        assertEquals("annyeonghaseyo", text(screen, R.id.tv_pronunciation));
        EditText answer = activity.findViewById(R.id.et_answer);
        // The surrounding spaces are trimmed away, so this input matches.
        answer.setText(" 안녕하세요 ");
        activity.findViewById(R.id.btn_check).performClick();
        assertEquals("Correct", text(screen, R.id.tv_result));
        // A different phrase must fail.
        answer.setText("감사합니다");
        activity.findViewById(R.id.btn_check).performClick();
        assertEquals("Try again", text(screen, R.id.tv_result));
    }

    @Test
    public void databaseIsCopiedFromItsAssetOnFirstUseOnly() {
        File file = RuntimeEnvironment.getApplication().getDatabasePath("Korean.sqlite");
        // Relies on a fresh application per test, so no earlier test's copy exists yet.
        assertFalse(file.exists());
        DatabaseManager databaseManager = new DatabaseManager(RuntimeEnvironment.getApplication());
        assertTrue(file.exists());
        // A write through the copied file must be visible to the new manager that favourites()
        // opens.
        databaseManager.updateFavorite("3", 1);
        databaseManager.close();
        assertEquals(List.of("3"), favourites());
    }

    /** Starts the app, taps the category tile and shows the phrase list it opens. */
    private RecyclerView openCategory(int position) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idles so the grid lays out its children before one is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = main.findViewById(R.id.grid);
        grid.performItemClick(grid.getChildAt(position), position, 0);
        // Feeds the intent that MainActivity actually started to DetailActivity, so the category
        // extra comes from the grid.
        Activity detail = Robolectric.buildActivity(DetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Lets the RecyclerView lay out its cards before the caller reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return detail.findViewById(R.id.recycler);
    }

    private Intent startedBy(int category, int card, int button) {
        RecyclerView list = openCategory(category);
        list.getChildAt(card).findViewById(button).performClick();
        // The list's context is the DetailActivity, so its next started activity is the one the
        // button launched.
        return shadowOf((Activity) list.getContext()).getNextStartedActivity();
    }

    private void tap(View card) {
        card.performClick();
        // A short idle lets work posted by the tap, such as starting audio, run before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private String chooseFavourite(View card) {
        card.findViewById(R.id.iv_fav).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        String title = popup.getMenu().getItem(0).getTitle().toString();
        // Calls the popup's listener directly with item 0 instead of clicking through the popup's
        // view.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
        return title;
    }

    private List<String> favourites() {
        DatabaseManager databaseManager = new DatabaseManager(RuntimeEnvironment.getApplication());
        Cursor cursor = databaseManager.getListFavourite();
        List<String> ids = new ArrayList<>();
        while (cursor.moveToNext()) {
            // Takes column 0 of getListFavourite as the phrase id.
            ids.add(cursor.getString(0));
        }
        databaseManager.close();
        return ids;
    }

    private DataSource asset(String voice) throws IOException {
        // Must match the transform in setUp. The app's player sees "offset N" for an asset
        // descriptor, so the expected source is built from the same asset's start offset.
        return DataSource.toDataSource("offset " + RuntimeEnvironment.getApplication().getAssets()
                .openFd("audio_files/" + voice + "_f.m4a").getStartOffset());
    }

    private boolean playing(DataSource source) {
        return in(source, ShadowMediaPlayer.State.STARTED);
    }

    private boolean in(DataSource source, ShadowMediaPlayer.State state) {
        for (ShadowMediaPlayer player : players) {
            // Matches only a player in exactly the requested state, so a player that has completed
            // or been released no longer counts as playing.
            if (source.equals(player.getDataSource()) && player.getState() == state) {
                return true;
            }
        }
        return false;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
