package app.dralaza;

import us.nortera.android.sdk.Die;

/**
 * Each payload type exposes one factory for building handlers from die responses and for creating
 * empty requests.
 */
public interface PayloadFactory<DataType extends PacketHandler> {
    /**
     * Factory method to create a typed instance of the payload for reading from a die.
     *
     */
    DataType create(Die die, byte[] bytes);

    /**
     * Factory method to create a typed instance of the payload for writing to a die.
     *
     */
    DataType createEmpty();
}
