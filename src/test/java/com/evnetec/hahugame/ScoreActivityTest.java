/*
 * Tests the score board against the in-process database. open seeds the board, stores the level
 * and scores in shared preferences and builds ScoreActivity; each test then reads rows name1 to
 * name10 or submits a name. close destroys the screen after each test. Tests that open twice call
 * it themselves first, so each controller is destroyed once.
 */
package com.evnetec.hahugame;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScoreActivityTest {

    private ActivityController<ScoreActivity> controller;

    /** Puts LEVEL1 to LEVEL10 with 100, 90, ... 10 on the board at path, then opens the screen. */
    private void open(String level, String path, String newScore, String best) {
        // All ten ranks are rewritten before every open, so they hold the same names and scores
        // whatever an earlier submit wrote.
        DatabaseReference board = FirebaseDatabase.getInstance().getReference(path);
        for (int rank = 1; rank <= 10; rank++) {
            board.child(String.format("rank%02d/name", rank)).setValue(level + rank);
            // Rank 1 scores 100 and rank 10 scores 10; the %02d format makes the keys rank01 to
            // rank10.
            board.child(String.format("rank%02d/score", rank)).setValue(110 - 10 * rank);
        }
        RuntimeEnvironment.getApplication().getSharedPreferences("sharedPrefs", 0).edit()
                .putString("level", level).putString("savedScoreTemp", newScore)
                .putString("savedScoreHard", best).commit();
        controller = Robolectric.buildActivity(ScoreActivity.class).setup();
    }

    @After
    public void close() {
        controller.destroy();
    }

    private TextView view(int id) {
        return controller.get().findViewById(id);
    }

    private String text(int id) {
        return view(id).getText().toString();
    }

    private void submit(String name) {
        view(R.id.username).setText(name);
        view(R.id.submit).performClick();
    }

    @Test
    public void showsTheLevelsTopTenBestAndNewScore() {
        open("hard", "highscore_hard", "35", "60");
        assertEquals("HARD: 24", text(R.id.level));
        // Rank 1 carries its own prefix in place of #1.
        assertEquals("\uD83C\uDFC6 hard1 (100)", text(R.id.name1));
        assertEquals("#10 hard10 (10)", text(R.id.name10));
        assertEquals("personal high score: 60", text(R.id.personal_high_score));
        assertEquals("new score: 35", text(R.id.new_score));
    }

    @Test
    public void aNameGoesInAtItsRankAndTheLowerEntriesMoveDown() {
        // 55 falls between rank 5 (60) and rank 6 (50), so it takes rank 6; normal6 to normal9
        // move down one and normal10 leaves the board.
        open("normal", "highscore_normal", "55", "0");
        // The trailing newline does not reach the board.
        submit("Ann\n");
        assertEquals("#5 normal5 (60)", text(R.id.name5));
        assertEquals("#6 Ann (55)", text(R.id.name6));
        assertEquals("#7 normal6 (50)", text(R.id.name7));
        assertEquals("#10 normal9 (20)", text(R.id.name10));
        assertEquals(View.INVISIBLE, view(R.id.submit).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.username).getVisibility());
        close();

        // A tie is placed above the entry it ties: 100 goes first and normal1 drops to second.
        open("normal", "highscore_normal", "100", "0");
        submit("Bo");
        assertEquals("\uD83C\uDFC6 Bo (100)", text(R.id.name1));
        assertEquals("#2 normal1 (100)", text(R.id.name2));
        assertEquals("#10 normal9 (20)", text(R.id.name10));
        close();

        // 10 ties rank 10 and takes it, pushing easy10 off.
        open("easy", "highscore", "10", "0");
        submit("Cy");
        assertEquals("#9 easy9 (20)", text(R.id.name9));
        assertEquals("#10 Cy (10)", text(R.id.name10));
    }

    @Test
    public void belowTheTenthOrWithoutANameNothingGoesIn() {
        // 5 is below the tenth score of 10, so nothing changes.
        open("easy", "highscore", "5", "0");
        submit("Dee");
        assertEquals("try again", ShadowToast.getTextOfLatestToast());
        assertEquals("#10 easy10 (10)", text(R.id.name10));
        close();

        open("easy", "highscore", "50", "0");
        // A blank name is refused, and the submit button stays for another try.
        submit(" ");
        assertEquals("enter name", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, view(R.id.submit).getVisibility());
        assertEquals("#6 easy6 (50)", text(R.id.name6));
    }

    @Test
    public void backStartsANewGame() {
        open("easy", "highscore", "0", "0");
        controller.get().onBackPressed();
        assertEquals(GameActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
