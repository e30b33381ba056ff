package pl.edu.pw.elka.wpam.yatzy.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import pl.edu.pw.elka.wpam.yatzy.DiceHelper;
import pl.edu.pw.elka.wpam.yatzy.DiceSimulator;
import pl.edu.pw.elka.wpam.yatzy.R;
import pl.edu.pw.elka.wpam.yatzy.bluetooth.BluetoothHelper;
import pl.edu.pw.elka.wpam.yatzy.combinations.FiveDices;
import pl.edu.pw.elka.wpam.yatzy.exceptions.NoBluetoothException;

import us.nortera.android.sdk.DiceConnectionListener;
import us.nortera.android.sdk.DiceScanningListener;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.responsedata.FaceData;
import us.nortera.android.sdk.responsedata.TapData;

/**
 *  Class responsible for managing the host's game with local dices.
 */
public class LocalHostGameActivity extends GameActivity implements DiceConnectionListener, DiceScanningListener {

	/** Dices helper object */
	protected DiceHelper diceHelper;
	
	/** Number of consecutive failures of scanning/connecting with dices */
	protected int scanFailureCounter;
	
	/** Number of maximum consecutive failures of scanning/connecting with dices */
	public static final int SCAN_FAILURE_LIMIT = 2;
	
	/** Whether the manual roll button is always hidden */
	protected boolean alwaysHideManualButton;
	
	/** Dialog to show when dice scanning fails. */
	AlertDialog.Builder searchManualDialogBuilder;
	
	/** HashMap that stores dices face-up values. Key: DieAddress, Value: FaceValue */
	protected Map<String, Integer> currentUpFaces = new HashMap<String, Integer>();

	/** Is holding dice by tapping the physical dice enabled. */
	protected boolean isTapHoldingEnabled;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		boolean searchDice = preferences.getBoolean("pref_search_dice", false);
		// With dice searching on, the manual button starts hidden.
		setAlwaysHideManualButton(searchDice);
		isTapHoldingEnabled = preferences.getBoolean("pref_dice_tap_hold", false);
		if (searchDice) {
			try {
				// Bluetooth is only turned on when dice are searched; a missing adapter is just
				// logged.
				new BluetoothHelper(this).enableBluetooth();
			} catch (NoBluetoothException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A new helper is created on every start, and this activity listens to its events.
		diceHelper = new DiceHelper(getApplicationContext());
		diceHelper.addYahtzeeResposneListener(this);
	}

	private void debug() {
		status.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String[] values = DiceSimulator.getRadnEventValues();
				new AlertDialog.Builder(LocalHostGameActivity.this).setItems(values, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						((DiceSimulator)diceHelper).manualEvent(values[which]);
					}
				}).create().show();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		if (preferences.getBoolean("pref_search_dice", false)) {
			// The amount is stored as text; the default of Integer.MAX_VALUE puts no limit on the
			// number of dice.
			diceHelper.setMaxDices(Integer.parseInt(preferences.getString("pref_dice_amount", "" + Integer.MAX_VALUE)));
			// The failure budget is reset on every resume, so with a limit of 2 the second
			// consecutive failure asks the user.
			scanFailureCounter = SCAN_FAILURE_LIMIT;
			diceHelper.connect(this, this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		if (preferences.getBoolean("pref_search_dice", false)) {
			// Disconnects only under the same preference that made onResume connect.
			diceHelper.disconnect();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.game_manual_rand:
				manualRoll();
				break;
			//Default cases for handling in super
		}
	}
	
	/**
	 * Perform a manual roll of all dices.
	 */
	protected void manualRoll() {
		diceHelper.manualRoll();
	}
	
	/** Called when Dice scanning is started */
	@Override
	public void onScanStarted() { /* Do nothing */ }

	/** Called when Dice scanning is finished */
	@Override
	public void onScanFinished() { /* Do nothing */ }
	
	/** Called when new Dice is found and it's proper YahtzeeResponse object is created */
	@Override
	public void onNewDie(Die die) { /* Do nothing */ }

	/** Called when Dice scanning failed */
	@Override
	public void onScanFailed() {
		checkFailureCounter();
	}

	/** Called when Dice connection is established */
	@Override
	public void onConnectionEstablished(Die die) {
		// Once a physical die is connected, rolling comes from the dice, so manual rolling is
		// turned off.
		setAlwaysHideManualButton(true);
		enableRolling(false);
	}

	/** Called when Dice connection failed */
	@Override
	public void onConnectionFailed(Die die, Exception e) {
		checkFailureCounter();
	}

	/** Called when Dice connection has been lost */
	@Override
	public void onConnectionLost(Die die) {
		// The question is asked only once the last die is gone.
		if (diceHelper.getDices().isEmpty()) {
			askUserAboutManualRolling();
		}
	}

	@Override
	public void showNextTurn(String player) {
		super.showNextTurn(player);
		// Only the first six player positions get a light signal, and the helper receives the
		// position plus one. diceHelper is null before onStart.
		if (gameModel.getPlayerIndex() < 6) {
			if (diceHelper != null) {
				diceHelper.fadeAllDices(gameModel.getPlayerIndex() + 1, 200, 255, 0, 255, 1000, 2000, 1);
			}
		}
	}

	@Override
	protected void enableRolling(final boolean isEnabled) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Posted to the UI thread so dice callbacks may call it. Rolling is on only when
				// asked for, not forced hidden, and with no die connected or no helper yet.
				LocalHostGameActivity.super.enableRolling(isEnabled && !alwaysHideManualButton
						&& (diceHelper == null || diceHelper.getDices().isEmpty()));
			}
			
		});
		
	}
	
	@Deprecated
	private void checkFailureCounter() {
		// Counts down from the value set in onResume; at zero or below every further failure asks
		// again, but only one dialog can be open.
		scanFailureCounter--;
		if (scanFailureCounter <= 0) {
			askUserAboutManualRolling();
		}
	}
	
	@Deprecated
	private void askUserAboutManualRolling() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// One question at a time: each answer's listener clears the builder.
				if (searchManualDialogBuilder == null) {
					// Not cancelable, so the dialog ends only through its two buttons, and their
					// listeners are what reset the builder.
					searchManualDialogBuilder = new AlertDialog.Builder(LocalHostGameActivity.this)
							.setTitle(R.string.game_search_manual_title)
							.setMessage(R.string.game_search_manual_message)
							.setCancelable(false)
							.setPositiveButton(R.string.game_search_manual_show, new ShowManualButtonListener(LocalHostGameActivity.this))
							.setNegativeButton(R.string.game_search_manual_hide, new HideManualButtonListener(LocalHostGameActivity.this));
					searchManualDialogBuilder.show();
				}
			}
		});
	}

	@Override
	public void onFaceReadout(Die die, FaceData data, Exception e) {
		// Keeps the latest face per die address, including 0.
		currentUpFaces.put(die.getAddress(), data.face);
		// The die is signalled only while a tap could hold it.
		if (isTapHoldingEnabled && data.face != 0 && gameModel.isRollingComplete() && gameModel.isRerollPossible()) {
			diceHelper.fadeDie(die, data.face, 255, 255, 255, 0, 500, 500, 1);
		}
	}
	
	/** The face up on the die, or 0 before its first face readout. */
	protected int upFace(Die die) {
		Integer face = currentUpFaces.get(die.getAddress());
		return face != null ? face : 0;
	}

	@Override
	public void onTapReadout(Die die, TapData data, Exception e) {
		final int faceVal = upFace(die);
		// Faces 1 to 5 toggle the hold at position face - 1, e.g. face 3 toggles position 2. Face
		// 6 rerolls unless all five dice are held. Face 0 does nothing.
		if (isTapHoldingEnabled && gameModel.isRollingComplete() && gameModel.isRerollPossible()) {
			if (faceVal >= 1 && faceVal <= 5) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dicesView.switchHoldDice(faceVal - 1);
					}
				});
			} else if (faceVal == 6) {
				if (gameModel.getCurrentRoll().getHoldCount() != FiveDices.DICES_NUMBER) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							onReroll();
						}
					});
				}
			}


		}
	}

	@Override
	protected void onHoldClick(int dicePosition, boolean isHeld) {
		super.onHoldClick(dicePosition, isHeld);
		if (!isHeld) {
			// Releasing and holding give different signals on the die at position + 1; holding all
			// five adds a further signal.
			diceHelper.blinkAllDices(dicePosition + 1, 253, 255, 0, 0, 500, 500, 1);
		} else {
			diceHelper.blinkAllDices(dicePosition + 1, 252, 0, 255, 0, 500, 500, 1);
		}
		if (gameModel.getCurrentRoll().getHoldCount() == FiveDices.DICES_NUMBER) {
			diceHelper.blinkAllDices(0, 190, 255, 165, 0, 250, 200, 2);
		}
	}

	/**
	 * Set/unset always hiding the manual roll button.
	 * @param enable True if the manual roll button should always be hidden.
	 */
	protected void setAlwaysHideManualButton(boolean enable) {
		alwaysHideManualButton = enable;
		// Hiding disables rolling; showing only asks for it, and enableRolling still checks the
		// other conditions.
		enableRolling(!enable);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case BluetoothHelper.REQUEST_ENABLE_BT:
		// If Bluetooth is refused, the manual button comes back so the game can go on without
		// dice.
		if (resultCode == Activity.RESULT_OK) {
			Log.i("WPAM", "Bluetooth enabled");
		} else {
			Log.e("WPAM", "Enable bluetooth failed");
			setAlwaysHideManualButton(false);
		}
		}
	}
}
