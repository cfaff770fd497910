/*
 * Writes an MP4 file in three stages that share one muxer: mp4InitN opens the file and adds the
 * video track, mp4packVideoN and mp4packAudioN append frames, and mp4closeN finishes and closes.
 * Frame counters double as timestamps, so frames must arrive in playback order. Every method logs
 * and swallows its exceptions, so a failed step shows only in the log and in the boolean from
 * mp4InitN.
 */
package com.solrinor.capture.video;

import com.solrinor.log.Log;

import org.jcodec.common.AudioCodecMeta;
import org.jcodec.common.AudioFormat;
import org.jcodec.common.Codec;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.muxer.MP4Muxer;

import java.nio.ByteBuffer;

/**
 * MP4 封包：H.264 Annex-B 整帧和带 ADTS 头的 AAC 帧写进一个 MP4 文件，由 JCodec 的 MP4Muxer 完成
 * （它从码流里取 SPS/PPS 和 ADTS 头生成 avcC 和 esds）。参数按 SaveMp4File 的调用者的含义：
 * mp4InitN(路径, 0, 帧率, 宽, 高, sps, pps, sps长, pps长, asc, asc长, key, 采样率)，
 * mp4packVideoN(帧, 长度, 是否I帧, 1, key)。
 */
public class RECLibC {
	private static final String TAG = RECLibC.class.getSimpleName();
	private FileChannelWrapper channel;
	private MP4Muxer muxer;
	private MuxerTrack video, audio;
	private byte[] parameterSets;
	private int fps, sampleRate;
	private long videoFrames, audioFrames;

	public boolean mp4InitN(String path, int zero, int fps, int width, int height, byte[] sps, byte[] pps, int spsLen, int ppsLen,
			byte[] asc, int ascLen, int key, int sampleRate) {
		try {
			this.fps = fps;
			this.sampleRate = sampleRate;
			videoFrames = audioFrames = 0;
			// Each putInt(1) writes 00 00 00 01, the Annex-B start code, hence the extra 8 bytes:
			// a 20-byte SPS and a 4-byte PPS give a 32-byte buffer.
			ByteBuffer ps = ByteBuffer.allocate(spsLen + ppsLen + 8);
			ps.putInt(1).put(sps, 0, spsLen).putInt(1).put(pps, 0, ppsLen);
			parameterSets = ps.array();
			channel = NIOUtils.writableChannel(new java.io.File(path));
			muxer = MP4Muxer.createMP4MuxerToChannel(channel);
			video = muxer.addVideoTrack(Codec.H264, VideoCodecMeta.createSimpleVideoCodecMeta(new Size(width, height), ColorSpace.YUV420));
			audio = null;
			return true;
		} catch (Exception e) {
			Log.e(TAG, e);
			return false;
		}
	}

	/** 第一帧前面加上 SPS/PPS */
	public void mp4packVideoN(byte[] data, int len, int isKey, int one, int key) {
		try {
			// Only frame 0 grows by parameterSets.length, so the muxer finds SPS and PPS at the
			// front of the stream.
			ByteBuffer frame = ByteBuffer.allocate(len + (videoFrames == 0 ? parameterSets.length : 0));
			if (videoFrames == 0) {
				frame.put(parameterSets);
			}
			frame.put(data, 0, len).flip();
			// pts is the frame index over timescale fps with duration 1, so at 15 fps frame 30
			// lands at 2 s.
			video.addFrame(Packet.createPacket(frame, videoFrames, fps, 1, videoFrames,
					isKey == 1 ? Packet.FrameType.KEY : Packet.FrameType.INTER, null));
			videoFrames++;
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/** 每个 AAC 帧 1024 个采样；有声音时才加音轨 */
	public void mp4packAudioN(byte[] data, int len, int key) {
		try {
			if (audio == null) {
				audio = muxer.addAudioTrack(Codec.AAC, AudioCodecMeta.fromAudioFormat(AudioFormat.MONO_S16_LE(sampleRate)));
			}
			// Timestamps count samples: at 16000 Hz, frame 10 starts at 10240/16000 = 0.64 s.
			audio.addFrame(Packet.createPacket(ByteBuffer.wrap(data, 0, len).slice(), audioFrames * 1024, sampleRate, 1024, audioFrames,
					Packet.FrameType.KEY, null));
			audioFrames++;
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	public void mp4closeN(int key) {
		try {
			// finish writes the file index; the finally block closes the channel even if finish
			// throws.
			muxer.finish();
		} catch (Exception e) {
			Log.e(TAG, e);
		} finally {
			NIOUtils.closeQuietly(channel);
		}
	}
}
