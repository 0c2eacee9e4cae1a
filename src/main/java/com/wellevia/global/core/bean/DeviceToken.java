/*
 * Declares an empty class; instances carry no data or behaviour.
 */
package com.wellevia.global.core.bean;

public class DeviceToken {
}
