/*
 * Stand-in for the payment gateway SDK's product bean (the gateway SDK is not served).
 * Only the type is used: the callbacks that list store products name it.
 */
package com.wellevia.gateway.core.bean;

public class Product {
}
