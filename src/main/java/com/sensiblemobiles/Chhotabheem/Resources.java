/*
 * Static slots set by the MIDlet at start and read by other screens, such as the menu's frame
 * image.
 */
package com.sensiblemobiles.Chhotabheem;

import javax.microedition.lcdui.Image;

import smapps.FullAd;

/**
 * What the screens share.
 */
public final class Resources {

    public static Image frameImage;
    public static boolean touchEnabled;
    public static FullAd fullAd;
}
