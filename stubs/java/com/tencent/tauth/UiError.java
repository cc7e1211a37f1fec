/* Stand-in for the Tencent QQ SDK (no registry serves it): only the members the app calls. */
package com.tencent.tauth;

public class UiError {
}
