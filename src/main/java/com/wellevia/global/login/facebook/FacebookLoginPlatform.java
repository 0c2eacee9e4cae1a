package com.wellevia.global.login.facebook;

import com.wellevia.global.login.platform.UnavailableLoginPlatform;

/**
 * Facebook login needs its provider's SDK, which this build does not ship: it is never configured.
 */
public class FacebookLoginPlatform extends UnavailableLoginPlatform {
}
