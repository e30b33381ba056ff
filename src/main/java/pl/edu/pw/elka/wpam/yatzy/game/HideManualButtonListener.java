/*
 * Handles the dice-search dialog's hide answer: manual rolling is always hidden, and clearing the
 * builder lets a later failure ask again.
 */
package pl.edu.pw.elka.wpam.yatzy.game;

import android.content.DialogInterface;

class HideManualButtonListener implements DialogInterface.OnClickListener {

	final LocalHostGameActivity activity;

	HideManualButtonListener(LocalHostGameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.setAlwaysHideManualButton(true);
		activity.searchManualDialogBuilder = null;
	}
}
