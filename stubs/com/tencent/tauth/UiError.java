// Stand-in for Tencent QQ open SDK com.tencent.tauth.UiError: only a type here (the stand-ins never fail).
package com.tencent.tauth;

public class UiError {
}
