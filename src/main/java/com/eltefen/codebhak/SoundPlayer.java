/*
 * Plays a named file from the app's assets under sound/ through one MediaPlayer reused for every
 * call; each call resets it, loads the new file and starts it.
 */
package com.eltefen.codebhak;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

public class SoundPlayer {
    private MediaPlayer player;
    private Context mContext;


    public SoundPlayer(Context context) {
        mContext = context;
        player = new MediaPlayer();
    }

    public void playSound(String SoundFileName) {
        try {
            // A player that already holds a source must be reset before taking a new one
            player.reset();
            AssetFileDescriptor descriptor = this.mContext.getAssets().openFd("sound/" + SoundFileName);
            player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();
            // prepare() loads synchronously; any failure from reset to here returns without
            // playing.
            player.prepare();
        } catch (Exception ex) {
            return;
        }
        player.start();
    }
}
