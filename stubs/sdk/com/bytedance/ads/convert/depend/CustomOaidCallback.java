// Stand-in for the ByteDance BDConvert SDK (com.bytedance.ads.convert): depend.CustomOaidCallback, through which the
// game supplies the OAID.
package com.bytedance.ads.convert.depend;

public interface CustomOaidCallback {
    String get();
}
