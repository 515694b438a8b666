/*
 * Lets the player pick a difficulty before going on to another screen. Each of three buttons
 * writes a level string into the private preferences file, then opens a screen. A short tap stores
 * the level and opens GameActivity. A long press also resets the saved temporary score to "0" and
 * opens ScoreActivity instead. The file and key names are the same strings MainActivity declares,
 * so any screen reading that file sees the choice.
 */
package com.evnetec.hahugame;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class LevelActivity extends AppCompatActivity {

    /**
     * Each button is tied to one level string: play to "easy", play24 to "hard", play40 to
     * "normal".
     */
    private TextView play, play24, play40;
    /**
     * Key for the temporary score, stored as a string. In this class only the long presses write
     * it, and always as "0".
     */
    public static final String SAVED_SCORE_TEMP = "savedScoreTemp";
    /**
     * Name of the private preferences file; a reader must open the same name to see the stored
     * level or score.
     */
    public static final String SHARED_PREFS = "sharedPrefs";
    /**
     * Key under which the chosen level string is stored, overwritten on every tap.
     */
    public static final String SAVED_LEVEL = "level";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level);
        // Fixes the screen to portrait, so turning the device does not restart the activity and
        // rebuild the listeners.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        play = findViewById(R.id.play);
        play24 = findViewById(R.id.play24);
        play40 = findViewById(R.id.play40);
        play.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The level is written before startActivity. apply() updates the in-memory
                // preferences at once and saves to disk in the background, so the GameActivity
                // started next can read the new level from the same file.
                SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(SAVED_LEVEL, "easy");
                editor.apply();
                startActivity(new Intent(LevelActivity.this,GameActivity.class));
            }
        });
        play24.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(SAVED_LEVEL, "hard");
                editor.apply();
                startActivity(new Intent(LevelActivity.this,GameActivity.class));
            }
        });
        play40.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(SAVED_LEVEL, "normal");
                editor.apply();
                startActivity(new Intent(LevelActivity.this,GameActivity.class));
            }
        });

        // A long press stores the level plus a score of "0", then opens ScoreActivity rather than
        // GameActivity. Returning true marks the press as consumed, so the short-click listener
        // does not also fire.
        play.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(SAVED_SCORE_TEMP, "0");
                editor.putString(SAVED_LEVEL, "easy");
                editor.apply();
                Intent intent = new Intent(LevelActivity.this, ScoreActivity.class);
                startActivity(intent);
                return true;
            }
        });
        play24.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(SAVED_SCORE_TEMP, "0");
                editor.putString(SAVED_LEVEL, "hard");
                editor.apply();
                Intent intent = new Intent(LevelActivity.this, ScoreActivity.class);
                startActivity(intent);
                return true;
            }
        });

        play40.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(SAVED_SCORE_TEMP, "0");
                editor.putString(SAVED_LEVEL, "normal");
                editor.apply();
                Intent intent = new Intent(LevelActivity.this, ScoreActivity.class);
                startActivity(intent);
                return true;
            }
        });
    }

    /**
     * Back does not call super, so this screen is not finished; a new MainActivity is started on
     * top of it instead.
     */
    @Override
    public void onBackPressed(){
        startActivity(new Intent(LevelActivity.this, MainActivity.class));
    }


}
