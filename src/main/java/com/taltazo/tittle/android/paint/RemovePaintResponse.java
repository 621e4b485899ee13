/*
 * Delete reply that counts as success only when its error field reads exactly "Deleted".
 */
package com.taltazo.tittle.android.paint;

import android.text.TextUtils;

public class RemovePaintResponse {
	private String error;

	public boolean isDeleted() {
		return !TextUtils.isEmpty(error) && error.equals("Deleted");
	}
}
