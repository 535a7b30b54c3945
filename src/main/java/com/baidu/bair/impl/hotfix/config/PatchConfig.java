package com.baidu.bair.impl.hotfix.config;

import android.content.Context;

/**
 * Config of the hotfix patch.
 * 
 *
 */
public final class PatchConfig {

	/** Android context. */
	private Context context = null;

	/** Patch tag. */
	private static String patchTag = "BAIRPATCH";

}
