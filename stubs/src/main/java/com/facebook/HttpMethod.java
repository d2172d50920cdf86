// Stand-in for the Facebook SDK 4.x (com.facebook.HttpMethod).
package com.facebook;

public enum HttpMethod {
    POST
}
