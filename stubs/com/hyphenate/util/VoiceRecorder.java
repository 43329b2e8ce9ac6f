// Stands for the IM SDK's VoiceRecorder (com.hyphenate.util), a microphone device: this plain
// stand-in records silence. startRecording names the file and notes the time; stopRecoding writes
// that many whole seconds of silent 8 kHz WAV and returns the seconds.
package com.hyphenate.util;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class VoiceRecorder {
    private static final int RATE = 8000;

    private String voiceFilePath;
    private long startTime;

    /** The handler would hear the microphone's level; silence has none to report. */
    public VoiceRecorder(Handler handler) {
    }

    public String startRecording(String appKey, String toUser, Context context) {
        File dir = new File(context.getFilesDir(), "voice");
        dir.mkdirs();
        voiceFilePath = new File(dir, toUser + System.currentTimeMillis() + ".wav").getPath();
        startTime = SystemClock.elapsedRealtime();
        return voiceFilePath;
    }

    /** The recorded seconds; below 1 nothing is written. */
    public int stopRecoding() {
        if (voiceFilePath == null) {
            return 0;
        }
        int seconds = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
        if (seconds < 1) {
            return seconds;
        }
        int dataLength = seconds * RATE;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + dataLength).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE)
                .putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(dataLength);
        byte[] silence = new byte[dataLength];
        Arrays.fill(silence, (byte) 0x80);
        try (FileOutputStream out = new FileOutputStream(voiceFilePath)) {
            out.write(header.array());
            out.write(silence);
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
        return seconds;
    }

    public String getVoiceFilePath() {
        return voiceFilePath;
    }

    public void discardRecording() {
        if (voiceFilePath != null) {
            new File(voiceFilePath).delete();
        }
    }
}
