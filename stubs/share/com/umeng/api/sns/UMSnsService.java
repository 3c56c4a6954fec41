/*
 * Stand-in for the share and sign-in service of the SNS SDK (not served by any registry).
 * It signs in to nothing and sends nothing: it logs the network and the text it was asked to
 * share, under the tag "UMSnsService".
 */
package com.umeng.api.sns;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.umeng.api.exp.UMSNSException;

public class UMSnsService {
	public enum SHARE_TO {
		SINA, RENR
	}

	public interface OauthCallbackListener {
		void onComplete(Bundle bundle, SHARE_TO to);

		void onError(UMSNSException e, SHARE_TO to);
	}

	public static void shareToSina(Activity activity, String content, OauthCallbackListener listener) {
		share(SHARE_TO.SINA, content);
	}

	public static void shareToRenr(Activity activity, String content, OauthCallbackListener listener) {
		share(SHARE_TO.RENR, content);
	}

	private static void share(SHARE_TO to, String content) {
		Log.i("UMSnsService", to + ": " + content);
	}
}
