/*
 * Checks the angle RotateImageView keeps when turns and flips are mixed, traced through three
 * turns.
 */
package com.ixtanex.hz.selfportrait.editor.rotate;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The angle kept for "turn first, then flip" when the user turns a flipped picture. */
@RunWith(RobolectricTestRunner.class)
public class RotateImageViewTest {
    @Test
    public void turningAFlippedPictureTurnsTheKeptAngleTheOtherWay() {
        RotateImageView view = new RotateImageView(Robolectric.buildActivity(Activity.class).setup().get());
        view.rotate(-90);
        // A -90 turn is kept as 270.
        assertEquals(270, view.getRotate());
        view.mirrorX();
        view.rotate(90);
        // After one flip, a +90 turn counts back: 270 - 90 = 180.
        assertEquals(180, view.getRotate());
        view.mirrorY();
        view.rotate(90);
        // A second flip makes turns count forward again: 180 + 90 = 270.
        assertEquals(270, view.getRotate());
    }
}
