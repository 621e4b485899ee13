/*
 * Background loader that deletes one animation on the server with an authenticated HTTPS DELETE
 * and parses the JSON reply into a RemovePaintResponse. It loads each time it is started and
 * cancels the load when stopped or reset, so it keeps no cached result.
 */
package com.taltazo.tittle.android.paint;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.taltazo.tittle.android.login.LoginUser;
import com.taltazo.tittle.support.utils.Prefs;
import com.taltazo.tittle.support.utils.constants.Server;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RemoveAnimationLoader extends AsyncTaskLoader<RemovePaintResponse> {
	/**
	 * Server id of the animation to delete, fixed when the loader is created.
	 */
	private int mAnimationId;

	public RemoveAnimationLoader(Context context, int animationId) {
		super(context);
		mAnimationId = animationId;
	}

	@Override
	public RemovePaintResponse loadInBackground() {
		return callApi();
	}

	@Override
	protected void onStartLoading() {
		// Loading is forced on every start because no earlier result is kept to hand back.
		forceLoad();
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	protected void onReset() {
		onStopLoading();
	}

	@Override
	public void forceLoad() {
		super.forceLoad();
	}

	@Override
	public void onCanceled(final RemovePaintResponse data) {
		super.onCanceled(data);
	}

	private RemovePaintResponse callApi() {
		final Prefs prefs = Prefs.getInstance();
		final LoginUser user = prefs.getLoginUser();

		// A new client is built for each call, with 30-second connect, write and read timeouts.
		final OkHttpClient client = new OkHttpClient.Builder()//
				.connectTimeout(30, TimeUnit.SECONDS)//
				.writeTimeout(30, TimeUnit.SECONDS)//
				.readTimeout(30, TimeUnit.SECONDS)//
				.build();

		// The request path is api/v1/animations followed by the animation id.
		final HttpUrl httpUrl = new HttpUrl.Builder()//
				.scheme("https").host(Server.host())//
				.addPathSegment("api")//
				.addPathSegment("v1")//
				.addPathSegment("animations")//
				.addPathSegment(String.valueOf(mAnimationId))//
				.build();//

		// The header carries the tokens of the login user stored in Prefs.
		final Request request = new Request.Builder()//
				.url(httpUrl)//
				.header("Authorization", "Token token=" + user.getTokens())//
				.delete()//
				.build();

		// On IOException or a reply that is not JSON an empty response is returned, and isDeleted
		// reports it as not deleted.
		RemovePaintResponse response = null;
		try {
			final Response httpResponse = client.newCall(request).execute();
			response = new Gson().fromJson(httpResponse.body().string(),RemovePaintResponse.class);
		} catch (IOException | JsonParseException e) {
			e.printStackTrace();
			response = new RemovePaintResponse();
		}
		return response;
	}
}
