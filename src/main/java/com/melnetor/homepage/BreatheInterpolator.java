/*
 * Shapes animation progress into one breath: output climbs from 0 to 1 over the first third, then
 * eases back toward 0, squared, over the rest.
 */
package com.melnetor.homepage;

import android.animation.TimeInterpolator;

/**
 * 呼吸动画插值器
 */
public class BreatheInterpolator implements TimeInterpolator {
    @Override
    public float getInterpolation(float input) {
        float factor = 0.33333334F;
        // Scaled to 0..6, so t1 is 2; input 1.0 becomes 6, matches neither branch and returns 0.
        input = 6.0f * input;
        float output=0.0f;
        //上升阶段
        float t1 = (1 - (1 - factor)) * 6;
        if(input>=0&&input<t1){
           output=(float) (0.5+0.5*Math.sin(((3.1416f)/(6*factor)*(input-factor*6/2.0f-0))));
        }else{
            //下降阶段
            if(input>=t1&&input<6){
                double wave = 0.5+0.5*Math.sin(((3.1416f)/((1-factor)*6)*(input-(3-factor)*6/2.0f-0)));
                output=(float) Math.pow(wave,2.0);
            }
        }

        return output;
    }
}
