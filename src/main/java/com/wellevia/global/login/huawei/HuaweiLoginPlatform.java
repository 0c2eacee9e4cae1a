package com.wellevia.global.login.huawei;

import com.wellevia.global.login.platform.UnavailableLoginPlatform;

/**
 * Huawei login needs its provider's SDK, which this build does not ship: it is never configured.
 */
public class HuaweiLoginPlatform extends UnavailableLoginPlatform {
}
