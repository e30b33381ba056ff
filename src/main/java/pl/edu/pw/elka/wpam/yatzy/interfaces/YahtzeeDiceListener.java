package pl.edu.pw.elka.wpam.yatzy.interfaces;

import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.responsedata.FaceData;
import us.nortera.android.sdk.responsedata.RollData;
import us.nortera.android.sdk.responsedata.TapData;

/**
 * For capturing events from dices.
 * <p/>
 */
public interface YahtzeeDiceListener {
    /**
     * Called when button on die was tapped and tab data read.
     *
     * @param die      die from which callback come
     * @param tapData  tap data read from die
     * @param e        exception if occur
     */
    public void onTapReadout(Die die, TapData tapData, Exception e);

    /**
     * Capture roll event from dices and reads face.
     *
     * @param die      die from which callback come
     * @param rollData roll data read from die
     * @param error    exception if occur
     */
    public void onRoll(Die die, RollData rollData, Exception error);

    /**
     * Called when face readout from dice completed.
     *
     * @param die          die from which callback come
     * @param faceData     face data read from die
     * @param error        exception if occur
     */
    public void onFaceReadout(Die die, FaceData faceData, Exception error);
}
