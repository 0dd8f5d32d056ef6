/*
 * Static helpers that give feedback by playing the bundled sound once on the music stream or by
 * vibrating for 300 milliseconds.
 */
package com.pellavio.gpslock.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.pellavio.gpslock.R;

public abstract class Alarm {
    public static void Sound(Context context){
        try {

			final MediaPlayer mp = MediaPlayer.create(context, R.raw.sound);
			mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// Releasing on completion frees the player after its single play, because no reference
			// to it is kept.
			mp.setOnCompletionListener(MediaPlayer::release);
			mp.start();
        }
        catch(Exception e){
        }
    }
    public static void Vibro(Context context){
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(300);
    }
}
