/*
 * Argument checks that throw InvalidParameterException for a null object, a long below -1, or an
 * int outside the low 12 bits or equal to zero. So 1 through 0xFFF pass, while 0 and 0x1000 fail.
 */
package com.baidu.bair.impl.util;

import java.security.InvalidParameterException;

public final class DownloadUtil {
	public static void checkNotNull(Object param){
		if(null == param){
			throw new InvalidParameterException("bair error: please check param");
		}
	}
	public static void checkLongRange(long param){
		if(param < -1L || param > Long.MAX_VALUE){
			throw new InvalidParameterException("bair error: please check param");
		}
	}
	public static void checkIntBits(int param){
		if((param & ~0xfff) != 0 || (param & 0xfff) == 0){
			throw new InvalidParameterException("bair error: please check param");
		}
	}
}
