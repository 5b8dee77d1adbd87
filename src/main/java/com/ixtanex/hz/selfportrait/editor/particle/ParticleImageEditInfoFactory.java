/*
 * Builds the list of particle templates in display order. Asset folder names under particle/
 * become plain ParticleImageEditInfo items, each with an empty ParticleBean. The names
 * ResourceOrder lists for category 17 follow as YunParticleImageEditInfo items tied to their shop
 * resource. An unreadable asset folder still leaves the downloaded ones.
 */
package com.ixtanex.hz.selfportrait.editor.particle;

import android.content.Context;

import com.melnetor.base.ResourceInfo;
import com.melnetor.base.ResourceOrder;
import com.cydelor.particlelib.bean.ParticleBean;
import com.cydelor.particlelib.bean.ParticleImageEditInfo;
import com.ixtanex.hz.selfportrait.editor.ResourceListAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The particle templates of the particle brush: the folders under particle/ in the assets, then
 * the downloaded ones (the names ResourceOrder lists for category 17), which carry their shop
 * resource.
 */
public class ParticleImageEditInfoFactory {
    public static final String ASSET_DIR = "particle";

    public static List<ParticleImageEditInfo> getListParticleImageEditInfo(Context context) {
        List<ParticleImageEditInfo> list = new ArrayList<ParticleImageEditInfo>();
        try {
            // Asset entries go through the same folders filter that the graffiti list uses.
            for (String name : ResourceListAdapter.folders(context.getAssets().list(ASSET_DIR))) {
                ParticleImageEditInfo info = new ParticleImageEditInfo();
                info.setName(name);
                info.setParticleBean(new ParticleBean());
                list.add(info);
            }
        } catch (IOException e) {
            // no templates in the assets
        }
        String[] downloaded = ResourceOrder.getSequenceResourceUnique(17);
        if (downloaded != null) {
            for (String name : downloaded) {
                YunParticleImageEditInfo info = new YunParticleImageEditInfo();
                info.setName(name);
                info.setParticleBean(new ParticleBean());
                // The shop resource is built from category 17 and the name, the same key that
                // ResourceOrder listed it under.
                info.setShopResourcePackageV2(new ResourceInfo(17, name));
                list.add(info);
            }
        }
        return list;
    }
}
