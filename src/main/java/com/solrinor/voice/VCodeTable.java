/*
 * Maps 4-bit values 0–15 to tone frequencies for OutAudio and turns a measured value into a
 * rounded integer; the table is built lazily on first call.
 */
package com.solrinor.voice;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class VCodeTable
{
	private Map<Integer, Integer> mapNum2Freq = null;
	
	private synchronized void Init()
	{
		if (mapNum2Freq != null)
		{
			return;
		}
		mapNum2Freq = new HashMap<Integer , Integer>();
		
		for(int i = 0 ; i < 16 ; i ++)
		{
			// Steps of space Hz from 3000: 0→3000 and 15→6000 with space 200; any other key
			// returns -1.
			mapNum2Freq.put(i, 3000 + AudioRegCommon.space * i);
		}
	}
	
	public int getFreqFromNum(int n)
	{
		Init();
		
		Integer integer = mapNum2Freq.get(n);
		if (integer != null)
		{
			return integer;
		}
		else
		{
			return -1;
		}
	}

	public int getNumFromDecodeVal(float f)
	{
		int r = 0;
		Init();
		BigDecimal   b   = new BigDecimal((float)((f-69) / 4.667));  
		r = b.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();  
		
		return r;
	}
	
	class CodeAtom
	{
		public int       freq;
		public int       number;

		CodeAtom(int f, int n)
		{
			freq   = f;
			number = n;
		}
	}
	
}
