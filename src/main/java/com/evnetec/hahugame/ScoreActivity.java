/*
 * Shows the top-ten leaderboard for the player's chosen difficulty and lets the player submit
 * their latest score to it. onCreate reads the level from shared preferences, and the level picks
 * both the Firebase Realtime Database node to watch and the preference key that holds the personal
 * best. A value listener on that node redraws the ten rows and the two score labels each time data
 * arrives or changes. It also rebinds the submit button, so the click handler works from the ranks
 * in the latest snapshot. Submitting writes the new entry into its slot and moves every lower slot
 * down one place, dropping the old tenth entry. The listener is detached when the activity is
 * destroyed or the back button is pressed.
 */
package com.evnetec.hahugame;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * Screen state lives in fields because the anonymous database listener and click listener read and
 * write them after onCreate has returned.
 */
public class ScoreActivity extends AppCompatActivity {

    /**
     * Public constants naming the preferences file and its keys. The three SAVED_SCORE* keys each
     * hold a personal best for one difficulty, SAVED_SCORE_TEMP holds the score just played, and
     * SAVED_LEVEL holds the difficulty string that onCreate switches on.
     */
    public static final String SHARED_PREFS = "sharedPrefs";
    public static final String SAVED_SCORE = "savedScore";
    public static final String SAVED_SCORE_HARD = "savedScoreHard";
    public static final String SAVED_SCORE_NORMAL = "savedScoreNormal";
    public static final String SAVED_SCORE_TEMP = "savedScoreTemp";
    public static final String SAVED_LEVEL = "level";
    /**
     * text1 to text10 show leaderboard places one to ten in order. personal_high_score and
     * new_score echo the two preference values, and mlevel shows the difficulty banner.
     */
    private TextView submit,text1,text2,text3,text4,text5,text6,text7,text8,text9,text10,personal_high_score,new_score,mlevel;
    private EditText username;

    /**
     * thesavedscore and thesavedscoretemp are the score strings read from preferences.
     * highscore_path is the database node for the level, and hslevel is the preference key for
     * that level's personal best. All of them are set in onCreate or its listener before the
     * submit button can be clicked.
     */
    private String thesavedscore,thesavedscoretemp,level,highscore_path,hslevel;
    /**
     * The reference and its listener are both kept so the same listener can be removed from the
     * same node in onDestroy and onBackPressed.
     */
    private DatabaseReference mDatabaseRef;
    private ValueEventListener mDBListener;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mlevel = findViewById(R.id.level);

        // The level defaults to the empty string when no level has been stored. That value matches
        // neither "hard" nor "normal", so it falls through to the easy branch.
        SharedPreferences levelShared = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
        level = levelShared.getString(SAVED_LEVEL, "");

        // Each branch sets three values that must agree: the banner text, the database node
        // holding that level's board and the preference key for that level's personal best. For
        // example, "hard" reads the board under highscore_hard and the best under savedScoreHard.
        if (level.equals("hard")){
            mlevel.setText("HARD: 24");
            highscore_path = "highscore_hard";
            hslevel = SAVED_SCORE_HARD;
        }
        else if(level.equals("normal")){
            mlevel.setText("NORMAL: 40");
            highscore_path = "highscore_normal";
            hslevel = SAVED_SCORE_NORMAL;
        }
        else{
            mlevel.setText("EASY: 24 OR 40");
            highscore_path = "highscore";
            hslevel = SAVED_SCORE;
        }

        text1 = findViewById(R.id.name1);
        text2 = findViewById(R.id.name2);
        text3 = findViewById(R.id.name3);
        text4 = findViewById(R.id.name4);
        text5 = findViewById(R.id.name5);
        text6 = findViewById(R.id.name6);
        text7 = findViewById(R.id.name7);
        text8 = findViewById(R.id.name8);
        text9 = findViewById(R.id.name9);
        text10 = findViewById(R.id.name10);

        personal_high_score = findViewById(R.id.personal_high_score);
        new_score = findViewById(R.id.new_score);

        submit = findViewById(R.id.submit);
        username = findViewById(R.id.username);

        // The reference points at the level's node, for example highscore_normal. The child paths
        // below such as rank03/name are resolved relative to it.
        mDatabaseRef = FirebaseDatabase.getInstance().getReference(highscore_path);

        // addValueEventListener fires once with the current data and again after every change
        // under the node. This includes changes made by this activity's own submit writes, so the
        // rows refresh after a submission.
        mDBListener = mDatabaseRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Slots are stored as zero-padded children rank01 to rank10, each holding a name
                // and a score. The padding must match the paths the submit handler writes.
                final String name1 = dataSnapshot.child("rank01/name").getValue(String.class);
                final String name2 = dataSnapshot.child("rank02/name").getValue(String.class);
                final String name3 = dataSnapshot.child("rank03/name").getValue(String.class);
                final String name4 = dataSnapshot.child("rank04/name").getValue(String.class);
                final String name5 = dataSnapshot.child("rank05/name").getValue(String.class);
                final String name6 = dataSnapshot.child("rank06/name").getValue(String.class);
                final String name7 = dataSnapshot.child("rank07/name").getValue(String.class);
                final String name8 = dataSnapshot.child("rank08/name").getValue(String.class);
                final String name9 = dataSnapshot.child("rank09/name").getValue(String.class);
                final String name10 = dataSnapshot.child("rank10/name").getValue(String.class);

                // Scores are read as primitive ints so the handler below can compare them directly
                // with the new score. These locals are final because the click listener captures
                // them.
                final int rank1 = dataSnapshot.child("rank01/score").getValue(int.class);
                final int rank2 = dataSnapshot.child("rank02/score").getValue(int.class);
                final int rank3 = dataSnapshot.child("rank03/score").getValue(int.class);
                final int rank4 = dataSnapshot.child("rank04/score").getValue(int.class);
                final int rank5 = dataSnapshot.child("rank05/score").getValue(int.class);
                final int rank6 = dataSnapshot.child("rank06/score").getValue(int.class);
                final int rank7 = dataSnapshot.child("rank07/score").getValue(int.class);
                final int rank8 = dataSnapshot.child("rank08/score").getValue(int.class);
                final int rank9 = dataSnapshot.child("rank09/score").getValue(int.class);
                final int rank10 = dataSnapshot.child("rank10/score").getValue(int.class);

                // First place gets a trophy prefix instead of "#1". Every row is formatted as
                // "name (score)".
                text1.setText("🏆 " + name1 + " (" + Integer.toString(rank1) + ")");
                text2.setText("#2 " + name2 + " (" + Integer.toString(rank2) + ")");
                text3.setText("#3 " + name3 + " (" + Integer.toString(rank3) + ")");
                text4.setText("#4 " + name4 + " (" + Integer.toString(rank4) + ")");
                text5.setText("#5 " + name5 + " (" + Integer.toString(rank5) + ")");
                text6.setText("#6 " + name6 + " (" + Integer.toString(rank6) + ")");
                text7.setText("#7 " + name7 + " (" + Integer.toString(rank7) + ")");
                text8.setText("#8 " + name8 + " (" + Integer.toString(rank8) + ")");
                text9.setText("#9 " + name9 + " (" + Integer.toString(rank9) + ")");
                text10.setText("#10 " + name10 + " (" + Integer.toString(rank10) + ")");

                // The preferences are reread on every data change, so the labels and the submit
                // handler use whatever score was stored most recently. Both values default to "0"
                // when their key is missing.
                SharedPreferences shareds = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
                thesavedscore = shareds.getString(hslevel, "0");
                thesavedscoretemp = shareds.getString(SAVED_SCORE_TEMP, "0");
                Log.i("thegamestring", "agaga: " + thesavedscore);
                Log.i("thegamestring", "agaga: " + thesavedscoretemp);
                personal_high_score.setText("personal high score: " + thesavedscore);
                new_score.setText("new score: " + thesavedscoretemp);

                // A new click listener is set on each data change. It replaces the earlier one, so
                // a click always compares against the ten ranks of the most recent snapshot and
                // not against ones captured before the last update.
                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The new score comes from the SAVED_SCORE_TEMP string. When that key has
                        // never been written, the "0" default parses to zero.
                        int nscore = Integer.parseInt(thesavedscoretemp);
                        // Newlines are removed and surrounding whitespace is trimmed, so a name of
                        // only spaces or line breaks counts as empty and shows the "enter name"
                        // toast instead.
                        String nam = username.getText().toString().replace("\n","").trim();
                        if (!nam.equals("")) {
                            // The input and the button are hidden as soon as a non-empty name is
                            // accepted. This happens before the rank check, so they stay hidden
                            // even when the score is too low and only the "try again" toast
                            // follows.
                            username.setVisibility(View.INVISIBLE);
                            submit.setVisibility(View.INVISIBLE);
                            // Insert the new score at its rank and shift the lower entries down by one
                            if (nscore >= rank1) {
                                // The branches test the ranks from first to tenth and take the
                                // first where nscore >= rank. A score equal to an existing one is
                                // therefore placed above it. Example: with ranks 90, 80, 70, a
                                // score of 80 fails 90, passes 80 and lands in rank02, while the
                                // earlier 80 moves to rank03.
                                mDatabaseRef.child("rank01/name").setValue(nam);
                                mDatabaseRef.child("rank01/score").setValue(nscore);
                                mDatabaseRef.child("rank02/name").setValue(name1);
                                mDatabaseRef.child("rank02/score").setValue(rank1);
                                mDatabaseRef.child("rank03/name").setValue(name2);
                                mDatabaseRef.child("rank03/score").setValue(rank2);
                                mDatabaseRef.child("rank04/name").setValue(name3);
                                mDatabaseRef.child("rank04/score").setValue(rank3);
                                mDatabaseRef.child("rank05/name").setValue(name4);
                                mDatabaseRef.child("rank05/score").setValue(rank4);
                                mDatabaseRef.child("rank06/name").setValue(name5);
                                mDatabaseRef.child("rank06/score").setValue(rank5);
                                mDatabaseRef.child("rank07/name").setValue(name6);
                                mDatabaseRef.child("rank07/score").setValue(rank6);
                                mDatabaseRef.child("rank08/name").setValue(name7);
                                mDatabaseRef.child("rank08/score").setValue(rank7);
                                mDatabaseRef.child("rank09/name").setValue(name8);
                                mDatabaseRef.child("rank09/score").setValue(rank8);
                                mDatabaseRef.child("rank10/name").setValue(name9);
                                mDatabaseRef.child("rank10/score").setValue(rank9);
                            } else if (nscore >= rank2) {
                                // Each branch follows the same pattern: slot k gets the new name
                                // and score, and slot j+1 gets the snapshot's entry j for every j
                                // from k to 9. Slots above k are left untouched. Because the
                                // values come from the captured snapshot and not from the database
                                // mid-write, the shift order does not overwrite data before it is
                                // copied.
                                mDatabaseRef.child("rank02/name").setValue(nam);
                                mDatabaseRef.child("rank02/score").setValue(nscore);
                                mDatabaseRef.child("rank03/name").setValue(name2);
                                mDatabaseRef.child("rank03/score").setValue(rank2);
                                mDatabaseRef.child("rank04/name").setValue(name3);
                                mDatabaseRef.child("rank04/score").setValue(rank3);
                                mDatabaseRef.child("rank05/name").setValue(name4);
                                mDatabaseRef.child("rank05/score").setValue(rank4);
                                mDatabaseRef.child("rank06/name").setValue(name5);
                                mDatabaseRef.child("rank06/score").setValue(rank5);
                                mDatabaseRef.child("rank07/name").setValue(name6);
                                mDatabaseRef.child("rank07/score").setValue(rank6);
                                mDatabaseRef.child("rank08/name").setValue(name7);
                                mDatabaseRef.child("rank08/score").setValue(rank7);
                                mDatabaseRef.child("rank09/name").setValue(name8);
                                mDatabaseRef.child("rank09/score").setValue(rank8);
                                mDatabaseRef.child("rank10/name").setValue(name9);
                                mDatabaseRef.child("rank10/score").setValue(rank9);
                            } else if (nscore >= rank3) {
                                mDatabaseRef.child("rank03/name").setValue(nam);
                                mDatabaseRef.child("rank03/score").setValue(nscore);
                                mDatabaseRef.child("rank04/name").setValue(name3);
                                mDatabaseRef.child("rank04/score").setValue(rank3);
                                mDatabaseRef.child("rank05/name").setValue(name4);
                                mDatabaseRef.child("rank05/score").setValue(rank4);
                                mDatabaseRef.child("rank06/name").setValue(name5);
                                mDatabaseRef.child("rank06/score").setValue(rank5);
                                mDatabaseRef.child("rank07/name").setValue(name6);
                                mDatabaseRef.child("rank07/score").setValue(rank6);
                                mDatabaseRef.child("rank08/name").setValue(name7);
                                mDatabaseRef.child("rank08/score").setValue(rank7);
                                mDatabaseRef.child("rank09/name").setValue(name8);
                                mDatabaseRef.child("rank09/score").setValue(rank8);
                                mDatabaseRef.child("rank10/name").setValue(name9);
                                mDatabaseRef.child("rank10/score").setValue(rank9);
                            } else if (nscore >= rank4) {
                                mDatabaseRef.child("rank04/name").setValue(nam);
                                mDatabaseRef.child("rank04/score").setValue(nscore);
                                mDatabaseRef.child("rank05/name").setValue(name4);
                                mDatabaseRef.child("rank05/score").setValue(rank4);
                                mDatabaseRef.child("rank06/name").setValue(name5);
                                mDatabaseRef.child("rank06/score").setValue(rank5);
                                mDatabaseRef.child("rank07/name").setValue(name6);
                                mDatabaseRef.child("rank07/score").setValue(rank6);
                                mDatabaseRef.child("rank08/name").setValue(name7);
                                mDatabaseRef.child("rank08/score").setValue(rank7);
                                mDatabaseRef.child("rank09/name").setValue(name8);
                                mDatabaseRef.child("rank09/score").setValue(rank8);
                                mDatabaseRef.child("rank10/name").setValue(name9);
                                mDatabaseRef.child("rank10/score").setValue(rank9);
                            } else if (nscore >= rank5) {
                                mDatabaseRef.child("rank05/name").setValue(nam);
                                mDatabaseRef.child("rank05/score").setValue(nscore);
                                mDatabaseRef.child("rank06/name").setValue(name5);
                                mDatabaseRef.child("rank06/score").setValue(rank5);
                                mDatabaseRef.child("rank07/name").setValue(name6);
                                mDatabaseRef.child("rank07/score").setValue(rank6);
                                mDatabaseRef.child("rank08/name").setValue(name7);
                                mDatabaseRef.child("rank08/score").setValue(rank7);
                                mDatabaseRef.child("rank09/name").setValue(name8);
                                mDatabaseRef.child("rank09/score").setValue(rank8);
                                mDatabaseRef.child("rank10/name").setValue(name9);
                                mDatabaseRef.child("rank10/score").setValue(rank9);
                            } else if (nscore >= rank6) {
                                mDatabaseRef.child("rank06/name").setValue(nam);
                                mDatabaseRef.child("rank06/score").setValue(nscore);
                                mDatabaseRef.child("rank07/name").setValue(name6);
                                mDatabaseRef.child("rank07/score").setValue(rank6);
                                mDatabaseRef.child("rank08/name").setValue(name7);
                                mDatabaseRef.child("rank08/score").setValue(rank7);
                                mDatabaseRef.child("rank09/name").setValue(name8);
                                mDatabaseRef.child("rank09/score").setValue(rank8);
                                mDatabaseRef.child("rank10/name").setValue(name9);
                                mDatabaseRef.child("rank10/score").setValue(rank9);
                            } else if (nscore >= rank7) {
                                mDatabaseRef.child("rank07/name").setValue(nam);
                                mDatabaseRef.child("rank07/score").setValue(nscore);
                                mDatabaseRef.child("rank08/name").setValue(name7);
                                mDatabaseRef.child("rank08/score").setValue(rank7);
                                mDatabaseRef.child("rank09/name").setValue(name8);
                                mDatabaseRef.child("rank09/score").setValue(rank8);
                                mDatabaseRef.child("rank10/name").setValue(name9);
                                mDatabaseRef.child("rank10/score").setValue(rank9);
                            } else if (nscore >= rank8) {
                                mDatabaseRef.child("rank08/name").setValue(nam);
                                mDatabaseRef.child("rank08/score").setValue(nscore);
                                mDatabaseRef.child("rank09/name").setValue(name8);
                                mDatabaseRef.child("rank09/score").setValue(rank8);
                                mDatabaseRef.child("rank10/name").setValue(name9);
                                mDatabaseRef.child("rank10/score").setValue(rank9);
                            } else if (nscore >= rank9) {
                                // Only two slots change here: the new entry takes rank09 and the
                                // old ninth place moves to rank10, replacing the old tenth.
                                mDatabaseRef.child("rank09/name").setValue(nam);
                                mDatabaseRef.child("rank09/score").setValue(nscore);
                                mDatabaseRef.child("rank10/name").setValue(name9);
                                mDatabaseRef.child("rank10/score").setValue(rank9);
                            } else if (nscore >= rank10) {
                                // The lowest qualifying case overwrites rank10 directly, with
                                // nothing to shift.
                                mDatabaseRef.child("rank10/name").setValue(nam);
                                mDatabaseRef.child("rank10/score").setValue(nscore);
                            } else {
                                // A score below the current tenth place changes nothing in the
                                // database.
                                Toast.makeText(getApplicationContext(), "try again", Toast.LENGTH_SHORT).show();
                            }

                        }else { Toast.makeText(getApplicationContext(),"enter name", Toast.LENGTH_SHORT).show(); }
                    }
                });

            }

            // Read failures on the leaderboard node are not handled, so the rows keep whatever
            // text they last showed.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Detaching stops further onDataChange calls, which would otherwise keep touching this
        // activity's views after it is gone.
        mDatabaseRef.removeEventListener(mDBListener);
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour. It detaches the leaderboard listener and then opens
        // GameActivity.
        mDatabaseRef.removeEventListener(mDBListener);
        startActivity(new Intent(this, GameActivity.class));
    }
}
