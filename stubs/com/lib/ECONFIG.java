/*
 * Stand-in for the device SDK's config ids (com.lib.ECONFIG): the ids DevGetConfig/DevSetConfig
 * take and answer in ex.arg3 (ints, as DevConfigBase compares them with ==).
 */
package com.lib;

public class ECONFIG {
    /** SDK_RECORDCONFIG of a channel. */
    public static final int RECORD = 1;
    /** SDK_MOTIONCONFIG of a channel. */
    public static final int MOTION = 2;
    /** SDK_BLINDDETECTCONFIG (camera blinded) of a channel. */
    public static final int SHELTER = 3;
    /** SDK_VIDEOLOSSCONFIG of a channel. */
    public static final int VIDEO_LOSS = 4;
    /** SDK_EncodeConfigAll_SIMPLIIFY: every channel's main and extra stream. */
    public static final int SYSENCODE_SIMPLIIFY = 5;
    /** CONFIG_EncodeAbility: the resolutions and encoding power the device offers. */
    public static final int ABILTY_ENCODE = 6;
}
