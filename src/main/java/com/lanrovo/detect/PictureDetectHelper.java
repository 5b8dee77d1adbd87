/*
 * Declares a DetectHelper subtype that adds nothing and inherits all of its detection behavior.
 */
package com.lanrovo.detect;

public class PictureDetectHelper extends  DetectHelper {
}
