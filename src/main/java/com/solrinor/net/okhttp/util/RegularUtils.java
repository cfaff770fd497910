/*
 * URL string checks.
 */
package com.solrinor.net.okhttp.util;

import java.util.regex.Pattern;

public class RegularUtils {
  @Deprecated
  public static boolean isUrl(String url) {
    return true;
  }

  /**
   * 是否包含问号
   */
  public static boolean hasWenHao(String url){
    // Because matches requires a whole-string fit, the .* on each side accepts any string
    // containing a '?', e.g. "a?b".
    String regex = ".*\\?.*";
    return Pattern.compile(regex).matcher(url).matches();
  }
}
