/*
 * Holds the state of one video-wall screen: decoder inputs (SPS/PPS bytes and frame size), audio
 * settings, the Android views it draws into and shows recording progress on, the control socket
 * and device info, and play, select and record flags. Most members are plain getters and setters
 * that store references as given. getProtocol is the one accessor with logic. Some fields are
 * public and also have accessors, so a value may be written either way and both paths see the same
 * field.
 */
package com.solrinor.bean;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrinor.mediaVideo.MyMatrixState;
import com.solrinor.network.ControlUDPSocket;

import java.io.Serializable;

//屏幕视频类，封装解码后跟绘制相关类
public class VideoWallBean implements Serializable {

    /**
     * These two fields are separate from videoWidth/videoHeight below; each pair has its own
     * accessors, and setting one pair never changes the other.
     */
    public int vedio_width;
    public int vedio_height;

    private String videoType;  //当前绘制类型
    public int AUDIO_FLAG;

    private int cameraPosition; //当前正在使用的摄像头：前置/后置
    /**
     * Defaults to 8000. If this value reaches SaveMp4File.createMp4File, only exactly 16000
     * selects its 16k audio config; this default and any other rate take the 8k path.
     */
    public int audioSampleRateInHz = 8000;
    /**
     * Public and also exposed through get/setAudioChannelConfig, so direct writes and setter
     * writes hit the same field.
     */
    public int audioChannelConfig = 2; // 设置音频的单双声道
    private RelativeLayout cgyScrollView;
    private ImageView songImg;                //播放显示屏幕对象
    private ImageView previewImg;             //屏幕预览图片
    private MyMatrixState myMatrixState;      //矩阵实例对象
    private ControlUDPSocket controlUDPSocket; //发送控制指令对象
    private DeviceInfoBean deviceInfoBean;    //设备信息对象

    /**
     * setSps/setPps store the caller's array itself, so later changes to that array show through
     * these getters.
     */
    private byte[] pps;
    private byte[] sps;
    private int videoWidth;
    private int videoHeight;
    private int frame;       //横竖屏参数
    private int index;       //屏的位置(当前屏的排序，0，1，2.。。)
    /**
     * Starts false; only setPlay changes it in this class.
     */
    private boolean isPlay=false; //当前播放状态
    private String isFullView;    //选中的全景类型
    private boolean isSelect;    //当前选择的屏
    /**
     * Left as null or empty, getProtocol reports "v1.0" instead.
     */
    private String protocol;    //视频当前使用的协议，为空时按v1.0

    //录制的进度条控制
    private RelativeLayout process_view_layout;
    /**
     * Public and also set through setProgress; both write the same value.
     */
    public int progress = 0;
    private View proView;
    private TextView proTv;
    public String Aim_ip="";//目标IP
    /**
     * Defaults to 10088 until changed directly, since this field has no setter.
     */
    public int Aim_port=10088;//目标端口号
    public boolean  USE_TCP_UDP=true;//录制数据源选择

    /**
     * No accessor; callers read and write this flag directly, and it starts false.
     */
    public boolean isRecordingVideo=false;//是否录像
    private String sid;

    public String getVideoType() {
        return videoType;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public int getVedio_width() {
        return vedio_width;
    }

    public void setVedio_width(int vedio_width) {
        this.vedio_width = vedio_width;
    }

    public int getVedio_height() {
        return vedio_height;
    }

    public void setVedio_height(int vedio_height) {
        this.vedio_height = vedio_height;
    }



    public ImageView getSongImg() {
        return songImg;
    }

    public void setSongImg(ImageView songImg) {
        this.songImg = songImg;
    }

    /**
     * Never returns null or empty: protocol null or "" yields "v1.0", while e.g. "v2.0" comes back
     * unchanged. Calling setProtocol(null) therefore restores the default.
     */
    public String getProtocol() {
        return TextUtils.isEmpty(protocol)?"v1.0":protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public String getIsFullView() {
        return isFullView;
    }

    public void setIsFullView(String isFullView) {
        this.isFullView = isFullView;
    }

    public byte[] getPps() {
        return pps;
    }

    public void setPps(byte[] pps) {
        this.pps = pps;
    }

    public byte[] getSps() {
        return sps;
    }

    public void setSps(byte[] sps) {
        this.sps = sps;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public int getFrame() {
        return frame;
    }

    public void setFrame(int frame) {
        this.frame = frame;
    }

    public DeviceInfoBean getDeviceInfoBean() {
        return deviceInfoBean;
    }

    public void setDeviceInfoBean(DeviceInfoBean deviceInfoBean) {
        this.deviceInfoBean = deviceInfoBean;
    }

    public int getCameraPosition() {
        return cameraPosition;
    }

    public void setCameraPosition(int cameraPosition) {
        this.cameraPosition = cameraPosition;
    }

    public int getAudioSampleRateInHz() {
        return audioSampleRateInHz;
    }

    public void setAudioSampleRateInHz(int audioSampleRateInHz) {
        this.audioSampleRateInHz = audioSampleRateInHz;
    }

    public int getAudioChannelConfig() {
        return audioChannelConfig;
    }

    public void setAudioChannelConfig(int audioChannelConfig) {
        this.audioChannelConfig = audioChannelConfig;
    }

    public int getAUDIO_FLAG() {
        return AUDIO_FLAG;
    }

    public void setAUDIO_FLAG(int AUDIO_FLAG) {
        this.AUDIO_FLAG = AUDIO_FLAG;
    }

    public boolean isPlay() {
        return isPlay;
    }

    public void setPlay(boolean play) {
        isPlay = play;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * The socket is shared by reference; this bean neither creates nor closes it.
     */
    public ControlUDPSocket getControlUDPSocket() {
        return controlUDPSocket;
    }

    public void setControlUDPSocket(ControlUDPSocket controlUDPSocket) {
        this.controlUDPSocket = controlUDPSocket;
    }

    public ImageView getPreviewImg() {
        return previewImg;
    }

    public void setPreviewImg(ImageView previewImg) {
        this.previewImg = previewImg;
    }

    public RelativeLayout getCgyScrollView() {
        return cgyScrollView;
    }

    public void setCgyScrollView(RelativeLayout cgyScrollView) {
        this.cgyScrollView = cgyScrollView;
    }

    public MyMatrixState getMyMatrixState() {
        return myMatrixState;
    }

    public void setMyMatrixState(MyMatrixState myMatrixState) {
        this.myMatrixState = myMatrixState;
    }

    public RelativeLayout getProcess_view_layout() {
        return process_view_layout;
    }

    public void setProcess_view_layout(RelativeLayout process_view_layout) {
        this.process_view_layout = process_view_layout;
    }

    public View getProView() {
        return proView;
    }

    public void setProView(View proView) {
        this.proView = proView;
    }

    public TextView getProTv() {
        return proTv;
    }

    public void setProTv(TextView proTv) {
        this.proTv = proTv;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }
}
