/*
 * Plays looping background music for the entries of a sticker. setStickerInfo first releases
 * earlier players, then builds one MediaPlayer per entry that names a bgm track. Each player is
 * loaded from a file path or from assets and prepared asynchronously. show starts or pauses each
 * player from a per-entry on/off array, but it starts only players whose prepared callback has
 * already fired. adjustVolume applies one clamped volume to every player, and recycle stops and
 * releases them all.
 */
package com.melnetor.filter;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.SparseArray;

import com.cydelor.common.utils.LogUtils;
import com.cydelor.stickersdk.sticker.StickerConfigInfo;
import com.cydelor.stickersdk.sticker.StickerInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MusicStickerPlayer {
    private static final String TAG = "MusicStickerPlayer";

    /**
     * Keyed by the entry's index in the sticker config, so show can look up the player for
     * states[index]. It is null until setStickerInfo gets past its empty-input check.
     */
    private SparseArray<MediaPlayer> mPlayerMap = null;
    private AssetManager mAssetManager;
    /**
     * An index is added before its player is built. If opening the data source throws, the index
     * has no player in mPlayerMap, and show skips it through the null check.
     */
    private ArrayList<Integer> mBgmIndexs = null;
    /**
     * Filled by the prepared callback. show checks membership before calling start, because a
     * MediaPlayer cannot start before preparation completes.
     */
    private final List<MediaPlayer> mPreparedPlayers =
            Collections.synchronizedList(new ArrayList<MediaPlayer>());

    public MusicStickerPlayer(Context context) {
        mAssetManager = context.getAssets();
    }

    /**
     * 显示结果
     *@param states 每个音频对应的开关(1:开 0: 关)
     */
    public void show(int[] states) {
        // Also guards the mPlayerMap lookup below, since both collections are created together in
        // setStickerInfo.
        if (null == mBgmIndexs || mBgmIndexs.size() <= 0) {
            return;
        }
        for (Integer index : mBgmIndexs) {

            // A states array shorter than the entry list leaves the extra players as they are.
            if (index >= states.length) {
                continue;
            }
            int state = states[index];
            MediaPlayer player = mPlayerMap.get(index);
            if (null != player) {
                LogUtils.d(TAG, "show = " + state);
                if (state == 0) {
                    if (player.isPlaying()) {
                        LogUtils.d(TAG, "player pause");
                        // Rewinding before pausing makes the next start play from the beginning of
                        // the track. A player that is already paused is left alone.
                        player.seekTo(0);
                        player.pause();
                    }
                    continue;
                } else if (state == 1) {
                    LogUtils.d(TAG, "player seekTo 0");
                }
                // Any non-zero state, not only 1, reaches this point and starts the player if it
                // is idle and has finished preparing.
                if (!player.isPlaying() && mPreparedPlayers.contains(player)) {
                    player.start();
                    LogUtils.d(TAG, "player start");
                }

            }

        }

    }

    public void setStickerInfo(String dir, StickerConfigInfo configInfo) {
        // Releases the previous sticker's players first, so an empty dir or a null config still
        // ends with no music playing.
        recycle();
        if (TextUtils.isEmpty(dir) || null == configInfo) {
            return;
        }
        LogUtils.d(TAG, "stickerdir = " + dir);
        mBgmIndexs = new ArrayList<Integer>(2);
        mPlayerMap = new SparseArray<MediaPlayer>(2);
        StickerInfo[] infos = configInfo.getStickerInfos();
        if (infos != null) {
            for (int i = 0; i < infos.length; i++) {
                if (null == infos[i]) {
                    continue;
                }
                String bgm = infos[i].bgm;
                if (TextUtils.isEmpty(bgm)) {
                    continue;
                }
                mBgmIndexs.add(i);

                MediaPlayer player = new MediaPlayer();
                player.setLooping(true);
                try {
                    // A leading slash marks a file-system directory; anything else is opened as an
                    // asset path. In both cases the path is dir + "BGM/" + bgm + ".m4a", so dir
                    // must end with a separator. For example, "stickers/cat/" and bgm "song" give
                    // "stickers/cat/BGM/song.m4a".
                    if (dir.startsWith("/")) {
                        player.setDataSource(dir + "BGM/" + bgm + ".m4a");
                    } else {
                        AssetFileDescriptor fileDescriptor = mAssetManager
                                .openFd(dir + "BGM/" + bgm + ".m4a");
                        player.setDataSource(
                                fileDescriptor.getFileDescriptor(),
                                fileDescriptor.getStartOffset(),
                                fileDescriptor.getLength());
                    }
                    player.setVolume(1, 1);
                    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mPreparedPlayers.add(mp);
                        }
                    });
                    // Preparation completes later through the listener above. The player is stored
                    // right away, so recycle can release it even if preparation never finishes.
                    player.prepareAsync();
                    mPlayerMap.put(i, player);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }

    }

    public void adjustVolume(float volume) {
        if (mPlayerMap == null || mPlayerMap.size() <= 0) {
            return;
        }
        // Clamps the value to the MediaPlayer range 0 to 1. For example, 1.5 becomes 1.0 and -0.2
        // becomes 0.0.
        float volumeRatio = Math.min(Math.max(volume, 0.0f), 1.0f);
        LogUtils.d(TAG, "adjust volume = " + volumeRatio);
        int size = mPlayerMap.size();
        for (int i = 0; i < size; i++) {
            MediaPlayer player = mPlayerMap.valueAt(i);
            if (null != player) {
                try {
                    player.setVolume(volumeRatio, volumeRatio);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Also empties the prepared list, so show cannot start a player that has been released.
     * mBgmIndexs keeps its list object but loses its entries.
     */
    public void recycle() {
        if (mPlayerMap == null || mPlayerMap.size() <= 0) {
            return;
        }
        int size = mPlayerMap.size();
        for (int i = 0; i < size; i++) {
            MediaPlayer player = mPlayerMap.valueAt(i);
            if (null != player) {
                player.stop();
                player.release();
            }
        }
        mPlayerMap.clear();
        mPreparedPlayers.clear();
        if (mBgmIndexs != null) {
            mBgmIndexs.clear();
        }

    }

}
