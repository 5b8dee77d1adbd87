/*
 * Stand-in for the maker's native particle library particlelib (a native engine, not rebuilt): one particle template of the
 * editor, by name, with the effect the engine draws for it.
 */
package com.cydelor.particlelib.bean;

public class ParticleImageEditInfo {
    private String mName;
    private ParticleBean mParticleBean;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public ParticleBean getParticleBean() {
        return mParticleBean;
    }

    public void setParticleBean(ParticleBean particleBean) {
        mParticleBean = particleBean;
    }
}
