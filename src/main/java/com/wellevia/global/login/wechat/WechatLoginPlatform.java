package com.wellevia.global.login.wechat;

import com.wellevia.global.login.platform.UnavailableLoginPlatform;

/**
 * Wechat login needs its provider's SDK, which this build does not ship: it is never configured.
 */
public class WechatLoginPlatform extends UnavailableLoginPlatform {
}
