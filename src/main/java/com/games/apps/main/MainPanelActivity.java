/*
 * Hosts the Unity player and the plug-in's helpers: onCreate builds the GooglePlay, Splash and
 * PhotoSelect objects after loading the layout, onResume and onPause keep AppStatic.appForeground
 * in step, and onActivityResult sends each result to the helper that started it by request code.
 */
package com.games.apps.main;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.unity3d.player.UnityPlayerActivity;

public class MainPanelActivity extends UnityPlayerActivity {
    public GooglePlay googlePlay;
    public Splash splash;
    public PhotoSelect photoSelect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is found by name at run time; if main_panel does not exist getIdentifier
        // returns 0 and setContentView fails.
        setContentView(AppStatic.getIdentifier(this, "main_panel", "layout"));
        googlePlay = new GooglePlay(this);
        splash = new Splash();
        splash.onCreate(this);
        photoSelect = new PhotoSelect();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppStatic.appForeground = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppStatic.appForeground = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The three Play Games requests are handed over whatever the result code, so their
        // handlers also see cancellations; every other request stops at the RESULT_OK check below.
        if (requestCode == GooglePlay.RC_SIGN_IN) {
            googlePlay.OnSuccessfullySignIn(resultCode, requestCode, data);
        } else if (requestCode == GooglePlay.RC_SELECT_PLAYERS) {
            googlePlay.handleSelectPlayersResult(resultCode, data);
        } else if (requestCode == GooglePlay.RC_INVITATION_INBOX) {
            googlePlay.handleInvitationInboxResult(resultCode, data);
        } else if (resultCode != RESULT_OK) {
            return;
        } else if (requestCode == GooglePlay.RC_LOOK_AT_MATCHES) {
            googlePlay.updateMatch((TurnBasedMatch) data.getParcelableExtra(Multiplayer.EXTRA_TURN_BASED_MATCH));
        } else if (requestCode == photoSelect.RESULT_LOAD) {
            String path = null;
            // Asks the content resolver for the file path behind the picked URI; if the cursor is
            // null or has no row, path stays null and grabImage gets null.
            Cursor cursor = getContentResolver().query(data.getData(), new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst())
                    path = cursor.getString(0);
                cursor.close();
            }
            photoSelect.grabImage(this, path, false);
        } else if (requestCode == photoSelect.PHOTO_URL) {
            // No path is passed for this request; the boolean is the only difference from the
            // gallery call.
            photoSelect.grabImage(this, (String) null, true);
        }
    }

    interface loadAchievementcallback {
        void onCallback(String[] data);

        void onFailedback();
    }
}
