package com.wellevia.global.login.vk;

import com.wellevia.global.login.platform.UnavailableLoginPlatform;

/**
 * Vk login needs its provider's SDK, which this build does not ship: it is never configured.
 */
public class VkLoginPlatform extends UnavailableLoginPlatform {
}
