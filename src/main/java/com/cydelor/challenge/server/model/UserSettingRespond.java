/*
 * Serializable settings answer. UserSettingConfig adds a field-by-field copy and value equality
 * over its five fields.
 */
package com.cydelor.challenge.server.model;

import java.io.Serializable;

/**
 * snsActApi/getSetting. settingFlag 1: userSetting holds the full setting.
 */
public class UserSettingRespond implements Serializable {
    private static final long serialVersionUID = 1L;
    public int settingFlag;
    public boolean hideMe;
    public UserSettingConfig userSetting;

    /**
     * showMeGender 0 both, 1 male, 2 female; -1 bounds stand for the defaults.
     */
    public static class UserSettingConfig implements Serializable {
        private static final long serialVersionUID = 1L;
        public int showMeGender;
        public boolean hideMe;
        public int maxDistance;
        public int minAge;
        public int maxAge;

        /**
         * Returns a fresh object with the same five values, so edits to the copy leave this one
         * unchanged.
         */
        public UserSettingConfig copy() {
            UserSettingConfig config = new UserSettingConfig();
            config.showMeGender = showMeGender;
            config.hideMe = hideMe;
            config.maxDistance = maxDistance;
            config.minAge = minAge;
            config.maxAge = maxAge;
            return config;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof UserSettingConfig)) {
                return false;
            }
            UserSettingConfig that = (UserSettingConfig) o;
            // All five fields must match. equals and hashCode use the same fields, which keeps the
            // object usable as a hash key.
            return showMeGender == that.showMeGender && hideMe == that.hideMe
                    && maxDistance == that.maxDistance && minAge == that.minAge && maxAge == that.maxAge;
        }

        @Override
        public int hashCode() {
            // Uses the usual 31 multiplier; int overflow only wraps around and still gives a valid
            // hash.
            return ((((showMeGender * 31) + (hideMe ? 1 : 0)) * 31 + maxDistance) * 31 + minAge) * 31 + maxAge;
        }
    }
}
