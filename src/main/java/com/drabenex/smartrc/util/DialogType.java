/*
 * Names the eleven dialog kinds; no constant carries data or behaviour.
 */
package com.drabenex.smartrc.util;

/**
 * The kinds of NesTVDialog.
 */
public enum DialogType {
	EnterPWD, UpdateNewVersion, DelConfirm, ResetChanName, ResetGroupName, EpgItem,
	DisconDVB, DisconUrl, StreamErr, StreamAlter, ForbidEdit
}
