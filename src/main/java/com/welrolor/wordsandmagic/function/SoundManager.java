/*
 * Plays looping background music through one MediaPlayer and short effects through a SoundPool;
 * playMusic, playSound and musicFadeout return at once while GameData isSoundOff is set.
 * loadSoundData must run first, because it creates the pool that playSound uses; playSound then
 * plays cached samples or loads missing ones on demand. playMusic switches tracks by fading the
 * current one out with musicFadeout for a second before creating the next from its raw bgm_
 * resource, while stopMusic, startMusic and finish pause, resume and release that player.
 */
package com.welrolor.wordsandmagic.function;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.util.Log;

import com.welrolor.wordsandmagic.gamedata.GameData;
import com.welrolor.wordsandmagic.scene.BaseScene;

import java.util.HashMap;
import java.util.List;

public class SoundManager {

    public static SoundManager sharedManager = null;
    final String TAG = "SoundManager";
    MediaPlayer mediaPlayer;
    SoundPool soundPool;
    HashMap<String, Integer> soundMap;
    /**
     * Created on the constructing thread, so delayed fade and switch tasks run on that thread's
     * Looper; the constructor therefore needs a thread that has a Looper.
     */
    Handler handler = new Handler();
    BaseScene scene;
    /**
     * Name of the requested track without the bgm_ prefix; it is empty until playMusic is first
     * called.
     */
    String musicName = "";

    public SoundManager(BaseScene scene) {
        soundMap = new HashMap<String, Integer>();
        this.scene = scene;
    }

    // 音楽の再生
    public void playMusic(String fName) {
        if (GameData.getInstance().isSoundOff)
            return;

        // Requesting the current track does nothing while it plays and restarts it from the
        // beginning when it is paused.
        if (fName.equals(musicName) && mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                return;
            } else {
                mediaPlayer.seekTo(0);
                mediaPlayer.start();
                return;
            }
        }
        // Stored before the switch, so the delayed task below plays the name most recently
        // requested.
        musicName = fName;

        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            musicFadeout();
            // This delay matches musicFadeout's 1000 ms ramp: the old player is released only
            // after its volume reaches about 0, and the recursive call then finds mediaPlayer null
            // and takes the create branch.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    playMusic(musicName);
                }
            }, 1000);
        } else {
            // メディアリソースの初期化
            if (musicName != null) {
                Log.v(TAG, "bgm : " + musicName);
                // A paused player of the previous track is released before the new one is made.
                if (mediaPlayer != null) mediaPlayer.release();
                // For example, track "title" loads the raw resource bgm_title.
                mediaPlayer = MediaPlayer.create(scene,
                        scene.getResourceId("bgm_" + musicName, "raw"));
                mediaPlayer.setLooping(true);
                mediaPlayer.seekTo(0);
                mediaPlayer.setVolume(1.0f, 1.0f);
                mediaPlayer.start();

                if (GameData.getInstance().isSoundOff) {
                    mediaPlayer.pause();
                }
            }
        }
    }

    public void playSound(final String soundName) {
        if (GameData.getInstance().isSoundOff)
            return;

        // Effects are keyed with the se_ prefix; for example, KeyboardView's "keytap" becomes
        // se_keytap.
        final String soundFile = "se_" + soundName;
        if (!soundMap.containsKey(soundFile)) {
            int res = Const.getResourceId(soundFile, "raw");
            // soundPool must already exist, so loadSoundData has to be called before the first
            // playSound.
            int soundId = soundPool.load(Const.context, res, 1);
            Log.v(TAG, "soundFile : " + soundFile + ", soundId : " + soundId + ", res : " + res);
            soundMap.put(soundFile, soundId);
            // A sound loaded on demand is played once its load completes, because SoundPool cannot
            // play a sample that is still loading. The loaded sample is played, so two sounds
            // loaded in quick succession each play once.
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    Log.v(TAG, "soundFile : " + soundFile + "status : " + status);
                    // ロード終了を確認したら再生
                    soundPool.play(sampleId, 0.8f, 0.8f, 0, 0, 1.0f);
                }
            });
        } else {
            int soundId = soundMap.get(soundFile);
            Log.v(TAG, "soundName : " + soundName + ", soundId : " + soundId);
            // Plays once at 0.8 volume on both channels, at normal rate, without looping.
            soundPool.play(soundId, 0.8f, 0.8f, 0, 0, 1.0f);
        }
    }

    public void loadSoundData(List<String> soundList) {
        System.out.println("loadSoundData called");
        // The pool is made once, with as many streams as the first list has entries; later calls
        // reuse it with that limit.
        if (soundPool == null) {
            soundPool =
                    new SoundPool(soundList.size(), AudioManager.STREAM_MUSIC, 0);
            soundMap = new HashMap<String, Integer>();
        }
        // Previously loaded samples stay in the pool, but only the names in this call stay in the
        // map. These loads are not played, so the on-demand listener is removed.
        soundMap.clear();
        soundPool.setOnLoadCompleteListener(null);

        // Names are stored as given, so playSound finds them only if they already carry the se_
        // prefix.
        for (String soundFile : soundList) {
            int res = Const.getResourceId(soundFile, "raw");
            int soundId = soundPool.load(Const.context, res, 1);
            Log.v(TAG, "soundFile : " + soundFile + ", soundId : " + soundId + ", res : " + res);
            soundMap.put(soundFile, soundId);
        }
    }

    public void musicFadeout() {
        if (GameData.getInstance().isSoundOff)
            return;
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            // Ten steps 100 ms apart lower the volume through 0.9, 0.8 and so on, down to about 0
            // at 1000 ms.
            for (int i = 1; i <= 10; i++) {
                final float vol = 1.0f - (0.1f * i);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mediaPlayer.setVolume(vol, vol);
                    }
                }, 100 * i);
            }
        }
    }

    public void startMusic() {
        Log.v(TAG, "startMusic called");
        // Resumes the existing player, pausing it again at once when sound is off; with no player,
        // it rebuilds one from musicName.
        if (mediaPlayer != null) {
            mediaPlayer.start();
            if (GameData.getInstance().isSoundOff) {
                mediaPlayer.pause();
            }
        } else {
            Log.v(TAG, "mediaPlayer is null");
            if (musicName != null && musicName.length() > 0) {
                playMusic(musicName);
            }
        }
    }

    public void stopMusic() {
        // Pauses instead of stopping, so startMusic can resume from the same position.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * Needs a live player; afterwards startMusic rebuilds one from musicName.
     */
    public void finish() {
        mediaPlayer.stop();
        mediaPlayer.release();
        mediaPlayer = null;
    }
}
