/*
 * Captures microphone audio and sends it as framed packets, and plays received audio frames, each
 * on its own worker thread. Capture either AAC-encodes 2048-byte PCM blocks (AUDIO_FLAG 91) or
 * packs ten 20-byte encoder frames (flag 90) before sending through Communicat. Playback takes
 * frames from AudioQueue, decodes them to PCM for AudioTrack and, while video is being recorded,
 * hands AAC data to the media activity. The AAC encoder in `conversion` is shared by both threads
 * and guarded by its own monitor, and stop() must run last to wake, halt and close everything.
 */
package com.solrinor.mediaAudio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.SystemClock;

import com.solrinor.bean.VideoWallBean;
import com.solrinor.capture.audio.ConversionLib;
import com.solrinor.log.Log;
import com.solrinor.mediaAudio.aac.DecodeAAC;
import com.solrinor.mediaVideo.DrawImage;
import com.solrinor.mediaVideo.TimeStamp;
import com.solrinor.network.Communicat;
import com.solrinor.utils.ConfigInfo;
import com.solrinor.utils.Headers;

import java.io.IOException;

public class Player_audio {
	/**
	 * Shared by both worker threads as the sink for decoded 20-byte frames.
	 */
	private String TAG = getClass().getSimpleName();

	private AudioRecord audioRecord;
	private int recBufSize = 0;// 录音最小buffer大小

	private AudioTrack audioTrack;
	private int playBufSize = 0;// 播放最小buffer大小
	/**
	 * Samples per AudioRecord.read in the flag-90 path; each batch is passed to encoder(), and
	 * only 20-byte results are kept.
	 */
	public int packagesize = 160;// 允许输入的最大采样个数
	/**
	 * Frames per packet in the flag-90 path, so a packet payload is 10 * 20 = 200 bytes.
	 */
	public int combineAmount = 10;// 组合包，最多一次性发送帧数据个数
	private boolean blnInstantPlay = true;// 是否开启音頻播放线程
	AudioDecoder speexDecoder = new AudioDecoder();
	DecodeAAC decodeAAC = new DecodeAAC();
	byte[] pcmData = new byte[10240];
	private int encodingBitrate = AudioFormat.ENCODING_PCM_16BIT;// 录音、播放的编码格式
	private AudioQueue audioQueue = null;
	public final int MTU = 1500;// 发送音頻包buff大小
	/**
	 * Reused header-plus-payload scratch array, touched only by the record thread inside send().
	 */
	private byte[] buffer = new byte[MTU];
	public final int Audio_header_length = 11;// 音頻头长度
	private Communicat communicat = null;
	private DrawImage mDrawImage;
	private boolean mMediaRecorderRecording = false;
	private VideoWallBean videoWallBean;
	boolean mMediaTrackTracking = false;
	ThreadInstantRecord threadInstantRecord = null;// 录音线程
	ThreadInstantPlay threadInstantPlay;// 音頻播放线程
	/**
	 * Fill position in pcmBufTemp; kept as a field so partial blocks carry over between queued
	 * frames.
	 */
	private int pos = 0;
	private long audioTime=0;

	private ConversionLib conversion ;
	private byte[] aacBuf;
	private byte[] pcmBufTemp;

	public Player_audio(Communicat communicat, VideoWallBean videoWallBean,
			DrawImage mDrawImage, AudioQueue audioQueue) {
		this.communicat = communicat;
		this.mDrawImage = mDrawImage;
		this.audioQueue = audioQueue;
		this.videoWallBean = videoWallBean;
		// The play loop runs only while this is true, and stop() clears it.
		blnInstantPlay = true;//一定要设成true
		//aac编码
		conversion  = new ConversionLib ();
		long[] aacData = new long[2];
		// Opens the shared AAC encoder with the stream sample rate and channel count 1; both
		// threads' AACEncoderstart calls depend on it.
		conversion.AACEncoderOpen1(videoWallBean.audioSampleRateInHz, 1, aacData);
		// aacBuf receives encoder output; pcmBufTemp collects 2048 bytes of PCM (1024 16-bit
		// samples) before each encode.
		aacBuf = new byte[1024];
		pcmBufTemp=new byte[2048];
	}

	public int getEncodingBitrate() {
		return encodingBitrate;
	}

	public void setEncodingBitrate(int encodingBitrate) {
		this.encodingBitrate = encodingBitrate;
	}

	public void startInitAudioTrack() {
		Log.i(TAG,"Player_audio start\uff01\uff01\uff01");

		if (mMediaTrackTracking) {
			Log.i(TAG, "\u97f3\u9891\u5df2\u7ecf\u5f00\u59cb\u64ad\u653e\uff01\uff01\uff01\uff01");

			return;

		}

		// The flag is set before initialising, so a second call logs and returns without building
		// another track or thread.
		mMediaTrackTracking = true;
		initAudioTrack();
	}

	public void startInitAudioRecord() {
		
		Log.i(TAG,"Player_audio start\uff01\uff01\uff01");

		if (mMediaRecorderRecording) {
			Log.i(TAG, "\u97f3\u9891\u5df2\u7ecf\u5f00\u59cb\u5f55\u5236\uff01\uff01\uff01\uff01");

			return;

		}
		

		mMediaRecorderRecording = true;
		
		initAudioRecord();
	}

	public void stopInitAudioRecord() {
		// Clearing the flag ends the record loop; interrupt() wakes a thread blocked in
		// lock_ob.wait(), and join waits at most two seconds for its finally block to release the
		// recorder.
		mMediaRecorderRecording = false;

		if (threadInstantRecord != null) {
			threadInstantRecord.interrupt();

			try {

				threadInstantRecord.join(2000);

			} catch (InterruptedException e) {

				e.printStackTrace();

			}

		}
	}

	// 初始化播放设备信息
	private void initAudioTrack() {
		// The minimum buffer size for this rate, channel layout and encoding is used as the track
		// buffer in streaming mode.
		playBufSize = AudioTrack.getMinBufferSize(
				videoWallBean.audioSampleRateInHz,
				videoWallBean.audioChannelConfig, encodingBitrate);

		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
				videoWallBean.audioSampleRateInHz,
				videoWallBean.audioChannelConfig, encodingBitrate,
				playBufSize, AudioTrack.MODE_STREAM);
		threadInstantPlay = new ThreadInstantPlay();
		threadInstantPlay.start();

	}

	// 初始化录音设备信息
	private void initAudioRecord() {

		
		// AAC capture forces a mono channel layout; other modes use the configured layout.
		if (videoWallBean.AUDIO_FLAG == 91) {
			
			recBufSize = AudioRecord.getMinBufferSize(
					videoWallBean.audioSampleRateInHz, AudioFormat.CHANNEL_CONFIGURATION_MONO,
					encodingBitrate);
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
					videoWallBean.audioSampleRateInHz, AudioFormat.CHANNEL_CONFIGURATION_MONO,  
					encodingBitrate, recBufSize);
			
		}else {
			
			recBufSize = AudioRecord.getMinBufferSize(
					videoWallBean.audioSampleRateInHz,
					videoWallBean.audioChannelConfig, encodingBitrate);
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
					videoWallBean.audioSampleRateInHz,
					videoWallBean.audioChannelConfig,  
					encodingBitrate, recBufSize);
		}
		
		
		
		threadInstantRecord = new ThreadInstantRecord();

		threadInstantRecord.start();
		
	}

	// 录音线程
	public class ThreadInstantRecord extends Thread {

		@Override
		public void run() {

			try {
				// If recording cannot start, the recorder is dropped and the thread exits without
				// entering the loop.
				audioRecord.startRecording();

			} catch (IllegalStateException e) {
				e.printStackTrace();
				audioRecord = null;
				interrupt();
				return;
			}
			try {

				short[] inBuffer = new short[packagesize];// 允许输入的最大采样个数

				byte[] aacData = new byte[2048];// 录音PCM数据
				
				
				 // 10 frames * 20 bytes = 200 bytes per combined packet.
				 int bufsize=combineAmount*20;
				
				byte[] combinedata = new byte[bufsize];// 组合包数组
				
				while (mMediaRecorderRecording) {
					
					// 不能发送音频时等待
					if (communicat.mediaActivity.canSendAudio) {
						
						if (videoWallBean.AUDIO_FLAG == 91) {
							buffer[0] = 91;
							int read_length=readData(aacData,2048);
							// A short read, for example when readData caught an error, is
							// discarded rather than encoded.
							if (read_length<2048) {
								continue;
							}
							
							int length;
							synchronized (conversion) {
								// Rechecked under the encoder lock because stop() closes the
								// encoder under the same lock; this avoids encoding after close.
								if (!mMediaRecorderRecording) {
									continue;
								}
								length=conversion.AACEncoderstart(aacData, 2048, aacBuf);
							}
							send(aacBuf, length);

						} else {
							buffer[0] = 90;

							int k = 0;
							// Loops until combineAmount frames are gathered; reads that return
							// nothing or encode to a length other than 20 bytes do not advance k.
							while (k < combineAmount && mMediaRecorderRecording) {//帧组合
								int read_length = audioRecord.read(inBuffer, 0,
										packagesize);// 读取到数据块，并返回读到数据的长度
								if (read_length <= 0) {
									continue;
								}

								short[] inBuffer_temp = new short[read_length];
								System.arraycopy(inBuffer, 0, inBuffer_temp, 0,
										read_length);
								byte[] encodedata_temp = encoder(inBuffer_temp);
								if (encodedata_temp != null && encodedata_temp.length == 20) {//只处理帧长是20个字节的数据
									System.arraycopy(encodedata_temp, 0,combinedata, k * 20,encodedata_temp.length);
									k++;
								}

							}
							// If recording stopped mid-batch, k is below combineAmount and the
							// partial packet is dropped.
							if (k == combineAmount) {
								send(combinedata, bufsize);
							}
						}

					}else{
						
						// Blocks until lock_ob is notified or the thread is interrupted, then the
						// outer loop re-checks both flags.
						synchronized (communicat.mediaActivity.lock_ob) {
							
							try {
								
								communicat.mediaActivity.lock_ob.wait();
							
							
							} catch (InterruptedException e) {
								
								e.printStackTrace();
							
							}
						}	
						
					}
					
				}

			} catch (Exception e) {
				e.printStackTrace();

			} finally {
				// Locks the same monitor as stop() so stop() never calls stop() on a recorder this
				// block has already released and nulled.
				synchronized (Player_audio.this) {
					audioRecord.stop();
					audioRecord.release();
					audioRecord = null;
				}

			}
		}

		// 读取音频数据
		private int readData(byte[] readData, int len) {
			int i = 0;
			try {
				// Repeats reads until len bytes arrive; a negative result aborts via the catch, so
				// the returned count may be less than len.
				while (i < len) {
					int j = audioRecord.read(readData, i, len - i);
					if (j < 0) {
						throw new IOException("End of stream");
					}
					i += j;
				}
			} catch (Exception ex) {
				Log.e(TAG, "\u97f3\u9891readData\u51fa\u9519~\uff01\uff01");
				ex.printStackTrace();
			}
			return i;

		}

		private void send(byte[] output, int length) {
			// Header layout: byte 0 holds the flag set by the caller (91 or 90), the payload
			// length goes in at offset 1, zeros at offsets 3 and 7, and the payload starts at byte
			// 11.
			Headers.shortToBytes(buffer, length, 1);// 数据长度
			Headers.intToBytes(buffer, 0, 3);
			Headers.intToBytes(buffer, 0, 7);
			System.arraycopy(output, 0, buffer, Audio_header_length, length);
			// 发送buffer

			try {

				// Copies only the used bytes, so a 200-byte payload goes out as a 211-byte array.
				byte[] b = new byte[Audio_header_length + length];
				System.arraycopy(buffer, 0, b, 0, b.length);
				communicat.send(b);

			} catch (Exception e) {
				Log.e(TAG, "\u51fa\u73b0\u9519\u8bef\uff01\uff01\uff01\uff01");
				e.printStackTrace();
			}

		}
	}

	// 播放音频数据
	class ThreadInstantPlay extends Thread {

		TimeStamp timeStamp = TimeStamp.getInstance();

		@Override
		public void run() {

			try {
				// If play() fails, this track is released and initAudioTrack builds a new track
				// and a new play thread, and this thread ends.
				audioTrack.play();
			} catch (Exception e) {
				e.printStackTrace();
				audioTrack.release();
				initAudioTrack();
				interrupt();

				return;
			}

			try {
				byte[] encodeData;
				short[] decodeData;
				
				byte[] encode = new byte[20];
				int len;

				while (blnInstantPlay) {

					synchronized (audioQueue.getLock()) {

						// Waits on the queue lock while no frame is available; stop() calls
						// notifyAll on this lock to release it.
						if (!audioQueue.checkAvaliableFrame(communicat.mediaActivity)) {

							try {

								audioQueue.getLock().wait();

							} catch (InterruptedException e) {

								e.printStackTrace();

							}

						}

					}

					// When playback is off, no frame is taken, so queued frames stay in the queue.
					if (communicat.videoWallBean.isPlay()) {// 打开音频控制

						AudioDataBean temp = audioQueue.getDataBean();// 获取音频数据

						if (temp != null) {

							if (videoWallBean.AUDIO_FLAG == 91) {
								
								encodeData = temp.getData();
								
								if (videoWallBean.isRecordingVideo) {
									communicat.mediaActivity.writeAudioData(encodeData, encodeData.length);
								}
								
								//AAC解码
								len=decodeAAC.decode(encodeData, encodeData.length, pcmData);
								if (len > 0) {
									// With VIDEO_TYPE 0 audio plays without syncing to video;
									// otherwise the frame timestamp is compared with the last
									// drawn video time.
									if (ConfigInfo.VIDEO_TYPE == 0) {
										audioTrack.write(pcmData, 0, len);
										audioTrack.flush();
									}else {
										audioTrack.write(pcmData, 0, len);
										audioTrack.flush();
										audioTime=temp.getTimeStamp();
										Log.i(TAG, "audioTime=="+audioTime+",videoTime="+mDrawImage.videoTime);
										
										long out=audioTime-mDrawImage.videoTime;
										long out1=mDrawImage.videoTime-audioTime;
										
										// Audio ahead by more than 500 is handled by sleeping for
										// the gap, taken as milliseconds and capped at 800: a gap
										// of 650 sleeps 650 ms, a gap of 1000 sleeps 800 ms.
										if(out>500) {//音频等视频
											
											Log.e(TAG, "wait audioTime="+audioTime+",videoTime="+mDrawImage.videoTime);
											
											
											if(out>800) {
												SystemClock.sleep(800);
											}else { 
												SystemClock.sleep(out);
											}
										}
										
										
										// Video ahead by more than 640 makes the loop take up to
										// five more frames off the queue without playing them,
										// stopping at an empty queue or at a frame within 300 of
										// the video time; that last frame is taken off as well.
										if (out1>640) {//视频超前
											try {
												
												int i=0;
												
												Log.e(TAG, "remove audioTime="+audioTime+",videoTime="+mDrawImage.videoTime+"==============================");
												
												while(i<5) {
													
													Log.e(TAG, "i="+i);
													
													AudioDataBean tempAudio=audioQueue.getDataBean();
													
													if(tempAudio==null) {
														
														Log.e(TAG, "DrawImage.videoTime-tempTS<300||temp==null!");
														
														break;
													}
													
													long tempTS=tempAudio.getTimeStamp();
													Log.e(TAG, "tempTS!");
													
													if(mDrawImage.videoTime-tempTS<300) {
														
														Log.e(TAG, "DrawImage.videoTime-tempTS<300||temp==null!");
														
														break;
													}
													
													i++;
												} 
											
											} catch (Exception e) {
												e.printStackTrace();
											}
											
										}
										
									}
								}
								
								// Skips the 20-byte frame decoding below, which applies only to
								// non-AAC streams.
								continue;
							}
							
							encodeData = temp.getData();
							len = encodeData.length;
							// Payload is treated as whole 20-byte frames: 200 bytes gives 10
							// frames read at offsets 0, 20, ..., 180, and leftover bytes are
							// ignored.
							len = len / 20;
							int k = len;
							while (len > 0) {

								System.arraycopy(encodeData, (k - len)* 20, encode, 0, 20);
								decodeData = speexDecoder.decoder(encode);
								for (int i = 0; i < decodeData.length; i++) {
									byte[] newByte = shortToByteArray(decodeData[i]);
									System.arraycopy(newByte, 0, pcmBufTemp, pos,
											newByte.length);
									pos = pos + newByte.length;
									// Each sample adds 2 bytes, so 1024 samples fill the 2048-byte
									// block that is then AAC-encoded for the video recording.
									if (pos == 2048) {
										pos = 0;

										//aac转码
										synchronized (conversion) {
											// Skips encoding once stop() has cleared the flag,
											// since stop() closes the encoder under this same
											// lock.
											if (blnInstantPlay) {
												int aacLen = conversion.AACEncoderstart(
														pcmBufTemp, 2048, aacBuf);
												if (videoWallBean.isRecordingVideo) {
													communicat.mediaActivity
															.writeAudioData(aacBuf,aacLen);
												}
											}
										}
									}
								}
								if (decodeData != null) {// 播放
									audioTrack.write(decodeData, 0,
											decodeData.length);

								}
								len--;
							}
						}

					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Shares the monitor with stop() so the track is not stopped by stop() after this
				// block has released it.
				synchronized (Player_audio.this) {
					audioTrack.stop();
					audioTrack.release();
					audioTrack = null;
				}
			}

		}

	}

	public void stop() {
		Log.i(TAG, "Player_audio stop===============================================");

		// Both flags are cleared first so that each loop exits once its thread wakes.
		blnInstantPlay = false;
		mMediaRecorderRecording = false;
		synchronized (audioQueue.getLock()) {
			audioQueue.getLock().notifyAll();
		}
		
		// Stops devices under the same monitor the worker threads use to release them, so each
		// null check here sees whether the object is still live.
		synchronized (this) {
			if (audioRecord!=null) {
				audioRecord.stop();
			}
			if (audioTrack!=null) {
				audioTrack.stop();
			}
		}
		
		if (threadInstantPlay!=null) {
			threadInstantPlay.interrupt();
		}
		if (threadInstantRecord!=null) {
			threadInstantRecord.interrupt();
		}
		if (audioQueue!=null) {
			audioQueue.stop();
		}
		// Closes the encoder under its lock so it cannot close while a thread is in
		// AACEncoderstart.
		if (conversion!=null) {
			synchronized (conversion) {
				conversion.AACEncoderClose1();
			}
		}

	}

	// 编码
	private byte[] encoder(short[] data) {

		return speexDecoder.encoder(data);

	}

	private byte[] shortToByteArray(short data) {
		byte[] bytes = new byte[2];
		// Little-endian split: 0x1234 becomes {0x34, 0x12}.
		bytes[0] = (byte) (data & 0xff);
		bytes[1] = (byte) ((data >> 8) & 0xff);
		return bytes;
	}

}
