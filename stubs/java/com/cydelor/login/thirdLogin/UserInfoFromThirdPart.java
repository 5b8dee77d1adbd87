/*
 * Stand-in for the sign-in SDK (Facebook and Google sign-in are not served as jars): the profile
 * that a sign-in reports. The stand-in fills it from the one account that stubs/signin.properties
 * names (see SignInSetting).
 */
package com.cydelor.login.thirdLogin;

public class UserInfoFromThirdPart {
    /**
     * 1 Facebook, 2 Google.
     */
    public int type;
    public int gender;
    public String userId;
    public String username;
    public String firstName;
    public String middleName;
    public String lastName;
    public String email;
    public String phone;
    public String photoUrl;
    public String location;
    public String birthday;
    public String hometown;
    public String likes;
    public String thirdPartToken;
}
