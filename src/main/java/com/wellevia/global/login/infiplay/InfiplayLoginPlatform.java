package com.wellevia.global.login.infiplay;

import com.wellevia.global.login.platform.UnavailableLoginPlatform;

/**
 * Infiplay login needs its provider's SDK, which this build does not ship: it is never configured.
 */
public class InfiplayLoginPlatform extends UnavailableLoginPlatform {
}
