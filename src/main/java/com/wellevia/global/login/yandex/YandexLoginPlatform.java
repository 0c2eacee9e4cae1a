package com.wellevia.global.login.yandex;

import com.wellevia.global.login.platform.UnavailableLoginPlatform;

/**
 * Yandex login needs its provider's SDK, which this build does not ship: it is never configured.
 */
public class YandexLoginPlatform extends UnavailableLoginPlatform {
}
