// Stand-in for the QQ sign-in SDK's user-profile request (com.tencent.connect.UserInfo), which no
// registry here serves. LoginActivity imports it and declares a field of this type but never
// creates or calls one, so the class only has to exist.
package com.tencent.connect;

public class UserInfo {
}
