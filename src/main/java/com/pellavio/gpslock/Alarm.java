/*
 * Gives two static feedback cues from any Context: one playback of the bundled sound on the music
 * stream, and a fixed 300 ms vibration.
 */
package com.pellavio.gpslock;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

public abstract class Alarm {

    public static void Sound(Context context){
        try {
            MediaPlayer player = MediaPlayer.create(context, R.raw.sound);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // The player releases itself when playback ends, because no reference to it is kept
            // after this method returns.
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();
        }catch(Exception e){}
    }

    public static void Vibro(Context context){
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(300);
    }

}
