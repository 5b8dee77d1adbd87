/*
 * Drives a face-sticker overlay. It loads a sticker package's frame images into a StickerEngine,
 * then on each frame decides which frame of each sticker to show and asks the engine to draw it.
 * setStickers resets the per-sticker counters and walks every StickerInfo, resolving source-mode
 * entries and frame sequences into image paths. init creates the engine and replays the last
 * setStickers call, because loading is skipped while no engine exists. setLandMarks records face
 * count, camera, orientation, mouth and blink state; setShowWhich reads these to advance or reset
 * each sticker, and draw and pasteSticker push the current show array to the engine before
 * advancing it for the next frame.
 */
package com.cydelor.stickersdk.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.melnetor.filter.MusicStickerPlayer;
import com.melnetor.gles.Program;
import com.melnetor.gles.Texture;
import com.melnetor.util.BZFileUtil;
import com.cydelor.common.utils.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class StickerProgram extends Program {

	private static final String TAG = "StickerProgram";
	private static final String SCENE_DIR_NAME = "/Scene/";
	private MusicStickerPlayer mMusicStickerPlayer = null;
	private StickerEngine mStickerEngine;
	private StickerConfigInfo mStickerConfigInfo;
	private ThreeDimenStickerInfo[] m3DStickerInfos;
	/**
	 * Face count and the camera, orientation, mouth and blink flags are written by both
	 * setLandMarks overloads and only read by setShowWhich, so show decisions always use the most
	 * recent landmark call.
	 */
	private int mFaceCount = 0;
	private boolean mIsMouthOpen = false;
	private boolean mIsEyeBlink = false;
	private boolean mIsFrontCam = false;
	private boolean mIsPortrait = false;

	/**
	 * True for normal stickers or when no config is loaded; when false, setLandMarks zeroes the
	 * third landmark coordinate and the engine is told distortion is active.
	 */
	private boolean mIsFaceTriangleType;
	private StickerInfo[] mStickerInfos;
	private int mStickerCount;
	// [1,1,0,0,0] 0 为不展示 1展示第一张 
	private int[] mCurrShowWhich;
	// [1,0,0,0] 0 不展示
	private int[] mCurrShowIndex;
	// [0,0,0,0] 每个贴纸帧间隔的计数
	private int[] mCurrFrameIndex;
	/**
	 * Taken from the config in setStickers; once any sticker's show index exceeds it, onPlayEnd
	 * fires for that frame.
	 */
	private int mMaxFrameCount = 0;
	private String mCurrStickerDir;
	private Context mContext;
	/**
	 * These levels are recorded even when no engine exists yet, but init does not reapply them to
	 * a newly created engine.
	 */
	private float mCurrEnLargeLevel;
	private float mCurrSlimLevel;
	private float mCurrDistortionLevel;
	private boolean mIsEditor = false;

	private StickerPlayShowCallBack mStickerPlayCallBack = null;

	/**
	 * Starts at -1 so the first updateFrameTex call always reaches the engine.
	 */
	private int preTexName = -1;
	
	/** 名字和索引的对应关系，目前用来处理各贴纸之间的联动*/
	private Map<String,Integer> mName_index = new HashMap<String, Integer>();
	
	/**
	 * Shared by every sticker that uses MouthOnceOpen or BlinkOnce; cleared when the trigger is
	 * first seen, and set again by resetShow and setStickers.
	 */
	private boolean mIsFirstLoopMouth = true;
	private boolean mIsFirstLoopBlink = true;

	private OnStickerPlayEndListener mPlayListener = null;
	
	/**是否展示，重新载入时标记为正在展示*/
	private boolean mIsShow = true;
	
	private Bitmap m3DGlassBmp = null;

	public String getStickerDir() {
		return mCurrStickerDir;
	}
	
	public StickerConfigInfo getConfigInfo() {
		return mStickerConfigInfo;
	}

	/**
	 * The vertex shader copies position and texture coordinate through, and the fragment shader
	 * samples the "texture" uniform unchanged; setImageTexture binds that uniform.
	 */
	public StickerProgram(Context context, boolean isEditor) {
		super("attribute vec4 aPosition;attribute vec2 aTextureCoord;varying vec2 vTextureCoord;void main() {    gl_Position = aPosition;    vTextureCoord = aTextureCoord;}",
				"precision mediump float;varying vec2 vTextureCoord;uniform sampler2D texture;\tvoid main() {    vec4 color = texture2D(texture, vTextureCoord);  gl_FragColor = color;}");
		mContext = context;
		mIsEditor = isEditor;
		mIsFaceTriangleType = true;
		//初始化音频播放
		mMusicStickerPlayer = new MusicStickerPlayer(mContext);
		mIsShow = true;
	}
	
	/**
	 * 初始化贴纸引擎，并重新载入当前贴纸
	 * @param w
	 * @param h
	 */
	public void init(int w, int h) {
		// In editor mode no engine is ever created, so every engine call in this class is skipped.
		if(!mIsEditor) {
			if(mStickerEngine == null ) {
				mStickerEngine = new StickerEngine(w, h);
			}
			// Replaying setStickers reloads all frames into the engine created just above, using
			// the directory and config stored by an earlier call.
			if(!TextUtils.isEmpty(mCurrStickerDir)) {
			    setStickers(mContext, mCurrStickerDir, mStickerConfigInfo);
			}
		}
		mIsShow = true;
	}

	// 大眼
	public void setEnLargeLevel(float level) {
		mCurrEnLargeLevel = level;
		if (mStickerEngine != null)
			mStickerEngine.setEnLargeLevel(level);
	}

	// 瘦脸
	public void setSlimLevel(float level) {
		mCurrSlimLevel = level;
		if (mStickerEngine != null)
			mStickerEngine.setSlimLevel(level);
	}

	// 变形
	public void setDistortionLevel(float level) {
		mCurrDistortionLevel = level;
		if (mStickerEngine != null)
			mStickerEngine.setDistortionLevel(level);
	}
	
	// 张嘴程度
	public void setMouthOpenLevel(float level){
		if (mStickerEngine != null)
			mStickerEngine.setMouthOpenLevel(level);
	}

	/*******************************************
	 * 设置贴纸之后，StickerConfigInfo,StickerInfo全部在JAVA层由文件生成，同时引擎去更新贴纸
	 ******************************************/
	public void setStickers(Context context, String stickersName, StickerConfigInfo stickerConfigInfo) {
		// The lock is on the class object, so loads from all instances are serialized against each
		// other.
		synchronized (StickerProgram.class) {
			mCurrStickerDir = stickersName;
			LogUtils.d(TAG, "currStickDir = " + mCurrStickerDir);
			mStickerConfigInfo = stickerConfigInfo;
			mMaxFrameCount = mStickerConfigInfo != null ? mStickerConfigInfo.getMaxFrameCount() : 0;
			// Nulling the arrays makes setShowWhich return early; they stay null unless the engine
			// exists and the config has stickers.
			mCurrShowIndex = null;
			mCurrShowWhich = null;
			mCurrFrameIndex = null;
			mIsFirstLoopMouth =true;
			mIsFirstLoopBlink = true;
			
			// Without an engine only the directory and config are stored; a later init performs
			// the actual load.
			if (mStickerEngine != null && !TextUtils.isEmpty(stickersName) && stickerConfigInfo != null) {
				try {
					//配置中MusicResource字段
	                mMusicStickerPlayer.setStickerInfo(stickersName, stickerConfigInfo);
					mStickerInfos = stickerConfigInfo.getStickerInfos();

					if (mStickerInfos != null && mStickerInfos.length > 0) {

						// Engine setup calls are nested in matching pairs: play, then scene with
						// the sticker count, then one startSetSticker/finishSetSticker pair per
						// sticker.
						mStickerEngine.startSetPlay(1);

		                mStickerEngine.startSetScene(mStickerInfos.length);

						mStickerCount = mStickerInfos.length;
						mCurrShowIndex = new int[mStickerCount];
						mCurrShowWhich = new int[mStickerCount];
						mCurrFrameIndex = new int[mStickerCount];
						
						StickerInfo stickerInfo;
						String name,sourceName;
						for (int index = 0; index < mStickerCount; index++) {
							// The frame-interval counter starts at 1, so a sticker whose
							// frameDuration is 1 or less advances on the first setShowWhich call.
							mCurrFrameIndex[index] = 1;
							stickerInfo = mStickerInfos[index];
							// 遇到空的贴纸信息时终止整个加载流程
							if(stickerInfo == null)  return;
							
							name = stickerInfo.name;
							sourceName = stickerInfo.sourceName;
							
							// Source mode copies the timing and condition fields from the named
							// entry and reads images from its folder, while this entry keeps its
							// own type and linkAge.
							if(!TextUtils.isEmpty(sourceName)) /*为source模式*/
							{
								StickerInfo realInfo = mStickerConfigInfo.getStickerInfoByName(sourceName);
								stickerInfo.frameCount = realInfo.frameCount;
								stickerInfo.frameSequence = realInfo.frameSequence;
								stickerInfo.dependentCondition =  realInfo.dependentCondition ;
								stickerInfo.loopConditions = realInfo.loopConditions ;
								stickerInfo.animateLoop =  realInfo.animateLoop ;
								stickerInfo.frameDuration = realInfo.frameDuration;
								name = sourceName;
							}
							
							// Keyed by image folder name, so two entries sharing one source map to
							// the later index.
							mName_index.put(name, index);//该模式的名字和索引保存下来
							
							int totalCount = stickerInfo.frameCount;
							int[] sequence = stickerInfo.frameSequence;
							int realIndex = 0;

							boolean isUseSequence = true;
							//frameSequence有合法值
							if (sequence != null && sequence.length > 0) {
								realIndex = sequence[0];
	                            //序列长度与帧数不一致
								if (sequence.length != totalCount) {
									LogUtils.e(TAG, " 素材出错 : frameSequence.length !=  frameCount ");
								}
								totalCount = sequence.length;
							}
							else {
								isUseSequence = false;
							}
							// 用frameSequence中第一帧的图片获取真实尺寸
							mStickerEngine.startSetSticker(totalCount);
							// stickersName is concatenated directly, so it must end with a
							// separator; for "dir/" and name "hat" the probe is "dir/hat/0.png"
							// when no sequence is given.
							String testBmpPath = stickersName + name + "/" + (realIndex) + ".png";
							
							// When bigThan reports a version above 2.3, the name-prefixed form
							// "dir/hat/hat_0.png" is tried first, falling back to the plain form
							// if that file is absent.
							if (stickerInfo.versionNumber != null && stickerInfo.versionNumber.bigThan(new VersionNumber(2, 3))) {
								testBmpPath = stickersName + name + "/" + name + "_" + (realIndex) + ".png";
								if (!StickerUtil.isResourceExist(testBmpPath)){
									testBmpPath =  stickersName + name + "/" + (realIndex) + ".png";
								}
							}
							
							// Every frame of this sticker is registered with the probe image's
							// size.
							int[] frameSize = StickerUtil.getBitmapSize(testBmpPath, context);
							for (int frameIndex = 0; frameIndex < totalCount; frameIndex++) {
								 int fIndex = isUseSequence ? sequence[frameIndex] : frameIndex; 
								//动态为Sticker 设置图片帧，第一个参数指示贴纸
								String imgPath = stickersName + name + "/" + (fIndex) + ".png";
								if(stickerInfo.versionNumber != null && stickerInfo.versionNumber.bigThan(new VersionNumber(2, 3))){
									imgPath = stickersName + name + "/" + name +  "_" + ( fIndex) + ".png";
									if (!StickerUtil.isResourceExist(imgPath)) {
										ResProvider.setErrorPath("图片丢失path="+imgPath);
										imgPath =  stickersName + name + "/" + ( fIndex) + ".png";
									}
								}
								
								// A missing image is still registered, with a 1x1 size, so the
								// engine's frame count stays equal to totalCount and frame indices
								// stay aligned.
								if(StickerUtil.isResourceExist(imgPath)) {
									mStickerEngine.setSticker(stickerInfo, imgPath, frameSize);
								}
								else {
									 mStickerEngine.setSticker(stickerInfo, imgPath, new int[]{1,1});//如果为空的图片
								}
							}
							mStickerEngine.finishSetSticker();

						}
						mStickerEngine.finishSetScene();
						mStickerEngine.finishSetPlay();
					}
					//设置美型模式，普通贴纸为0
					mStickerEngine.setEffect(mStickerConfigInfo.isNormalSticker() ? 0 : mStickerConfigInfo.getDistortionType());
					setDistortionEnable();
					
					
					// 尝试3d贴纸的加载
					m3DStickerInfos = stickerConfigInfo.get3DStickerInfos();
					if (m3DStickerInfos != null && m3DStickerInfos.length > 0) {
						init3DStickerInfos(mContext, stickersName, m3DStickerInfos);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private void setDistortionEnable() {
		if( mStickerConfigInfo == null || mStickerConfigInfo.isNormalSticker())
			mIsFaceTriangleType = true;
		else 
			mIsFaceTriangleType = false;
	}

	public void setLandMarks(float[][] faces, float[][] landmarks,
			boolean isFrontCam, boolean isPortrait, boolean isMouthOpen,
			boolean isEyeBlink, int rotation) {
		if (mStickerEngine != null) {
			// Third coordinates are zeroed row by row up to the first null row, and only in
			// distortion mode.
			if(landmarks != null && !isFaceTriangleType()) {
				for(int i=0; i<landmarks.length; i++) {
                    if(landmarks[i] == null) {
                        break;
                    }
                    if(landmarks[i].length > 2)
                    	landmarks[i][2] = 0;
				}
			}
			Log.e(TAG,"rotation="+rotation);
			mStickerEngine.setLandMarks(faces, landmarks, isFrontCam, !isFaceTriangleType(),rotation);
		}
		// Face count and flags are updated even without an engine, so setShowWhich still sees
		// current state.
		if (faces != null) {
			mFaceCount = faces.length;
		} else {
			mFaceCount = 0;
		}
		mIsFrontCam = isFrontCam;
		mIsPortrait = isPortrait;
		mIsMouthOpen = isMouthOpen;
		mIsEyeBlink = isEyeBlink;

	}

	public void updateFrameTex(int texName) {
		// The engine is notified only when the texture name changes.
		if (texName != preTexName) {
			if (mStickerEngine != null) {
				mStickerEngine.updateFrameTexID(texName);
			}
			preTexName = texName;
		}
	}

	/**
	 * For each sticker in turn: apply the frame-interval gate, the once-only triggers, linkage to
	 * another sticker, the listed conditions and the face requirement, then advance its 1-based
	 * index, wrap it, and map it to a frame number. A value of 0 in the arrays means the sticker
	 * is hidden.
	 */
	synchronized public void setShowWhich() {
		if (mCurrShowIndex == null || mCurrFrameIndex == null || mCurrShowWhich == null  || !mIsShow || mStickerInfos == null )
			return;
		try {
			int conditionSize;
			StickerInfo stickerInfo;
 			for (int i = 0; i < mStickerCount; i++) {
				stickerInfo = mStickerInfos[i];
				
				Set<String> dependConditon = stickerInfo.dependentCondition;
				Set<String> loopCondtion = stickerInfo.loopConditions;
				
				//处理每个贴纸帧间隔 间隔内不处理
				if( mCurrFrameIndex[i] < stickerInfo.frameDuration )
				{
					 ++mCurrFrameIndex[i];
					//正在展示则保持当前帧
					 if(mCurrShowIndex[i] != 0) 
					 	continue;
				}
				else {
					mCurrFrameIndex[i] = 1 ;
				}
				
				// The sticker stays hidden until the mouth first opens; after that the shared flag
				// is cleared, so later frames no longer need the mouth to be open.
				if (dependConditon.contains("MouthOnceOpen") && mIsFirstLoopMouth) {
					if (!mIsMouthOpen){
						resetShow(i);
					    continue;
					}
					mIsFirstLoopMouth = false;
				}
				if (dependConditon.contains("BlinkOnce") && mIsFirstLoopBlink) {
					if (!mIsEyeBlink) {
						resetShow(i);
						continue;
					}
					mIsFirstLoopBlink = false;
				}
				
				//先判断依赖于其他贴纸的显示 (联动)，联动的贴纸正在展示时不展示
				if (mName_index != null ) {
					// Only the first key of linkAge is checked; while the linked sticker has a
					// show index of 1 or more, this one is hidden.
					if (stickerInfo.linkAge != null && !stickerInfo.linkAge.keySet().isEmpty()) {
						Iterator<?> iterator = stickerInfo.linkAge.keySet().iterator();
						
						if (iterator.hasNext()) {
							String linkName = (String) iterator.next();
							Integer index;
							int linkIndex;
							if (mName_index.containsKey(linkName) && (index = mName_index.get(linkName)) != null) {
								linkIndex = index;
							} else {
								linkIndex = -1;
							}
							
							if (linkIndex >= 0 && mCurrShowIndex[linkIndex] >= 1) {
								resetShow(i);
								continue;
							}
						}
					}
				}
				
				// The else-if chain hides the sticker on the first listed condition that fails;
				// satisfied conditions fall through to the next test.
				conditionSize = dependConditon.size();
				//先判断显示贴纸依赖的复合条件 ，有一个条件不满足 不展示
				boolean show=true;
				if (conditionSize > 0) {
					//点脸的数量不满足
					if(dependConditon.contains("SecondFace") && mFaceCount < 2) {
						show = false;
					}
					else if (dependConditon.contains("ThirdFace") && mFaceCount < 3) {
						show = false;
					}
					else if (dependConditon.contains("FrontCam") && !mIsFrontCam) {
						show = false;
					}
					else if (dependConditon.contains("BackCam") && mIsFrontCam) {
						show = false;
					}
					else if (dependConditon.contains("Portrait") && !mIsPortrait) {
						show = false;
					}
					else if (dependConditon.contains("Landscape") && mIsPortrait) {
						show = false;
					}
					else if (dependConditon.contains("MouthOpen") && !mIsMouthOpen) {
						show = false;
					}
					else if (dependConditon.contains("Blink") && !mIsEyeBlink) {
						show = false;
					}
				}
				// Types 1 and 6 may show with no face; every other type is hidden when no face is
				// present.
				if ((stickerInfo.type != 1) && (stickerInfo.type != 6)) { // 不是全局生效也不是美型，没脸的情况下就将复位
					if (mFaceCount < 1)
						show = false;
				}

				if(!show) {
					resetShow(i);
					continue;
				}
				
				  ++mCurrShowIndex[i];
				
				//播放一遍结束回调
				if (mCurrShowIndex[i] > mMaxFrameCount && mPlayListener != null) {
					mPlayListener.onPlayEnd();
				}
				// Past the last frame the index wraps to 1, except for once-triggered stickers
				// whose loop condition no longer holds, which are reset instead.
				if (mCurrShowIndex[i] > stickerInfo.frameCount) {
					//只循环依次的需要重新判断条件是否符合
					if ((dependConditon.contains("MouthOnceOpen") && loopCondtion.contains("MouthOpen")
						&& !mIsMouthOpen)
						|| (dependConditon.contains("BlinkOnce") && loopCondtion.contains("Blink") && !mIsEyeBlink)) {
					    resetShow(i);
					    continue;
					}
					mCurrShowIndex[i] = 1;
				}
				//有frameSequence时按序列取实际显示的帧
				if( stickerInfo.frameSequence != null){
					// Example: index 3 with frameSequence [4,7,9] gives 9+1 = 10, because the
					// sequence values are 0-based image indices while show values are 1-based.
					mCurrShowWhich[i] = stickerInfo.frameSequence[mCurrShowIndex[i]-1] + 1;
				}
				else{
					mCurrShowWhich[i] = mCurrShowIndex[i];
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Hides one sticker and re-arms any once-only trigger it uses, so showing it again needs a
	 * fresh mouth open or blink.
	 */
	private void resetShow(int index){
		if (mCurrShowIndex == null || mCurrShowWhich == null || mStickerInfos == null) {
			return;
		}
		mCurrShowIndex[index] = 0;
		mCurrShowWhich[index] = 0;
		StickerInfo stickerInfo = mStickerInfos[index];
		
		if (stickerInfo != null) {
			Set<String> dependConditon = stickerInfo.dependentCondition;
			if (dependConditon != null) {
				if (dependConditon.contains("MouthOnceOpen")) {
					mIsFirstLoopMouth = true;
				}
				if (dependConditon.contains("BlinkOnce")) {
					mIsFirstLoopBlink = true;
				}
			}
		}
	}

	public void setImageTexture(Texture texture) {
		setUniformTexture("texture", texture);
	}
	
	public boolean isFaceTriangleType(){
		return mIsFaceTriangleType;
	}
	public void drawOnly() {
		super.draw();
		if(mStickerEngine != null) {
			mStickerEngine.draw();
		}
	}

	/**
	 * 是否只贴是否拍照
	 * @param bPic,
	 */
	public void pasteSticker(boolean bPic) {
		// With bPic true only type-3 stickers in distortion mode are shown; with bPic false
		// everything except them is shown. The filter is applied to a copy, so mCurrShowWhich and
		// the callback's view stay unfiltered.
		super.draw();
		if (mStickerInfos != null && mStickerInfos.length > 0 ) {
			mStickerCount = mStickerInfos.length;
			if( mCurrShowWhich != null && mCurrShowWhich.length > 0) {
				if(mStickerPlayCallBack != null)
					mStickerPlayCallBack.show(mCurrShowWhich);
				int [] showWhich = new int[mCurrShowWhich.length];
				System.arraycopy( mCurrShowWhich, 0, showWhich, 0, mCurrShowWhich.length);
				StickerInfo stickerInfo;
				for(int i = 0 ; i < mStickerCount; i++) {
					stickerInfo = mStickerInfos[i];
					if(stickerInfo != null ) {
						if (stickerInfo.type == 3 && !isFaceTriangleType()) {
							showWhich[i] = bPic? showWhich[i] : 0;
						}else {
							showWhich[i] = bPic? 0: showWhich[i];
						}
					}
				}
				if(mStickerEngine != null )
					mStickerEngine.setShow(showWhich);
			}
		}
		//绘制 贴纸
		if(mStickerEngine != null && mStickerInfos != null) {
		  mStickerEngine.pasteSticker();
		}
		//计算贴纸索引
		if(!bPic)
			setShowWhich();
	}

	@Override
	public void draw() {
		// The engine always receives the indices computed during the previous draw, and
		// setShowWhich then prepares the next frame's.
		super.draw();
		if (mStickerEngine != null) {
			if (mStickerInfos != null) {
				if( mCurrShowWhich != null && mCurrShowWhich.length > 0) {
					if(mStickerPlayCallBack != null)
					    mStickerPlayCallBack.show(mCurrShowWhich);
					mStickerEngine.setShow(mCurrShowWhich);
				}
				mStickerEngine.draw();
				mStickerEngine.pasteSticker();
				setShowWhich();
			} else if (m3DStickerInfos != null && m3DStickerInfos.length > 0) {
				mStickerEngine.draw();
			}
		}
	}
	@Override
	public void recycle(){
		// Clearing the directory and config means a later init creates a new engine but reloads
		// nothing until setStickers is called again.
		super.recycle();
		if(mStickerEngine != null)
		{
			mStickerEngine.destroy();
			mStickerEngine = null;
		}
		if( mMusicStickerPlayer != null){
			mMusicStickerPlayer.recycle();
			mMusicStickerPlayer = null;
		}
		mStickerConfigInfo = null;
		mCurrStickerDir = null;
		mPlayListener =null;
	}
	public int[] getCurrShow() {
		// Returns the live array that setShowWhich updates in place.
		return mCurrShowWhich;
	}

	public void setPictureShowWhich(int[] which) {
		// Later setShowWhich calls advance the supplied array in place.
		mCurrShowWhich = which;
	}

	public void adjustVolume(float volume){
		if( mMusicStickerPlayer != null){
            mMusicStickerPlayer.adjustVolume(volume);
		}
	}
	
	public void setStickerPlayListener(OnStickerPlayEndListener listener) {
		mPlayListener = listener;
	}
	// 停止显示：以全0的显示索引绘制一次，清空贴纸
	public void stopShow(){
		// mIsShow is set back to true only by init and the constructor, so setShowWhich stays
		// frozen until then.
		mIsShow = false;
		if(mCurrShowWhich != null && mCurrShowWhich.length>0) {
			int[] currShowWhich = new int[mCurrShowWhich.length];
			if(mStickerEngine != null) {
				mStickerEngine.setShow(currShowWhich);
				mStickerEngine.draw();
				mStickerEngine.pasteSticker();
			}
		}
	}
	
	public void setLandMarks(float[][] faces, float[][] topFaces,
			float[][] bottomFaces, float[][] leftFaces, float[][] rightFaces,float[] c4p,
			boolean isFrontCam, boolean isPortrait, boolean isMouthOpen,
			boolean isEyeBlink, int rotation) {

		// 3D packages pass the four directional point sets and c4p to the engine; otherwise
		// topFaces serves as the landmark array for the 2D overload.
		if (m3DStickerInfos != null && m3DStickerInfos.length > 0) {
			if (mStickerEngine != null) {
				mStickerEngine.setLandMarks(faces, topFaces, bottomFaces,
						leftFaces, rightFaces,c4p, isFrontCam,
						!isFaceTriangleType(), rotation);
			}
			if (faces != null) {
				mFaceCount = faces.length;
			} else {
				mFaceCount = 0;
			}
			mIsFrontCam = isFrontCam;
			mIsPortrait = isPortrait;
			mIsMouthOpen = isMouthOpen;
			mIsEyeBlink = isEyeBlink;
		} else {
			setLandMarks(faces, topFaces, isFrontCam, isPortrait, isMouthOpen, isEyeBlink, rotation);
		}

	}

	public interface OnStickerPlayEndListener {
		public void onPlayEnd();
	}

	private void init3DStickerInfos(Context context, String dirPath,
			ThreeDimenStickerInfo[] infos) {
		// Only the first info is loaded, from "<dir><name>/<name>_0.png".
		ThreeDimenStickerInfo stickerInfo = infos[0];
		InputStream is = null;

		try { // Get input stream
			final String filePath = dirPath + stickerInfo.name + "/"
					+ stickerInfo.name + "_0.png";
			is = BZFileUtil.openInputStream(filePath, context);
			// Decode input stream
			m3DGlassBmp = BitmapFactory.decodeStream(is, null, null);
			if (m3DGlassBmp != null) {
				LogUtils.d(TAG,	"3D bitmap decode  == size " + m3DGlassBmp.getWidth() + " * "+ m3DGlassBmp.getHeight());
				// set data to engine
				mStickerEngine.set3DGlassSticker(m3DGlassBmp, m3DGlassBmp.getWidth(), m3DGlassBmp.getHeight(), stickerInfo.templeLength);
				// The bitmap is recycled immediately after the engine call, so the field is
				// non-null only during that call.
				m3DGlassBmp.recycle();
				m3DGlassBmp = null;
			} else {
				LogUtils.e(TAG, "3D bitmap decode failed! ");
			}
		} finally {
			// Close input stream
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
