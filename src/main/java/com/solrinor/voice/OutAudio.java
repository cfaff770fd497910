/*
 * Turns data into audible tone sequences and plays them through Android AudioTrack on its own
 * thread. In text mode (ssid null) run splits each string character and a CRC byte into two 4-bit
 * tones, framed by two BEGIN and two END marker tones. In network mode playVoice asks the native
 * VoiseStruct encoder for three module-specific frequency lists. play1Atom renders every tone as a
 * sine burst appended to a per-module sample list; each list is copied into a short array, the
 * expected duration in ms goes to the handler, the selected arrays are written number times, and
 * stopPlay releases the tracks.
 */
package com.solrinor.voice;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solrinor.activity.R;

import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

// 播放发音
public class OutAudio extends Thread
{
	/**
	 * One AudioTrack and one sample list per module type; the lists are only appended to and a
	 * Thread starts once, so each playback needs a new instance.
	 */
	private AudioTrack     trackplayer_v3s ;
	private AudioTrack     trackplayer_goke1;
	private AudioTrack     trackplayer_goke2;
	private List<Short> myList_v3s = new ArrayList<Short>();
	private List<Short> myList_goke1 = new ArrayList<Short>();
	private List<Short> myList_goke2 = new ArrayList<Short>();
	private VCodeTable  vCodeTable;
	private String      strInput;
	private int soundWaveType = 0;

	/**主控传递给声波处理逻辑的handler*/
	private Handler handler;
	/**
	 * A null ssid selects text mode in run; only the single-string constructor leaves it null.
	 */
	private String ssid = null;
	private String pass;
	private int isOpen;
	private int code;
	private VoiseStruct voiseStruct;
	
	//播放的次数
	private int number = 1;
	private boolean isZ = false;
	
	public OutAudio(String str , Handler handler)
	{
		strInput = str;
		this.handler = handler;
		vCodeTable = new VCodeTable();
		voiseStruct = new VoiseStruct();
		this.setPriority(Thread.MAX_PRIORITY);
	}
	
	public OutAudio(String ssid , String pass , int isOpen , int code , Handler handler){
		this.handler = handler;
		this.ssid = ssid;
		this.pass = pass;
		this.isOpen = isOpen;
		this.code = code;
		voiseStruct = new VoiseStruct();
		vCodeTable = new VCodeTable();
		this.setPriority(Thread.MAX_PRIORITY);
	}
	
	public OutAudio(String ssid , String pass , int isOpen , int code , Handler handler , int soundWaveType){
		this.handler = handler;
		this.ssid = ssid;
		this.pass = pass;
		this.isOpen = isOpen;
		this.code = code;
		this.soundWaveType = soundWaveType;
		voiseStruct = new VoiseStruct();
		vCodeTable = new VCodeTable();
		this.setPriority(Thread.MAX_PRIORITY);
	}
	
	public boolean isZ() {
		return isZ;
	}

	public void setZ(boolean isZ) {
		this.isZ = isZ;
	}

	public void setNumber(int number){
		this.number = number;
	}
	
	// 每个字符拆成低4位和高4位依次发音，与上次频率相同时先插入GAP频率
	private void play1Char(AudioTrack track, char cchar)
	{
		// Only the low byte is encoded: char 0x33 gives nibbles 3 and 3, both 3600 Hz, so the
		// output is 3600, GAP, 3600; a CRC byte 0xA7 arrives as char 0xFFA7 but still yields
		// nibbles 7 and 0xA.
		short cshort = (short)cchar;
		short uLow   = (short)(cshort & 0x0F);
		short uHigh  = (short)((cshort & 0xF0) >> 4);
		
		int   freq = 0;
		short v    = 0;
		
		for (int n = 0; n < 2; n++)
		{
			if (0 == n)
			{
				v = uLow;
			}
			else if (1 == n)
			{
				v = uHigh;
			}
			freq = vCodeTable.getFreqFromNum(v);
			// lastPlayRate is not reset between calls, so this check also spans character
			// boundaries and the step from the last data nibble to the CRC.
			if (lastPlayRate == freq)
			{
				play1Atom(AudioRegCommon.FREQ_GAP, AudioRegCommon.SAMPLE_FREQ, AudioRegCommon.FLY_Y_BITS, AudioRegCommon.mDuration, myList_v3s);
			}

            play1Atom(freq, AudioRegCommon.SAMPLE_FREQ, AudioRegCommon.FLY_Y_BITS, AudioRegCommon.mDuration, myList_v3s);
			
			lastPlayRate = freq;
		}
	}
	
    private void play1Atom(int freq, int sampleRate, int maxValues, int duration, List<Short> list)
    {
        // At 22050 Hz and 100 ms this gives 2205 samples; w is the per-sample phase step
        // 2π·freq/sampleRate, and the phase restarts at 0 for every tone.
        int sampleCount = sampleRate * duration / 1000;
        double w = (double) freq / sampleRate * 2 * Math.PI;
        double x = 0;
        
        for(int i=0;i<sampleCount;i++)
        {
    		// sin stays within ±1, so samples stay within ±maxValues; with 32767 they fit the
    		// short range.
    		short v = (short) (maxValues * Math.sin(x));
    		x += w;
        	
			list.add(v);
        }
    }

    public void run()
    {
    	if(ssid == null){
    		
            // The track streams 16-bit mono at the shared sample rate; write later pushes the
            // assembled samples into it.
            int minBufferSize =AudioTrack.getMinBufferSize(
            		AudioRegCommon.SAMPLE_FREQ,
            	    AudioFormat.CHANNEL_OUT_MONO, 	
            	    AudioFormat.ENCODING_PCM_16BIT); 
            
            trackplayer_v3s = new AudioTrack(AudioManager.STREAM_MUSIC, 
            		AudioRegCommon.SAMPLE_FREQ, 
	                AudioFormat.CHANNEL_OUT_MONO, 
	                AudioFormat.ENCODING_PCM_16BIT, 
	                minBufferSize, 
	                AudioTrack.MODE_STREAM); 
                         
            // The track is started before any write, so samples play as soon as they are queued.
            trackplayer_v3s.play() ; 
            
            // 头部和尾部各加2个BEGIN和END频率
            play1Atom(AudioRegCommon.FREQ_BEGIN, AudioRegCommon.SAMPLE_FREQ, AudioRegCommon.FLY_Y_BITS, AudioRegCommon.mDuration, myList_v3s);
            play1Atom(AudioRegCommon.FREQ_BEGIN, AudioRegCommon.SAMPLE_FREQ, AudioRegCommon.FLY_Y_BITS, AudioRegCommon.mDuration, myList_v3s);
            
            int i = 0;
            char cChar;
            	
            for(i = 0;i < strInput.length();i ++)
            {
            	cChar = strInput.charAt(i);
            	play1Char(trackplayer_v3s, cChar);
            }
            
            // The CRC of the whole string is sent as one more character, nibble-encoded like the
            // data.
            cChar = getCrcVal(strInput);
            play1Char(trackplayer_v3s, cChar);
            Log.w("OutAudio", String.format("play crc = %d", (byte)cChar));
            
            play1Atom(AudioRegCommon.FREQ_END, AudioRegCommon.SAMPLE_FREQ, AudioRegCommon.FLY_Y_BITS, AudioRegCommon.mDuration, myList_v3s);
            play1Atom(AudioRegCommon.FREQ_END, AudioRegCommon.SAMPLE_FREQ, AudioRegCommon.FLY_Y_BITS, AudioRegCommon.mDuration, myList_v3s);
            
            // AudioTrack.write takes an array, so the boxed list is copied into a short[].
            short [] audioData = new short[myList_v3s.size()];
	        for(int k=0;k<myList_v3s.size();k++)
	        {
	            audioData[k] = myList_v3s.get(k);
	        }
	        
	        Log.e("OutAudio" , "myList size==" + myList_v3s.size());
	        
        	int length = audioData.length;
            // Duration in ms from the sample count: "AB" with no gap tones is 2+4+2+2 = 10 tones ×
            // 2205 = 22050 samples, giving 1000 ms.
            int sandTime = myList_v3s.size() * 1000 / AudioRegCommon.SAMPLE_FREQ ;
            
            Message msg =handler.obtainMessage();
			msg.arg2 = sandTime;
			msg.what = R.id.PLAYVOICE_PROGRESS;
			handler.sendMessage(msg);
        	
			try {
				// An exception here is only printed; the pause and stopPlay still run.
				trackplayer_v3s.write(audioData, 0 , length);
			} catch (Exception e) {
				e.printStackTrace();
			}
				try {
					// Waits one second after the last write before the track is torn down, leaving
					// time for queued samples.
					sleep(1000);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
	        stopPlay();
        
    	}else{
    		playVoice();
    	}
    }
   


	/**
	 * -1 matches no table frequency, so the first nibble never gets a GAP tone.
	 */
	int lastPlayRate = -1;				// 上一次发音的频率，用于处理连发同码

    /**
     * Builds sample arrays for all three module types whatever soundWaveType is, and writes only
     * the selected ones. Each block queries the native sample rate, creates and starts a track,
     * lets the native encoder fill a frequency array and renders every used entry with that type's
     * amplitude and tone duration.
     */
    private void playVoice(){
    	int maxLen = 0;
    	// Capacity handed to the native encoder is (ssid bytes + pass bytes + 9) * 4 entries; 8 and
    	// 10 bytes give 108.
    	byte[] ssidBytes = ssid.getBytes();
    	byte[] passBytes = pass.getBytes();
    	int wifiSsid_len = (ssidBytes.length + passBytes.length + 6 + 3)* 4;     //控制最大数组的大小
    	int audioSize = 0;
    	
    	
    	
    	// ****************** V3S ***************************
    	//声音参数为V3S模块
        int minBufferSize =AudioTrack.getMinBufferSize(
        		voiseStruct.getAudioSample(0),
        	    AudioFormat.CHANNEL_OUT_MONO, 	
        	    AudioFormat.ENCODING_PCM_16BIT);   
        
        trackplayer_v3s = new AudioTrack(AudioManager.STREAM_MUSIC, 
        		voiseStruct.getAudioSample(0),
                AudioFormat.CHANNEL_OUT_MONO, 
                AudioFormat.ENCODING_PCM_16BIT, 
                minBufferSize, 
                AudioTrack.MODE_STREAM);    
                     
        trackplayer_v3s.play() ; 
        
    	int [] code = new int[wifiSsid_len];
    	// The return value bounds the render loop, so array entries past it are ignored; this.code
    	// is cut to its low 16 bits and isOpen is passed as closeLock.
    	int codeStructSize = voiseStruct.getVoiseStructV3s(ssidBytes , ssidBytes.length , passBytes , passBytes.length , (short)this.code , isOpen , code , wifiSsid_len);
        
    	for(int length = 0 ; length < codeStructSize ; length ++){
    		play1Atom(code[length], voiseStruct.getAudioSample(0), voiseStruct.getAmplitude(0), voiseStruct.getFreqDuration(0), myList_v3s);
    	}
    	
        short [] audioData = new short[myList_v3s.size()];
        
        for(int k=0;k<myList_v3s.size();k++)
        {
            audioData[k] = myList_v3s.get(k);
        }
        
        Log.e("OutAudio" , "myList size==" + myList_v3s.size());
        maxLen = audioData.length;
        // audioSize is the ms for one repetition; it is multiplied by number later, whereas the
        // Goke values below already include it.
        audioSize = myList_v3s.size() * 1000 / voiseStruct.getAudioSample(0);
    	
    	
    	
    	
    	// ****************** goke1 ***************************
    	
    	int minBufferSize_goke1 =AudioTrack.getMinBufferSize(
    			voiseStruct.getAudioSample(1),
        	    AudioFormat.CHANNEL_OUT_MONO, 	
        	    AudioFormat.ENCODING_PCM_16BIT); 
        
        trackplayer_goke1 = new AudioTrack(AudioManager.STREAM_MUSIC, 
        		voiseStruct.getAudioSample(1),
                AudioFormat.CHANNEL_OUT_MONO, 
                AudioFormat.ENCODING_PCM_16BIT, 
                minBufferSize_goke1, 
                AudioTrack.MODE_STREAM);    
                     
        trackplayer_goke1.play() ; 
        
    	int [] code_goke1 = new int[wifiSsid_len];
    	int codeStructSize_goke1 = voiseStruct.getVoiseStructGoke1(ssidBytes , ssidBytes.length , passBytes , passBytes.length , (short)this.code , isOpen , code_goke1 , wifiSsid_len);
        
    	for(int length = 0 ; length < codeStructSize_goke1 ; length++){
    		play1Atom(code_goke1[length], voiseStruct.getAudioSample(1), voiseStruct.getAmplitude(1), voiseStruct.getFreqDuration(1), myList_goke1);
    	}
    	
        short [] audioData_goke1 = new short[myList_goke1.size()];
        
        for(int k = 0 ; k<myList_goke1.size() ; k++){
            audioData_goke1[k] = myList_goke1.get(k);
        }
        
        Log.e("OutAudio" , "myList size==" + myList_goke1.size());
        // Integer division runs before the multiply, so each repetition's fraction is dropped:
        // 1002.3 ms per repeat becomes 1002, and ×3 gives 3006.
        int sandTime_goke1 = (myList_goke1.size() * 1000 / voiseStruct.getAudioSample(1)) * number;
    	
    	
    	// ****************** goke2 ***************************
    	
    	int minBufferSize_goke2 =AudioTrack.getMinBufferSize(
    			voiseStruct.getAudioSample(2),
        	    AudioFormat.CHANNEL_OUT_MONO, 	
        	    AudioFormat.ENCODING_PCM_16BIT); 
        
        trackplayer_goke2 = new AudioTrack(AudioManager.STREAM_MUSIC, 
        		voiseStruct.getAudioSample(2),
                AudioFormat.CHANNEL_OUT_MONO, 
                AudioFormat.ENCODING_PCM_16BIT, 
                minBufferSize_goke2, 
                AudioTrack.MODE_STREAM);    
                     
        trackplayer_goke2.play() ; 
        
    	int [] code_goke2 = new int[wifiSsid_len];
    	int codeStructSize_goke2 = voiseStruct.getVoiseStructGoke2(ssidBytes , ssidBytes.length , passBytes , passBytes.length , (short)this.code , isOpen , code_goke2 , wifiSsid_len);
        
    	for(int length = 0 ; length < codeStructSize_goke2 ; length++){
    		play1Atom(code_goke2[length], voiseStruct.getAudioSample(2), voiseStruct.getAmplitude(2), voiseStruct.getFreqDuration(2), myList_goke2);
    	}
    	
        short [] audioData_goke2 = new short[myList_goke2.size()];
        
        for(int k = 0 ; k<myList_goke2.size() ; k++){
            audioData_goke2[k] = myList_goke2.get(k);
        }
        
        
        Log.e("OutAudio" , "myList size==" + myList_goke2.size());
        int sandTime_goke2 = (myList_goke2.size() * 1000 / voiseStruct.getAudioSample(2)) * number;
    	
    	
    	
        Message msg =handler.obtainMessage();
        
        // arg2 sums the durations of the modules written for each soundWaveType; any value other
        // than 0–6 reports the V3S plus Goke1 total.
        if(soundWaveType == 0){
        	// 发送V3S声波
        	msg.arg2 = audioSize * number;
        }else if(soundWaveType == 1){
        	// 发送Goke1声波
        	msg.arg2 = sandTime_goke1;
        }else if(soundWaveType == 2){
        	// 发送Goke2声波
        	msg.arg2 = sandTime_goke2;
        }else if(soundWaveType == 3){
        	// 发送Goke1 V3S声波
        	msg.arg2 = audioSize * number + sandTime_goke1;
        }else if(soundWaveType == 4){
        	// 发送Goke2 V3S声波
        	msg.arg2 = sandTime_goke2 + audioSize * number;
        }else if(soundWaveType == 5){
        	// 发送Goke2 Goke1声波
        	msg.arg2 = sandTime_goke1 + sandTime_goke2;
        }else if(soundWaveType == 6){
        	// 发送V3S Goke1 Goke2声波
        	msg.arg2 = sandTime_goke1 + sandTime_goke2 + audioSize * number;
        }else{
        	msg.arg2 = audioSize * number + sandTime_goke1;
        }
        
        // Posted before any write, so the handler learns the expected playing time up front.
        msg.what = R.id.PLAYVOICE_PROGRESS;
        handler.sendMessage(msg);
        
        
        // 播放音频
        try {
        	// Each repetition writes the whole selected set in turn; in mixed modes the Goke
        	// tracks come before V3S.
        	for(int a_i = 0 ; a_i < number ; a_i++){
        		if(soundWaveType == 0){
        			// 发送V3S声波
        			trackplayer_v3s.write(audioData, 0 , maxLen);
        		}else if(soundWaveType == 1){
        			// 发送Goke1声波
        			trackplayer_goke1.write(audioData_goke1, 0 , audioData_goke1.length);
        		}else if(soundWaveType == 2){
        			// 发送Goke2声波
        			trackplayer_goke2.write(audioData_goke2, 0 , audioData_goke2.length);
        		}else if(soundWaveType == 3){
        			// 发送Goke1 V3S声波
        			trackplayer_goke1.write(audioData_goke1, 0 , audioData_goke1.length);
        			trackplayer_v3s.write(audioData, 0 , maxLen);
        		}else if(soundWaveType == 4){
        			// 发送V3S Goke2声波
        			trackplayer_goke2.write(audioData_goke2, 0 , audioData_goke2.length);
        			trackplayer_v3s.write(audioData, 0 , maxLen);
        		}else if(soundWaveType == 5){
        			// 发送Goke2 Goke1声波
        			trackplayer_goke1.write(audioData_goke1, 0 , audioData_goke1.length);
        			trackplayer_goke2.write(audioData_goke2, 0 , audioData_goke2.length);
        		}else if(soundWaveType == 6){
        			// 发送V3S Goke1 Goke2声波
        			trackplayer_goke1.write(audioData_goke1, 0 , audioData_goke1.length);
        			trackplayer_goke2.write(audioData_goke2, 0 , audioData_goke2.length);
        			trackplayer_v3s.write(audioData, 0 , maxLen);
        		}
        	}
		} catch (Exception e) {
			// An exception from any write skips the remaining repetitions; the pause and teardown
			// still follow.
			e.printStackTrace();
		}
			try {
				sleep(1000);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
        // Releases all three tracks through stopPlay.
        stopPlay();
    }
    
    /**
     * Synchronized, and it nulls the track after release, so a repeated call returns at the null
     * check. The Goke tracks are released here only while the V3S track is still set;
     * stopPlay_goke1 and stopPlay_goke2 are public for releasing them on their own.
     */
    public synchronized void stopPlay()
    {
    	if (trackplayer_v3s == null)
    	{
    		return;
    	}
        // Flushes, pauses 100 ms, then stops and releases; a released track cannot be used again,
        // which is why the field is cleared.
        trackplayer_v3s.flush(); 
        try {
			sleep(100);
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}
        trackplayer_v3s.stop() ;  
        trackplayer_v3s.release();
        trackplayer_v3s = null;
        
        
        stopPlay_goke1();
        stopPlay_goke2();
    }
    
    // 取字符串CRC32校验值的最低字节
    private char getCrcVal(String str)
    {
    	CRC32 crc32 = new CRC32();
    	
    	int len = str.length();
    	
    	byte [] tmp = new byte[len];
    	
    	for(int i=0;i<len;i++)
    	{
    		// Each char is cast to a byte, keeping its low 8 bits, so the CRC covers the same low
    		// bytes that play1Char encodes.
    		tmp[i] = (byte)str.charAt(i);
    	}
    	
    	crc32.update(tmp);
    	
    	long crc = crc32.getValue();		// 默认是正数, 下面已经取最低字节, 所以不必强制转换
    	
    	// The low byte is kept as a signed byte: 0xA7 becomes -89 and is logged that way, and the
    	// cast to char sign-extends it to 0xFFA7, which play1Char masks back to 0xA7.
    	byte crc_low = (byte)(crc & 0xFF);
    	
    	Log.w("Decode Audio", String.format("input = %s crc = %d", str, crc_low));
    	
    	return (char)crc_low;
    }
    
	/**
	 * Same flush, pause, stop and release steps for the Goke1 track; it does nothing when the
	 * track was never created or is already released.
	 */
	public synchronized void stopPlay_goke1()
    {
    	if (trackplayer_goke1 == null)
    	{
    		return;
    	}
        trackplayer_goke1.flush(); 
        try {
			sleep(100);
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}
        trackplayer_goke1.stop() ;  
        trackplayer_goke1.release();
        trackplayer_goke1 = null;
    }
    
	/**
	 * Same teardown for the Goke2 track, with the same null guard.
	 */
	public synchronized void stopPlay_goke2()
    {
    	if (trackplayer_goke2 == null)
    	{
    		return;
    	}
        trackplayer_goke2.flush(); 
        try {
			sleep(100);
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}
        trackplayer_goke2.stop() ;  
        trackplayer_goke2.release();
        trackplayer_goke2 = null;
    }
}
