// Stand-in for Facebook AccountKit (com.facebook.accountkit.ui.LoginType).
package com.facebook.accountkit.ui;

public enum LoginType {
    PHONE,
    EMAIL
}
