/*
 * Runs one timed arithmetic card game: four cards come from a shuffled 52-card deck, and the
 * player combines them with three chosen operations to reach a target of 24, 40 or either, set by
 * the stored level. The 31-second main clock runs only while a hand is offered in the HAHU! state,
 * where pressing an operator skips the hand for one point. Calling ready in that state pauses the
 * main clock and starts a 15-second solve clock, whose remaining seconds become the reward.
 * Progress is kept in the gameStatus string, a run of one to nine dots that pressCard and
 * pressOperator move forward or back, while buttonStatus marks which card and result buttons can
 * still be used. When the main clock ends, the score goes to shared preferences and the score
 * screen opens.
 */
package com.evnetec.hahugame;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One instance drives one game: all handlers share the board buttons, the two clocks and the
 * gameStatus string, so each handler must leave them consistent for the next one.
 */
public class GameActivity extends AppCompatActivity {

    /**
     * Keys into the private preference file: SAVED_LEVEL picks the target, the three score keys
     * each hold a best score for one level, and SAVED_SCORE_TEMP holds the score of the game that
     * just ended.
     */
    public static final String SHARED_PREFS = "sharedPrefs";
    public static final String SAVED_LEVEL = "level";
    public static final String SAVED_SCORE = "savedScore";
    public static final String SAVED_SCORE_NORMAL = "savedScoreNormal";
    public static final String SAVED_SCORE_HARD = "savedScoreHard";
    public static final String SAVED_SCORE_TEMP = "savedScoreTemp";



    /**
     * ca to cd show the dealt cards, ra and rb show the first two intermediate results, rc shows
     * the final one, and ma to md act as the four operators, or as the letters S, K, I, P before a
     * hand is claimed.
     */
    private Button ca, cb, cc, cd, ra, rb, rc, ma;
    private Button mb, mc, md, me, hahu;
    /**
     * Loaded once in onCreate and reused; grayBig comes from the same drawable as gray but is used
     * only for rc in turnOffBoard.
     */
    private Drawable bone, green, blue, gray, yell, grayBig, lightGreen;
    private TextView sc;
    private TextView mainTimer;
    private TextView hahuTimer;
    private TextView mlevel;
    /**
     * Raw level string from preferences; only "hard" and "normal" are recognised, and anything
     * else plays as easy.
     */
    private String level;
    /**
     * Preference key of the best score that this level's result competes with.
     */
    private String hslevel;
    /**
     * Phase marker: "START!" before the first deal, "HAHU!" while a hand is offered, "NEXT" after
     * a hand ends, and "." up to "........." while an answer is built, where the number of dots is
     * the step.
     */
    private String gameStatus;
    /**
     * Values are looked up by rank text; face cards count 10, so a hand of K, Q, 2, 2 sums to 24.
     */
    private Map<String,Double> cardValues = new HashMap<>();
    /**
     * "idle" means the button can be picked as an operand, and "active" means it is selected or
     * already used; rc is never put in the map.
     */
    private Map<Button,String> buttonStatus = new HashMap<>();
    private String thesavedscore;
    int answer1; // first accepted target value
    int answer2; // second accepted target value


    /**
     * Each start builds a new CountDownTimer from the stored remaining time, because a cancelled
     * one cannot resume.
     */
    private CountDownTimer mCountDownTimer;
    private CountDownTimer mCountDownHhtmr;

    /**
     * Integer division shows 31 000 ms as "31"; this clock drains only during the HAHU! phase,
     * because ready pauses it when solving begins.
     */
    private static final long START_TIME_IN_MILLIS = 31000;
    /**
     * The solve clock's shown seconds are the points for a correct answer, so a hand is worth at
     * most 15.
     */
    private static final long START_HAHU_IN_MILLIS = 15000;

    /**
     * Together these let the Start/Pause button tell whether either clock is live.
     */
    private boolean mTimerRunning;
    private boolean mHhtmrRunning;

    /**
     * Remaining times survive a cancel: onTick keeps them current, so the next timer built from
     * them resumes rather than starting over.
     */
    private long mTimeLeftInMillis = START_TIME_IN_MILLIS;
    private long mHahuLeftInMillis = START_HAHU_IN_MILLIS;

    private Button mButtonStartPause;
    private Button mButtonReset;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // In this pre-deal state ready deals the first hand, and onBackPressed returns to level
        // selection.
        gameStatus = "START!";

        bone = getResources().getDrawable(R.drawable.rounded_corner);
        green = getResources().getDrawable(R.drawable.rounded_corner_green);
        blue = getResources().getDrawable(R.drawable.rounded_corner_blue2);
        gray = getResources().getDrawable(R.drawable.rounded_corner_grey);
        grayBig = getResources().getDrawable(R.drawable.rounded_corner_grey);
        yell = getResources().getDrawable(R.drawable.rounded_corner_yellow);
        lightGreen = getResources().getDrawable(R.drawable.rounded_corner_green_light);

        mlevel = findViewById(R.id.level);
        SharedPreferences sharedPref = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);

        // A missing level reads as "", which falls through to the easy branch below.
        level = sharedPref.getString(SAVED_LEVEL, "");
        // For a single-target level answer1 and answer2 are equal, so the either-or win check
        // reduces to one target.
        if(level.equals("hard")) {
            mlevel.setText("HARD: 24");
            hslevel = SAVED_SCORE_HARD;
            answer1 = 24;
            answer2 = 24;
        } else if (level.equals("normal")) {
            mlevel.setText("NORMAL: 40");
            hslevel = SAVED_SCORE_NORMAL;
            answer1 = 40;
            answer2 = 40;
        } else { //easy and return case:
            mlevel.setText("EASY: 24 OR 40");
            hslevel = SAVED_SCORE;
            answer1 = 24;
            answer2 = 40;
        }

        ca = findViewById(R.id.card1);
        cb = findViewById(R.id.card2);
        cc = findViewById(R.id.card3);
        cd = findViewById(R.id.card4);

        ra = findViewById(R.id.res1);
        rb = findViewById(R.id.res2);
        rc = findViewById(R.id.res3);

        ma = findViewById(R.id.m1);
        mb = findViewById(R.id.m2);
        mc = findViewById(R.id.m3);
        md = findViewById(R.id.m4);
        me = findViewById(R.id.m5);

        hahu = findViewById(R.id.hahu);

        sc = findViewById(R.id.myscore);

        hahu.setBackground(blue);

        mainTimer = findViewById(R.id.time_left);
        hahuTimer = findViewById(R.id.time_left2);

        // Result and operator buttons start hidden; they appear only after a deal or an operand
        // pick.
        hahuTimer.setVisibility(View.INVISIBLE);
        ra.setVisibility(View.INVISIBLE);
        rb.setVisibility(View.INVISIBLE);
        rc.setVisibility(View.INVISIBLE);

        ma.setVisibility(View.INVISIBLE);
        mb.setVisibility(View.INVISIBLE);
        mc.setVisibility(View.INVISIBLE);
        md.setVisibility(View.INVISIBLE);

        mButtonStartPause = findViewById(R.id.kola);
        mButtonReset = findViewById(R.id.kolb);

        // Cards are valued by the first line of their text, the rank, as displayCard writes it.
        cardValues.put("A", 1.0);
        cardValues.put("2", 2.0);
        cardValues.put("3", 3.0);
        cardValues.put("4", 4.0);
        cardValues.put("5", 5.0);
        cardValues.put("6", 6.0);
        cardValues.put("7", 7.0);
        cardValues.put("8", 8.0);
        cardValues.put("9", 9.0);
        cardValues.put("10", 10.0);
        cardValues.put("J", 10.0);
        cardValues.put("Q", 10.0);
        cardValues.put("K", 10.0);

        // All six selectable buttons start idle; shuffle and the clear path in ready reset them in
        // the same way.
        buttonStatus.put(ca, "idle");
        buttonStatus.put(cb, "idle");
        buttonStatus.put(cc, "idle");
        buttonStatus.put(cd, "idle");
        buttonStatus.put(ra, "idle");
        buttonStatus.put(rb, "idle");

        mButtonStartPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If either clock is running this pauses; otherwise it starts or resumes the main
                // clock from its stored remaining time.
                if (mTimerRunning || mHhtmrRunning) {
                    pauseTimer();
                } else {
                    startTimer();
                }
            }
        });

        mButtonReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetTimer();
            }
        });

        // Draws the initial clock texts "31" and "15" before any timer runs.
        updateCountDownText();
        updateHahuCountDownText();

    }

    /**
     * Starts the main clock from mTimeLeftInMillis, so after pauseTimer it resumes where it
     * stopped; ready calls it on every deal.
     */
    private void startTimer() {
        // A clock that Start set going before a deal is replaced, not left running beside the new one.
        if (mCountDownTimer != null) mCountDownTimer.cancel();
        mCountDownTimer = new CountDownTimer(mTimeLeftInMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Stores the remaining time so a paused clock can resume from it.
                mTimeLeftInMillis = millisUntilFinished;
                updateCountDownText();
            }

            @Override
            public void onFinish() {
                // Ends the game: the score text, which may be negative, is parsed and compared
                // with this level's stored best, read with a default of "0".
                mTimerRunning = false;
                String currentScore = sc.getText().toString();
                Double myscore = Double.parseDouble(currentScore);

                SharedPreferences sharedPref = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
                thesavedscore = sharedPref.getString(hslevel, "0");

                Double savedScoreInt = Double.parseDouble(thesavedscore);


                SharedPreferences.Editor editor = sharedPref.edit();
                // The score is always stored under the temp key, but the level's best is replaced
                // only when strictly higher, so 12 beats a saved 10 while 10 against 10 leaves it
                // as it is.
                editor.putString(SAVED_SCORE_TEMP, currentScore);

                if ( myscore > savedScoreInt) {
                    editor.putString(hslevel, currentScore);
                }

                editor.apply();

                Intent intent3 = new Intent(GameActivity.this, ScoreActivity.class);
                startActivity(intent3);
            }
        }.start();

        // The flag and label are set after start(), so the next press of Start/Pause takes the
        // pause path.
        mTimerRunning = true;
        mButtonStartPause.setText("pause");
        mButtonReset.setVisibility(View.INVISIBLE);
    }

    /**
     * Cancels without touching mTimeLeftInMillis, which onTick has kept current, so the next
     * startTimer resumes from there.
     */
    private void pauseTimer() {
        mCountDownTimer.cancel();
        mTimerRunning = false;
        mButtonStartPause.setText("Start");

    }

    /**
     * Refills the main clock to 31 s and redraws it; the next startTimer counts down from the full
     * time.
     */
    private void resetTimer() {
        mTimeLeftInMillis = START_TIME_IN_MILLIS;
        updateCountDownText();
        mButtonReset.setVisibility(View.INVISIBLE);
        mButtonStartPause.setVisibility(View.VISIBLE);
    }

    private void updateCountDownText() {
        // Integer division drops the fraction, so 9 800 ms shows as "09" in the two-digit format.
        int seconds = (int) (mTimeLeftInMillis / 1000);

        String timeLeftFormatted = String.format(Locale.getDefault(),
                "%02d", seconds);

        mainTimer.setText(timeLeftFormatted);

    }

    /**
     * Starts the solve clock from mHahuLeftInMillis, which resetHahuTimer sets to 15 s at each
     * deal; pressCard and mathe parse this clock's text as the reward.
     */
    private void startHahuTimer() {
        hahuTimer.setVisibility(View.VISIBLE);
        mCountDownHhtmr = new CountDownTimer(mHahuLeftInMillis, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                mHahuLeftInMillis = millisUntilFinished;
                updateHahuCountDownText();
            }

            @Override
            public void onFinish() {
                // Time ran out: the hand is lost for 5 points, and every operand and operator is
                // disabled so no later press can score.
                hahu.setText("NEXT");
                hahu.setBackground(blue);
                gameStatus = "NEXT";

                me.setVisibility(View.INVISIBLE);

                // rc shows X as the failed result.
                rc.setText("X");
                String thescore = sc.getText().toString();
                int minus = Integer.parseInt(thescore) - 5;
                String newscore = Integer.toString(minus);
                sc.setText(newscore);

                ca.setEnabled(false);
                cb.setEnabled(false);
                cc.setEnabled(false);
                cd.setEnabled(false);
                ma.setEnabled(false);
                mb.setEnabled(false);
                mc.setEnabled(false);
                md.setEnabled(false);
                turnOffBoard(false);
                ra.setEnabled(false);
                rb.setEnabled(false);

                // The text is set to "0" so the display ends at zero whatever the last tick
                // showed.
                mHhtmrRunning = false;
                hahuTimer.setText("0");

            }
        }.start();

        mHhtmrRunning = true;

    }

    /**
     * Cancels the solve clock; its time is refilled only at the next deal.
     */
    private void pauseHahuTimer() {
        mCountDownHhtmr.cancel();
        mHhtmrRunning = false;

    }

    /**
     * Hides the solve clock and refills it to 15 s for the next hand.
     */
    private void resetHahuTimer() {
        hahuTimer.setVisibility(View.INVISIBLE);
        mHahuLeftInMillis = START_HAHU_IN_MILLIS;
        updateHahuCountDownText();
    }

    /**
     * Same whole-second, two-digit format as the main clock; Integer.parseInt turns "07" back into
     * a 7-point reward.
     */
    private void updateHahuCountDownText() {
        int seconds = (int) (mHahuLeftInMillis / 1000);

        String hahuTimeLeftFormatted = String.format(Locale.getDefault(),
                "%02d", seconds);

        hahuTimer.setText(hahuTimeLeftFormatted);

    }

    /**
     * One handler whose effect depends on gameStatus: from START! or NEXT it deals a new hand,
     * from HAHU! it claims the hand and starts solving, and from any dot state it clears the
     * partial answer back to one dot.
     */
    public void ready(View view) {

        if (gameStatus.equals("START!") || gameStatus.equals("NEXT")) { // first
            startTimer();
            // The main clock resumes, and the solve clock is refilled and hidden for the new hand.
            resetHahuTimer();

            hahu.setText("HAHU!");
            gameStatus = "HAHU!";
            // Deals four new cards and marks all selectable buttons idle.
            shuffle();

            // Results are reset to "0" because pressCard parses all three before it acts.
            ra.setText("0");
            rb.setText("0");
            rc.setText("0");


            ra.setBackground(bone);
            int myTextColor = getResources().getColor(R.color.black,getResources().newTheme());
            ra.setTextColor(myTextColor);

            rb.setBackground(bone);
            int myTextColor2 = getResources().getColor(R.color.black,getResources().newTheme());
            rb.setTextColor(myTextColor2);

            ca.setTag("tagged");

            // In the HAHU! phase the operator buttons spell SKIP, and pressOperator treats a press
            // on any of them as a skip.
            ma.setText("S");
            mb.setText("K");
            mc.setText("I");
            md.setText("P");

            ra.setVisibility(View.INVISIBLE);
            rb.setVisibility(View.INVISIBLE);
            rc.setVisibility(View.INVISIBLE);

            ma.setVisibility(View.VISIBLE);
            mb.setVisibility(View.VISIBLE);
            mc.setVisibility(View.VISIBLE);
            md.setVisibility(View.VISIBLE);

            ma.setEnabled(true);
            mb.setEnabled(true);
            mc.setEnabled(true);
            md.setEnabled(true);

        } else if (gameStatus.equals("HAHU!")) { // HAHU! -> CLEAR

            // Claiming the hand freezes the main clock and starts the 15-second solve clock.
            pauseTimer();
            startHahuTimer();

            // me offers the one-press four-card sum; it stays visible only until the first card is
            // picked.
            me.setVisibility(View.VISIBLE);

            // One dot: waiting for the first operand.
            gameStatus = ".";

            hahu.setText("CLEAR");
            hahu.setBackground(green);

            ca.setEnabled(true);
            cb.setEnabled(true);
            cc.setEnabled(true);
            cd.setEnabled(true);
            ra.setEnabled(true);
            rb.setEnabled(true);

            ma.setVisibility(View.INVISIBLE);
            mb.setVisibility(View.INVISIBLE);
            mc.setVisibility(View.INVISIBLE);
            md.setVisibility(View.INVISIBLE);

            // Operator texts are restored before first use, since operate picks the operation by
            // which of these texts remain.
            ma.setText("+");
            mb.setText("-");
            mc.setText("\u00D7");
            md.setText(":");

        } else { // not HAHU mode

            // Clear path: puts the same four cards back in their fresh look and returns to one
            // dot, leaving both clocks as they are.
            me.setVisibility(View.VISIBLE);

            gameStatus = ".";

            // convertCardToNumber followed by displayCard redraws each card with its suit colour
            // and plain background, undoing the yellow and gray marks.
            displayCard(ca, convertCardToNumber(ca.getText().toString()));
            displayCard(cb, convertCardToNumber(cb.getText().toString()));
            displayCard(cc, convertCardToNumber(cc.getText().toString()));
            displayCard(cd, convertCardToNumber(cd.getText().toString()));

            ca.setEnabled(true);
            cb.setEnabled(true);
            cc.setEnabled(true);
            cd.setEnabled(true);
            ra.setEnabled(true);
            rb.setEnabled(true);

            // Same reset as a deal: the results go to "0" and are hidden, and all six buttons
            // become idle so every card can be chosen again.
            ra.setText("0");
            rb.setText("0");
            rc.setText("0");

            ra.setBackground(bone);
            int myTextColor = getResources().getColor(R.color.black,getResources().newTheme());
            ra.setTextColor(myTextColor);

            rb.setBackground(bone);
            int myTextColor2 = getResources().getColor(R.color.black,getResources().newTheme());
            rb.setTextColor(myTextColor2);

            ra.setVisibility(View.INVISIBLE);
            rb.setVisibility(View.INVISIBLE);
            rc.setVisibility(View.INVISIBLE);

            buttonStatus.put(ca, "idle");
            buttonStatus.put(cb, "idle");
            buttonStatus.put(cc, "idle");
            buttonStatus.put(cd, "idle");
            buttonStatus.put(ra, "idle");
            buttonStatus.put(rb, "idle");


            ma.setVisibility(View.INVISIBLE);
            mb.setVisibility(View.INVISIBLE);
            mc.setVisibility(View.INVISIBLE);
            md.setVisibility(View.INVISIBLE);


            ma.setText("+");
            mb.setText("-");
            mc.setText("\u00D7");
            md.setText(":");

            ma.setEnabled(true);
            mb.setEnabled(true);
            mc.setEnabled(true);
            md.setEnabled(true);

        }
    }

    /**
     * true means a first operand was picked, so it turns yellow and the operators appear; false
     * means an operation finished, so every active button, including both operands just used, is
     * grayed and disabled, and the operators are hidden with their texts restored.
     */
    private void adjustButton(Button button, boolean firstORsecond) {

        // The button stays active after an operation, so a used operand never passes the idle
        // checks in pressCard again.
        buttonStatus.put(button, "active");

        if (firstORsecond == true) {

            button.setBackground(yell);

            ma.setVisibility(View.VISIBLE);
            mb.setVisibility(View.VISIBLE);
            mc.setVisibility(View.VISIBLE);
            md.setVisibility(View.VISIBLE);

        } else {

            for (Map.Entry<Button, String> entry : buttonStatus.entrySet()) {
                Button operand = entry.getKey();
                String bs = entry.getValue();
                if (bs.equals("active")) {
                    operand.setEnabled(false);
                    operand.setBackground(gray);
                    int myTextColor2 = getResources().getColor(R.color.white,getResources().newTheme());
                    operand.setTextColor(myTextColor2);
                }
            }

            ma.setVisibility(View.INVISIBLE);
            mb.setVisibility(View.INVISIBLE);
            mc.setVisibility(View.INVISIBLE);
            md.setVisibility(View.INVISIBLE);

            ma.setText("+");
            mb.setText("-");
            mc.setText("\u00D7");
            md.setText(":");

        }
    }

    /**
     * Undoes a first-operand pick: the button goes back to idle, enabled and plain, and the
     * operators hide; pressCard also steps gameStatus back one dot.
     */
    private void readjustButton(Button button) {

        buttonStatus.put(button, "idle");

        button.setEnabled(true);
        button.setBackground(bone);
        ma.setVisibility(View.INVISIBLE);
        mb.setVisibility(View.INVISIBLE);
        mc.setVisibility(View.INVISIBLE);
        md.setVisibility(View.INVISIBLE);

    }

    /**
     * Finds the operation from the operator texts: hideOtherOperators blanks all but the chosen
     * button, so only that one matches; for example, with mc chosen the texts are "", "", "×", ""
     * and the result is a product. It returns 0.05 if none matches, and division by zero follows
     * double rules, giving infinity or NaN.
     */
    private Double operate(Double xx, Double yy) {
        Double zz = 0.05;

        if(ma.getText().equals("+")) {
            zz = xx + yy;

        } else if (mb.getText().equals("-")) {
            zz = xx - yy;

        } else if (mc.getText().equals("\u00D7")) {
            zz = xx * yy;

        } else if (md.getText().equals(":")) {
            zz = xx / yy;

        }

        return zz;
    }

    /**
     * Whole numbers drop the ".0" of Double.toString, so 24.0 shows as "24" while 2.5 stays "2.5";
     * the text is later parsed back as a double.
     */
    private void displayDouble(Double zzz, Button rx ) {
        String nmb = zzz.toString();

        if (zzz % 1 == 0) {
            rx.setText(nmb.split("\\.")[0]);
        } else {
            rx.setText(nmb);
        }
    }

    /**
     * isCard true reads a dealt card, whose value comes from cardValues by rank. False reads ra or
     * rb, whose text is a number. All three result texts and the score are parsed before anything
     * changes, so they must hold numbers at every step; ready() sets them to "0".
     */
    private void pressCard(Button button, boolean isCard) {


        // Only the first line is used, so a card reads as its rank, such as "Q" worth 10, and a
        // result button's "24" reads as 24.
        String stext = button.getText().toString().split("\n")[0];
        Double dtext;
        if (isCard) {
            dtext = cardValues.get(stext);
        } else {
            dtext = Double.parseDouble(stext);
        }

        // This text, such as "10.0", is stored in ra, rb or rc when the button is picked as a
        // first operand; those texts are the left side of each operation.
        String str = Double.toString(dtext);
        Double ra0 = Double.parseDouble(ra.getText().toString());
        Double rb0 = Double.parseDouble(rb.getText().toString());
        Double rc0 = Double.parseDouble(rc.getText().toString());
        int sc0 = Integer.parseInt(sc.getText().toString());

        // Forward moves append one dot; backward moves set the earlier state explicitly.
        String newgamestatus = gameStatus + ".";

        // Dots 1, 4 and 7 take a first operand into ra, rb or rc; dots 2, 5 and 8 let the same
        // active button be pressed again to drop it; dots 3, 6 and 9 take the second operand and
        // apply the chosen operator. Any other press is ignored.
        if (gameStatus.equals(".") && buttonStatus.get(button).equals("idle")) {

            gameStatus = newgamestatus;

            ra.setText(str);

            adjustButton(button, true);

            // Once a card is picked, the four-card sum shortcut is withdrawn.
            me.setVisibility(View.INVISIBLE);

        } else if (gameStatus.equals("..") && buttonStatus.get(button).equals("active")) {

            gameStatus = ".";

            readjustButton(button);

        } else if (gameStatus.equals("...") && buttonStatus.get(button).equals("idle")) {

            gameStatus = newgamestatus;

            // ra now shows the first result and stays idle, so it can be an operand later; for
            // example 10 × 3 puts 30 in ra, and a later step can use 30 − 6.
            ra.setVisibility(View.VISIBLE);

            Double z = operate(ra0,dtext);

            displayDouble(z, ra);
            adjustButton(button, false);

        } else if (gameStatus.equals("....") && buttonStatus.get(button).equals("idle")) {

            // The second operation begins, with its left value kept in rb.
            gameStatus = newgamestatus;

            rb.setText(str);

            adjustButton(button, true);

        } else if (gameStatus.equals(".....") && buttonStatus.get(button).equals("active")) {
            gameStatus = "....";

            readjustButton(button);

        } else if (gameStatus.equals("......") && buttonStatus.get(button).equals("idle")) {

            gameStatus = newgamestatus;

            rb.setVisibility(View.VISIBLE);

            Double z = operate(rb0,dtext);

            displayDouble(z, rb);

            adjustButton(button, false);

        } else if (gameStatus.equals(".......") && buttonStatus.get(button).equals("idle")) {
            // The third operation's left value goes into rc.
            gameStatus = newgamestatus;
            rc.setText(str);

            adjustButton(button, true);

        } else if (gameStatus.equals("........") && buttonStatus.get(button).equals("active")) {
            gameStatus = ".......";
            readjustButton(button);

        } else if (gameStatus.equals(".........") && buttonStatus.get(button).equals("idle")) {

            // Final step: the hand ends whether the answer is right or wrong.
            hahu.setText("NEXT");
            hahu.setBackground(blue);
            gameStatus = "NEXT";

            rc.setVisibility(View.VISIBLE);

            Double z = operate(rc0,dtext);

            // The reward is the solve clock's shown seconds, so "09" is worth 9 points.
            int stl =  Integer.parseInt(hahuTimer.getText().toString());

            // Exact numeric equality: 24.0 matches 24, and any fractional result does not.
            if (z == answer1 || z == answer2) {
                turnOffBoard(true);

                int plus = sc0 + stl;
                String newscore = Integer.toString(plus);
                sc.setText(newscore);

            } else {

                turnOffBoard(false);

                int minus = sc0 - 5;
                String newscore = Integer.toString(minus);
                sc.setText(newscore);

            }

            displayDouble(z, rc);
            adjustButton(button, false);

            // Stops the solve clock so its onFinish penalty cannot also hit this hand.
            pauseHahuTimer();

        }

    }

    // Functions for pressing regular cards
    public void smartca(View view) {
        pressCard(ca,true);
    }

    public void smartcb(View view) {
        pressCard(cb,true);
    }

    public void smartcc(View view) {
        pressCard(cc,true);
    }

    public void smartcd(View view) {
        pressCard(cd,true);
    }

    // Functions for pressing result cards
    public void smartra(View view) {
        pressCard(ra,false);
    }

    public void smartrb(View view) {
        pressCard(rb,false);
    }

    /**
     * Shows all four operators again when the chosen one is pressed a second time.
     */
    private void displayOperators() {

        ma.setText("+");
        ma.setVisibility(View.VISIBLE);
        mb.setText("-");
        mb.setVisibility(View.VISIBLE);
        mc.setText("\u00D7");
        mc.setVisibility(View.VISIBLE);
        md.setText(":");
        md.setVisibility(View.VISIBLE);

    }

    /**
     * Keeps only the chosen operator's text and hides the others with empty text, which operate
     * depends on.
     */
    private void hideOtherOperators(Button chosen) {

        if (ma.equals(chosen)) {
            ma.setText("+");
        } else {
            ma.setText("");
            ma.setVisibility(View.INVISIBLE);
        }

        if (mb.equals(chosen)) {
            mb.setText("-");
        } else {
            mb.setText("");
            mb.setVisibility(View.INVISIBLE);
        }

        if (mc.equals(chosen)) {
            mc.setText("\u00D7");
        } else {
            mc.setText("");
            mc.setVisibility(View.INVISIBLE);
        }

        if (md.equals(chosen)) {
            md.setText(":");
        } else {
            md.setText("");
            md.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Toggles the operator choice: at two, five or eight dots it takes the operator and moves
     * forward, and at three, six or nine it withdraws the choice and steps back. Presses in any
     * other state do nothing, except in HAHU!.
     */
    private void pressOperator(Button operator) {

        if (gameStatus.equals("..")) {
            gameStatus = "...";
            hideOtherOperators(operator);

        } else if (gameStatus.equals("...")) {
            gameStatus = "..";
             displayOperators();

        } else if (gameStatus.equals(".....")) {
            gameStatus = "......";
            hideOtherOperators(operator);

        } else if (gameStatus.equals("......")) {
            gameStatus = ".....";
            displayOperators();

        } else if (gameStatus.equals("........")) {
            gameStatus = ".........";
            hideOtherOperators(operator);

        } else if (gameStatus.equals(".........")) {
            gameStatus = "........";
            displayOperators();

        } else if (gameStatus.equals("HAHU!")) {

            // skipping a hand deals new cards at the cost of one point
            shuffle();


            // A skip costs one point, so a score of 0 becomes -1; scores can go negative.
            String myscore = sc.getText().toString();
            int mysc = Integer.parseInt(myscore);
            int minus = mysc - 1;
            String newscore = Integer.toString(minus);
            sc.setText(newscore);

        }

    }

    // Functions for pressing operators
    public void matha(View view) {
        pressOperator(ma);
    }

    public void mathb(View view) {
        pressOperator(mb);
    }

    public void mathc(View view) {
        pressOperator(mc);
    }

    public void mathd(View view) {
        pressOperator(md);
    }

    /**
     * Shortcut answer: adds the four card values with no operators, so K, Q, 2, 2 gives 24, and
     * scores the sum like the final step of pressCard. It is offered only while me is visible, at
     * one dot before any card is picked.
     */
    public void mathe(View view) {

        String raA = ca.getText().toString().split("\n")[0];
        String raB = cb.getText().toString().split("\n")[0];
        String raC = cc.getText().toString().split("\n")[0];
        String raD = cd.getText().toString().split("\n")[0];

         // Each rank comes from the first line of a card's text, which must be a key of
         // cardValues.
         Double mathanswer = cardValues.get(raA)+cardValues.get(raB)+cardValues.get(raC)+cardValues.get(raD);

            hahu.setText("NEXT");
            hahu.setBackground(blue);
            gameStatus = "NEXT";



            rc.setVisibility(View.VISIBLE);


            me.setVisibility(View.INVISIBLE);

            String myscore = sc.getText().toString();
            int mysc = Integer.parseInt(myscore);

            // The reward is the seconds shown on the solve clock, as in pressCard.
            int hahuscore =  Integer.parseInt(hahuTimer.getText().toString());


            // The same exact-equality check and the same reward or 5-point loss as the final step
            // of pressCard.
            if (mathanswer == answer1 || mathanswer == answer2) {
                turnOffBoard(true);
                int plus = mysc + hahuscore;
                String newscore = Integer.toString(plus);
                sc.setText(newscore);

            } else {
                turnOffBoard(false);
                int minus = mysc - 5;
                String newscore = Integer.toString(minus);
                sc.setText(newscore);

            }
            // The sum is shown in rc as the answer.
            displayDouble(mathanswer, rc);

            pauseHahuTimer();


    }

    /**
     * Before the first deal, Back returns to level selection; otherwise it stops the clocks and
     * starts a new GameActivity, which reads the level again and begins at START!.
     */
    @Override
    public void onBackPressed() {

        if (gameStatus.equals("START!")) {
            // Start may have run the main clock before the first deal.
            if (mCountDownTimer != null) mCountDownTimer.cancel();
            Intent intent = new Intent(this, LevelActivity.class);
            startActivity(intent);
        } else {
            // Past START!, a deal has run startTimer, so the main timer exists here.
            mCountDownTimer.cancel();
            if (mHhtmrRunning) pauseHahuTimer();
            Intent intent = new Intent(this, GameActivity.class);
            startActivity(intent);
        }

    }

    /**
     * Numbers the cards 1 to 52, shuffles them and deals the first four, so one hand never holds
     * the same card twice.
     */
    private void shuffle() {

        List<Integer> deck = new ArrayList<>();
        for (int i = 1; i<53; i++) {
            deck.add(i);
        }

        Collections.shuffle(deck);
        Collections.shuffle(deck);
        Collections.shuffle(deck);

        int card1 = deck.get(0);
        int card2 = deck.get(1);
        int card3 = deck.get(2);
        int card4 = deck.get(3);

        displayCard(ca, card1);
        displayCard(cb, card2);
        displayCard(cc, card3);
        displayCard(cd, card4);

        // A new hand starts with all six selectable buttons idle.
        buttonStatus.put(ca, "idle");
        buttonStatus.put(cb, "idle");
        buttonStatus.put(cc, "idle");
        buttonStatus.put(cd, "idle");
        buttonStatus.put(ra, "idle");
        buttonStatus.put(rb, "idle");


    }

    private void displayCard(Button mybut, int cardno) { // name: card no.: 52 cards
        // remainder 1 -> A, 11 -> J, 12 -> Q, 0 -> K
        int namecard ;
        String namestr;
        // The rank comes from the remainder, so 25 % 13 = 12 gives Q.
        namecard = cardno % 13;

        if (namecard == 1) {
            namestr = "A";
        } else if (namecard == 11) {
            namestr = "J";
        } else if (namecard == 12) {
            namestr = "Q";
        } else if (namecard == 0) {
            namestr = "K";
        } else {
            namestr = String.valueOf(namecard);
        }

        // The suit comes from ceil(cardno / 13): 1 to 13 are red diamonds, 14 to 26 black clubs,
        // 27 to 39 red hearts and 40 to 52 black spades; so 25 gives 2, clubs, and 13 gives 1 with
        // rank K.
        int suit = (int) Math.ceil(cardno/13.0);

        if (suit == 1) {
            namestr = namestr + "\n\u2662";
            int myTextColor = getResources().getColor(R.color.red,getResources().newTheme());
            mybut.setTextColor(myTextColor);

        } else if (suit == 2) {
            namestr = namestr + "\n\u2667";
            int myTextColor = getResources().getColor(R.color.black,getResources().newTheme());
            mybut.setTextColor(myTextColor);

        } else if (suit == 3) {
            namestr = namestr + "\n\u2661";
            int myTextColor = getResources().getColor(R.color.red,getResources().newTheme());
            mybut.setTextColor(myTextColor);

        } else if (suit == 4) {
            namestr = namestr + "\n\u2664";
            int myTextColor = getResources().getColor(R.color.black,getResources().newTheme());
            mybut.setTextColor(myTextColor);

        }

        mybut.setText(namestr);
        mybut.setBackground(bone);
    }

    private int convertCardToNumber(String cardText) { // this function is to convert card name to card number to use in displayCard()
        // Reverses displayCard: the rank line gives 1 to 13, and the suit line adds 0, 13, 26 or
        // 39, so Q of clubs gives 12 + 13 = 25, which displayCard turns back into Q of clubs. The
        // text must have the suit line that displayCard writes.
        String rank = cardText.split("\n")[0];
        String suit = cardText.split("\n")[1];
        int number = 1;

        if (rank.equals("A")) {
            number = 1;
        } else if (rank.equals("J")) {
            number = 11;
        } else if (rank.equals("Q")) {
            number = 12;
        } else if (rank.equals("K")) {
            number = 13;
        } else {
            // Number ranks parse directly; a rank that is not A, J, Q, K or a number throws
            // NumberFormatException.
            number = Integer.parseInt(rank);
        }

        // Diamonds add nothing, so they stay at 1 to 13.
        if (suit.equals("\u2667")) {
            number = number + 13;
        } else if (suit.equals("\u2661")) {
            number = number + 26;
        } else if (suit.equals("\u2664")) {
            number = number + 39;
        }

        return number;
    }

    /**
     * Grays every card and intermediate result and hides the operators, leaving only rc marked:
     * light green for a win, gray for a loss.
     */
    private void turnOffBoard(boolean winORlose) {
        ma.setVisibility(View.INVISIBLE);
        mb.setVisibility(View.INVISIBLE);
        mc.setVisibility(View.INVISIBLE);
        md.setVisibility(View.INVISIBLE);
        ca.setBackground(gray);
        cb.setBackground(gray);
        cc.setBackground(gray);
        cd.setBackground(gray);
        ra.setBackground(gray);
        rb.setBackground(gray);
        ca.setTextColor(getResources().getColor(R.color.white));
        cb.setTextColor(getResources().getColor(R.color.white));
        cc.setTextColor(getResources().getColor(R.color.white));
        cd.setTextColor(getResources().getColor(R.color.white));
        ra.setTextColor(getResources().getColor(R.color.white));
        rb.setTextColor(getResources().getColor(R.color.white));
        rc.setTextColor(getResources().getColor(R.color.white));


        if (winORlose) {
            rc.setBackground(lightGreen);

        } else {
            rc.setBackground(grayBig);

        }
    }

}
