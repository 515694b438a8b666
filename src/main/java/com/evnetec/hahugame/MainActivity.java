/*
 * Shows the game's rules and leads to level selection. onCreate joins fixed rule strings into one
 * text, shows it in the text1 view and wires the levels view to open LevelActivity. Back finishes
 * this activity and those below it in the task that share its affinity.
 */
package com.evnetec.hahugame;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    private TextView levels, text1;
    public static final String SAVED_SCORE_TEMP = "savedScoreTemp";
    public static final String SHARED_PREFS = "sharedPrefs";
    public static final String SAVED_LEVEL = "level";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        text1 = findViewById(R.id.text1);
        String afterNewline1 ="HAHU rules:";
        String afterNewline2 ="START! the game and you will have 31 seconds in main timer to solve as many puzzles as possible";
        String afterNewline3 ="each puzzle is a random set of 4 cards, each with a numerical value";
        String afterNewlineA ="     note: A = 1, J = Q = K = 10";
        String afterNewline4 ="by using ALL 4 values, think of a way to produce 24 or 40 with basic math operations in 3 steps";
        // The example follows the card values stated just above: J = 10, so 10 : 5 = 2, then 6 - 2
        // = 4, then K (10) x 4 = 40.
        String afterNewlineE ="     for example: 5, 6, J, K";
        String afterNewline5 ="     step one: J : 5 = 2";
        String afterNewline6 ="     step two: 6 - 2 = 4";
        String afterNewline7 ="     step three: K x 4 = 40";
        String afterNewline8 ="if you think you have a solution, press HAHU!, the main timer will pause, and the red HAHU timer will start for you to do your calculations in 15 seconds";
        String afterNewline9 ="if you succeed, you get the remaining time in the HAHU timer as your points";
        String afterNewline10 ="if you fail, you lose 5 points";
        String afterNewline11 ="you can sacrifice 1 point to skip any puzzle";
        String afterNewline12 ="have fun!";
        String afterNewline13 ="- aa -";

        // Paragraphs are separated by a blank line ("\n\n"), while the example lines and the last
        // two lines use a single "\n" so each group reads as one block.
        String text = afterNewline1+"\n\n" +
                afterNewline2+"\n\n" +
                afterNewline3+"\n\n" +
                afterNewlineA+"\n\n" +
                afterNewline4+"\n\n" +
                afterNewlineE+"\n" +
                afterNewline5+"\n" +
                afterNewline6+"\n" +
                afterNewline7+"\n\n" +
                afterNewline8+"\n\n" +
                afterNewline9+"\n\n" +
                afterNewline10+"\n\n" +
                afterNewline11+"\n\n" +
                afterNewline12+"\n" +
                afterNewline13;
                text1.setText(text);
                // A click here opens LevelActivity, where the level is chosen and stored before a
                // game or score screen starts.
                levels = findViewById(R.id.levels);
                levels.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        startActivity(new Intent(MainActivity.this,LevelActivity.class));
                    }
                });
            }

            /**
             * finishAffinity ends this activity and the ones below it in the task with the same
             * affinity. Back therefore closes these screens instead of returning to an earlier
             * one, such as a LevelActivity left beneath this screen.
             */
            @Override
            public void onBackPressed(){
                finishAffinity();
            }

        }
