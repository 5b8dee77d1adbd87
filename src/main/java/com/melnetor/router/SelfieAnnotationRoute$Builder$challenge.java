/*
 * Route table for the challenge module: four keys, mostly path-like, map to activity class names,
 * and build returns the class name for a key or null when none matches.
 */
package com.melnetor.router;

import com.melnetor.selfie.route.IProvider;

import java.util.HashMap;

public class SelfieAnnotationRoute$Builder$challenge implements IProvider {
    private HashMap mMap = new HashMap();

    public SelfieAnnotationRoute$Builder$challenge() {
    
        mMap.put("challenge/user/profile", "com.cydelor.challenge.userprofile.CurrentUserProfileActivity");
        mMap.put("challenge/profile/edit", "com.cydelor.challenge.userprofile.ProfileEditActivity");
        mMap.put("challenge/vote/homepage", "com.cydelor.challenge.vote.MatchActivity");
        mMap.put("login", "com.cydelor.challenge.login.LoginActivity");

    }

    @Override
    public String build(String str) {
        return mMap != null && !mMap.isEmpty() ? (String) mMap.get(str) : null;
    }
}
