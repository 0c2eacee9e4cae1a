package com.wellevia.global.login.naver;

import com.wellevia.global.login.platform.UnavailableLoginPlatform;

/**
 * Naver login needs its provider's SDK, which this build does not ship: it is never configured.
 */
public class NaverLoginPlatform extends UnavailableLoginPlatform {
}
