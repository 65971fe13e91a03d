/*
 * Implements a dialog button listener whose onClick ignores both the dialog and the index of the
 * clicked button.
 */
package com.dalsazo.notebook.helpers;

import android.content.DialogInterface;

public class DialogListner implements DialogInterface.OnClickListener {

	public void onClick(DialogInterface dialog, int which) {
	}	
	
}
