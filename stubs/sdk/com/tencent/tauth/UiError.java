// Stand-in for the Tencent QQ SDK, which no registry serves: its error.
package com.tencent.tauth;

public class UiError {
}
