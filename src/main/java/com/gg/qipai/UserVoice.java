/*
 * Records voice from the microphone as 8 kHz 16-bit mono PCM into a .raw file on a background
 * writer thread, converts it to MP3 with FLameUtils, uploads it, and plays remote MP3s. Execute
 * dispatches on an op code: start lazily creates one AudioRecorderMp3 in the shared audio field,
 * stop ends capture, waits for the writer, encodes and uploads, and cancel closes the recorder and
 * deletes its files. Asynchronous outcomes go back to the game through NotifyVoiceResult, which
 * runs Land3.OnUserVoiceResult on the Cocos2d-x GL thread. The upload callback releases the shared
 * recorder only if it is still the same idle object.
 */
package com.gg.qipai;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import com.gg.utils.Utils;
import com.pocketdigi.utils.FLameUtils;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class UserVoice {

    public class AudioRecorderMp3 {

        /**
         * Flag values for cleanFile that choose which of the two files to delete.
         */
        public static final int MP3 = 0x002;
        public static final int RAW = 0x001;
        /**
         * Used for both the AudioRecord and the MP3 encoder, so the encoder reads the raw file at
         * the rate it was recorded.
         */
        private static final int SAMPLE_RATE = 8000;
        private String rawPath;
        private String mp3Path;
        private AudioRecord mRecorder;
        private short[] mBuffer;
        /**
         * Volatile because the caller's thread writes it and the writer thread's loop reads it.
         */
        private volatile boolean isRecording;
        private Thread mWriter;

        /**
         * The raw file sits beside the MP3 with ".raw" added, so ".../uid.mp3" pairs with
         * ".../uid.mp3.raw".
         */
        public AudioRecorderMp3(String filePath) {
            this.rawPath = filePath + ".raw";
            this.mp3Path = filePath;

            Utils.showDebugText(filePath);
        }

        public boolean startRecording() {
            // A second start while already recording returns true without restarting the capture
            // or the writer.
            if (isRecording) {
                return isRecording;
            }

            // Built lazily because close() sets it to null; the next start then creates a fresh
            // AudioRecord.
            if (mRecorder == null) {
                initRecorder();
            }

            // Both old files are deleted before capture starts, so leftover data from an earlier
            // take is never appended or uploaded.
            cleanFile(MP3);
            cleanFile(RAW);

            try {
                // If start fails, isRecording stays false and no writer thread is created.
                mRecorder.startRecording();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                return false;
            }
            // Set before the writer thread starts, since the thread stops as soon as it sees false.
            isRecording = true;
            startBufferedWrite(new File(rawPath));

            return isRecording;
        }

        public boolean stopRecordingAndConvertFile() {
            // Returning false here makes Execute report a conversion failure for a stop with no
            // active recording.
            if (!isRecording) {
                return isRecording;
            }

            // The writer thread stops on its own once it sees isRecording false. The conversion
            // waits for it, so the last buffers are in the file when raw2mp3 reads it.
            mRecorder.stop();
            isRecording = false;
            joinWriter();

            // These encoder arguments must match the recording: 1 channel at SAMPLE_RATE; 96 is
            // passed as the bitrate.
            FLameUtils lame = new FLameUtils(1, SAMPLE_RATE, 96);
            boolean result = lame.raw2mp3(rawPath, mp3Path);

            // delete raw file after convert.
            cleanFile(RAW);

            return result;
        }

        public String getFilePath() {
            return mp3Path;
        }

        /**
         * An unknown flag deletes nothing; exceptions from the delete are printed and ignored.
         */
        public void cleanFile(final int cleanFlag) {
            String strFile = null;
            switch (cleanFlag) {
                case RAW:
                    strFile = rawPath;
                    break;

                case MP3:
                    strFile = mp3Path;
                    break;

                default:
                    break;
            }

            if (strFile != null) {
                try {
                    File file = new File(strFile);
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Stops and releases the recorder once the writer thread has ended, and deletes both
         * files. The recorder is rebuilt lazily on the next startRecording.
         */
        public void close() {
            // Cleared first so the writer loop can end before joinWriter waits for it.
            isRecording = false;
            if (mRecorder != null) {
                if(mRecorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    mRecorder.stop();
                }
                joinWriter();
                mRecorder.release();
                mRecorder = null;
                cleanFile(RAW);
                cleanFile(MP3);
            }
        }

        /** Waits for the writer thread, if one was started, to see isRecording false and end. */
        private void joinWriter() {
            try {
                if (mWriter != null) {
                    mWriter.join();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        private void initRecorder() {
            // The minimum size is used both as the AudioRecord buffer and as the length of the
            // short array read on each pass.
            int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            mBuffer = new short[bufferSize];
            mRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        }

        private void startBufferedWrite(final File file) {
            mWriter = new Thread(new Runnable() {
                public void run() {
                    DataOutputStream output = null;
                    try {
                        // DataOutputStream writes each short big-endian, so a sample 0x0102 lands
                        // in the raw file as bytes 01 then 02.
                        output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
                        while (isRecording) {
                            // A negative error code from read writes nothing, and the loop keeps
                            // reading until isRecording turns false.
                            int readSize = mRecorder.read(mBuffer, 0, mBuffer.length);
                            for (int i = 0; i < readSize; i++) {
                                output.writeShort(mBuffer[i]);
                            }
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }finally{
                        // Flush and close run in finally, so buffered samples reach the file even
                        // after an IOException, before join returns.
                        if(output!=null){
                            try {
                                output.flush();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }finally{
                                try {
                                    output.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            });
            mWriter.start();
        }
    }

    private static final String TAG = UserVoice.class.getSimpleName();

    public final static int VOICE_OP_START = 1;
    public final static int VOICE_OP_STOP = 2;
    public final static int VOICE_OP_CANCEL = 3;
    public final static int VOICE_OP_PLAY = 4;
    /**
     * Shared between Execute and the upload callback; null means no recorder exists yet.
     */
    AudioRecorderMp3 audio = null;

    /**
     * Returns false only for an empty start parameter, a stop with no recorder, an unknown op code
     * or an empty play URL; other results arrive later through NotifyVoiceResult.
     */
    public boolean Execute(final int uid, final int opCode, String param) {
        boolean ret = true;

        switch (opCode) {
            case VOICE_OP_START: {
                // At start the parameter is only checked for being non-empty; its value is not
                // otherwise used here.
                if ((param == null) || param.isEmpty()) {
                    Utils.showText("参数错误");
                    return false;
                }

                if (audio == null) {
                    // The path is the same fixed name under external storage on every call,
                    // whatever the uid.
                    String fileName = Environment.getExternalStorageDirectory().getPath() + "/uid.mp3";
                    audio = new AudioRecorderMp3(fileName);
                }

                Utils.showText("请说话");
                // A failed start is reported asynchronously, while Execute still returns true.
                if (!audio.startRecording()) {
                    NotifyVoiceResult(opCode, false, "启动录音失败");
                }
            }
            break;

            case VOICE_OP_STOP: {
                if (audio == null) {
                    ret = false;
                    break;
                }

                Utils.showDebugText("正在转换");
                // Nothing is uploaded when there was no recording or encoding failed.
                if (!audio.stopRecordingAndConvertFile()) {
                    NotifyVoiceResult(opCode, false, "转换录音失败");
                    break;
                }
                Utils.showDebugText("ok");

                // param is the base URL that upload.php is appended to; for example "base/" with
                // uid 7, channel 2 and version 5 gives "base/upload.php?userid=7&channel=2&ver=5".
                String url = param + "upload.php?userid=" + uid + "&channel=" + Land3.getChannelCode() + "&ver="
                        + Land3.getVersionCode();

                // Kept so the callback can tell whether audio still refers to this recorder when
                // the upload ends.
                final AudioRecorderMp3 recorder = audio;
                Utils.uploadFile(url, audio.getFilePath(), uid + ".mp3", new Utils.SHUploadCallback() {
                    @Override
                    public void OnResult(boolean rlt, String msg) {
                        // The uploader's flag is replaced: any message other than "fail", in any
                        // case, counts as success.
                        rlt = !msg.equalsIgnoreCase("fail");
                        Utils.showDebugText((rlt ? "上传文件成功:" : "上传文件失败:") + msg);
                        // The recorder is closed and cleared only after the upload ends, so a new
                        // start before then reuses the same object and file; a cancel has already
                        // closed it, and a recording started since goes on.
                        if (audio == recorder && !recorder.isRecording) {
                            audio.close();
                            audio = null;
                        }
                        NotifyVoiceResult(opCode, rlt, msg);
                    }
                });
            }
            break;

            case VOICE_OP_CANCEL: {
                if (audio != null) {
                    audio.close();
                    audio = null;
                }
                // Cancel always reports success, even when there was no recorder to close.
                NotifyVoiceResult(opCode, true, null);
            }
            break;

            case VOICE_OP_PLAY:
                if ((param != null) && !param.isEmpty()) {
                    playOnlineMp3(uid, param);
                    break;
                }
                // an empty url is reported as an error below

            default: {
                Log.d(TAG, "error:opcode=" + opCode + ",param=" + param);
                ret = false;
            }
            break;
        }

        return ret;
    }

    /**
     * prepare() loads the URL on the calling thread before returning; true means playback started,
     * and completion later releases the player and reports the uid.
     */
    public boolean playOnlineMp3(int uid, String url) {
        MediaPlayer mp = new MediaPlayer();

        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaplayer) {
                mediaplayer.release();
                NotifyVoiceResult(VOICE_OP_PLAY, true, Integer.toString(uid));
            }
        });

        try {
            mp.setDataSource(url);
            mp.prepare();
            mp.start();

            return true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached only after one of the caught exceptions; the player is released and failure is
        // reported with the uid.
        mp.release();
        NotifyVoiceResult(VOICE_OP_PLAY, false, Integer.toString(uid));

        return false;
    }

    /**
     * Queued onto the GL thread so Land3.OnUserVoiceResult runs with the rest of the engine code,
     * whichever thread produced the result.
     */
    private void NotifyVoiceResult(final int opCode, final boolean success, final String param) {
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                Land3.OnUserVoiceResult(opCode, success, param);
            }
        });
    }
}
