/*
 * Extends the particle library's edit info with an optional shop resource record. Each flag query
 * delegates to that record and returns false when none has been set.
 */
package com.ixtanex.hz.selfportrait.editor.particle;

import com.melnetor.base.ResourceInfo;
import com.cydelor.particlelib.bean.ParticleImageEditInfo;

public class YunParticleImageEditInfo extends ParticleImageEditInfo {
    private ResourceInfo mShopResourcePackageV2 = null;

    public void setShopResourcePackageV2(ResourceInfo shopResourcePackageV2) {
        mShopResourcePackageV2 = shopResourcePackageV2;
    }

    public ResourceInfo getShopResourcePackageV2() {
        return mShopResourcePackageV2;
    }


    /**
     * All five flag getters share this null fallback, so an item without a resource package counts
     * as unlocked, not recommended and untagged.
     */
    public boolean isRecommended() {
        return mShopResourcePackageV2 == null ? false: mShopResourcePackageV2.isRecommended();
    }

    public boolean isNewTag() {
        return mShopResourcePackageV2 == null ? false: mShopResourcePackageV2.isNewTag();
    }

    public boolean isHotTag() {
        return mShopResourcePackageV2 == null ? false: mShopResourcePackageV2.isHotTag();
    }

    public boolean isResourceLocked() {
        return mShopResourcePackageV2 == null ? false: mShopResourcePackageV2.isResourceLocked();
    }

    public boolean isResourceConsumption() {
        return mShopResourcePackageV2 == null ? false: mShopResourcePackageV2.isResourceConsumption();
    }
}
