/*
 * doWork makes a blocking GET for the active user and checks that it succeeded with a body. It
 * then parses the body into a SocialProofAsset. Every failing step returns null instead of
 * throwing.
 */
package com.qualadex.android.viewmodel;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.qualadex.android.AssetFactory;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.SocialProofAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;

/**
 * Community activity counts (active users, questions answered) for the social proof widget.
 * They cover every user of the product, so they come from the web service rather than from the
 * local database; without a reply the data is null and the widget stays hidden.
 */
public class SocialProofViewModel extends BaseViewModel<SocialProofAsset> {

	@Override
	public SocialProofAsset doWork(@NonNull Context context) {
		Debug.v();

		// doWork runs on the view model's IO dispatcher, so the request may block.
		Response response = new NetworkClient.Builder(context)
				.method(NetworkClient.Method.GET)
				.url("https://web-service.example/api/v3/social_proof")
				.userAsset(AssetHelper.loadUser(context, UserHelper.getActiveUser(context)))
				.buildAndRunSynchronously();
		Debug.v("response: %s", response);

		// A failed request and an empty body are treated alike, before any parsing is tried.
		if (!response.getSuccessful() || TextUtils.isEmpty(response.getContent())) {
			return null;
		}

		// A parse exception is logged and mapped to null, so a malformed reply hides the widget
		// instead of failing the load.
		try {
			return AssetFactory.createAssetFromResponse(SocialProofAsset.class, response.getContent());
		} catch (Exception e) {
			Debug.w(e);
			return null;
		}
	}
}
