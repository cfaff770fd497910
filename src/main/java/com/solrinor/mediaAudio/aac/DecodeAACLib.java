package com.solrinor.mediaAudio.aac;

import net.sourceforge.jaad.aac.Decoder;
import net.sourceforge.jaad.aac.SampleBuffer;

/**
 * AAC（ADTS 帧）解码为 16 位小端 PCM，由 JAAD 完成。
 * Like faad, a mono stream comes out as two equal channels, which is why the caller opens its
 * AudioTrack in stereo for a one-channel stream.
 */
public class DecodeAACLib {
	private Decoder decoder;
	private final SampleBuffer samples = new SampleBuffer();

	/** Reads the stream's profile, rate and channels from the first frame's ADTS header. */
	public void faadInit(byte[] first, int len) {
		int profile = ((first[2] & 0xff) >> 6) + 1;
		int rateIndex = (first[2] >> 2) & 0xf;
		int channels = ((first[2] & 1) << 2) | ((first[3] & 0xff) >> 6);
		byte[] config = { (byte) (profile << 3 | rateIndex >> 1), (byte) ((rateIndex & 1) << 7 | channels << 3) };
		try {
			decoder = new Decoder(config);
			samples.setBigEndian(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** @return bytes of PCM written to pcmOut, or -1. */
	public int faadDecode(byte[] in, int len, byte[] pcmOut) {
		int header = (in[1] & 1) == 1 ? 7 : 9;// no CRC : CRC
		byte[] raw = new byte[len - header];
		System.arraycopy(in, header, raw, 0, raw.length);
		try {
			decoder.decodeFrame(raw, samples);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		byte[] pcm = samples.getData();
		if (samples.getChannels() != 1) {
			System.arraycopy(pcm, 0, pcmOut, 0, pcm.length);
			return pcm.length;
		}
		for (int i = 0; i < pcm.length; i += 2) {
			pcmOut[2 * i] = pcmOut[2 * i + 2] = pcm[i];
			pcmOut[2 * i + 1] = pcmOut[2 * i + 3] = pcm[i + 1];
		}
		return pcm.length * 2;
	}

	public void faadClose() {
		decoder = null;
	}
}
