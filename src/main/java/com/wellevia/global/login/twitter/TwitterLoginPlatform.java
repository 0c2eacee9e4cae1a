package com.wellevia.global.login.twitter;

import com.wellevia.global.login.platform.UnavailableLoginPlatform;

/**
 * Twitter login needs its provider's SDK, which this build does not ship: it is never configured.
 */
public class TwitterLoginPlatform extends UnavailableLoginPlatform {
}
