/*
 * Mutable settings holder for mixing a video clip's original audio with music, voice-over and
 * sound-effect tracks into one output file. All of its settings are public fields with no methods,
 * so callers read and write them directly. The have-or-not and enable values are ints that default
 * to 0, volumes default to 1.0, and paths default to empty strings. tmpFileDir and every
 * multi-segment list start as null.
 */
package org.melvetor.danmaku.player;

import hl.productor.fxlib.FxConfig;

import java.util.ArrayList;

public class AudioVideoMuxInfo {
    private static final long serialVersionUID = 1L;

    public static final int MAX_VOLUME_ADJUST_NUMS = 50;		//已调整音量的最多个数

    public String videoClipPath = "";		//视频素材文件路径
    public String originalAudioPath = "";	//原始音频文件路径
    public String bgMusicPath = "";			//配乐音频文件路径
    public String bgVoicePath = "";			//配音音频文件路径
    public String fxSoundPath = "";			//音效音频文件路径
    public String outputFilePath = "";		//输出文件路径

    public double originalAudioVolume = 1.0;		//原始音频音量
    public double bgMusicVolume = 1.0;				//配乐音频音量
    public double bgVoiceVolume = 1.0;				//配音音频音量
    public double fxSoundVolume = 1.0;				//音效音频音量

    public int haveOriginAudioOrNot = 0;		//有无原始音频
    public int haveBGMusicOrNot = 0;			//有无配乐音频
    public int haveBGVoiceOrNot = 0;			//有无配音音频
    public int haveFXSoundOrNot = 0;			//有无音效音频

    public int EnableGradualVolume = 0;     //是否开启音量渐变
    public int GraduleVolumeDuration = 0;   //音量渐变时长
    public int trimStartTime = 0;           //剪切起始时间
    public int trimEndTime = 0;             //剪切结束时间
    public String tmpFileDir;               //临时文件存储目录
    public String trimVideoClipPath = "";   //剪切等处理得到的新视频素材文件完整路径
    public int TotoalMergeAudioTime = 0;    //合成后总的音频长度
    public int HaveMultiVolumeAdjust = 0;    //是否有多段音量调节
    /**
     * Lists stay null until assigned, so readers must check for null before use.
     */
    public ArrayList<String> OrignAudioMultiVolumeToBM = null;    //原片音量转换为背景音乐大小，多段
    public ArrayList<String> OrignAudioMultiVolumeToBV = null;    //原片音量转换为配音大小，多段
    public ArrayList<String> OrignAudioMultiVolumeToFX = null;    //原片音量转换为背景音效大小，多段
    public ArrayList<String> BGMusicMultiVolume = null;    //背景音乐音量，多段
    public ArrayList<String> BGVoiceMultiVolume = null;    //配音音量，多段
    public ArrayList<String> FXSoundMultiVolume = null;    //背景音效大小，多段
    /**
     * These counts are separate fields, and nothing in this class keeps them in step with the list
     * sizes.
     */
    public int BMVolumeMultiAdjustNum = 0;
    public int BVVolumeMultiAdjustNum = 0;
    public int FXSoundVolumeMultiAdjustNum = 0;

    public ArrayList<String> BMTrimMultiStartTime = null;    //配乐多段剪切起始时间
    public ArrayList<String> BMTrimMultiEndTime = null;		 //配乐多段剪切结束时间
    public ArrayList<String> BVTrimMultiStartTime = null;    //配音多段剪切起始时间
    public ArrayList<String> BVTrimMultiEndTime = null;		 //配音多段剪切结束时间
    public ArrayList<String> FXSoundTrimMultiStartTime = null;    //音效多段剪切起始时间
    public ArrayList<String> FXSoundTrimMultiEndTime = null;		 //音效多段剪切结束时间


    public int outputRotateOrNot = 0;		//解码后是否需要对原始文件进行旋转
    public int isVideoMuted = 0;		//是否要消除原始音频
    /**
     * The initializer reads FxConfig.encodeType when each instance is created, so later changes to
     * it do not affect existing instances.
     */
    public int videoEncodeType = FxConfig.encodeType;      //编码格式

}
