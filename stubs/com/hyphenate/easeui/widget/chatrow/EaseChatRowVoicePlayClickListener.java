// Stands for the IM UI kit's EaseChatRowVoicePlayClickListener (com.hyphenate.easeui.widget.chatrow):
// plays a voice message's file with MediaPlayer, one clip at a time, through the speaker or, when
// EaseUI's settings provider says the speaker is off, the earpiece. While it plays, the row's icon
// runs its AnimationDrawable if it has one.
package com.hyphenate.easeui.widget.chatrow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.controller.EaseUI;

public class EaseChatRowVoicePlayClickListener {
    public static boolean isPlaying = false;
    public static EaseChatRowVoicePlayClickListener currentPlayListener = null;
    /** The one clip playing, whichever row's listener is asked to stop it. */
    private static MediaPlayer mediaPlayer;

    private final ImageView voiceIconView;
    private final BaseAdapter adapter;
    private final Activity activity;

    /** readStatus would show a received clip as not yet heard; this replacement keeps no such mark. */
    public EaseChatRowVoicePlayClickListener(EMMessage message, ImageView voiceIconView, ImageView readStatus, BaseAdapter adapter, Activity activity) {
        this.voiceIconView = voiceIconView;
        this.adapter = adapter;
        this.activity = activity;
    }

    public void playVoice(String filePath) {
        if (isPlaying) {
            stopPlayVoice();
        }
        EaseUI.EaseSettingsProvider settings = EaseUI.getInstance().getSettingsProvider();
        boolean speaker = settings == null || settings.isSpeakerOpened();
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setSpeakerphoneOn(speaker);
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(speaker ? AudioAttributes.USAGE_MEDIA : AudioAttributes.USAGE_VOICE_COMMUNICATION).build());
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlayVoice();
                }
            });
            mediaPlayer.start();
            isPlaying = true;
            currentPlayListener = this;
            Drawable icon = voiceIconView.getDrawable();
            if (icon instanceof AnimationDrawable) {
                ((AnimationDrawable) icon).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void stopPlayVoice() {
        if (currentPlayListener != null) {
            Drawable icon = currentPlayListener.voiceIconView.getDrawable();
            if (icon instanceof AnimationDrawable) {
                ((AnimationDrawable) icon).stop();
            }
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        isPlaying = false;
        currentPlayListener = null;
        adapter.notifyDataSetChanged();
    }
}
