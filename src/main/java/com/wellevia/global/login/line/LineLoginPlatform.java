package com.wellevia.global.login.line;

import com.wellevia.global.login.platform.UnavailableLoginPlatform;

/**
 * Line login needs its provider's SDK, which this build does not ship: it is never configured.
 */
public class LineLoginPlatform extends UnavailableLoginPlatform {
}
