package com.wellevia.global.login.mailru;

import com.wellevia.global.login.platform.UnavailableLoginPlatform;

/**
 * Mailru login needs its provider's SDK, which this build does not ship: it is never configured.
 */
public class MailruLoginPlatform extends UnavailableLoginPlatform {
}
