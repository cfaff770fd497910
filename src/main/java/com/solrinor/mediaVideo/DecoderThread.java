/*
 * A high-priority consumer thread. It waits on the DataQueue lock until a frame is available, then
 * takes it and writes it to MP4 if recording is on. It decodes the frame through videolib, either
 * into separate Y/U/V planes (OpenGL 2.0 path) or into one pixel buffer, attaches the result to
 * the frame and pushes it to PixelQueue. stopDecoder wakes every waiter on both queues and stops
 * them.
 */
package com.solrinor.mediaVideo;

import android.os.SystemClock;

import com.solrinor.activity.camera.MediaActivity;
import com.solrinor.bean.VideoWallBean;
import com.solrinor.log.Log;
import com.solrinor.utils.ConfigInfo;
import com.solrinor.utils.HeadParses;

import java.util.ArrayList;

public class DecoderThread extends Thread {
	
	private String TAG = "DecoderThread";
	
	private boolean isRun = true;

	DataQueue dataQueue=null;
	PixelQueue pixelQueue = null;
	HeadParses headParses = null;
	VideoWallBean videoWallBean;
	MediaActivity h264Android;
	private byte[] mPixel;
	
	private byte[] y_out ;
	private byte[] u_out ;
	private byte[] v_out ;
	
	private final int height;
	private final int width;
	
	VideoLib videolib;
	
	public DecoderThread(MediaActivity h264Android,
						VideoWallBean videoWallBean,
						VideoLib videolib,
						PixelQueue pxq, DataQueue dq,
						int width,int height){
		this.h264Android= h264Android;
		this.height = height;
		this.width = width;
		this.pixelQueue = pxq;
		this.dataQueue = dq;
		this.videoWallBean = videoWallBean;
		setPriority(Thread.MAX_PRIORITY);// 解码线程优先级设置为最高

		this.videolib = videolib;
		
		// The U and V planes are each a quarter of the Y plane. For example, 640x480 gives 307200
		// bytes of Y and 76800 bytes each of U and V.
		y_out = new byte[width*height];
		u_out = new byte[(int)(width*height*0.25f)];
		v_out = new byte[(int)(width*height*0.25f)];
	}

	
	/**
	 * Keeps a rolling sum over the last 100 decode times in milliseconds.
	 */
	private class Statistics {
		private final int COUNT = 100;
		private int times = 0;
		private int sum = 0;

		private Statistics() {
			arrayList = new ArrayList<Integer>();
		}

		ArrayList<Integer> arrayList;

		public void push(int time) {
			arrayList.add(time);
			sum += time;
			// On the 101st push the oldest entry leaves the sum, and times stays at 100. For
			// example, pushes of 10, 20 and 30 give an average of 60 / 3 = 20.
			if (arrayList.size() > COUNT) {
				sum -= arrayList.remove(0);
			} else {
				times++;
			}
		}

		public int average() {
			if (times == 0) {
				return 0;
			}
			return sum / times;
		}
	}
	
	@Override
	public void run() {
		Log.i(TAG, "解码线程已启动！");
		Statistics statistics = new Statistics();
		int time = 0;
		try {
			while (isRun) {
				VideoFrame frame = null;
				// wait releases the lock so dealData can insert packets. The condition is
				// rechecked after every wakeup. A wakeup from stopDecoder returns immediately, and
				// the finally block still runs uninit.
				synchronized (dataQueue.getLock()) {
					while (!dataQueue.checkAvaliableFrame(h264Android)) {
						dataQueue.getLock().wait();
						if (!isRun) {
							return;
						}
					}
					// Can be null when the head is incomplete or was dropped for being out of
					// order. The loop then waits again.
					frame = dataQueue.getVideoFrame(true);
				}

				if (frame == null) {
					continue;
				}
				
				byte[] nal = frame.getData();
				
				if(videoWallBean.isRecordingVideo){
					h264Android.writeMp4Data(frame);
				}
				
				long timeS = SystemClock.elapsedRealtime();
				if (ConfigInfo.isSupportOpengl20) {// 是否采用opengl20，如果是。	
					int decRet = 0;
					y_out = new byte[width*height];
					u_out = new byte[(int)(width*height*0.25f)];
					v_out = new byte[(int)(width*height*0.25f)];
					decRet = videolib.DecoderNalYUV(nal, nal.length, y_out, u_out, v_out);
					// Only a positive return attaches data and forwards the frame. Any other
					// result drops the frame silently.
					if (decRet > 0) {
						if (y_out != null) {
							frame.setYdata(y_out);
							frame.setUdata(u_out);
							frame.setVdata(v_out);
							pixelQueue.putVideoFrame(frame, h264Android);
						} else {
							throw new RuntimeException("底层解码报错了！！！！！！！！！");
						}
					}
				} else {
					// Two bytes per pixel. For example, 640x480 gives 614400 bytes.
					mPixel = new byte[width * height * 2];
					int decRet = videolib.DecoderNal(nal, nal.length, mPixel);
					if (decRet > 0) {
						frame.setPixelData(mPixel);
						pixelQueue.putVideoFrame(frame, h264Android);
					}
				}
				
				// Uses elapsedRealtime, which is monotonic, so wall-clock changes do not distort
				// the timing.
				time = (int) (SystemClock.elapsedRealtime() - timeS);
				statistics.push(time);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			uninit();
		}
	}
	
	// 停止解码服务，
	public void stopDecoder(){
		// Each notifyAll needs its queue's lock held, which is why each call is wrapped in
		// synchronized. uninit can run twice: once here and once from run's finally block.
		this.isRun = false;
		synchronized (dataQueue.getLock()) {
			dataQueue.getLock().notifyAll();
		}
		synchronized (pixelQueue.getLock()) {
			pixelQueue.getLock().notifyAll();
		}
		uninit();
		Log.w(TAG, "DecoderThread已关闭=======================================================");
	}
	
	private void uninit() {
		isRun = false;
		dataQueue.stop();
		pixelQueue.stop();
		Log.w(TAG, "DecoderThread的uninit方法执行=======================================================");
	}

	
	protected String printBuffer(byte[] packBuf) {
		String test = "";
		for (int i = 0; i < packBuf.length; i++) {
			// Each byte becomes a comma and unpadded lowercase hex. For example, {0x00, 0x1A}
			// gives ",0,1a".
			test += ","+ Integer.toHexString(packBuf[i] &0xff);
		}
		return test;
	}

}
