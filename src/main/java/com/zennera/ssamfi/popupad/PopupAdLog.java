package com.zennera.ssamfi.popupad;

import java.io.Serializable;

/**
 * One popup ad showing: the cycle and network it was chosen for, the slot that was shown (-1 for
 * none, 100 for the app's own popup) and how it ended. Passed to SelfPopupAdActivity as an extra.
 */
public class PopupAdLog implements Serializable
{
	public int cycleIndex = 0;
	public int networkId = -1;
	public int adSlot = -1;
	public long clickedAt = 0;
	public long startedAt = 0;
	public boolean success = false;
	public boolean rewarded = false;
}
