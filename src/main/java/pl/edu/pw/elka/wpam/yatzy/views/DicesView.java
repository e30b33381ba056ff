package pl.edu.pw.elka.wpam.yatzy.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.edu.pw.elka.wpam.yatzy.R;
import pl.edu.pw.elka.wpam.yatzy.combinations.DiceFace;
import pl.edu.pw.elka.wpam.yatzy.combinations.DiceRoll;
import pl.edu.pw.elka.wpam.yatzy.combinations.FiveDices;
import pl.edu.pw.elka.wpam.yatzy.utils.Constants;

import roboguice.RoboGuice;

/**
 * For drawing dices on screen with actions.
 * <p/>
 */
public class DicesView extends LinearLayout implements CompoundButton.OnCheckedChangeListener {
    /**
     * Handler for passing dice view state.
     */
    private Handler handler;

    /**
     * Static map for retrieval dice values.
     */
    protected static final Map<DiceFace, Integer> drawableMap = Collections.unmodifiableMap(
            new HashMap<DiceFace, Integer>() {
                {
                    this.put(DiceFace.NONE, R.drawable.dice_placeholder);
                    this.put(DiceFace.ONE, R.drawable.dice_1);
                    this.put(DiceFace.TWO, R.drawable.dice_2);
                    this.put(DiceFace.THREE, R.drawable.dice_3);
                    this.put(DiceFace.FOUR, R.drawable.dice_4);
                    this.put(DiceFace.FIVE, R.drawable.dice_5);
                    this.put(DiceFace.SIX, R.drawable.dice_6);
                }
            });

    /**
     * This is for manipulating toggle buttons.
     */
    private List<ToggleButton> diceToggleButtons;

    /**
     * Constructor for creating dice views.
     *
     * @param context Context from which view is created.
     * @param attrs   set of attributes from xml layout file
     */
    public DicesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_dices, this, true);

        RoboGuice.injectMembers(context, this);

        diceToggleButtons = new ArrayList<>();

        // Save references to toggle buttons and set handler
        for (int i = 0; i < getChildCount(); ++i) {
            ToggleButton toggleButton = (ToggleButton) getChildAt(i);
            toggleButton.setOnCheckedChangeListener(this);
            diceToggleButtons.add(toggleButton);
        }
    }

    public DicesView(Context context) {
        this(context, null);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Draws dices on screen instead of previous.
     *
     * @param dices dices to display
     */
    public void rollOver(FiveDices dices) {
        // Display result number on each dice
        List<DiceRoll> diceRolls = dices.getDices();
        // The dice list must be no longer than the number of toggle buttons, or get(i) throws.
        for (int i = 0; i < diceRolls.size(); ++i) {
            DiceRoll diceRoll = diceRolls.get(i);
            ToggleButton toggleButton = diceToggleButtons.get(i);

            // Set face on buttons
            toggleButton.setBackgroundResource(drawableMap.get(diceRoll.getRolledFace()));
            // Setting checked here fires onCheckedChanged, which sends a hold message whenever the
            // button is enabled.
            toggleButton.setChecked(diceRoll.isHolded());
        }
    }

    /**
     * Switch state of hold for dice from place.
     *
     * @param place place where is desired dice
     */
    public void switchHoldDice(int place) {
        ToggleButton toggleButton = diceToggleButtons.get(place);

        // Flipping the state fires onCheckedChanged, so an enabled button also reports the new
        // hold state to the handler.
        toggleButton.setChecked(!toggleButton.isChecked());
    }

    /**
     * Sets rolled face on place and sets hold to false by default.
     *
     * @param place      place to
     * @param rolledFace face to display
     */
    public void setRolledFace(int place, DiceFace rolledFace) {
        ToggleButton toggleButton = diceToggleButtons.get(place);

        toggleButton.setBackgroundResource(drawableMap.get(rolledFace));
        // Unchecking fires onCheckedChanged too; disable holding first to keep these resets from
        // reaching the handler.
        toggleButton.setChecked(false);
    }

    /**
     * Converts drawn dices into base empty image
     */
    public void clearRolls() {
        for (int i = 0; i < diceToggleButtons.size(); ++i) {
            ToggleButton toggleButton = diceToggleButtons.get(i);

            toggleButton.setBackgroundResource(drawableMap.get(DiceFace.NONE));
            // Places whose image is reset are also unchecked; with holding enabled each change is
            // reported.
            toggleButton.setChecked(false);
        }
    }

    /**
     * Gets a list of dice places that is marked to hold.
     *
     * @return places where dice are set to hold.
     */
    public List<Integer> getHoldDiceIndexes() {
        List<Integer> holdsIndexes = new ArrayList<>();

        for (int i = 0; i < diceToggleButtons.size(); ++i) {
            ToggleButton toggleButton = diceToggleButtons.get(i);

            if (toggleButton.isChecked()) {
                holdsIndexes.add(i);
            }
        }

        return holdsIndexes;
    }

    /**
     * Gets a list of dice places that isn't marked to hold.
     *
     * @return places where dice are set to not hold.
     */
    public List<Integer> getNotHoldDiceIndexes() {
        List<Integer> notHoldsIndexes = new ArrayList<>();

        for (int i = 0; i < diceToggleButtons.size(); ++i) {
            ToggleButton toggleButton = diceToggleButtons.get(i);

            if (!toggleButton.isChecked()) {
                notHoldsIndexes.add(i);
            }
        }

        return notHoldsIndexes;
    }

    /**
     * Sets the flag for each dice to be enabled / disabled.
     *
     * @param enabled if dices are enabled onScreen
     */
    public void setHoldEnabled(boolean enabled) {
        for (ToggleButton toggleButton : diceToggleButtons) {
            toggleButton.setEnabled(enabled);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Get place
        int place = diceToggleButtons.indexOf(buttonView);

        // Check result
        if (place != -1 && buttonView.isEnabled()) {
            Log.i(Constants.LOG_TAG, "Hold=" + isChecked + " die on place=" + place);
            sendMessage(place, isChecked);
        }
    }

    /**
     * Sends message to handler with state of view.
     *
     * @param place       place where to has been changed
     * @param itOnEveryOne new state of view
     */
    private void sendMessage(int place, boolean itOnEveryOne) {
        // If handler not set
        if (handler == null) {
            Log.w(Constants.LOG_TAG, "Handler not set");
            return;
        }

        Message message = new Message();
        // The place goes in what and the new hold state in obj as a Boolean.
        message.what = place;
        message.obj = itOnEveryOne;
        handler.sendMessage(message);
    }
}
