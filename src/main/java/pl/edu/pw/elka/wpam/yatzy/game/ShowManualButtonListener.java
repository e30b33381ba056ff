/*
 * Handles the dice-search dialog's show answer: the manual roll button becomes usable again, and
 * clearing the builder lets a later failure ask again.
 */
package pl.edu.pw.elka.wpam.yatzy.game;

import android.content.DialogInterface;

class ShowManualButtonListener implements DialogInterface.OnClickListener {

	final LocalHostGameActivity activity;

	ShowManualButtonListener(LocalHostGameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.setAlwaysHideManualButton(false);
		activity.searchManualDialogBuilder = null;
	}
}
