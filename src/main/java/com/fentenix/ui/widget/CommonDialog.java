/*
 * Builder is a plain AlertDialog.Builder under the SDK's name and adds no behaviour.
 */
package com.fentenix.ui.widget;

import android.app.AlertDialog;
import android.content.Context;

public class CommonDialog {
	public static class Builder extends AlertDialog.Builder {
		public Builder(Context context) {
			super(context);
		}
	}
}
