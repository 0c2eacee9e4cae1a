/*
 * Declares an empty config class with no fields or methods.
 */
package com.wellevia.global.core.bean;

public class AIHelpConfigBean {
}
