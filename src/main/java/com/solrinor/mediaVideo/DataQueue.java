/*
 * Reassembles incoming packets into VideoFrame objects held in listFrame in frame-index order.
 * putData/dealData place each packet into a frame and wake the consumer through dealLock. The
 * consumer, while holding that lock, calls checkAvaliableFrame and then getVideoFrame to take the
 * head frame once it is complete. Gaps in frame order are handled by dropping frames up to the
 * next I-frame. isCacheData stops delivery while the queue refills.
 */
package com.solrinor.mediaVideo;

import com.solrinor.activity.camera.MediaActivity;
import com.solrinor.log.Log;
import com.solrinor.utils.HeadParses;
import com.solrinor.utils.NetChannelUtils;

import java.util.ArrayList;
import java.util.List;

public class DataQueue implements MyQueue {
	private String TAG = getClass().getSimpleName();
	/**
	 * When the list holds more than 18 frames and a packet belonging to an I-frame arrives, the
	 * queue is reset around that frame.
	 */
	private final int QUEUE_MAXLEN = 18;
	/**
	 * When the list grows past 8 frames, caching mode ends and the consumer is woken.
	 */
	private final int QUEUE_CACHE = 8;
	/**
	 * While true, checkAvaliableFrame reports nothing so the queue can fill. It is set when the
	 * queue runs empty on a channel value above 1.
	 */
	private boolean isCacheData = false;
	List<VideoFrame> listFrame = new ArrayList<VideoFrame>();
	HeadParses headParses = null;
	private static DataQueue instance;
	private final Object dealLock = new Object();
	TimeStamp timeStamp = TimeStamp.getInstance();
	private boolean isDeal = true;
	/**
	 * The frame index of the frame last removed by getVideoFrame(true). The next frame is expected
	 * to be frameSeq + 1.
	 */
	private int frameSeq = 0;
	
	public static int receiveFrameIndex = 0;
	@Override
	public Object getLock(){
		return dealLock;
	}
	public DataQueue()
	{
		headParses = new HeadParses();
	}
	
	public void stop()
	{
		isDeal = false;
		instance = null;
		listFrame.clear();
	}
	private boolean isSend = true;
	/**
	 * The list must not be empty, because get(0) throws otherwise. Returns null if the head is
	 * incomplete. For example, with frameSeq 10, a complete P-frame at index 12 triggers a drop up
	 * to the next I-frame and returns null, while an I-frame at 12 is returned and frameSeq
	 * becomes 12. A late frame such as index 9 is still returned.
	 */
	public VideoFrame getVideoFrame(boolean add){
		VideoFrame vf =  listFrame.get(0);
		if(vf.isComplete()){
			if(add){
				int nextFrameIndex = vf.getFrameIndex();
				if(this.frameSeq+1 != nextFrameIndex){
					if(this.frameSeq + 1 > nextFrameIndex){
						Log.w(TAG, "网络传输乱序了，大帧已经跑到前面了！！当前帧的序列号=="+nextFrameIndex+",上帧的序列号=="+this.frameSeq);
						// 直接不清缓存，直接播。
					}else{
						if(!vf.getbIFrame()){
							Log.w(TAG, "播放序列号有问题，P帧乱序了可能要出现马赛克，需要作出处理！");
							Log.i(TAG, "当前帧的序列号=="+nextFrameIndex+",上帧的序列号=="+this.frameSeq);
							// frameSeq moves past the dropped frame only if an I-frame remains at
							// the head.
							if (deletUntilIFrame(vf)){
								this.frameSeq = nextFrameIndex;
							}
							return null;
						}
					}
				}
				this.frameSeq = nextFrameIndex;
				// 无论容不容得下当前帧都删除，避免存在图像内容，但是get失败的情况。
				listFrame.remove(0);
			}
		}else{
			vf = null;
		}
		return vf;
	}
    
    @Override
    public boolean putData(byte[] buf, MediaActivity h264Android){
		try {
			if (!dealData(buf,h264Android)) {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "DataQueue队列满了！！！！");
			return false;
		}
		return true;
    }

	
	// 数据解析，调用. 接收网络端的数据，封装为一个VideoFrame
	public boolean dealData(byte[] buf, MediaActivity h264Android) {
		int addPostion = -1;
		try {
			DataBean2 data = DataBean2.parseFromByte(buf);
			if (data == null) {
				throw new RuntimeException("错误包！！！！！！！");
			}
			// 如果队列超过这个大小，进行相关处理+++++++++++++++++++++++++++++++++++++++
			if (listFrame.size() > QUEUE_MAXLEN && data.isbIFrame()) {
				Log.e(TAG, "队列满了，清空缓存队列！！！！！");
				int lastValidOffset = 5;
				int size = listFrame.size();
				// size is at least 19 here, so all five indexes checked are valid.
				for (int i = size - 1; i >= size - lastValidOffset; i--) {
					Log.d(TAG, "i-->" + i + "---size->" + size);
					VideoFrame vf = listFrame.get(i);
					if (data.getFrameIndex() == vf.getFrameIndex()) {
						// 保留队列中I帧的索引，清空其他数据
						listFrame.clear();
						listFrame.add(vf);
						vf.tryInsertData(data,data.getFrameIndex());
						return true;
					}
				}
				// 直接把数据清空
				listFrame.clear();

				VideoFrame vf = new VideoFrame();
				vf.tryInsertData(data, data.getFrameIndex());
				listFrame.add(vf);
				return true;
			}
			int frameIndex = data.getFrameIndex();
			receiveFrameIndex = frameIndex;
			int size = listFrame.size();
			if(size == 0) {
				VideoFrame vf = new VideoFrame();
				vf.tryInsertData(data,frameIndex);
				listFrame.add(vf);
				addPostion = 0;
			} else {
				// Works backwards from the tail. tryInsertData returning 0 means the packet went
				// into that frame. A negative value means an earlier frame should be tried. A
				// positive value inserts a new frame right after position i. If every frame
				// returns a negative value, addPostion stays -1 and the packet is dropped.
				for(int i=size-1; i>=0; i--) {
					VideoFrame vf = listFrame.get(i);
					int retCode = vf.tryInsertData(data,frameIndex);
					if(retCode == 0) {// 已插入到这个VideoFrame
						addPostion = i;
						break;
					} else if(retCode<0){// 继续寻找前一个VideoFrame
						continue;
					}else if(retCode>0){
						VideoFrame vf2 = new VideoFrame();
						vf2.tryInsertData(data,frameIndex);
						listFrame.add(i + 1, vf2);
						addPostion = i + 1;
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
       
		// Also reached after any exception, including a parse failure.
		if(addPostion==-1){
			return false;
		}
		
		//加入队列成功后进行判断，如果队列中数据大于QUEUE_CACHE就通知出队列
        if(this.listFrame.size()>QUEUE_CACHE){
        	//由于队列长度大于最小值，不管当前是什么处境都要停止后台的缓存服务。
            this.isCacheData  =false;
            // notify requires the caller to hold dealLock. Without it, an
            // IllegalMonitorStateException reaches putData's catch and putData returns false.
            this.dealLock.notify();
        }
		// With a channel value of 1 or less, the consumer is woken after every stored packet,
		// whatever the queue length.
		if(NetChannelUtils.getNetChannel(h264Android)<=1){
			Log.i(TAG, "是2g的话叫醒!!!!");
			this.dealLock.notify();
		}
		return true;
	}
    
	 // 队列中是否有可取的帧
    @Override
    public boolean checkAvaliableFrame(MediaActivity h264Android){
    	// Caching suppresses delivery even when complete frames are queued.
    	if(isCacheData){
    		return false;
    	}
        if(listFrame.size()==0){
            //由于没有数据了，所以需要看看网络状况，决定是否开始缓存。
            if(NetChannelUtils.getNetChannel(h264Android)>1){
                Log.i(TAG, "更改缓存标识，需要缓存数据了，");
                isCacheData = true;
            }
            return false;
        }
        
        VideoFrame frame0 = listFrame.get(0);
        if(frame0 == null){
        	listFrame.remove(0);
        	Log.e(TAG, "frame0为空！！");
        	return false;
        }
        // 已经组成一个完整的帧
        if(frame0.isComplete()){
        	return true;
        }else{
            // The scan may find a complete I-frame beyond the first I-frame that deletUntilIFrame
            // stops at. In that case the new head can still be incomplete, and getVideoFrame
            // returns null.
            if(checkNextIFrameIsComplete()){
            	deletUntilIFrame(frame0);
            	return true;
            }
        }
        return false;
    }
    
    public int getSize() {
		return listFrame.size();
	}
    /**
     * 当前的缓存队列有没有完整的iFrame？
     * @return
     */
    public boolean checkNextIFrameIsComplete(){
    	// The scan covers the whole list, including the head.
    	for (VideoFrame vf : listFrame) {
    		if (vf.getbIFrame() && vf.isComplete()) {
    			return true;
    		}
		}
    	return false;
    }
    /**
     * 乱序补正,删除队首帧直到下一个I帧。
     * @param frame0
     * @return
     */
    public boolean deletUntilIFrame(VideoFrame frame0){
    	//先清掉本身这个乱序帧吧，
    	if(frame0!=null){
    		Log.w(TAG, "不完整的帧信息："+"frameIndex="+frame0.getFrameIndex()
    				+",bIFrame="+frame0.getbIFrame()+",packageSize="
    				+frame0.getPackageSize()+",timeStamp="+frame0.getTimeStamp()+",已有的视频帧="+frame0.haveChildFrame());
    	}
    	Log.w(TAG, "checkAvaliableFrame QUEUE_MAXLEN, begin delete");
		// The head is removed even if it is itself an I-frame, so the list must not be empty.
		// Returns true when an I-frame is left at the head, and false when the list empties.
		listFrame.remove(0);
		while(listFrame.size()>0) {
			// 优先满足是I帧的
			frame0 = listFrame.get(0);
			if(frame0.getbIFrame()) {
				return true;
			} else {
				Log.w(TAG, "checkAvaliableFrame QUEUE_MAXLEN, delete 1");
				// 如果不是I帧，不管是否完整
				listFrame.remove(0);
			}
		}
		return false;
    }
    
    @Override
    public void clearCache(){
    	// Unlike stop, this clears the list while holding the consumer's lock.
    	synchronized (getLock()) {
    		listFrame.clear();
		}
    }
}
