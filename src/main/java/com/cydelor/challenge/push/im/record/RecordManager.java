/*
 * Records microphone audio to a file and plays voice clips back through one static MediaPlayer
 * shared by every instance. Recorder work for start, stop, pause and resume is queued on a
 * single-thread executor, so the MediaRecorder calls run in submission order off the caller's
 * thread. The status field, timestamps and file are written from both the caller's thread and that
 * worker. A session runs startRecorder, then optional pauseRecorder/resumeRecorder, then
 * stopRecorder or cancelRecorder; getRecorderFile, getRecordTime and getFailCode report the
 * outcome. Playback resolves a path under fileDir, downloads the file first if it is absent, and
 * doPlay ignores new requests while a shared player exists.
 */
package com.cydelor.challenge.push.im.record;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;

import com.cydelor.challenge.push.im.server.ChatMessageModel;
import com.cydelor.common.network.download.FileDownloadListener;
import com.cydelor.common.network.download.RetrofitUtils;
import com.cydelor.common.utils.FileUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.common.utils.UIUtils;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RecordManager {
    /**
     * Values held in mStat and returned by getStatCode; getRecordTime returns 0 outright for BEGIN
     * and FAIL.
     */
    public final static int RECORD_STAT_CREATE = 0;// 等待创建
    public final static int RECORD_STAT_BEGIN = 1;// 开始录音
    public final static int RECORD_STAT_ING = 2;// 录音中
    public final static int RECORD_STAT_STOP = 3;// 录音退出
    public final static int RECORD_STAT_FAIL = 4;// 录音失败
    public final static int RECORD_STAT_CANCEL = 5;// 录音取消
    public final static int RECORD_STAT_PAUSE = 6;// 录音暂停

    /**
     * Reasons stored in failCode, which starts at 0 and is not reset when a later start succeeds.
     */
    public final static int RECORD_FAIL_CODE_CREATE_FILE_FAIL = 1;// 创建文件失败
    public final static int RECORD_FAIL_CODE_CREATE_RECORDER_FAIL = 2;// 创建录制器失败
    public final static int RECORD_FAIL_CODE_VOICE_IS_TOO_SHORT = 3;// 声音时间段太短
    public final static int RECORD_FAIL_CODE_USER_CANCEL = 4;// 用户取消

    public final static int RECORD_TIME_MAX_SECONDS = 30;// 录制的最大时长
    /**
     * doStop compares whole truncated seconds, so a 900 ms clip gives 900/1000 = 0 and is rejected
     * as too short.
     */
    public final static int RECORD_TIME_MIN_SECONDS = 1;// 录制的最小时长
    private final static String TAG = "LanrovoRecorder";

    private MediaRecorder mMediaRecorder;
    private File mRecorderFile;

    /**
     * Built once at class load and prefixed onto every generated or played path.
     */
    private static String fileDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/.lanrovo/";

    /**
     * Millisecond wall-clock times; totalPauseTime sums the paused spans that getRecordTime
     * subtracts.
     */
    private long startRecorderTime, stopRecorderTime, startPauseTime, totalPauseTime;

    private int failCode = 0;
    private int mStat = RECORD_STAT_BEGIN;

    /**
     * Static, so every RecordManager and every playRecorder call shares this one player and
     * listener.
     */
    public static MediaPlayer mSingleMediaPlayer;
    public static MediaPlayer.OnCompletionListener mCompletionListener;

    /**
     * One worker thread runs queued recorder tasks strictly one after another, so a stop submitted
     * after a start sees the recorder that start created.
     */
    private ExecutorService mExecutorService;
    //录音文件标识
    private String cacheFileTag = "";

    /**
     * @param upfileTag 录音文件标识
     */
    public RecordManager(String upfileTag) {
        mExecutorService = Executors.newSingleThreadExecutor();
        cacheFileTag = upfileTag;
        mStat = RECORD_STAT_CREATE;
    }

    /***
     * 开始录音
     */
    public void startRecorder() {
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                // Drops any recorder left from a previous session; releaseRecorder also moves
                // mStat off ING, so doStart builds a fresh recorder.
                releaseRecorder();
                if (!doStart()) {
                    recorderFail();
                }
            }
        });
    }

    public void releaseRecorder() {
        if (mMediaRecorder != null) {
            mMediaRecorder.release();
            mStat = RECORD_STAT_STOP;
            mMediaRecorder = null;
        }
    }

    public boolean doStart() {
        // Ends any clip on the shared player, firing its completion listener, before the
        // microphone is taken.
        stopPlayer();//关闭当前正在播放的声音
        boolean flag = true;
        // A new recorder and file are made unless one exists and is already recording; coming from
        // startRecorder the field is null, so this branch runs.
        if (mMediaRecorder == null || mStat != RECORD_STAT_ING) {
            try {
                LogUtils.d(TAG,"create recorder");
                mMediaRecorder = new MediaRecorder();
                // Example: tag "abc" at epoch second 1234 gives fileDir + "abc1234.sca".
                mRecorderFile = new File(getFileFullName(cacheFileTag));
                if (!mRecorderFile.getParentFile().exists()) {
                    mRecorderFile.getParentFile().mkdirs();
                }
                mRecorderFile.createNewFile();
            } catch (Exception e) {
                failCode = RECORD_FAIL_CODE_CREATE_FILE_FAIL;
                mStat = RECORD_STAT_FAIL;
                return false;
            }
            try {
                // MediaRecorder needs source, then format, then encoder and output in this order;
                // setting them out of order throws IllegalStateException.
                mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                mMediaRecorder.setAudioSamplingRate(32000);
                mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                mMediaRecorder.setAudioEncodingBitRate(32000);
                mMediaRecorder.setOutputFile(mRecorderFile.getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
                failCode = RECORD_FAIL_CODE_CREATE_RECORDER_FAIL;
                mStat = RECORD_STAT_FAIL;
                return false;
            }
        }
        // The start time and the pause total are reset only once start succeeds, so a failed start
        // leaves the previous values in place.
        try {
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            startRecorderTime = System.currentTimeMillis();
            totalPauseTime = 0;
            mStat = RECORD_STAT_ING;
            LogUtils.d(TAG,"start recording");
        } catch (Exception e) {
            e.printStackTrace();
            // stop on a recorder that never started throws, so the inner catch still releases it
            // and clears the field.
            try {
                failCode = RECORD_FAIL_CODE_CREATE_RECORDER_FAIL;
                mMediaRecorder.stop();
                mMediaRecorder.reset();
                mMediaRecorder.release();
                mMediaRecorder = null;
            } catch (Exception ee) {
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
            flag = false;
            mStat = RECORD_STAT_FAIL;
        }
        return flag;
    }

    public int getStatCode() {
        return mStat;
    }

    /**
     * Sets STOP first so state readers stop counting, then tears the recorder down and checks the
     * length. The length runs from start to now with pauses included. Example: start at 10000 ms
     * and stop at 10900 ms gives 0 s, which fails as too short. stop throws when nothing was
     * recorded; the catch then releases and returns false, and stopRecorder deletes the file.
     */
    public boolean doStop() {
        boolean flag = true;
        try {
            LogUtils.d(TAG, "stop recording start ... ...");
            mStat = RECORD_STAT_STOP;
            mMediaRecorder.stop();
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
            stopRecorderTime = System.currentTimeMillis();
            int length = (int) (stopRecorderTime - startRecorderTime) / 1000;
            if (length < RECORD_TIME_MIN_SECONDS) {
                failCode = RECORD_FAIL_CODE_VOICE_IS_TOO_SHORT;
                LogUtils.d(TAG,"recording cancel");
                flag = false;
            } else {
                LogUtils.d(TAG,"stop recording");
            }
        } catch (Exception e) {
            if (mMediaRecorder != null) {
                mMediaRecorder.release();
            }
            mMediaRecorder = null;
            flag = false;
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Returns "" when there is no file or it is missing on disk, never null.
     */
    public String getRecorderFile() {
        String f = "";
        if (mRecorderFile != null && mRecorderFile.exists()) {
            LogUtils.d(TAG, "record file : " + mRecorderFile.getAbsolutePath());
            f = mRecorderFile.getAbsolutePath();
        }
        return f;
    }

    /**
     * Elapsed time minus pauses, in whole seconds. Example: started at 0, paused from 5000 to 8000
     * ms, now 12000 ms gives (12000 - 0 - 3000) / 1000 = 9. In PAUSE the pause start serves as the
     * end time. A zero start time, as after a cancel, yields 0.
     */
    public int getRecordTime() {
        if (mStat == RECORD_STAT_BEGIN || mStat == RECORD_STAT_FAIL) {
            LogUtils.d(TAG, "record length : " + 0);
            return 0;
        }
        int l = 0;
        if (startRecorderTime != 0) {
            if (mStat == RECORD_STAT_ING) {
                l = (int) ((System.currentTimeMillis() - startRecorderTime - totalPauseTime) / 1000);
            } else if (mStat == RECORD_STAT_STOP) {
                l = (int) ((stopRecorderTime - startRecorderTime - totalPauseTime) / 1000);
            } else if (mStat == RECORD_STAT_PAUSE) {
                l = (int) ((startPauseTime - startRecorderTime - totalPauseTime) / 1000);
            }
            // 时长为负时按文件大小估算
            if (l < 0 && mRecorderFile != null) {
                // Fallback when clock arithmetic goes negative: an 8000-byte file gives 8000 /
                // 1600 = 5.
                l = (int) mRecorderFile.length() / 1600;
            }
            LogUtils.d(TAG, "record length : " + l);
        }
        return l;
    }

    /**
     * Expects mRecorderFile to be set; clearing it makes getRecorderFile return "" and
     * isReCordFail true afterwards.
     */
    public void recorderFail() {
        mStat = RECORD_STAT_FAIL;
        FileUtils.deleteFile(mRecorderFile.getPath());
        mRecorderFile = null;
        LogUtils.d(TAG, "record fail");
    }

    /**
     * Status and stop time are set at once on the caller's thread, so getRecordTime reports a
     * frozen length before the worker runs; doStop then overwrites stopRecorderTime.
     */
    public void stopRecorder() {
        mStat = RECORD_STAT_STOP;
        stopRecorderTime = System.currentTimeMillis();
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                if (!doStop()) {
                    recorderFail();
                }
                releaseRecorder();
            }
        });
    }

    /**
     * A path not already containing fileDir is treated as relative to it. A missing file is
     * downloaded from url to that path before playing. On download failure the listener gets
     * onCompletion(null), so listeners must accept a null player. An empty path does nothing and
     * never calls the listener.
     */
    public static void playRecorder(String url, final String path, final MediaPlayer.OnCompletionListener listener) {
        if (!StringUtils.isEmpty(path)) {
            String completePath = path;
            if (!completePath.contains(fileDir)) {
                completePath = fileDir + completePath;
            }
            final String filePath = completePath;
            final File file = new File(filePath);
            if (file.exists()) {
                UIUtils.postToSub(new Runnable() {
                    @Override
                    public void run() {
                        doPlay(filePath, listener);
                    }
                });
            } else {
                LogUtils.d(TAG, "play record download start");
                RetrofitUtils.downloadFile(url, filePath, new FileDownloadListener() {
                    @Override
                    public void onSuccess(String file) {
                        LogUtils.d(TAG, "play record download success");
                        UIUtils.postToSub(new Runnable() {
                            @Override
                            public void run() {
                                doPlay(filePath, listener);
                            }
                        });
                    }

                    @Override
                    public void onFail(String method, int code, String msg) {
                        LogUtils.d(TAG, "play record download fail");
                        listener.onCompletion(null);
                    }
                });
            }
        }
    }

    /**
     * 播放录音
     */
    private static void doPlay(String playFile, final MediaPlayer.OnCompletionListener listener) {
        // Only one shared player may exist; a request made meanwhile is dropped without calling
        // its listener.
        if (mSingleMediaPlayer != null) {
            return;
        }
        LogUtils.d(TAG, "play record create");
        File file = new File(playFile);
        mSingleMediaPlayer = new MediaPlayer();
        // Kept so stopPlayer can notify the listener of the clip it interrupts.
        mCompletionListener = listener;
        try {
            mSingleMediaPlayer.setDataSource(file.getAbsolutePath());
            mSingleMediaPlayer.setVolume(1.0f, 1.0f);
            mSingleMediaPlayer.setLooping(false);
            mSingleMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // The null check skips work when stopPlayer has already released the player.
                    if (mSingleMediaPlayer != null) {
                        listener.onCompletion(mSingleMediaPlayer);
                        mSingleMediaPlayer.release();
                        mSingleMediaPlayer = null;
                        LogUtils.d(TAG, "play record fail");
                    }
                    return true;
                }
            });
            // prepare is synchronous and blocks the current thread; the completion listener is
            // attached only after start.
            mSingleMediaPlayer.prepare();
            mSingleMediaPlayer.start();
            mSingleMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (mSingleMediaPlayer != null) {
                        listener.onCompletion(mSingleMediaPlayer);
                        mSingleMediaPlayer.release();
                        mSingleMediaPlayer = null;
                    }
                }
            });
            LogUtils.d(TAG, "play record start");
        } catch (Exception e) {
            e.printStackTrace();
            // Releases and clears the shared player so the next doPlay call is not blocked by a
            // dead one.
            mSingleMediaPlayer.release();
            mSingleMediaPlayer = null;
            LogUtils.d(TAG, "play record fail");
        }
    }


    /**
     * Plays through its own local MediaPlayer rather than the shared one, so stopPlayer and
     * isPlaying do not see it.
     */
    private static void stopPlayVidio(final String playFile, final MediaPlayer.OnCompletionListener listener) {
        LogUtils.d(TAG, "play record create");
        File file = new File(playFile);
        final MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(file.getAbsolutePath());
            player.setVolume(1.0f, 1.0f);
            player.setLooping(false);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    player.release();
                    LogUtils.d(TAG, "play record stop");
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    player.release();
                    LogUtils.d(TAG, "play record fail");
                    return true;
                }
            });
            player.prepare();
            player.start();
            // Replaces the releasing completion listener set above, so on completion only the
            // caller's listener runs.
            player.setOnCompletionListener(listener);
            LogUtils.d(TAG, "play record start");
        } catch (Exception e) {
            e.printStackTrace();
            player.release();
            LogUtils.d(TAG, "play record fail");
        }
    }

    /**
     * Notifies the stored listener before releasing. Returns true only when a player was actually
     * released; mCompletionListener is left set.
     */
    public static boolean stopPlayer() {
        boolean flag = false;
        if (mCompletionListener != null && mSingleMediaPlayer != null) {
            mCompletionListener.onCompletion(mSingleMediaPlayer);
        }
        if (mSingleMediaPlayer != null) {
            mSingleMediaPlayer.stop();
            mSingleMediaPlayer.release();
            mSingleMediaPlayer = null;
            flag = true;
        }
        return flag;
    }

    public static boolean isPlaying() {
        return mSingleMediaPlayer != null && mSingleMediaPlayer.isPlaying();
    }

    /**
     * shutdownNow interrupts the running task and discards queued ones, so a pending stop may
     * never run; both resources are then released directly on this thread.
     */
    public void onDestroy() {
        if(mExecutorService != null){
            mExecutorService.shutdownNow();
        }
        stopPlayer();
        releaseRecorder();
    }

    public boolean isFail() {
        return mStat == RECORD_STAT_FAIL;
    }

    /**
     * 取消录音
     */
    public void cancelRecorder() {
        LogUtils.d(TAG, "cancel record");
        mStat = RECORD_STAT_CANCEL;
        startRecorderTime = 0;
        startPauseTime = 0;
        if (mRecorderFile != null) {
            FileUtils.deleteFile(mRecorderFile.getPath());
        }
        if (mMediaRecorder != null) {
            mMediaRecorder.release();
        }
        mRecorderFile = null;
    }

    /**
     * MediaRecorder.pause exists only from API 24 (N); on older versions this call changes
     * nothing, status included.
     */
    public void pauseRecorder() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mStat = RECORD_STAT_PAUSE;
            startPauseTime = System.currentTimeMillis();
            LogUtils.d(TAG, "pause record");
            mExecutorService.submit(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        mMediaRecorder.pause();
                    }
                }
            });
        }
    }

    public void resumeRecorder() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mStat = RECORD_STAT_ING;
            // Adds the paused span; pausing at 5000 ms and resuming at 8000 ms adds 3000 ms.
            totalPauseTime += System.currentTimeMillis() - startPauseTime;
            mExecutorService.submit(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        mMediaRecorder.resume();
                    }
                }
            });
            LogUtils.d(TAG, "resume record");
        }
    }

    public boolean isReCordFail() {
        // True when there is no file, the file is missing, or under one second has passed since
        // start, measured to now rather than to the stop time.
        return mRecorderFile == null || StringUtils.isEmpty(getRecorderFile()) || (System.currentTimeMillis() - startRecorderTime) / 1000 < 1;
    }

    public int getFailCode() {
        return failCode;
    }

    /**
     * Depends only on the message's sender and send time, so the same message always maps to the
     * same path.
     */
    public static String getFileFullName(ChatMessageModel message) {
        StringBuilder sb = new StringBuilder();
        sb.append(fileDir).append(message.fromUid).append(message.sendTime).append(".sca");
        return sb.toString();
    }

    /**
     * Embeds the current second, so two calls with one tag within the same second give the same
     * name, and createNewFile then keeps the existing file.
     */
    public static String getFileFullName(String tag) {
        StringBuilder sb = new StringBuilder();
        sb.append(fileDir).append(tag).append(System.currentTimeMillis() / 1000).append(".sca");
        return sb.toString();
    }
}
