/*
 * Tests the game screen by driving it as a player would. start writes a level to shared
 * preferences and builds GameActivity, which reads it at creation. Taps are performClick calls by
 * view id, and idle moves the main looper's clock so the game's timers fire. Expected values are
 * read back from view texts, mostly after one tap on hahu to start play. dealUntil and solve make
 * target tests independent of the random deal: they skip hands until a three-step calculation
 * reaches the goal, and return the taps that perform it.
 */
package com.evnetec.hahugame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.DoublePredicate;
import java.util.stream.IntStream;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    private static final int[] CARDS = {R.id.card1, R.id.card2, R.id.card3, R.id.card4};
    /**
     * The index matches solve's operator code: m1 adds, m2 subtracts, m3 multiplies and m4
     * divides.
     */
    private static final int[] OPS = {R.id.m1, R.id.m2, R.id.m3, R.id.m4};
    private static final int[] RESULTS = {R.id.res1, R.id.res2, R.id.res3};
    private static final DoublePredicate TARGET = r -> r == 24 || r == 40;

    private GameActivity game;

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("sharedPrefs", 0);
    }

    private void start(String level) {
        // commit writes at once, so the level is already stored when the activity is created on
        // the next line.
        prefs().edit().putString("level", level).commit();
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    private TextView view(int id) {
        return game.findViewById(id);
    }

    private String text(int id) {
        return view(id).getText().toString();
    }

    private int score() {
        return Integer.parseInt(text(R.id.myscore));
    }

    private void tap(int... ids) {
        for (int id : ids) {
            view(id).performClick();
        }
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private List<String> hand() {
        List<String> hand = new ArrayList<>();
        for (int card : CARDS) {
            hand.add(text(card));
        }
        return hand;
    }

    /** The rules' values: A is 1, J, Q and K are 10. */
    private double value(int card) {
        // The face holds rank, a newline, then suit; only the part before the newline is parsed.
        String rank = text(card).split("\n")[0];
        return rank.equals("A") ? 1 : rank.matches("[JQK]") ? 10 : Integer.parseInt(rank);
    }

    /** Skips hands until three steps reach a last result that passes the goal; gives their taps. */
    private int[] dealUntil(DoublePredicate goal) {
        // Each skip taps m1 while it reads SKIP and costs a point, so tests take the score only
        // after this returns. A deal that never solves keeps the loop going.
        while (true) {
            Map<Integer, Double> free = new HashMap<>();
            for (int card : CARDS) {
                free.put(card, value(card));
            }
            int[] taps = solve(free, 0, goal);
            if (taps != null) {
                return taps;
            }
            tap(R.id.m1);
        }
    }

    /**
     * Searches depth-first over ordered pairs of distinct free values and the four operators. Each
     * step swaps its two operands for the result under RESULTS[step], so three steps use all four
     * cards. One answer for 6, 4, 2, 1 is card1*card2 = 24, card3-card4 = 1, res1*res2 = 24, which
     * gives nine taps.
     */
    private static int[] solve(Map<Integer, Double> free, int step, DoublePredicate goal) {
        for (int a : free.keySet()) {
            for (int b : free.keySet()) {
                // a != b in the condition stops a value pairing with itself; both orders are tried
                // because subtraction and division depend on order.
                for (int op = 0; op < 4 && a != b; op++) {
                    double x = free.get(a), y = free.get(b);
                    // Doubles keep fractions. Dividing by a zero result gives infinity or NaN,
                    // which no goal accepts, rather than an exception.
                    double r = op == 0 ? x + y : op == 1 ? x - y : op == 2 ? x * y : x / y;
                    int[] taps = {a, OPS[op], b};
                    if (step == 2) {
                        if (goal.test(r)) {
                            return taps;
                        }
                        continue;
                    }
                    // A copy, so the caller's map stays whole for its next pair.
                    Map<Integer, Double> next = new HashMap<>(free);
                    next.remove(a);
                    next.remove(b);
                    next.put(RESULTS[step], r);
                    int[] rest = solve(next, step + 1, goal);
                    if (rest != null) {
                        return IntStream.concat(IntStream.of(taps), IntStream.of(rest)).toArray();
                    }
                }
            }
        }
        return null;
    }

    @Test
    public void startDealsFourDistinctCardsRunsTheClockAndSkipRedealsForAPoint() {
        start("easy");
        assertEquals("31", text(R.id.time_left));
        tap(R.id.hahu);
        idle(1);
        assertTrue(Integer.parseInt(text(R.id.time_left)) < 31);
        assertEquals("HAHU!", text(R.id.hahu));
        // Before a claim, the four operator tiles spell SKIP, one letter each.
        assertEquals("SKIP", text(R.id.m1) + text(R.id.m2) + text(R.id.m3) + text(R.id.m4));
        List<String> hand = hand();
        assertEquals(4, new HashSet<>(hand).size());
        for (int card : CARDS) {
            String[] face = text(card).split("\n");
            assertTrue(face[0].matches("A|[2-9]|10|J|Q|K") && face[1].matches("[\u2662\u2667\u2661\u2664]"));
            // The two suits matched here must show red, and the other two black.
            int colour = game.getColor(face[1].matches("[\u2662\u2661]") ? R.color.red : R.color.black);
            assertEquals(colour, view(card).getCurrentTextColor());
        }

        // m3, not only m1, redeals while the tiles read SKIP, at a cost of one point.
        tap(R.id.m3);
        assertEquals(-1, score());
        assertNotEquals(hand, hand());
    }

    @Test
    public void hahuPausesTheMainClockAndATargetAddsTheHahuSecondsLeftThenNextResumes() {
        start("easy");
        tap(R.id.hahu);
        int[] taps = dealUntil(TARGET);
        int before = score();
        tap(R.id.hahu);
        assertEquals("CLEAR", text(R.id.hahu));
        assertEquals(View.VISIBLE, view(R.id.time_left2).getVisibility());
        int main = Integer.parseInt(text(R.id.time_left));
        idle(3);
        assertEquals(main, Integer.parseInt(text(R.id.time_left)));
        // A reading of 12 after 3 seconds puts the hahu clock's start at 15; the frozen main clock
        // is checked just above.
        assertEquals("12", text(R.id.time_left2));

        tap(taps);
        // The points equal the seconds left on the hahu clock, here 12.
        assertEquals(before + 12, score());
        assertEquals("NEXT", text(R.id.hahu));
        assertTrue(TARGET.test(Double.parseDouble(text(R.id.res3))));
        // At least one of the first two cards is used up after the claim.
        assertFalse(view(R.id.card1).isEnabled() && view(R.id.card2).isEnabled());

        List<String> hand = hand();
        tap(R.id.hahu);
        idle(2);
        int left = Integer.parseInt(text(R.id.time_left));
        // The main clock runs again after NEXT: two seconds later it is below its frozen value by
        // at most three.
        assertTrue(left < main && left >= main - 3);
        assertNotEquals(hand, hand());
        assertEquals("HAHU!", text(R.id.hahu));
    }

    @Test
    public void operandsAndOperatorsAreTakenBackAndAResultIsAnOperand() {
        start("easy");
        tap(R.id.hahu);
        // Redeals until card1 is not a multiple of card2 (for example 7 and 2), so the division
        // shows a fraction.
        while (value(R.id.card1) % value(R.id.card2) == 0) {
            tap(R.id.m1);
        }
        double a = value(R.id.card1), b = value(R.id.card2), c = value(R.id.card3);
        tap(R.id.hahu, R.id.card1);
        assertEquals(View.VISIBLE, view(R.id.m1).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.m5).getVisibility());
        tap(R.id.card1);
        assertEquals(View.INVISIBLE, view(R.id.m1).getVisibility());

        tap(R.id.card1, R.id.m4);
        // Once an operator is picked, the other operator tiles hide; tapping it again takes it
        // back.
        assertEquals(View.INVISIBLE, view(R.id.m1).getVisibility());
        tap(R.id.m4);
        assertEquals("+", text(R.id.m1));
        tap(R.id.m4, R.id.card2);
        assertEquals(String.valueOf(a / b), text(R.id.res1));
        assertFalse(view(R.id.card1).isEnabled() || view(R.id.card2).isEnabled());

        tap(R.id.res1, R.id.m1, R.id.card3);
        assertEquals(a / b + c, Double.parseDouble(text(R.id.res2)), 0);
        assertFalse(view(R.id.res1).isEnabled());
    }

    @Test
    public void sumClaimScoresTheFourCardValues() {
        start("easy");
        // The first tap starts play and the second makes the claim; the sum is then taken from the
        // cards.
        tap(R.id.hahu, R.id.hahu);
        double sum = value(R.id.card1) + value(R.id.card2) + value(R.id.card3) + value(R.id.card4);
        tap(R.id.m5);
        assertEquals(sum, Double.parseDouble(text(R.id.res3)), 0);
        // A sum on target earns 15, and anything else costs 5.
        assertEquals(TARGET.test(sum) ? 15 : -5, score());
        assertEquals("NEXT", text(R.id.hahu));
    }

    @Test
    public void clearPutsBackTheSameCardsWhileTheClocksGoOn() {
        start("easy");
        tap(R.id.hahu, R.id.hahu);
        List<String> hand = hand();
        tap(R.id.card1, R.id.m1, R.id.card2);
        idle(2);
        tap(R.id.hahu);
        assertEquals(hand, hand());
        assertTrue(view(R.id.card1).isEnabled() && view(R.id.card2).isEnabled());
        assertEquals(View.INVISIBLE, view(R.id.res1).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.m5).getVisibility());
        assertEquals("CLEAR", text(R.id.hahu));
        // The hahu clock kept running through CLEAR: after 2 and then 1 more second, it reads 12.
        idle(1);
        assertEquals("12", text(R.id.time_left2));
        tap(R.id.card2, R.id.m1, R.id.card1);
        assertEquals(View.VISIBLE, view(R.id.res1).getVisibility());
    }

    @Test
    public void hahuClockRunningOutCostsFiveAndLocksTheBoard() {
        start("easy");
        tap(R.id.hahu, R.id.hahu);
        // 16 seconds outlast the 15 on the hahu clock.
        idle(16);
        assertEquals(-5, score());
        assertEquals("NEXT", text(R.id.hahu));
        for (int id : new int[] {R.id.card1, R.id.card2, R.id.card3, R.id.card4, R.id.res1, R.id.res2}) {
            assertFalse(view(id).isEnabled());
        }
    }

    @Test
    public void eachLevelAcceptsItsOwnTargets() {
        String[] levels = {"easy", "easy", "hard", "hard", "normal", "normal"};
        int[] targets = {24, 40, 24, 40, 24, 40};
        // Easy takes both targets. Hard accepts 24 but not 40, normal the reverse, and a miss
        // costs 5. A claim made at once keeps all 15 hahu seconds.
        int[] points = {15, 15, 15, -5, -5, 15};
        for (int i = 0; i < levels.length; i++) {
            int target = targets[i];
            start(levels[i]);
            tap(R.id.hahu);
            int[] taps = dealUntil(r -> r == target);
            int before = score();
            tap(R.id.hahu);
            tap(taps);
            assertEquals(levels[i] + " " + target, before + points[i], score());
        }
    }

    @Test
    public void gameOverSavesTheScoreAndReplacesOnlyABeatenBestOfItsLevel() {
        prefs().edit().putString("savedScoreHard", "-5").putString("savedScoreNormal", "10").commit();
        start("hard");
        // One skip leaves the score at -1, which beats the hard best of -5 but not the normal best
        // of 10.
        tap(R.id.hahu, R.id.m1);
        // 32 seconds outlast the 31 on the main clock, ending the game.
        idle(32);
        assertEquals(ScoreActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        assertEquals("-1", prefs().getString("savedScoreTemp", null));
        assertEquals("-1", prefs().getString("savedScoreHard", null));

        start("normal");
        tap(R.id.hahu, R.id.m1);
        idle(32);
        assertEquals("-1", prefs().getString("savedScoreTemp", null));
        assertEquals("10", prefs().getString("savedScoreNormal", null));
        assertFalse(prefs().contains("savedScore"));
    }

    @Test
    public void clockButtonsPauseResumeAndReset() {
        start("easy");
        tap(R.id.kola);
        idle(3);
        assertEquals("pause", text(R.id.kola));
        tap(R.id.kola);
        String paused = text(R.id.time_left);
        assertNotEquals("31", paused);
        idle(3);
        assertEquals(paused, text(R.id.time_left));
        assertEquals("Start", text(R.id.kola));
        tap(R.id.kola);
        idle(1);
        assertNotEquals(paused, text(R.id.time_left));
        // kola pauses again before kolb, which puts the clock back to 31.
        tap(R.id.kola, R.id.kolb);
        assertEquals("31", text(R.id.time_left));

        start("easy");
        tap(R.id.kola, R.id.hahu, R.id.hahu);
        // The claim froze the main clock, and it stays frozen after the hahu clock runs out, so 40
        // seconds open no score screen.
        idle(40);
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void backOpensLevelsBeforeTheFirstDealAndAFreshGameAfter() {
        start("easy");
        tap(R.id.kola);
        // Before the first deal, back opens the level picker; the 40 idle seconds after it show
        // that the clock no longer ends the game.
        game.onBackPressed();
        assertEquals(LevelActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        idle(40);
        assertNull(shadowOf(game).getNextStartedActivity());
        tap(R.id.hahu);
        game.onBackPressed();
        assertEquals(GameActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        idle(40);
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
